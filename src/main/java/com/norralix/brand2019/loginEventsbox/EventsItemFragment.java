/*
 * Lists events as a grid on tablets or a list otherwise, and on a tap runs a chain of server calls
 * that switches the app into the chosen event. enterEvent stores the event id and name, shows the
 * progress dialog and asks meetmapAPI for the event code; the shared IResult callback then chains
 * meetmap_get_code to getMeetmap, meetmap_get to storeMeetmap and isJoined, and is_joined to
 * parseJsonIsJoined, which opens the splash, pending or join screen or shows a message.
 * selectedEvent and meetmap carry state between these steps, and PD is dismissed wherever the
 * chain ends. A network error at any step offers to restart the whole chain for selectedEvent.
 */
package com.norralix.brand2019.loginEventsbox;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.norralix.brand2019.DynamicJoin.JoinDynamicActivity;
import com.norralix.brand2019.PendingActivity;
import com.norralix.brand2019.R;
import com.norralix.brand2019.SplashScreenMapActivity;
import com.norralix.brand2019.adapter.EventsGridAdapter;
import com.norralix.brand2019.api.IResult;
import com.norralix.brand2019.api.JoinedAPI;
import com.norralix.brand2019.api.MeetmapAPI;
import com.norralix.brand2019.api.PreferencesApp;
import com.norralix.brand2019.api.PreferencesNorralix;
import com.norralix.brand2019.dao.DAOFactory;
import com.norralix.brand2019.dao.MeetmapDAOImplem;
import com.norralix.brand2019.model.Event;
import com.norralix.brand2019.model.Meetmap;
import com.norralix.brand2019.sqlite.EventDatabase;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One page of events of the multi-event app. In EventsActivity the int argument is the tab (0 all,
 * 1 upcoming) and the events come as the argument; in the hub event's drawer it is a category id
 * and the page lists the stored events of that category. Tapping an event loads it and enters it
 * the way EventsBoxItemFragment does.
 */
public class EventsItemFragment extends Fragment {

    /**
     * Filled from the argument in onCreate and replaced in onCreateView outside EventsActivity;
     * the adapter and the span lookup read this same list.
     */
    private ArrayList<Event> events = new ArrayList<>();
    private int type;
    /**
     * Set by enterEvent; the is_joined request and the retry in tryAgain use it.
     */
    private Event selectedEvent;
    /**
     * A default instance until storeMeetmap replaces it; parseJsonIsJoined reads its join mode.
     */
    private Meetmap meetmap = new Meetmap();
    private ProgressDialog PD;
    private MeetmapAPI meetmapAPI;
    private JoinedAPI joinedAPI;

