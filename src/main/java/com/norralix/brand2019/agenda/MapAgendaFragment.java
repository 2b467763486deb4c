/*
 * Shows the event agenda as a tabbed pager with one page per day, and keeps the local copy of the
 * event's data current through a chain of server requests. A refresh starts this chain, either
 * from a pull-down or when the view opens before the agenda has ever loaded. The chain fetches
 * meeting sessions, the user's meetings, boards, speakers, sponsors, exhibitors, documents, the
 * agenda and its categories in that order, and each step starts the next from its response
 * listener or from its parse task's onPostExecute. A failed request at any step shows a
 * no-internet toast and falls back to loadAgendas, which reads whatever the database holds.
 * loadAgendas derives the distinct days in getDates, and updateAdapter rebuilds the pager from
 * them, passing the view mode and filter state kept in static fields that onCreateView resets.
 */
package com.norralix.brand2019.agenda;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.github.ybq.android.spinkit.SpinKitView;
import com.google.android.material.tabs.TabLayout;
import com.norralix.brand2019.MapNorralixActivity;
import com.norralix.brand2019.MapSpeakers2Fragment;
import com.norralix.brand2019.R;
import com.norralix.brand2019.SpeedMeetings.SPSession;
import com.norralix.brand2019.SpeedMeetings.SpeedMeeting;
import com.norralix.brand2019.adapter.CategoriaAgendaFilterAdapter;
import com.norralix.brand2019.api.AgendaAPI;
import com.norralix.brand2019.api.IResult;
import com.norralix.brand2019.api.ParseLocalTime;
import com.norralix.brand2019.api.PreferencesApp;
import com.norralix.brand2019.api.PreferencesNorralix;
import com.norralix.brand2019.dao.BoardsDAOImplem;
import com.norralix.brand2019.dao.CatAgendaDAOImplem;
import com.norralix.brand2019.dao.CatSponsor2DAOImplem;
import com.norralix.brand2019.dao.DAOFactory;
import com.norralix.brand2019.dao.SpeakersDAOImplem;
import com.norralix.brand2019.dao.SponsorDAOImplem;
import com.norralix.brand2019.documents.doc.Document;
import com.norralix.brand2019.documents.doc.DocumentViewModel;
import com.norralix.brand2019.exhibitor.CatExhibitor;
import com.norralix.brand2019.exhibitor.CatExhibitorDAOImplem;
import com.norralix.brand2019.exhibitor.Exhibitor;
import com.norralix.brand2019.exhibitor.ExhibitorDAOImplem;
import com.norralix.brand2019.exhibitor2.ProductDAOImplem;
import com.norralix.brand2019.model.Board;
import com.norralix.brand2019.model.CatAgenda;
import com.norralix.brand2019.model.CatSponsor2;
import com.norralix.brand2019.model.Sort.SortAgenda;
import com.norralix.brand2019.model.Sort.SortDateAgenda;
import com.norralix.brand2019.model.Speaker;
import com.norralix.brand2019.model.Sponsor;
import com.norralix.brand2019.singleton.VolleySingleton;
import com.norralix.brand2019.sqlite.EventDatabase;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The parse tasks write to the database and to static lists on background threads. Only the Volley
 * listeners and each task's onPostExecute touch views or start the next request, and each of them
 * first checks isAdded and getActivity, so a reply that arrives after the fragment has left ends
 * the chain quietly.
 */
public class MapAgendaFragment extends Fragment {

    /**
     * Static and reassigned on each onCreateView. The menu, the refresh listener and the
     * filter-clear button read its current item into currItem before a rebuild.
     */
    public static ViewPager viewPager;
    /**
     * Id of the category picked on the filter screen, or 0 for no filter. updateAdapter passes it
     * to every page as idCatAgenda.
     */
    public static int idCatAgenda = 0;
    /**
     * Holds one entry per distinct local day, built by getDates and sorted with SortDateAgenda.
     * Its size sets the number of tabs, and each entry's local date becomes a tab title.
     */
    public static ArrayList<Agenda> dateAgendas = new ArrayList<>();
    /**
     * All stored agenda rows, read from the database and sorted with SortAgenda in loadAgendas.
     * getDates scans them in that order.
     */
    public static ArrayList<Agenda> agendas = new ArrayList<>();
    /**
     * 0 while the full agenda is shown and 1 for the "my" view. The options menu shows only the
     * item that switches to the other value.
     */
    public static int my = 0;
    /**
     * Tab index that updateAdapter restores after a rebuild. It is saved from the pager before
     * each rebuild and, on the first getDates after the view is created, set to the server's
     * current day.
     */
    public static int currItem = 0;
    /**
     * Value passed to the filter screen and to every page. It is 1 until a filter result replaces
     * it.
     */
    public static int show_meetings = 1;
    /**
     * True when the agenda-all-in preference equals 1. In that case only the first day gets a page
     * and the tab strip is hidden.
     */
    public static boolean type_webinar;
    private ViewPagerAdapter adapter;
    private TabLayout tabLayout;
    private DAOFactory daoFactory;
    private CatAgendaDAOImplem catAgendaDAOImplem;
    private SpinKitView spinKitView;
    private AgendaAPI agendaAPI;
    private AgendaDAOImplem agendaDAOImplem;
    private AgendaSlotDAOImplem agendaSlotDAOImplem;
    private Menu myMenu;
    /**
     * Lets getDates jump to today's tab only once per view, so later reloads keep the tab the user
     * was on.
     */
    private boolean first_time = true;
    private LinearLayout linearLayoutFilter;
    private RecyclerView recyclerSub;
    private ImageButton imageButton;
    private RecyclerView.LayoutManager lManagerFilter;
    private CategoriaAgendaFilterAdapter categoriaAgendaFilterAdapter;
    private SpeakersDAOImplem speakersDAOImplem;
    private ProductDAOImplem productDAOImplem;
    private ExhibitorDAOImplem exhibitorDAOImplem;
    private CatExhibitorDAOImplem catExhibitorDAOImplem;
    private BoardsDAOImplem boardsDAOImplem;
    private DocumentViewModel documentViewModel;
    private SponsorDAOImplem sponsorDAOImplem;
    private CatSponsor2DAOImplem catSponsor2DAOImplem;
    private EventDatabase eventDatabase;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Built by initVolleyCallback and handed to AgendaAPI. It routes the agenda and category
     * replies to their parse tasks by request type.
     */
    private IResult mResultCallback = null;
    /**
     * Categories available to the filter; the filter menu item is shown only when this list is not
     * empty. parseJsongetCategoriesAgenda appends to it, and loadAgendas replaces it with the
     * categories read from the database.
     */
    private ArrayList<CatAgenda> catAgendaArrayList = new ArrayList<>();
    /**
     * Kept so that updateAdapter can remove the previous listener before adding a new one.
     */
    private ViewPager.OnPageChangeListener pageChangeListener;


