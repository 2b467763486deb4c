/*
 * Shows a list of events inside a fragment, lets the user search them, and walks a selected event
 * through a chain of network calls before opening the screen that matches the user's join status.
 * The event list arrives through the arguments and is split into type-based and joined lists in
 * onCreate; onCreateView builds the views, the adapter and the API clients. Selecting an event, or
 * resuming the stored event id, requests the meetmap code, then the meetmap, caches it, and only
 * then asks whether the user has joined. The join answer becomes a state number that is saved as a
 * local session row and picks the next activity; after a network error the saved state can be used
 * instead.
 */
package com.norralix.brand2019.loginEventsbox;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.norralix.brand2019.DynamicJoin.JoinDynamicActivity;
import com.norralix.brand2019.MapNorralixActivity;
import com.norralix.brand2019.PendingActivity;
import com.norralix.brand2019.R;
import com.norralix.brand2019.SplashScreenActivity;
import com.norralix.brand2019.SplashScreenMapActivity;
import com.norralix.brand2019.adapter.EventsAdapterNewDesign;
import com.norralix.brand2019.api.IResult;
import com.norralix.brand2019.api.JoinedAPI;
import com.norralix.brand2019.api.MeetmapAPI;
import com.norralix.brand2019.api.PreferencesApp;
import com.norralix.brand2019.api.PreferencesNorralix;
import com.norralix.brand2019.container.ContainerMailActivity;
import com.norralix.brand2019.dao.DAOFactory;
import com.norralix.brand2019.dao.EventsDAOImplem;
import com.norralix.brand2019.dao.MeetmapDAOImplem;
import com.norralix.brand2019.dao.SessionsDAOImplem;
import com.norralix.brand2019.model.Event;
import com.norralix.brand2019.model.Meetmap;
import com.norralix.brand2019.model.Session;
import com.norralix.brand2019.sqlite.EventDatabase;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fields hold the split event lists, the event being entered and the meetmap cached for it; the
 * Volley callback and both API clients read and write these fields across asynchronous responses.
 */
public class EventsBoxItemFragment extends Fragment {

    /**
     * Full list passed in through the "events" argument; onCreate replaces the empty initial list
     * with it.
     */
    private ArrayList<Event> arrayList = new ArrayList<>();
    /**
     * Next screen chosen by parseJsonIsJoined or checkStatusOffline; a null value means only a
     * dialog is shown and no activity starts.
     */
    private Intent intent;
    /**
     * List shown for type 0; onCreate makes it the very same object as allEvents, so clearing or
     * refilling it also changes allEvents.
     */
    private ArrayList<Event> eventsById = new ArrayList<>();
    private ArrayList<Event> hiddenList = new ArrayList<>();
    private ArrayList<Event> allEvents = new ArrayList<>();
    /**
     * Events with joined equal to 1, whatever their eb_type; the adapter for the private tab holds
     * this list and the live search refills it in place.
     */
    private ArrayList<Event> privateEvents = new ArrayList<>();
    /**
     * Unfiltered copy of the argument list, used by the live search and when resuming a stored
     * event id, so refilling privateEvents never loses events.
     */
    private ArrayList<Event> auxEvents = new ArrayList<>();

    /**
     * Progress dialog shown while an event is being entered; each end point of the request chain
     * dismisses it.
     */
    private ProgressDialog PD;
    /**
     * Meetmap of the event being entered; its join mode drives the result of parseJsonIsJoined. It
     * stays an empty Meetmap until a meetmap reply is parsed successfully.
     */
    private Meetmap auxMeetmap = new Meetmap();
    private MeetmapDAOImplem meetmapDAOImplem;
    private SessionsDAOImplem sessionsDAOImplem;
    private ArrayList<Session> sessionArrayList;
    /**
     * Event chosen by click or by resuming the stored id; eventClicked reuses it once the meetmap
     * reply arrives.
     */
    private Event selectedEvent;
    /**
     * Set to true once an event is chosen; while it is false, checkJoined only proceeds for type
     * 0.
     */
    private boolean type1Can = false;
    private EventsDAOImplem eventsDAOImplem;
    private RecyclerView recyclerView;
    private ConstraintLayout searchLayout;
    private TextView empty1,empty2;
    private LinearLayout norralixBtn;
    private DAOFactory daoFactory;
    private SearchView mSearchView;

