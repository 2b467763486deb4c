/*
 * Shows a swipeable pager of exhibition map images for the current event, loaded by a POST to the
 * event server with a local database copy as the fallback. onCreateView binds the views, reads the
 * event id and token from preferences and queues the request. A good response is parsed, each
 * image is stored through the DAO and wrapped in a page fragment, while a failed request reads the
 * stored rows back instead. Both paths rebuild the pager adapter over the shared
 * detailContactFragments list and attach the circle indicator to the pager.
 */
package com.norralix.brand2019;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.github.ybq.android.spinkit.SpinKitView;
import com.norralix.brand2019.CustomView.ExtendedViewPager;
import com.norralix.brand2019.api.PreferencesNorralix;
import com.norralix.brand2019.dao.DAOFactory;
import com.norralix.brand2019.dao.MapExhibitorDAOImplem;
import com.norralix.brand2019.model.MapExhibitor;
import com.norralix.brand2019.singleton.VolleySingleton;
import com.norralix.brand2019.sqlite.EventDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import me.relex.circleindicator.CircleIndicator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pelvovio.norralix.com.emptypage.EmptyPage;

public class MapExhibitionMapFragment extends Fragment {

    /**
     * Endpoint for the request; the "action" parameter in getParams picks which data the server
     * returns.
     */
    private String REGISTER_URL = "https://events.example/api/index.php";
    /**
     * Session token sent with the request, read from preferences in onCreateView.
     */
    private String tokenShared;
    /**
     * Id of the current event, sent as the "event" parameter.
     */
    private int EVENT_INT;

    private FragmentPagerAdapter adapterViewPager;
    /**
     * Pages for the pager; the adapter keeps this same list, so both the parse path and the
     * offline path fill it before building the adapter.
     */
    private List<Fragment> detailContactFragments;
    private EmptyPage noExhibitors, noInternet;
    private SpinKitView spinKitView;
    private CircleIndicator indicator;
    private RelativeLayout background_indicator;
    /**
     * Static, so it holds the pager of the most recently created view.
     */
    public static ExtendedViewPager viewPagerDetail;

