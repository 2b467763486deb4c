/*
 * Shows a loading screen that refreshes the event's cached data from the server, then opens the
 * stream detail for one agenda session or for one room. When the agenda-open preference is unset,
 * the downloads run as a strict chain: sponsors, exhibitors, documents, boards, speakers, agenda,
 * then agenda categories, with room mode fetching the rooms list first. Each step's reply is
 * parsed, on a background AsyncTask for most steps, before the next request is queued. Most steps
 * delete the stored rows of their kind and insert the reply's rows through DAOs sharing one
 * EventDatabase. Agenda and category requests go through AgendaAPI and come back by request type
 * through one IResult callback. Any request error, and a failed agenda parse, jumps straight to
 * loadAgendas, which opens whatever is stored; the last chain step sets the agenda-open flag so
 * later visits skip the downloads.
 */
package com.norralix.brand2019.agendaStream;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProviders;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.github.ybq.android.spinkit.SpinKitView;
import com.norralix.brand2019.R;
import com.norralix.brand2019.agenda.Agenda;
import com.norralix.brand2019.agenda.AgendaDAOImplem;
import com.norralix.brand2019.agenda.AgendaSlotDAOImplem;
import com.norralix.brand2019.agendaRooms.AgendaRoom;
import com.norralix.brand2019.api.AgendaAPI;
import com.norralix.brand2019.api.IResult;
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
import com.norralix.brand2019.interfaces.MenuHomeClicked;
import com.norralix.brand2019.model.Board;
import com.norralix.brand2019.model.CatAgenda;
import com.norralix.brand2019.model.CatSponsor2;
import com.norralix.brand2019.model.Speaker;
import com.norralix.brand2019.model.Sponsor;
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

/**
 * Holds the two ids from the arguments, the room picked from the rooms reply and one DAO per
 * cached table; these fields outlive the view, which is destroyed and rebuilt while the stream
 * detail sits above this fragment on the back stack.
 */
public class MapAgendaStageFragment extends Fragment {

    /**
     * Agenda id read from the "id" argument; it stays 0 when no arguments are given and is looked
     * up only when id_room is 0.
     */
    private int id_agenda = 0;
    /**
     * Room id from the "id_room" argument. Any nonzero value switches to room mode: the rooms list
     * is fetched first, and the detail opens on that room's live_session instead of on id_agenda.
     */
    private int id_room = 0;
    /**
     * Set once this screen has opened the stream detail on the back stack.
     */
    private boolean detailShown;
    /**
     * Starts as a fresh AgendaRoom and is replaced only when the rooms reply holds a room whose id
     * equals id_room; loadAgendas reads its id to decide whether a room was found.
     */
    private AgendaRoom agendaRoom = new AgendaRoom();

    /**
     * Built in onCreateView around mResultCallback, so the agenda and agenda-category replies it
     * fetches reach that callback keyed by request type.
     */
    private AgendaAPI agendaAPI;

    /**
     * The DAOs below are all created from daoFactory in onCreateView and always used together with
     * eventDatabase; the parse steps call delete on their DAOs before inserting new rows, so a
     * table is empty from the delete until the inserts finish.
     */
    private AgendaDAOImplem agendaDAOImplem;
    private AgendaSlotDAOImplem agendaSlotDAOImplem;
    private CatAgendaDAOImplem catAgendaDAOImplem;
    private SpeakersDAOImplem speakersDAOImplem;
    private BoardsDAOImplem boardsDAOImplem;
    private SponsorDAOImplem sponsorDAOImplem;
    private CatSponsor2DAOImplem catSponsor2DAOImplem;
    private ExhibitorDAOImplem exhibitorDAOImplem;
    private CatExhibitorDAOImplem catExhibitorDAOImplem;
    private ProductDAOImplem productDAOImplem;
    private DAOFactory daoFactory;
    private EventDatabase eventDatabase;
    /**
     * Obtained with this fragment as owner; the documents step writes through it instead of
     * through a DAO.
     */
    private DocumentViewModel documentViewModel;

    private SpinKitView spinKitView;

    /**
     * Null until initVolleyCallback runs; it must be set before AgendaAPI is constructed, since
     * the instance is handed to that constructor.
     */
    private IResult mResultCallback = null;

    public MapAgendaStageFragment() {}

