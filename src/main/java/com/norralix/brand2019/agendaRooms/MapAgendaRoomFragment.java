/*
 * Shows the event's agenda sessions one day and one room at a time, with a toggle for the user's
 * own sessions and an optional filter on a single category. When the view is created it starts a
 * chain of POST requests through VolleySingleton and AgendaAPI. Each response is parsed, mostly in
 * an AsyncTask, into the local EventDatabase or into the static meeting lists on
 * MapNorralixActivity, and the end of each step starts the next. The order is rooms, then (unless
 * the agenda-open preference is set) speed-meeting sessions, meetings, boards, speakers, sponsors,
 * exhibitors, documents, agenda and agenda categories. A network failure at any step after rooms
 * cuts the chain short by calling loadAgendas, which reads whatever is stored; updateData then
 * filters the loaded sessions into the adapter's list using the day, room, "only my" and category
 * selectors.
 */
package com.norralix.brand2019.agendaRooms;

import android.app.Activity;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.github.ybq.android.spinkit.SpinKitView;
import com.norralix.brand2019.CustomView.SimpleDividerItemDecoration;
import com.norralix.brand2019.MapNorralixActivity;
import com.norralix.brand2019.R;
import com.norralix.brand2019.SpeedMeetings.SPSession;
import com.norralix.brand2019.SpeedMeetings.SpeedMeeting;
import com.norralix.brand2019.adapter.CategoriaAgendaFilterAdapter;
import com.norralix.brand2019.agenda.Agenda;
import com.norralix.brand2019.agenda.AgendaDAOImplem;
import com.norralix.brand2019.agenda.AgendaSlotDAOImplem;
import com.norralix.brand2019.agenda.FilterAgendaActivity;
import com.norralix.brand2019.agendaStream.AgendaDetailStreamActivity;
import com.norralix.brand2019.agendaStream.MapAgendaStageFragment;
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
import com.norralix.brand2019.model.Board;
import com.norralix.brand2019.model.CatAgenda;
import com.norralix.brand2019.model.CatSponsor2;
import com.norralix.brand2019.model.Sort.SortAgenda;
import com.norralix.brand2019.model.Speaker;
import com.norralix.brand2019.model.Sponsor;
import com.norralix.brand2019.singleton.VolleySingleton;
import com.norralix.brand2019.sqlite.EventDatabase;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pelvovio.norralix.com.emptypage.EmptyPage;

/**
 * Network callbacks and AsyncTask results can arrive after the fragment is detached, so each
 * continuation checks isAdded() and getActivity() before it touches views or starts the next
 * request.
 */
public class MapAgendaRoomFragment extends Fragment {

    /**
     * Obtained in onCreateView and passed to every DAO call. The AsyncTasks below use it from
     * background threads while loadAgendas and onResume read it on the main thread.
     */
    private EventDatabase eventDatabase;
    private DAOFactory daoFactory;

    private RecyclerView recyclerView;
    private AgendaRoomDAOImplem agendaRoomDAOImplem;


    private LinearLayout headerView;
    private TextView date_text;
    private TextView room_text;
    private ImageView date_left;
    private ImageView date_right;
    private LinearLayout date_container;
    private ImageView room_left;
    private ImageView room_right;
    private LinearLayout room_container;

    /**
     * Set from the filter screen's result and cleared back to 0 by the strip's close button or by
     * a result with no category. It is also sent to the filter screen as "cat_selected" so that
     * screen can show the current choice.
     */
    int idCatAgenda=0;
    /**
     * Index into days, moved by one per tap on the date arrows. It is not reset when loadAgendas
     * rebuilds days, so it keeps the same position across reloads.
     */
    int day_selected = 0;
    ArrayList<String> days = new ArrayList<>();
    /**
     * Index into rooms, in the order agendaRoomDAOImplem.select returns them. It is moved by one
     * per tap on the room arrows and is kept across reloads like day_selected.
     */
    int room_selected = 0;
    ArrayList<AgendaRoom> rooms = new ArrayList<>();




    private RecyclerView recyclerSub;
    private RecyclerView.LayoutManager lManagerFilter;
    private LinearLayout linearLayoutFilter;
    private ImageButton imageButton;
    private CategoriaAgendaFilterAdapter categoriaAgendaFilterAdapter;


    private Menu myMenu;
    /**
     * When true, updateData drops every session whose getMy value is 0. Both menu handlers flip it
     * and then swap which of the two toggle items is visible.
     */
    boolean only_my = false;

    private CatAgendaDAOImplem catAgendaDAOImplem;
    /**
     * Reassigned (not refilled) by loadAgendas. Only its size is read here, and it decides whether
     * the filter menu item is shown.
     */
    private ArrayList<CatAgenda> catAgendaArrayList = new ArrayList<>();
    private AgendaAPI agendaAPI;
    /**
     * Every stored session, sorted with SortAgenda, refilled by loadAgendas and onResume.
     * updateData never changes it and only copies matching entries into agendas.
     */
    private ArrayList<Agenda> allAgendas = new ArrayList<>();
    /**
     * The list handed to agendaRoomAdapter. updateData clears and refills this same object and
     * then calls notifyDataSetChanged, so it is never reassigned.
     */
    private ArrayList<Agenda> agendas = new ArrayList<>();
    private AgendaRoomAdapter agendaRoomAdapter;
    private AgendaDAOImplem agendaDAOImplem;
    private AgendaSlotDAOImplem agendaSlotDAOImplem;
    private CatSponsor2DAOImplem catSponsor2DAOImplem;
    private ExhibitorDAOImplem exhibitorDAOImplem;
    private CatExhibitorDAOImplem catExhibitorDAOImplem;
    private SponsorDAOImplem sponsorDAOImplem;
    private BoardsDAOImplem boardsDAOImplem;
    private ProductDAOImplem productDAOImplem;
    private SpeakersDAOImplem speakersDAOImplem;
    private DocumentViewModel documentViewModel;
    private SpinKitView spinKitView;
    private EmptyPage emptyPage;

