/*
 * Lists the user's meetings from a local table kept in step with the server, and is the base class
 * for the meeting-slots list. onCreateView shows the stored rows, or fetches them on the first
 * open of the session. A fetch posts action() to the API and parses the reply off the main thread
 * into newMeeting() objects. It replaces the stored rows through deleteStored and store, marks the
 * list loaded, and reloads it through selectStored. Every path ends in loadMeetings, which refills
 * meetingArrayList in place and clears the spinner and refresh indicator. The protected hooks let
 * a subclass swap the layout, action, flag, storage and detail screen.
 */
package com.norralix.brand2019.Meetings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.github.ybq.android.spinkit.SpinKitView;
import com.norralix.brand2019.CustomView.SimpleDividerItemDecoration;
import com.norralix.brand2019.R;
import com.norralix.brand2019.api.ParseLocalTime;
import com.norralix.brand2019.api.PreferencesApp;
import com.norralix.brand2019.api.PreferencesNorralix;
import com.norralix.brand2019.dao.AttendeeDAOImplem;
import com.norralix.brand2019.dao.DAOFactory;
import com.norralix.brand2019.dao.MeetingsDAOImplem;
import com.norralix.brand2019.model.Attendee;
import com.norralix.brand2019.model.Meeting;
import com.norralix.brand2019.singleton.VolleySingleton;
import com.norralix.brand2019.sqlite.EventDatabase;
import com.squareup.picasso.Picasso;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import de.hdodenhof.circleimageview.CircleImageView;
import pelvovio.norralix.com.emptypage.EmptyPage;

/**
 * The user's meeting requests, sent and received (table meetings), refreshed from meeting_get_all
 * on the first open and on pull-to-refresh. A row opens DetailMeetingActivity; when it reports a
 * change the list is fetched again.
 */
public class MapMeetingsFragment extends Fragment {

    /**
     * Protected so subclasses can pass it to their own DAOs. It is set only in onCreateView, so
     * the storage hooks must not run before the view exists.
     */
    protected EventDatabase eventDatabase;
    private MeetingsDAOImplem meetingsDAOImplem;
    private AttendeeDAOImplem attendeeDAOImplem;

    /**
     * Backs the adapter. Only loadMeetings clears and refills it; it is never replaced, so the
     * adapter always reads the current contents.
     */
    private ArrayList<Meeting> meetingArrayList = new ArrayList<>();
    private MeetingsAdapter meetingsAdapter;
    private SpinKitView spinKitView;
    private SwipeRefreshLayout refreshLayout;
    private EmptyPage emptyPage;

    public MapMeetingsFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Lets onPrepareOptionsMenu run, which removes the host's menu items.
        setHasOptionsMenu(true);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        menu.clear();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A subclass layout from layout() must still contain every view id looked up below.
        View view = inflater.inflate(layout(), container, false);

        eventDatabase = EventDatabase.getInstance(getActivity());
        DAOFactory daoFactory = new DAOFactory();
        meetingsDAOImplem = daoFactory.createMeetingsDAOImplem();
        attendeeDAOImplem = daoFactory.createAttendeeDAO();

        spinKitView = view.findViewById(R.id.spin_kit_meetings);
        refreshLayout = view.findViewById(R.id.swipeRefreshMeetings);
        emptyPage = view.findViewById(R.id.no_meetings);

        RecyclerView recyclerView = view.findViewById(R.id.recycler_meetings);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.addItemDecoration(new SimpleDividerItemDecoration(getActivity()));
        meetingsAdapter = new MeetingsAdapter();
        recyclerView.setAdapter(meetingsAdapter);

        // A pull always fetches from the server, whatever the loaded flag says.
        refreshLayout.setOnRefreshListener(() -> getMeetings());