    /**
     * Stores both ids under "id" and "id_room", the keys onCreate reads back; pass 0 as id_room to
     * open by agenda id. Arguments survive the framework recreating the fragment, unlike plain
     * fields.
     */
    public static MapAgendaStageFragment newInstance(int id, int id_room) {
        MapAgendaStageFragment fragment = new MapAgendaStageFragment();
        Bundle args = new Bundle();
        args.putInt("id", id);
        args.putInt("id_room", id_room);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments both ids keep their 0 defaults, which sends loadAgendas down the
        // agenda-id path with id 0.
        if (getArguments() != null) {
            id_agenda = getArguments().getInt("id");
            id_room = getArguments().getInt("id_room");
        }
    }

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);

        // Needed so the framework calls onPrepareOptionsMenu on this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onPrepareOptionsMenu(final Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Removes every item already in the activity's menu, so no actions show while this loading
        // screen is up.
        menu.clear();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View result = inflater.inflate(R.layout.fragment_map_agenda_stage, container, false);

        spinKitView=result.findViewById(R.id.spin_kit_agenda_stage);

        // Back from the detail that this screen opened: going back goes on past this loading screen
        // to the one before it, rather than opening the detail again.
        if (detailShown && getActivity().getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getActivity().getSupportFragmentManager().popBackStack();
            // Returning here skips building the callback, the DAOs and every request, so nothing
            // is downloaded again on the way back.
            return result;
        }

        // The callback has to exist before the AgendaAPI below captures it.
        initVolleyCallback();
        agendaAPI = new AgendaAPI(mResultCallback, getActivity());

        documentViewModel = ViewModelProviders.of(this).get(DocumentViewModel.class);
        daoFactory=new DAOFactory();
        // One shared database instance, passed to every DAO call and to the Agenda and Exhibitor
        // constructors.
        eventDatabase=EventDatabase.getInstance(getActivity());
        agendaSlotDAOImplem=daoFactory.createAgendaSlotDAOImplem();
        agendaDAOImplem=daoFactory.createAgendaDAOImplem();
        catAgendaDAOImplem=daoFactory.createCatAgendaDAOImplem();
        speakersDAOImplem=daoFactory.createSpeakerDAOImplem();
        boardsDAOImplem=daoFactory.createBoardsDAOImplem();
        sponsorDAOImplem=daoFactory.createSponsorDAOImplem();
        catSponsor2DAOImplem=daoFactory.createCatSponsor2DAOImplem();
        exhibitorDAOImplem=daoFactory.createExhibitorDAOImplem();
        catExhibitorDAOImplem=daoFactory.createCatExhibitorDAOImplem();
        productDAOImplem=daoFactory.createProductDAOImplem();

        // Room mode fetches the rooms list even when the agenda is already stored, because
        // agendaRoom lives only in memory and starts fresh on each new fragment.
        if (id_room!=0) {
            getRooms();
        } else {
            // With the agenda-open flag set, the cached tables are used as they are and the detail
            // opens at once; otherwise the chain starts at sponsors.
            if (PreferencesApp.getAgendaOpen(getActivity()))
                loadAgendas();
            else
                getSponsors();
        }

        return result;
    }

    //Method for create the callback that is calling when an agenda request is completed
    void initVolleyCallback(){
        // Only the two agenda request types are handled; a success with any other type does
        // nothing, and the chain stops there. Each parse task starts only while the fragment is
        // still attached.
        mResultCallback = new IResult() {
            @Override
            public void notifySuccess(String requestType, final String response) throws JSONException {
                switch (requestType){
                    case "cat_agenda_get":
                        if (isAdded()&&getActivity()!=null)
                            new parseCatAgenda().execute(response);
                        break;
                    case "agenda_get":
                        if (isAdded()&&getActivity()!=null)
                            new parseAgenda().execute(response);
                        break;
                }
            }

            @Override
            public void notifyError(String requestType, VolleyError error) {
                //Method when the call is failed
                if (isAdded()&&getActivity()!=null) {
                    // A failed AgendaAPI request opens whatever the tables already hold, skipping
                    // the remaining steps and leaving the agenda-open flag as it was.
                    loadAgendas();
                }
            }
        };
    }

    /**
     * Fetches every room of the current event and keeps the one matching id_room. The reply is
     * parsed on the main thread, then the next step is chosen exactly as onCreateView chooses it
     * outside room mode.
     */
    private void getRooms() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://events.example/api/rooms.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (isAdded()&&getActivity()!=null){
                    try {
                        // A malformed reply is only logged; agendaRoom keeps what it held and the
                        // flow still goes on to the next step.
                        parseJSONgetRooms(response);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    if (PreferencesApp.getAgendaOpen(getActivity()))
                        loadAgendas();
                    else
                        getSponsors();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                //Method when the call is failed
                if (isAdded()&&getActivity()!=null) {
                    // On failure agendaRoom is never filled from the server, so loadAgendas
                    // decides from the id of the AgendaRoom created with the fragment.
                    loadAgendas();
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // The stored event id and token are sent with get_all_basic, the same event and
                // token pair every StringRequest built here sends.
                params.put("action", "get_all_basic");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getContext())));
                params.put("token", PreferencesNorralix.getToken(getContext()));

                return params;
            }
        };

        VolleySingleton.getInstance(getActivity()).addToRequestQueue(stringRequest);
    }
    /**
     * The rooms reply nests its status as error.code, unlike the other replies here, where error
     * is a top-level integer. A nonzero code leaves agendaRoom untouched.
     */
    private void parseJSONgetRooms(String response) throws JSONException {
        JSONObject obj = new JSONObject(response);
        JSONObject errorObj = obj.getJSONObject("error");
        int error = errorObj.getInt("code");
        if (error==0){
            JSONObject bodyObj = obj.getJSONObject("body");
            JSONArray roomsArray = bodyObj.getJSONArray("rooms");

            // Every room is parsed, but only the one with id_room is kept; if two rooms share that
            // id, the later one wins.
            for (int i=0; i<roomsArray.length(); i++) {
                JSONObject content = roomsArray.getJSONObject(i);
                AgendaRoom room = new AgendaRoom();
                int id = content.getInt("id");
                String name = content.getString("name");
                // live_session is later passed to selectAgenda where the other branch passes
                // id_agenda.
                int live_session = content.getInt("live_session");

                room.setId_room(id);
                room.setName(name);
                room.setLive_session(live_session);

                JSONArray roomsContent = content.getJSONArray("content");
                for (int id_content=0; id_content<roomsContent.length(); id_content++) {
                    JSONObject itemContent = roomsContent.getJSONObject(id_content);
                    String lang = itemContent.getString("lang");
                    String streaming_content = itemContent.getString("streaming_content");

                    // Picks the stream for the device language: the first entry is always taken,
                    // then any later entry whose lang equals Locale.getDefault().getLanguage()
                    // overwrites it. With entries es, en, fr on an English device, es is set at
                    // index 0 and en replaces it; on a German device es stays. If several entries
                    // match, the last one wins.
                    if (id_content==0||lang.equals((Locale.getDefault().getLanguage()))) {
                        room.setStreaming_content(streaming_content);
                    }
                }

                if (id==id_room)
                    agendaRoom = room;
            }

        }
    }

    /**
     * Speakers step, reached after boards; its parse task then asks AgendaAPI for the agenda.
     */
    private void getSpeakers() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://events.example/api/index.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (isAdded()&&getActivity()!=null){
                    //Processing the JSON response in a thread
                    new parseSpeakers().execute(response);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                //Method when the call is failed
                if (isAdded()&&getActivity()!=null) {
                    loadAgendas();
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("action", "e_speaker_get_event");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getContext())));
                params.put("token", PreferencesNorralix.getToken(getContext()));
                params.put("lang", Locale.getDefault().getLanguage());
                return params;
            }
        };

        VolleySingleton.getInstance(getActivity()).addToRequestQueue(stringRequest);
    }
    /**
     * The whole results array goes through the Speaker constructor; a nonzero error inserts
     * nothing, leaving the table emptied by the task's delete.
     */
    private void parseJSONgetSpeakers(String response) throws JSONException {
        JSONObject obj = new JSONObject(response);
        int error = obj.getInt("error");
        if (error==0){
            JSONArray resultArray = obj.getJSONArray("results");

            for (int i = 0; i < resultArray.length(); i++) {
                JSONObject content = resultArray.getJSONObject(i);
                Speaker speaker= new Speaker(content);
                speakersDAOImplem.insert(speaker,eventDatabase);
            }
        }
    }
    /**
     * Deletes and parses off the main thread, then on the main thread moves the chain on to the
     * agenda request, even when the parse threw.
     */
    private class parseSpeakers extends AsyncTask<String, String, String> {
        protected String doInBackground(String... responses) {
            try {
                // Delete runs before parsing, so a reply that fails to parse leaves no speakers
                // stored, and one that fails part way keeps only the rows before the bad entry.
                speakersDAOImplem.delete(eventDatabase);
                parseJSONgetSpeakers(responses[0]);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return null;
        }
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (isAdded()&&getActivity()!=null) {
                // The agenda reply returns through mResultCallback as agenda_get.
                agendaAPI.getAgenda();
            }
        }
    }

    /**
     * First download step outside room mode, or the step right after rooms in room mode.
     */
    private void getSponsors() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://events.example/api/index.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (isAdded()&&getActivity()!=null){
                    //Processing the JSON response in a thread
                    new parseSponsors().execute(response);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                //Method when the call is failed
                if (isAdded()&&getActivity()!=null) {
                    loadAgendas();
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("action", "sponsor_get_all");
                params.put("token", PreferencesNorralix.getToken(getContext()));
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getContext())));
                params.put("os", "android");
                params.put("lang", Locale.getDefault().getLanguage());
                return params;
            }
        };

        VolleySingleton.getInstance(getActivity()).addToRequestQueue(stringRequest);
    }
    /**
     * The reply must carry error, error_name and total: getInt and getString throw when a key is
     * absent, and that exception, caught in parseSponsors, ends parsing before any row is
     * inserted.
     */
    private void parseJSONgetSponsors(String response) throws JSONException {
        JSONObject obj = new JSONObject(response);
        int error = obj.getInt("error");
        String error_name = obj.getString("error_name");
        int total = obj.getInt("total");
        if (error==0){
            JSONArray resultArray = obj.getJSONArray("results");
            JSONArray catArray = obj.getJSONArray("categories");

            for (int i = 0; i < resultArray.length(); i++) {
                JSONObject content = resultArray.getJSONObject(i);
                // The loop index, starting at 0, is passed to the Sponsor constructor along with
                // the entry.
                Sponsor sponsor = new Sponsor(content,i);
                sponsorDAOImplem.insert(sponsor,eventDatabase);
            }

            for (int i = 0; i < catArray.length(); i++) {
                JSONObject content = catArray.getJSONObject(i);
                int id = content.getInt("id");
                String name = content.getString("name");
                String color = content.getString("color");
                int columns = content.getInt("columns");

                CatSponsor2 catSponsor = new CatSponsor2();
                catSponsor.setId(id);
                catSponsor.setName(name);
                catSponsor.setColumns(columns);
                catSponsor.setColor(color);
                // Category order is the 1-based reply position: the third category gets 3.
                catSponsor.setOrder(i + 1);
                catSponsor2DAOImplem.insert(catSponsor,eventDatabase);
            }
        }
    }
    private class parseSponsors extends AsyncTask<String, String, String> {
        protected String doInBackground(String... responses) {
            try {
                // Both sponsor tables are cleared before parsing, so on a parse failure they stay
                // empty while the chain goes on regardless.
                sponsorDAOImplem.delete(eventDatabase);
                catSponsor2DAOImplem.delete(eventDatabase);
                parseJSONgetSponsors(responses[0]);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return null;
        }
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (isAdded()&&getActivity()!=null) {
                // The chain moves to exhibitors whether or not the sponsor parse succeeded.
                getExhibitors();
            }
        }
    }

    /**
     * Exhibitors step; besides event and token it also sends an api_key parameter.
     */
    private void getExhibitors() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://events.example/api/index.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (getActivity()!=null&&isAdded())
                    new parseExhibitors().execute(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                //Method when the call is failed
                if (isAdded()&&getActivity()!=null) {
                    loadAgendas();
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("action", "exhibitor_get_all");
                params.put("api_key", "YOUR_API_KEY");
                params.put("token", PreferencesNorralix.getToken(getContext()));
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getContext())));
                params.put("os", "android");
                params.put("lang", Locale.getDefault().getLanguage());
                return params;
            }
        };

        VolleySingleton.getInstance(getActivity()).addToRequestQueue(stringRequest);
    }
    /**
     * Each exhibitor is built from the whole reply object together with its own entry, and
     * receives productDAOImplem and eventDatabase as well. A missing error_name key throws before
     * any row is inserted.
     */
    private void parseJSONgetExhibitors(String response) throws JSONException {
        JSONObject obj = new JSONObject(response);
        int error = obj.getInt("error");
        String error_name = obj.getString("error_name");
        if (error==0){
            JSONArray resultArray = obj.getJSONArray("results");
            JSONArray catArray = obj.getJSONArray("categories");

            for (int i = 0; i < resultArray.length(); i++) {
                JSONObject content = resultArray.getJSONObject(i);
                Exhibitor exhibitor = new Exhibitor(obj, content, i, productDAOImplem, eventDatabase);
                // Entries whose hidden value is 1 are dropped; every other value, including 0, is
                // stored.
                if (exhibitor.getHidden()!=1)
                    exhibitorDAOImplem.insert(exhibitor,eventDatabase);
            }

            for (int i=0; i<catArray.length(); i++) {
                JSONObject content = catArray.getJSONObject(i);
                // Categories get their 0-based reply index, unlike the 1-based orders set on
                // sponsor categories, documents, boards and agenda categories.
                CatExhibitor cat = new CatExhibitor(content, (i));
                catExhibitorDAOImplem.insert(cat,eventDatabase);
            }
        }
    }
    private class parseExhibitors extends AsyncTask<String, String, String> {
        protected String doInBackground(String... responses) {
            try {
                // Exhibitors and their categories are cleared together before parsing, so a failed
                // parse leaves both empty.
                exhibitorDAOImplem.delete(eventDatabase);
                catExhibitorDAOImplem.delete(eventDatabase);
                parseJSONgetExhibitors(responses[0]);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return null;
        }
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (isAdded()&&getActivity()!=null) {
                // Documents are requested next, even after a failed exhibitor parse.
                getDocuments();
            }
        }
    }

    /**
     * Documents step: the reply is parsed on the main thread inside onResponse, unlike the steps
     * that hand off to an AsyncTask.
     */
    private void getDocuments() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://events.example/api/index.php", new Response.Listener<String>() {
            @Override
            public void onResponse(final String response) {
                if (isAdded()&&getActivity()!=null){
                    try {
                        // Replaces this event's documents on the main thread once the whole reply
                        // has parsed; a parse failure keeps the stored ones.
                        parseJSONgetDocuments(response);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // Queued even after a parse failure, so a bad documents reply does not stop
                    // the chain.
                    getNewBoards();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                //Method when the call is failed
                if (isAdded()&&getActivity()!=null) {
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
     * Builds the full list before writing, so an entry missing any of the read keys throws before
     * the delete. Order is the 1-based reply position: the first document gets 1.
     */
    private void parseJSONgetDocuments(String response) throws JSONException {
        JSONObject obj = new JSONObject(response);
        int error = obj.getInt("error");
        String error_name = obj.getString("error_name");
        if (error==0){
            ArrayList<Document> list= new ArrayList<>();
            JSONArray resultArray = obj.getJSONArray("results");

            for (int i = 0; i < resultArray.length(); i++) {
                Document newNews = new Document();
                JSONObject content = resultArray.getJSONObject(i);
                int id = content.getInt("id");
                String name = content.getString("name");
                String desc = content.getString("description");
                String file = content.getString("file");
                String format = content.getString("format");
                int session = content.getInt("session");
                int folder = content.getInt("folder");
                int my = content.getInt("my");

                newNews.setId(id);
                newNews.setName(name);
                newNews.setDesc(desc);
                newNews.setFile(file);
                newNews.setFormat(format);
                newNews.setSession(session);
                newNews.setFolder(folder);
                newNews.setMy(my);
                newNews.setOrder((i + 1));
                // Each document is tagged with the current event, which is also what the delete
                // below is keyed on.
                newNews.setEvent(PreferencesNorralix.getIdEvent(getActivity()));

                list.add(newNews);
            }
            // Only this event's documents are removed; rows stored under other event ids remain. A
            // reply with a nonzero error reaches neither call.
            documentViewModel.deleteAllEvent(PreferencesNorralix.getIdEvent(getActivity()));
            documentViewModel.insertAll(list);
        }
    }

    /**
     * Boards step, queued after documents; its parse task leads on to speakers.
     */
    private void getNewBoards() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://events.example/api/index.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (isAdded()&&getActivity()!=null){
                    // The boards table is cleared here on the main thread before the background
                    // parse starts, so it stays empty if the reply then fails to parse.
                    boardsDAOImplem.delete(eventDatabase);
                    //Processing the JSON response in a thread
                    new parseBoardsTask().execute(response);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                //Method when the call is failed
                if (isAdded()&&getActivity()!=null) {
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
     * Runs on parseBoardsTask's background thread; every listed key is required, and a missing one
     * ends the loop with the rows before it already inserted.
     */
    private void parseJSONgetNewBoards(String response) throws JSONException {
        JSONObject obj = new JSONObject(response);
        int error = obj.getInt("error");
        String error_name = obj.getString("error_name");
        int total = obj.getInt("total");
        if (error==0){
            JSONArray boardsArray = obj.getJSONArray("results");

            for (int i=0; i<boardsArray.length(); i++){
                JSONObject content = boardsArray.getJSONObject(i);

                Board newBoard = new Board();

                int id = content.getInt("id");
                String name = content.getString("name");
                String desc = content.getString("description");
                String color = content.getString("color");
                String icon = content.getString("icon");
                String image = content.getString("image");
                int chat_disabled = content.getInt("chat_disabled");
                int pvt = content.getInt("private");
                int n_users = content.getInt("n_users");
                int n_messages = content.getInt("n_messages");
                int n_news = content.getInt("n_news");
                int chat_images = content.getInt("chat_images");
                int chat_pdf = content.getInt("chat_pdf");
                int in_session = content.getInt("in_session");
                JSONArray users = content.getJSONArray("users");

                ArrayList<String> list= new ArrayList<>();

                for (int j=0; j<users.length(); j++) {
                    // Member ids arrive as integers and are stored as one comma-joined string:
                    // users [4, 17, 9] becomes "4,17,9", and an empty array gives an empty string.
                    String user = String.valueOf(users.getInt(j));
                    list.add(user);
                }

                newBoard.setId(id);
                newBoard.setName(name);
                newBoard.setColor(color);
                newBoard.setPrivate(pvt);
                newBoard.setReaded(n_news);
                newBoard.setDesc(desc);
                newBoard.setUnableChat(chat_disabled);
                newBoard.setImage(image);
                newBoard.setIcon(icon);
                newBoard.setN_messages(n_messages);
                newBoard.setN_users(n_users);
                newBoard.setUsers(TextUtils.join(",", list));
                newBoard.setOrder((i + 1));
                newBoard.setChat_images(chat_images);
                newBoard.setChat_pdf(chat_pdf);
                newBoard.setIn_session(in_session);

                boardsDAOImplem.insert(newBoard,eventDatabase);
            }
        } else {

            // A server error is shown as a toast with error_name. It is posted through
            // runOnUiThread because this method runs on the task's background thread, and the
            // activity is captured first since the fragment may detach before the post runs.
            final FragmentActivity activity = getActivity();
            if (activity != null)
                activity.runOnUiThread(() -> Toast.makeText(activity, error_name, Toast.LENGTH_SHORT).show());
        }
    }
    /**
     * Parses boards off the main thread and does no delete itself, since getNewBoards already
     * cleared the table.
     */
    public class parseBoardsTask extends AsyncTask<String, String, String> {
        protected String doInBackground(String... responses) {
            try {
                parseJSONgetNewBoards(responses[0]);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return null;
        }
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (isAdded()&&getActivity()!=null) {
                // Speakers come next whatever the boards parse produced.
                getSpeakers();
            }
        }
    }

    /**
     * Runs on parseAgenda's background thread; each entry becomes an Agenda built with its 0-based
     * index, the database, the slot DAO and the activity, and a nonzero error inserts nothing.
     */
    public void parseJsongetAgenda(String response) throws JSONException, ParseException {
        JSONObject obj = new JSONObject(response);
        int error = obj.getInt("error");
        String error_name = obj.getString("error_name");
        if (error==0){
            JSONArray resultArray = obj.getJSONArray("results");
            for (int i = 0; i < resultArray.length(); i++) {
                JSONObject content = resultArray.getJSONObject(i);
                Agenda newAgenda = new Agenda(content, i, eventDatabase, agendaSlotDAOImplem, getActivity());
                agendaDAOImplem.insert(newAgenda,eventDatabase);
            }
        }
    }
    /**
     * Deletes and parses on a background thread and returns "error" for either exception, so
     * onPostExecute can tell failure from success.
     */
    private class parseAgenda extends AsyncTask<String, String, String> {
        protected String doInBackground(String... responses) {
            try {
                agendaDAOImplem.delete(eventDatabase);
                // Agendas and slots are both cleared before the parse, so when it fails, the
                // loadAgendas that follows reads from emptied or partly refilled tables.
                agendaSlotDAOImplem.delete(eventDatabase);
                parseJsongetAgenda(responses[0]);
            } catch (JSONException e) {
                e.printStackTrace();
                return "error";
            } catch (ParseException e) {
                e.printStackTrace();
                return "error";
            }
            return null;
        }
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (isAdded()&&getActivity()!=null) {
                // A failed agenda parse opens whatever is stored and leaves the agenda-open flag
                // unset, so the next visit downloads everything again.
                if (result != null) {
                    loadAgendas();
                    return;
                }
                // Categories are requested only after a clean agenda parse; their reply returns
                // through mResultCallback as cat_agenda_get.
                agendaAPI.getCategoriesAgenda();
            }
        }
    }

    /**
     * Runs on parseCatAgenda's background thread; category order is the 1-based reply position, so
     * the first category gets 1.
     */
    public void parseJsongetCategoriesAgenda(String response) throws JSONException {
        JSONObject obj = new JSONObject(response);
        int error = obj.getInt("error");
        String error_name = obj.getString("error_name");
        if (error==0){
            JSONArray resultArray = obj.getJSONArray("results");

            for (int i = 0; i < resultArray.length(); i++) {
                JSONObject content = resultArray.getJSONObject(i);
                CatAgenda newCat = new CatAgenda();
                int id = content.getInt("id");
                String name = content.getString("name");
                String color = content.getString("color");
                newCat.setId(id);
                newCat.setName(name);
                newCat.setColor(color);
                newCat.setOrder((i + 1));
                catAgendaDAOImplem.insert(newCat,eventDatabase);
            }
        }
    }
    /**
     * Last chain step: clears and refills agenda categories off the main thread, then marks the
     * download complete and opens the detail.
     */
    private class parseCatAgenda extends AsyncTask<String, String, String> {
        protected String doInBackground(String... responses) {
            try {
                catAgendaDAOImplem.delete(eventDatabase);
                parseJsongetCategoriesAgenda(responses[0]);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (isAdded()&&getActivity()!=null) {
                // Set only here, at the end of a full chain. It is also set when a parse step
                // other than the agenda one threw, since those exceptions are only logged.
                PreferencesApp.setAgendaOpen(getActivity(), true);
                loadAgendas();
            }
        }
    }

    /**
     * Opens the stream detail from stored data or, when there is nothing to open, asks the host
     * activity to go to the main menu; the host must implement MenuHomeClicked, since the cast
     * throws otherwise. It is called from onCreateView, Volley listeners and AsyncTask
     * onPostExecute, all on the main thread, so selectAgenda runs there too.
     */
    public void loadAgendas() {
        if (id_room!=0) {
            // A room id of 0 means no room matched id_room, so room mode has nothing to show.
            if (agendaRoom.getId_room()==0) {
                MenuHomeClicked listener = (MenuHomeClicked) getActivity();
                if(listener != null) {
                    listener.clickMenuMain();
                }
            } else {
                // The room's live_session is looked up as the agenda id, and the result is passed
                // on without checking its id, unlike the agenda-id branch below.
                Agenda agenda = agendaDAOImplem.selectAgenda(eventDatabase, agendaRoom.getLive_session());
                AgendaDetailStreamFragment newFragment = AgendaDetailStreamFragment.newInstance(agenda, agendaRoom);
                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                // Replaces whatever occupies content_map, this fragment included, so this
                // fragment's view is destroyed while it waits on the back stack.
                transaction.replace(R.id.content_map, newFragment);
                // Placed on the back stack, so going back returns to this loading screen, which
                // then goes back on (see onCreateView).
                transaction.addToBackStack(null);
                // Set before commit; onCreateView reads it when the view is rebuilt after going
                // back.
                detailShown = true;
                transaction.commit();
            }
        } else {
            Agenda agenda = agendaDAOImplem.selectAgenda(eventDatabase, id_agenda);
            // An id of 0 on the returned Agenda is taken to mean no stored agenda has id_agenda.
            if (agenda.getId()!=0) {
                // A new AgendaRoom is passed here, so the detail gets no room from the server in
                // this mode.
                AgendaDetailStreamFragment newFragment = AgendaDetailStreamFragment.newInstance(agenda, new AgendaRoom());
                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.content_map, newFragment);
                transaction.addToBackStack(null);
                detailShown = true;
                transaction.commit();
            } else {
                MenuHomeClicked listener = (MenuHomeClicked) getActivity();
                if(listener != null) {
                    listener.clickMenuMain();
                }
            }
        }
    }
}
