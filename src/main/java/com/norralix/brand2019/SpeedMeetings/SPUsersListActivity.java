/*
 * Shows the attendees of one speed-meeting session in a list. onCreate sets up the action bar,
 * empty page, database access and adapter, then starts getSpeedMeetingList; its success or error
 * handler refills MapNorralixActivity.my_meetings where it can and then calls
 * getSpeedMeetingUsers. The users response is parsed by the parseSpeedMeetingUsers AsyncTask,
 * which resolves each returned attendee id through the attendee DAO against the local
 * EventDatabase. Its onPostExecute copies the result into the adapter's list and sets the empty
 * page and spinner. Tapping a row opens DetailAttendeeActivity when the message permission is set,
 * and the message action opens MessageActivity.
 */
package com.norralix.brand2019.SpeedMeetings;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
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
import com.norralix.brand2019.DetailAttendeeActivity;
import com.norralix.brand2019.MapNorralixActivity;
import com.norralix.brand2019.R;
import com.norralix.brand2019.adapter.AttendeeAdapterRecycler;
import com.norralix.brand2019.api.PreferencesNorralix;
import com.norralix.brand2019.dao.AttendeeDAOImplem;
import com.norralix.brand2019.dao.DAOFactory;
import com.norralix.brand2019.messages.MessageActivity;
import com.norralix.brand2019.model.Attendee;
import com.norralix.brand2019.singleton.VolleySingleton;
import com.norralix.brand2019.sqlite.EventDatabase;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pelvovio.norralix.com.emptypage.EmptyPage;

/**
 * Lists the attendees of one speed-meeting session, passed in the "session" extra. Before the
 * attendees are requested, the shared meeting list in MapNorralixActivity is reloaded, so the two
 * requests always run in that order.
 */
public class SPUsersListActivity extends AppCompatActivity {

