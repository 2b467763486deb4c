/*
 * Shows the speed-meeting menu for one session passed in the intent. onCreate wires the list, then
 * posts a config request whose reply is parsed on an AsyncTask into menu rows. Which rows appear
 * depends on the reply's show_help value and on the session's show_requests, show_manage,
 * show_agenda and bloq_slots flags. The three *_activated fields set while parsing are forwarded
 * to the screens the rows open. Each row's id, together with the session type for ids 2 and 3,
 * picks the target screen. onResume redraws the list and refreshes notification badges kept in
 * MapNorralixActivity's static fields.
 */
package com.norralix.brand2019.SpeedMeetings;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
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
import com.norralix.brand2019.SpeedMeetings.interests.SpeedMeetingInterestsActivity;
import com.norralix.brand2019.SpeedMeetings.interests.SpeedMeetingManageRequestsActivity;
import com.norralix.brand2019.api.PreferencesNorralix;
import com.norralix.brand2019.singleton.VolleySingleton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import pelvovio.norralix.com.emptypage.EmptyPage;

public class MapSpeedMeetingsActivity extends AppCompatActivity {

    private RecyclerView recyclerView;
    /**
     * Backing list shared with the adapter; rows are appended only in onPostExecute, on the UI
     * thread.
     */
    private ArrayList<SpeedMeeting> speedMeetingArrayList;
    private SpeedMeetingAdapter adapter;
    private EmptyPage emptyPage;
    /**
     * Session deserialized from the "session" extra; its getters are called unguarded in onCreate,
     * so the extra must be present.
     */
    private SPSession spSession;

    private SpinKitView spinKitView;

    private CardView finished_session_card;
    private TextView finished_session_text;

