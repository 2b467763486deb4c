/*
 * Shows the polls of one poll session in a list and keeps them current from the server and,
 * optionally, from socket events. Polls shown on screen are always read from a local database
 * through the poll DAO: server replies and socket messages first write to that database, then
 * loadPolls rebuilds the list the adapter shows and the pending count. The static flag
 * SplashScreenActivity.NEW_POLL picks between a per-session mode, which fetches sessions with
 * their polls and filters what is visible, and an older mode that fetches a flat poll list. While
 * resumed, a handler refreshes from the server every ten seconds unless live socket updates are in
 * use for this session. Socket listeners are registered when the view is created and removed when
 * the fragment is destroyed.
 */
package com.norralix.brand2019.polls;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.github.nkzawa.socketio.client.Socket;
import com.github.ybq.android.spinkit.SpinKitView;
import com.google.gson.Gson;
import com.norralix.brand2019.CustomView.SimpleDividerItemDecoration;
import com.norralix.brand2019.R;
import com.norralix.brand2019.SplashScreenActivity;
import com.norralix.brand2019.api.AccesPageAPI;
import com.norralix.brand2019.api.PreferencesNorralix;
import com.norralix.brand2019.dao.DAOFactory;
import com.norralix.brand2019.singleton.VolleySingleton;
import com.norralix.brand2019.sqlite.EventDatabase;
import com.norralix.brand2019.sqlite.SocketInstance;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pelvovio.norralix.com.emptypage.EmptyPage;

/**
 * Needs the arguments written by newInstance: onCreate reads them, and nearly every later step
 * uses pollSession's id.
 */
public class MapNativePollsFragment extends Fragment {
    private EmptyPage emptyPage;
    private RecyclerView recyclerView;
    private SpinKitView spinKitView;
    /**
     * The same list instance is handed to PollsAdapter, so refreshes clear and refill it in place
     * and then notify the adapter; assigning a new list after the adapter is built would leave the
     * adapter showing the old one.
     */
    private ArrayList<Poll> pollArrayList;
    private LinearLayoutManager linearLayoutManager;
    private DAOFactory daoFactory;
    private PollSessionDAOImplem pollSessionDAOImplem;
    private PollsAdapter pollsAdapter;
    EventDatabase eventDatabase;
    PollSession pollSession;
    PollsDAOImplem pollsDAOImplem;
    private TextView pollsPending;
    /**
     * Set by every loadPolls call and reset in onCreateView; onResume reads it.
     */
    private Boolean polls_loaded = false;
    /**
     * Together with the node-polls preference, decides whether socket listeners are registered and
     * whether the timed server refresh runs.
     */
    private Boolean from_agenda = false;

    /**
     * Main-thread handler for the periodic refresh; onPause clears everything posted to it.
     */
    private Handler handler = new Handler();
    private Runnable runnable;

    /**
     * Stores the session under "session" and the flag under "agenda"; onCreate reads these same
     * keys, so both sides must change together. Keeping them in the arguments bundle lets them
     * survive the fragment being re-created.
     */
    public static MapNativePollsFragment newInstance(PollSession pollSession, Boolean from_agenda){
        MapNativePollsFragment mapNativePollsFragment =  new MapNativePollsFragment();
        Bundle args = new Bundle();
        args.putSerializable("session", pollSession);
        args.putBoolean("agenda", from_agenda);
        mapNativePollsFragment.setArguments(args);
        return mapNativePollsFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments returns null for a fragment built without newInstance, and this line would
        // then throw.
        pollSession = (PollSession) getArguments().getSerializable("session");
        from_agenda = getArguments().getBoolean("agenda");
    }

    @Override
    public void onAttach(@NonNull Activity context) {
        super.onAttach(context);
        // Only in the older, non-NEW_POLL mode does the fragment take part in the options menu,
        // and onPrepareOptionsMenu then clears the menu, so the host's items are hidden while this
        // fragment is shown.
        if(!SplashScreenActivity.NEW_POLL) {
            setHasOptionsMenu(true);
        }
    }

