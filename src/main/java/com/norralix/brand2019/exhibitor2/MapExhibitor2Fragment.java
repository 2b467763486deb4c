/*
 * Shows the event's exhibitors in a grid. The user can filter them by one category, sort them
 * alphabetically or by stand, and open a detail screen for a tapped exhibitor. Until the
 * agenda-open preference is set, a chain of POST requests first refreshes stored boards, speakers,
 * sponsors, documents, agenda and agenda categories, and each step starts the next from its
 * listener or AsyncTask; a network error at any step jumps to getExhibitors. getExhibitors
 * replaces the stored exhibitors and categories, and loadExhibitors reads them back into
 * auxArrayList, the full set, then rebuilds exhibitors, the filtered and sorted list the adapter
 * shows. The fields sort and cat carry the current order and filter across reloads and are
 * exchanged with FilterExhibitorActivity under request code 4.
 */
package com.norralix.brand2019.exhibitor2;

import android.app.Activity;
import android.content.DialogInterface;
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
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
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
import com.norralix.brand2019.MapSpeakers2Fragment;
import com.norralix.brand2019.R;
import com.norralix.brand2019.agenda.Agenda;
import com.norralix.brand2019.agenda.AgendaDAOImplem;
import com.norralix.brand2019.agenda.AgendaSlotDAOImplem;
import com.norralix.brand2019.api.AgendaAPI;
import com.norralix.brand2019.api.IResult;
import com.norralix.brand2019.api.PreferencesApp;
import com.norralix.brand2019.api.PreferencesNorralix;
import com.norralix.brand2019.dao.BoardsDAOImplem;
import com.norralix.brand2019.dao.CatAgendaDAOImplem;
import com.norralix.brand2019.dao.CatSponsor2DAOImplem;
import com.norralix.brand2019.dao.DAOFactory;
import com.norralix.brand2019.dao.MeetmapDAOImplem;
import com.norralix.brand2019.dao.SpeakersDAOImplem;
import com.norralix.brand2019.dao.SponsorDAOImplem;
import com.norralix.brand2019.documents.doc.Document;
import com.norralix.brand2019.documents.doc.DocumentViewModel;
import com.norralix.brand2019.exhibitor.CatExhibitor;
import com.norralix.brand2019.exhibitor.CatExhibitorDAOImplem;
import com.norralix.brand2019.exhibitor.CategoriaExhibitorFilterAdapter;
import com.norralix.brand2019.exhibitor.Exhibitor;
import com.norralix.brand2019.exhibitor.ExhibitorAdapter;
import com.norralix.brand2019.exhibitor.ExhibitorDAOImplem;
import com.norralix.brand2019.exhibitor.FilterExhibitorActivity;
import com.norralix.brand2019.interfaces.MenuHomeClicked;
import com.norralix.brand2019.model.Board;
import com.norralix.brand2019.model.CatAgenda;
import com.norralix.brand2019.model.CatSponsor2;
import com.norralix.brand2019.model.Sort.SortAlphabeticalExhibitors;
import com.norralix.brand2019.model.Sort.SortStandExhibitors;
import com.norralix.brand2019.model.Speaker;
import com.norralix.brand2019.model.Sponsor;
import com.norralix.brand2019.singleton.VolleySingleton;
import com.norralix.brand2019.sqlite.EventDatabase;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MapExhibitor2Fragment extends Fragment {

    /**
     * Bar holding the selected-category chip and the button that clears the filter; it is shown
     * while a category filter is active.
     */
    private LinearLayout linearLayoutFilter;
    private ImageButton imageButton;
    /**
     * Two-column grid for the chosen category, filled with a one-item list in onActivityResult.
     */
    private RecyclerView recyclerSub;
    /**
     * Created only in onActivityResult when a category with a non-zero id is chosen; the
     * clear-filter click notifies it.
     */
    private CategoriaExhibitorFilterAdapter categoriaExhibitorFilterAdapter;


    /**
     * exhibitors is the instance handed to ExhibitorAdapter and is only cleared and refilled,
     * never reassigned, so notifyDataSetChanged reflects each change; auxArrayList holds the full
     * stored set that every filter pass starts from.
     */
    private ArrayList<Exhibitor> exhibitors, auxArrayList;
    private RecyclerView.LayoutManager lManager;
    /**
     * Appended to while a reply is parsed, then cleared and refilled from the database by
     * loadExhibitors.
     */
    private ArrayList<CatExhibitor> catExhibitorArrayList;
    private RecyclerView recyclerView;
    private LinearLayout noExhibitors;
    /**
     * Built by initVolleyCallback, which must run before AgendaAPI is constructed, since the
     * constructor receives the field's value at that moment.
     */
    private IResult mResultCallback = null;
    /**
     * The DAOs below are created in onCreateView and are called both on the main thread and on
     * AsyncTask background threads.
     */
    private SponsorDAOImplem sponsorDAOImplem;
    private SpeakersDAOImplem speakersDAOImplem;
    private CatAgendaDAOImplem catAgendaDAOImplem;
    private AgendaAPI agendaAPI;
    private AgendaDAOImplem agendaDAOImplem;
    private AgendaSlotDAOImplem agendaSlotDAOImplem;
    private DocumentViewModel documentViewModel;
    private ProductDAOImplem productDAOImplem;
    private MeetmapDAOImplem meetmapDAOImplem;
    private BoardsDAOImplem boardsDAOImplem;
    /**
     * Position in exhibitors of the last tapped item, sent to the detail screen.
     */
    private int indexExhibitor;
    /**
     * Stopped by each error path of the chain and at the end of loadExhibitors.
     */
    private SwipeRefreshLayout refreshLayout;
    private SpinKitView spinKitView;
    /**
     * Menu from the last onPrepareOptionsMenu, used by onActivityResult to keep the filter item
     * visible.
     */
    private Menu myMenu;
    /**
     * sort 0 means alphabetical and any other value stand order; cat 0 means no category filter,
     * otherwise it is the category id an exhibitor must list.
     */
    private int sort = 0, cat = 0;
    private CatSponsor2DAOImplem catSponsor2DAOImplem;
    private EventDatabase eventDatabase;
    private ExhibitorAdapter exhibitorAdapter;
    private DAOFactory daoFactory;
    private CatExhibitorDAOImplem catExhibitor2DAOImplem;
    private ExhibitorDAOImplem exhibitorDAOImplem;

    /**
     * Requests options-menu callbacks so onPrepareOptionsMenu and onOptionsItemSelected run for
     * this fragment.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        setHasOptionsMenu(true);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Clearing first stops the host's items and earlier inflations from piling up each time
        // the menu is prepared.
        menu.clear();
        getActivity().getMenuInflater().inflate(R.menu.map_agenda, menu);
        myMenu = menu;
        // Of map_agenda's items this screen hides the two agenda modes and keeps only the filter.
        myMenu.findItem(R.id.menu_agenda_all).setVisible(false);
        myMenu.findItem(R.id.menu_agenda_my).setVisible(false);
        myMenu.findItem(R.id.menu_agenda_filter).setVisible(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Sends the current sort and cat so the filter screen opens on them; the result returns in
        // onActivityResult under request code 4.
        if (item.getItemId() == R.id.menu_agenda_filter){
            Intent intent = new Intent(getActivity(), FilterExhibitorActivity.class);
            intent.putExtra("sort", sort);
            intent.putExtra("cat", cat);
            startActivityForResult(intent, 4);
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds the views and DAOs and wires the adapters, then starts loading, either directly
     * through getExhibitors or through the preload chain when the agenda-open flag is unset.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_map_exhibitor2, container, false);
        // Must precede the AgendaAPI constructor below, which would otherwise receive a null
        // callback.
        initVolleyCallback();
        // Used for the agenda and agenda-category requests near the end of the preload chain.
        agendaAPI = new AgendaAPI(mResultCallback, getActivity());

        linearLayoutFilter = v.findViewById(R.id.layoutFilterExhibitor);
        imageButton = v.findViewById(R.id.hideFilterExhibitor);
        // Every new view starts with the filter bar hidden, unfiltered and sorted alphabetically.
        linearLayoutFilter.setVisibility(View.GONE);
        recyclerSub = v.findViewById(R.id.listFilterExhibitor);
        sort = 0;
        cat = 0;
        recyclerSub.setLayoutManager(new GridLayoutManager(getContext(), 2));

        recyclerView = v.findViewById(R.id.listMapExhibitors);
        noExhibitors = v.findViewById(R.id.no_exhibitors);

        // Each DAO comes from a fresh DAOFactory and is used with the single EventDatabase
        // instance fetched below.
        daoFactory = new DAOFactory();
        exhibitorDAOImplem = daoFactory.createExhibitorDAOImplem();
        catExhibitor2DAOImplem = daoFactory.createCatExhibitorDAOImplem();
        meetmapDAOImplem = daoFactory.createMeetmapDAO();
        productDAOImplem = daoFactory.createProductDAOImplem();
        // ViewModel scoped to this fragment, used here only to replace the stored documents.
        documentViewModel = ViewModelProviders.of(this).get(DocumentViewModel.class);
        catAgendaDAOImplem = daoFactory.createCatAgendaDAOImplem();
        agendaDAOImplem = daoFactory.createAgendaDAOImplem();
        agendaSlotDAOImplem = daoFactory.createAgendaSlotDAOImplem();
        speakersDAOImplem = daoFactory.createSpeakerDAOImplem();
        boardsDAOImplem  = daoFactory.createBoardsDAOImplem();
        sponsorDAOImplem = daoFactory.createSponsorDAOImplem();
        catSponsor2DAOImplem = daoFactory.createCatSponsor2DAOImplem();
        eventDatabase = EventDatabase.getInstance(getActivity());

        // Clears the category filter: it restores the full set from auxArrayList, reapplies the
        // current sort and resets cat to 0, so later reloads stay unfiltered too.
        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                linearLayoutFilter.setVisibility(View.GONE);
                exhibitors.clear();
                exhibitors.addAll(auxArrayList);
                if (sort == 0) {
                    Collections.sort(exhibitors, new SortAlphabeticalExhibitors());
                } else {
                    Collections.sort(exhibitors, new SortStandExhibitors());
                }
                if (exhibitors.size() == 0) {
                    noExhibitors.setVisibility(View.VISIBLE);
                } else {
                    noExhibitors.setVisibility(View.GONE);
                }
                cat = 0;
                categoriaExhibitorFilterAdapter.notifyDataSetChanged();
                exhibitorAdapter.notifyDataSetChanged();
            }
        });

        // Created after the click listener above but before the adapter, which is handed this same
        // instance.
        exhibitors = new ArrayList<Exhibitor>();
        catExhibitorArrayList = new ArrayList<>();
        auxArrayList = new ArrayList<>();
        spinKitView = v.findViewById(R.id.spin_kit_exhibitors);
        refreshLayout = v.findViewById(R.id.swipeRefreshExhibitor);

        // A pull to refresh skips the preload chain and refetches only the exhibitors.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener(){
            @Override
            public void onRefresh() {
                getExhibitors();
            }
        });

        lManager = new LinearLayoutManager(getActivity());
        // Three columns on tablets, two on phones.
        if (PreferencesApp.isTablet(getActivity())) {
            recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));
        } else {
            recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));
        }

        exhibitorAdapter = new ExhibitorAdapter(getContext(), exhibitors, new ExhibitorAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(Exhibitor item) {
                Log.d("exhibitorrrrrrrrrrr - 2", "onCreateView: "+item.getName() + " - " + item.getId() + " - " + item.getMembers());
                // Looks up the tapped item by id in the visible list; the first match wins, and if
                // none matches, indexExhibitor keeps its previous value.
                int id = item.getId();
                for (int i = 0; i < exhibitors.size(); i++)
                    if (exhibitors.get(i).getId() == id){
                        indexExhibitor = i;
                        break;
                    }
                Intent intent = new Intent(getActivity(), DetailExhibitor2Activity.class);
                Bundle bundle = new Bundle();
                // The visible, filtered and sorted list goes to the detail screen with the index
                // into it, so the index must be taken from exhibitors, not auxArrayList. Request
                // code 5 triggers load_exhibitors on return.
                intent.putExtra("listaExhibitors", exhibitors);
                intent.putExtra("indexExhibitor", indexExhibitor);
                intent.putExtras(bundle);
                startActivityForResult(intent, 5);
            }
        });

        recyclerView.setAdapter(exhibitorAdapter);

        // The spinner stays up until loadExhibitors finishes or the exhibitor request fails.
        spinKitView.setVisibility(View.VISIBLE);

        // Both branches end in getExhibitors, because each step of the chain falls through to it
        // on a network error.
        if (PreferencesApp.getAgendaOpen(getActivity())){
            getExhibitors();
        }else{
            // Refresh boards, speakers, sponsors, documents and agenda before loading exhibitors
            getNewBoards();
        }

        return v;
    }

    /**
     * Routes AgendaAPI replies: the agenda reply starts parseAgenda, the category reply starts
     * parseCatAgenda, and other request types are ignored. Any error, whatever its type, abandons
     * the chain and loads exhibitors.
     */
    void initVolleyCallback(){
        mResultCallback = new IResult() {
            @Override
            public void notifySuccess(final String requestType, String response) throws JSONException {
                switch (requestType) {
                    case "cat_agenda_get":
                        // A reply can arrive after the fragment is detached, so each step checks
                        // isAdded before using it.
                        if (isAdded() && getActivity() != null)
                            new parseCatAgenda().execute(response);
                        break;
                    case "agenda_get":
                        if (isAdded() && getActivity() != null)
                            new parseAgenda().execute(response);
                        break;
                }
            }

            @Override
            public void notifyError(final String requestType, VolleyError error) {
                // Stops any pull-to-refresh spinner before falling back to the exhibitor request.
                if (isAdded() && getActivity() != null){
                    if (refreshLayout != null){
                        refreshLayout.setRefreshing(false);
                    }
                    getExhibitors();
                }
            }
        };
    }

    /**
     * Fetches all exhibitors and their categories for the current event. A reply is stored in the
     * database and shown. On a network error the stored rows are shown, or, when none are stored,
     * a dialog sends the user back to the main menu.
     */
    private void getExhibitors(){
        // Every request in this class posts to this one endpoint, and the "action" parameter from
        // getParams tells them apart.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://events.example/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Volley delivers listener calls on the main thread, so the parse is moved
                        // to an AsyncTask.
                        if (getActivity() != null && isAdded()) {
                            new parseExhibitors().execute(response);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (getActivity() != null && isAdded()) {
                            spinKitView.setVisibility(View.GONE);
                            // Offline fallback: the stored rows are read here on the main thread
                            // only to check whether any exist; loadExhibitors then reads them
                            // again.
                            ArrayList<Exhibitor> temp = exhibitorDAOImplem.select(eventDatabase);
                            if (temp.size() == 0) {
                                noExhibitors.setVisibility(View.VISIBLE);
                                // Not cancelable, so the only way out is OK, which navigates home.
                                new AlertDialog.Builder(getContext())
                                        .setTitle(getString(R.string.no_internet_popup_title))
                                        .setMessage(getString(R.string.no_internet_popup_text))
                                        .setCancelable(false)
                                        .setPositiveButton("Ok",
                                                new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        // The host activity must implement MenuHomeClicked,
                                                        // or this cast throws ClassCastException.
                                                        MenuHomeClicked mainActivity = (MenuHomeClicked) getActivity();
                                                        if (mainActivity != null) {
                                                            mainActivity.clickMenuMain();
                                                        }
                                                    }
                                                }).show();
                            } else {
                                if (isAdded() && getActivity() != null) {
                                    new loadExhibitors().execute();
                                }
                            }
                        }
                    }
                }) {
            // Volley calls this when it builds the request body, so the token and event id are
            // read then, not when the request object is created.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> parameters = new HashMap<>();
                parameters.put("action", "exhibitor_get_all");
                parameters.put("api_key", "YOUR_API_KEY");
                parameters.put("token", PreferencesNorralix.getToken(getContext()));
                parameters.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getContext())));
                parameters.put("os", "android");
                // Device language code, such as "en", taken from the default Locale.
                parameters.put("lang", Locale.getDefault().getLanguage());
                return parameters;
            }
        };
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(stringRequest);
    }

    /**
     * Runs on a background thread after both tables have been emptied. "error" and "error_name"
     * are required; a missing key throws JSONException and leaves the tables empty or partly
     * filled. With error != 0 nothing is inserted. Exhibitors with hidden == 1 are neither listed
     * nor stored. The shown list is left alone; loadExhibitors refills it from the database
     * afterwards. Categories are also added to catExhibitorArrayList, which loadExhibitors clears
     * and refills too.
     */
    private void parseJSONgetExhibitors(String response) throws JSONException {
        JSONObject reader = new JSONObject(response);
        int error = reader.getInt("error");
        String error_name = reader.getString("error_name");

        if (error == 0){
            // Both arrays are read before any insert, so a reply without "categories" throws
            // before a single exhibitor is stored.
            JSONArray exList = reader.getJSONArray("results");
            JSONArray catExList = reader.getJSONArray("categories");
            Exhibitor ex;
            CatExhibitor catEx;
            for (int i = 0; i < exList.length(); i++){
                JSONObject exhib = exList.getJSONObject(i);
                // Each item is built with the whole reply and its index as well as its own object.
                ex = new Exhibitor(reader, exhib, i, productDAOImplem, eventDatabase);
                if (ex.getHidden() != 1) {
                    exhibitorDAOImplem.insert(ex, eventDatabase);
                }
            }

            // Categories are stored with no hidden check, so a category is kept even if every
            // exhibitor in it was hidden.
            for (int j = 0; j < catExList.length(); j++) {
                JSONObject catExhib = catExList.getJSONObject(j);
                catEx = new CatExhibitor(catExhib, j);
                catExhibitorArrayList.add(catEx);
                catExhibitor2DAOImplem.insert(catEx, eventDatabase);
            }

        }
    }

    /**
     * First step of the preload chain. Any reply, even one with a non-zero error, clears the
     * stored boards before parseBoardsTask runs; a network error keeps them and skips straight to
     * getExhibitors.
     */
    private void getNewBoards(){
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://events.example/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (isAdded() && getActivity() != null) {
                            // Runs on the main thread, before the background parse starts.
                            boardsDAOImplem.delete(eventDatabase);
                            new parseBoardsTask().execute(response);
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (isAdded() && getActivity() != null){
                            if (refreshLayout != null){
                                refreshLayout.setRefreshing(false);
                            }
                            getExhibitors();
                        }
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> parameters = new HashMap<>();
                parameters.put("action", "board_get_channels");
                parameters.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getActivity())));
                parameters.put("token", PreferencesNorralix.getToken(getActivity()));
                parameters.put("os", "android");
                return parameters;
            }
        };
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(stringRequest);

    }

    /**
     * Requires the top-level keys error, error_name and total; a missing one throws before
     * anything is inserted.
     */
    private void parseJSONgetNewBoards(String response) throws JSONException {
        JSONObject reader = new JSONObject(response);
        int error = reader.getInt("error");
        String error_name = reader.getString("error_name");
        int total = reader.getInt("total");

        if (error == 0){
            JSONArray boardsList = reader.getJSONArray("results");

            // Every field read below is required, and a missing one throws mid-loop, leaving the
            // boards before it stored.
            for (int i = 0; i < boardsList.length(); i++){
                JSONObject jsonNews = boardsList.getJSONObject(i);
                Board board = new Board();
                int id = jsonNews.getInt("id");
                String name = jsonNews.getString("name");
                String desc = jsonNews.getString("description");
                String color = jsonNews.getString("color");
                String icon = jsonNews.getString("icon");
                String img = jsonNews.getString("image");
                int chat_disabled = jsonNews.getInt("chat_disabled");
                int priv = jsonNews.getInt("private");
                int n_users = jsonNews.getInt("n_users");
                int n_msg = jsonNews.getInt("n_messages");
                int n_news = jsonNews.getInt("n_news");
                int chat_images = jsonNews.getInt("chat_images");
                int chat_pdf = jsonNews.getInt("chat_pdf");
                int in_session = jsonNews.getInt("in_session");
                JSONArray usersArray = jsonNews.getJSONArray("users");
                ArrayList<String> allUsers = new ArrayList<>();
                // User ids are read as ints and joined with commas: [4, 17] becomes "4,17", and an
                // empty array gives an empty string.
                for (int x=0; x < usersArray.length(); x++){
                    allUsers.add(String.valueOf(usersArray.getInt(x)));
                }

                board.setId(id);
                board.setName(name);
                board.setColor(color);
                board.setPrivate(priv);
                board.setReaded(n_news);
                board.setDesc(desc);
                board.setUnableChat(chat_disabled);
                board.setImage(img);
                board.setIcon(icon);
                board.setN_messages(n_msg);
                board.setN_users(n_users);
                board.setUsers(TextUtils.join(",",allUsers));
                // 1-based position in the reply, so the first board gets order 1.
                board.setOrder(i+1);
                board.setChat_images(chat_images);
                board.setChat_pdf(chat_pdf);
                board.setIn_session(in_session);

                boardsDAOImplem.insert(board, eventDatabase);
            }
        }else{
            // This runs on parseBoardsTask's background thread, so the Toast with the server's
            // error_name is posted to the UI thread.
            final Activity activity = getActivity();
            if (activity != null) {
                activity.runOnUiThread(() -> Toast.makeText(activity, error_name, Toast.LENGTH_SHORT).show());
            }
        }
    }

    /**
     * Parses boards off the main thread. A JSONException is only logged, and the chain moves on to
     * speakers either way.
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

            if (isAdded() && getActivity() != null){
                getSpeakers();
            }
        }
    }

    /**
     * Second step: requests the event's speakers. A network error keeps the stored speakers and
     * jumps to getExhibitors.
     */
    private void getSpeakers() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://events.example/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (isAdded() && getActivity() != null)
                            new parseSpeakers().execute(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (isAdded() && getActivity() != null){
                            if (refreshLayout != null){
                                refreshLayout.setRefreshing(false);
                            }
                            getExhibitors();
                        }
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> parameters = new HashMap<>();
                parameters.put("action", "e_speaker_get_event");
                parameters.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getContext())));
                parameters.put("token", PreferencesNorralix.getToken(getContext()));
                parameters.put("lang", Locale.getDefault().getLanguage());
                return parameters;
            }
        };
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(stringRequest);
    }

    /**
     * Only "error" is required at the top level here; each item is handled by the Speaker
     * constructor.
     */
    private void parseJSONgetSpeakers(String response) throws JSONException {
        JSONObject reader = new JSONObject(response);
        int error = reader.getInt("error");

        if (error == 0){
            JSONArray speaList = reader.getJSONArray("results");
            Speaker speaker;
            for (int i = 0; i < speaList.length(); i++){
                JSONObject spea = speaList.getJSONObject(i);
                speaker = new Speaker(spea);
                speakersDAOImplem.insert(speaker, eventDatabase);
            }
        }
    }

    /**
     * Replaces the stored speakers, then requests sponsors whatever the parse result was.
     */
    private class parseSpeakers extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... strings) {
            try {
                // When isReplyOk returns false, the stored speakers stay untouched and parsing is
                // skipped.
                if (!MapSpeakers2Fragment.isReplyOk(strings[0])) return null;
                // The table is emptied only after that check, so from here a JSONException leaves
                // it empty or partly filled.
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
     * Third step: requests sponsors together with their categories; a network error jumps to
     * getExhibitors.
     */
    private void getSponsors() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://events.example/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (isAdded() && getActivity() != null) {
                            new parseSponsors().execute(response);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (isAdded() && getActivity() != null){
                            if (refreshLayout != null){
                                refreshLayout.setRefreshing(false);
                            }
                            getExhibitors();
                        }
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> parameters = new HashMap<>();
                parameters.put("action", "sponsor_get_all");
                parameters.put("token", PreferencesNorralix.getToken(getContext()));
                parameters.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getContext())));
                parameters.put("os", "android");
                parameters.put("lang", Locale.getDefault().getLanguage());
                return parameters;
            }
        };
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(stringRequest);
    }

    private void parseJSONgetSponsors(String response) throws JSONException {
        JSONObject reader = new JSONObject(response);
        int error = reader.getInt("error");
        String error_name = reader.getString("error_name");
        // Requires error, error_name and total; both arrays are then read before any insert.
        int total = reader.getInt("total");

        if (error == 0){
            JSONArray spoList = reader.getJSONArray("results");
            JSONArray catSpoList = reader.getJSONArray("categories");
            Sponsor spo;
            CatSponsor2 catSpo;
            for (int i = 0; i < spoList.length(); i++){
                JSONObject spons = spoList.getJSONObject(i);
                // Each item is built with its index, and each category below with its own index j.
                spo = new Sponsor(spons, i);
                sponsorDAOImplem.insert(spo, eventDatabase);
            }

            for (int j = 0; j < catSpoList.length(); j++) {
                JSONObject catSpon = catSpoList.getJSONObject(j);
                catSpo = new CatSponsor2(catSpon, j);
                catSponsor2DAOImplem.insert(catSpo, eventDatabase);
            }

        }
    }

    /**
     * Replaces the stored sponsors and sponsor categories, then requests documents whatever the
     * parse result was.
     */
    private class parseSponsors extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... strings) {
            try {
                // Both tables are emptied before parsing, so a malformed reply leaves them empty
                // or partly filled.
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
                getDocuments();
            }
        }
    }

    /**
     * Fourth step. Unlike the earlier steps, the reply is parsed on the main thread inside the
     * listener, and the agenda request is sent whether or not parsing succeeded.
     */
    private void getDocuments() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://events.example/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(final String response) {
                        if (isAdded() && getActivity() != null) {
                            try {
                                // The delete runs only after the whole reply has parsed, so a
                                // malformed response keeps this event's documents.
                                parseJSONgetDocuments(response);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // The chain continues in mResultCallback: an "agenda_get" success
                            // starts parseAgenda, and an error goes to getExhibitors.
                            agendaAPI.getAgenda();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (isAdded() && getActivity() != null){
                            if (refreshLayout != null){
                                refreshLayout.setRefreshing(false);
                            }
                            getExhibitors();
                        }
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> parameters = new HashMap<>();
                parameters.put("action", "meetmap_get_documents");
                parameters.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getActivity())));
                parameters.put("token", PreferencesNorralix.getToken(getActivity()));
                parameters.put("lang", Locale.getDefault().getLanguage());
                parameters.put("os", "android");
                return parameters;
            }
        };
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(stringRequest);
    }

    /**
     * Requires error and error_name; with a non-zero error the stored documents are left as they
     * are.
     */
    private void parseJSONgetDocuments(String response) throws JSONException {
        JSONObject reader = new JSONObject(response);
        int error = reader.getInt("error");
        String error_name = reader.getString("error_name");

        if (error == 0){
            ArrayList<Document> listDocs = new ArrayList<>();
            JSONArray docsList = reader.getJSONArray("results");

            for (int i = 0; i < docsList.length(); i++){
                Document doc = new Document();
                JSONObject docu = docsList.getJSONObject(i);
                // All eight keys are required for each item; a missing one throws before anything
                // is deleted.
                int id = docu.getInt("id");
                String name = docu.getString("name");
                String desc = docu.getString("description");
                String file = docu.getString("file");
                String format = docu.getString("format");
                int session = docu.getInt("session");
                int folder = docu.getInt("folder");
                int my = docu.getInt("my");
                doc.setId(id);
                doc.setName(name);
                doc.setDesc(desc);
                doc.setFile(file);
                doc.setFormat(format);
                doc.setSession(session);
                doc.setFolder(folder);
                doc.setMy(my);
                // 1-based position in the response. Each document is stamped with the same event
                // id that is passed to deleteAllEvent below.
                doc.setOrder(i+1);
                doc.setEvent(PreferencesNorralix.getIdEvent(getActivity()));

                listDocs.add(doc);

            }
            documentViewModel.deleteAllEvent(PreferencesNorralix.getIdEvent(getActivity()));
            documentViewModel.insertAll(listDocs);
        }
    }

    /**
     * Last step of the preload chain. The flag is set only when the reply parsed without error.
     * From then on onCreateView loads exhibitors directly.
     */
    private class parseCatAgenda extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... strings) {
            try {
                // When isReplyOk returns false, the result stays null, the flag is not set, and
                // the old categories remain.
                if (!MapSpeakers2Fragment.isReplyOk(strings[0])) return null;
                catAgendaDAOImplem.delete(eventDatabase);
                parseJsongetCategoriesAgenda(strings[0]);
                // This non-null result is what lets onPostExecute set the agenda-open flag.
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
                if (s != null) PreferencesApp.setAgendaOpen(getActivity(), true);
                // Exhibitors load whether or not the flag was set, so after a failure the next new
                // view runs the chain again.
                getExhibitors();
            }
        }
    }

    /**
     * Deletes agenda and slot rows and stores the new response only for a reply without error,
     * then requests the agenda categories; any other reply skips to the exhibitors.
     */
    private class parseAgenda extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... strings) {
            try {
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

                // A skipped or failed parse goes straight to exhibitors and leaves the agenda-open
                // flag unset.
                if (s != null) agendaAPI.getCategoriesAgenda();
                else getExhibitors();

            }
        }
    }

    /**
     * Requires error and error_name at the top level; with a non-zero error nothing is inserted.
     * It is called from parseAgenda's background thread.
     */
    public void parseJsongetAgenda(String response) throws JSONException, ParseException {
        JSONObject reader = new JSONObject(response);
        int error = reader.getInt("error");
        String error_name = reader.getString("error_name");
        if (error == 0){
            JSONArray agendaList = reader.getJSONArray("results");
            Agenda agenda;
            for (int i = 0; i < agendaList.length(); i++){
                JSONObject agen = agendaList.getJSONObject(i);
                // Each entry is built with its index i and inserted before the next one is read.
                agenda = new Agenda(agen, i, eventDatabase, agendaSlotDAOImplem, getActivity());
                agendaDAOImplem.insert(agenda, eventDatabase);
            }
        }
    }

    /**
     * Same shape as parseJsongetAgenda. Each category needs id, name and color and gets a 1-based
     * order, so the third one in the reply gets order 3.
     */
    public void parseJsongetCategoriesAgenda(String response) throws JSONException {
        JSONObject reader = new JSONObject(response);
        int error = reader.getInt("error");
        String error_name = reader.getString("error_name");
        if (error == 0){
            JSONArray agendaList = reader.getJSONArray("results");
            CatAgenda catAgen;
            for (int i = 0; i < agendaList.length(); i++){
                JSONObject catAgenda = agendaList.getJSONObject(i);
                catAgen = new CatAgenda();
                int id = catAgenda.getInt("id");
                String name = catAgenda.getString("name");
                String color = catAgenda.getString("color");
                catAgen.setId(id);
                catAgen.setName(name);
                catAgen.setColor(color);
                catAgen.setOrder(i+1);
                catAgendaDAOImplem.insert(catAgen, eventDatabase);
            }
        }
    }

    /**
     * Handles the filter screen (code 4) and the detail screen (code 5); cancelled results change
     * nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {

            if (requestCode == 4){
                // For code 4 an OK result must carry data, because it is read without a null
                // check.
                CatExhibitor catSelected = (CatExhibitor) data.getSerializableExtra("catSelected");
                cat = data.getIntExtra("cat", 0);
                // A non-zero cat with a missing catSelected, or one whose id is 0, leaves
                // exhibitors as they were and only re-sorts them below.
                if (cat != 0) {

                    if (catSelected != null && catSelected.getId() != 0){
                        ArrayList<CatExhibitor> catselectedList = new ArrayList<>();
                        catselectedList.add(catSelected);
                        // The filter bar shows a single chip for the chosen category.
                        myMenu.findItem(R.id.menu_agenda_filter).setVisible(true);
                        linearLayoutFilter.setVisibility(View.VISIBLE);
                        categoriaExhibitorFilterAdapter = new CategoriaExhibitorFilterAdapter(catselectedList, getActivity());
                        recyclerSub.setAdapter(categoriaExhibitorFilterAdapter);

                        exhibitors.clear();

                        // Filters from auxArrayList, the full set, so switching categories never
                        // narrows a list that is already filtered.
                        for (Exhibitor exhibitor : auxArrayList) {
                            String[] categorias = exhibitor.getCategories().split(",");
                            // Inside this loop cat is the local String from the split, which
                            // shadows the int field. Each comma-separated token must equal the id
                            // exactly: with id 7, "2,7" matches, but "17" and "2, 7" (because of
                            // the space) do not.
                            for (String cat : categorias) {
                                if (cat.equals(String.valueOf(catSelected.getId())))
                                    exhibitors.add(exhibitor);
                            }
                        }
                        categoriaExhibitorFilterAdapter.notifyDataSetChanged();
                        exhibitorAdapter.notifyDataSetChanged();
                    }

                }else{
                    linearLayoutFilter.setVisibility(View.GONE);
                    exhibitors.clear();
                    exhibitors.addAll(auxArrayList);
                }

                // The sort comes back under "orderExhibitors", although the request sent it under
                // "sort".
                sort = data.getIntExtra("orderExhibitors", 0);

                if (sort == 0) {
                    Collections.sort(exhibitors, new SortAlphabeticalExhibitors());
                } else {
                    Collections.sort(exhibitors, new SortStandExhibitors());
                }
                exhibitorAdapter.notifyDataSetChanged();
                if (exhibitors.size() == 0) {
                    noExhibitors.setVisibility(View.VISIBLE);
                } else {
                    noExhibitors.setVisibility(View.GONE);
                }


            }else if (requestCode == 5){
                // Back from the detail screen, the visible list is replaced with every stored row
                // in the order select returns them, and neither the cat filter nor the sort is
                // applied.
                new load_exhibitors().execute();
            }
        }
    }

    /**
     * Replaces the stored exhibitors and categories with the reply, then reloads the lists. Both
     * tables are emptied first, so an error reply or a JSONException leaves them empty or partial,
     * and the empty view appears.
     */
    private class parseExhibitors extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... strings) {
            try {
                exhibitorDAOImplem.delete(eventDatabase);
                catExhibitor2DAOImplem.delete(eventDatabase);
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
                // Runs even when parsing failed, so the screen shows whatever the tables now hold.
                new loadExhibitors().execute();
            }
        }
    }

    /**
     * Lighter reload used after the detail screen: it refills exhibitors only, leaving
     * auxArrayList, catExhibitorArrayList, the spinner and the filter bar as they are.
     */
    private class load_exhibitors extends AsyncTask<String, String, ArrayList<Exhibitor>> {

        @Override
        protected ArrayList<Exhibitor> doInBackground(String... strings) {
            return exhibitorDAOImplem.select(eventDatabase);
        }

        @Override
        protected void onPostExecute(ArrayList<Exhibitor> listSpo) {
            super.onPostExecute(listSpo);
            exhibitors.clear();
            exhibitors.addAll(listSpo);
            exhibitorAdapter.notifyDataSetChanged();

            if (exhibitors.size() == 0) {
                noExhibitors.setVisibility(View.VISIBLE);
            } else {
                noExhibitors.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Refills auxArrayList with the full set from the database. Then, on the main thread, it
     * refills exhibitors from it and reapplies the cat filter and the sort. The two are separate
     * lists, so clearing or filtering exhibitors leaves auxArrayList whole.
     */
    private class loadExhibitors extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... strings) {
            // Both lists are cleared and refilled on the background thread, before the main-thread
            // rebuild below reads auxArrayList.
            catExhibitorArrayList.clear();
            auxArrayList.clear();
            auxArrayList.addAll(exhibitorDAOImplem.select(eventDatabase));
            catExhibitorArrayList.addAll(catExhibitor2DAOImplem.select(eventDatabase));
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (isAdded() && getActivity() != null){

                if (refreshLayout != null){
                    refreshLayout.setRefreshing(false);
                }

                spinKitView.setVisibility(View.GONE);
                // Rebuilt from auxArrayList on every reload, so the current cat and sort survive a
                // refresh instead of the server's order.
                exhibitors.clear();
                exhibitors.addAll(auxArrayList);
                if (cat != 0) {
                    exhibitors.clear();
                    for (Exhibitor exhibitor : auxArrayList) {
                        // Same exact token match as in onActivityResult, here against the int
                        // field cat.
                        String categorias[] = exhibitor.getCategories().split(",");
                        for (String ca : categorias) {
                            if (ca.equals(String.valueOf(cat)))
                                exhibitors.add(exhibitor);
                        }
                    }
                    linearLayoutFilter.setVisibility(View.VISIBLE);
                } else {
                    linearLayoutFilter.setVisibility(View.GONE);
                }
                // sort 0 selects SortAlphabeticalExhibitors; any other value selects
                // SortStandExhibitors.
                if (sort == 0) {
                    Collections.sort(exhibitors, new SortAlphabeticalExhibitors());
                } else {
                    Collections.sort(exhibitors, new SortStandExhibitors());
                }
                if (exhibitors.size() == 0) {
                    noExhibitors.setVisibility(View.VISIBLE);
                } else {
                    noExhibitors.setVisibility(View.GONE);
                }
                // Notified only after the filter, sort and empty-view checks, so the grid redraws
                // once with the final list.
                exhibitorAdapter.notifyDataSetChanged();

            }
        }
    }
}
