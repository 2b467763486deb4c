/*
 * Downloads mm_get_requests once at creation. Every request of this session goes into allRequests,
 * and those with setter 0 also go into meetingRequests, which the list shows. Both static lists
 * are recreated in onCreate, so a new screen starts empty and replaces the lists the profile
 * screen sees. When activated, a row tap looks the other user up in the local database and opens
 * their profile with the request attached. onResume redraws the rows, so changes made to the
 * static lists while the profile was open show on return.
 */
package com.norralix.brand2019.SpeedMeetings.interests;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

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
import com.norralix.brand2019.api.PreferencesNorralix;
import com.norralix.brand2019.dao.DAOFactory;
import com.norralix.brand2019.model.Attendee;
import com.norralix.brand2019.singleton.VolleySingleton;
import com.norralix.brand2019.sqlite.EventDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pelvovio.norralix.com.emptypage.EmptyPage;

/**
 * "Interested in me" of an interests session ("session" extra): the attendees who marked me, each
 * accepted or pending. A row opens the profile, where the request is accepted or withdrawn; that
 * screen updates meetingRequests and allRequests (both null until loaded here).
 */
public class SpeedMeetingManageRequestsActivity extends AppCompatActivity {

    /** Requests of this session that others set on me (the rows). */
    public static ArrayList<SpeedMeetingRequest> meetingRequests;
    /** Every request of this session. */
    public static ArrayList<SpeedMeetingRequest> allRequests;