    @Override
    public void onPrepareOptionsMenu(@NonNull Menu menu) {
        super.onPrepareOptionsMenu(menu);
        if(!SplashScreenActivity.NEW_POLL) {
            menu.clear();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Removes every pending callback on this handler, which stops the refresh loop posted in
        // onResume; without it the loop keeps calling the server while paused. The 100 ms show
        // handlers below use their own Handler instances and are not removed here.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Shows what is stored right away, before any network reply; it needs the views from
        // onCreateView, which runs before onResume.
        loadPolls();

        // loadPolls has just set polls_loaded to true, so this test comes down to NEW_POLL. The
        // fetch is skipped when socket listeners are live for this session, that is when
        // from_agenda and the node-polls preference are both true.
        if (SplashScreenActivity.NEW_POLL && polls_loaded) {
            if(!from_agenda || !PreferencesNorralix.getNodePolls(getActivity())) {
                getPollSessions();
            }
        }

        // First run is 5 seconds after resume, then every 10 seconds. The run re-posts itself only
        // inside the condition, so once socket mode is on the loop ends at that run. The
        // preference is read again on each run, and NEW_POLL picks the session fetch or the flat
        // poll fetch.
        handler.postDelayed(runnable = new Runnable() {
            @Override
            public void run() {
                if(!from_agenda || !PreferencesNorralix.getNodePolls(getActivity())){
                    if (SplashScreenActivity.NEW_POLL) {
                        getPollSessions();
                    } else {
                        getPolls();
                    }
                    handler.postDelayed(this, 10000);
                }
            }
        }, 5000);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_map_native_polls, container, false);

        // The DAOs and database are set up with the view, so they exist before the initial load
        // and initSocket below, which both use them.
        daoFactory = new DAOFactory();
        eventDatabase = EventDatabase.getInstance(getActivity());
        pollsDAOImplem = daoFactory.createPollsDAOImplem();
        pollSessionDAOImplem = daoFactory.createPollSessionDAOImplem();
        // Cleared for each new view; the next loadPolls sets it again.
        polls_loaded = false;

        pollsPending = rootView.findViewById(R.id.polls_pending);
        emptyPage = rootView.findViewById(R.id.no_polls);
        spinKitView = rootView.findViewById(R.id.spin_kit_polls);
        recyclerView = rootView.findViewById(R.id.recycler_polls);
        pollArrayList = new ArrayList<>();
        linearLayoutManager = new LinearLayoutManager(getActivity());

        // Tapping a poll records an interaction for its id, then opens DetailPollActivity with the
        // poll, its id, this fragment's session id and a from_agenda extra that is always true,
        // whatever this fragment's own flag holds.
        pollsAdapter = new PollsAdapter(getActivity(), pollArrayList, new PollsAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(Poll poll) {
                new AccesPageAPI(getContext(), 56).addInteractionContent(poll.getId());
                Intent detailPollIntent = new Intent(getActivity(), DetailPollActivity.class);
                detailPollIntent.putExtra("poll", poll);
                detailPollIntent.putExtra("id", poll.getId());
                detailPollIntent.putExtra("pollSession", pollSession.getId());
                detailPollIntent.putExtra("from_agenda", true);
                startActivity(detailPollIntent);
            }
        });

        recyclerView.setAdapter(pollsAdapter);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.addItemDecoration(new SimpleDividerItemDecoration(getActivity()));
        pollsAdapter.notifyDataSetChanged();

        // Initial fill: NEW_POLL from the agenda fetches sessions from the server, whose parse
        // ends in loadPolls; NEW_POLL otherwise only shows stored polls; the older mode fetches
        // the flat list. onResume runs next and may fetch again, so opening the screen can start
        // two requests.
        if (SplashScreenActivity.NEW_POLL) {
            if(from_agenda){
                getPollSessions();
            } else{
                loadPolls();
            }
        } else {
            getPolls();
        }

