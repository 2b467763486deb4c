/*
 * Shows the pages of one section as a vertical list, fetched by a POST to the events API for the
 * section id given to newInstance. The Volley response goes through the parseSection task, whose
 * onPostExecute parses the JSON into sectionPageArrayList, the same list instance the adapter
 * holds, and into description, then refreshes the adapter and the title view. A tap records an
 * interaction and then opens the page according to its type. If the request fails while nothing is
 * listed yet, a dialog sends the user back to the main menu.
 */
package com.norralix.brand2019.sections;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.norralix.brand2019.CustomView.SimpleDividerItemDecoration;
import com.norralix.brand2019.R;
import com.norralix.brand2019.SectionPageActivity;
import com.norralix.brand2019.adapter.SectionAdapter;
import com.norralix.brand2019.api.AccesPageAPI;
import com.norralix.brand2019.api.PreferencesNorralix;
import com.norralix.brand2019.interfaces.MenuHomeClicked;
import com.norralix.brand2019.singleton.VolleySingleton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MapSectionFragment extends Fragment {
    /**
     * Filled in place by parseJSONgetSections. The adapter holds this same instance, so changes
     * only show after notifyDataSetChanged.
     */
    private ArrayList<SectionPage> sectionPageArrayList;
    private SectionAdapter adapter;
    private RecyclerView recyclerView;

    private TextView textView;


    /**
     * Stays 0 when no arguments were set. It is sent as the "section" request parameter.
     */
    private int id_section = 0;
    /**
     * Taken from result.desc. An empty value hides the title view. It keeps its last value when a
     * later response fails or reports an error.
     */
    private String description = "";

    public MapSectionFragment() {
    }

    /**
     * The id is stored under "id", which is the key onCreate reads back.
     */
    public static MapSectionFragment newInstance(int id_section) {
        MapSectionFragment fragment = new MapSectionFragment();
        Bundle args = new Bundle();
        args.putInt("id", id_section);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            id_section = getArguments().getInt("id");
        }

    }
    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);

        // Without this, onPrepareOptionsMenu below would not be called for this fragment.
        setHasOptionsMenu(true);
    }
    @Override
    public void onPrepareOptionsMenu(final Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // Removes every item, including those the host activity added, while this fragment is
        // shown.
        menu.clear();
    }




    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_map_section, container, false);

        textView = view.findViewById(R.id.section_title);

        sectionPageArrayList = new ArrayList<>();
        recyclerView =  view.findViewById(R.id.recycler_sections);


        recyclerView.addItemDecoration(new SimpleDividerItemDecoration(getContext()));

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);


        adapter = new SectionAdapter(getContext(),
                sectionPageArrayList,
                new SectionAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(SectionPage item) {



                        // The interaction is recorded for every tapped item, including types with
                        // no action below.
                        new AccesPageAPI(getActivity(), 50).addInteractionContent(item.getId());

                        // Type 0 opens the page in SectionPageActivity, passing the whole item
                        // under the "page" extra.
                        if(item.getType() == 0){
                            Intent intent = new Intent(getContext(), SectionPageActivity.class);
                            intent.putExtra("page", item);
                            startActivity(intent);
                        } else if(item.getType() == 1){
                            String url = item.getUrl();
                            if(!url.startsWith("http://") && !url.startsWith("https://")){
                                url = "http://" + url;
                            }
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            startActivity(intent);
                        } else if(item.getType() == 2){

                            // A type 2 page with no file does nothing more after its interaction
                            // is recorded.
                            if(item.getFile().equals("")) {
                                return;
                            }

                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(item.getFile()));
                            startActivity(intent);

                        }
                    }
                });
        recyclerView.setAdapter(adapter);

        // Runs on every view creation. The list starts empty each time, so a failure before the
        // first success shows the dialog.
        getSections();


        return view;
    }

    private void getSections()  {
        StringRequest myReq = new StringRequest(Request.Method.POST,
                "https://events-api.example/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The response is handed to parseSection; the list and the title are
                        // parsed and updated in onPostExecute on the main thread.
                        new parseSection().execute(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {


                        // The dialog appears only when nothing is listed, so a failed request
                        // after a successful one is silent.
                        if(sectionPageArrayList.size() == 0) {

                            new AlertDialog.Builder(getContext())
                                    .setTitle(getString(R.string.no_internet_popup_title))
                                    .setMessage(getString(R.string.no_internet_popup_text))
                                    .setCancelable(false)
                                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                            // The cast requires the host activity to implement
                                            // MenuHomeClicked; otherwise it throws
                                            // ClassCastException. The null check covers a fragment
                                            // that is no longer attached.
                                            MenuHomeClicked mainActivity = (MenuHomeClicked) getActivity();
                                            if (mainActivity != null) {
                                                mainActivity.clickMenuMain();
                                            }
                                        }
                                    })
                                    .show();

                        }
                    }
                }
        )
        {
            @Override
            protected Map<String, String> getParams() {
                // These are the form parameters of the POST. Event and token come from stored
                // preferences, and lang is the device language code, such as "en".
                Map<String, String> MyData = new HashMap<>();
                MyData.put("action", "section_get");
                MyData.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getContext())));
                MyData.put("token", PreferencesNorralix.getToken(getContext()));
                MyData.put("section", String.valueOf(id_section));
                MyData.put("lang", Locale.getDefault().getLanguage());
                return MyData;
            }
        };

        VolleySingleton.getInstance(getContext()).addToRequestQueue(myReq);

    }

    /**
     * doInBackground returns the string unchanged, so all parsing and view updates happen in
     * onPostExecute.
     */
    public class parseSection extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... strings) {

            return strings[0];
        }

        @Override
        protected void onPostExecute(String aVoid) {
            super.onPostExecute(aVoid);

            // A JSON error is printed and swallowed, and the adapter and title are still
            // refreshed. If item 3 lacks a key, items 1 and 2 stay in the cleared list.
            try {
                parseJSONgetSections(aVoid);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if(adapter != null) {
                adapter.notifyDataSetChanged();
            }

            if(!description.equals("")){
                textView.setText(description);
                textView.setVisibility(View.VISIBLE);
            } else {
                textView.setVisibility(View.GONE);
            }
        }
    }




    private void parseJSONgetSections(String JSON) throws JSONException {

        JSONObject jsonObject = new JSONObject(JSON);

        int error = jsonObject.getInt("error");
        // The value is not kept, but the call throws if the key is absent, so then nothing is
        // parsed.
        jsonObject.getString("error_name");

        // A nonzero error leaves the list and description as they were.
        if(error == 0) {

            sectionPageArrayList.clear();

            JSONObject result = jsonObject.getJSONObject("result");
            JSONArray  array = result.getJSONArray("pages");

            description = result.getString("desc");

            // Every page needs all six keys. The page's section is not set here.
            for(int i=0; i<array.length();i++){
                SectionPage item = new SectionPage();

                JSONObject jsonObject2 = array.getJSONObject(i);

                int id = jsonObject2.getInt("id");
                String title = jsonObject2.getString("title");
                String body = jsonObject2.getString("body");
                int type = jsonObject2.getInt("type");
                String url = jsonObject2.getString("url");
                String file = jsonObject2.getString("file");

                item.setId(id);
                item.setTitle(title);
                item.setBody(body);
                item.setType(type);
                item.setUrl(url);
                item.setFile(file);


                sectionPageArrayList.add(item);
            }

        }

    }

}
