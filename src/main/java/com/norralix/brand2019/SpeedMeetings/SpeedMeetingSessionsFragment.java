/*
 * Posts one request for the event's sessions when the view is built and shows a spinner until the
 * reply is handled. The reply is parsed on an AsyncTask, and the result replaces, in place, both
 * the adapter's list and the static MapNorralixActivity.meeting_sessions. Network failure, a
 * non-zero error or no sessions shows the empty page. On resume the rows are redrawn and the main
 * screen's 1:1 counter is recomputed from MapNorralixActivity.meeting_sessions_notis.
 */
package com.norralix.brand2019.SpeedMeetings;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.github.ybq.android.spinkit.SpinKitView;
import com.norralix.brand2019.CustomView.SimpleDividerItemDecoration;
import com.norralix.brand2019.MapNorralixActivity;
import com.norralix.brand2019.R;
import com.norralix.brand2019.api.PreferencesNorralix;
import com.norralix.brand2019.singleton.VolleySingleton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pelvovio.norralix.com.emptypage.EmptyPage;

/**
 * The 1:1 meetings entry of the main screen: the event's speed-meeting sessions with their pending
 * badges. Choosing one (or the only one) opens its menu, MapSpeedMeetingsActivity. Parsed sessions
 * also refill MapNorralixActivity.meeting_sessions.
 */
public class SpeedMeetingSessionsFragment extends Fragment {

    private RecyclerView recyclerView;
    private SPSessionAdapter adapter;
    /**
     * The adapter keeps this list object, so it is cleared and refilled rather than reassigned.
     */
    private ArrayList<SPSession> sessionsArrayList;
    private EmptyPage emptyPage;
    private SpinKitView spinKitView;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The fragment must take part in the options menu so that onPrepareOptionsMenu runs and
        // clears the items the host activity added.
        setHasOptionsMenu(true);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        menu.clear();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.activity_speed_meeting_sessions, container, false);

        emptyPage = v.findViewById(R.id.no_sp_sessions);
        emptyPage.setTextView1(getString(R.string.sm_empty_sessions));
        emptyPage.setTextView2("");
        emptyPage.setVisibility(View.GONE);
        spinKitView = v.findViewById(R.id.speedmeeting_session_spin);

        recyclerView = v.findViewById(R.id.recycler_speedmeetings_sessions);
        sessionsArrayList = new ArrayList<>();
        adapter = new SPSessionAdapter(getContext(), sessionsArrayList, true, new SPSessionAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(SPSession spSession) {
                openSession(spSession);
            }
        });
        recyclerView.addItemDecoration(new SimpleDividerItemDecoration(getContext()));
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
        recyclerView.setAdapter(adapter);

        // The stored 1:1 value is reset to an empty string every time the view is built, before
        // the load starts.
        PreferencesNorralix.set1to1("", getActivity());

        spinKitView.setVisibility(View.VISIBLE);
        getSpeedMeetingSessions();

        return v;
    }

    private void openSession(SPSession spSession) {
        Intent intent = new Intent(getActivity(), MapSpeedMeetingsActivity.class);
        intent.putExtra("session", spSession);
        startActivity(intent);
    }

    private void getSpeedMeetingSessions() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://events-api.example/api/index.php",
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Volley delivers replies on the main thread even after the fragment has
                        // left its activity. These checks drop such replies, because the views and
                        // context would be gone.
                        if (isAdded() && getActivity() != null)
                            new parseSpeedMeetingSessions().execute(response);
                    }
                }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (isAdded() && getActivity() != null) {
                    spinKitView.setVisibility(View.GONE);
                    emptyPage.setVisibility(View.VISIBLE);
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // Multi-role users get the _multi action. Event and token are read from
                // preferences when Volley builds the request body.
                if (PreferencesNorralix.getMultiRol(getContext())) {
                    params.put("action", "mm_get_sessions_multi");
                } else {
                    params.put("action", "mm_get_sessions");
                }
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getContext())));
                params.put("token", PreferencesNorralix.getToken(getContext()));
                return params;
            }
        };

        VolleySingleton.getInstance(getContext()).addToRequestQueue(stringRequest);
    }

    /**
     * Fills the list returned in the background; the shared list is replaced on the UI thread.
     */
    private ArrayList<SPSession> parseJSONgetSpeedMeetingSessions(String response, Context context) throws JSONException {
        ArrayList<SPSession> sessions = new ArrayList<>();
        JSONObject jsonObject = new JSONObject(response);
        // Only error 0 fills the list; any other value returns it empty, which shows the empty
        // page. A reply without error_name also throws JSONException, and doInBackground then
        // returns an empty list.
        int error = jsonObject.getInt("error");
        jsonObject.getString("error_name");

        if (error == 0) {
            JSONArray results = jsonObject.getJSONArray("results");
            for (int i = 0; i < results.length(); i++) {
                // A malformed entry throws out of this method, so the sessions parsed before it
                // are discarded too.
                sessions.add(new SPSession(results.getJSONObject(i), context));
            }
        }
        return sessions;
    }

    private class parseSpeedMeetingSessions extends AsyncTask<String, String, ArrayList<SPSession>> {
        /**
         * The application context is taken on the UI thread when the task is created; the isAdded
         * check before execute() makes getContext() non-null here.
         */
        private final Context context = getContext().getApplicationContext();

        @Override
        protected ArrayList<SPSession> doInBackground(String... strings) {
            try {
                return parseJSONgetSpeedMeetingSessions(strings[0], context);
            } catch (JSONException e) {
                e.printStackTrace();
                return new ArrayList<>();
            }
        }

        @Override
        protected void onPostExecute(ArrayList<SPSession> sessions) {
            super.onPostExecute(sessions);
            // Parsing can finish after the fragment was removed; in that case nothing is touched.
            if (!isAdded() || getActivity() == null) return;

            // Clearing and refilling keeps the same static list object, so any code holding a
            // reference to it sees the new sessions.
            MapNorralixActivity.meeting_sessions.clear();
            MapNorralixActivity.meeting_sessions.addAll(sessions);
            sessionsArrayList.clear();
            sessionsArrayList.addAll(sessions);
            adapter.notifyDataSetChanged();
            spinKitView.setVisibility(View.GONE);
            // For example, zero sessions show the empty page and three sessions hide it.
            emptyPage.setVisibility(sessions.size() == 0 ? View.VISIBLE : View.GONE);

            // With a single open session, its menu opens directly
            if (sessions.size() == 1 && sessions.get(0).getClosed() != 1)
                openSession(sessions.get(0));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Badges may have changed while a session screen was open.
        adapter.notifyDataSetChanged();

        // For example, two sessions with badges 1+0 and 2+3 give a total of 6. A total of 0 clears
        // the counter text instead of showing "0".
        int total = 0;
        for (SPSession session : MapNorralixActivity.meeting_sessions_notis) {
            total += session.getNotisFeedback() + session.getNotisManage();
        }
        MapNorralixActivity.textViewMeetings1to1.setText(total == 0 ? "" : String.valueOf(total));
        // The drawer icon switches to its notification variant while the stored unread total is
        // non-zero.
        MapNorralixActivity.toggle.setHomeAsUpIndicator(PreferencesNorralix.getTotalNoRead(getActivity()) == 0 ? R.mipmap.ic_menu_drawer : R.mipmap.ic_menu_drawer_noti);
    }
}