    private EventDatabase eventDatabase;
    private MapExhibitorDAOImplem mapExhibitorDAOImplem;
    private DAOFactory daoFactory;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        setHasOptionsMenu(true);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Removes any items already in the menu, so this screen shows no options.
        menu.clear();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_map_exhibition_map, container, false);

        indicator = (CircleIndicator)view.findViewById(R.id.indicator);
        background_indicator = (RelativeLayout)view.findViewById(R.id.background_indicator_map_exhibitors);
        noExhibitors = (EmptyPage) view.findViewById(R.id.no_exhibitor_map);
        spinKitView = (SpinKitView) view.findViewById(R.id.spin_kit_exhibitor_map);
        noInternet = (EmptyPage) view.findViewById(R.id.no_internet_exhibitor_map);


        // The request parameters and both callbacks read these fields, so they are all set before
        // getExhibitionMap queues the request.
        EVENT_INT = PreferencesNorralix.getIdEvent(getActivity());
        eventDatabase = EventDatabase.getInstance(getActivity());
        daoFactory = new DAOFactory();
        mapExhibitorDAOImplem = daoFactory.createMapExhibitorDAOImplem();
        viewPagerDetail = (ExtendedViewPager) view.findViewById(R.id.viewPagerExhibitionMap);
        detailContactFragments = new ArrayList<>();
        tokenShared = PreferencesNorralix.getToken(getActivity());

        getExhibitionMap();

        background_indicator.setBackgroundColor(PreferencesNorralix.getColor(getActivity()));



        return view;
    }

    /**
     * Queues one POST on the shared Volley queue; the response and error listeners run later on
     * the main thread and decide which source fills the pager.
     */
    private void getExhibitionMap(){

        StringRequest stringRequest = new StringRequest(Request.Method.POST, REGISTER_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                spinKitView.setVisibility(View.GONE);
                noInternet.setVisibility(View.GONE);
                // A malformed body only prints the stack trace, leaving the spinner hidden and the
                // pager without pages.
                try {
                    parseJSONgetExhibitionMap(response);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The user may have left the screen while the request ran.
                if (!isAdded() || getActivity() == null) {
                    return;
                }

                // Offline path: rows saved by earlier successful loads become the pages.
                ArrayList<MapExhibitor> listMapExhibitionMap = new ArrayList<>();
                listMapExhibitionMap.addAll(mapExhibitorDAOImplem.select(eventDatabase));

                if(listMapExhibitionMap.size()> 0){

                    noInternet.setVisibility(View.GONE);
                    spinKitView.setVisibility(View.GONE);


                    for(MapExhibitor mapExhibitor : listMapExhibitionMap){
                        detailContactFragments.add(MapPhotoExhibitorFragment.newInstance(mapExhibitor));
                    }

                    adapterViewPager = new MapExhibitionMapFragment.MyPagerAdapter(getChildFragmentManager(), detailContactFragments);
                    viewPagerDetail.setAdapter(adapterViewPager);

                    if(detailContactFragments.size() == 0){
                        noExhibitors.setVisibility(View.VISIBLE);
                    } else {
                        noExhibitors.setVisibility(View.GONE);
                    }

                    // Attached after setAdapter so the indicator can read the page count, and the
                    // observer lets it redraw its dots when the adapter reports a change.
                    indicator.setViewPager(viewPagerDetail);
                    background_indicator.setVisibility(View.VISIBLE);
                    adapterViewPager.registerDataSetObserver(indicator.getDataSetObserver());
                } else {
                    spinKitView.setVisibility(View.GONE);
                    noInternet.setVisibility(View.VISIBLE);
                    // Nothing is stored either, so the no-internet page and a short toast replace
                    // the spinner.
                    Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.no_internet),Toast.LENGTH_SHORT).show();
                }

            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("action","meetmap_get_map_exhibitors");
                params.put("event", String.valueOf(EVENT_INT));
                params.put("token", tokenShared);
                params.put("lang", Locale.getDefault().getLanguage());
                return params;
            }
        };

        VolleySingleton.getInstance(getActivity()).addToRequestQueue(stringRequest);

    }

    /**
     * Expects "error", "error_name" and "total" at the top level; if any is missing a
     * JSONException is thrown before the list or pager changes.
     */
    private void parseJSONgetExhibitionMap(String response) throws JSONException {

        JSONObject jsonObject = new JSONObject(response);
        int error = jsonObject.getInt("error");
        String errorName = jsonObject.getString("error_name");
        int total = jsonObject.getInt("total");

        if(error == 0){
            JSONArray jsonArray = jsonObject.getJSONArray("results");
            // Old pages are dropped only on success, so a server error keeps whatever the list
            // already holds.
            detailContactFragments.clear();

            // The loop runs to the server's "total" count, not the array length.
            for(int i = 0; i < total; i++){
                String image = jsonArray.getJSONObject(i).getString("image");
                MapExhibitor mapExhibitor = new MapExhibitor();
                // Id is the zero-based position and order is one-based, so the third result gets
                // id 2 and order 3.
                mapExhibitor.setId(i);
                mapExhibitor.setImage(image);
                mapExhibitor.setOrder(i+1);
                // Each image is saved so the error listener can show it when the next request
                // fails.
                mapExhibitorDAOImplem.insert(mapExhibitor,eventDatabase);
                detailContactFragments.add(MapPhotoExhibitorFragment.newInstance(mapExhibitor));
            }

        } else {
            Toast.makeText(getActivity(), errorName, Toast.LENGTH_SHORT).show();
        }

        // Runs on both branches, so a server error with an empty list still shows the
        // no-exhibitors page.
        adapterViewPager = new MapExhibitionMapFragment.MyPagerAdapter(getChildFragmentManager(), detailContactFragments);
        viewPagerDetail.setAdapter(adapterViewPager);

        if(detailContactFragments.size() == 0){
            noExhibitors.setVisibility(View.VISIBLE);
        } else {
            noExhibitors.setVisibility(View.GONE);
        }

        indicator.setViewPager(viewPagerDetail);
        background_indicator.setVisibility(View.VISIBLE);
        adapterViewPager.registerDataSetObserver(indicator.getDataSetObserver());
    }

    /**
     * Pager adapter that serves pages straight from a list it is handed.
     */
    public static class MyPagerAdapter extends FragmentPagerAdapter {

        private List<Fragment> fragments;

        public MyPagerAdapter(FragmentManager fragmentManager, List<Fragment> fragments) {
            super(fragmentManager);

            if(fragmentManager.getFragments() != null){
                fragmentManager.getFragments().clear();
            }

            // Holds the caller's list rather than a copy, so changes to detailContactFragments
            // change what getCount and getItem return.
            this.fragments = fragments;

        }

        // Returns total number of pages
        @Override
        public int getCount() {
            return fragments.size();
        }

        // Returns the fragment to display for that page
        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

    }
}
