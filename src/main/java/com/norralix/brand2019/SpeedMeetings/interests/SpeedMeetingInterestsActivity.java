/*
 * Makes two chained calls at creation. The first is mm_get_requests, kept in the static
 * speedMeetingRequests and filtered to this session. The second lists the session's attendee ids,
 * and each id is resolved to a full Attendee from the local event database. Tapping a row opens
 * DetailAttendeeActivity for that one attendee: an interest profile for this session when
 * "activated" is true, otherwise a plain single profile. A second row action opens a message
 * thread with the attendee.
 */
package com.norralix.brand2019.SpeedMeetings.interests;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.github.ybq.android.spinkit.SpinKitView;
import com.norralix.brand2019.CustomView.SimpleDividerItemDecoration;
import com.norralix.brand2019.DetailAttendeeActivity;
import com.norralix.brand2019.R;
import com.norralix.brand2019.SpeedMeetings.SPSession;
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
 * "My interests" of an interests session ("session" extra): the session's attendees; a profile
 * opened from here marks or unmarks the attendee as an interest. speedMeetingRequests holds my
 * interests of this session (mm_get_requests), which the profile's button reads and refreshes.
 */
public class SpeedMeetingInterestsActivity extends AppCompatActivity {

    /**
     * The list is static, so it is shared by every instance and outlives this screen. It keeps the
     * requests of the last session loaded until the next successful reply clears it.
     */
    public static ArrayList<SpeedMeetingRequest> speedMeetingRequests = new ArrayList<>();

    private RecyclerView recyclerView;
    private AttendeeAdapterRecycler adapter;
    private ArrayList<Attendee> attendeeArrayList;
    private EmptyPage emptyPage;
    private SpinKitView spinKitView;
    private SPSession session;
    /**
     * Set from the "activated" extra, and true when the extra is absent. It decides whether a
     * tapped profile gets the interest extras.
     */
    private boolean activated;
    private AttendeeDAOImplem attendeeDAOImplem;
    private EventDatabase eventDatabase;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_spusers_list);

        session = (SPSession) getIntent().getSerializableExtra("session");
        activated = getIntent().getBooleanExtra("activated", true);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(PreferencesNorralix.getColor(this)));
            getSupportActionBar().setTitle(getString(R.string.my_interests));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        emptyPage = findViewById(R.id.no_users_sp);
        emptyPage.setTextView1(getString(R.string.sm_empty_attendees));
        emptyPage.setTextView2("");
        emptyPage.setVisibility(View.GONE);
        spinKitView = findViewById(R.id.speedmeeting_user_spin);

        // The singleton database and the attendee DAO are kept for the id lookups in
        // getSpeedMeetingUsers.
        eventDatabase = EventDatabase.getInstance(getApplicationContext());
        attendeeDAOImplem = new DAOFactory().createAttendeeDAO();

        recyclerView = findViewById(R.id.recycler_speedmeetings_users);
        attendeeArrayList = new ArrayList<>();
        adapter = new AttendeeAdapterRecycler(getApplicationContext(), attendeeArrayList, new AttendeeAdapterRecycler.OnItemClickListener() {
            @Override
            public void onItemClick(Attendee item, CircleImageView image) {
                // Without messaging permission a row tap does nothing, whatever activated is.
                if (!PreferencesNorralix.getPermsMessages(getApplicationContext())) return;

                // The profile screen takes a list and an index, so a one-element list with index 0
                // shows just this attendee.
                ArrayList<Attendee> listaAtt = new ArrayList<>();
                listaAtt.add(item);
                Intent intent = new Intent(getApplicationContext(), DetailAttendeeActivity.class);
                intent.putExtra("listaAttendees", listaAtt);
                intent.putExtra("indexAttendee", 0);
                if (activated) {
                    // Interest mode passes the session, and the attendee both as an id and as an
                    // object, with "isMeeting" and "interests" set to 1.
                    intent.putExtra("isMeeting", 1);
                    intent.putExtra("interests", 1);
                    intent.putExtra("meetingSession", session);
                    intent.putExtra("meetingAtt", item.getId());
                    intent.putExtra("sm_user", item);
                } else {
                    intent.putExtra("single", 1);
                }
                startActivity(intent);
            }

            @Override
            public void openMessageAttendee(Attendee item) {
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
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        recyclerView.setAdapter(adapter);

        spinKitView.setVisibility(View.VISIBLE);
        // Only the first call starts here. getSpeedMeetingUsers is chained from both listeners of
        // getRequestList, so no attendee row appears before the interests have loaded or failed.
        getRequestList();
    }

    /**
     * mm_get_requests: my interests of this session, then the session's attendees.
     */
    private void getRequestList() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://events.example/api/index.php",
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // A reply that reaches a finishing activity is dropped, and that also
                        // stops the chained attendee call.
                        if (isFinishing()) return;
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            int error = jsonObject.getInt("error");
                            jsonObject.getString("error_name");
                            if (error == 0) {
                                // The list is cleared only on a success reply; on a non-zero
                                // error, a parse failure or a network failure it keeps what it
                                // held before. For example, with session id 7, entries for
                                // sessions 7 and 9 leave only the session-7 one.
                                speedMeetingRequests.clear();
                                JSONArray results = jsonObject.getJSONArray("results");
                                for (int i = 0; i < results.length(); i++) {
                                    // A malformed entry throws and ends the loop, keeping the
                                    // entries added before it; the attendee call still runs
                                    // afterwards.
                                    SpeedMeetingRequest request = new SpeedMeetingRequest(results.getJSONObject(i));
                                    if (request.getSession() == session.getId())
                                        speedMeetingRequests.add(request);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // This runs after both a success and a parse failure, so attendees load
                        // whatever happened to the interests.
                        getSpeedMeetingUsers();
                    }
                }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (isFinishing()) return;
                // A network failure of the first call does not stop the attendee load.
                getSpeedMeetingUsers();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("action", "mm_get_requests");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getApplicationContext())));
                params.put("token", PreferencesNorralix.getToken(getApplicationContext()));
                return params;
            }
        };

        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);
    }

    /**
     * mm_get_session_users: the ids of the session's attendees, read from the local table.
     */
    private void getSpeedMeetingUsers() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://events-api.example/api/index.php",
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (isFinishing()) return;
                        // The list is cleared before parsing, so a failed parse or a non-zero
                        // error ends with an empty list and the empty page.
                        attendeeArrayList.clear();
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            int error = jsonObject.getInt("error");
                            jsonObject.getString("error_name");
                            if (error == 0) {
                                JSONArray results = jsonObject.getJSONArray("results");
                                for (int i = 0; i < results.length(); i++) {
                                    // Each id is looked up in the local table. Any attendee whose
                                    // lookup returns id 0 is left out, so the screen can show
                                    // fewer rows than the server listed.
                                    Attendee attendee = attendeeDAOImplem.selectAttendee(eventDatabase, results.getJSONObject(i).getInt("id"));
                                    if (attendee.getId() != 0)
                                        attendeeArrayList.add(attendee);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        adapter.notifyDataSetChanged();
                        emptyPage.setVisibility(attendeeArrayList.size() == 0 ? View.VISIBLE : View.GONE);
                        spinKitView.setVisibility(View.GONE);
                    }
                }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (isFinishing()) return;
                spinKitView.setVisibility(View.GONE);
                emptyPage.setVisibility(View.VISIBLE);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // Multi-role users get the _multi action. The session id chooses whose attendees
                // are returned.
                if (PreferencesNorralix.getMultiRol(getApplicationContext())) {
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

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