        // Registered after the DAOs and views exist, because the listeners write to the database
        // and call loadPolls.
        initSocket();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // onDestroy runs before onDetach, so getActivity still returns the host here for the
        // preference reads in disconnectSocket.
        disconnectSocket();
    }

    /**
     * Must check the same condition and build exactly the same event names as initSocket. off with
     * only a name removes every listener for that name on the shared socket, so a mismatch would
     * leave listeners firing after this fragment is gone. For event 12 and session 3 the combined
     * name is polls_received_12_3.
     */
    public void disconnectSocket() {
        if(from_agenda && PreferencesNorralix.getNodePolls(getActivity())){
            Socket mSocket =  SocketInstance.getInstance();
            if(mSocket!=null){
                // NEW_SOCKETS selects one combined event per session; otherwise there are eight
                // separate events, one per kind of change.
                if(SplashScreenActivity.NEW_SOCKETS){
                    mSocket.off("polls_received_" + PreferencesNorralix.getIdEvent(getActivity()) + "_" + pollSession.getId());
                } else {
                    String EVENT_ADD = "poll_add_received_" + PreferencesNorralix.getIdEvent(getActivity())   + "_" + pollSession.getId();
                    String EVENT_EDIT = "poll_edit_received_" + PreferencesNorralix.getIdEvent(getActivity()) + "_" + pollSession.getId();
                    String EVENT_PLAY = "poll_play_received_" + PreferencesNorralix.getIdEvent(getActivity()) + "_" + pollSession.getId();
                    String EVENT_SHOW = "poll_show_received_" + PreferencesNorralix.getIdEvent(getActivity()) + "_" + pollSession.getId();
                    String EVENT_SHOW_RESULTS = "poll_show_results_received_" + PreferencesNorralix.getIdEvent(getActivity()) + "_" + pollSession.getId();
                    String EVENT_CLOSED = "poll_closed_received_" + PreferencesNorralix.getIdEvent(getActivity()) + "_" + pollSession.getId();
                    String EVENT_CHANGED_STATE = "poll_change_state_received_" + PreferencesNorralix.getIdEvent(getActivity()) + "_" + pollSession.getId();
                    String EVENT_DELETE = "poll_delete_received_" + PreferencesNorralix.getIdEvent(getActivity()) + "_" + pollSession.getId();

                    mSocket.off(EVENT_ADD);
                    mSocket.off(EVENT_EDIT);
                    mSocket.off(EVENT_PLAY);
                    mSocket.off(EVENT_SHOW);
                    mSocket.off(EVENT_SHOW_RESULTS);
                    mSocket.off(EVENT_CLOSED);
                    mSocket.off(EVENT_CHANGED_STATE);
                    mSocket.off(EVENT_DELETE);
                }
            }
        }
    }

    /**
     * Listens only when opened from the agenda with the node-polls preference on, and only if
     * SocketInstance already holds a socket. Each listener is called on the socket's thread and
     * moves to the main thread with runOnUiThread, because loadPolls updates views.
     */
    public void initSocket() {
        if(from_agenda && PreferencesNorralix.getNodePolls(getActivity())) {
            Socket mSocket =  SocketInstance.getInstance();
            if(mSocket!=null) {
                if(SplashScreenActivity.NEW_SOCKETS){
                    // Clears earlier listeners for this name first; initSocket runs on every
                    // onCreateView, so without this each recreated view would add another listener
                    // and each message would be handled several times.
                    mSocket.off("polls_received_" + PreferencesNorralix.getIdEvent(getActivity()) + "_" + pollSession.getId());
                    mSocket.on("polls_received_" + PreferencesNorralix.getIdEvent(getActivity()) + "_" + pollSession.getId(), args -> getActivity().runOnUiThread(() -> {
                        // The payload is a JSON string whose action field picks the case below; an
                        // action not listed matches no case and changes nothing. Malformed JSON or
                        // a missing field ends in the catch at the bottom.
                        String data = String.valueOf(args[0]);

                        try {
                            JSONObject obj = new JSONObject(data);
                            switch (obj.getString("action")){
                                case "add":
                                    // The poll arrives as a JSON string inside the poll field, so
                                    // it is parsed a second time. A new poll is stored with hidden
                                    // 1, and loadPolls lists only polls with hidden 0 and state 0,
                                    // so it stays off screen until a play or show message unhides
                                    // it.
                                    obj = new JSONObject(obj.getString("poll"));
                                    Gson gsonAdd = new Gson();

                                    Poll pollAdd = new Poll(obj, gsonAdd);
                                    pollAdd.setSession(pollSession.getId());
                                    pollAdd.setHidden(1);

                                    pollsDAOImplem.insert(pollAdd, eventDatabase);
                                    loadPolls();
                                    break;
                                case "edit":
                                    // The server copy replaces the stored poll, but my_vote is
                                    // carried over from the stored poll with the same id, so a
                                    // vote already cast stays recorded and getPollsPending does
                                    // not count the poll as pending again.
                                    obj = new JSONObject(obj.getString("poll"));
                                    Gson gsonEdit = new Gson();

                                    Poll pollEdit = new Poll(obj, gsonEdit);
                                    pollEdit.setSession(pollSession.getId());

                                    for (Poll poll : pollsDAOImplem.selectBySession(eventDatabase, pollSession.getId())) {
                                        if (poll.getId() == pollEdit.getId()) {
                                            pollEdit.setMy_vote(poll.getMy_vote());
                                            break;
                                        }
                                    }

                                    pollsDAOImplem.insert(pollEdit, eventDatabase);
                                    loadPolls();

                                    // Broadcast under update_poll_ plus the poll id, carrying the
                                    // new poll, to any local receiver registered for that one
                                    // poll.
                                    Intent intentEdit = new Intent("update_poll_" + pollEdit.getId());
                                    intentEdit.putExtra("poll", pollEdit);
                                    LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intentEdit);
                                    break;
                                case "play":
                                    // poll_id names the poll and value is the new play state. Only
                                    // value 1 also clears hidden, so starting a poll makes it
                                    // visible; any other value keeps hidden as stored. An id with
                                    // no stored poll in this session changes nothing, and
                                    // loadPolls still runs.
                                    int pollId = obj.getInt("poll_id");
                                    int play = obj.getInt("value");

                                    for (Poll poll : pollsDAOImplem.selectBySession(eventDatabase, pollSession.getId())) {
                                        if (poll.getId() == pollId) {
                                            poll.setPlay(play);
                                            if(play == 1){
                                                poll.setHidden(0);
                                            }
                                            pollsDAOImplem.insert(poll, eventDatabase);
                                            break;
                                        }
                                    }

                                    loadPolls();
                                    break;
                                case "show":
                                    // obj is reassigned in other cases, so it is not effectively
                                    // final and the lambda cannot capture it; this copy can be.
                                    // The work runs 100 ms later through a new Handler made on the
                                    // main thread, which onPause does not cancel.
                                    JSONObject objShow = obj;
                                    new Handler().postDelayed((Runnable) () -> {
                                        try {
                                            int show = objShow.getInt("value");
                                            JSONObject objPoll = new JSONObject(objShow.getString("poll"));
                                            Gson gson = new Gson();
                                            Poll poll = new Poll(objPoll, gson);
                                            boolean polls_session_exists = false;
                                            poll.setSession(pollSession.getId());
                                            // value becomes the hidden flag: 0 shows the poll, 1
                                            // hides it.
                                            poll.setHidden(show);

                                            // If the poll is already stored, only that stored
                                            // copy's hidden flag changes and it is written back,
                                            // so its other fields stay as stored; the parsed poll
                                            // is written only when no stored poll has its id.
                                            for (Poll poll_current_session : pollsDAOImplem.selectBySession(eventDatabase, pollSession.getId())) {
                                                if (poll_current_session.getId() == poll.getId()) {
                                                    polls_session_exists = true;
                                                    poll.setMy_vote(poll_current_session.getMy_vote());
                                                    poll.setState(poll_current_session.getState());
                                                    poll_current_session.setHidden(show);
                                                    pollsDAOImplem.insert(poll_current_session, eventDatabase);
                                                    break;
                                                }
                                            }
                                            if(polls_session_exists == false){
                                                pollsDAOImplem.insert(poll, eventDatabase);
                                            }
                                            loadPolls();
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }, 100);
                                    break;
                                case "show_results":
                                    // value becomes the results flag, and the broadcast carries
                                    // force true only when value is 1.
                                    int resultsPollId = obj.getInt("poll_id");
                                    int showResults = obj.getInt("value");

                                    for (Poll poll : pollsDAOImplem.selectBySession(eventDatabase, pollSession.getId())) {
                                        if (poll.getId() == resultsPollId) {
                                            poll.setResults(showResults);
                                            pollsDAOImplem.insert(poll, eventDatabase);

                                            Intent intentResults = new Intent("update_poll_" + poll.getId());
                                            intentResults.putExtra("poll", poll);
                                            if(showResults == 1) {
                                                intentResults.putExtra("force", true);
                                            }
                                            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intentResults);
                                            break;
                                        }
                                    }

                                    loadPolls();
                                    break;
                                case "close":
                                    // value is stored as the closed flag and the updated poll is
                                    // broadcast for its id; loadPolls does not filter on closed,
                                    // so a closed poll stays in the list.
                                    int id = obj.getInt("poll_id");
                                    int closed = obj.getInt("value");

                                    for (Poll poll : pollsDAOImplem.selectBySession(eventDatabase, pollSession.getId())) {
                                        if (poll.getId() == id) {
                                            poll.setClosed(closed);
                                            pollsDAOImplem.insert(poll, eventDatabase);

                                            Intent intentResults = new Intent("update_poll_" + poll.getId());
                                            intentResults.putExtra("poll", poll);
                                            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intentResults);
                                            break;
                                        }
                                    }

                                    loadPolls();
                                    break;
                                case "change_state":
                                    // value is read before obj is replaced by the inner poll
                                    // object, since only the outer object holds it. The server
                                    // copy is stored with this state, keeping my_vote and hidden
                                    // from the stored poll; any state other than 0 drops it from
                                    // the list on loadPolls.
                                    int state = obj.getInt("value");
                                    obj = new JSONObject(obj.getString("poll"));
                                    Gson gsonChangeState = new Gson();

                                    Poll pollChangeState = new Poll(obj, gsonChangeState);
                                    pollChangeState.setSession(pollSession.getId());
                                    pollChangeState.setState(state);

                                    for (Poll poll : pollsDAOImplem.selectBySession(eventDatabase, pollSession.getId())) {
                                        if (poll.getId() == pollChangeState.getId()) {
                                            pollChangeState.setMy_vote(poll.getMy_vote());
                                            pollChangeState.setHidden(poll.getHidden());
                                            break;
                                        }
                                    }

                                    pollsDAOImplem.insert(pollChangeState, eventDatabase);
                                    loadPolls();
                                    break;
                                case "delete":
                                    // Searches pollArrayList, which in NEW_POLL mode holds only
                                    // visible polls, not the database, so a poll that is hidden or
                                    // already in another state is not updated. Setting state 4
                                    // removes a listed poll on loadPolls, which keeps only state
                                    // 0.
                                    int pollDeleteId = obj.getInt("poll_id");
                                    for (Poll poll : pollArrayList) {
                                        if (poll.getId() == pollDeleteId) {
                                            poll.setState(4);
                                            pollsDAOImplem.insert(poll, eventDatabase);
                                            break;
                                        }
                                    }
                                    loadPolls();
                                    break;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }));
                } else {
                    // Older format: eight events whose arguments are positional. Names are built
                    // as in disconnectSocket, with the event id and then the session id.
                    String EVENT_ADD = "poll_add_received_" + PreferencesNorralix.getIdEvent(getActivity())   + "_" + pollSession.getId();
                    String EVENT_EDIT = "poll_edit_received_" + PreferencesNorralix.getIdEvent(getActivity()) + "_" + pollSession.getId();
                    String EVENT_PLAY = "poll_play_received_" + PreferencesNorralix.getIdEvent(getActivity()) + "_" + pollSession.getId();
                    String EVENT_SHOW = "poll_show_received_" + PreferencesNorralix.getIdEvent(getActivity()) + "_" + pollSession.getId();
                    String EVENT_SHOW_RESULTS = "poll_show_results_received_" + PreferencesNorralix.getIdEvent(getActivity()) + "_" + pollSession.getId();
                    String EVENT_CLOSED = "poll_closed_received_" + PreferencesNorralix.getIdEvent(getActivity()) + "_" + pollSession.getId();
                    String EVENT_CHANGED_STATE = "poll_change_state_received_" + PreferencesNorralix.getIdEvent(getActivity()) + "_" + pollSession.getId();
                    String EVENT_DELETE = "poll_delete_received_" + PreferencesNorralix.getIdEvent(getActivity()) + "_" + pollSession.getId();

                    // Same removal before registering as for the combined event above, for the
                    // same reason.
                    mSocket.off(EVENT_ADD);
                    mSocket.off(EVENT_EDIT);
                    mSocket.off(EVENT_PLAY);
                    mSocket.off(EVENT_SHOW);
                    mSocket.off(EVENT_SHOW_RESULTS);
                    mSocket.off(EVENT_CLOSED);
                    mSocket.off(EVENT_CHANGED_STATE);
                    mSocket.off(EVENT_DELETE);

                    mSocket.on(EVENT_ADD, args -> getActivity().runOnUiThread(() -> {
                        // The fragment may have been detached between the socket callback and this
                        // main-thread run; the handler then does nothing.
                        if(!isAdded() || getActivity() == null) return;
                        String data = String.valueOf(args[0]);
                        try {
                            JSONObject obj = new JSONObject(data);
                            Gson gson = new Gson();

                            Poll poll = new Poll(obj, gson);
                            poll.setSession(pollSession.getId());
                            // Hidden as in the combined add case, so it appears only after a play
                            // or show event.
                            poll.setHidden(1);

                            pollsDAOImplem.insert(poll, eventDatabase);
                            loadPolls();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }));
                    mSocket.on(EVENT_EDIT, args -> getActivity().runOnUiThread(() -> {
                        if(!isAdded() || getActivity() == null) return;
                        String data = String.valueOf(args[0]);
                        try {
                            JSONObject obj = new JSONObject(data);
                            Gson gson = new Gson();

                            Poll pollEdit = new Poll(obj, gson);
                            pollEdit.setSession(pollSession.getId());

                            // Keeps the stored my_vote, as in the combined edit case.
                            for (Poll poll : pollsDAOImplem.selectBySession(eventDatabase, pollSession.getId())) {
                                if (poll.getId() == pollEdit.getId()) {
                                    pollEdit.setMy_vote(poll.getMy_vote());
                                    break;
                                }
                            }

                            pollsDAOImplem.insert(pollEdit, eventDatabase);
                            loadPolls();

                            Intent intent = new Intent("update_poll_" + pollEdit.getId());
                            intent.putExtra("poll", pollEdit);
                            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }));
                    mSocket.on(EVENT_PLAY, args -> getActivity().runOnUiThread(() -> {
                        if(!isAdded() || getActivity() == null) return;
                        // args[0] is the poll id and args[1] the play value, each read through its
                        // string form; parseInt throws NumberFormatException for non-numeric
                        // input, and nothing here catches it.
                        int pollId = Integer.parseInt(String.valueOf(args[0]));
                        int play = Integer.parseInt(String.valueOf(args[1]));

                        for (Poll poll : pollsDAOImplem.selectBySession(eventDatabase, pollSession.getId())) {
                            if (poll.getId() == pollId) {
                                poll.setPlay(play);
                                if(play == 1){
                                    poll.setHidden(0);
                                }
                                pollsDAOImplem.insert(poll, eventDatabase);
                                break;
                            }
                        }

                        loadPolls();
                    }));
                    mSocket.on(EVENT_SHOW, args -> getActivity().runOnUiThread(() -> {
                        if(!isAdded() || getActivity() == null) return;
                        // Same 100 ms delay and merge rules as the combined show case; args[0] is
                        // the poll JSON and args[1] the hidden value.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                int show = Integer.parseInt(String.valueOf(args[1]));
                                String data = String.valueOf(args[0]);

                                try {
                                    JSONObject obj = new JSONObject(data);
                                    Gson gson = new Gson();

                                    Poll poll = new Poll(obj, gson);
                                    poll.setSession(pollSession.getId());
                                    poll.setHidden(show);
                                    boolean polls_session_exists = false;
                                    for (Poll poll_current_session : pollsDAOImplem.selectBySession(eventDatabase, pollSession.getId())) {
                                        if (poll_current_session.getId() == poll.getId()) {
                                            polls_session_exists = true;
                                            poll.setMy_vote(poll_current_session.getMy_vote());
                                            poll.setState(poll_current_session.getState());
                                            poll_current_session.setHidden(show);
                                            pollsDAOImplem.insert(poll_current_session, eventDatabase);
                                            break;
                                        }
                                    }
                                    if(polls_session_exists == false){
                                        pollsDAOImplem.insert(poll, eventDatabase);
                                    }
                                    loadPolls();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }, 100);
                    }));
                    mSocket.on(EVENT_SHOW_RESULTS, args -> getActivity().runOnUiThread(() -> {
                        if(!isAdded() || getActivity() == null) return;
                        // Same rules as the combined show_results case, with id and value as
                        // positional arguments.
                        int pollId = Integer.parseInt(String.valueOf(args[0]));
                        int showResults = Integer.parseInt(String.valueOf(args[1]));

                        for (Poll poll : pollsDAOImplem.selectBySession(eventDatabase, pollSession.getId())) {
                            if (poll.getId() == pollId) {
                                poll.setResults(showResults);
                                pollsDAOImplem.insert(poll, eventDatabase);

                                Intent intent = new Intent("update_poll_" + poll.getId());
                                intent.putExtra("poll", poll);
                                if(showResults == 1) {
                                    intent.putExtra("force", true);
                                }
                                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                                break;
                            }
                        }

                        loadPolls();
                    }));
                    mSocket.on(EVENT_CLOSED, args -> getActivity().runOnUiThread(() -> {
                        if(!isAdded() || getActivity() == null) return;
                        // Same as the combined close case: the flag is stored and the poll
                        // broadcast, but it stays listed.
                        int pollId = Integer.parseInt(String.valueOf(args[0]));
                        int closed = Integer.parseInt(String.valueOf(args[1]));

                        for (Poll poll : pollsDAOImplem.selectBySession(eventDatabase, pollSession.getId())) {
                            if (poll.getId() == pollId) {
                                poll.setClosed(closed);
                                pollsDAOImplem.insert(poll, eventDatabase);

                                Intent intent = new Intent("update_poll_" + poll.getId());
                                intent.putExtra("poll", poll);
                                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                                break;
                            }
                        }

                        loadPolls();
                    }));
                    mSocket.on(EVENT_CHANGED_STATE, args -> getActivity().runOnUiThread(() -> {
                        if(!isAdded() || getActivity() == null) return;
                        // args[1] is the state and args[0] the poll JSON; merged as in the
                        // combined change_state case.
                        int state = Integer.parseInt(String.valueOf(args[1]));
                        String data = String.valueOf(args[0]);

                        try {
                            JSONObject obj = new JSONObject(data);
                            Gson gson = new Gson();

                            Poll poll = new Poll(obj, gson);
                            poll.setSession(pollSession.getId());
                            poll.setState(state);

                            for (Poll pollFor : pollsDAOImplem.selectBySession(eventDatabase, pollSession.getId())) {
                                if (pollFor.getId() == poll.getId()) {
                                    poll.setMy_vote(pollFor.getMy_vote());
                                    poll.setHidden(pollFor.getHidden());
                                    break;
                                }
                            }

                            pollsDAOImplem.insert(poll, eventDatabase);
                            loadPolls();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }));
                    mSocket.on(EVENT_DELETE, args -> getActivity().runOnUiThread(() -> {
                        if(!isAdded() || getActivity() == null) return;
                        int pollId = Integer.parseInt(String.valueOf(args[0]));
                        // As in the combined delete case, only polls in the displayed list are
                        // found.
                        for (Poll poll : pollArrayList) {
                            if (poll.getId() == pollId) {
                                poll.setState(4);
                                pollsDAOImplem.insert(poll, eventDatabase);
                                break;
                            }
                        }
                        loadPolls();
                    }));
                }
            }
        }
    }

    /**
     * Rebuilds the displayed list from the database and refreshes the empty page and pending
     * count. In NEW_POLL mode it reads this session's polls and keeps those with hidden 0 and
     * state 0: of three stored polls, one with hidden 1 and one with state 4, only the third is
     * listed. In the older mode every stored poll is listed, unfiltered and not limited to this
     * session. Must run on the main thread after onCreateView.
     */
    final void loadPolls() {
        polls_loaded = true;
        spinKitView.setVisibility(View.GONE);
        if (SplashScreenActivity.NEW_POLL) {
            pollArrayList.clear();
            // The session's polls are queried twice, once for this size check and once for the
            // loop below. The empty page shows both when nothing is stored and when every stored
            // poll is filtered out.
            if (pollsDAOImplem.selectBySession(eventDatabase, pollSession.getId()).size() == 0) {
                emptyPage.setVisibility(View.VISIBLE);
            } else {
                emptyPage.setVisibility(View.GONE);

                pollArrayList.clear();
                for (Poll poll : pollsDAOImplem.selectBySession(eventDatabase, pollSession.getId())) {
                    if(poll.getHidden() == 0 && poll.getState() == 0) {
                        pollArrayList.add(poll);
                    }
                }
                pollsAdapter.notifyDataSetChanged();
                spinKitView.setVisibility(View.GONE);
                if (pollArrayList.size() == 0) {
                    emptyPage.setVisibility(View.VISIBLE);
                } else {
                    emptyPage.setVisibility(View.GONE);
                }
                // Called after the list is rebuilt, so the count matches what is shown.
                getPollsPending();
            }
        } else {
            pollArrayList.clear();
            if (pollsDAOImplem.select(eventDatabase).size() == 0) {
                emptyPage.setVisibility(View.VISIBLE);
            } else {
                emptyPage.setVisibility(View.GONE);
                pollArrayList.clear();
                pollArrayList.addAll(pollsDAOImplem.select(eventDatabase));
                pollsAdapter.notifyDataSetChanged();
                spinKitView.setVisibility(View.GONE);
                if (pollArrayList.size() == 0) {
                    emptyPage.setVisibility(View.VISIBLE);
                } else {
                    emptyPage.setVisibility(View.GONE);
                }
                getPollsPending();
            }
        }
    }


    /**
     * Posts form fields action poll_get_list, event id, token and os through the shared Volley
     * queue. A reply is parsed off the main thread by parsePolls; on a network error the stored
     * polls are shown instead, if the fragment is still attached.
     */
    private void getPolls() {
        StringRequest request = new StringRequest(Request.Method.POST, "https://polls-api.example/api/index.php", new Response.Listener<String>()
        {
            @Override
            public void onResponse(String response) {
                // Each reply starts a new AsyncTask; execute runs them one at a time on
                // AsyncTask's serial executor, so overlapping replies are handled in order.
                new parsePolls().execute(response);
            }
        },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if(getActivity() == null || !isAdded()) {
                            return;
                        }
                        loadPolls();
                    }
                }
        )
        {
            @Override
            protected Map<String, String> getParams()
            {
                // Volley calls getParams when it builds the request body; the preferences are read
                // at that point.
                Map<String, String> params = new HashMap<>();
                params.put("action", "poll_get_list");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getActivity())));
                params.put("token", PreferencesNorralix.getToken(getActivity()));
                params.put("os","android");
                return params;
            }
        };

        VolleySingleton.getInstance(getActivity()).addToRequestQueue(request);
    }

    /**
     * error 0 means success; error and error_name are both read with throwing getters, so a reply
     * missing either stores no poll. Each poll's order is its 1-based position: the third result
     * gets 3.
     */
    private void parseJSONgetPolls(String JSON) throws JSONException {
        Gson gson = new Gson();
        JSONObject jsonObject = new JSONObject(JSON);
        int error = jsonObject.getInt("error");
        String error_name = jsonObject.getString("error_name");

        if(error == 0){
            JSONArray results = jsonObject.getJSONArray("results");
            for(int i = 0; i < results.length(); i++){
                JSONObject obj = results.getJSONObject(i);
                Poll poll = new Poll(obj, gson);
                poll.setOrder(i+1);
                pollsDAOImplem.insert(poll, eventDatabase);
            }
        }
    }

    /**
     * doInBackground runs on a worker thread and onPostExecute on the main thread, which is where
     * the list and views are touched.
     */
    private class parsePolls extends AsyncTask<String,String,String> {
        @Override
        protected String doInBackground(String... strings) {
            try {
                // The stored polls are deleted before parsing, so a reply with a non-zero error,
                // or one that fails to parse, leaves the table empty or holding only the polls
                // inserted before the failure.
                pollsDAOImplem.delete(eventDatabase);
                parseJSONgetPolls(strings[0]);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // The reply may arrive after the fragment has left its activity; nothing is shown
            // then.
            if(getActivity() == null || !isAdded()) {
                return;
            }

            // pollArrayList is refilled here on the main thread from the stored polls.
            pollArrayList.clear();
            pollArrayList.addAll(pollsDAOImplem.select(eventDatabase));
            pollsAdapter.notifyDataSetChanged();
            spinKitView.setVisibility(View.GONE);
            if(pollArrayList.size() == 0){
                emptyPage.setVisibility(View.VISIBLE);
            } else {
                emptyPage.setVisibility(View.GONE);
            }
            getPollsPending();
        }
    }

    /**
     * Same request shape as getPolls, but for action poll_get_sessions and with the device
     * language added. An error shows the no-internet toast and falls back to the stored polls.
     */
    private void getPollSessions() {
        StringRequest request = new StringRequest(Request.Method.POST, "https://polls-api.example/api/index.php", new Response.Listener<String>()
        {
            @Override
            public void onResponse(final String response) {
                new parsePollSessions().execute(response);
            }
        },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if(!isAdded() || getActivity() == null) {
                            return;
                        }
                        Toast.makeText(getActivity(), "" + getActivity().getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                        loadPolls();
                    }
                }
        )
        {
            @Override
            protected Map<String, String> getParams()
            {
                Map<String, String>  params = new HashMap<>();
                params.put("action", "poll_get_sessions");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getActivity())));
                params.put("token", PreferencesNorralix.getToken(getActivity()));
                // getLanguage gives the language code only, such as fr for a French locale,
                // without the country.
                params.put("lang", Locale.getDefault().getLanguage());
                params.put("os","android");
                return params;
            }
        };

        VolleySingleton.getInstance(getActivity()).addToRequestQueue(request);
    }

    /**
     * Every session field read with getInt or getString is required. A missing field throws, which
     * aborts the parse before any row is replaced.
     */
    private void parseJSONgetPollSessions(String JSON) throws JSONException {
        JSONObject jsonObject = new JSONObject(JSON);
        Gson gson = new Gson();
        int error = jsonObject.getInt("error");
        String error_name = jsonObject.getString("error_name");

        if(error == 0){
            ArrayList<PollSession> pollSessionsToInsert = new ArrayList<>();
            ArrayList<Poll> pollsToInsert = new ArrayList<>();
            JSONArray results = jsonObject.getJSONArray("results");
            for(int i = 0; i < results.length(); i++){
                // This local pollSession hides the fragment's field of the same name inside the
                // loop, so the session id set on each poll below is the parsed session's, not the
                // displayed one.
                PollSession pollSession = new PollSession();
                JSONObject obj = results.getJSONObject(i);
                pollSession.setId(obj.getInt("id"));
                pollSession.setName(obj.getString("name"));
                pollSession.setDate(obj.getString("date"));
                pollSession.setLocation(obj.getString("location"));
                pollSession.setStreaming_content(obj.getString("streaming_content"));
                pollSession.setStreaming_platform(obj.getString("streaming_platform"));
                pollSession.setTime_end(obj.getString("time_end"));
                pollSession.setTime_start(obj.getString("time_start"));
                // Sessions get their 1-based position in results.
                pollSession.setOrder(i+1);
                pollSessionsToInsert.add(pollSession);

                JSONArray polls = obj.getJSONArray("polls");
                for (int j = 0; j < polls.length(); j++){
                    JSONObject objP = polls.getJSONObject(j);
                    Poll poll = new Poll(objP, gson);
                    // A poll's order is its session's position, not its own: every poll in the
                    // second session gets 2.
                    poll.setOrder(i+1);
                    poll.setSession(pollSession.getId());
                    pollsToInsert.add(poll);
                }
            }
            pollSessionDAOImplem.replaceAll(pollSessionsToInsert, eventDatabase);
            pollsDAOImplem.replaceAll(pollsToInsert, eventDatabase);
        }
    }

    /**
     * Both tables are cleared once a response with error 0 has fully parsed, so it replaces them.
     * Otherwise the stored rows stay, and loadPolls shows them.
     */
    private class parsePollSessions extends AsyncTask<String,String,String> {
        @Override
        protected String doInBackground(String... strings) {
            try {
                parseJSONgetPollSessions(strings[0]);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Skipped if detached; otherwise loadPolls runs whether or not the parse succeeded, so
            // the stored polls are shown either way.
            if(!isAdded() || getActivity() == null) {
                return;
            }
            loadPolls();
        }
    }

    /**
     * Counts polls in the displayed list whose my_vote is 0 and writes the count before the
     * polls_pending text: 4 listed polls with one voted give 3. Polls filtered out by loadPolls
     * are not counted.
     */
    public void getPollsPending(){
        int count = 0;
        for (Poll poll:pollArrayList){
            if(poll.getMy_vote() == 0){
                count++;
            }
        }

        pollsPending.setText(count + " " + getActivity().getResources().getString(R.string.polls_pending));
    }
}
