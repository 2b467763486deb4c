/*
 * Shows a searchable list of event speakers and keeps the local database in step with the server.
 * On creation it either reads stored speakers or starts a refresh chain: speakers request, then
 * documents, then agenda, then agenda categories, where each step replaces its stored rows only
 * when isReplyOk accepts the reply. A network error, or a rejected speaker or agenda reply, stops
 * the chain and runs load_speakers, which reads sorted speakers from the database, reapplies the
 * current filter and updates the adapter. auxSpeakers holds every loaded speaker, while
 * speakerArrayList holds the shown subset and is the same list the adapter draws, so filtering
 * edits it in place.
 */
package com.norralix.brand2019;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.LinearLayout;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.github.ybq.android.spinkit.SpinKitView;
import com.norralix.brand2019.adapter.SpeakerAdapter;
import com.norralix.brand2019.agenda.Agenda;
import com.norralix.brand2019.agenda.AgendaDAOImplem;
import com.norralix.brand2019.agenda.AgendaSlotDAOImplem;
import com.norralix.brand2019.api.AccesPageAPI;
import com.norralix.brand2019.api.AgendaAPI;
import com.norralix.brand2019.api.IResult;
import com.norralix.brand2019.api.PreferencesApp;
import com.norralix.brand2019.api.PreferencesNorralix;
import com.norralix.brand2019.dao.CatAgendaDAOImplem;
import com.norralix.brand2019.dao.DAOFactory;
import com.norralix.brand2019.dao.SpeakersDAOImplem;
import com.norralix.brand2019.documents.doc.Document;
import com.norralix.brand2019.documents.doc.DocumentViewModel;
import com.norralix.brand2019.model.CatAgenda;
import com.norralix.brand2019.model.Speaker;
import com.norralix.brand2019.singleton.VolleySingleton;
import com.norralix.brand2019.sqlite.EventDatabase;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MapSpeakers2Fragment extends Fragment {

    private SpeakerAdapter speakerAdapter;
    private SpinKitView spinKitView;
    private SpeakersDAOImplem speakerArrayListDAPImplem;
    /**
     * Shown, possibly filtered speakers; the adapter and the detail intent both use this list, so
     * it is cleared and refilled rather than replaced once the adapter exists.
     */
    public static ArrayList<Speaker> speakerArrayList;
    private RecyclerView recycleSpeakers;
    private SwipeRefreshLayout refreshLayout;
    private LinearLayout noSpeakers;
    /**
     * Last query after removeDiacriticalMarks; load_speakers reapplies it so a refresh keeps the
     * visible search result.
     */
    private String text_filter = "";
    /**
     * Full set from the last database load, the source every filter pass copies from.
     */
    private ArrayList<Speaker> auxSpeakers;
    private EventDatabase eventDatabase;
    /**
     * Must be built before agendaAPI, which receives this reference in its constructor.
     */
    private IResult mResultCallback = null;
    private AgendaAPI agendaAPI;
    private DocumentViewModel documentViewModel;
    private DAOFactory daoFactory;
    private AgendaSlotDAOImplem agendaSlotDAOImplem;
    private AgendaDAOImplem agendaDAOImplem;
    private CatAgendaDAOImplem catAgendaDAOImplem;
    /**
     * Position of the tapped speaker in speakerArrayList; if no id matches, the value from the
     * previous tap is kept.
     */
    private int indexSpeaker;

    @Override
    public void onAttach(Activity act) {
        // Without setHasOptionsMenu the framework never calls onPrepareOptionsMenu, so the search
        // field would not appear.
        super.onAttach(act);
        setHasOptionsMenu(true);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // Drops whatever items the activity added so only the search menu is shown for this
        // fragment.
        menu.clear();
        getActivity().getMenuInflater().inflate(R.menu.menu_search, menu);

        // Each menu preparation resets the stored filter, while speakerArrayList keeps whatever
        // subset it currently holds.
        text_filter = "";
        MenuItem item = menu.findItem(R.id.action_search);
        final SearchView searchView = (SearchView) MenuItemCompat.getActionView(item);

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submitting only hides the keyboard; the list is already filtered on every text
                // change.
                searchView.clearFocus();
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {

                // Emptied first because the adapter holds this same list; it is rebuilt from
                // auxSpeakers below.
                speakerArrayList.clear();
                // The query and the speaker fields are both passed through removeDiacriticalMarks
                // before comparing.
                newText =  SearchActivity.removeDiacriticalMarks(newText);

                text_filter = newText;
                String filter = newText;

                // An empty query restores the full loaded set.
                if (filter.equals("")) {
                    speakerArrayList.addAll(auxSpeakers);

                } else {
                    for (Speaker sp : auxSpeakers) {
                        // A speaker matches when the lowercased query is a substring of name plus
                        // a space plus last name, of company, or of position. Joining the names
                        // lets a query cross them: "ana lo" matches name "Ana" with last name
                        // "Lopez".
                        if (SearchActivity.removeDiacriticalMarks(sp.getName() + " " + sp.getLastname()).toLowerCase().contains(filter.toLowerCase()) || SearchActivity.removeDiacriticalMarks(sp.getCompany()).toLowerCase().contains(filter.toLowerCase()) || SearchActivity.removeDiacriticalMarks(sp.getPosition()).toLowerCase().contains(filter.toLowerCase())) {
                            speakerArrayList.add(sp);
                        }
                    }

                }
                // One full notify after the rebuild, since rows may have been removed and added
                // anywhere.
                speakerAdapter.notifyDataSetChanged();

                return true;
            }

        });
    }




    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_map_speakers2, container, false);


        // Creates mResultCallback before the AgendaAPI below is handed it.
        initVolleyCallback();
        agendaAPI = new AgendaAPI(mResultCallback, getActivity());

        // Scoped to this fragment, so the view model lives as long as the fragment does.
        documentViewModel = ViewModelProviders.of(this).get(DocumentViewModel.class);
        daoFactory = new DAOFactory();
        eventDatabase = eventDatabase.getInstance(getActivity());


        agendaSlotDAOImplem = daoFactory.createAgendaSlotDAOImplem();
        agendaDAOImplem = daoFactory.createAgendaDAOImplem();
        catAgendaDAOImplem = daoFactory.createCatAgendaDAOImplem();

        // creamos objetos
        daoFactory = new DAOFactory();
        speakerArrayListDAPImplem = daoFactory.createSpeakerDAOImplem();

        // Spinner
        this.spinKitView = v.findViewById(R.id.spin_kit_speaker);
        // No speakers view
        this.noSpeakers = v.findViewById(R.id.no_speakers);
        // Hidden until load_speakers finds the shown list empty.
        this.noSpeakers.setVisibility(View.GONE);

        // initialize database
        this.eventDatabase = EventDatabase.getInstance(getActivity());
        // Reciclerview
        this.recycleSpeakers = v.findViewById(R.id.recyclerSpeakers);

        // Refresh
        this.refreshLayout = v.findViewById(R.id.swipeRefreshSpeakers);
        // A pull restarts the whole chain from the speaker request; the refresh indicator is
        // cleared in load_speakers.onPostExecute, where the chain's outcomes lead.
        this.refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getSpeakers();
            }
        });

        // lista de speakers
        this.speakerArrayList = new ArrayList<Speaker>();
        this.auxSpeakers = new ArrayList<>();

        // Preparamos el adaptador de speakers
        this.speakerAdapter = new SpeakerAdapter(getContext(), speakerArrayList, new SpeakerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(Speaker speaker) {
                // Records an interaction for the tapped speaker's id before opening the detail
                // screen.
                AccesPageAPI j=new AccesPageAPI(getContext(), 48);
                j.addInteractionContent(speaker.getId());
                int id = speaker.getId();
                // The index is looked up in the shown list, so it lines up with the filtered list
                // sent as listaSpeakers.
                for (int i = 0; i < speakerArrayList.size(); i++) {
                    if (speakerArrayList.get(i).getId() == id) {
                        indexSpeaker=i;
                        break;
                    }
                }
                Intent intent = new Intent(getActivity(), DetailSpeakerActivity.class);
                Bundle b = new Bundle();
                // The whole shown list and the start index go to the detail activity, so it can
                // move between the same speakers the user saw.
                intent.putExtra("listaSpeakers", speakerArrayList);
                intent.putExtra("indexSpeaker", indexSpeaker);

                intent.putExtras(b);
                startActivity(intent);
            }

        });

        // Grid on tablets, list otherwise
        if(PreferencesApp.isTablet(getActivity())) {
            GridLayoutManager lyMgr = new GridLayoutManager(getContext(), 4);
            this.recycleSpeakers.setLayoutManager(lyMgr);
        } else {
            LinearLayoutManager lyMgr = new LinearLayoutManager(getContext());
            this.recycleSpeakers.setLayoutManager(lyMgr);
        }
        this.recycleSpeakers.setAdapter(speakerAdapter);

        // Load from the local database if the agenda was already fetched, otherwise download everything
        this.spinKitView.setVisibility(View.VISIBLE);
        // The flag is set only after the last step of a successful refresh chain, so the first run
        // downloads everything and later creations read the database.
        if (PreferencesApp.getAgendaOpen(getActivity())) {
            new load_speakers().execute();
        } else {
            this.spinKitView.setVisibility(View.VISIBLE);
            getSpeakers();
        }

        return v;
    }


    @Override
    public void onStart() {
        super.onStart();
    }

    //region speakers.get
    private void getSpeakers() {
        // POST with form parameters from getParams; the reply string is handed to refresh_speakers
        // off the main thread.
        StringRequest se = new StringRequest(Request.Method.POST, "https://events.example/api/index.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Volley may deliver after the fragment is detached, so later steps start only
                // while it is attached.
                if(isAdded() && getActivity() != null) {
                    new refresh_speakers().execute(response);
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if(isAdded() && getActivity() != null) {
                    // On a network error the stored speakers are shown instead.
                    new load_speakers().execute();
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("action", "e_speaker_get_event");
                // Event id and token come from stored preferences; lang is the device locale's
                // language code, for example "es".
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getContext())));
                params.put("token", PreferencesNorralix.getToken(getContext()));
                params.put("lang", Locale.getDefault().getLanguage());
                return params;
            }
        };

        // add stringrequest to queue
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(se);
    }

    /**
     * True for a reply that parses, has error_name, error 0 and a results array: the one the
     * preload chains may replace stored rows with.
     */
    public static boolean isReplyOk(String json) {
        // getString throws when error_name is absent, so such a reply returns false. A reply with
        // error 1, or with no results array, is also rejected; an empty results array is accepted,
        // so the stored rows are deleted and nothing is inserted.
        try {
            JSONObject jObj = new JSONObject(json);
            jObj.getString("error_name");
            return jObj.getInt("error") == 0 && jObj.optJSONArray("results") != null;
        } catch (JSONException e) {
            return false;
        }
    }

    private void parseJSONgetSpeakers(String json) throws JSONException {

        // Expects a reply already checked by isReplyOk; date_host must also be present or
        // getString throws.
        JSONObject jObj = new JSONObject(json);
        int error = jObj.getInt("error");
        String errorName = jObj.getString("error_name");
        String date_host = jObj.getString("date_host");

        if (error == 0) {

            JSONArray resultsArray = jObj.getJSONArray("results");

            // Each results element becomes a Speaker through its JSON constructor and is inserted
            // one row at a time.
            for (int i = 0; i < resultsArray.length(); i++) {
                // leemos obj
                JSONObject objSpeaker = resultsArray.getJSONObject(i);
                // creamos objeto speaker
                Speaker speaker = new Speaker(objSpeaker);
                this.speakerArrayListDAPImplem.insert(speaker, eventDatabase);

            }
        }

    }
    //endregion

    //region animate recyclerview
    private void runLayoutAnimation(final RecyclerView recyclerView) {
        // Sets the fall-down layout animation, reloads all rows, then schedules the animation so
        // it plays on the next layout pass.
        final Context context = recyclerView.getContext();
        final LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(context, R.anim.layout_animation_fall_down);

        recyclerView.setLayoutAnimation(controller);
        recyclerView.getAdapter().notifyDataSetChanged();
        recyclerView.scheduleLayoutAnimation();
    }
    //endregion

    private class refresh_speakers extends AsyncTask<String, String, String> {

        /**
         * Returns "ok" only after the reply is stored; null tells onPostExecute to fall back to
         * the database.
         */
        @Override
        protected String doInBackground(String... strings) {
            try {
                // Old speakers are deleted only after the reply is checked. If the server reports
                // an error or parsing throws, the chain stops and local data is reloaded.
                if (!isReplyOk(strings[0])) {
                    return null;
                }
                // All stored speakers are deleted before insertion, so speakers the server no
                // longer returns disappear.
                speakerArrayListDAPImplem.delete(eventDatabase);

                parseJSONgetSpeakers(strings[0]);
                return "ok";

            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            if(isAdded() && getActivity() != null) {

                // On success the chain goes on to documents; otherwise the stored speakers are
                // shown.
                if (s != null) {
                    getDocuments();
                } else {
                    new load_speakers().execute();
                }
            }
        }

    }

    private class load_speakers extends AsyncTask<String, String, ArrayList<Speaker>> {

        /**
         * Reads sorted speakers on a background thread; the log line runs the same query a second
         * time only to print its size.
         */
        @Override
        protected ArrayList<Speaker> doInBackground(String... strings) {

            Log.e("spikerload2", "onCreateView: "  + speakerArrayListDAPImplem.speakersSorted(eventDatabase).size() );
            return speakerArrayListDAPImplem.speakersSorted(eventDatabase);
        }

        @Override
        protected void onPostExecute(ArrayList<Speaker> attendees) {
            super.onPostExecute(attendees);

            // Every path of the chain ends here, so the loading spinner is hidden here.
            spinKitView.setVisibility(View.GONE);
            // auxSpeakers takes the complete result so later search changes can filter it again.
            auxSpeakers.clear();
            auxSpeakers.addAll(attendees);
            speakerArrayList.clear();
            // With no filter the full set is shown; otherwise the same match rule as the search
            // listener is applied to the fresh data.
            if(text_filter.equals("")) speakerArrayList.addAll(attendees);
            else {
                for (Speaker sp : auxSpeakers) {
                    if (SearchActivity.removeDiacriticalMarks(sp.getName() + " " + sp.getLastname()).toLowerCase().contains(text_filter.toLowerCase()) || SearchActivity.removeDiacriticalMarks(sp.getCompany()).toLowerCase().contains(text_filter.toLowerCase()) || SearchActivity.removeDiacriticalMarks(sp.getPosition()).toLowerCase().contains(text_filter.toLowerCase())) {
                        speakerArrayList.add(sp);
                    }
                }
            }
            // The empty view follows the filtered count, so it also shows when a search matches no
            // speaker.
            if(speakerArrayList.size() == 0) {
                noSpeakers.setVisibility(View.VISIBLE);
            } else {
                noSpeakers.setVisibility(View.GONE);
            }

            speakerAdapter.notifyDataSetChanged();

            // Stops the pull-to-refresh indicator started by a swipe.
            if(refreshLayout != null) {
                refreshLayout.setRefreshing(false);
            }
        }

    }

    /**
     * Routes AgendaAPI replies by request type: agenda_get goes to parseAgenda and cat_agenda_get
     * to parseCatAgenda; other types are ignored. An error for any request type shows the stored
     * speakers.
     */
    void initVolleyCallback(){
        mResultCallback = new IResult() {
            @Override
            public void notifySuccess(String requestType,final String response) throws JSONException {
                switch (requestType) {
                    case "agenda_get":
                        if (isAdded() && getActivity() != null) {
                            new parseAgenda().execute(response);
                        }
                        break;
                    case "cat_agenda_get":
                        if (isAdded() && getActivity() != null) {
                            new parseCatAgenda().execute(response);
                        }

                        break;
                }
            }

            @Override
            public void notifyError(String requestType,VolleyError error) {
                if(isAdded() && getActivity() != null) {
                new load_speakers().execute();
                }
            }
        };
    }


    /**
     * Second step of the chain, started once the speakers are stored; it always leads to the
     * agenda request while the fragment is attached.
     */
    private void getDocuments() {
        /**
         * Creating volley request obj
         */
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                "https://events.example/api/index.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {

                    // Documents for the current event are cleared only for a valid reply. A
                    // JSONException is caught, and the agenda request below still runs either way.
                    if (isReplyOk(response)) {
                        // Only documents of the current event are removed, then the reply's
                        // documents are inserted.
                        documentViewModel.deleteAllEvent(PreferencesNorralix.getIdEvent(getActivity()));
                        parseJSONgetDocuments(response);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The agenda request runs whether or not the documents reply was accepted or
                // parsed.
                if(isAdded() && getActivity() != null) {
                agendaAPI.getAgenda();
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // A network error here skips the agenda steps and shows the stored speakers.
                if(isAdded() && getActivity() != null) {
                new load_speakers().execute();
                }
            }
        } )
        {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("action", "meetmap_get_documents");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getActivity())));
                params.put("token", PreferencesNorralix.getToken(getActivity()));
                params.put("lang", Locale.getDefault().getLanguage());
                // Same parameters as the speaker request plus the platform name.
                params.put("os", "android");

                return params;
            }

        };

        // add stringrequest to queue
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(stringRequest);

    }

    /**
     * Builds every Document first and stores them with one insertAll, so a missing field in any
     * element throws before insertAll and none of that reply's documents are stored.
     */
    private void parseJSONgetDocuments(String json) throws JSONException {

        JSONObject jObj = new JSONObject(json);
        int error = jObj.getInt("error");
        String errorName = jObj.getString("error_name");

        if (error == 0) {

            ArrayList<Document> attendeeArrayList = new ArrayList<>();
            JSONArray resultsArray = jObj.getJSONArray("results");

            for (int i = 0; i < resultsArray.length(); i++) {
                // leemos obj
                Document document = new Document();
                JSONObject objDoc = resultsArray.getJSONObject(i);

                int id = objDoc.getInt("id");
                String name = objDoc.getString("name");
                String desc = objDoc.getString("description");
                String file = objDoc.getString("file");
                String format = objDoc.getString("format");
                int session = objDoc.getInt("session");
                int folder = objDoc.getInt("folder");

                document.setId(id);
                document.setName(name);
                document.setDesc(desc);
                document.setFile(file);
                document.setFormat(format);
                document.setSession(session);
                document.setFolder(folder);
                document.setMy(objDoc.getInt("my"));
                document.setEvent(PreferencesNorralix.getIdEvent(getActivity()));
                // Order follows the server's array position starting at 1, so the third result
                // gets order 3.
                document.setOrder(i+1);

                attendeeArrayList.add(document);
            }
            documentViewModel.insertAll(attendeeArrayList);
        }
    }

    /**
     * Last step of the chain: stores agenda categories and then always reloads the speakers.
     */
    private class parseCatAgenda extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... strings) {
            try{
                if (!isReplyOk(strings[0])) {
                    return null;
                }
                // Existing categories are deleted only after the reply passes isReplyOk.
                catAgendaDAOImplem.delete(eventDatabase);
                parseJsongetCategoriesAgenda(strings[0]);
                return "ok";

            }catch (JSONException e) {
                e.printStackTrace();
            }


            return null;
        }
        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if(isAdded() && getActivity() != null) {
                if (s != null) {
                    // Marks the data as downloaded only when the categories were stored, so the
                    // next view creation reads the database instead of downloading.
                    PreferencesApp.setAgendaOpen(getActivity(),true);
                }
                new load_speakers().execute();
            }


        }
    }

    /**
     * Third step: replaces stored agendas and slots, then asks for categories on success.
     */
    private class parseAgenda extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... strings) {
            try{
                if (!isReplyOk(strings[0])) {
                    return null;
                }
                // Agendas and their slots are cleared together; the Agenda constructor below is
                // given the slot DAO and the database.
                agendaDAOImplem.delete(eventDatabase);
                agendaSlotDAOImplem.delete(eventDatabase);

                parseJsongetAgenda(strings[0]);
                return "ok";

            }catch (JSONException e) {
                e.printStackTrace();
            } catch (ParseException e) {
                e.printStackTrace();
            }
            return null;
        }
        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if(isAdded() && getActivity() != null) {
                if (s != null) {
                    // On success the categories are requested; their reply reaches parseCatAgenda
                    // when the callback reports cat_agenda_get.
                    agendaAPI.getCategoriesAgenda();
                } else {
                    new load_speakers().execute();
                }
            }

        }
    }

    /**
     * Each element and its array index are passed to the Agenda constructor, and agendas are
     * inserted one at a time as they are built.
     */
    public void parseJsongetAgenda(String json) throws JSONException, ParseException {
        JSONObject jObj = new JSONObject(json);

        int error = jObj.getInt("error");
        String errorName = jObj.getString("error_name");

        if (error == 0) {

            JSONArray resultsArray = jObj.getJSONArray("results");


            for (int i = 0; i < resultsArray.length(); i++) {

                JSONObject objAgenda = resultsArray.getJSONObject(i);
                Agenda agenda = new Agenda(objAgenda,i, eventDatabase,agendaSlotDAOImplem,getActivity());
                agendaDAOImplem.insert(agenda,eventDatabase);

            }
        }
    }

    /**
     * Categories are inserted row by row with order i+1, so an exception in a later element leaves
     * earlier rows stored while the agenda flag stays unset.
     */
    public void parseJsongetCategoriesAgenda(String json) throws JSONException {
        JSONObject jObj = new JSONObject(json);

        int error = jObj.getInt("error");
        String errorName = jObj.getString("error_name");

        if (error == 0) {

            JSONArray resultsArray = jObj.getJSONArray("results");


            for (int i = 0; i < resultsArray.length(); i++) {
                JSONObject objCatAgenda = resultsArray.getJSONObject(i);
                CatAgenda catAgenda = new CatAgenda();

                int id = objCatAgenda.getInt("id");
                String name = objCatAgenda.getString("name");
                String color = objCatAgenda.getString("color");



                catAgenda.setId(id);
                catAgenda.setName(name);
                catAgenda.setColor(color);
                catAgenda.setOrder(i+1);
                catAgendaDAOImplem.insert(catAgenda,eventDatabase);
            }

        }
    }
}