    /**
     * Start false and are set while parsing from the session's flags; a row click reads them and
     * forwards them as the "activated" extra.
     */
    private boolean
            requests_activated = false,
            manage_activated = false,
            agenda_activated = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_map_speed_meetings);

        spSession = (SPSession) getIntent().getSerializableExtra("session");

        if (getSupportActionBar() != null) {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(PreferencesNorralix.getColor(this)));
            getSupportActionBar().setTitle(spSession.getName());
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        requests_activated = false;
        manage_activated = false;
        agenda_activated = false;

        emptyPage = findViewById(R.id.no_sp_options);
        emptyPage.setTextView1(getString(R.string.sm_empty_options));
        // The empty page stands in for the list when parsing yields no rows.
        emptyPage.setTextView2("");

        //Finished session
        finished_session_card = findViewById(R.id.finished_session_card);

        finished_session_text = findViewById(R.id.finished_session_text);

        // The finished-session card shows only when the session reports it is finished.
        if(spSession.isFinished()){
            finished_session_card.setVisibility(View.VISIBLE);
        }else{
            finished_session_card.setVisibility(View.GONE);
        }

        spinKitView = findViewById(R.id.speedmeeting_spin);

        speedMeetingArrayList = new ArrayList<>();

        recyclerView = findViewById(R.id.recycler_speedmeetings);
        adapter = new SpeedMeetingAdapter(MapSpeedMeetingsActivity.this, spSession, speedMeetingArrayList, new SpeedMeetingAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(SpeedMeeting item) {
                Intent intent;
                // Ids 1–5 are assigned in parseJSONgetSpeedMeetings; a row with any other id does
                // nothing.
                switch (item.getId()){
                    case 1:
                        intent = new Intent(MapSpeedMeetingsActivity.this.getApplicationContext(), SpeedMeetingInstructionsActivity.class);
                        intent.putExtra("session", spSession);
                        // For row 1 this is the help text read from preferences during parsing.
                        intent.putExtra("instructions", item.getInstructions());
                        startActivity(intent);
                        break;
                    case 2:
                        // Type 0 opens the user list; any other type opens the interest-based
                        // screen, matching the titles chosen during parsing.
                        if (spSession.getType() == 0) {
                            intent = new Intent(MapSpeedMeetingsActivity.this.getApplicationContext(), SPUsersList2Activity.class);
                        } else {
                            intent = new Intent(MapSpeedMeetingsActivity.this.getApplicationContext(), SpeedMeetingInterestsActivity.class);
                        }
                        intent.putExtra("session", spSession);
                        intent.putExtra("activated", requests_activated);
                        startActivity(intent);
                        break;
                    case 3:
                        if (spSession.getType() == 0) {
                            intent = new Intent(MapSpeedMeetingsActivity.this.getApplicationContext(), SPListMeetingsActivity.class);
                        } else {
                            intent = new Intent(MapSpeedMeetingsActivity.this.getApplicationContext(), SpeedMeetingManageRequestsActivity.class);
                        }
                        intent.putExtra("session", spSession);
                        // Ids 3 (for type 0) and 4 both open SPListMeetingsActivity; the "screen"
                        // extra, 1 or 2, tells it which view to show.
                        intent.putExtra("screen", 1);
                        intent.putExtra("activated", manage_activated);
                        startActivity(intent);
                        break;
                    case 4:
                        intent = new Intent(MapSpeedMeetingsActivity.this.getApplicationContext(), SPListMeetingsActivity.class);
                        intent.putExtra("session", spSession);
                        intent.putExtra("screen", 2);
                        intent.putExtra("activated", agenda_activated);
                        startActivity(intent);
                        break;
                    case 5:
                        intent = new Intent(MapSpeedMeetingsActivity.this.getApplicationContext(), SMBlockSlotsActivity.class);
                        intent.putExtra("session", spSession);
                        startActivity(intent);
                        break;
                }
            }
        });

        // Clears the stored 1to1 preference to an empty string each time this screen is created.
        PreferencesNorralix.set1to1("",MapSpeedMeetingsActivity.this);

        recyclerView.addItemDecoration(new SimpleDividerItemDecoration(this));
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapter);

        // The spinner stays visible until onPostExecute or the error handler hides it.
        spinKitView.setVisibility(View.VISIBLE);

        getSpeedMetings();

    }

    private void getSpeedMetings() {

        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.example/api/index.php", new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d("mmmmmmmmmmmmmmmmmm", "onResponse: "+response);
                // Each response gets a fresh task, since an AsyncTask instance can be executed
                // only once.
                new parseSpeedMeetings().execute(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The user may have closed the screen while the request ran.
                if (isFinishing()) {
                    return;
                }
                // The dialog can't be dismissed without OK, and OK closes this screen.
                new AlertDialog.Builder(MapSpeedMeetingsActivity.this)
                        .setTitle(getString(R.string.no_internet_popup_title))
                        .setMessage(getString(R.string.no_internet_popup_text))
                        .setCancelable(false)
                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        })
                        .show();

                // On failure the list stays empty and no empty page is shown.
                spinKitView.setVisibility(View.GONE);

            }
        }){

            @Override
            protected Map<String, String> getParams() {
                Map<String,String> params= new HashMap<>();
                // Only the action, event id and token are sent; the per-session flags come from
                // spSession, not from this request.
                params.put("action","mm_get_config");
                params.put("event",String.valueOf(PreferencesNorralix.getIdEvent(MapSpeedMeetingsActivity.this.getApplicationContext())));
                params.put("token",PreferencesNorralix.getToken(MapSpeedMeetingsActivity.this.getApplicationContext()));
                return params;
            }
        };

        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);

    }

    /**
     * doInBackground fills the task's own rows; onPostExecute runs on the UI thread, moves them
     * into speedMeetingArrayList, refreshes the adapter and picks list or empty page. A
     * JSONException is only printed, leaving whatever entries were added before it.
     */
    public class parseSpeedMeetings extends AsyncTask<String,String, String> {
        /**
         * Private to the task and filled in doInBackground, so the shared list isn't touched off
         * the UI thread.
         */
        private final ArrayList<SpeedMeeting> rows = new ArrayList<>();

        @Override
        protected String doInBackground(String... voids) {
            try {
                // The single argument is the raw response body passed to execute.
                parseJSONgetSpeedMeetings(voids[0], rows);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String aVoid) {
            super.onPostExecute(aVoid);
            // Appends to the list; onCreate sends one request, so one batch is added per screen
            // instance.
            speedMeetingArrayList.addAll(rows);

            if(adapter != null) {

                adapter.notifyDataSetChanged();

            }

            // Zero rows also covers a non-zero error code or a JSON failure before any row was
            // added.
            if(speedMeetingArrayList.size() == 0){
                recyclerView.setVisibility(View.GONE);
                emptyPage.setVisibility(View.VISIBLE);
            }else{
                recyclerView.setVisibility(View.VISIBLE);
                emptyPage.setVisibility(View.GONE);
            }

            spinKitView.setVisibility(View.GONE);
        }
    }

    private void parseJSONgetSpeedMeetings(String json, ArrayList<SpeedMeeting> rows) throws JSONException {

        JSONObject jsonObject = new JSONObject(json);
        // Both keys must exist even on error, or JSONException ends parsing with no rows.
        int error = jsonObject.getInt("error");
        String error_name = jsonObject.getString("error_name");

        String instructions_meeetings = "", instructions_detail = "";
        String instructions = "";
        String title_help, title_manage,  title_requests;
        // show_manage, show_requests and show_agenda are read but the rows below are decided by
        // spSession's getters; only show_help from the reply gates a row.
        int show_help, show_manage = 0, show_requests = 0, show_agenda = 0;

        if (error == 0) {

            show_manage = jsonObject.getInt("show_manage");
            show_requests = jsonObject.getInt("show_requests");
            show_agenda = jsonObject.getInt("show_agenda");
            show_help = jsonObject.getInt("show_help");
            instructions = jsonObject.getString("instructions");
            instructions_meeetings = jsonObject.getString("instructions_meeetings");
            instructions_detail = jsonObject.getString("instructions_detail");

            // Both instruction texts are saved to preferences; the plain "instructions" value is
            // read but not used below.
            PreferencesNorralix.setSMInstructions(MapSpeedMeetingsActivity.this.getApplicationContext(), instructions_meeetings);
            PreferencesNorralix.setSMInstructionsDetail(MapSpeedMeetingsActivity.this.getApplicationContext(), instructions_detail);

            // Type 1 sessions use interest wording for rows 2 and 3; other types use request
            // wording.
            if (spSession.getType() == 1) {
                title_requests = getResources().getString(R.string.my_interests);
                title_manage = getResources().getString(R.string.interested_me);
            } else {
                title_requests = getResources().getString(R.string.sm_title_request_meeting);
                title_manage = getResources().getString(R.string.sm_title_my_requests);
            }

            title_help = PreferencesNorralix.getSMHelp(getApplicationContext());

            // The order of these blocks fixes the row order: help, requests, manage, agenda, block
            // slots.
            if (show_help == 1) {
                SpeedMeeting speedMeeting = new SpeedMeeting();
                speedMeeting.setId(1);
                speedMeeting.setTitle(getString(R.string.sm_title_instructions));
                speedMeeting.setDrawable(getResources().getDrawable(R.drawable.ic_question));
                speedMeeting.setInstructions(title_help);
                rows.add(speedMeeting);
            }

            // The flag and the row follow the session's own flag: when off, no row is added and
            // requests_activated is false.
            if (spSession.getShow_requests() == 1) {
                requests_activated = true;
                SpeedMeeting speedMeeting = new SpeedMeeting();
                speedMeeting.setId(2);
                speedMeeting.setTitle(title_requests);
                speedMeeting.setDrawable(getResources().getDrawable(R.drawable.ic_menu_delegates));
                rows.add(speedMeeting);
            } else {
                requests_activated = false;
                SpeedMeeting speedMeeting = new SpeedMeeting();
                speedMeeting.setId(2);
                speedMeeting.setTitle(title_requests);
                speedMeeting.setDrawable(getResources().getDrawable(R.drawable.ic_menu_delegates));
            }

            // Same pattern for row 3 and manage_activated.
            if (spSession.getShow_manage() == 1) {
                manage_activated = true;
                SpeedMeeting speedMeeting = new SpeedMeeting();
                speedMeeting.setId(3);
                speedMeeting.setTitle(title_manage);
                speedMeeting.setDrawable(getResources().getDrawable(R.drawable.ic_meeting));
                rows.add(speedMeeting);
            } else {
                manage_activated = false;
                SpeedMeeting speedMeeting = new SpeedMeeting();
                speedMeeting.setId(3);
                speedMeeting.setTitle(title_manage);
                speedMeeting.setDrawable(getResources().getDrawable(R.drawable.ic_meeting));
            }

            // Same pattern for row 4 and agenda_activated.
            if (spSession.getShow_agenda() == 1) {
                agenda_activated = true;
                SpeedMeeting speedMeeting = new SpeedMeeting();
                speedMeeting.setId(4);
                speedMeeting.setTitle(getString(R.string.sm_title_meeting_calendar));
                speedMeeting.setDrawable(getResources().getDrawable(R.drawable.ic_agenda_meeting));
                rows.add(speedMeeting);
            } else {
                agenda_activated = false;
                SpeedMeeting speedMeeting = new SpeedMeeting();
                speedMeeting.setId(4);
                speedMeeting.setTitle(getString(R.string.sm_title_meeting_calendar));
                speedMeeting.setDrawable(getResources().getDrawable(R.drawable.ic_agenda_meeting));
            }

            // Row 5 has no activated flag; it appears only when the session's bloq_slots is 1.
            if (spSession.getBloq_slots() == 1) {
                SpeedMeeting speedMeeting = new SpeedMeeting();
                speedMeeting.setId(5);
                speedMeeting.setTitle(getString(R.string.block_slots));
                speedMeeting.setDrawable(getResources().getDrawable(R.drawable.ic_block_slots));
                rows.add(speedMeeting);
            }

        }

    }

    @Override
    public void onResume() {
        super.onResume();

        // Redraws the list on return. It then recomputes the main screen's badges, which relies on
        // MapNorralixActivity's static textViewMeetings1to1 and toggle being set.
        adapter.notifyDataSetChanged();

        //modificar counters
        int meeting_sessions_noti_feedback = 0;
        // Sums feedback notifications over every session in the static list kept by
        // MapNorralixActivity.
        for(SPSession spSession : MapNorralixActivity.meeting_sessions_notis){
            meeting_sessions_noti_feedback += spSession.getNotisFeedback();
        }

        int meeting_sessions_noti_manage = 0;
        for(SPSession spSession : MapNorralixActivity.meeting_sessions_notis){
            meeting_sessions_noti_manage += spSession.getNotisManage();
        }

        int totalNonRead = PreferencesNorralix.getTotalNoRead(getApplicationContext());

        // The badge shows the two sums combined, so 2 feedback plus 3 manage gives "5"; a total of
        // 0 clears the text.
        int noti_total = meeting_sessions_noti_feedback + meeting_sessions_noti_manage;

        if(noti_total == 0){
            MapNorralixActivity.textViewMeetings1to1.setText("");
        }else{
            MapNorralixActivity.textViewMeetings1to1.setText(noti_total+"");
        }

        // The drawer icon follows the stored total-unread count, which is separate from
        // noti_total.
        if (totalNonRead == 0) {
            MapNorralixActivity.toggle.setHomeAsUpIndicator(R.mipmap.ic_menu_drawer);
        }else{
            MapNorralixActivity.toggle.setHomeAsUpIndicator(R.mipmap.ic_menu_drawer_noti);
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == android.R.id.home) {
            // Up closes this screen and returns true so the event goes no further.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