        // Once loaded in this session, the stored meetings are shown without a request.
        if (isLoaded()) {
            new loadMeetings().execute();
        } else {
            // The spinner covers only the first fetch; a pull shows its own refresh indicator
            // instead.
            spinKitView.setVisibility(View.VISIBLE);
            getMeetings();
        }

        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 1 is the one each row uses to open the detail screen. The list is fetched again
        // only when that screen returns OK with changed set to true, so backing out of it changes
        // nothing.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK && data != null && data.getBooleanExtra("changed", false)) {
            getMeetings();
        }
    }

    private void getMeetings() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://events-api.example/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Volley delivers on the main thread even after the user has left; the
                        // reply is then dropped.
                        if (isAdded() && getActivity() != null) {
                            new parseMeetings().execute(response);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Offline, the stored meetings are shown.
                        if (isAdded() && getActivity() != null) {
                            Toast.makeText(getActivity(), getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                            new loadMeetings().execute();
                        }
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                // Form fields. The event id and token come from stored preferences, and lang is
                // the device language code, such as "en".
                Map<String, String> params = new HashMap<>();
                params.put("action", action());
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getActivity())));
                params.put("token", PreferencesNorralix.getToken(getActivity()));
                params.put("os", "android");
                params.put("lang", Locale.getDefault().getLanguage());
                return params;
            }
        };
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(stringRequest);
    }

    /**
     * Each result: id, date ("yyyy-MM-dd"), time_start, time_end ("HH:mm:ss"), location, comment,
     * status, user_get, user_set, user (the other attendee) and sender ("me" when I asked). The
     * table is replaced only on error 0.
     */
    private void parseJSONgetMeetings(String response) throws JSONException {
        JSONObject jsonObject = new JSONObject(response);
        // error and error_name must both be present, or the parse throws and counts as a failed
        // fetch.
        int error = jsonObject.getInt("error");
        jsonObject.getString("error_name");

        // On a nonzero error the stored meetings stay as they were, but the reply still counts as
        // parsed, so the list is marked loaded.
        if (error == 0) {
            JSONArray results = jsonObject.getJSONArray("results");
            // Every row is parsed before the table is touched, so a malformed row leaves the old
            // meetings in place.
            ArrayList<Meeting> parsed = new ArrayList<>();
            for (int i = 0; i < results.length(); i++) {
                JSONObject item = results.getJSONObject(i);
                Meeting meeting = newMeeting();
                meeting.setId(item.getInt("id"));
                meeting.setDate(item.getString("date"));
                meeting.setTime_start(item.getString("time_start"));
                meeting.setTime_end(item.getString("time_end"));
                meeting.setLocation(item.getString("location"));
                meeting.setComment(item.getString("comment"));
                meeting.setStatus(item.getInt("status"));
                meeting.setUser_get(item.getInt("user_get"));
                meeting.setUser_set(item.getInt("user_set"));
                meeting.setUser(item.getInt("user"));
                meeting.setSender(item.getString("sender"));
                // Keeps the server's sequence, counting from 1: the first result gets order 1.
                meeting.setOrder(i + 1);
                parsed.add(meeting);
            }
            // Runs on the background thread. Deleting first makes meetings removed on the server
            // disappear locally.
            deleteStored();
            for (Meeting meeting : parsed) {
                store(meeting);
            }
        }
    }

    private class parseMeetings extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... strings) {
            try {
                parseJSONgetMeetings(strings[0]);
            } catch (JSONException e) {
                // The loaded flag then stays unset, so the next open fetches again. The stored
                // rows are still reloaded below.
                e.printStackTrace();
                return null;
            }
            return "ok";
        }

        @Override
        protected void onPostExecute(String s) {
            if (isAdded() && getActivity() != null) {
                if (s != null) {
                    setLoaded();
                }
                new loadMeetings().execute();
            }
        }
    }

    private class loadMeetings extends AsyncTask<String, String, ArrayList<Meeting>> {
        @Override
        protected ArrayList<Meeting> doInBackground(String... strings) {
            // Copied into a list of Meeting so a subclass may return a list of a Meeting subtype.
            return new ArrayList<>(selectStored());
        }

        @Override
        protected void onPostExecute(ArrayList<Meeting> meetings) {
            // Guards against the task finishing after the fragment has gone.
            if (isAdded() && getActivity() != null) {
                meetingArrayList.clear();
                meetingArrayList.addAll(meetings);
                meetingsAdapter.notifyDataSetChanged();
                spinKitView.setVisibility(View.GONE);
                refreshLayout.setRefreshing(false);
                // The empty page shows only when no meetings are stored.
                emptyPage.setVisibility(meetingArrayList.size() == 0 ? View.VISIBLE : View.GONE);
            }
        }
    }

    // What MeetingSlots.MapMeetingsSlotsFragment, the same list over the meeting slots, replaces.
    protected int layout() { return R.layout.fragment_map_meetings; }
    /**
     * The API action whose results parseJSONgetMeetings reads.
     */
    protected String action() { return "meeting_get_all"; }
    /**
     * The session flag onCreateView reads; setLoaded sets it only after a reply parses.
     */
    protected boolean isLoaded() { return PreferencesApp.getMeetsOpen(getActivity()); }
    protected void setLoaded() { PreferencesApp.setMeetsOpen(getActivity(), true); }
    /**
     * Creates the object each parsed row fills, so a subclass can store its own Meeting type.
     */
    protected Meeting newMeeting() { return new Meeting(); }
    /**
     * deleteStored, store and selectStored must work on the same table, so a subclass overrides
     * them together.
     */
    protected void deleteStored() { meetingsDAOImplem.delete(eventDatabase); }
    protected void store(Meeting meeting) { meetingsDAOImplem.insert(meeting, eventDatabase); }
    protected ArrayList<? extends Meeting> selectStored() { return meetingsDAOImplem.select(eventDatabase); }
    /**
     * The screen opened for a row, with the meeting as the "meeting" extra and request code 1.
     */
    protected Class<?> detailActivity() { return DetailMeetingActivity.class; }

    /** One row per meeting: the other attendee, the day and hour, and the status. */
    private class MeetingsAdapter extends RecyclerView.Adapter<MeetingsAdapter.MyViewHolder> {

        class MyViewHolder extends RecyclerView.ViewHolder {
            CircleImageView photo;
            TextView name, date, status;

            MyViewHolder(View view) {
                super(view);
                photo = view.findViewById(R.id.item_meeting_photo);
                name = view.findViewById(R.id.item_meeting_name);
                date = view.findViewById(R.id.item_meeting_date);
                status = view.findViewById(R.id.item_meeting_status);
            }
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new MyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recycler_meeting, parent, false));
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {
            final Meeting meeting = meetingArrayList.get(position);
            Context context = holder.itemView.getContext();
            // The other attendee is looked up in the local attendee table on every bind.
            Attendee user = attendeeDAOImplem.selectAttendee(eventDatabase, meeting.getUser());

            holder.name.setText(user.getName(context) + " " + user.getLastName(context));
            // A recycled row may still have an image load pending. Cancelling it and resetting to
            // the default avatar keeps a previous meeting's photo from showing. A photo loads only
            // when the attendee has an image address.
            Picasso.get().cancelRequest(holder.photo);
            holder.photo.setImageResource(R.mipmap.ic_flat_avatar);
            if (!user.getImg(context).equals("")) {
                Picasso.get().load(user.getImg(context)).into(holder.photo);
            }
            // A time_start of "09:30:00" shows as "09:30" after the day and month; a value without
            // a colon, such as "9", shows as "9:00".
            String[] time = meeting.getTime_start().split(":");
            holder.date.setText(ParseLocalTime.parseDateDayMonth(meeting.getDate()).trim() + ", " + time[0] + ":" + (time.length > 1 ? time[1] : "00"));
            holder.status.setText(statusText(context, meeting.getStatus(), meeting.getSender()));

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), detailActivity());
                    intent.putExtra("meeting", meeting);
                    // Called on the fragment, so the reply reaches this fragment's
                    // onActivityResult.
                    startActivityForResult(intent, 1);
                }
            });
        }

        @Override
        public int getItemCount() {
            return meetingArrayList.size();
        }
    }

    /** Status 0 is a request sent by me or waiting for my answer, 1 accepted, 2 declined. */
    protected String statusText(Context context, int status, String sender) {
        // "me".equals also covers a null sender, which counts as waiting for my answer. Any status
        // other than 0 or 1 shows as declined, so a subclass must handle its extra codes first, as
        // the slots list does for 3.
        switch (status) {
            case 0:
                return context.getString("me".equals(sender) ? R.string.meeting_pending : R.string.meeting_to_answer);
            case 1:
                return context.getString(R.string.meeting_accepted);
            default:
                return context.getString(R.string.meeting_declined);
        }
    }
}
