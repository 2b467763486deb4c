/*
 * Fetches the current event's interactive maps from the server, replaces the local interactive_map
 * table with them on success, then builds a tab pager from the stored rows. Control runs from
 * getMaps through the Volley response to the parseMaps AsyncTask, which parses and stores in the
 * background, and then to showMaps on the main thread. A network error goes straight to showMaps,
 * which then shows whatever an earlier fetch stored. The idMap from newInstance narrows the pager
 * to one map, 0 meaning all, and each page is a MapInteractiveMapFragment that reads its map back
 * from the database by id.
 */
package com.norralix.brand2019.iMaps;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.github.ybq.android.spinkit.SpinKitView;
import com.google.android.material.tabs.TabLayout;
import com.norralix.brand2019.R;
import com.norralix.brand2019.api.PreferencesNorralix;
import com.norralix.brand2019.dao.DAOFactory;
import com.norralix.brand2019.singleton.VolleySingleton;
import com.norralix.brand2019.sqlite.EventDatabase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import pelvovio.norralix.com.emptypage.EmptyPage;

/**
 * The event's interactive maps, one tab each (MapInteractiveMapFragment), or only the map given to
 * newInstance. The maps are fetched with imap_get_all and stored in interactive_map, where the
 * session screens find them; offline the stored maps are shown.
 */
public class MapPageriMapFragment extends Fragment {

    /**
     * 0 lists every stored map; any other value keeps only the map with that id.
     */
    private int idMap = 0;

    private EventDatabase eventDatabase;
    private InteractiveMapsDAOImplem interactiveMapsDAOImplem;

    private ViewPager viewPager;
    private TabLayout tabLayout;
    private SpinKitView spinKitView;
    private EmptyPage emptyPage;

    public MapPageriMapFragment() {
    }

    /**
     * The id goes under "id" in the arguments, so it survives recreation; onCreate reads it back.
     */
    public static MapPageriMapFragment newInstance(int idMap) {
        MapPageriMapFragment fragment = new MapPageriMapFragment();
        Bundle args = new Bundle();
        args.putInt("id", idMap);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            idMap = getArguments().getInt("id");
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Without this call onPrepareOptionsMenu is not called for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Removes every item the host put in the menu while this screen is shown.
        menu.clear();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_map_pager_imap, container, false);

        eventDatabase = EventDatabase.getInstance(getActivity());
        interactiveMapsDAOImplem = new DAOFactory().createInteractiveMapsDAOImplem();

        viewPager = view.findViewById(R.id.imap_pager);
        tabLayout = view.findViewById(R.id.imap_tabs);
        spinKitView = view.findViewById(R.id.spin_kit_imap);
        emptyPage = view.findViewById(R.id.no_imaps);
        tabLayout.setBackgroundColor(PreferencesNorralix.getColor(getActivity()));

        // The spinner stays until showMaps hides it, after either a reply or an error.
        spinKitView.setVisibility(View.VISIBLE);
        getMaps();
        return view;
    }

    private void getMaps() {
        // POST whose form fields come from getParams; the event id and token are read from
        // PreferencesNorralix when the request is sent.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://events-api.example/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The reply can arrive after the fragment has left its activity; then
                        // nothing is parsed or stored.
                        if (isAdded() && getActivity() != null) {
                            // Parsing and the database writes run on the AsyncTask's background
                            // thread instead of the main thread.
                            new parseMaps().execute(response);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (isAdded() && getActivity() != null) {
                            Toast.makeText(getActivity(), getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                            // Falls back to the maps stored by an earlier successful fetch; with
                            // none, the empty page appears.
                            showMaps();
                        }
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("action", "imap_get_all");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getActivity())));
                params.put("token", PreferencesNorralix.getToken(getActivity()));
                params.put("os", "android");
                // Two-letter language code of the device locale, such as "en".
                params.put("lang", Locale.getDefault().getLanguage());
                return params;
            }
        };
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(stringRequest);
    }

    /**
     * {error, error_name, results:[{id, image, name, points:[{id, desc, number, x, y}]}]}, in the
     * order the maps are shown. The table is replaced only on error 0.
     */
    private void parseJSONgetMaps(String response) throws JSONException {
        JSONObject jsonObject = new JSONObject(response);
        // A missing key throws JSONException, which doInBackground catches; the table is then left
        // untouched and showMaps shows the stored maps.
        int error = jsonObject.getInt("error");
        jsonObject.getString("error_name");

        if (error == 0) {
            JSONArray results = jsonObject.getJSONArray("results");
            // All rows are deleted before any insert, so if a later item throws, only the maps
            // before it stay stored.
            interactiveMapsDAOImplem.delete(eventDatabase);
            for (int i = 0; i < results.length(); i++) {
                JSONObject item = results.getJSONObject(i);
                InteractiveMap map = new InteractiveMap();
                map.setId(item.getInt("id"));
                map.setImage(item.getString("image"));
                map.setDesc(item.getString("name"));
                // The points are stored as their JSON text and parsed again by
                // getPointMapArrayList when a map page is built.
                map.setPointsArray(item.getJSONArray("points").toString());
                // Order is the 1-based position in results; the third map gets 3.
                map.setOrder(i + 1);
                interactiveMapsDAOImplem.insert(map, eventDatabase);
            }
        }
    }

    /**
     * Takes the response body as its only parameter; the String result carries nothing and
     * onPostExecute ignores it.
     */
    private class parseMaps extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... strings) {
            try {
                parseJSONgetMaps(strings[0]);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // onPostExecute runs whether or not the parse failed, so the screen is always built
            // from the table.
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            // onPostExecute runs on the main thread, so showMaps may touch views; the guard covers
            // a task that ends after the fragment was removed.
            if (isAdded() && getActivity() != null) {
                showMaps();
            }
        }
    }

    /** One tab per stored map, or the one map asked for; the tab strip only with several maps. */
    private void showMaps() {
        final ArrayList<InteractiveMap> maps = new ArrayList<>();
        // Reads all stored rows in the order select returns them, then filters by idMap.
        for (InteractiveMap map : interactiveMapsDAOImplem.select(eventDatabase)) {
            if (idMap == 0 || map.getId() == idMap) {
                maps.add(map);
            }
        }

        spinKitView.setVisibility(View.GONE);
        // The empty page appears only with zero maps, for example when idMap names no stored row.
        emptyPage.setVisibility(maps.size() == 0 ? View.VISIBLE : View.GONE);
        tabLayout.setVisibility(maps.size() > 1 ? View.VISIBLE : View.GONE);

        // A new adapter on each call; child fragment manager because the pages are nested in this
        // fragment, and only the visible page is resumed.
        viewPager.setAdapter(new FragmentStatePagerAdapter(getChildFragmentManager(), FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @NonNull
            @Override
            public Fragment getItem(int position) {
                // Point 0 is passed, so a page opens with no point chosen unless one of its points
                // has id 0.
                return new MapInteractiveMapFragment(maps.get(position).getId(), 0);
            }

            @Override
            public int getCount() {
                return maps.size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                // Tab titles are the maps' names, taken from "name" in the reply.
                return maps.get(position).getDesc();
            }
        });
        // Builds the tabs from getPageTitle; this runs even when the strip is hidden for a single
        // map.
        tabLayout.setupWithViewPager(viewPager);
    }
}