    private RequestsAdapter adapter;
    private EmptyPage emptyPage;
    private SpinKitView spinKitView;
    private SPSession session;
    /**
     * Set from the "activated" extra, and true when the extra is absent; when false, rows ignore
     * taps.
     */
    private boolean activated;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_spusers_list);

        session = (SPSession) getIntent().getSerializableExtra("session");
        activated = getIntent().getBooleanExtra("activated", true);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(PreferencesNorralix.getColor(this)));
            getSupportActionBar().setTitle(getString(R.string.interested_me));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        emptyPage = findViewById(R.id.no_users_sp);
        emptyPage.setTextView1(getString(R.string.sm_empty_requests));
        emptyPage.setTextView2("");
        emptyPage.setVisibility(View.GONE);
        spinKitView = findViewById(R.id.speedmeeting_user_spin);

        // New lists are made on every creation. The adapter keeps this meetingRequests object, so
        // later changes must be made in place, not by reassigning, for the rows to follow them.
        meetingRequests = new ArrayList<>();
        allRequests = new ArrayList<>();

        RecyclerView recyclerView = findViewById(R.id.recycler_speedmeetings_users);
        adapter = new RequestsAdapter(this, meetingRequests);
        recyclerView.addItemDecoration(new SimpleDividerItemDecoration(getApplicationContext()));
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        recyclerView.setAdapter(adapter);

        spinKitView.setVisibility(View.VISIBLE);
        getRequestList();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The profile may have accepted or withdrawn a request.
        adapter.notifyDataSetChanged();
    }

    private void openRequest(SpeedMeetingRequest request) {
        if (!activated) return;
        // The other user is found by the request's user_id. An attendee whose lookup returns id 0
        // is not opened, so the tap does nothing.
        Attendee attendee = new DAOFactory().createAttendeeDAO().selectAttendee(EventDatabase.getInstance(getApplicationContext()), request.getUser_id());
        if (attendee.getId() == 0) return;

        ArrayList<Attendee> listaAtt = new ArrayList<>();
        listaAtt.add(attendee);
        Intent intent = new Intent(getApplicationContext(), DetailAttendeeActivity.class);
        intent.putExtra("listaAttendees", listaAtt);
        intent.putExtra("indexAttendee", 0);
        // The request goes through the intent as a Serializable, so the profile receives a
        // deserialized copy. Changes to that copy alone do not reach these rows; the static lists
        // are what this screen redraws.
        intent.putExtra("request_meet", request);
        startActivity(intent);
    }

    private void getRequestList() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://events.example/api/index.php",
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // A screen destroyed by a rotation must not fill the static lists that its successor made.
                        if (isFinishing() || isDestroyed()) return;
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            int error = jsonObject.getInt("error");
                            jsonObject.getString("error_name");
                            if (error == 0) {
                                JSONArray results = jsonObject.getJSONArray("results");
                                for (int i = 0; i < results.length(); i++) {
                                    SpeedMeetingRequest request = new SpeedMeetingRequest(results.getJSONObject(i));
                                    // For example, with session id 7, an entry for session 9 is
                                    // skipped. An entry for session 7 with setter 0 goes into both
                                    // lists, and one with setter 1 goes only into allRequests.
                                    if (request.getSession() != session.getId()) continue;
                                    allRequests.add(request);
                                    if (request.getSetter() == 0)
                                        meetingRequests.add(request);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // This also runs after a parse failure and shows the entries added before
                        // the bad one.
                        adapter.notifyDataSetChanged();
                        emptyPage.setVisibility(meetingRequests.size() == 0 ? View.VISIBLE : View.GONE);
                        spinKitView.setVisibility(View.GONE);
                    }
                }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network failure shows the empty page while both lists stay empty.
                if (isFinishing()) return;
                spinKitView.setVisibility(View.GONE);
                emptyPage.setVisibility(View.VISIBLE);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // No session is sent, so filtering by session happens in the response listener.
                params.put("action", "mm_get_requests");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getApplicationContext())));
                params.put("token", PreferencesNorralix.getToken(getApplicationContext()));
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

    /**
     * Request rows: the attendee section of item_listview_speedmeeting, with name, company and
     * accepted / pending.
     */
    private class RequestsAdapter extends RecyclerView.Adapter<RequestsAdapter.ViewHolder> {
        /**
         * The adapter reads the list it was given directly, so it shows whatever meetingRequests
         * holds at the last notify.
         */
        private final Context context;
        private final ArrayList<SpeedMeetingRequest> requests;

        RequestsAdapter(Context context, ArrayList<SpeedMeetingRequest> requests) {
            this.context = context;
            this.requests = requests;
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            TextView name, company, state;

            ViewHolder(View itemView) {
                super(itemView);
                // The shared row layout has three sections. Every row here is a request, so each
                // holder hides the other two once and shows the attendee section.
                itemView.findViewById(R.id.layout_adapter_speedmeting).setVisibility(View.GONE);
                itemView.findViewById(R.id.layout_adapter_spsession).setVisibility(View.GONE);
                LinearLayout attendee = itemView.findViewById(R.id.layout_adapter_sp_att);
                attendee.setVisibility(View.VISIBLE);
                name = itemView.findViewById(R.id.item_sp_att_name);
                company = itemView.findViewById(R.id.item_sp_att_company);
                state = itemView.findViewById(R.id.item_sp_att_state);
            }
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_listview_speedmeeting, parent, false));
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            final SpeedMeetingRequest request = requests.get(position);
            holder.name.setText(request.getUser_name());
            holder.company.setText(request.getUser_company());
            // For example, a company of "" hides its line instead of leaving an empty gap.
            holder.company.setVisibility(request.getUser_company().equals("") ? View.GONE : View.VISIBLE);
            // Only accepted == 1 shows the green accepted state; 0 or any other value shows grey
            // pending.
            if (request.getAccepted() == 1) {
                holder.state.setText(context.getString(R.string.sm_request_accepted));
                holder.state.setTextColor(context.getResources().getColor(R.color.green_scanner));
            } else {
                holder.state.setText(context.getString(R.string.meeting_pending));
                holder.state.setTextColor(context.getResources().getColor(R.color.titulos_contactos_gris));
            }
            // The listener is set again on every bind, so a recycled row opens the request it
            // currently shows.
            holder.itemView.setOnClickListener(v -> openRequest(request));
        }

        @Override
        public int getItemCount() {
            return requests.size();
        }
    }
}
