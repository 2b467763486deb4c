/*
 * Shows sponsors grouped by category and refreshes the local database from the server. Each
 * refresh, started from onCreateView, onStart or a swipe, posts an exhibitor request first.
 * parseExhibitors replaces the exhibitor and exhibitor category tables in the background, then
 * calls getSponsors. parseSponsors replaces the sponsor table and shows the parsed list.
 * load_sponsors then reads the database and regroups sponsors under their categories, filling
 * sponsors and catSponsorArrayListAux, which the adapter shares. On a network error, the cached
 * sponsor table decides between a blocking dialog and a short toast.
 */
package com.norralix.brand2019;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.github.ybq.android.spinkit.SpinKitView;
import com.norralix.brand2019.adapter.SponsorCategory2Adapter;
import com.norralix.brand2019.api.PreferencesNorralix;
import com.norralix.brand2019.dao.CatSponsor2DAOImplem;
import com.norralix.brand2019.dao.DAOFactory;
import com.norralix.brand2019.dao.SponsorDAOImplem;
import com.norralix.brand2019.exhibitor.CatExhibitor;
import com.norralix.brand2019.exhibitor.CatExhibitorDAOImplem;
import com.norralix.brand2019.exhibitor.Exhibitor;
import com.norralix.brand2019.exhibitor.ExhibitorDAOImplem;
import com.norralix.brand2019.exhibitor2.ProductDAOImplem;
import com.norralix.brand2019.interfaces.MenuHomeClicked;
import com.norralix.brand2019.model.CatSponsor2;
import com.norralix.brand2019.model.Sponsor;
import com.norralix.brand2019.singleton.VolleySingleton;
import com.norralix.brand2019.sqlite.EventDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MapSponsors2Fragment extends Fragment {
    /**
     * Flat list shared with the adapter; after load_sponsors it is ordered category by category.
     */
    private ArrayList<Sponsor> sponsors;
    /**
     * Filled on the background thread by parseJSONgetSponsors and copied into sponsors on the main
     * thread. Being final, the same instance is cleared and reused on each refresh.
     */
    private final ArrayList<Sponsor> parsedSponsors = new ArrayList<>();
    /**
     * First holds the categories parsed from the response; load_sponsors replaces them with the
     * database rows plus a trailing "others" category.
     */
    private ArrayList<CatSponsor2> catSponsorArrayList;
    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager lManager;
    private SponsorCategory2Adapter sponsorCategory2Adapter;
    /**
     * Shared with the adapter; it holds only categories that received at least one sponsor.
     */
    private ArrayList<CatSponsor2> catSponsorArrayListAux;
    private LinearLayout noSponsors;
    private EventDatabase eventDatabase;
    private SwipeRefreshLayout refreshLayout;

    private DAOFactory daoFactory;
    private SponsorDAOImplem sponsorDAOImplem;
    private CatSponsor2DAOImplem catSponsor2DAOImplem;
    private ExhibitorDAOImplem exhibitorDAOImplem;
    private CatExhibitorDAOImplem catExhibitorDAOImplem;
    private ProductDAOImplem productDAOImplem;

    private SpinKitView spinKitView;

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        setHasOptionsMenu(true);
    }

    @Override
    public void onPrepareOptionsMenu(final Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Clearing without inflating leaves this screen with no options menu items.
        menu.clear();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_map_sponsors2,container,false);

        recyclerView = (RecyclerView) v.findViewById(R.id.listMapSponsors2);
        noSponsors = (LinearLayout) v.findViewById(R.id.no_sponsors2);

        daoFactory = new DAOFactory();
        sponsorDAOImplem = daoFactory.createSponsorDAOImplem();
        catSponsor2DAOImplem = daoFactory.createCatSponsor2DAOImplem();
        exhibitorDAOImplem = daoFactory.createExhibitorDAOImplem();
        catExhibitorDAOImplem = daoFactory.createCatExhibitorDAOImplem();
        productDAOImplem = daoFactory.createProductDAOImplem();

        noSponsors.setVisibility(View.GONE);

        // get the event database
        eventDatabase = EventDatabase.getInstance(getActivity());

        catSponsorArrayListAux  = new ArrayList<>();
        sponsors = new ArrayList<>();
        catSponsorArrayList = new ArrayList<>();

        spinKitView = (SpinKitView) v.findViewById(R.id.spin_kit_sponsor2);

        refreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.swipeRefreshSponsors2);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A swipe restarts the whole chain, exhibitors first and then sponsors.
                getExhibitors();
            }
        });

        lManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(lManager);
        sponsorCategory2Adapter = new SponsorCategory2Adapter(getActivity(), sponsors, catSponsorArrayListAux,new SponsorCategory2Adapter.OnItemClickListener() {
            @Override
            public void onItemClick(CatSponsor2 catSponsor) {

            }

            @Override
            public void onSponsorClick(Sponsor sponsor) {

            }
        });
        recyclerView.setAdapter(sponsorCategory2Adapter);

        getExhibitors();

        return v;
    }

    /**
     * onStart runs after onCreateView and again whenever the fragment returns to the foreground,
     * and each time it starts the full refresh chain.
     */
    @Override
    public void onStart() {
        super.onStart();

        getExhibitors();
    }

    private void getSponsors(){
        StringRequest strReq = new StringRequest(Request.Method.POST,
                "https://eventapp.example/api/index.php", new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                // Volley may deliver the response after the fragment is detached; these checks
                // stop parsing and later resource lookups for a gone screen.
                if (getActivity()==null)
                    return;
                if (!isAdded())
                    return;


                // parsing json
                new parseSponsors().execute(response);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Same detach checks as the success path, because this callback touches views and
                // resources.
                if (getActivity()==null)
                    return;
                if (!isAdded())
                    return;

                spinKitView.setVisibility(View.GONE);
                if (refreshLayout!=null)
                    refreshLayout.setRefreshing(false);

                // The cached sponsor table picks the outcome. If it is empty, the placeholder and
                // a non-cancelable dialog appear, and Ok casts the host to MenuHomeClicked to
                // return to the main menu. Otherwise a toast appears and the cached list stays.
                if(sponsorDAOImplem.select(eventDatabase).size() == 0) {
                    noSponsors.setVisibility(View.VISIBLE);
                    // no internet dialog
                    new AlertDialog.Builder(getContext())
                            .setTitle(getString(R.string.no_internet_popup_title))
                            .setMessage(getString(R.string.no_internet_popup_text))
                            .setCancelable(false)
                            .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    MenuHomeClicked menuHomeClicked = (MenuHomeClicked) getActivity();
                                    if (menuHomeClicked != null) {
                                        menuHomeClicked.clickMenuMain();
                                    }
                                }
                            })
                            .show();
                }else{
                    noSponsors.setVisibility(View.GONE);
                    Toast.makeText(getActivity(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                }

            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                //Creating parameters
                Map<String, String> params = new HashMap<String, String>();

                //Adding parameters
                params.put("action", "sponsor_get_all");
                // Token and event id come from saved preferences, and lang is the device language
                // code, for example "es".
                params.put("token", PreferencesNorralix.getToken(getContext()));
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getContext())));
                params.put("os", "android");
                params.put("lang", Locale.getDefault().getLanguage());

                //returning parameters
                return params;
            }
        };

        // Adding request to request queue
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(strReq);
    }

    /**
     * Fills parsedSponsors and catSponsorArrayList and stores each entry in the database. A
     * missing key throws JSONException. A nonzero error adds nothing.
     */
    private void parseJSONgetSponsors(String json) throws JSONException {

        final JSONObject jsonObject = new JSONObject(json);
        int error = jsonObject.getInt( "error");
        String error_name = jsonObject.getString("error_name");
        int total = jsonObject.getInt("total");

        if(error == 0){
            JSONArray data = jsonObject.getJSONArray("results");
            JSONArray categories = jsonObject.getJSONArray("categories");

            // Each Sponsor is built with i, its position in results, and is both kept in memory
            // and written to the database.
            for (int i=0; i<data.length(); i++) {
                JSONObject act = data.getJSONObject(i);

                Sponsor s = new Sponsor(act,i);
                parsedSponsors.add(s);

                // Insertamos en la bbdd
                sponsorDAOImplem.insert(s, eventDatabase);

            }

            // Categories are parsed the same way, with i as their position in the categories
            // array.
            for (int i=0; i<categories.length(); i++) {
                JSONObject cat = categories.getJSONObject(i);

                CatSponsor2 c = new CatSponsor2(cat,i);
                catSponsorArrayList.add(c);

                // Insertamos en la bbdd
                catSponsor2DAOImplem.insert(c, eventDatabase);

            }

        }

    }

    private void getExhibitors(){
        StringRequest strReq = new StringRequest(Request.Method.POST,
                "https://eventapp.example/api/index.php", new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                if (getActivity()==null)
                    return;
                if (!isAdded())
                    return;


                // parsing json
                new parseExhibitors().execute(response);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                if (getActivity()==null)
                    return;
                if (!isAdded())
                    return;

                spinKitView.setVisibility(View.GONE);
                if (refreshLayout!=null)
                    refreshLayout.setRefreshing(false);

                if(sponsorDAOImplem.select(eventDatabase).size() == 0) {
                    noSponsors.setVisibility(View.VISIBLE);
                    // no internet dialog
                    new AlertDialog.Builder(getContext())
                            .setTitle(getString(R.string.no_internet_popup_title))
                            .setMessage(getString(R.string.no_internet_popup_text))
                            .setCancelable(false)
                            .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    MenuHomeClicked menuHomeClicked = (MenuHomeClicked) getActivity();
                                    if (menuHomeClicked != null) {
                                        menuHomeClicked.clickMenuMain();
                                    }
                                }
                            })
                            .show();
                }else{
                    noSponsors.setVisibility(View.GONE);
                    Toast.makeText(getActivity(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                }

            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                //Creating parameters
                Map<String, String> params = new HashMap<String, String>();

                //Adding parameters
                params.put("action", "exhibitor_get_all");
                params.put("api_key", "YOUR_API_KEY");
                params.put("token", PreferencesNorralix.getToken(getContext()));
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getContext())));
                params.put("os", "android");
                params.put("lang", Locale.getDefault().getLanguage());

                //returning parameters
                return params;
            }
        };

        // Adding request to request queue
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(strReq);
    }

    /**
     * Writes exhibitors and exhibitor categories to the database only; nothing is kept in memory.
     * Any missing key throws JSONException, and a nonzero error stores nothing.
     */
    private void parseJSONgetExhibitors(String json) throws JSONException {

        final JSONObject jsonObject = new JSONObject(json);
        int error = jsonObject.getInt( "error");
        String error_name = jsonObject.getString("error_name");

        if(error == 0){
            JSONArray data = jsonObject.getJSONArray("results");
            JSONArray categories = jsonObject.getJSONArray("categories");

            for (int i=0; i<data.length(); i++) {
                JSONObject act = data.getJSONObject(i);

                // The constructor receives the whole response, the product DAO and the database as
                // well as the single entry.
                Exhibitor s = new Exhibitor(jsonObject, act, i, productDAOImplem, eventDatabase);

                // Only a hidden value of exactly 1 keeps an exhibitor out of the table. Categories
                // are stored regardless.
                if(s.getHidden() != 1) {

                    // Insertamos en la bbdd
                    exhibitorDAOImplem.insert(s, eventDatabase);
                }

            }

            for (int i=0; i<categories.length(); i++) {
                JSONObject cat = categories.getJSONObject(i);

                CatExhibitor c = new CatExhibitor(cat,i);

                // Insertamos en la bbdd
                catExhibitorDAOImplem.insert(c, eventDatabase);

            }

        }

    }

    private class parseExhibitors extends AsyncTask<String, String, String>
    {
        @Override
        protected String doInBackground(String... json)
        {
            try
            {
                // The tables are emptied before parsing. If parsing then throws, the exception is
                // only printed, and the tables stay empty or partly filled.
                exhibitorDAOImplem.delete(eventDatabase);
                catExhibitorDAOImplem.delete(eventDatabase);

                parseJSONgetExhibitors(json[0]);

            } catch (JSONException e) {

                e.printStackTrace();

            }

            return null;
        }

        /**
         * This runs even when parsing failed, so as long as the fragment is attached the sponsor
         * request always follows the exhibitor response.
         */
        protected void onPostExecute(String unused)
        {
            super.onPostExecute(unused);
            if (!isAdded())
                return;
            if (getActivity()==null)
                return;

            getSponsors();
        }
    }

    private class parseSponsors extends AsyncTask<String, String, String>
    {
        @Override
        protected String doInBackground(String... json)
        {
            try
            {
                // Clearing the table and both lists before parsing means a failed parse leaves
                // them empty or partly filled.
                sponsorDAOImplem.delete(eventDatabase);
                parsedSponsors.clear();
                catSponsorArrayList.clear();

                parseJSONgetSponsors(json[0]);
            } catch (JSONException e) {

                e.printStackTrace();

            }

            return null;
        }

        protected void onPostExecute(String unused)
        {
            super.onPostExecute(unused);
            if (!isAdded())
                return;
            if (getActivity()==null)
                return;

            if (refreshLayout!=null)
                refreshLayout.setRefreshing(false);

            // Shows the sponsors in response order right away; load_sponsors then replaces this
            // with the grouped order.
            sponsors.clear();
            sponsors.addAll(parsedSponsors);
            sponsorCategory2Adapter.notifyDataSetChanged();

            spinKitView.setVisibility(View.GONE);

            // Hides the placeholder when the parse produced sponsors and shows it when it produced
            // none.
            if(sponsors.size() == 0){
                noSponsors.setVisibility(View.VISIBLE);
            }else{
                noSponsors.setVisibility(View.GONE);
            }

            // Load sponsors from the database
            new load_sponsors().execute();
        }
    }

    private class load_sponsors extends AsyncTask<String, String, ArrayList<Sponsor>> {

        @Override
        protected ArrayList<Sponsor> doInBackground(String... params) {
            // Reads every stored sponsor; after a failed parse this may be empty or partial.
            return sponsorDAOImplem.select(eventDatabase);

        }

        @Override
        protected void onPostExecute(ArrayList<Sponsor> at) {
            super.onPostExecute(at);
            if (!isAdded())
                return;

            sponsors.clear();
            catSponsorArrayListAux.clear();
            catSponsorArrayList.clear();
            // The categories from the parse are discarded here and reloaded from the database.
            catSponsorArrayList.addAll(catSponsor2DAOImplem.select(eventDatabase));

            // others
            CatSponsor2 c = new CatSponsor2();
            // Id 0 marks the synthetic "others" category, and appending it last lets the fallback
            // below find it at the end of the list.
            c.setId(0);
            c.setName(getResources().getString(R.string.others));
            catSponsorArrayList.add(c);


            for(Sponsor sponsor : at){

                boolean added = false;
                // A sponsor is added to every category whose id equals its category, so a sponsor
                // with category 0 lands in "others" through this loop.
                for (CatSponsor2 cat : catSponsorArrayList) {

                    if(sponsor.getCategory() == cat.getId()){

                        cat.getSponsors().add(sponsor);
                        added = true;

                    }
                }

                // With categories 3 and 5 stored, a sponsor with category 9 matches neither, so it
                // goes to the last entry, which is "others".
                if(!added){
                    int pos = catSponsorArrayList.size() - 1;
                    catSponsorArrayList.get(pos).getSponsors().add(sponsor);
                }
            }

            // Flattens back into sponsors in category order. For example, category 3 with two
            // sponsors, 5 with none and "others" with one gives catSponsorArrayListAux [3, others]
            // and sponsors holding 3's two followed by the other one.
            for (CatSponsor2 cat : catSponsorArrayList) {

                if(cat.getSponsors().size() > 0) {
                    catSponsorArrayListAux.add(cat);
                }

                for (Sponsor sponsor : cat.getSponsors()) {
                    sponsors.add(sponsor);
                }

            }

            if(sponsors.size() == 0){
                noSponsors.setVisibility(View.VISIBLE);
            }else{
                noSponsors.setVisibility(View.GONE);
            }

            // Both adapter lists were changed in place, so one notify redraws headers and items
            // together.
            sponsorCategory2Adapter.notifyDataSetChanged();
        }
    }

}
