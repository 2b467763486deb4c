package com.norralix.brand2019.SpeedMeetings;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.text.HtmlCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.github.ybq.android.spinkit.SpinKitView;
import com.norralix.brand2019.DetailAttendeeActivity;
import com.norralix.brand2019.MapNorralixActivity;
import com.norralix.brand2019.R;
import com.norralix.brand2019.api.PreferencesNorralix;
import com.norralix.brand2019.dao.AttendeeDAOImplem;
import com.norralix.brand2019.dao.DAOFactory;
import com.norralix.brand2019.messages.MessageActivity;
import com.norralix.brand2019.model.Attendee;
import com.norralix.brand2019.singleton.VolleySingleton;
import com.norralix.brand2019.sqlite.EventDatabase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pelvovio.norralix.com.emptypage.EmptyPage;

/**
 * My 1:1 meetings. "screen" 1 lists the pending requests (received, then sent) to accept, decline
 * or cancel; "screen" 2 is the calendar of accepted meetings by day, with feedback afterwards and
 * the video call during the meeting. With a "session" extra only that session's meetings show.
 * "activated" false shows the list without actions.
 */
public class SPListMeetingsActivity extends AppCompatActivity {

    private RecyclerView recyclerView;
    private SPListAdapter adapter;
    private ArrayList<SpeedMeeting> meetingsArrayList;
    private ArrayList<SPSession> sessionsArrayList;
    private EmptyPage emptyPage;
    private SpinKitView spinKitView;
    private ProgressDialog progressDialog;

    private SPSession session;
    private int screen;

