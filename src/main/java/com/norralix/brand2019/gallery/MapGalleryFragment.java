/*
 * Shows the event's galleries in a list or grid, loaded from the server and kept in a local table
 * for when the request fails. onCreateView builds the list and adapter, then calls getGallery,
 * which posts a Volley request. A good response goes to the parseGallery task, whose background
 * step runs parseJSONgetBoards to rewrite the stored galleries, and whose onPostExecute copies the
 * parsed list into galleryArrayList on the main thread. A failed request instead reloads
 * galleryArrayList from galleryDAOImplem. Both paths end by hiding the spinner, stopping the swipe
 * refresh, and showing the no-internet layout only when the list is empty.
 */
package com.norralix.brand2019.gallery;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.github.ybq.android.spinkit.SpinKitView;
import com.google.gson.Gson;
import com.norralix.brand2019.CustomView.SimpleDividerItemDecoration;
import com.norralix.brand2019.R;
import com.norralix.brand2019.SplashScreenActivity;
import com.norralix.brand2019.api.AccesPageAPI;
import com.norralix.brand2019.api.PreferencesApp;
import com.norralix.brand2019.api.PreferencesNorralix;
import com.norralix.brand2019.dao.DAOFactory;
import com.norralix.brand2019.singleton.VolleySingleton;
import com.norralix.brand2019.sqlite.EventDatabase;
import com.norralix.brand2019.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MapGalleryFragment extends Fragment {

    /**
     * A single endpoint; the "action" value sent by getParams picks the gallery list operation.
     */
    private String REGISTER_URL = "https://events.example/api/index.php";

    private RecyclerView listGallery;

    /**
     * Static, so every instance of this fragment shares the same adapter; onDestroyView clears it
     * and callbacks check it for null before notifying.
     */
    public static Gallery2Adapter galleryAdapter;
    /**
     * The list handed to the adapter; after onCreateView it is changed only in place with clear
     * and addAll, followed by notifyDataSetChanged.
     */
    public static ArrayList<Gallery> galleryArrayList;

    private EventDatabase eventDatabase;
    private GalleryDAOImplem galleryDAOImplem;
    private DAOFactory daoFactory;

    private SwipeRefreshLayout refreshLayout;

    /**
     * Written by parseJSONgetBoards on the background thread; it stays null unless the response
     * had error 0, and doInBackground copies it into the task's results.
     */
    private ArrayList<Gallery> parsedGalleries;

    private LinearLayout noInternetLayout;
    private SpinKitView spinKitView;

    /**
     * Asks for options menu callbacks so onPrepareOptionsMenu below runs.
     */
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        setHasOptionsMenu(true);
    }
    @Override
    public void onPrepareOptionsMenu(Menu menu)
    {
        super.onPrepareOptionsMenu(menu);
        // Removes every item each time the menu is prepared, so the options menu shows no entries
        // while this fragment takes part in it.
        menu.clear();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_map_gallery, container, false);

        // The database and DAO must exist before getGallery runs, because both request callbacks
        // read or write through them.
        eventDatabase = EventDatabase.getInstance(getActivity());
        daoFactory = new DAOFactory();
        galleryDAOImplem = daoFactory.createGalleryDAOImplem();

        // A fresh list for each created view; because the field is static, this also replaces the
        // list any other instance was using.
        galleryArrayList = new ArrayList<Gallery>();

        listGallery = (RecyclerView) rootView.findViewById(R.id.listMapGallery);

        this.refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.refresh_gallery);
        this.spinKitView = (SpinKitView) rootView.findViewById(R.id.spin_kit_gallery);

        noInternetLayout = (LinearLayout) rootView.findViewById(R.id.no_internet_gallery);
        // Stays hidden until a load finishes with an empty list.
        noInternetLayout.setVisibility(View.GONE);

        // A pull to refresh sends the request again; the callbacks stop the refresh indicator.
        refreshLayout.setOnRefreshListener(this::getGallery);

        // A tapped gallery opens GalleryActivity with its id and name as extras, the same extras
        // onPostExecute uses when the list holds exactly one gallery.
        galleryAdapter = new Gallery2Adapter(getActivity(), galleryArrayList, new Gallery2Adapter.OnItemClickListener() {
            @Override public void onItemClick(Gallery item, View view) {
                Utils.preventTwoClick(view);

                new AccesPageAPI(getActivity(), 18).addInteraction();
                Intent intent = new Intent(getActivity(), GalleryActivity.class);
                Bundle b = new Bundle();
                b.putInt("idGallery", item.getId()); //Your id
                b.putString("name", item.getName());
                intent.putExtras(b); //Put your id to your next Intent
                startActivity(intent);
            }
        });

        // When NEW_GALLERY is 1 the galleries show as a grid of 3 columns on tablets and 2
        // otherwise; any other value gives a single column with dividers.
        if(SplashScreenActivity.NEW_GALLERY == 1){
            if(PreferencesApp.isTablet(getActivity())){
                listGallery.setLayoutManager(new GridLayoutManager(getContext(), 3));
            }else{
                listGallery.setLayoutManager(new GridLayoutManager(getContext(), 2));
            }

        }else{
            listGallery.setLayoutManager(new LinearLayoutManager(getContext()));
            listGallery.addItemDecoration(new SimpleDividerItemDecoration(getContext()));
        }
        listGallery.setAdapter(galleryAdapter);

        getGallery();

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the shared adapter only if it is still the one on this view, so an adapter set by
        // a newer instance is left in place.
        if (listGallery.getAdapter() == galleryAdapter) {
            galleryAdapter = null;
        }
    }


    /**
     * Posts the request; Volley calls both listeners on the main thread, and the success path
     * moves JSON parsing and database writes to a background task.
     */
    private void getGallery(){
        StringRequest stringRequest = new StringRequest(Request.Method.POST, REGISTER_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        parseGallery myPageTask = new parseGallery();
                        myPageTask.execute(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        // Falls back to the stored galleries only when the table has rows;
                        // otherwise whatever the list already holds stays on screen.
                        if(galleryDAOImplem.select(eventDatabase).size() > 0){
                            galleryArrayList.clear();
                            galleryArrayList.addAll(galleryDAOImplem.select(eventDatabase));
                            if (galleryAdapter != null)
                                galleryAdapter.notifyDataSetChanged();
                        }

                        // Shows the no-internet layout only when neither the stored rows nor an
                        // earlier load left anything in the list.
                        if(galleryArrayList.size() == 0){
                            noInternetLayout.setVisibility(View.VISIBLE);
                        }else{
                            noInternetLayout.setVisibility(View.GONE);
                        }
                        spinKitView.setVisibility(View.GONE);
                        refreshLayout.setRefreshing(false);

                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                // The server gets the action name, the current event id, the session token, and
                // the device language code, such as "en".
                Map<String, String> params = new HashMap<>();

                params.put("action", "gallery_get_list");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getContext())));
                params.put("token", PreferencesNorralix.getToken(getContext()));
                params.put("lang", Locale.getDefault().getLanguage());

                return params;
            }
        };

        VolleySingleton.getInstance(getActivity()).addToRequestQueue(stringRequest);
    }

    /**
     * Parses the response into the table, then into the list on the main thread.
     */
    private class parseGallery extends AsyncTask<String, String, String> {

        /**
         * Set in doInBackground and read in onPostExecute, so the main thread sees the list
         * captured after parsing ends.
         */
        private ArrayList<Gallery> results;

        @Override
        protected String doInBackground(String... args) {

            // The table is emptied only once the response parses with error 0, so a malformed
            // response or an error code keeps the stored copy.
            parsedGalleries = null;

            // A JSONException is printed and swallowed; if it happens after the results array was
            // reached, parsedGalleries already holds the galleries parsed before the failure.
            try {
                parseJSONgetBoards(args[0]);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            results = parsedGalleries;

            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            // The task can finish after the fragment was detached, so views and startActivity are
            // touched only while it is still added and has an activity.
            if(MapGalleryFragment.this.isAdded()) {
                if (getActivity() != null) {
                    // A null result, from an error code or a parse failure, leaves the current
                    // list unchanged.
                    if (results != null) {
                        galleryArrayList.clear();
                        galleryArrayList.addAll(results);
                    }
                    if(refreshLayout.isRefreshing())
                        refreshLayout.setRefreshing(false);

                    spinKitView.setVisibility(View.GONE);


                    if(galleryArrayList.size() > 0){
                        noInternetLayout.setVisibility(View.GONE);
                    }else{
                        noInternetLayout.setVisibility(View.VISIBLE);
                    }

                    if (galleryAdapter != null)
                        galleryAdapter.notifyDataSetChanged();

                    // With exactly one gallery the list step is skipped and that gallery opens at
                    // once, which happens again on every load or refresh that returns one gallery.
                    if(galleryArrayList.size() == 1){
                        Gallery item = galleryArrayList.get(0);

                        new AccesPageAPI(getActivity(), 18).addInteraction();
                        Intent intent = new Intent(getActivity(), GalleryActivity.class);
                        Bundle b = new Bundle();
                        b.putInt("idGallery", item.getId()); //Your id
                        b.putString("name", item.getName());
                        intent.putExtras(b); //Put your id to your next Intent
                        startActivity(intent);

                    }

                }
            }

        }

    }

    /**
     * Needs the "error", "error_name" and "total" keys even on success, since getInt and getString
     * throw when a key is missing. The loop count comes from "total", not the array length, so a
     * total of 3 with 2 entries throws at index 2.
     */
    private void parseJSONgetBoards(String response) throws JSONException {
        JSONObject object = new JSONObject(response);

        int error =  object.getInt("error");
        String errorName =  object.getString("error_name");
        int total =  object.getInt("total");

        if(error == 0){
            Gson gson = new Gson();
            JSONArray jsonArray = object.getJSONArray("results");
            ArrayList<Gallery> parsed = new ArrayList<Gallery>();
            // Published before the table is emptied, so a throw inside the loop still leaves the
            // galleries parsed so far in parsedGalleries.
            parsedGalleries = parsed;
            // Every stored gallery is deleted before the new ones are inserted, so the table
            // mirrors only this response.
            galleryDAOImplem.delete(eventDatabase);
            for(int i = 0; i < total; i++){

                ArrayList<Photo> photoArrayList = new ArrayList<Photo>();

                JSONObject dataObject = jsonArray.getJSONObject(i);

                Gallery gallery = new Gallery();

                int id = dataObject.getInt("id");
                String name = dataObject.getString("name");
                String image = dataObject.getString("image");
                String thumb =  dataObject.getString("thumb");
                String dateObject =  dataObject.getString("date");
                int num_photos =  dataObject.getInt("num_photos");


                gallery.setId(id);
                gallery.setName(name);
                gallery.setImage(image);
                gallery.setDate(dateObject);
                gallery.setTotal(num_photos);
                gallery.setThumb(thumb);
                // Order is the 1-based position in the response; the third entry gets 3.
                gallery.setOrder(i+1);

                JSONArray galleryArray = dataObject.getJSONArray("gallery_photos");
                for (int j = 0; j < galleryArray.length(); j++) {

                    JSONObject fileObject = galleryArray.getJSONObject(j);

                    Photo photo = new Photo();

                    int idPhoto = fileObject.getInt("id");
                    int user = fileObject.getInt("user");
                    String imagePhoto =  fileObject.getString("image");
                    String thumbPhoto =  fileObject.getString("thumb");
                    String desc =  fileObject.getString("description");
                    int likes =  fileObject.getInt("likes");
                    int my_like =  fileObject.getInt("my_like");

                    photo.setId(idPhoto);
                    photo.setUser(user);
                    photo.setImage(imagePhoto);
                    photo.setDesc(desc);
                    photo.setThumb(thumbPhoto);
                    photo.setLikes(likes);
                    photo.setMy_like(my_like);
                    // Each photo records the id of the gallery that contains it.
                    photo.setGallery(id);
                    photo.setOrder(j+1);

                    photoArrayList.add(photo);

                }

                // The gallery's photos are stored as one Gson JSON string on the gallery, not
                // inserted into a photo table here.
                String jsonString = gson.toJson(photoArrayList);
                gallery.setPhotos(jsonString);

                parsed.add(gallery);
                galleryDAOImplem.insert(gallery, eventDatabase);
            }
        }else{
            // Runs on the background thread, so the toast is posted to the UI thread
            final Activity activity = getActivity();
            // The fragment may be detached by now, in which case the server's error name is not
            // shown.
            if (activity != null) {
                activity.runOnUiThread(() -> Toast.makeText(activity, errorName, Toast.LENGTH_SHORT).show());
            }
        }

    }
}