    public static EventsItemFragment newInstance(ArrayList<Event> eventArrayList, int type) {
        EventsItemFragment fragment = new EventsItemFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList("events", eventArrayList);
        args.putInt("type", type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing "events" entry gives null, and then the list stays empty until onCreateView.
        ArrayList<Event> list = getArguments().getParcelableArrayList("events");
        type = getArguments().getInt("type");
        if (list != null)
            events.addAll(list);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_events_item, container, false);

        PD = new ProgressDialog(getActivity());
        PD.setTitle(getResources().getString(R.string.app_name));
        PD.setCancelable(false);

        // Outside EventsActivity the page is a category of the hub: its events come from the
        // multi-event database, whose categories column holds ids like "3,7,".
        if (!(getActivity() instanceof EventsActivity)) {
            // The argument list is dropped so that only events whose categories include this
            // page's id remain.
            events.clear();
            // A categories value of "3,7," splits into "3" and "7" (split drops the trailing empty
            // piece), so type 7 matches and type 37 does not.
            for (Event event : new DAOFactory().createEventsDAOImplem().select(new EventDatabase(getActivity(), 0))) {
                if (event.getCategories() != null && Arrays.asList(event.getCategories().split(",")).contains(String.valueOf(type)))
                    events.add(event);
            }
        }

        RecyclerView recyclerView = v.findViewById(R.id.listEventsItem);
        if (PreferencesApp.isTablet(getActivity())) {
            GridLayoutManager grid = new GridLayoutManager(getActivity(), 2);
            // The separator row (id -1) spans both columns.
            grid.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // Reads the same list the adapter shows, so positions line up.
                    return events.get(position).getId() == -1 ? 2 : 1;
                }
            });
            recyclerView.setLayoutManager(grid);
        } else {
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        }
        // The adapter calls adapterClick with the tapped event.
        recyclerView.setAdapter(new EventsGridAdapter(getActivity(), events, this::adapterClick));
        // Set once from the list as built here; it does not change later.
        v.findViewById(R.id.no_events_item).setVisibility(events.isEmpty() ? View.VISIBLE : View.GONE);

        IResult callback = new IResult() {
            @Override
            public void notifySuccess(String tag, String response) throws JSONException {
                // Replies that arrive after the fragment was detached are dropped.
                if (!isAdded())
                    return;
                try {
                    switch (tag) {
                        case "meetmap_get_code":
                            // The code from this reply is passed to getMeetmap, whose reply comes
                            // back under the tag meetmap_get.
                            meetmapAPI.getMeetmap(new JSONObject(response).getString("event_code"));
                            break;
                        case "meetmap_get":
                            // On a non-zero server error storeMeetmap returns false and the chain
                            // ends with the dialog closed and no message.
                            if (storeMeetmap(response))
                                joinedAPI.isJoined(PreferencesNorralix.getToken(getActivity()), selectedEvent.getId());
                            else
                                PD.dismiss();
                            break;
                        case "is_joined":
                            // Dismissed before parsing because every outcome of is_joined ends the
                            // chain.
                            PD.dismiss();
                            parseJsonIsJoined(response);
                            break;
                    }
                } catch (JSONException e) {
                    // Malformed JSON closes the dialog, then the exception goes on to the caller
                    // of notifySuccess.
                    PD.dismiss();
                    throw e;
                }
            }

            @Override
            public void notifyError(String tag, VolleyError error) {
                // Every failed step arrives here whatever its tag, and every one offers the same
                // full retry.
                if (isAdded())
                    tryAgain();
            }
        };
        // Both APIs report to the one callback, which tells their replies apart by tag.
        meetmapAPI = new MeetmapAPI(callback, getActivity());
        joinedAPI = new JoinedAPI(callback, getActivity());
        return v;
    }

    /**
     * Opens an event: the access code is asked first when the event has one and it was not
     * entered before on this device.
     */
    public void adapterClick(Event event) {
        // The separator row is not an event and does nothing when tapped.
        if (event.getId() == -1)
            return;
        // The dialog appears only when the event needs a code and PreferencesNorralix has no
        // record of it for this event id; a correct entry sets that record, so later taps skip the
        // dialog.
        if (event.getPerms_access_code() == 1 && !PreferencesNorralix.getAccessCode(event.getId(), getActivity())) {
            View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.access_code_multievent, null);
            EditText input = dialogView.findViewById(R.id.etCategory);
            input.setHint(getResources().getString(R.string.access_code));
            input.setTextColor(Color.BLACK);
            new AlertDialog.Builder(getActivity())
                    .setCancelable(false)
                    .setTitle(getResources().getString(R.string.access_code))
                    .setView(dialogView)
                    .setPositiveButton(getResources().getString(R.string.access_code_enter), (dialog, which) -> {
                        // Both sides are trimmed, so surrounding spaces in the input are ignored;
                        // letters must match exactly in case.
                        if (event.getAccess_code().trim().equals(input.getText().toString().trim())) {
                            PreferencesNorralix.setAccessCode(event.getId(), getActivity());
                            enterEvent(event);
                        } else {
                            // A wrong code only shows an error; the event is not entered and the
                            // user must tap the event again.
                            new AlertDialog.Builder(getActivity())
                                    .setTitle(getResources().getString(R.string.access_code_error_title))
                                    .setPositiveButton("OK", null)
                                    .show();
                        }
                    })
                    .setNegativeButton(getResources().getString(R.string.access_code_cancel), null)
                    .show();
        } else {
            // Events without a code, or whose code was already entered on this device.
            enterEvent(event);
        }
    }

    private void enterEvent(Event event) {
        // Stored so the is_joined step and tryAgain know which event is being entered.
        selectedEvent = event;
        PreferencesNorralix.setTitleEvent(getActivity(), event.getName());
        // The id is saved before the chain starts; on a refused not-joined case parseJsonIsJoined
        // resets it to 0.
        PreferencesNorralix.setIdEvent(event.getId(), getActivity());
        PD.setMessage(getResources().getString(R.string.entering) + " " + event.getName());
        PD.show();
        // Starts the chain; the reply arrives in the callback under meetmap_get_code.
        meetmapAPI.getMeetmapCode();
    }

    /**
     * Stores the event's Meetmap in its own database, as EventsBoxItemFragment does.
     */
    private boolean storeMeetmap(String response) throws JSONException {
        JSONObject reader = new JSONObject(response);
        // A non-zero error returns false before anything is deleted.
        int error = reader.getInt("error");
        reader.getString("error_name");
        if (error != 0)
            return false;
        // EventDatabase.mInstance is reset only after setIdEvent has stored the new event id, and
        // before getInstance is called.
        EventDatabase.mInstance = null;
        EventDatabase eventDatabase = EventDatabase.getInstance(getActivity());
        DAOFactory daoFactory = new DAOFactory();
        // The attendee chats and boards tables are emptied, then the Meetmap table is replaced by
        // the single row built from "result".
        daoFactory.createAttendeeChatsDAOImplem().delete(eventDatabase);
        daoFactory.createBoardsDAOImplem().delete(eventDatabase);
        // "result" holds a JSON object as text, so it is parsed a second time.
        meetmap = new Meetmap(new JSONObject(reader.getString("result")), getActivity());
        MeetmapDAOImplem meetmapDAOImplem = daoFactory.createMeetmapDAO();
        meetmapDAOImplem.delete(eventDatabase);
        meetmapDAOImplem.insert(meetmap, eventDatabase);
        return true;
    }

    /**
     * Same mapping as the login screens: not joined goes to the join form (join mode 0) or is
     * refused, status 3 enters the event, pending and rejected are shown.
     */
    private void parseJsonIsJoined(String response) throws JSONException {
        JSONObject reader = new JSONObject(response);
        int total = reader.getInt("total");
        reader.getString("error_name");

        // total 0, or a status not matched below, leaves 0. Status 1 maps register_validated 0, 1,
        // 2 to states 2, 3, 4; status 2 gives 2; status 3 gives 1.
        int state = 0;
        if (total != 0) {
            JSONObject result = reader.getJSONObject("result");
            int status = result.getInt("status");
            int register_validated = result.getInt("register_validated");
            if (status == 1 && register_validated >= 0 && register_validated <= 2)
                state = register_validated + 2;
            else if (status == 2)
                state = 2;
            else if (status == 3)
                state = 1;
        }

        // State 1 saves state 1 and opens the event's splash screen.
        if (state == 1) {
            PreferencesNorralix.setState(1, getActivity());
            startActivity(new Intent(getActivity(), SplashScreenMapActivity.class));
            getActivity().overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        } else if (state == 2) {
            PreferencesNorralix.setState(2, getActivity());
            startActivity(new Intent(getActivity(), PendingActivity.class));
        } else if (state == 4) {
            showMessage(getResources().getString(R.string.rejected));
        } else if (state == 0 && meetmap.getJoin_mode() != 0) {
            PreferencesNorralix.setIdEvent(0, getActivity());
            showMessage(getResources().getString(R.string.not_joined));
        } else {
            // Reached for state 3, which saves state 4, and for state 0 with join mode 0, which
            // saves state 3; both open the join form with the token.
            PreferencesNorralix.setState(state == 0 ? 3 : 4, getActivity());
            Intent intent = new Intent(getActivity(), JoinDynamicActivity.class);
            intent.putExtra("token", PreferencesNorralix.getToken(getActivity()));
            startActivity(intent);
            getActivity().overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }
    }

    private void showMessage(String message) {
        new AlertDialog.Builder(getActivity())
                .setCancelable(false)
                .setTitle(getResources().getString(R.string.app_name))
                .setMessage(message)
                .setPositiveButton(getResources().getString(R.string.accept), null)
                .show();
    }

    /**
     * Closes the progress dialog; the yes button reruns enterEvent for the same selectedEvent from
     * the first step.
     */
    private void tryAgain() {
        PD.dismiss();
        new AlertDialog.Builder(getActivity())
                .setTitle(getResources().getString(R.string.try_again_title))
                .setMessage(getResources().getString(R.string.try_again_message))
                .setPositiveButton(getResources().getString(R.string.try_again_yes), (dialog, which) -> enterEvent(selectedEvent))
                .setNegativeButton(getResources().getString(R.string.cancel), null)
                .show();
    }
}