    private RecyclerView recyclerView;
    private AttendeeAdapterRecycler adapter;
    /**
     * The list object handed to the adapter in onCreate. onPostExecute refills it in place with
     * clear and addAll instead of reassigning it, so the instance given to the adapter stays the
     * one that holds the data.
     */
    private ArrayList<Attendee> attendeeArrayList;
    /**
     * Scratch list written by the background parse and read in onPostExecute. AsyncTask runs
     * onPostExecute after doInBackground returns, so the main thread sees the finished list. A new
     * instance is created for each response.
     */
    private ArrayList<Attendee> parsedAttendees;
    private EmptyPage emptyPage;
    private SpinKitView spinKitView;
    /**
     * Read from the "session" extra. Its name titles the action bar, its id is sent as the
     * "session" request parameter, and the whole object is forwarded to the detail screen.
     */
    private SPSession session;
    /**
     * Built from DAOFactory in onCreate and used on the background thread to turn each attendee id
     * from the server into an Attendee read from eventDatabase.
     */
    private AttendeeDAOImplem attendeeDAOImplem;
    private DAOFactory daoFactory;
    private EventDatabase eventDatabase;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_spusers_list);

        Intent intent = getIntent();
        this.session = (SPSession) intent.getSerializableExtra("session");

        if (getSupportActionBar() != null) {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(PreferencesNorralix.getColor(SPUsersListActivity.this)));
            getSupportActionBar().setTitle(session.getName());
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        emptyPage = (EmptyPage) findViewById(R.id.no_users_sp);
        emptyPage.setTextView1(getString(R.string.sm_empty_attendees));
        emptyPage.setTextView2("");

        this.spinKitView = (SpinKitView) findViewById(R.id.speedmeeting_user_spin);

        eventDatabase = EventDatabase.getInstance(getApplicationContext());
        daoFactory = new DAOFactory();
        attendeeDAOImplem = daoFactory.createAttendeeDAO();

        recyclerView = (RecyclerView) findViewById(R.id.recycler_speedmeetings_users);
        attendeeArrayList = new ArrayList<Attendee>();
        // Rows come from attendeeArrayList, which starts empty and is filled only after the users
        // response has been parsed.
        adapter = new AttendeeAdapterRecycler(getApplicationContext(), attendeeArrayList, new AttendeeAdapterRecycler.OnItemClickListener() {
            @Override
            public void onItemClick(Attendee item, CircleImageView iv) {
                // A row tap does nothing unless the message permission preference is set. When it
                // is set, the detail screen receives a one-element list with index 0, so only this
                // attendee is reachable there, along with isMeeting 1, the session and the
                // attendee id.
                if (PreferencesNorralix.getPermsMessages(getApplicationContext())){
                    ArrayList<Attendee> listaAtt = new ArrayList<>();
                    listaAtt.add(item);

                    Intent intent = new Intent(getApplicationContext(), DetailAttendeeActivity.class);
                    intent.putExtra("listaAttendees", listaAtt);
                    intent.putExtra("indexAttendee", 0);
                    intent.putExtra("isMeeting", 1);
                    intent.putExtra("meetingSession", session);
                    intent.putExtra("meetingAtt", item.getId());
                    startActivity(intent);
                }
            }

            @Override
            public void openMessageAttendee(Attendee item) {
                // Unlike the row tap, this path does not check the message permission. It passes
                // the attendee's id, name, image value and the attendee object in a Bundle, with
                // "detail" set to "detailActivity".
                Intent intent = new Intent(getApplicationContext(), MessageActivity.class);

                Bundle bundle = new Bundle();
                bundle.putInt("idUser", item.getId());
                bundle.putString("name", item.getName(getApplicationContext()));
                bundle.putString("urlImage", item.getImg(getApplicationContext()));
                bundle.putSerializable("attendee", item);
                bundle.putString("detail", "detailActivity");

                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        recyclerView.addItemDecoration(new SimpleDividerItemDecoration(getApplicationContext()));
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(mLayoutManager);

        recyclerView.setAdapter(adapter);

        // The spinner is hidden only by onPostExecute or by the users request's error handler. A
        // failure of the meetings request leaves it visible, because that path goes on to request
        // the users.
        spinKitView.setVisibility(View.VISIBLE);
        getSpeedMeetingList();
    }

    /**
     * Posts the request for the session's users. A successful response hands the raw body to a new
     * parseSpeedMeetingUsers task. A network or server error hides the spinner and shows the empty
     * page, and the list keeps whatever it already held.
     */
    private void getSpeedMeetingUsers(){
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://events-api.example/api/index.php", new com.android.volley.Response.Listener<String>(){

            @Override
            public void onResponse(String response) {
                Log.e("sp_list", "onResponse: " + response);
                new parseSpeedMeetingUsers().execute(response);
            }

        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                spinKitView.setVisibility(View.GONE);
                emptyPage.setVisibility(View.VISIBLE);
            }

        }){

            @Override
            protected Map<String, String> getParams() {
                Map<String,String> params = new HashMap<>();
                // Multi-role accounts use the _multi action. Both variants send the same event,
                // token and session parameters.
                if (PreferencesNorralix.getMultiRol(getApplicationContext())){
                    params.put("action", "mm_get_session_users_multi");
                } else {
                    params.put("action", "mm_get_session_users");
                }
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getApplicationContext())));
                params.put("token", PreferencesNorralix.getToken(getApplicationContext()));
                params.put("session", String.valueOf(session.getId()));

                return params;
            }

        };

        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);
    }

    /**
     * Runs on the background thread. The results array holds bare attendee ids, not objects, and
     * each id is looked up in the local database. An id whose lookup yields an attendee with id 0
     * is skipped. Example: for results [12, 40], if only 12 yields a nonzero id, one row is shown.
     * When error is other than 0, nothing is added.
     */
    private void parseJSONgetSpeedMeetingUsers(String response) throws JSONException {
        JSONObject jsonObject = new JSONObject(response);

        int error = jsonObject.getInt("error");
        jsonObject.getString("error_name");

        if (error == 0){
            JSONArray jsonResults = jsonObject.getJSONArray("results");

            for (int i = 0; i < jsonResults.length(); i++){
                int idAttendee = jsonResults.getInt(i);
                Attendee newAttendee = attendeeDAOImplem.selectAttendee(eventDatabase, idAttendee);
                if (newAttendee.getId() != 0) {
                    this.parsedAttendees.add(newAttendee);
                }
            }
        }
    }

    /**
     * Reloads the current user's meetings into the shared MapNorralixActivity.my_meetings before
     * the session users are loaded. Both the success listener and the error listener continue to
     * getSpeedMeetingUsers, so the attendees are requested even if the meeting list fails. Neither
     * listener continues once the activity is finishing.
     */
    private void getSpeedMeetingList(){
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://events-api.example/api/index.php", new com.android.volley.Response.Listener<String>(){

            @Override
            public void onResponse(String response) {
                try {
                    // The shared list is emptied before parsing. A response with error other than
                    // 0 leaves it empty, and a parse failure leaves only the meetings read before
                    // the bad entry.
                    MapNorralixActivity.my_meetings.clear();
                    parseJSONgetSpeedMeetingList(response);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Once the screen is finishing, no second request is sent and no parse task is
                // started for its views.
                if( isFinishing() ) { return;}
                getSpeedMeetingUsers();
            }

        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if( isFinishing() ) { return;}
                getSpeedMeetingUsers();
            }

        }){

            @Override
            protected Map<String, String> getParams() {
                Map<String,String> params = new HashMap<>();
                params.put("action", "mm_get_meetings");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getApplicationContext())));
                params.put("token", PreferencesNorralix.getToken(getApplicationContext()));

                return params;
            }

        };

        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);
    }

    /**
     * Copies each field of every result object into a SpeedMeeting and appends it to
     * MapNorralixActivity.my_meetings. A missing key or a wrong type throws JSONException, which
     * ends the loop. Meetings already appended stay in the list.
     */
    private void parseJSONgetSpeedMeetingList(String response) throws JSONException {
        JSONObject jsonObject = new JSONObject(response);

        int error = jsonObject.getInt("error");
        jsonObject.getString("error_name");

        if (error == 0){
            JSONArray jsonResults = jsonObject.getJSONArray("results");

            for (int i = 0; i < jsonResults.length(); i++) {
                JSONObject singleMeeting = jsonResults.getJSONObject(i);

                SpeedMeeting singleMeetingObj = new SpeedMeeting();

                int id = singleMeeting.getInt("id");
                String date = singleMeeting.getString("date");
                String timeStart = singleMeeting.getString("time_start");
                String timeEnd = singleMeeting.getString("time_end");
                String comment = singleMeeting.getString("comment");
                int status = singleMeeting.getInt("status");
                int user = singleMeeting.getInt("user");
                String sender = singleMeeting.getString("sender");
                String table = singleMeeting.getString("table");
                int session = singleMeeting.getInt("session");

                // Statuses from 4 upwards are treated as status 1
                if (status >= 4){
                    status = 1;
                }

                singleMeetingObj.setId(id);
                singleMeetingObj.setDate(date);
                singleMeetingObj.setTime_end(timeEnd);
                singleMeetingObj.setTime_start(timeStart);
                singleMeetingObj.setComment(comment);
                singleMeetingObj.setStatus(status);
                singleMeetingObj.setUser(user);
                singleMeetingObj.setSender(sender);
                singleMeetingObj.setTable(table);
                singleMeetingObj.setSession(session);
                MapNorralixActivity.my_meetings.add(singleMeetingObj);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's up arrow only closes this screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Moves the attendee parse, including the database lookups, off the main thread. The response
     * body arrives as strings[0], and the String result is not used.
     */
    public class parseSpeedMeetingUsers extends AsyncTask<String,String,String> {

        @Override
        protected String doInBackground(String... strings) {
            // Parsing fills a fresh list, so each response replaces the attendees instead of adding
            // to them. On a parse failure it keeps only the attendees added before the bad entry.
            parsedAttendees = new ArrayList<Attendee>();
            try {
                parseJSONgetSpeedMeetingUsers(strings[0]);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            attendeeArrayList.clear();
            attendeeArrayList.addAll(parsedAttendees);
            Log.e("sp_list", "onPostExecute: " + attendeeArrayList.size());

            if (adapter != null) adapter.notifyDataSetChanged();

            // The empty page is shown for any empty result: error other than 0, no ids, ids that
            // did not resolve, or a parse failure on the first entry.
            if (attendeeArrayList.size() == 0){
                emptyPage.setVisibility(View.VISIBLE);
            } else {
                emptyPage.setVisibility(View.GONE);
            }

            spinKitView.setVisibility(View.GONE);
        }
    }

}