    @Override
    public void onPause() {
        // Stops the spinner so that a refresh still running when the fragment leaves the screen
        // does not leave the indicator showing.
        super.onPause();
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
            refreshLayout.destroyDrawingCache();
            refreshLayout.clearAnimation();
        }
    }

    @Override
    public void onAttach(@NonNull Activity activity) {
        super.onAttach(activity);
        // Without this the host would not call onPrepareOptionsMenu or onOptionsItemSelected for
        // this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onResume() {
        // Rebuilds the pager from the day list and filter state already held; any exception it
        // throws is caught and ignored here.
        super.onResume();
        try {
            Log.d("resumeeeeeeeeeeee", "onResume: ");
            updateAdapter();
        } catch (Exception e) {
        }

    }

    /**
     * Reinflated on every prepare; the visible toggle follows my, and the filter item follows
     * whether categories are loaded.
     */
    @Override
    public void onPrepareOptionsMenu(@NonNull Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Without the clear, each prepare would inflate a second copy of every item on top of the
        // first.
        menu.clear();
        getActivity().getMenuInflater().inflate(R.menu.map_agenda, menu);
        myMenu = menu;
        myMenu.findItem(R.id.menu_agenda_my).setVisible(my == 0);
        myMenu.findItem(R.id.menu_agenda_all).setVisible(my == 1);

        myMenu.findItem(R.id.menu_agenda_filter).setVisible(false);
        if (catAgendaArrayList.size() == 0) {
            myMenu.findItem(R.id.menu_agenda_filter).setVisible(false);
        } else {
            myMenu.findItem(R.id.menu_agenda_filter).setVisible(true);
        }


    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {

        // Each case saves the current tab in currItem first, so the rebuilt pager reopens on the
        // same day.
        switch (item.getItemId()) {
            case R.id.menu_agenda_my: {
                // The pages read my from their arguments, so the pager has to be rebuilt with
                // updateAdapter for the switch to show. The two toggle items are swapped here
                // directly as well.
                my = 1;
                currItem = viewPager.getCurrentItem();
                updateAdapter();
                myMenu.findItem(R.id.menu_agenda_my).setVisible(false);
                myMenu.findItem(R.id.menu_agenda_all).setVisible(true);
                break;
            }
            case R.id.menu_agenda_all: {
                my = 0;
                currItem = viewPager.getCurrentItem();
                updateAdapter();
                myMenu.findItem(R.id.menu_agenda_my).setVisible(true);
                myMenu.findItem(R.id.menu_agenda_all).setVisible(false);
                break;
            }
            // Opens the filter screen with the current show_meetings and category. Its result
            // returns to onActivityResult under request code 4, and this case needs no break
            // because it is the last one.
            case R.id.menu_agenda_filter: {
                currItem = viewPager.getCurrentItem();
                Intent intent = new Intent(getActivity(), FilterAgendaActivity.class);
                intent.putExtra("show_meetings", show_meetings);
                intent.putExtra("cat_selected", idCatAgenda);
                startActivityForResult(intent, 4);

            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_map_agenda, container, false);
        // Must run before AgendaAPI is built, because the constructor receives mResultCallback,
        // which stays null until this call.
        initVolleyCallback();
        agendaAPI = new AgendaAPI(mResultCallback, getActivity());


        // The static state outlives a single view, so it is reset here. Otherwise a new view would
        // open with the previous filter, view mode, tab and day lists.
        first_time = true;
        my = 0;
        idCatAgenda = 0;
        currItem = 0;
        show_meetings = 1;
        dateAgendas = new ArrayList<>();
        agendas = new ArrayList<>();

        // The view model is scoped to this fragment and used only when the documents reply is
        // stored.
        documentViewModel = ViewModelProviders.of(this).get(DocumentViewModel.class);

        spinKitView = (SpinKitView) view.findViewById(R.id.spin_kit_agenda);

        linearLayoutFilter = view.findViewById(R.id.layoutFilterAgenda);
        imageButton = view.findViewById(R.id.hideFilterAgenda);
        // The row that shows the chosen category starts hidden. onActivityResult shows it when a
        // category is picked, and the hide button or an empty result hides it again.
        linearLayoutFilter.setVisibility(View.GONE);

        recyclerSub = (RecyclerView) view.findViewById(R.id.listFilterAgenda);
        // Horizontal list that holds the single chip of the active category.
        lManagerFilter = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        recyclerSub.setLayoutManager(lManagerFilter);
        tabLayout = view.findViewById(R.id.tabs);
        tabLayout.setBackgroundColor(PreferencesNorralix.getColor(getActivity()));
        refreshLayout = view.findViewById(R.id.swipeRefreshAgenda);

        daoFactory = new DAOFactory();

        eventDatabase = EventDatabase.getInstance(getActivity());

        agendaSlotDAOImplem = daoFactory.createAgendaSlotDAOImplem();
        agendaDAOImplem = daoFactory.createAgendaDAOImplem();
        catAgendaDAOImplem = daoFactory.createCatAgendaDAOImplem();
        speakersDAOImplem = daoFactory.createSpeakerDAOImplem();
        boardsDAOImplem = daoFactory.createBoardsDAOImplem();
        sponsorDAOImplem = daoFactory.createSponsorDAOImplem();

        catSponsor2DAOImplem = daoFactory.createCatSponsor2DAOImplem();
        exhibitorDAOImplem = daoFactory.createExhibitorDAOImplem();
        catExhibitorDAOImplem = daoFactory.createCatExhibitorDAOImplem();
        productDAOImplem = daoFactory.createProductDAOImplem();

        viewPager = (ViewPager) view.findViewById(R.id.viewpager);
        // setupWithViewPager builds the tabs from the pager's adapter. Because the tabs are
        // recreated whenever the adapter changes, setupTabLayout reapplies the custom tab views
        // after each rebuild.
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setVisibility(View.VISIBLE);


        // Webinar-style agenda: one page and no tab strip, which updateAdapter enforces by
        // stopping after the first day.
        type_webinar = (PreferencesNorralix.getAgendaAllIn(getActivity()) == 1);
        if (type_webinar)
            tabLayout.setVisibility(View.GONE);

        // Clears the category filter: it hides the chip row, reloads agendas from the database and
        // rebuilds the pages with idCatAgenda 0. agendas is not re-sorted here and getDates does
        // not run, so the tabs keep the days already computed.
        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                linearLayoutFilter.setVisibility(View.GONE);
                agendas.clear();
                agendas = agendaDAOImplem.select(eventDatabase);
                idCatAgenda = 0;
                currItem = viewPager.getCurrentItem();
                updateAdapter();
            }
        });

        // A pull-down restarts the whole server chain from its first step. currItem keeps the
        // current day through the rebuild that ends the chain.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                currItem = viewPager.getCurrentItem();

                getSpeedMeetingSessions();

            }
        });


        // Fetch from the server only until the agenda has been loaded once; afterwards read the database
        if (!PreferencesApp.getAgendaOpen(getActivity())) {
            // The spinner is hidden in loadAgendas, which ends each path of the chain while the
            // fragment is attached.
            spinKitView.setVisibility(View.VISIBLE);
            getSpeedMeetingSessions();

        } else {
            // The agenda has loaded once before, so the stored data is shown with no network call.
            loadAgendas();

        }


        return view;
    }

    void initVolleyCallback() {
        // Replies to agenda_get and cat_agenda_get are parsed on background tasks, and only while
        // the fragment is still attached. Any other request type falls through the switch with no
        // effect.
        mResultCallback = new IResult() {
            @Override
            public void notifySuccess(String requestType, String response) throws JSONException {
                switch (requestType) {
                    case "cat_agenda_get":
                        if (isAdded() && getActivity() != null) {
                            new parseCatAgenda().execute(response);
                        }
                        break;
                    case "agenda_get":
                        if (isAdded() && getActivity() != null) {
                            new parseAgenda().execute(response);
                        }
                        break;
                }
            }


            @Override
            public void notifyError(String requestType, VolleyError error) {
                // Same fallback as every request in the chain: stop the pull spinner, show the
                // no-internet message, then show the stored data.
                if (isAdded() && getActivity() != null) {

                    if (refreshLayout != null) {
                        refreshLayout.setRefreshing(false);
                    }

                    Toast.makeText(getActivity(), "" + getActivity().getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();

                    loadAgendas();
                }
            }
        };
    }

    private void getSpeakers() {
        // Fourth step, started by parseBoardsTask once the boards are parsed. The reply goes to
        // parseSpeakers, and a failure falls back to the stored data.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.events.example/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (isAdded() && getActivity() != null) {
                            new parseSpeakers().execute(response);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (isAdded() && getActivity() != null) {

                    if (refreshLayout != null) {
                        refreshLayout.setRefreshing(false);
                    }

                    Toast.makeText(getActivity(), "" + getActivity().getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();

                    loadAgendas();
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> paramV = new HashMap<>();
                paramV.put("action", "e_speaker_get_event");
                // The event id and token come from stored preferences, and lang is the device's
                // language code, such as "en".
                paramV.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getContext())));
                paramV.put("token", PreferencesNorralix.getToken(getContext()));
                paramV.put("lang", Locale.getDefault().getLanguage());

                return paramV;
            }
        };

        VolleySingleton.getInstance(getActivity()).addToRequestQueue(stringRequest);

    }


    /**
     * Runs on parseSpeakers' background thread after the old speakers have been deleted. Each
     * entry of results becomes one stored Speaker, and an error value other than 0 stores nothing.
     */
    private void parseJSONgetSpeakers(String JSONString) throws JSONException {
        JSONObject jsonObject = new JSONObject(JSONString);
        // getInt throws JSONException when "error" is missing or not a number. parseSpeakers
        // catches it, so no speakers are inserted.
        int error = jsonObject.getInt("error");
        if (error == 0) {

            JSONArray jsonArrayPost = jsonObject.getJSONArray("results");
            for (int i = 0; i < jsonArrayPost.length(); i++) {
                JSONObject post = jsonArrayPost.getJSONObject(i);
                Speaker speaker = new Speaker(post);
                speakersDAOImplem.insert(speaker, eventDatabase);

            }


        }
    }

    private void getSponsors() {
        // Fifth step, started by parseSpeakers. The reply goes to parseSponsors, which empties
        // both sponsor tables before parsing.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.events.example/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {


                        if (isAdded() && getActivity() != null) {
                            new parseSponsors().execute(response);
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (isAdded() && getActivity() != null) {

                    if (refreshLayout != null) {
                        refreshLayout.setRefreshing(false);
                    }

                    Toast.makeText(getActivity(), "" + getActivity().getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                    loadAgendas();
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> paramV = new HashMap<>();
                paramV.put("action", "sponsor_get_all");
                paramV.put("token", PreferencesNorralix.getToken(getContext()));
                paramV.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getContext())));
                paramV.put("os", "android");
                paramV.put("lang", Locale.getDefault().getLanguage());

                return paramV;
            }
        };

        VolleySingleton.getInstance(getActivity()).addToRequestQueue(stringRequest);


    }

    /**
     * Runs after parseSponsors has emptied the sponsor and sponsor-category tables. It stores each
     * sponsor with its list index and each category with its colour, column count and a 1-based
     * order.
     */
    private void parseJSONgetSponsors(String JSONString) throws JSONException {

        JSONObject jsonObject = new JSONObject(JSONString);


        int error = jsonObject.getInt("error");
        // "error_name" and "total" must both be present, even though only error is tested. A
        // missing key throws before anything is stored, which leaves both tables empty.
        String error_name = jsonObject.getString("error_name");
        int total = jsonObject.getInt("total");
        if (error == 0) {

            JSONArray jsonArrayPost = jsonObject.getJSONArray("results");

            JSONArray jsonArrayCategories = jsonObject.getJSONArray("categories");

            for (int i = 0; i < jsonArrayPost.length(); i++) {
                JSONObject post = jsonArrayPost.getJSONObject(i);
                Sponsor sponsor = new Sponsor(post, i);

                sponsorDAOImplem.insert(sponsor, eventDatabase);
            }


            for (int i = 0; i < jsonArrayCategories.length(); i++) {
                JSONObject jsonCat = jsonArrayCategories.getJSONObject(i);

                int id = jsonCat.getInt("id");
                String name = jsonCat.getString("name");
                String color = jsonCat.getString("color");
                int columns = jsonCat.getInt("columns");

                CatSponsor2 catSponsor2 = new CatSponsor2();
                catSponsor2.setId(id);
                catSponsor2.setName(name);
                catSponsor2.setColumns(columns);
                catSponsor2.setColor(color);


                // The order is 1-based and follows the reply's position, so the third category
                // gets order 3.
                catSponsor2.setOrder(i + 1);
                catSponsor2DAOImplem.insert(catSponsor2, eventDatabase);


            }


        }

    }

    private void getExhibitors() {
        // Sixth step, started by parseSponsors. The reply goes to parseExhibitors.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.events.example/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        if (getActivity() != null && isAdded()) {


                            new parseExhibitors().execute(response);
                        }
                    }


                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (isAdded() && getActivity() != null) {


                    if (refreshLayout != null) {
                        refreshLayout.setRefreshing(false);
                    }

                    Toast.makeText(getActivity(), "" + getActivity().getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                    loadAgendas();
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> paramV = new HashMap<>();

                paramV.put("action", "exhibitor_get_all");
                paramV.put("api_key", "YOUR_API_KEY");
                paramV.put("token", PreferencesNorralix.getToken(getContext()));
                paramV.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getContext())));
                paramV.put("os", "android");
                paramV.put("lang", Locale.getDefault().getLanguage());

                return paramV;
            }
        };

        VolleySingleton.getInstance(getActivity()).addToRequestQueue(stringRequest);


    }

    /**
     * Runs after parseExhibitors has emptied the exhibitor and exhibitor-category tables. Entries
     * are stored only when error is 0, so any other reply leaves both tables empty.
     */
    private void parseJSONgetExhibitors(String JSONString) throws JSONException {

        JSONObject jsonObject = new JSONObject(JSONString);


        int error = jsonObject.getInt("error");
        String error_name = jsonObject.getString("error_name");

        if (error == 0) {

            JSONArray jsonArrayPost = jsonObject.getJSONArray("results");

            JSONArray jsonArrayCategories = jsonObject.getJSONArray("categories");

            for (int i = 0; i < jsonArrayPost.length(); i++) {
                JSONObject post = jsonArrayPost.getJSONObject(i);
                // The constructor receives the whole reply as well as the entry, its index, the
                // product DAO and the database.
                Exhibitor exhibitor = new Exhibitor(jsonObject, post, i, productDAOImplem, eventDatabase);
                // Exhibitors whose hidden value is 1 are not stored; every other value is stored.
                if (exhibitor.getHidden() != 1)
                    exhibitorDAOImplem.insert(exhibitor, eventDatabase);
            }


            for (int i = 0; i < jsonArrayCategories.length(); i++) {
                JSONObject jsonCat = jsonArrayCategories.getJSONObject(i);

                CatExhibitor catExhibitor = new CatExhibitor(jsonCat, i);

                catExhibitorDAOImplem.insert(catExhibitor, eventDatabase);


            }


        }

    }

    private void getDocuments() {
        // Seventh step, started by parseExhibitors. The reply is parsed on the main thread, and
        // the agenda request then goes out through AgendaAPI, whose reply returns through
        // mResultCallback.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.events.example/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        if (isAdded() && getActivity() != null) {

                            try {
                                // The event's documents are replaced only once the whole reply
                                // has parsed, so an error or malformed reply keeps them.
                                parseJSONgetDocuments(response);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }


                            // Runs even when the documents reply failed to parse, so the chain
                            // always goes on to the agenda while attached.
                            agendaAPI.getAgenda();

                        }
                    }


                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (isAdded() && getActivity() != null) {


                    if (refreshLayout != null) {
                        refreshLayout.setRefreshing(false);
                    }

                    Toast.makeText(getActivity(), "" + getActivity().getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                    loadAgendas();
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("action", "meetmap_get_documents");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getActivity())));
                params.put("token", PreferencesNorralix.getToken(getActivity()));
                params.put("lang", Locale.getDefault().getLanguage());
                params.put("os", "android");
                return params;
            }
        };
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(stringRequest);
    }


    /**
     * Each document gets a 1-based order from its position and the current event id. With an error
     * value other than 0, the stored documents are left untouched.
     */
    private void parseJSONgetDocuments(String JSONString) throws JSONException {

        JSONObject jsonObject = new JSONObject(JSONString);


        int error = jsonObject.getInt("error");
        String error_name = jsonObject.getString("error_name");


        if (error == 0) {

            ArrayList<Document> documents = new ArrayList<>();
            JSONArray arrayJson = jsonObject.getJSONArray("results");

            for (int i = 0; i < arrayJson.length(); i++) {
                Document document = new Document();
                JSONObject jsonFile = arrayJson.getJSONObject(i);

                int id = jsonFile.getInt("id");
                String name = jsonFile.getString("name");
                String desc = jsonFile.getString("description");
                String file = jsonFile.getString("file");
                String format = jsonFile.getString("format");
                int session = jsonFile.getInt("session");
                int folder = jsonFile.getInt("folder");
                // This local my shadows the static view-mode field and holds only the document's
                // own flag.
                int my = jsonFile.getInt("my");


                document.setId(id);
                document.setName(name);
                document.setDesc(desc);
                document.setFile(file);
                document.setFormat(format);
                document.setSession(session);
                document.setFolder(folder);
                document.setMy(my);


                document.setOrder(i + 1);
                document.setEvent(PreferencesNorralix.getIdEvent(getActivity()));

                documents.add(document);
            }
            documentViewModel.deleteAllEvent(PreferencesNorralix.getIdEvent(getActivity()));
            documentViewModel.insertAll(documents);

        }
    }

    /**
     * Third step, started after the meeting list. The stored boards are deleted on the main thread
     * as soon as a reply arrives and before it is parsed, so a reply that fails to parse leaves no
     * boards.
     */
    private void getNewBoards() {


        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.events.example/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (isAdded() && getActivity() != null) {


                            boardsDAOImplem.delete(eventDatabase);
                            new parseBoardsTask().execute(response);


                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (isAdded() && getActivity() != null) {


                    if (refreshLayout != null) {
                        refreshLayout.setRefreshing(false);
                    }

                    Toast.makeText(getActivity(), "" + getActivity().getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                    loadAgendas();
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("action", "board_get_channels");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getActivity())));
                params.put("token", PreferencesNorralix.getToken(getActivity()));
                params.put("os", "android");
                return params;
            }
        };
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(stringRequest);
    }

    /**
     * Parses the boards off the main thread, then starts the speakers request whatever the parse
     * result.
     */
    public class parseBoardsTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... strings) {

            try {
                parseJSONgetNewBoards(strings[0]);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (isAdded() && getActivity() != null) {

                getSpeakers();


            }
        }
    }

    /**
     * Stores one Board per result with a 1-based order. An error reply stores nothing and instead
     * shows the server's error_name.
     */
    private void parseJSONgetNewBoards(String JSONString) throws JSONException {

        JSONObject jsonObject = new JSONObject(JSONString);


        int error = jsonObject.getInt("error");
        String error_name = jsonObject.getString("error_name");
        int total = jsonObject.getInt("total");


        if (error == 0) {


            JSONArray jsonArrayPost = jsonObject.getJSONArray("results");

            for (int i = 0; i < jsonArrayPost.length(); i++) {
                JSONObject post = jsonArrayPost.getJSONObject(i);
                Board board = new Board();

                int id = post.getInt("id");
                String title = post.getString("name");
                String desc = post.getString("description");
                String color = post.getString("color");
                String icon = post.getString("icon");
                String image = post.getString("image");
                // The "chat_disabled" value is stored through setUnableChat.
                int chat = post.getInt("chat_disabled");
                int priv = post.getInt("private");
                int n_users = post.getInt("n_users");
                int n_messages = post.getInt("n_messages");
                int readed = post.getInt("n_news");
                int chat_images = post.getInt("chat_images");
                int chat_pdf = post.getInt("chat_pdf");
                int in_session = post.getInt("in_session");
                // The member id array is stored as a single comma-joined string, so [3, 7] becomes
                // "3,7", and an empty array becomes an empty string.
                JSONArray jsonArray = post.getJSONArray("users");
                ArrayList<String> list = new ArrayList<String>();

                for (int j = 0; j < jsonArray.length(); j++) {
                    list.add(String.valueOf(jsonArray.getInt(j)));
                }

                board.setId(id);
                board.setName(title);
                board.setColor(color);
                board.setPrivate(priv);
                board.setReaded(readed);
                board.setDesc(desc);
                board.setUnableChat(chat);
                board.setImage(image);
                board.setIcon(icon);
                board.setN_messages(n_messages);
                board.setN_users(n_users);
                board.setUsers(TextUtils.join(",", list));
                board.setOrder(i + 1);
                board.setChat_images(chat_images);
                board.setChat_pdf(chat_pdf);
                board.setIn_session(in_session);

                boardsDAOImplem.insert(board, eventDatabase);

            }

        } else {

            // This runs on parseBoardsTask's background thread, so the toast is posted to the UI
            // thread. The activity is captured once, so the lambda does not look it up again.
            Activity activity = getActivity();
            if (activity != null) {
                activity.runOnUiThread(() -> Toast.makeText(activity, error_name, Toast.LENGTH_SHORT).show());
            }

        }


    }

    /**
     * Called from parseAgenda's background thread after both agenda tables have been emptied. Each
     * result builds one Agenda from the entry, its position i, the database, the slot DAO and the
     * activity, and the Agenda is then stored.
     */
    public void parseJsongetAgenda(String JSONString) throws JSONException, ParseException {


        JSONObject jsonObject = new JSONObject(JSONString);
        int error = jsonObject.getInt("error");
        String error_name = jsonObject.getString("error_name");

        if (error == 0) {

            JSONArray jsonArrayPost = jsonObject.getJSONArray("results");

            for (int i = 0; i < jsonArrayPost.length(); i++) {
                JSONObject post = jsonArrayPost.getJSONObject(i);

                Agenda agenda = new Agenda(post, i, eventDatabase, agendaSlotDAOImplem, getActivity());
                agendaDAOImplem.insert(agenda, eventDatabase);


            }

        }


    }

    /**
     * Eighth step, started by AgendaAPI's agenda reply through mResultCallback.
     */
    private class parseAgenda extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... strings) {
            try {
                // Both tables are emptied only for a reply without error that holds results; any
                // other reply keeps the stored agenda and stops the chain.
                if (!MapSpeakers2Fragment.isReplyOk(strings[0])) return null;
                agendaDAOImplem.delete(eventDatabase);
                agendaSlotDAOImplem.delete(eventDatabase);

                parseJsongetAgenda(strings[0]);
                return "ok";
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (ParseException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (isAdded() && getActivity() != null) {
                // A reply that was stored moves on to the categories request. A rejected or failed
                // reply shows the stored data and ends the chain, so the agenda is not marked as
                // loaded.
                if (s != null) agendaAPI.getCategoriesAgenda();
                else loadAgendas();
            }
        }
    }

    /**
     * Runs in parseCatAgenda's background task after the categories table has been emptied. Each
     * category is stored with a 1-based order and also appended to catAgendaArrayList, which
     * onPostExecute checks to show or hide the filter item.
     */
    public void parseJsongetCategoriesAgenda(String JSONString) throws JSONException {


        JSONObject jsonObject = new JSONObject(JSONString);

        int error = jsonObject.getInt("error");
        String error_name = jsonObject.getString("error_name");

        if (error == 0) {

            JSONArray jsonArrayPost = jsonObject.getJSONArray("results");
            for (int i = 0; i < jsonArrayPost.length(); i++) {

                JSONObject jsonPost = jsonArrayPost.getJSONObject(i);

                final CatAgenda catAgenda = new CatAgenda();

                int id = jsonPost.getInt("id");
                String name = jsonPost.getString("name");
                String color = jsonPost.getString("color");

                catAgenda.setId(id);
                catAgenda.setName(name);
                catAgenda.setColor(color);

                catAgenda.setOrder(i + 1);


                catAgendaDAOImplem.insert(catAgenda, eventDatabase);

                catAgendaArrayList.add(catAgenda);


            }
        }


    }

    private void getSpeedMeetingSessions() {
        // First step of the chain, started by a pull-down or by onCreateView before the agenda has
        // loaded once. The reply goes to parseSpeedMeetingSessions.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.events.example/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (isAdded() && getActivity() != null) {
                            new parseSpeedMeetingSessions().execute(response);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (isAdded() && getActivity() != null) {


                    if (refreshLayout != null) {
                        refreshLayout.setRefreshing(false);
                    }

                    Toast.makeText(getActivity(), "" + getActivity().getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                    loadAgendas();
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();

                // When the multi-role preference is set, sessions are requested with a different
                // action. The rest of the request is the same.
                if (PreferencesNorralix.getMultiRol(getActivity())) {
                    params.put("action", "mm_get_sessions_multi");
                } else {
                    params.put("action", "mm_get_sessions");
                }

                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getActivity())));
                params.put("token", PreferencesNorralix.getToken(getActivity()));

                return params;
            }
        };
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(stringRequest);
    }

    /**
     * Replaces the shared session list in the background, then requests the meeting list. A reply
     * that fails to parse still continues the chain.
     */
    public class parseSpeedMeetingSessions extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... strings) {

            // Cleared before parsing, so a failed or error reply leaves the list empty instead of
            // stale.
            MapNorralixActivity.meeting_sessions.clear();
            try {
                parseJSONgetSpeedMeetingSessions(strings[0]);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            if (isAdded() && getActivity() != null) {
                getSpeedMeetingList();
            }
        }
    }

    private void parseJSONgetSpeedMeetingSessions(String JSONString) throws JSONException {

        JSONObject jsonObject = new JSONObject(JSONString);


        int error = jsonObject.getInt("error");
        String error_name = jsonObject.getString("error_name");


        if (error == 0) {


            JSONArray jsonArrayPost = jsonObject.getJSONArray("results");

            for (int i = 0; i < jsonArrayPost.length(); i++) {
                JSONObject jsonSession = jsonArrayPost.getJSONObject(i);
                // Each session is built from its JSON and the activity, then added to the list
                // shared through MapNorralixActivity.
                SPSession session = new SPSession(jsonSession, getActivity());
                MapNorralixActivity.meeting_sessions.add(session);

            }
        }
    }

    private void getSpeedMeetingList() {
        // Second step. The meeting list is parsed on the main thread, and the chain moves on to
        // boards even when parsing threw.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.events.example/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (isAdded() && getActivity() != null) {
                            try {
                                // Cleared first so that each reply replaces the shared list rather
                                // than adding to it. getDates later reads this list to add meeting
                                // days as tabs.
                                MapNorralixActivity.my_meetings.clear();

                                parseJSONgetSpeedMeetingList(response);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            getNewBoards();
                        }
                    }


                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (isAdded() && getActivity() != null) {
                    if (refreshLayout != null) {
                        refreshLayout.setRefreshing(false);
                    }

                    Toast.makeText(getActivity(), "" + getActivity().getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                    loadAgendas();
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("action", "mm_get_meetings");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getActivity())));
                params.put("token", PreferencesNorralix.getToken(getActivity()));

                return params;
            }
        };
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(stringRequest);
    }

    private void parseJSONgetSpeedMeetingList(String JSONString) throws JSONException {

        JSONObject jsonObject = new JSONObject(JSONString);


        int error = jsonObject.getInt("error");
        String error_name = jsonObject.getString("error_name");


        if (error == 0) {


            JSONArray jsonArrayPost = jsonObject.getJSONArray("results");


            for (int i = 0; i < jsonArrayPost.length(); i++) {
                JSONObject jsonFile = jsonArrayPost.getJSONObject(i);

                SpeedMeeting speedMeeting = new SpeedMeeting();
                int id = jsonFile.getInt("id");
                String date = jsonFile.getString("date");
                String hour = jsonFile.getString("time_start");
                String minutes = jsonFile.getString("time_end");
                String comment = jsonFile.getString("comment");
                int status = jsonFile.getInt("status");
                int user = jsonFile.getInt("user");
                String sender = jsonFile.getString("sender");
                String table = jsonFile.getString("table");
                int session = jsonFile.getInt("session");


                // Status values of 4 and above are stored as 1, so getDates counts them together
                // with status 1. For example, status 5 becomes 1 and its day can become a tab,
                // while status 3 stays 3 and adds no day.
                if (status >= 4) {
                    status = 1;
                }

                speedMeeting.setId(id);
                speedMeeting.setDate(date);
                speedMeeting.setTime_end(minutes);
                speedMeeting.setTime_start(hour);
                speedMeeting.setComment(comment);
                speedMeeting.setStatus(status);
                speedMeeting.setUser(user);
                speedMeeting.setSender(sender);
                speedMeeting.setTable(table);
                speedMeeting.setSession(session);

                Log.d("dateeeeeeeeeeeee", "parseJSONgetSpeedMeetingList: " + date);

                MapNorralixActivity.my_meetings.add(speedMeeting);


            }
        }


    }

    public void loadAgendas() {
        // The end point of every refresh path and the offline path, guarded because Volley and
        // task callbacks can arrive after the fragment has left. It stops both loaders, reads
        // agendas and categories from the database, sets the filter item, then derives the days
        // and rebuilds the pager.
        if (isAdded() && getActivity() != null) {

            if (refreshLayout != null) {
                refreshLayout.setRefreshing(false);
            }

            MapAgendaFragment.agendas.clear();

            spinKitView.setVisibility(View.GONE);


            MapAgendaFragment.agendas = agendaDAOImplem.select(eventDatabase);

            catAgendaArrayList = catAgendaDAOImplem.select(eventDatabase);

            // myMenu stays null until the menu has been prepared once. onPrepareOptionsMenu
            // applies the same rule when that happens.
            if (myMenu != null) {
                if (catAgendaArrayList.size() == 0) {
                    myMenu.findItem(R.id.menu_agenda_filter).setVisible(false);
                } else {
                    myMenu.findItem(R.id.menu_agenda_filter).setVisible(true);
                }
            }


            // getDates keeps the first row it meets for each day, so this sort decides which row
            // stands for a day and supplies that page's positionList.
            Collections.sort(agendas, new SortAgenda());
            getDates();
            updateAdapter();


        }
    }

    /**
     * Rebuilds the pager from scratch, with one MapAgendaItemFragment per entry of dateAgendas.
     * Each page gets its day, view mode, category filter, the day row's position and show_meetings
     * as arguments.
     */
    public void updateAdapter() {


        viewPager.setAdapter(null);

        adapter = new ViewPagerAdapter(getChildFragmentManager(), getActivity(), viewPager, tabLayout);


        for (Agenda mAgenda : dateAgendas) {
            Bundle bundle = new Bundle();
            bundle.putString("name", mAgenda.getDateLocal(getActivity()));
            bundle.putInt("my", my);
            bundle.putInt("idCatAgenda", idCatAgenda);
            // A day that comes only from a meeting uses the placeholder Agenda from getDates,
            // whose position is whatever the no-argument constructor leaves.
            bundle.putInt("positionList", mAgenda.getPosition());
            bundle.putInt("show_meetings", show_meetings);

            MapAgendaItemFragment fragment = new MapAgendaItemFragment();
            fragment.setArguments(bundle);
            adapter.addFragment(fragment, mAgenda.getDateLocal(getActivity()));
            // In webinar mode the loop stops after the first day, so the pager has at most one
            // page.
            if (type_webinar)
                break;
        }


        viewPager.setAdapter(adapter);
        // ViewPager moves an index past the last page to the last page. With three pages, a saved
        // currItem of 4 shows page 2.
        viewPager.setCurrentItem(currItem);

        // Must follow setAdapter, because the tabs are rebuilt from the new adapter and the custom
        // views have to go on those new tabs.
        setupTabLayout();

        // Removing the previous listener stops listeners from piling up, one per rebuild.
        if (pageChangeListener != null) {
            viewPager.removeOnPageChangeListener(pageChangeListener);
        }
        // Keeps the tab indicator following the pager. It also turns pull-to-refresh off while a
        // page is dragged or settling, so a sideways swipe cannot start a refresh, and turns it
        // back on at SCROLL_STATE_IDLE.
        pageChangeListener = new TabLayout.TabLayoutOnPageChangeListener(tabLayout) {
            @Override
            public void onPageScrollStateChanged(int state) {

                toggleRefreshing(state == ViewPager.SCROLL_STATE_IDLE);
            }
        };
        viewPager.addOnPageChangeListener(pageChangeListener);

    }

    public void toggleRefreshing(boolean enable) {
        if (refreshLayout != null) {
            refreshLayout.setEnabled(enable);
        }
    }

    /**
     * Replaces each tab's default view with the adapter's day-label and day-number view. Tab i
     * matches page i because the tabs are built from the same adapter.
     */
    public void setupTabLayout() {


        for (int i = 0; i < tabLayout.getTabCount(); i++) {

            TabLayout.Tab tab = tabLayout.getTabAt(i);
            tab.setCustomView(adapter.getTabView(i));

        }
    }


    /**
     * Builds dateAgendas from the first agenda row for each distinct local day, plus a placeholder
     * Agenda for each day that only a status-1 meeting has, sorted by SortDateAgenda. For example,
     * rows on days A, A and B and a status-1 meeting on C give three entries: the first A row, the
     * B row and a placeholder dated C. A status-1 meeting on A adds nothing.
     */
    public void getDates() {

        dateAgendas.clear();

        for (int i = 0; i < agendas.size(); i++) {


            String date = agendas.get(i).getDateLocal(getActivity());

            // Counts the entries already present with the same day; the row is added only when
            // that count is 0.
            int founded = 0;
            for (int j = 0; j < dateAgendas.size(); j++) {

                if (dateAgendas.get(j).getDateLocal(getActivity()).equals(date)) {

                    founded++;

                }

            }

            if (founded == 0) {

                dateAgendas.add(agendas.get(i));
            }

        }

        for (SpeedMeeting speedMeeting : MapNorralixActivity.my_meetings) {
            // Meetings with any status other than 1 add no day; the empty branch skips them.
            if (speedMeeting.getStatus() != 1) {

            } else {
                Log.d("metinggggggggggg", "getDates: " + speedMeeting.getDateLocal(getActivity()));
                String date = speedMeeting.getDateLocal(getActivity());

                int founded = 0;
                for (int j = 0; j < dateAgendas.size(); j++) {

                    if (dateAgendas.get(j).getDateLocal(getActivity()).equals(date)) {

                        founded++;

                    }

                }

                if (founded == 0) {

                    Agenda agendaMeeting = new Agenda();
                    // Only the date is set on this placeholder, which is enough for the tab title
                    // and for SortDateAgenda.
                    agendaMeeting.setDate(date);
                    dateAgendas.add(agendaMeeting);
                }
            }
        }


        Collections.sort(dateAgendas, new SortDateAgenda());


        // On the first call for each view, currItem moves to the tab whose day equals the server's
        // current date in yyyy-MM-dd form. The days are distinct, so at most one tab matches, and
        // with no match currItem keeps its value.
        if (first_time) {
            first_time = false;
            for (int i = 0; i < dateAgendas.size(); i++) {

                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                String currentDateandTime = sdf.format(PreferencesApp.getServerDateDate(getActivity()));

                if (currentDateandTime.equals(dateAgendas.get(i).getDateLocal(getActivity()))) {
                    currItem = i;

                }
            }
        }

    }

    /**
     * Keeps the page fragments and their day titles in two parallel lists, both filled only by
     * addFragment, so index i of each list belongs to page i.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();
        Context context;
        ViewPager viewPager;
        TabLayout tabLayout;

        public ViewPagerAdapter(FragmentManager manager, Context context, ViewPager viewPager, TabLayout tabLayout) {
            super(manager);
            this.context = context;
            this.viewPager = viewPager;
            this.tabLayout = tabLayout;
            if (manager.getFragments() != null) {
                manager.getFragments().clear();
            }

        }

        /**
         * Inflates a tab view for the page at the given position from that page's title. The title
         * is split on "-" and its third part is shown as the number, so a year-month-day title
         * shows the day. A title with fewer than three parts throws
         * ArrayIndexOutOfBoundsException.
         */
        public View getTabView(final int position) {
            View tabView = LayoutInflater.from(context).inflate(R.layout.fragment_map_agenda_tab, null);
            TextView date = tabView.findViewById(R.id.agendaDay);
            TextView number = tabView.findViewById(R.id.agendaDayNumber);
            String dateString = mFragmentTitleList.get(position);
            String parse[] = dateString.split("-");

            number.setText(parse[2]);
            // The label that ParseLocalTime.parseDateAgenda returns for the full title is shown in
            // upper case.
            date.setText(ParseLocalTime.parseDateAgenda(dateString).toUpperCase());


            return tabView;
        }

        @Override
        public Fragment getItem(final int position) {

            return mFragmentList.get(position);

        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        /**
         * The fragment and its title are added together so the two lists stay the same length and
         * stay aligned.
         */
        public void addFragment(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(final int position) {
            return mFragmentTitleList.get(position);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


        if (requestCode == 4 && resultCode == Activity.RESULT_OK) {

            if (data.hasExtra("catSelected")) {
                CatAgenda catSelected = (CatAgenda) data.getSerializableExtra("catSelected");

                // The filter adapter takes a list, so the single chosen category is wrapped in a
                // one-item list.
                ArrayList<CatAgenda> catAgendaArrayList2 = new ArrayList<>();
                catAgendaArrayList2.add(catSelected);

                idCatAgenda = catSelected.getId();

                myMenu.findItem(R.id.menu_agenda_filter).setVisible(true);

                linearLayoutFilter.setVisibility(View.VISIBLE);
                categoriaAgendaFilterAdapter = new CategoriaAgendaFilterAdapter(catAgendaArrayList2, getActivity());

                recyclerSub.setAdapter(categoriaAgendaFilterAdapter);

            } else {
                idCatAgenda = 0;
                linearLayoutFilter.setVisibility(View.GONE);
            }
            show_meetings = data.getIntExtra("show_meetings", 0);

            updateAdapter();

        }
    }


    /**
     * Ninth and last step. Categories are replaced only when isReplyOk accepts the reply, and
     * loadAgendas then shows the stored data whether or not they were.
     */
    private class parseCatAgenda extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... strings) {

            try {
                if (!MapSpeakers2Fragment.isReplyOk(strings[0])) return null;
                catAgendaDAOImplem.delete(eventDatabase);
                parseJsongetCategoriesAgenda(strings[0]);
                return "ok";
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);


            if (isAdded() && getActivity() != null) {
                // The filter item follows catAgendaArrayList, which the parse above filled. myMenu
                // may still be null if the menu has not been prepared yet.
                if (myMenu != null) {
                    if (catAgendaArrayList.size() == 0) {
                        myMenu.findItem(R.id.menu_agenda_filter).setVisible(false);
                    } else {
                        myMenu.findItem(R.id.menu_agenda_filter).setVisible(true);
                    }
                }

                // Set only here, at the end of the full chain. Until one refresh has run through
                // every step without an error, opening the fragment fetches from the server
                // again.
                if (s != null) PreferencesApp.setAgendaOpen(getActivity(), true);
                loadAgendas();
            }
        }
    }

    /**
     * Fourth step's parse. The stored speakers are deleted only when isReplyOk accepts the reply,
     * so a rejected reply keeps the old ones. The sponsors request follows in every case.
     */
    private class parseSpeakers extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... strings) {

            try {
                if (!MapSpeakers2Fragment.isReplyOk(strings[0])) return null;
                speakersDAOImplem.delete(eventDatabase);
                parseJSONgetSpeakers(strings[0]);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (isAdded() && getActivity() != null) {
                getSponsors();


            }
        }
    }


    /**
     * Sixth step's parse. Both exhibitor tables are emptied before parsing, whatever the reply
     * holds, and the documents request then starts.
     */
    private class parseExhibitors extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... strings) {


            try {
                exhibitorDAOImplem.delete(eventDatabase);
                catExhibitorDAOImplem.delete(eventDatabase);
                parseJSONgetExhibitors(strings[0]);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (isAdded() && getActivity() != null) {
                getDocuments();

            }
        }
    }

    /**
     * Fifth step's parse. Both sponsor tables are emptied before parsing, whatever the reply
     * holds, and the exhibitors request then starts.
     */
    private class parseSponsors extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... strings) {


            try {
                sponsorDAOImplem.delete(eventDatabase);
                catSponsor2DAOImplem.delete(eventDatabase);
                parseJSONgetSponsors(strings[0]);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (isAdded() && getActivity() != null) {
                getExhibitors();
            }
        }
    }
}