    private Float currentVersion;
    private Float neededVersion;
    private LinearLayout emptyLinear;

    //Variable Volley
    private JoinedAPI joinedAPI;
    private MeetmapAPI meetmapAPI;
    /**
     * Callback handed to the API clients when they are built, so initVolleyCallback must run
     * before they are created or they receive null.
     */
    private IResult mResultCallback = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires the arguments set by newInstance; for a fragment built any other way
        // getArguments() returns null and this line throws.
        arrayList = getArguments().getParcelableArrayList("events");
        // Each event with eb_type 0 goes to allEvents and with eb_type 1 to hiddenList, any other
        // value to neither; joined equal to 1 also adds it to privateEvents, so one event can sit
        // in two lists.
        for(Event ev : arrayList){
            if(ev.getEb_type()==0){
                allEvents.add(ev);
            }else if (ev.getEb_type()==1){
                hiddenList.add(ev);
            }
            if(ev.getJoined()==1){
                privateEvents.add(ev);
            }



        }
        // Type 0 shows allEvents and type 1 the joined events; any other value leaves eventsById
        // as its own empty list.
        type = getArguments().getInt("type");
        if(type==0){
            // Assigns the same list object, not a copy.
            eventsById   = allEvents;
        }
        if(type==1){
            eventsById   = privateEvents;
        }
        // Cleared before copying so auxEvents holds exactly the argument list, independent of the
        // filtered lists.
        auxEvents.clear();
        auxEvents.addAll(arrayList);
        Log.d("eventsssssssss aux", "onQueryTextChange: "+ auxEvents.size());
        Log.d("eventsssssssss private", "onQueryTextChange: "+ privateEvents.size());
    }

    private EventsAdapterNewDesign eventsAdapter2;
    private EventDatabase eventDatabase;
    /**
     * Defaults to 2, but onCreate overwrites it from the "type" argument before any view code
     * runs.
     */
    private int type = 2;

    /**
     * Stores the list and tab type in the arguments bundle; onCreate reads "events" and "type"
     * back from it.
     */
    public static EventsBoxItemFragment newInstance(ArrayList<Event> eventArrayList ,int type) {
        EventsBoxItemFragment fragment = new EventsBoxItemFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList("events", eventArrayList);
        args.putInt("type", type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_events_box_item, container, false);


        Log.e("taipeven1", "onCreateView: "+SplashScreenActivity.EVENT_TYPE);
        // Built here but shown only while an event is being entered; not cancelable, so the user
        // waits until a response closes it.
        PD = new ProgressDialog(getActivity());
        PD.setTitle(getResources().getString(R.string.app_name));
        PD.setMessage("LOGIN IN...");
        PD.setCancelable(false);
        recyclerView = (RecyclerView) v.findViewById(R.id.listEvents);

        // Initial layout only; setAllEventsArray and checkEventList replace it based on the number
        // of items.
        if(PreferencesApp.isTablet(getActivity())){
            recyclerView.setLayoutManager(new GridLayoutManager(getActivity(),2));
        }else{
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        }

        searchLayout = v.findViewById(R.id.searchLayout);

        empty1 =  v.findViewById(R.id.textEmpty1);
        empty2 =  v.findViewById(R.id.textEmpty2);


        norralixBtn =  v.findViewById(R.id.layoutNorralix);
        mSearchView=v.findViewById(R.id.searchviewId);


        mSearchView.setIconifiedByDefault(false);
        mSearchView.setQueryHint(getString(R.string.search_event));


        // With NEW_LOGIN equal to 1 the list is filtered on every keystroke; otherwise filtering
        // waits for submit and the clear button restores the list.
        if(SplashScreenActivity.NEW_LOGIN==1){
            mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String s) {

                    // Only drops focus; the list was already filtered by onQueryTextChange.
                    mSearchView.clearFocus();
                    return true;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    Log.d("eventsssssssss aux", "onQueryTextChange: "+ auxEvents.size());
                    Log.d("eventsssssssss private", "onQueryTextChange: "+ privateEvents.size());
                    // Refilled in place so an adapter holding privateEvents sees the new contents.
                    privateEvents.clear();
                    // An empty query restores the joined events; any other text keeps the events
                    // whose access code equals it exactly, case and spaces included. Example:
                    // typing "AB" then "ABC" shows only events coded "ABC" after the last key.
                    if((newText.equals(""))){

                            for (Event event: auxEvents) {
                                if(event.getJoined()==1){
                                    privateEvents.add(event);

                                }
                            }
                    }else{
                        for (Event event: auxEvents) {
                            if(event.getAccess_code().equals(newText)){
                                privateEvents.add(event);
                            }
                        }
                    }

                    Log.d("eventssss - 2 - aux", "onQueryTextChange: "+ auxEvents.size());
                    Log.d("eventssss - 2 - private", "onQueryTextChange: "+ privateEvents.size());
                    // Updates the empty-state view and layout manager, then redraws the adapter.
                    checkEventList(privateEvents);

                    return true;
                }


            });

        }else{
            // Hides the soft keyboard when the view closes; returning false keeps the default
            // close behavior.
            mSearchView.setOnCloseListener(new SearchView.OnCloseListener() {
                @Override
                public boolean onClose() {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(mSearchView.getWindowToken(), 0);
                    return false;
                }
            });
            // Looks up the platform SearchView's built-in clear button by resource name so its
            // click can also reset the list.
            int closeButtonId = mSearchView.getContext().getResources().getIdentifier("android:id/search_close_btn", null, null);
            ImageView closeButtonImage = (ImageView) mSearchView.findViewById(closeButtonId);
            closeButtonImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.e("SEARCH111EMPTY", "onQueryTextSubmit:    "+allEvents.size() );
                    // The type-0 adapter holds this same list, so refilling it from the database
                    // with every eb_type 0 event redraws the full list.
                    eventsById.clear();
                    // eventsDAOImplem and eventDatabase are assigned further down in onCreateView,
                    // but this click can only happen after onCreateView returns, so they are set
                    // by then.
                    ArrayList<Event> data = eventsDAOImplem.select(eventDatabase);
                    for (Event ev : data) {
                        if (ev.getEb_type() == 0) {
                            eventsById.add(ev);
                        }
                    }
                    checkEventList(eventsById);
                    mSearchView.clearFocus();
                    // Empties the text without submitting, so onQueryTextSubmit does not run
                    // again.
                    mSearchView.setQuery("",false);
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(mSearchView.getWindowToken(), 0);

                }
            });


            mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String s) {


                    // Submit replaces the list with database events of eb_type 1 whose access code
                    // equals the query exactly; the contains check skips one already added, as
                    // judged by Event's equals.
                    eventsById.clear();

                    ArrayList<Event> data = eventsDAOImplem.select(eventDatabase);
                    for (Event ev : data) {
                        if (ev.getEb_type() == 1) {
                            if(ev.getAccess_code().equals(s)){
                                if (!eventsById.contains(ev)) {
                                    eventsById.add(ev);
                                }
                            }
                        }
                    }
                    checkEventList(eventsById);
                    // Returning false lets the SearchView also run its default submit action.
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String s) {
                    s.trim().equals("");
                    return false;
                }
            });
        }


        // Opens the local database and DAOs; sessions are loaded once here and used later to tell
        // whether a session row exists for the current event.
        eventDatabase = new EventDatabase(getActivity(), 0);
        daoFactory =new DAOFactory();
        sessionsDAOImplem = daoFactory.createSessionsDAOImplem();
        meetmapDAOImplem = daoFactory.createMeetmapDAO();
        sessionArrayList =new ArrayList<>();
        sessionArrayList.addAll(sessionsDAOImplem.select(eventDatabase));

        eventsDAOImplem= daoFactory.createEventsDAOImplem();

        emptyLinear =  v.findViewById(R.id.no_events);

        // The callback must exist before both API clients are built, since each receives it in its
        // constructor.
        initVolleyCallback();
        joinedAPI = new JoinedAPI(mResultCallback, getActivity());
        meetmapAPI = new MeetmapAPI(mResultCallback, getActivity());
        // Type 0 binds the adapter to allEvents, the same object as eventsById; other types bind
        // privateEvents and hide the search bar.
        if(type==0){
            setAllEventsArray(allEvents);
            checkEventList(eventsById);
        }else{
            searchLayout.setVisibility(View.GONE);

            setAllEventsArray(privateEvents);
            checkEventList(privateEvents);
        }

        // With NEW_LOGIN equal to 1 the search bar is shown even on the private tab, undoing the
        // GONE above.
        if(SplashScreenActivity.NEW_LOGIN==1){
            searchLayout.setVisibility(View.VISIBLE);
        }
        // setAllEventsArray created a new adapter, so it has to be attached here.
        recyclerView.setAdapter(eventsAdapter2);

        // White background for the link button; the outline is added next.
        GradientDrawable shape = new GradientDrawable();
        // Specify the stroke width and color (outline)
        shape.setStroke(1, getResources().getColor(R.color.colorPrimary));
        shape.setColor(Color.WHITE);
        norralixBtn.setBackground(shape);

        norralixBtn.setVisibility(View.VISIBLE);
        norralixBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PreferencesApp.openUrl("https://app.example/rl.php",getContext());
            }
        });
        // Resumes a stored event: if a non-zero event id is saved, the matching event from
        // auxEvents is entered exactly as a click would, starting the meetmap request. If no event
        // matches, nothing starts.
        type1Can = false;
        if(PreferencesNorralix.getIdEvent(getContext())!=0){
            for (Event event1 : auxEvents) {
                if (event1.getId() == PreferencesNorralix.getIdEvent(getContext())) {
                    PD.setMessage(getResources().getString(R.string.entering) + " " + event1.getName());
                    PD.show();
                    PreferencesNorralix.setTitleEvent(getContext(), event1.getName());
                    PreferencesNorralix.setIdEvent(event1.getId(), getActivity());
                    PreferencesNorralix.getToken(getActivity());
                    selectedEvent = event1;
                    type1Can = true;
                    meetmapAPI.getMeetmapCode();
                }
            }
        }

        return v;


    }

    /**
     * Builds a new adapter over the given list object, so later changes to that list show up on
     * notifyDataSetChanged. A click shows the progress dialog, stores the event title and id, sets
     * type1Can and starts the chain with getMeetmapCode; the join check runs only after the
     * meetmap reply.
     */
    public void setAllEventsArray(ArrayList<Event> setEventArr) {

        eventsAdapter2 = new EventsAdapterNewDesign(setEventArr, getActivity(), new EventsAdapterNewDesign.OnItemClickListener() {
            @Override
            public void onItemClick(Event event) {
                PD.setMessage(getResources().getString(R.string.entering) + " " + event.getName());
                PD.show();
                PreferencesNorralix.setTitleEvent(getContext(), event.getName());
                PreferencesNorralix.setIdEvent(event.getId(), getActivity());
                PreferencesNorralix.getToken(getActivity());
                selectedEvent = event;
                type1Can = true;
                meetmapAPI.getMeetmapCode();

            }
        });

        // On tablets more than three events use a two-column grid, otherwise a single column: 4
        // events give a grid, 3 give a list.
        if(PreferencesApp.isTablet(getActivity())){
            if(setEventArr.size()>3){
                recyclerView.setLayoutManager(new GridLayoutManager(getActivity(),2));
            }else{
                recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
            }
        }else{
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        }
        eventsAdapter2.notifyDataSetChanged();
    }


    /**
     * Refreshes the empty-state texts, their visibility and the layout manager for the given list,
     * then redraws the adapter. The list is only measured here; the adapter keeps showing the list
     * it was built with.
     */
    public void checkEventList(ArrayList<Event> supahArray) {

        // Type 0 gets the generic empty title and text whatever the token holds; other types blank
        // the second line.
        if(type==0){    //allEvents
            if(PreferencesNorralix.getToken(getContext()).equals("")) {
                empty1.setText(getResources().getString(R.string.emptyevent_title));
                empty2.setText(getResources().getString(R.string.emptyevent_text));
            }else {
                empty1.setText(getResources().getString(R.string.emptyevent_title));
                empty2.setText(getResources().getString(R.string.emptyevent_text));
            }
        }else{ // private
            empty2.setText("");

        }


        // Example: an empty search result shows the no-events view, and it is hidden again once a
        // match appears.
        if(supahArray.size()==0){
            emptyLinear.setVisibility(View.VISIBLE);
        }else{
            emptyLinear.setVisibility(View.GONE);
        }

        if(PreferencesApp.isTablet(getActivity())){
            if(supahArray.size()>3){
                recyclerView.setLayoutManager(new GridLayoutManager(getActivity(),2));
            }else{
                recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
            }
        }else{
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        }

        eventsAdapter2.notifyDataSetChanged();
    }



    /**
     * Reached after the meetmap has been cached; hands off to the join check.
     */
    public void eventClicked(Event ev) {
        checkJoined(ev);

    }

    /**
     * While type1Can is false only type 0 goes on; every other case does nothing. A stored token
     * triggers a join request for the stored event id, answered in parseJsonIsJoined.
     */
    public void checkJoined(Event event){

        Log.e("TESTJOINEDD7", "parseJsonIsJoined: EveItem : "+PreferencesNorralix.getIdEvent(getContext()));
        Log.e("TESTJOINEDD77", "parseJsonIsJoined: EveItem : "+type1Can);
        Log.e("TESTJOINEDD777", "parseJsonIsJoined: EveItem : "+type);

        if(!type1Can){
            if(type==0) {
                    // No stored token: the progress dialog is closed and a login screen opens,
                    // ChooseCodeMailActivity when NEW_LOGIN is 1, else ContainerMailActivity.
                    if (PreferencesNorralix.getToken(getContext()).equals("")) {
                        if(PD!=null){
                            PD.dismiss();
                        }
                        startActivity(SplashScreenActivity.NEW_LOGIN == 1 ? new Intent(getActivity(), ChooseCodeMailActivity.class) : new Intent(getActivity(), ContainerMailActivity.class));
                    } else {
                            // A new callback object and client are built for each check;
                            // meetmapAPI keeps the callback from onCreateView, which routes
                            // responses the same way.
                            initVolleyCallback();
                            joinedAPI = new JoinedAPI(mResultCallback, getActivity());
                            joinedAPI.isJoined(PreferencesNorralix.getToken(getActivity()), PreferencesNorralix.getIdEvent(getContext()));
                    }

            }
        }else{
                if (PreferencesNorralix.getToken(getContext()).equals("")) {
                    Log.e("EYO", "checkJoined: ");
                    if(PD!=null){
                        PD.dismiss();
                    }
                    startActivity(SplashScreenActivity.NEW_LOGIN == 1 ? new Intent(getActivity(), ChooseCodeMailActivity.class) : new Intent(getActivity(), ContainerMailActivity.class));
                } else {
                    initVolleyCallback();
                    joinedAPI = new JoinedAPI(mResultCallback, getActivity());
                    joinedAPI.isJoined(PreferencesNorralix.getToken(getActivity()), PreferencesNorralix.getIdEvent(getContext()));
                }
        }

    }

    /**
     * Asks for an access code in a dialog. The trimmed input must equal the event's trimmed code;
     * on a match the code is recorded for the event id and the join check runs, otherwise an error
     * dialog is shown. Cancel does nothing.
     */
    public void showAlert(Event item) {

        if(PD!=null){
            PD.dismiss();
        }
        View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.access_code_multievent, null);
        final EditText input = (EditText) dialogView.findViewById(R.id.etCategory);
        input.requestFocus();

        input.setHint(getResources().getString(R.string.access_code));
        input.setTextColor(Color.BLACK);

        final Event item2 = item;



        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which){
                    case DialogInterface.BUTTON_POSITIVE:

                        // Example: a stored code " X1 " and the input "X1 " both trim to "X1" and
                        // match.
                        String access_code_check=item2.getAccess_code().trim();

                        if(access_code_check.equals(input.getText().toString().trim())){
                            PD.show();
                            PreferencesNorralix.setAccessCode(item2.getId(),getActivity());
                            checkJoined(item2);

                        }else{
                            showAlertError();
                        }
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:

                        break;
                }
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setCancelable(false);
        builder.setTitle(getResources().getString(R.string.access_code)).setView(dialogView)
                .setPositiveButton(getResources().getString(R.string.access_code_enter),dialogClickListener)
                .setNegativeButton(getResources().getString(R.string.access_code_cancel),dialogClickListener)
                .show();
    }

    /**
     * Shows only the error title and an OK button whose listener does nothing, so the click just
     * closes the dialog.
     */
    public void showAlertError() {

        if(PD!=null){
            PD.dismiss();
        }
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setCancelable(false);
        builder.setTitle(getResources().getString(R.string.access_code_error_title))
                .setPositiveButton("OK",dialogClickListener)

                .show();
    }


    // Volley callback
    void initVolleyCallback(){
        // Routes each response by its request type string; a selection runs meetmap_get_code, then
        // meetmap_get, then is_joined.
        mResultCallback = new IResult() {

            @Override
            public void notifySuccess(String requestType,String response) throws JSONException {
                switch(requestType){
                    case "is_joined":
                        Log.e("taipeven2", "onCreateView: "+SplashScreenActivity.EVENT_TYPE);
                        parseJsonIsJoined(response);
                        break;
                    case "meetmap_get_code":
                        // A reply that is not JSON or lacks "event_code" ends the chain here and
                        // closes the progress dialog.
                        try {
                            JSONObject ob = new JSONObject(response);
                            String code = ob.getString("event_code");
                            meetmapAPI.getMeetmap(code);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            if(PD!=null)PD.dismiss();
                        }
                        break;
                    case "meetmap_get":
                        Log.e("taipeven3", "onCreateView: "+response);
                        // Clears the cached meetmap before parsing; parseJSONGetNorralix stores
                        // the new one and sets auxMeetmap, which parseJsonIsJoined reads, so this
                        // order matters.
                        meetmapDAOImplem.delete(eventDatabase);
                        parseJSONGetNorralix(response);

                        // Runs even when the meetmap reply carried an error, in which case
                        // auxMeetmap keeps its previous value.
                        eventClicked(selectedEvent);

                        break;
                    default:
                        Toast.makeText(getActivity(), "error callback", Toast.LENGTH_SHORT).show();
                        break;
                }
            }

            @Override
            public void notifyError(String requestType,VolleyError error) {
                // Any failed request in the chain lands here; the retry dialog offers the offline
                // path only if a session row exists for the stored event id.
                if(PD!=null)PD.dismiss();
                boolean boo_sesion_exist=false;
                for (Session s:sessionArrayList){
                    if(s.getEvent()==PreferencesNorralix.getIdEvent(getActivity())){
                        boo_sesion_exist=true;
                    }
                }
                String token = PreferencesNorralix.getToken(getActivity());
                tryAgaing(boo_sesion_exist, token);
            }

        };
    }

    /**
     * Turns the join reply into a navigation step. A "total" of 0 means not joined: join mode 0
     * opens the join form, mode 1 clears the stored event id and shows a not-joined alert.
     * Otherwise "result" holds status and register_validated, which map to a state saved as the
     * event's session row and used to pick the next screen. Missing keys throw JSONException out
     * to notifySuccess.
     */
    public void parseJsonIsJoined(String response) throws JSONException {
        JSONObject reader = new JSONObject(response);

        int error = reader.getInt("total");
        reader.getString("error_name");
        if (error == 0) {
            if(auxMeetmap.getJoin_mode()==0) {
                intent = new Intent(getActivity(), JoinDynamicActivity.class);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }else if(auxMeetmap.getJoin_mode()==1) {
                PreferencesNorralix.setIdEvent(0,getContext());
                intent = null;
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setCancelable(false);
                builder.setTitle(getResources().getString(R.string.app_name))
                        .setMessage(getResources().getString(R.string.not_joined))
                        .setPositiveButton(getResources().getString(R.string.accept), null)
                        .show();
            }
        } else {
                JSONObject result = reader.getJSONObject("result");

                int status = result.getInt("status");
                int register_validated = result.getInt("register_validated");

                Log.e("TESTJOINEDD", "parseJsonIsJoined: EventItemfrag "+status);
                Log.e("TESTJOINEDD1", "parseJsonIsJoined: EventItemfrag "+register_validated);
                // Becomes 1 when a cached session exists for the stored event id, choosing an
                // update over an insert below.
                int sessionopen = 0;
                Log.e("TESTJOINEDD13", "parseJsonIsJoined: EventItemfrag " + sessionopen);
                //Check if have a session
                for (Session s : sessionArrayList) {
                    if (s.getEvent() == PreferencesNorralix.getIdEvent(getActivity())) {
                        sessionopen = 1;
                    }

                }
                // 0: not joined, 1: enter the event, 2: pending, 3: join form, 4: rejected
                int state;
                // Example: status 1 with join mode 1 and register_validated 0 gives state 2, so
                // PendingActivity opens; status 3 gives state 1 and the map splash screen; status
                // 1 with join mode 0 gives state 0.
                switch (status) {
                    case 1:
                        if(auxMeetmap.getJoin_mode()==0){
                            state = 0;
                        }else{
                            switch (register_validated) {
                                case 0:
                                    state = 2;
                                    break;
                                case 1:
                                    state = 3;
                                    break;
                                case 2:
                                    state = 4;
                                    break;
                                default:
                                    state = 0;
                                    break;
                            }
                        }

                        break;
                    case 2:
                        state = 2;
                        break;
                    case 3:
                        state = 1;
                        break;
                    default:
                        state = 0;
                        break;
                }

                // Saves the state so checkStatusOffline can route the user later without a network
                // reply.
                if (sessionopen == 1) {
                    sessionsDAOImplem.updateState(eventDatabase, getActivity(), state);
                } else {
                    Session s = new Session(PreferencesNorralix.getIdEvent(getActivity()), state);
                    sessionsDAOImplem.insert(s, eventDatabase);
                }

                // For join mode 1 and for a rejection the intent ends up null, so only an alert is
                // shown and no activity starts.
                if (state == 0) {
                    if(auxMeetmap.getJoin_mode()==0){
                        intent = new Intent(getActivity(), JoinDynamicActivity.class);
                    }else if(auxMeetmap.getJoin_mode()==1){
                        PreferencesNorralix.setIdEvent(0,getContext());
                        intent = null;
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setCancelable(false);
                        builder.setTitle(getResources().getString(R.string.app_name))
                                .setMessage(getResources().getString(R.string.not_joined))
                                .setPositiveButton(getResources().getString(R.string.accept), null)
                                .show();
                    }

                } else if(state == 1){
                    Log.e("TESTJOINEDD8", "parseJsonIsJoined: "+state);
                    intent = new Intent(getActivity(), SplashScreenMapActivity.class);
                } else if(state == 2){
                    intent = new Intent(getActivity(), PendingActivity.class);
                }else if(state == 4){
                    //Rejected

                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                    builder.setCancelable(false);
                    builder.setTitle(getResources().getString(R.string.app_name))
                            .setMessage(getResources().getString(R.string.rejected))
                            .setPositiveButton(getResources().getString(R.string.accept), new DialogInterface.OnClickListener() {
                                public void onClick(
                                        DialogInterface dialog,
                                        int which
                                ) {


                                }
                            })
                            .show();
                }else if(state == 3) {
                    intent = new Intent(getActivity(), JoinDynamicActivity.class);
                }else{
                    if(SplashScreenActivity.NEW_LOGIN==1){
                        intent = new Intent(getActivity(), ChooseCodeMailActivity.class);
                    }else{
                        intent = new Intent(getActivity(), ContainerMailActivity.class);
                    }
                }

                // Dialog closed before navigating; the dismiss after this block also covers the
                // "total" 0 path.
                if(PD!=null){
                    PD.dismiss();
                }
                if(intent!=null) {
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                }


        }
        if(PD!=null){
            PD.dismiss();
        }
    }

    /**
     * After a network error, offers a retry or a fallback. Retry restarts the whole chain from
     * getMeetmapCode. When a session row exists, the negative button opens a login screen if no
     * token is stored or the offline state check otherwise; without a session it only closes the
     * dialog.
     */
    public void tryAgaing(final boolean session_exist, final String token) {



        if(PD!=null){
            PD.dismiss();
        }
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                switch (which){
                    case DialogInterface.BUTTON_POSITIVE:
                        PD.show();
                        meetmapAPI.getMeetmapCode();
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        if(session_exist) {
                            if (PreferencesNorralix.getToken(getActivity()).equals("")) {

                                startActivity(SplashScreenActivity.NEW_LOGIN == 1 ? new Intent(getActivity(), ChooseCodeMailActivity.class) : new Intent(getActivity(), ContainerMailActivity.class));
                            }else {
                                checkStatusOffline();
                            }
                        }
                        break;
                }
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getResources().getString(R.string.try_again_title))
                .setMessage(getResources().getString(R.string.try_again_message))
                .setPositiveButton(getResources().getString(R.string.try_again_yes), dialogClickListener);
        // The negative button label depends on whether the offline path is available.
        if(session_exist) {
            builder.setNegativeButton(getResources().getString(R.string.try_again_no2), dialogClickListener);
            builder.show();
        }else{
            builder.setNegativeButton(R.string.cancel, dialogClickListener);
            builder.show();
        }


    }

    /**
     * Routes from the state saved by parseJsonIsJoined: 1 opens MapNorralixActivity directly, 2
     * the pending screen, 0 and 3 the join form, 4 a rejection alert, any other value a login
     * screen chosen by NEW_LOGIN. It is reached only when a session row was found for the stored
     * event id.
     */
    public void checkStatusOffline() {
        Log.e("TESTJOINEDD6", "parseJsonIsJoined: EventItemfrag offline ");
        if(PD!=null){
            PD.dismiss();
        }
        Session s = sessionsDAOImplem.selectSession(eventDatabase, PreferencesNorralix.getIdEvent(getActivity()));
        int status = s.getState();

        switch (status) {
            case 1:
                intent = new Intent(getActivity(), MapNorralixActivity.class);
                break;
            case 2:
                intent = new Intent(getActivity(), PendingActivity.class);
                break;
            case 0:
                intent = new Intent(getActivity(), JoinDynamicActivity.class);
                break;
            case 3:
                intent = new Intent(getActivity(), JoinDynamicActivity.class);
                break;
            case 4:
                //Rejected
                intent = null;
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setCancelable(false);
                builder.setTitle(getResources().getString(R.string.app_name))
                        .setMessage(getResources().getString(R.string.rejected))
                        .setPositiveButton(getResources().getString(R.string.accept), new DialogInterface.OnClickListener() {
                            public void onClick(
                                    DialogInterface dialog,
                                    int which
                            ) {


                            }
                        })
                        .show();
                break;
            default:
                if(SplashScreenActivity.NEW_LOGIN==1){
                    intent = new Intent(getActivity(), ChooseCodeMailActivity.class);
                }else{
                    intent = new Intent(getActivity(), ContainerMailActivity.class);
                }
                break;
        }

        if(intent!=null) {
            startActivity(intent);
        }

    }

    /**
     * Reads a meetmap reply where an "error" of 0 means success. Attendee chats and boards are
     * then wiped, "result" is parsed as a JSON object into a Meetmap, and that Meetmap replaces
     * the stored one and becomes auxMeetmap. A non-zero error leaves everything unchanged.
     */
    private void parseJSONGetNorralix(String content) throws JSONException {

        String res= " ";
        JSONObject reader = new JSONObject(content);
        int result = reader.getInt("error");
        reader.getString("error_name");

        if(result==0) {
            daoFactory.createAttendeeChatsDAOImplem().delete(eventDatabase);
            daoFactory.createBoardsDAOImplem().delete(eventDatabase);

            res = reader.getString("result");
            JSONObject obj = new JSONObject(res);
            Meetmap item2 = new Meetmap(obj,getActivity());

            // Drop the cached database instance so the meetmap is stored in a fresh one
            EventDatabase.mInstance = null;
            // Both the delete and the insert go through getInstance, so they use the freshly built
            // database instance.
            meetmapDAOImplem.delete(EventDatabase.getInstance(getActivity()));
            auxMeetmap = item2;
            meetmapDAOImplem.insert(item2, EventDatabase.getInstance(getActivity()));
        }

    }



    /**
     * Draws a divider drawable under each visible row, across the padded width of the list.
     */
    public class SimpleDividerItemDecoration extends RecyclerView.ItemDecoration {
        private Drawable mDivider;

        public SimpleDividerItemDecoration(Context context) {
            mDivider = context.getResources().getDrawable(R.drawable.recycler_events_separator);
        }

        @Override
        public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
            // The divider spans the RecyclerView's width minus its left and right padding.
            int left = parent.getPaddingLeft();
            int right = parent.getWidth() - parent.getPaddingRight();

            int childCount = parent.getChildCount();
            // Only attached children are visited, so dividers follow the rows on screen; drawing
            // in onDrawOver puts them on top of the items.
            for (int i = 0; i < childCount; i++) {
                View child = parent.getChildAt(i);

                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

                // Example: a child with bottom 200, bottom margin 8 and a divider 2 px high gets
                // vertical bounds from 208 to 210.
                int top = child.getBottom() + params.bottomMargin;
                int bottom = top + mDivider.getIntrinsicHeight();

                mDivider.setBounds(left, top, right, bottom);
                mDivider.draw(c);
            }
        }
    }

}
