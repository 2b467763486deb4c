/*
 * Loads the event's speed-meeting sessions and shows them in a list. onCreate wires the adapter
 * and calls getSpeedMeetingSessions, whose response is handed to the parseSpeedMeetingSessions
 * AsyncTask. Its doInBackground builds SPSession objects into parsedSessions. Its onPostExecute
 * then replaces both the shared list and the adapter's list, hides the spinner and sets the empty
 * page. When exactly one session comes back, the choice is skipped and SPUsersList2Activity opens
 * at once.
 */
package com.norralix.brand2019.SpeedMeetings;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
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
 * Lists the speed-meeting sessions of the event, and choosing one opens SPUsersList2Activity for
 * it. Parsed sessions are also stored in MapNorralixActivity.meeting_sessions.
 */
public class SpeedMeetingSessionsActivity extends AppCompatActivity {

    private RecyclerView recyclerView;
    private SPSessionAdapter adapter;
    /**
     * The list instance given to the adapter. It is refilled in place and never reassigned.
     */
    private ArrayList<SPSession> sessionsArrayList;
    /**
     * Initialised here, but doInBackground replaces it with a new list for each response. Only the
     * background parse writes it, and only onPostExecute reads it afterwards.
     */
    private ArrayList<SPSession> parsedSessions = new ArrayList<SPSession>();
    private EmptyPage emptyPage;
    private SpinKitView spinKitView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_speed_meeting_sessions);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(PreferencesNorralix.getColor(SpeedMeetingSessionsActivity.this)));
            getSupportActionBar().setTitle(getString(R.string.select_sesion_title));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        emptyPage = (EmptyPage) findViewById(R.id.no_sp_sessions);
        emptyPage.setTextView1(getString(R.string.sm_empty_sessions));
        emptyPage.setTextView2("");
        this.spinKitView = (SpinKitView) findViewById(R.id.speedmeeting_session_spin);

        recyclerView = (RecyclerView) findViewById(R.id.recycler_speedmeetings_sessions);
        sessionsArrayList = new ArrayList<SPSession>();

        // A tapped session is passed whole as the Serializable "session" extra. The automatic
        // single-session case in onPostExecute uses the same key.
        adapter = new SPSessionAdapter(getApplicationContext(), sessionsArrayList, false, new SPSessionAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(SPSession item) {
                Intent intent = new Intent(getApplicationContext(), SPUsersList2Activity.class);
                intent.putExtra("session", item);
                startActivity(intent);
            }
        });

        recyclerView.addItemDecoration(new SimpleDividerItemDecoration(getApplicationContext()));
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(mLayoutManager);

        recyclerView.setAdapter(adapter);

        spinKitView.setVisibility(View.VISIBLE);
        getSpeedMeetingSessions();
    }

    /**
     * Posts the session list request. Success starts a parse task on the response body. Failure
     * only hides the spinner, and the list and empty page stay as they were.
     */
    private void getSpeedMeetingSessions(){
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://events-api.example/api/index.php", new com.android.volley.Response.Listener<String>(){

            @Override
            public void onResponse(String response) {
                new parseSpeedMeetingSessions().execute(response);
            }

        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                spinKitView.setVisibility(View.GONE);
            }

        }){

            @Override
            protected Map<String, String> getParams() {
                Map<String,String> params = new HashMap<>();

                // Multi-role accounts use the _multi action. Both variants send the same event and
                // token parameters.
                if (PreferencesNorralix.getMultiRol(getApplicationContext())){
                    params.put("action", "mm_get_sessions_multi");
                } else {
                    params.put("action", "mm_get_sessions");
                }
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getApplicationContext())));
                params.put("token", PreferencesNorralix.getToken(getApplicationContext()));

                return params;
            }

        };

        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);
    }

    /**
     * Runs on the background thread. An error value other than 0 skips the results, so
     * parsedSessions stays empty and onPostExecute shows the empty page. Each result object is
     * passed whole to the SPSession constructor, together with the application context.
     */
    private void parseJSONgetSpeedMeetingSessions(String response) throws JSONException {
        JSONObject jsonObject = new JSONObject(response);

        int error = jsonObject.getInt("error");
        jsonObject.getString("error_name");

        if (error == 0){
            JSONArray jsonResults = jsonObject.getJSONArray("results");

            for (int i = 0; i < jsonResults.length(); i++) {
                JSONObject singleMeeting = jsonResults.getJSONObject(i);

                // Each session is collected in parsedSessions, which is then copied on the main
                // thread into both this screen's list and the shared
                // MapNorralixActivity.meeting_sessions, so they stay in step.
                SPSession newSession = new SPSession(singleMeeting, getApplicationContext());
                this.parsedSessions.add(newSession);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Parses the response off the main thread. strings[0] is the body, and the String result is
     * always null.
     */
    public class parseSpeedMeetingSessions extends AsyncTask<String,String,String> {

        @Override
        protected String doInBackground(String... strings) {
            // Sessions are parsed into a fresh list so both lists reflect this response only. A
            // parse failure discards the sessions read before the bad entry.
            parsedSessions = new ArrayList<SPSession>();
            try {
                parseJSONgetSpeedMeetingSessions(strings[0]);
            } catch (JSONException e) {
                e.printStackTrace();
                parsedSessions.clear();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // The shared list is cleared and refilled even when parsing produced nothing. Other
            // readers of MapNorralixActivity.meeting_sessions therefore see an empty list after an
            // error response or a failed parse.
            MapNorralixActivity.meeting_sessions.clear();
            MapNorralixActivity.meeting_sessions.addAll(parsedSessions);
            sessionsArrayList.clear();
            sessionsArrayList.addAll(parsedSessions);
            if (adapter != null) adapter.notifyDataSetChanged();

            spinKitView.setVisibility(View.GONE);

            // With a single session, open its user list directly
            if (sessionsArrayList.size() == 1){
                Intent intent = new Intent(getApplicationContext(), SPUsersList2Activity.class);
                intent.putExtra("session", sessionsArrayList.get(0));
                startActivity(intent);
            }

            // Zero sessions results from an error value other than 0, an empty results array, or a
            // parse failure, which clears the list.
            if (sessionsArrayList.size() == 0){
                emptyPage.setVisibility(View.VISIBLE);
            } else {
                emptyPage.setVisibility(View.GONE);
            }
        }
    }
}