    /**
     * Built by initVolleyCallback and handed to AgendaAPI, whose agenda and category responses
     * come back through it.
     */
    private IResult mResultCallback = null;
    /**
     * Shared by parseAgenda and parseCatAgenda across their background and main-thread steps.
     * parseAgenda clears it at the start of each run, and either task sets it when parsing throws.
     * parseCatAgenda's onPostExecute reads it to decide whether to record the agenda as loaded.
     */
    private boolean agendaParseFailed = false;


    @Override
    public void onAttach(final Activity activity) {
        // setHasOptionsMenu(true) is what makes the host call onPrepareOptionsMenu and
        // onOptionsItemSelected on this fragment at all.
        super.onAttach(activity);
        setHasOptionsMenu(true);
    }
    @Override
    public void onPrepareOptionsMenu(final Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Inflating adds items to whatever the menu already holds, so clearing first keeps each
        // call from stacking a second copy of the map_agenda items.
        menu.clear();
        getActivity().getMenuInflater().inflate(R.menu.map_agenda, menu);
        // Kept so the item handlers, onActivityResult and loadAgendas can change item visibility
        // later. loadAgendas checks it for null because the data may be loaded before any menu has
        // been built.
        myMenu = menu;
        // The visible toggle follows only_my after each rebuild.
        menu.findItem(R.id.menu_agenda_my).setVisible(!only_my);
        menu.findItem(R.id.menu_agenda_all).setVisible(only_my);

        // catAgendaArrayList is empty until loadAgendas has read categories, so the filter item
        // stays hidden until at least one stored category exists.
        myMenu.findItem(R.id.menu_agenda_filter).setVisible(catAgendaArrayList.size()!=0);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The two toggle items are shown one at a time. Tapping "my" hides it, shows "all" and
        // flips only_my to true; tapping "all" does the reverse. Each then re-filters the current
        // day and room.
        if (id == R.id.menu_agenda_my) {
            myMenu.findItem(R.id.menu_agenda_my).setVisible(false);
            myMenu.findItem(R.id.menu_agenda_all).setVisible(true);
            only_my= !only_my;
            updateData();
        } else if (id == R.id.menu_agenda_all) {
            myMenu.findItem(R.id.menu_agenda_my).setVisible(true);
            myMenu.findItem(R.id.menu_agenda_all).setVisible(false);
            only_my= !only_my;
            updateData();
        }else if (id == R.id.menu_agenda_filter) {
            // Request code 4 is the one onActivityResult matches. The filter screen gets the
            // current category id so it can mark it as chosen.
            Intent intent = new Intent(getActivity(), FilterAgendaActivity.class);
            intent.putExtra("show_meetings", false);
            intent.putExtra("cat_selected", idCatAgenda);
            intent.putExtra("hide_meetings", true);
            startActivityForResult(intent, 4);
        }

        // The super result is returned for every item, including the ones handled above.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results for request code 4 that return RESULT_OK change anything here. A cancelled
        // filter screen leaves the current category and strip as they were.
        if (requestCode==4){
            if(resultCode== Activity.RESULT_OK){
                // A returned category becomes the only filter. It is shown as a one-item list in
                // the horizontal strip, and its id drives the category check in updateData.
                if(data.hasExtra("catSelected")){
                    CatAgenda new_cat = (CatAgenda)data.getSerializableExtra("catSelected");
                    ArrayList<CatAgenda> m = new ArrayList<>();
                    m.add(new_cat);
                    idCatAgenda = new_cat.getId();
                    myMenu.findItem(R.id.menu_agenda_filter).setVisible(true);
                    linearLayoutFilter.setVisibility(View.VISIBLE);
                    categoriaAgendaFilterAdapter = new CategoriaAgendaFilterAdapter(m, getActivity());
                    recyclerSub.setAdapter(categoriaAgendaFilterAdapter);
                }else{
                    // An OK result without "catSelected" clears the category filter and hides the
                    // strip.
                    idCatAgenda=0;
                    linearLayoutFilter.setVisibility(View.GONE);
                }
                // Both branches re-filter at once, so the list matches the new category before the
                // user scrolls.
                updateData();
            }
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_map_agenda_room, container, false);

        // Must come before the AgendaAPI constructor. mResultCallback is null until
        // initVolleyCallback runs, and AgendaAPI receives whatever the field holds at that moment.
        initVolleyCallback();
        agendaAPI = new AgendaAPI(mResultCallback, getActivity());

        // Scoped to this fragment. parseJSONgetDocuments uses it to replace the stored documents
        // for the current event.
        documentViewModel = ViewModelProviders.of(this).get(DocumentViewModel.class);

        spinKitView = (SpinKitView)view.findViewById(R.id.spin_kit_agenda); //Progress Bar
        headerView = (LinearLayout) view.findViewById(R.id.header_view);

        emptyPage = (EmptyPage) view.findViewById(R.id.no_agendas);

        // The day and room header stays hidden until loadAgendas shows it. updateData hides it
        // again when there is no day or no room.
        headerView.setVisibility(View.GONE);

        date_text = (TextView) view.findViewById(R.id.date_text);
        date_left = (ImageView) view.findViewById(R.id.date_left);
        date_right = (ImageView) view.findViewById(R.id.date_right);
        date_container = (LinearLayout) view.findViewById(R.id.date_container);

        room_text = (TextView) view.findViewById(R.id.room_text);
        room_left = (ImageView) view.findViewById(R.id.room_left);
        room_right = (ImageView) view.findViewById(R.id.room_right);
        room_container = (LinearLayout) view.findViewById(R.id.room_container);


        // Left empty until updateData has a valid day and room to show.
        date_text.setText("");
        room_text.setText("");

        // The date bar takes the event colour from PreferencesNorralix.
        date_container.setBackgroundColor(PreferencesNorralix.getColor(getContext()));


        daoFactory = new DAOFactory();
        eventDatabase = EventDatabase.getInstance(getActivity());

        // A fresh set of DAO objects is made each time the view is created. All of them are used
        // with the single eventDatabase instance.
        agendaSlotDAOImplem = daoFactory.createAgendaSlotDAOImplem();
        agendaDAOImplem= daoFactory.createAgendaDAOImplem();
        catAgendaDAOImplem= daoFactory.createCatAgendaDAOImplem();
        speakersDAOImplem = daoFactory.createSpeakerDAOImplem();
        boardsDAOImplem = daoFactory.createBoardsDAOImplem();
        sponsorDAOImplem = daoFactory.createSponsorDAOImplem();
        catSponsor2DAOImplem = daoFactory.createCatSponsor2DAOImplem();
        exhibitorDAOImplem = daoFactory.createExhibitorDAOImplem();
        catExhibitorDAOImplem = daoFactory.createCatExhibitorDAOImplem();
        agendaRoomDAOImplem = daoFactory.createAgendaRoomDAOImplem();
        productDAOImplem = daoFactory.createProductDAOImplem();


        // Each arrow moves its index by one. updateData hides the left arrow at index 0 and the
        // right arrow at the last index, which keeps the index inside the list. For example, with
        // three days a tap on the right arrow at index 1 gives index 2, and the right arrow is
        // then hidden.
        date_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                day_selected--;
                updateData();
            }
        });
        date_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                day_selected++;
                updateData();
            }
        });
        room_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                room_selected--;
                updateData();
            }
        });
        room_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                room_selected++;
                updateData();
            }
        });

        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_agenda_room);
        // The click listener picks the target by the session's room id. A nonzero room opens the
        // stage map fragment for that room, and a room of 0 opens the stream detail screen.
        agendaRoomAdapter = new AgendaRoomAdapter(agendas, getActivity(), new AgendaRoomAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(Agenda agendaSelected) {
                if (agendaSelected.getRoom()!=0){
                    // The stage fragment replaces this one in R.id.content_map and is put on the
                    // back stack, so Back returns here. This fragment is not detached then, so
                    // later network callbacks can still pass the isAdded() checks.
                    MapAgendaStageFragment fragment_home = MapAgendaStageFragment.newInstance(0, agendaSelected.getRoom());
                    FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                    fragmentTransaction.replace(R.id.content_map, fragment_home);
                    fragmentTransaction.addToBackStack(null);
                    fragmentTransaction.commit();

                }else{
                    Intent intent;
                    // The whole Agenda is passed as a Serializable extra under the key "agenda".
                    intent = new Intent(getActivity(), AgendaDetailStreamActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("agenda", agendaSelected);//any serializable object
                    intent.putExtras(bundle);
                    startActivity(intent);
                }

            }
        });
        recyclerView.setAdapter(agendaRoomAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.addItemDecoration(new SimpleDividerItemDecoration(getActivity()));

        // The category strip starts hidden and appears only once a filter result brings back a
        // category.
        linearLayoutFilter = view.findViewById(R.id.layoutFilterAgenda);
        imageButton = view.findViewById(R.id.hideFilterAgenda);
        linearLayoutFilter.setVisibility(View.GONE);
        recyclerSub = view.findViewById(R.id.listFilterAgenda);
        lManagerFilter = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        recyclerSub.setLayoutManager(lManagerFilter);
        // Closing the strip is the same as choosing no category: it hides the strip, sets the id
        // back to 0 and re-filters.
        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                linearLayoutFilter.setVisibility(View.GONE);
                idCatAgenda=0;
                updateData();
            }
        });


        // Starts the load chain on every view creation, even when the agenda is already stored.
        // The spinner and header stay in their starting state until loadAgendas runs.
        getAgendaRooms();


        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume also runs right after the first onCreateView while the chain is still in
        // progress. This guard skips it until loadAgendas has filled both lists at least once.
        if (!days.isEmpty() && !allAgendas.isEmpty()){
            allAgendas.clear();
            allAgendas.addAll(agendaDAOImplem.select(eventDatabase));
            updateData();
        }

    }

    private void getAgendaRooms() {
        // First link of the chain. Success parses the rooms in the background, and both success
        // and failure then take the same branch on the agenda-open preference.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.example/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (isAdded() && getActivity() != null) {
                            new parseAgendaRooms().execute(response);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A failed room request does not end the chain. If the agenda was never
                        // fully loaded, it goes on to the speed-meeting sessions with whatever
                        // rooms are already stored.
                        if (isAdded() && getActivity() != null) {
                            if (PreferencesApp.getAgendaOpen(getActivity())) {
                                loadAgendas();
                            }else{
                                spinKitView.setVisibility(View.VISIBLE);
                                getSpeedMeetingSessions();
                            }
                        }
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                // The event id and token come from the stored PreferencesNorralix values, and the
                // language is the device locale's language code.
                Map<String, String> params = new HashMap<>();
                params.put("action", "get_room_all");

                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getContext())));
                params.put("token", PreferencesNorralix.getToken(getContext()));
                params.put("lang", Locale.getDefault().getLanguage());
                params.put("api_key", "YOUR_API_KEY");
                //returning parameters
                return params;
            }
        };
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(stringRequest);
    }
    /**
     * Runs on the parseAgendaRooms background thread after the rooms table has been emptied. When
     * "error" is nonzero nothing is inserted, so the table stays empty.
     */
    private void parseJSONgetAgendaRooms(String vResponse) throws JSONException {

        JSONObject jsonObjectMain = new JSONObject(vResponse);
        int error = jsonObjectMain.getInt("error");

        if (error==0){
            // "results" is an object rather than an array. Each value is one room, and the keys
            // are used only to look those values up.
            JSONObject jsonArrayResult = jsonObjectMain.getJSONObject("results");
            Iterator<String> iter = jsonArrayResult.keys();
            while (iter.hasNext()) {
                String key = iter.next();
                JSONObject roomObj = jsonArrayResult.getJSONObject(key);

                AgendaRoom agendaRoom = new AgendaRoom();

                int id_room = roomObj.getInt("id_room");
                String name = roomObj.getString("name");
                int capacity = roomObj.getInt("capacity");
                String image = roomObj.getString("image");

                agendaRoom.setId_room(id_room);
                agendaRoom.setName(name);
                agendaRoom.setCapacity(capacity);
                agendaRoom.setImage(image);

                // Picks one streaming text per room. The first entry always sets it, and any later
                // entry in the device language overwrites it. For example, with entries in es, en
                // and fr and a device language of en, es is set first and then replaced by en.
                // With a device language of de, the es text stays.
                JSONArray jsonArrayContent = roomObj.getJSONArray("content");
                for (int j = 0; j < jsonArrayContent.length(); j++) {
                    JSONObject streamContentObj = jsonArrayContent.getJSONObject(j);
                    String lang = streamContentObj.getString("lang");
                    String streaming_content = streamContentObj.getString("streaming_content");

                    if (j==0||lang.equals(Locale.getDefault().getLanguage())) {
                        agendaRoom.setStreaming_content(streaming_content);
                    }

                }

                // A JSONException on any room stops the loop. Rooms inserted before it stay
                // stored, and the rest are lost.
                agendaRoomDAOImplem.insert(agendaRoom, eventDatabase);

            }



        }

    }

    /**
     * Routes AgendaAPI responses by request type. "agenda_get" and "cat_agenda_get" each start
     * their parse task, and any other type is ignored on success.
     */
    void initVolleyCallback(){
        mResultCallback = new IResult(){
            @Override
            public void notifySuccess(String requestType, String response) throws JSONException {
                switch (requestType){
                    case "agenda_get":
                        if (isAdded() && getActivity() != null) {
                            // Agenda parsing is a background task whose onPostExecute asks
                            // AgendaAPI for categories, so the categories response always follows
                            // the agenda one.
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
            public void notifyError(String requestType, VolleyError error) {
                // Any failed AgendaAPI request, whatever its type, ends the chain and shows what
                // is stored.
                if (isAdded() && getActivity() != null){
                    loadAgendas();
                }
            }
        };
    }


    /**
     * Reached from parseBoardsTask. Its response is parsed by parseSpeakers, which then starts
     * getSponsors.
     */
    private void getSpeakers() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.example/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (isAdded() && getActivity() != null) {
                            new parseSpeakers().execute(response);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (isAdded() && getActivity() != null) {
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
     * Runs in the parseSpeakers background task after the speakers table has been emptied. Each
     * result object is turned into a Speaker by its own constructor.
     */
    private void parseJSONgetSpeakers(String vResponse) throws JSONException {
        JSONObject jsonObjectMain = new JSONObject(vResponse);
        int error = jsonObjectMain.getInt("error");
        if (error==0) {
            JSONArray jsonArray = jsonObjectMain.getJSONArray("results");

            for (int index = 0; index < jsonArray.length(); index++) {

                JSONObject speakerObj = jsonArray.getJSONObject(index);
                Speaker speaker = new Speaker(speakerObj);
                speakersDAOImplem.insert(speaker, eventDatabase);
            }

        }
    }

    /**
     * Reached from parseSpeakers. Its response is parsed by parseSponsors, which then starts
     * getExhibitors.
     */
    private void getSponsors() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.example/api/index.php",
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
                        if (isAdded() && getActivity() != null) {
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
     * "error_name" and "total" are read before "error" is checked, so a response without them
     * throws before any sponsor is inserted. The tables were already emptied by parseSponsors.
     */
    private void parseJSONgetSponsors(String vResponse) throws JSONException {
        JSONObject jsonObjectMain = new JSONObject(vResponse);
        int error = jsonObjectMain.getInt("error");
        String error_name = jsonObjectMain.getString("error_name");
        int total = jsonObjectMain.getInt("total");

        if (error==0) {
            JSONArray jsonArrayResults = jsonObjectMain.getJSONArray("results");
            JSONArray jsonArrayCategories = jsonObjectMain.getJSONArray("categories");

            for (int index = 0; index < jsonArrayResults.length(); index++) {

                JSONObject itemObj = jsonArrayResults.getJSONObject(index);
                // The result's position is passed along with the object to the Sponsor
                // constructor.
                Sponsor sponsor = new Sponsor(itemObj,index);
                sponsorDAOImplem.insert(sponsor, eventDatabase);

            }

            for (int i = 0; i < jsonArrayCategories.length(); i++) {

                JSONObject catObj = jsonArrayCategories.getJSONObject(i);
                int id = catObj.getInt("id");
                String name = catObj.getString("name");
                String color = catObj.getString("color");
                int columns = catObj.getInt("columns");


                CatSponsor2 catSponsor2 = new CatSponsor2();
                catSponsor2.setId(id);
                catSponsor2.setName(name);
                catSponsor2.setColumns(columns);
                catSponsor2.setColor(color);
                // Categories are ranked by their position in the response, counted from 1. The
                // third category gets order 3.
                catSponsor2.setOrder(i+1);

                catSponsor2DAOImplem.insert(catSponsor2, eventDatabase);

            }

        }
    }

    /**
     * Reached from parseSponsors. Its response is parsed by parseExhibitors, which then starts
     * getDocuments.
     */
    private void getExhibitors() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.example/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (getActivity() != null && isAdded()) {
                            new parseExhibitors().execute(response);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (isAdded() && getActivity() != null) {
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
    private void parseJSONgetExhibitors(String vResponse) throws JSONException {
        JSONObject jsonObjectMain = new JSONObject(vResponse);

        int error = jsonObjectMain.getInt("error");
        String error_name=jsonObjectMain.getString("error_name");

        if (error==0){

            JSONArray jsonArrayResults = jsonObjectMain.getJSONArray("results");
            JSONArray jsonArrayCategories = jsonObjectMain.getJSONArray("categories");

            for (int i = 0; i < jsonArrayResults.length(); i++) {

                JSONObject itemObj = jsonArrayResults.getJSONObject(i);
                // Each Exhibitor is built from both the whole response and its own item, and it
                // gets productDAOImplem and the database as well.
                Exhibitor exhibitor = new Exhibitor(jsonObjectMain, itemObj, i, productDAOImplem, eventDatabase);

                // Exhibitors with hidden equal to 1 are built but not stored. Categories are
                // stored whether or not any of their exhibitors are.
                if (exhibitor.getHidden()!=1){
                    exhibitorDAOImplem.insert(exhibitor, eventDatabase);
                }

            }

            for (int i = 0; i < jsonArrayCategories.length(); i++) {

                JSONObject catObj = jsonArrayCategories.getJSONObject(i);
                CatExhibitor catExhibitor = new CatExhibitor(catObj, i);


                catExhibitorDAOImplem.insert(catExhibitor, eventDatabase);

            }

        }
    }

    /**
     * Reached from parseExhibitors. On success it moves on to the agenda request through
     * AgendaAPI, whose answer arrives in mResultCallback.
     */
    private void getDocuments() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.example/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(final String response) {
                        if (isAdded() && getActivity() != null) {
                            try {
                                // The response is parsed here on the main thread; documents for the
                                // current event are replaced only once it has parsed. getAgenda is
                                // called whether or not parsing succeeded.
                                parseJSONgetDocuments(response);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            agendaAPI.getAgenda();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (isAdded() && getActivity() != null) {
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
     * Called on the main thread from getDocuments' listener. Every document field is read before
     * anything is stored, so a bad item leaves the stored documents untouched.
     */
    private void parseJSONgetDocuments(String vResponse) throws JSONException {
        JSONObject jsonObjectMain = new JSONObject(vResponse);

        int error = jsonObjectMain.getInt("error");
        String error_name=jsonObjectMain.getString("error_name");

        if (error==0){
            ArrayList<Document> documentArrayList = new ArrayList<>();
            JSONArray jsonArrayResults = jsonObjectMain.getJSONArray("results");

            for (int i = 0; i < jsonArrayResults.length(); i++) {

                Document document = new Document();

                JSONObject itemObj = jsonArrayResults.getJSONObject(i);
                int id = itemObj.getInt("id");
                String name = itemObj.getString("name");
                String description = itemObj.getString("description");
                String file = itemObj.getString("file");
                String format = itemObj.getString("format");
                int session = itemObj.getInt("session");
                int folder = itemObj.getInt("folder");
                int my = itemObj.getInt("my");

                document.setId(id);
                document.setName(name);
                document.setDesc(description);
                document.setFile(file);
                document.setFormat(format);
                document.setSession(session);
                document.setFolder(folder);
                document.setMy(my);
                // Order follows the response position, counted from 1. Each document is tagged
                // with the current event id so deleteAllEvent can find it later.
                document.setOrder(i+1);
                document.setEvent(PreferencesNorralix.getIdEvent(getActivity()));
                documentArrayList.add(document);

            }

            // Clearing only the current event's documents before inserting leaves documents of
            // other events in place.
            documentViewModel.deleteAllEvent(PreferencesNorralix.getIdEvent(getActivity()));
            documentViewModel.insertAll(documentArrayList);

        }
    }

    /**
     * Reached from getSpeedMeetingList. Its response is parsed by parseBoardsTask, which then
     * starts getSpeakers.
     */
    private void getNewBoards() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.example/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (isAdded() && getActivity() != null) {
                            // The boards table is emptied on the main thread before the background
                            // parse starts, so the old boards are gone even if the new response
                            // fails to parse.
                            boardsDAOImplem.delete(eventDatabase);
                            new parseBoardsTask().execute(response);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (isAdded() && getActivity() != null) {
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
     * Runs in parseBoardsTask's doInBackground. "error_name" and "total" must be present for the
     * parse to get past the first lines.
     */
    private void parseJSONgetNewBoards(String vResponse) throws JSONException {

        JSONObject jsonObjectMain = new JSONObject(vResponse);
        int error = jsonObjectMain.getInt("error");
        String error_name = jsonObjectMain.getString("error_name");
        int total = jsonObjectMain.getInt("total");




        if (error==0) {

            JSONArray jsonArrayList = jsonObjectMain.getJSONArray("results");

            for (int countR = 0; countR < jsonArrayList.length(); countR++) {

                JSONObject itemObj = jsonArrayList.getJSONObject(countR);
                Board board = new Board();

                int id = itemObj.getInt("id");
                String name = itemObj.getString("name");
                String desc = itemObj.getString("description");
                String color_temp = itemObj.getString("color");
                String icon = itemObj.getString("icon");
                String image = itemObj.getString("image");
                int chat_disabled = itemObj.getInt("chat_disabled");
                int isPrivate = itemObj.getInt("private");
                int n_users = itemObj.getInt("n_users");
                int n_messages = itemObj.getInt("n_messages");
                int n_news = itemObj.getInt("n_news");
                int chat_images = itemObj.getInt("chat_images");
                int chat_pdf = itemObj.getInt("chat_pdf");
                int in_session = itemObj.getInt("in_session");

                // Member ids arrive as an int array and are stored as one comma-joined string. For
                // example, [4, 9] is stored as "4,9", and an empty array as an empty string.
                JSONArray jsonArray = itemObj.getJSONArray("users");
                ArrayList<String> users = new ArrayList<>();
                for (int countS = 0; countS < jsonArray.length(); countS++) {
                    users.add(String.valueOf(jsonArray.getInt(countS)));
                }

                board.setId(id);
                board.setName(name);
                board.setColor(color_temp);
                board.setPrivate(isPrivate);
                board.setReaded(n_news);
                // n_news is the value stored through setReaded.
                board.setDesc(desc);
                board.setUnableChat(chat_disabled);
                board.setImage(image);
                board.setIcon(icon);
                board.setN_messages(n_messages);
                board.setN_users(n_users);
                board.setUsers(TextUtils.join(",", users));
                // Boards are ranked by response position, counted from 1.
                board.setOrder(countR+1);
                board.setChat_images(chat_images);
                board.setChat_pdf(chat_pdf);
                board.setIn_session(in_session);
                boardsDAOImplem.insert(board, eventDatabase);

            }

        }else{
            // This branch runs on the background thread, so the server's error text is shown
            // through runOnUiThread. Nothing is inserted, and the boards were already deleted.
            final Activity activity = getActivity();
            if (activity != null) {
                activity.runOnUiThread(() -> Toast.makeText(activity, error_name, Toast.LENGTH_SHORT).show());
            }
        }
    }
    /**
     * The chain goes on to speakers whether or not the boards parsed, as long as the fragment is
     * still attached.
     */
    public class parseBoardsTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... json) {
            try {
                parseJSONgetNewBoards(json[0]);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;

        }
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (isAdded() && getActivity() != null) {

                getSpeakers();

            }
        }

    }

    /**
     * Runs in parseAgenda's background step after the agenda and slot tables have been emptied.
     * Each Agenda gets the database and the slot DAO with its JSON and position.
     */
    public void parseJsongetAgenda(String vResponse) throws JSONException, ParseException {

        JSONObject jsonObjectMain = new JSONObject(vResponse);
        int error = jsonObjectMain.getInt("error");
        String error_name = jsonObjectMain.getString("error_name");


        if (error==0) {

            JSONArray jsonArrayList = jsonObjectMain.getJSONArray("results");

            for (int countA = 0; countA < jsonArrayList.length(); countA++) {

                JSONObject agendaObj = jsonArrayList.getJSONObject(countA);
                Agenda agenda = new Agenda(agendaObj, countA, eventDatabase, agendaSlotDAOImplem, getActivity());
                agendaDAOImplem.insert(agenda, eventDatabase);

            }

        }

    }
    /**
     * Runs in parseCatAgenda's background step after the category table has been emptied.
     * Categories are ranked by response position from 1, and the id, name and colour are copied
     * from each item.
     */
    public void parseJsongetCategoriesAgenda(String vResponse) throws JSONException {


        JSONObject jsonObjectMain = new JSONObject(vResponse);
        int error = jsonObjectMain.getInt("error");
        String error_name = jsonObjectMain.getString("error_name");

        if (error==0) {
            JSONArray jsonArrayList = jsonObjectMain.getJSONArray("results");

            for (int countA = 0; countA < jsonArrayList.length(); countA++) {

                JSONObject agendaCatObj = jsonArrayList.getJSONObject(countA);
                CatAgenda agenda_cat = new CatAgenda();
                int id_cat = agendaCatObj.getInt("id");
                String name_cat = agendaCatObj.getString("name");
                String color_cat = agendaCatObj.getString("color");
                agenda_cat.setId(id_cat);
                agenda_cat.setName(name_cat);
                agenda_cat.setColor(color_cat);
                agenda_cat.setOrder(countA+1);
                catAgendaDAOImplem.insert(agenda_cat, eventDatabase);

            }

        }

    }

    /**
     * Empties the rooms table and fills it from the response off the main thread, then picks the
     * next step from the agenda-open preference.
     */
    private class parseAgendaRooms extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... json) {
            try {
                // The delete is inside the try block but before the parse, so a response that
                // fails to parse leaves no rooms at all, or only those inserted before the failing
                // entry.
                agendaRoomDAOImplem.delete(eventDatabase);
                parseJSONgetAgendaRooms(json[0]);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;

        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (isAdded() && getActivity() != null) {
                // Once the agenda has loaded fully before, the rest of the chain is skipped and
                // the stored data is shown. Otherwise the spinner is shown and the chain goes on
                // to the speed-meeting requests.
                if (PreferencesApp.getAgendaOpen(getActivity())) {
                    loadAgendas();
                }else{
                    spinKitView.setVisibility(View.VISIBLE);
                    getSpeedMeetingSessions();
                }
            }
        }

    }

    /**
     * Replaces the stored speakers in the background, then moves on to sponsors.
     */
    private class parseSpeakers extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... json) {
            try {
                speakersDAOImplem.delete(eventDatabase);
                parseJSONgetSpeakers(json[0]);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;

        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (isAdded() && getActivity() != null) {

                getSponsors();

            }
        }

    }
    /**
     * Empties both the sponsor and sponsor-category tables before parsing, then moves on to
     * exhibitors.
     */
    private class parseSponsors extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... json) {
            try {
                sponsorDAOImplem.delete(eventDatabase);
                catSponsor2DAOImplem.delete(eventDatabase);
                parseJSONgetSponsors(json[0]);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;

        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (isAdded() && getActivity() != null) {

                getExhibitors();

            }
        }

    }
    /**
     * Empties both the exhibitor and exhibitor-category tables before parsing, then moves on to
     * documents.
     */
    private class parseExhibitors extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... json) {
            try {
                exhibitorDAOImplem.delete(eventDatabase);
                catExhibitorDAOImplem.delete(eventDatabase);
                parseJSONgetExhibitors(json[0]);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;

        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (isAdded() && getActivity() != null) {

                getDocuments();

            }
        }
    }
    /**
     * Replaces the stored sessions and their slots in the background, then asks AgendaAPI for the
     * agenda categories.
     */
    private class parseAgenda extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... json) {
            try {
                // Cleared at the start of each agenda parse, so a failure from an earlier run does
                // not block the flag this time.
                agendaParseFailed = false;
                // Both tables are emptied before parsing. If "error" is nonzero or the parse
                // throws part-way, the tables stay empty or hold only the sessions stored before
                // the failure.
                agendaDAOImplem.delete(eventDatabase);
                agendaSlotDAOImplem.delete(eventDatabase);
                parseJsongetAgenda(json[0]);
            } catch (JSONException e) {
                agendaParseFailed = true;
                e.printStackTrace();
            } catch (ParseException e) {
                agendaParseFailed = true;
                e.printStackTrace();
            }
            return null;

        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (isAdded() && getActivity() != null) {

                // Categories are requested whether or not the agenda parsed. The failure is only
                // carried forward in agendaParseFailed.
                agendaAPI.getCategoriesAgenda();

            }
        }

    }
    private class parseCatAgenda extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... json) {
            try {
                catAgendaDAOImplem.delete(eventDatabase);
                parseJsongetCategoriesAgenda(json[0]);
            } catch (JSONException e) {
                // A category parse failure also blocks the agenda-open flag, even when the
                // sessions themselves parsed.
                agendaParseFailed = true;
                e.printStackTrace();
            }
            return null;

        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (isAdded() && getActivity() != null) {
                // The flag is set only here, after the last step has stored its data, and only
                // when neither the agenda nor the categories failed to parse. Later
                // openings of this screen then take the short path in parseAgendaRooms. A network
                // error earlier in the chain goes straight to loadAgendas and leaves the flag
                // unset, so the full chain runs again next time.
                if (!agendaParseFailed) {
                    PreferencesApp.setAgendaOpen(getActivity(), true);
                }
                loadAgendas();

            }

        }

    }

    //Event Sessions
    private void getSpeedMeetingSessions(){
        // The first request of the speed-meeting part of the chain. Its response fills
        // MapNorralixActivity.meeting_sessions, and the chain then continues to the meeting list.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.example/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (isAdded() && getActivity() != null) {
                            new parseSpeedMeetingSessions().execute(response);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (isAdded() && getActivity() != null) {
                            loadAgendas();
                        }
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();

                // The request action depends on the stored multi-role setting. Everything else in
                // the request is the same.
                if (PreferencesNorralix.getMultiRol(getActivity())){
                    params.put("action", "mm_get_sessions_multi");
                }else{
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
     * The shared static list is emptied in doInBackground before parsing. If the parse throws, the
     * list holds only the sessions added before the failure, and the meeting list is still
     * requested.
     */
    public class parseSpeedMeetingSessions extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... json) {
            MapNorralixActivity.meeting_sessions.clear();
            try {
                parseJSONgetSpeedMeetingSessions(json[0]);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return null;

        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (isAdded() && getActivity() != null) {

                getSpeedMeetingList();

            }
        }

    }
    /**
     * Runs on the background thread and appends an SPSession for each result to the shared list.
     * Nothing is added when "error" is nonzero.
     */
    private void parseJSONgetSpeedMeetingSessions(String vResponse) throws JSONException {
        JSONObject jsonObjectMain = new JSONObject(vResponse);
        int error = jsonObjectMain.getInt("error");
        String error_name = jsonObjectMain.getString("error_name");

        if (error==0) {

            JSONArray jsonArrayResults = jsonObjectMain.getJSONArray("results");
            for (int index = 0; index < jsonArrayResults.length(); index++) {
                JSONObject itemObj = jsonArrayResults.getJSONObject(index);
                SPSession session = new SPSession(itemObj, getActivity());
                MapNorralixActivity.meeting_sessions.add(session);


            }

        }
    }

    //Meetings List
    private void getSpeedMeetingList() {
        // Parsed on the main thread. The shared my_meetings list is emptied just before parsing,
        // and the chain moves on to boards whether or not the parse succeeded.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.example/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (isAdded() && getActivity() != null) {
                            try {
                                MapNorralixActivity.my_meetings.clear();
                                parseJSONgetSpeedMeetingList(response);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            getNewBoards();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (isAdded() && getActivity() != null) {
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
    /**
     * Builds a SpeedMeeting from each result and appends it to MapNorralixActivity.my_meetings.
     * Every listed field must be present, or the parse stops at that item.
     */
    private void parseJSONgetSpeedMeetingList(String vResponse) throws JSONException {

        JSONObject jsonObjectMain = new JSONObject(vResponse);
        int error = jsonObjectMain.getInt("error");
        String error_name = jsonObjectMain.getString("error_name");
        if (error==0) {

            JSONArray jsonArrayResults = jsonObjectMain.getJSONArray("results");

            for (int cont = 0; cont < jsonArrayResults.length(); cont++) {
                JSONObject itemObj = jsonArrayResults.getJSONObject(cont);
                SpeedMeeting speedMeeting = new SpeedMeeting();

                int id = itemObj.getInt("id");
                String date = itemObj.getString("date");
                String time_start = itemObj.getString("time_start");
                String time_end = itemObj.getString("time_end");
                String comment = itemObj.getString("comment");
                int status = itemObj.getInt("status");
                int user = itemObj.getInt("user");
                String sender = itemObj.getString("sender");
                String table = itemObj.getString("table");
                int session = itemObj.getInt("session");

                // Any status of 4 or above is stored as 1, and values below 4 are kept as sent.
                // For example, a status of 5 is stored as 1 and a status of 2 stays 2.
                if(status>=4){
                    status=1;
                }



                speedMeeting.setId(id);
                speedMeeting.setDate(date);
                speedMeeting.setTime_end(time_end);
                speedMeeting.setTime_start(time_start);
                speedMeeting.setComment(comment);
                speedMeeting.setStatus(status);
                speedMeeting.setUser(user);
                speedMeeting.setSender(sender);
                speedMeeting.setTable(table);
                speedMeeting.setSession(session);


                Log.d("dateeeeeeeeeeeee", "parseJSONgetSpeedMeetingList: "+date);

                MapNorralixActivity.my_meetings.add(speedMeeting);


            }

        }

    }

    /**
     * The single point where stored data becomes visible. It hides the spinner, shows the header,
     * reloads sessions, rooms and categories from the database, rebuilds days and then re-filters.
     */
    public void loadAgendas() {
        if (isAdded() && getActivity() != null){
            headerView.setVisibility(View.VISIBLE);
            spinKitView.setVisibility(View.GONE);
            allAgendas.clear();
            allAgendas.addAll(agendaDAOImplem.select(eventDatabase));

            rooms.clear();
            rooms.addAll(agendaRoomDAOImplem.select(eventDatabase));

            // The filter menu item follows whether any category is stored, when a menu exists yet.
            // onPrepareOptionsMenu applies the same rule when the menu is built later.
            catAgendaArrayList = catAgendaDAOImplem.select(eventDatabase);
            if (myMenu!=null){
                myMenu.findItem(R.id.menu_agenda_filter).setVisible(catAgendaArrayList.size()!=0);
            }

            // Sessions are sorted with SortAgenda before days is built, so both allAgendas and the
            // filtered list keep that order.
            Collections.sort(allAgendas, new SortAgenda());
            days.clear();
            // days holds each distinct date once, in date order ("yyyy-MM-dd" sorts as text).
            // For example, dates B, A, B, C give the three days A, B, C. day_selected is an index
            // into this list.
            for (Agenda agenda : allAgendas){
                if (!days.contains(agenda.getDate())){
                    days.add(agenda.getDate());
                }
            }
            Collections.sort(days);

            updateData();

        }

    }
    /**
     * Rebuilds agendas from allAgendas for the current selectors and updates the header, arrows
     * and empty page. Every handler that changes a selector calls it.
     */
    public void updateData(){



        // Stored dates are parsed as "yyyy-MM-dd" and shown as the full day name followed by
        // day/month, in the device's default locale.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat sdf_show = new SimpleDateFormat("EEEE dd/MM");

        // The list is cleared before either branch, so the empty-state branch gives the adapter an
        // empty list.
        agendas.clear();
        // No day or no room means nothing can be selected, so the header is hidden and only the
        // empty page shows.
        if (days.isEmpty()  || rooms.isEmpty()){
            headerView.setVisibility(View.GONE);
            emptyPage.setVisibility(View.VISIBLE);
            agendaRoomAdapter.notifyDataSetChanged();
        }else {

            try {
                // If the stored date does not parse, the previous header text stays and the
                // session list is still built from the raw date string.
                Date date = sdf.parse(days.get(day_selected));
                date_text.setText(sdf_show.format(date));
            } catch (ParseException e) {
                e.printStackTrace();
            }

            date_left.setVisibility(day_selected==0?View.INVISIBLE:View.VISIBLE);
            date_right.setVisibility(day_selected==(days.size()-1)?View.INVISIBLE:View.VISIBLE);


            // The room name is shown and its arrows are hidden at either end of the list, the same
            // way as the date arrows.
            AgendaRoom room = rooms.get(room_selected);
            room_text.setText(room.getName());
            room_left.setVisibility(room_selected==0?View.INVISIBLE:View.VISIBLE);
            room_right.setVisibility(room_selected==(rooms.size()-1)?View.INVISIBLE:View.VISIBLE);

            String date_selected = days.get(day_selected);

            // A session is kept only when its date string equals the selected day and its room id
            // equals the selected room's id. The "only my" and category checks then apply in turn.
            for (Agenda a : allAgendas){
                if ( a.getDate().equals(date_selected) && room.getId_room()==a.getRoom()){
                    // With only_my on, sessions whose getMy value is 0 are dropped. With it off,
                    // this check keeps every session.
                    if (  !(only_my && a.getMy(getActivity())==0) ){

                        // An idCatAgenda of 0 means no category filter. Any other value keeps only
                        // sessions whose category ids include that id.
                        if ( idCatAgenda!=0 ){
                            // The category text has its brackets removed and is split on ", ", and
                            // the selected id must equal one whole piece. For example, "[3, 12]"
                            // gives "3" and "12": id 12 matches and id 1 does not.
                            if ( Arrays.asList(a.getCategories().replace("[", "").replace("]", "").split(", ")).contains(String.valueOf(idCatAgenda)) ){
                                agendas.add(a);
                            }
                        } else{
                            agendas.add(a);
                        }

                    }
                }
            }
            // The adapter is told about the change only after the whole list is rebuilt.
            agendaRoomAdapter.notifyDataSetChanged();

            // The empty page is shown whenever the filters leave nothing for this day and room,
            // even when sessions exist on other days or in other rooms.
            if (agendas.isEmpty()){
                emptyPage.setVisibility(View.VISIBLE);
            }else{
                emptyPage.setVisibility(View.GONE);
            }
        }

    }


}