    private EventDatabase eventDatabase;
    private AttendeeDAOImplem attendeeDAOImplem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sp_list_meetings);

        session = (SPSession) getIntent().getSerializableExtra("session");
        screen = getIntent().getIntExtra("screen", 1);
        boolean activated = getIntent().getBooleanExtra("activated", true);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(PreferencesNorralix.getColor(this)));
            getSupportActionBar().setTitle(getString(screen == 2 ? R.string.sm_title_meeting_calendar : R.string.sm_title_my_requests));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        TextView instructions = findViewById(R.id.sp_list_instructions);
        String text = PreferencesNorralix.getSMInstructions(this);
        if (text.equals("")) {
            instructions.setVisibility(View.GONE);
        } else {
            instructions.setText(HtmlCompat.fromHtml(text, HtmlCompat.FROM_HTML_MODE_LEGACY));
        }

        emptyPage = findViewById(R.id.no_sp_meetings);
        emptyPage.setTextView1(getString(R.string.sm_empty_meetings));
        emptyPage.setTextView2("");
        emptyPage.setVisibility(View.GONE);
        spinKitView = findViewById(R.id.sp_list_spin);

        progressDialog = new ProgressDialog(this);
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);

        eventDatabase = EventDatabase.getInstance(getApplicationContext());
        attendeeDAOImplem = new DAOFactory().createAttendeeDAO();

        // The video-call check looks the meeting's session up in this list.
        sessionsArrayList = new ArrayList<>();
        if (session != null) {
            sessionsArrayList.add(session);
        } else {
            sessionsArrayList.addAll(MapNorralixActivity.meeting_sessions);
        }

        meetingsArrayList = new ArrayList<>();
        recyclerView = findViewById(R.id.recycler_sp_list);
        adapter = new SPListAdapter(this, activated, meetingsArrayList, sessionsArrayList, attendeeDAOImplem, eventDatabase, new SPListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(SpeedMeeting item) {
                Attendee attendee = attendeeDAOImplem.selectAttendee(eventDatabase, item.getUser());
                if (!PreferencesNorralix.getPermsMessages(getApplicationContext()) || attendee.getId() == 0) return;

                ArrayList<Attendee> lista = new ArrayList<>();
                lista.add(attendee);
                Intent intent = new Intent(getApplicationContext(), DetailAttendeeActivity.class);
                intent.putExtra("indexAttendee", 0);
                intent.putExtra("listaAttendees", lista);
                intent.putExtra("single", 1);
                startActivity(intent);
            }

            @Override
            public void acceptMeeting(SpeedMeeting item) {
                progressDialog.show();
                setStatus(item, 1);
            }

            @Override
            public void declineMeeting(SpeedMeeting item) {
                Attendee attendee = attendeeDAOImplem.selectAttendee(eventDatabase, item.getUser());
                new AlertDialog.Builder(SPListMeetingsActivity.this)
                        .setMessage(getString(R.string.cancel_meeting_title) + " " + attendee.getName(getApplicationContext()) + " " + attendee.getLastName(getApplicationContext()) + " ?")
                        .setPositiveButton(getString(R.string.yes), (dialog, which) -> {
                            progressDialog.show();
                            setStatus(item, 2);
                        })
                        .setNegativeButton(getString(R.string.no), null)
                        .show();
            }

            @Override
            public void sendMessage(SpeedMeeting item) {
                Attendee attendee = attendeeDAOImplem.selectAttendee(eventDatabase, item.getUser());
                Intent intent = new Intent(getApplicationContext(), MessageActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("idUser", attendee.getId());
                bundle.putString("name", attendee.getName(getApplicationContext()));
                bundle.putString("urlImage", attendee.getImg(getApplicationContext()));
                bundle.putSerializable("attendee", attendee);
                bundle.putString("detail", "detailActivity");
                intent.putExtras(bundle);
                startActivity(intent);
            }

            @Override
            public void giveFeedback(SpeedMeeting item) {
                // Yes: the meeting took place and is rated (state 1); no: a reason is asked (state 2).
                new AlertDialog.Builder(SPListMeetingsActivity.this)
                        .setMessage(getString(R.string.feedback_title))
                        .setPositiveButton(getString(R.string.yes), (dialog, which) -> openFeedback(item, 1))
                        .setNegativeButton(getString(R.string.no), (dialog, which) -> openFeedback(item, 2))
                        .show();
            }

            @Override
            public void createCall(SpeedMeeting item) {
                progressDialog.show();
                createVideoCall(item);
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        recyclerView.setAdapter(adapter);

        spinKitView.setVisibility(View.VISIBLE);
        getSpeedMeetingList();
    }

    private void openFeedback(SpeedMeeting item, int state) {
        Intent intent = new Intent(getApplicationContext(), SMFeedbackActivity.class);
        intent.putExtra("state", state);
        intent.putExtra("meeting", item);
        startActivityForResult(intent, 100);
    }

    private void getSpeedMeetingList() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://events-api.example/api/index.php",
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (isFinishing()) return;
                        try {
                            parseJSONgetSpeedMeetingList(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        showMeetings();
                    }
                }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (isFinishing()) return;
                progressDialog.dismiss();
                Toast.makeText(getApplicationContext(), getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                showMeetings();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("action", "mm_get_meetings");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getApplicationContext())));
                params.put("token", PreferencesNorralix.getToken(getApplicationContext()));
                return params;
            }
        };

        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);
    }

    /**
     * Refills MapNorralixActivity.my_meetings with all my meetings (statuses from 4 up count as 1).
     */
    private void parseJSONgetSpeedMeetingList(String response) throws JSONException {
        JSONObject jsonObject = new JSONObject(response);
        int error = jsonObject.getInt("error");
        jsonObject.getString("error_name");

        if (error == 0) {
            MapNorralixActivity.my_meetings.clear();
            JSONArray results = jsonObject.getJSONArray("results");
            for (int i = 0; i < results.length(); i++) {
                JSONObject item = results.getJSONObject(i);
                SpeedMeeting meeting = new SpeedMeeting();
                meeting.setId(item.getInt("id"));
                meeting.setDate(item.getString("date"));
                meeting.setTime_start(item.getString("time_start"));
                meeting.setTime_end(item.getString("time_end"));
                meeting.setComment(item.getString("comment"));
                int status = item.getInt("status");
                meeting.setStatus(status >= 4 ? 1 : status);
                meeting.setUser(item.getInt("user"));
                meeting.setSender(item.getString("sender"));
                meeting.setTable(item.getString("table"));
                meeting.setSession(item.getInt("session"));
                meeting.setFeedback(item.optInt("feedback", 0));
                meeting.setFeedback_done(item.optInt("feedback_done", 0));
                MapNorralixActivity.my_meetings.add(meeting);
            }
        }
    }

    /**
     * Builds the rows from MapNorralixActivity.my_meetings: screen 1 pending requests under a
     * received and a sent header (status 8 rows), screen 2 accepted meetings under day rows
     * (status 9, the local date in comment), both in time order.
     */
    private void showMeetings() {
        ArrayList<SpeedMeeting> selected = new ArrayList<>();
        for (SpeedMeeting meeting : MapNorralixActivity.my_meetings) {
            if (session != null && meeting.getSession() != session.getId()) continue;
            if (meeting.getStatus() == (screen == 2 ? 1 : 0)) selected.add(meeting);
        }
        Collections.sort(selected, (a, b) -> (a.getDateLocal(this) + a.getTimeStartLocal(this)).compareTo(b.getDateLocal(this) + b.getTimeStartLocal(this)));

        meetingsArrayList.clear();
        if (screen == 2) {
            String day = "";
            for (SpeedMeeting meeting : selected) {
                if (!meeting.getDateLocal(this).equals(day)) {
                    day = meeting.getDateLocal(this);
                    meetingsArrayList.add(row(9, day));
                }
                meetingsArrayList.add(meeting);
            }
        } else {
            addRequests(selected, "he", getString(R.string.sm_requests_received));
            addRequests(selected, "me", getString(R.string.sm_requests_sent));
        }

        adapter.notifyDataSetChanged();
        spinKitView.setVisibility(View.GONE);
        progressDialog.dismiss();
        emptyPage.setVisibility(meetingsArrayList.size() == 0 ? View.VISIBLE : View.GONE);
    }

    private void addRequests(ArrayList<SpeedMeeting> selected, String sender, String title) {
        boolean header = false;
        for (SpeedMeeting meeting : selected) {
            if (!meeting.getSender().equals(sender)) continue;
            if (!header) {
                meetingsArrayList.add(row(8, title));
                header = true;
            }
            meetingsArrayList.add(meeting);
        }
    }

    private SpeedMeeting row(int status, String text) {
        SpeedMeeting row = new SpeedMeeting();
        row.setStatus(status);
        row.setComment(text);
        return row;
    }

    /**
     * mm_set: status 1 accepts, 2 declines or cancels. The list is reloaded after a success.
     */
    private void setStatus(SpeedMeeting meeting, int status) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://events-api.example/api/index.php",
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (isFinishing()) return;
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            int error = jsonObject.getInt("error");
                            String error_name = jsonObject.getString("error_name");
                            if (error == 0) {
                                getSpeedMeetingList();
                                return;
                            }
                            Toast.makeText(getApplicationContext(), error_name, Toast.LENGTH_SHORT).show();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        progressDialog.dismiss();
                    }
                }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (isFinishing()) return;
                progressDialog.dismiss();
                Toast.makeText(getApplicationContext(), getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("action", "mm_set");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getApplicationContext())));
                params.put("token", PreferencesNorralix.getToken(getApplicationContext()));
                params.put("meeting", String.valueOf(meeting.getId()));
                params.put("status", String.valueOf(status));
                return params;
            }
        };

        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);
    }

    /**
     * mm_videocall_create; the returned room opens through SPCallHelp2Activity.
     */
    private void createVideoCall(SpeedMeeting meeting) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://events-api.example/api/index.php",
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (isFinishing()) return;
                        progressDialog.dismiss();
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject.getInt("error") == 0) {
                                Intent intent = new Intent(getApplicationContext(), SPCallHelp2Activity.class);
                                intent.putExtra("url_videocall", jsonObject.getString("url_videocall"));
                                intent.putExtra("meeting", meeting);
                                startActivity(intent);
                            } else {
                                Toast.makeText(getApplicationContext(), jsonObject.getString("error_name"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (isFinishing()) return;
                progressDialog.dismiss();
                Toast.makeText(getApplicationContext(), getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("action", "mm_videocall_create");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getApplicationContext())));
                params.put("token", PreferencesNorralix.getToken(getApplicationContext()));
                params.put("meeting", String.valueOf(meeting.getId()));
                return params;
            }
        };

        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Feedback given: the meeting keeps its row and shows the result.
        if (requestCode == 100 && resultCode == RESULT_OK && data != null) {
            SpeedMeeting answered = (SpeedMeeting) data.getSerializableExtra("meeting");
            for (SpeedMeeting meeting : MapNorralixActivity.my_meetings) {
                if (meeting.getId() == answered.getId()) {
                    meeting.setFeedback(1);
                    meeting.setFeedback_done(answered.getFeedback_done());
                }
            }
            showMeetings();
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
}
