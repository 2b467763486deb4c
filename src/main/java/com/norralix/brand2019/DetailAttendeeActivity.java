/*
 * Shows a swipeable carousel of attendee profiles and, depending on the launching intent, a button
 * for speed-meeting requests. onCreate takes the attendee list from the source named by an intent
 * extra: another screen's static list, a serialized extra or the local database. It pads that list
 * so paging wraps and builds one profile fragment per entry. Each page the user lands on posts an
 * interaction record to the events API through the shared Volley queue. The meeting button sends,
 * cancels or accepts requests, and their responses refresh the static request lists that
 * updateButton and updateButtonRequest read to choose the button text.
 */
package com.norralix.brand2019;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.norralix.brand2019.SpeedMeetings.SPSession;
import com.norralix.brand2019.SpeedMeetings.SendSPRequestActivity;
import com.norralix.brand2019.SpeedMeetings.SpeedMeeting;
import com.norralix.brand2019.SpeedMeetings.interests.SpeedMeetingInterestsActivity;
import com.norralix.brand2019.SpeedMeetings.interests.SpeedMeetingManageRequestsActivity;
import com.norralix.brand2019.SpeedMeetings.interests.SpeedMeetingRequest;
import com.norralix.brand2019.api.PreferencesApp;
import com.norralix.brand2019.api.PreferencesNorralix;
import com.norralix.brand2019.dao.AttendeeDAOImplem;
import com.norralix.brand2019.dao.DAOFactory;
import com.norralix.brand2019.model.Attendee;
import com.norralix.brand2019.singleton.VolleySingleton;
import com.norralix.brand2019.sqlite.EventDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The static fields viewPagerDetail, currentPage and arrayListLead belong to the class, not to one
 * instance. Every instance that is created writes over them.
 */
public class DetailAttendeeActivity extends AppCompatActivity {

    /**
     * Static, so it outlives this activity. onDestroy clears it only while it still refers to this
     * instance's pager.
     */
    public static ViewPager viewPagerDetail;
    /**
     * Position of the last page reported by onPageSelected, counted in the padded list.
     * addInteraccion reads the attendee at this position.
     */
    public static int currentPage;

    /**
     * Attendees in pager order. Once it holds more than one entry, it also carries a copy of the
     * last attendee at the front and a copy of the first at the back.
     */
    public static ArrayList<Attendee> arrayListLead;
    private LinearLayout linearLayoutDetail;

    private String REGISTER_URL = "https://events.example/api/index.php";

    private int idAttendee;
    /**
     * Position of the opened attendee in arrayListLead. The id branches find it by searching for
     * idAttendee, and the other branches receive it directly in the indexAttendee extra.
     */
    private int indexAttendee;

    private EventDatabase eventDatabase;
    private AttendeeDAOImplem attendeeDAOImplem;
    private DAOFactory daoFactory;
    private Attendee attendee;
    private FragmentPagerAdapter adapterViewPager;

    private String tokenShared;
    private Button meetingButton;

    /**
     * Set only in the isMeeting path, from the sm_user extra. updateButton matches requests
     * against its id.
     */
    private Attendee smUser;
    private SPSession spSession;

    /**
     * exist_request and request are written together by updateButton. cancelSpeedMeeting sends the
     * id of request, so it relies on both having been set.
     */
    private boolean exist_request = false;
    private SpeedMeetingRequest request;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        PreferencesApp.isTablet(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_attendee);

        PreferencesApp.isTablet(this);

        // The database instance and the DAO are used only by the fallback branch below, which
        // loads every attendee.
        eventDatabase = EventDatabase.getInstance(this);
        daoFactory = new DAOFactory();
        // Holds back this window's enter transition until startPostponedEnterTransition is called
        // for it.
        ActivityCompat.postponeEnterTransition(this);
        attendeeDAOImplem = daoFactory.createAttendeeDAO();

        meetingButton = (Button) findViewById(R.id.meetingSpeedProfile);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(PreferencesNorralix.getColor(this)));
            getSupportActionBar().hide();
        }

        // A fresh list is created on every onCreate, and the branches below either fill it or
        // replace it.
        arrayListLead = new ArrayList<>();
        arrayListLead.clear();

        // Copies the explore screen's static list. If that list is null, the activity closes at
        // once, because there is nothing to page through.
        if(getIntent().hasExtra("explore")){
            arrayListLead.clear();
            if(MapExploreFragment.attendesView != null){
                arrayListLead.addAll(MapExploreFragment.attendesView);
            }else{
                finish();
                return;
            }

            idAttendee = getIntent().getIntExtra("idAttendee",0);

            // Keeps the last index whose id matches. With no match, indexAttendee keeps its field
            // default of 0, so the first attendee is shown.
            for (int i=0; i<arrayListLead.size(); i++) {
                if(arrayListLead.get(i).getId() == idAttendee) {
                    indexAttendee = i;
                }
            }
            attendee = arrayListLead.get(indexAttendee);
        }else if(getIntent().hasExtra("map")){
            arrayListLead.clear();
            // Copies the map screen's full attendee list, then finds the requested attendee by id
            // in the same way as the explore branch.
            arrayListLead.addAll(MapMapFragment.allAttendees);

            idAttendee = getIntent().getIntExtra("idAttendee",0);

            for (int i=0; i<arrayListLead.size(); i++) {
                if(arrayListLead.get(i).getId() == idAttendee) {
                    indexAttendee = i;
                }
            }
            attendee = arrayListLead.get(indexAttendee);
        }else if(getIntent().hasExtra("delegates")){
            arrayListLead.clear();
            if(MapDelegates2Fragment.attendesView != null){
                arrayListLead.addAll(MapDelegates2Fragment.attendesView);
            }else{
                arrayListLead = new ArrayList<>();
                finish();
                return;
            }

            // This caller passes a position directly rather than an id, so no search is made.
            indexAttendee = getIntent().getIntExtra("indexAttendee",0);

            attendee = arrayListLead.get(indexAttendee);
        }else if(getIntent().hasExtra("listaAttendees")){
            // Replaces the list with the serialized one from the extra instead of filling the list
            // created above.
            arrayListLead = (ArrayList<Attendee>) getIntent().getSerializableExtra("listaAttendees");

            indexAttendee = getIntent().getIntExtra("indexAttendee",0);

            attendee = arrayListLead.get(indexAttendee);
        }else if(getIntent().hasExtra("isSearch")){
            arrayListLead.clear();

            // Takes the search screen's static results, and uses the position passed in the
            // indexAttendee extra.
            arrayListLead.addAll(SearchActivity.arrayListSearch);

            indexAttendee = getIntent().getIntExtra("indexAttendee",0);

            attendee = arrayListLead.get(indexAttendee);
        }else{
            // Fallback when no source extra is present: loads the attendees from the local
            // database and finds the requested one by id.
            arrayListLead = attendeeDAOImplem.onlyAttendees(eventDatabase, this);
            idAttendee = getIntent().getIntExtra("idAttendee",0);

            for (int i=0; i<arrayListLead.size(); i++) {
                if(arrayListLead.get(i).getId() == idAttendee) {
                    indexAttendee = i;
                }
            }
            attendee = arrayListLead.get(indexAttendee);
        }

        viewPagerDetail = (ViewPager) findViewById(R.id.viewPagerDetail);
        linearLayoutDetail = (LinearLayout) findViewById(R.id.linearLayoutDetail);

        // The token is read once here. addInteraccion reuses it for every page change, while the
        // meeting calls read it again each time.
        tokenShared = PreferencesNorralix.getToken(this);


        // Pad both ends with the opposite end's attendee so paging wraps around
        if(arrayListLead.size() > 1){
            // For [A,B,C], adding C at index 0 gives [C,A,B,C]. get(1) is then A, so the list
            // becomes [C,A,B,C,A].
            arrayListLead.add(0, arrayListLead.get(arrayListLead.size() - 1));
            arrayListLead.add(arrayListLead.get(1));
            // Moves the start position past the new front copy. An attendee at position 1 in
            // [A,B,C] is at position 2 in the padded list.
            indexAttendee = indexAttendee + 1;
        }

        // One fragment per padded entry, so pager positions line up with arrayListLead positions,
        // including the two copies.
        List<Fragment> fragments = new ArrayList<>();
        for (Attendee attendee : arrayListLead) {
            // The second argument to newInstance is 0 when the screen is opened for meetings and 1
            // otherwise.
            if(getIntent().hasExtra("isMeeting")){
                fragments.add(ProfileAttendeeNewFragment.newInstance(attendee.getId(),0));
            }else{
                fragments.add(ProfileAttendeeNewFragment.newInstance(attendee.getId(),1));
            }
        }

        adapterViewPager = new DetailAttendeeActivity.MyPagerAdapter(getSupportFragmentManager(), fragments);
        viewPagerDetail.setAdapter(adapterViewPager);
        viewPagerDetail.setPageTransformer(true, new ZoomOutPageTransformer());

        // This runs before the listener is attached, so the starting page neither sets the title
        // nor posts an interaction.
        viewPagerDetail.setCurrentItem(indexAttendee);


        viewPagerDetail.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) { }

            @Override
            public void onPageSelected(int i) {
                currentPage = i;

                // Landing on a padding copy jumps to the real entry. With [C,A,B,C,A] (size 5),
                // page 0 jumps to 3 and page 4 jumps to 1. The jump selects a new page, so this
                // listener runs again, and that second pass sets the title and posts the
                // interaction.
                if(currentPage == 0){
                    viewPagerDetail.setCurrentItem(arrayListLead.size() - 2);
                }else if(currentPage == arrayListLead.size() - 1){
                    viewPagerDetail.setCurrentItem(1);
                }else {

                    setTitle(arrayListLead.get(currentPage).getName(getApplicationContext()));
                    addInteraccion();
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) { }
        });

        if(getIntent().hasExtra("isMeeting")){

            // Reads the meeting extras. total_meets is compared with the session limit, and
            // meetingAtt is the attendee id sent with a new request.
            Attendee smUserExtra = (Attendee) getIntent().getSerializableExtra("sm_user");
            int totalMeets = getIntent().getIntExtra("total_meets", 0);
            smUser = smUserExtra;

            int id_att = getIntent().getIntExtra("meetingAtt", 0);
            SPSession meet_sessions = (SPSession) getIntent().getSerializableExtra("meetingSession");
            spSession = meet_sessions;

            meetingButton.setVisibility(View.VISIBLE);
            meetingButton.setBackgroundColor(PreferencesNorralix.getColor(getApplicationContext()));

            // In the interests flow the button toggles. It cancels when updateButton found a
            // request for smUser, and sends a new request otherwise.
            if(getIntent().hasExtra("interests")){
                updateButton();

                meetingButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(exist_request){
                            cancelSpeedMeeting();
                        }else{
                            requestSpeedMeeting(meet_sessions, id_att);
                        }
                    }
                });

            }else{
                // The checks run in order and the first one that holds wins. Each dimmed state
                // sets no listener, so pressing the button then does nothing.
                if (smUserExtra.getMe() == 1) {
                    meetingButton.setText(getResources().getString(R.string.meeting_request_error_2));
                    meetingButton.getBackground().setAlpha(180);
                } else if (smUserExtra.getAvailable() == 0) {
                    meetingButton.setText(getResources().getString(R.string.empty_slots));
                    meetingButton.getBackground().setAlpha(180);
                } else {
                    boolean requested = false;
                    // The attendee counts as already requested if any entry in my_meetings has
                    // this session id and this attendee id.
                    for (SpeedMeeting meet : MapNorralixActivity.my_meetings){
                        if (meet.getSession() == meet_sessions.getId() && meet.getUser() == id_att){
                            requested = true;
                        }
                    }

                    if (requested){
                        meetingButton.setText(getResources().getString(R.string.meeting_already_request));
                        meetingButton.getBackground().setAlpha(180);
                    }else if (totalMeets >= spSession.getMax_meetings_user()){
                        meetingButton.setText(getResources().getString(R.string.meeting_request_error_6));
                        meetingButton.getBackground().setAlpha(180);
                    }else if (smUserExtra.getNum_meetings_used() >= smUserExtra.getNum_meetings_max()) {
                        meetingButton.setText(getResources().getString(R.string.meeting_request_error_7));
                        meetingButton.getBackground().setAlpha(180);
                    }else{
                        meetingButton.setText(getResources().getString(R.string.sm_request_meeting));

                        meetingButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Request code 100 is matched in onActivityResult to mark the
                                // request as sent. attendee is the profile resolved in onCreate,
                                // and paging to another profile does not change it.
                                Intent i = new Intent(getApplicationContext(), SendSPRequestActivity.class);
                                i.putExtra("session", meet_sessions);
                                i.putExtra("user", attendee.getId());
                                i.putExtra("name", attendee.getName(getApplicationContext()) + " " + attendee.getLastName(getApplicationContext()));
                                startActivityForResult(i, 100);
                            }
                        });
                    }
                }

                // suggested overrides whatever state was chosen above: the button is restored to
                // full opacity with an active request listener, even if a dimmed text had been
                // set.
                if(getIntent().hasExtra("suggested")){
                    meetingButton.getBackground().setAlpha(255);
                    meetingButton.setText(getResources().getString(R.string.sm_request_meeting));

                    meetingButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent i = new Intent(getApplicationContext(), SendSPRequestActivity.class);
                            i.putExtra("session",meet_sessions);
                            i.putExtra("user",attendee.getId());
                            i.putExtra("name",attendee.getName(getApplicationContext()) + " " + attendee.getLastName(getApplicationContext()));
                            startActivityForResult(i, 100);
                        }
                    });
                }
            }
        }else if(getIntent().hasExtra("request_meet")){
            // This local variable shadows the request field. The click listener captures it, and
            // parseJSONgetSpeedMeetingAccept updates its accepted flag, so each click sends the
            // opposite of the last confirmed value.
            SpeedMeetingRequest request = (SpeedMeetingRequest) getIntent().getSerializableExtra("request_meet");

            meetingButton.setVisibility(View.VISIBLE);
            meetingButton.setBackgroundColor(PreferencesNorralix.getColor(getApplicationContext()));

            updateButtonRequest(request);

            meetingButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(request.getAccepted() == 0){
                        setAccept(request,1);
                    }else{
                        setAccept(request,0);
                    }
                }
            });
        }else{
            // Without a meeting or request extra, the button stays hidden and has no listener.
            meetingButton.setVisibility(View.GONE);
        }
    }


    /**
     * Recomputes exist_request and request from the shared SpeedMeetingInterestsActivity list,
     * then sets the accept or cancel text. getRequestList calls it again after every refresh.
     */
    public void updateButton(){
        exist_request = false;

        for(SpeedMeetingRequest smr : SpeedMeetingInterestsActivity.speedMeetingRequests){
            // A request counts only when its user_id equals smUser's id and setter or is_match is
            // 1. If several qualify, the last one in list order becomes request.
            if(smr.getUser_id() == smUser.getId()){
                if(smr.getSetter() == 1 || smr.getIs_match() == 1){
                    request = smr;
                    exist_request = true;
                }
            }
        }

        if(!exist_request) {
            meetingButton.setText(getResources().getString(R.string.sm_request_accept));
        }else{
            meetingButton.setText(getResources().getString(R.string.sm_request_cancel));
        }
    }

    /**
     * Sets the text from the request's accepted flag only: 0 shows the accept text, and any other
     * value shows the cancel text.
     */
    public void updateButtonRequest(SpeedMeetingRequest request){
        if(request.getAccepted() == 0) {
            meetingButton.setText(getResources().getString(R.string.sm_request_accept));
        }else{
            meetingButton.setText(getResources().getString(R.string.sm_request_cancel));
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Runs only when SendSPRequestActivity returns RESULT_OK for request code 100. Any other
        // result leaves the button as it was.
        if (resultCode == RESULT_OK && requestCode == 100) {
            meetingButton.setText(getResources().getString(R.string.sm_request_meeting_sent));
            meetingButton.getBackground().setAlpha(180);

            // The empty listener replaces the sending one, so a second request cannot be sent from
            // this screen.
            meetingButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) { }
            });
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

    @Override
    protected void onResume() {
        super.onResume();

        // Resets the profile fragment's static flag each time this activity comes to the front.
        ProfileAttendeeNewFragment.interacted = false;

    }

    @Override
    protected void onDestroy() {
        // A newer instance may already have written its own pager into the static field. The
        // comparison makes sure only this instance's pager is cleared.
        if (viewPagerDetail == findViewById(R.id.viewPagerDetail)) {
            viewPagerDetail = null;
        }
        super.onDestroy();
    }


    /**
     * Posts one add_interaction record for the attendee on the current page. Both the response and
     * any error are ignored, so a failed post is lost without notice.
     */
    public void addInteraccion() {
        final int interactionUserId = arrayListLead.get(currentPage).getId();
        StringRequest stringRequest = new StringRequest(
                Request.Method.POST,
                REGISTER_URL,
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                    }
                },
                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                }) {
            @Override
            protected Map<String, String> getParams() {

                //Creating parameters
                Map<String, String> params = new HashMap<String, String>();

                //Adding parameters
                params.put("action", "add_interaction");
                params.put("event", String.valueOf( PreferencesNorralix.getIdEvent(getApplicationContext())));
                // Volley calls getParams when the request is sent. The id was read when
                // addInteraccion was called, so a page change in between does not change it.
                params.put("user", String.valueOf(interactionUserId));
                params.put("device", "android");
                params.put("token", tokenShared);
                params.put("text", "attendee");
                params.put("lang", Locale.getDefault().getLanguage());

                return params;
            }
        };

        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);
    }

    /**
     * Serves a fixed list of fragments. getItem and getCount read that list directly, so the page
     * count equals the padded attendee count.
     */
    public static class MyPagerAdapter extends FragmentPagerAdapter {

        private List<Fragment> fragments;

        public MyPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
            super(fm);
            // Empties the list the manager returns from getFragments before keeping the given
            // fragments.
            if (fm.getFragments() != null) {
                fm.getFragments().clear();
            }
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            return this.fragments.get(position);
        }

        @Override
        public int getCount() {
            return this.fragments.size();
        }

    }

    /**
     * Pages to the left of centre keep the default slide. Pages entering from the right stay in
     * place while fading and shrinking.
     */
    public class ZoomOutPageTransformer implements ViewPager.PageTransformer {
        private static final float MIN_SCALE = 0.75f;

        @Override
        public void transformPage(View view, float position) {
            int pageWidth = view.getWidth();

            if (position < -1) { // [-Infinity,-1)
                // This page is way off-screen to the left.
                view.setAlpha(0);

            } else if (position <= 0) { // [-1,0]
                // Use the default slide transition when moving to the left page
                view.setAlpha(1);
                view.setTranslationX(0);
                view.setScaleX(1);
                view.setScaleY(1);

            } else if (position <= 1) { // (0,1]
                // Fade the page out.
                view.setAlpha(1 - position);

                // Counteract the default slide transition
                view.setTranslationX(pageWidth * -position);

                // Scale the page down (between MIN_SCALE and 1)
                float scaleFactor = MIN_SCALE
                        + (1 - MIN_SCALE) * (1 - Math.abs(position));
                // At position 0.5 the page has alpha 0.5, is shifted left by half its width, and
                // is scaled to 0.75 + 0.25 × 0.5 = 0.875. At position 1 it reaches MIN_SCALE with
                // alpha 0.
                view.setScaleX(scaleFactor);
                view.setScaleY(scaleFactor);

            } else { // (1,+Infinity]
                // This page is way off-screen to the right.
                view.setAlpha(0);
            }
        }
    }

    /**
     * Sends mm_add_request for the given session and attendee id, with an empty comment. A success
     * reloads the request list, which then updates the button.
     */
    private void requestSpeedMeeting(SPSession session, int user) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://events.example/api/index.php",
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("requesttttttttt", "onResponse: " + response);
                        // Skips all UI work once the activity is finishing, because a response can
                        // arrive after the user has left.
                        if (isFinishing()) {
                            return;
                        }

                        try {
                            parseJSONgetSpeedMeetingRequest(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                },
                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (isFinishing()) {
                            return;
                        }
                        Toast.makeText(DetailAttendeeActivity.this, getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {

                //Creating parameters
                Map<String, String> params = new HashMap<String, String>();

                //Adding parameters
                params.put("action", "mm_add_request");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getApplicationContext())));
                params.put("token", PreferencesNorralix.getToken(getApplicationContext()));
                params.put("session", String.valueOf(session.getId()));
                params.put("user", String.valueOf(user));
                params.put("comment", "");

                return params;
            }
        };

        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);
    }

    /**
     * error 0 reloads the request list, error 3 shows the meeting_request_error_2 message, and any
     * other code shows the no_internet message. getString throws JSONException when error_name is
     * absent, so such a response ends in the caller's catch and shows nothing.
     */
    private void parseJSONgetSpeedMeetingRequest(String s) throws JSONException {
        JSONObject jsonObj = new JSONObject(s);
        int respuesta = jsonObj.getInt("error");
        jsonObj.getString("error_name");

        if (respuesta == 0) {
            getRequestList();
        } else if (respuesta == 3) {
            new AlertDialog.Builder(this)
                    .setMessage(getString(R.string.meeting_request_error_2))
                    .setCancelable(false)
                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                    .show();
        } else {
            new AlertDialog.Builder(this)
                    .setMessage(getString(R.string.no_internet))
                    .setCancelable(false)
                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                    .show();
        }

    }

    /**
     * Sends mm_cancel for the request that updateButton last found. Success reloads the list, and
     * the button then returns to the accept text if no qualifying request is left.
     */
    private void cancelSpeedMeeting() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://events.example/api/index.php",
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (isFinishing()) {
                            return;
                        }
                        Log.d("requesttttttttt cancel", "onResponse: " + response);
                        try {
                            cancelJSONgetSpeedMeetingRequest(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                },
                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (isFinishing()) {
                            return;
                        }
                        Toast.makeText(DetailAttendeeActivity.this, getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {

                //Creating parameters
                Map<String, String> params = new HashMap<String, String>();

                //Adding parameters
                params.put("action", "mm_cancel");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getApplicationContext())));
                params.put("token", PreferencesNorralix.getToken(getApplicationContext()));
                // request is set here because the click listener calls this method only when
                // exist_request is true, and updateButton sets the two fields together.
                params.put("meeting", String.valueOf(request.getId()));

                return params;
            }
        };

        VolleySingleton.getInstance(getApplicationContext()).
                addToRequestQueue(stringRequest);
    }

    /**
     * Only error 0 counts as success. Every other code, including codes that
     * parseJSONgetSpeedMeetingRequest treats separately, shows the no_internet message.
     */
    private void cancelJSONgetSpeedMeetingRequest(String s) throws JSONException {
        JSONObject jsonObj = new JSONObject(s);
        int respuesta = jsonObj.getInt("error");
        jsonObj.getString("error_name");

        if (respuesta == 0) {
            getRequestList();
        } else {
            new AlertDialog.Builder(this)
                    .setMessage(getString(R.string.no_internet))
                    .setCancelable(false)
                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                    .show();
        }


    }

    /**
     * Fetches all of the user's requests with mm_get_requests, rebuilds the shared interests list,
     * and then recomputes the button.
     */
    private void getRequestList() {
        StringRequest stringRequest =
                new StringRequest(Request.Method.POST,
                        "https://events.example/api/index.php", new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (isFinishing()) {
                            return;
                        }
                        try {
                            parseJSONgetRequestListt(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // This call sits after the try block, so the button is recomputed even
                        // when parsing threw, using whatever the shared list holds at that point.
                        updateButton();
                    }


                }, new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (isFinishing()) {
                            return;
                        }
                        Toast.makeText(DetailAttendeeActivity.this, "" + getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();

                    }
                }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("action", "mm_get_requests");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getApplicationContext())));
                params.put("token", PreferencesNorralix.getToken(getApplicationContext()));

                return params;
            }

        };
        VolleySingleton.getInstance(getApplicationContext()).
                addToRequestQueue(stringRequest);
    }

    /**
     * Rebuilds SpeedMeetingInterestsActivity.speedMeetingRequests from the results array. Each
     * entry's nested user object supplies the id, name, email and company.
     */
    private void parseJSONgetRequestListt(String s) throws JSONException {

        JSONObject jsonObj = new JSONObject(s);
        int respuesta = jsonObj.getInt("error");
        jsonObj.getString("error_name");

        if (respuesta == 0) {
            JSONArray jsonarray = jsonObj.getJSONArray("results");
            // The list is cleared only after error is 0, so a failed response keeps the old list.
            // An entry that fails to parse stops the loop and leaves only the entries before it.
            SpeedMeetingInterestsActivity.speedMeetingRequests.clear();

            for (int i = 0; i < jsonarray.length(); i++) {
                JSONObject jsonobject = jsonarray.getJSONObject(i);

                SpeedMeetingRequest request = new SpeedMeetingRequest();
                int id = jsonobject.getInt("id");
                int status = jsonobject.getInt("status");
                int session = jsonobject.getInt("session");
                int accepted = jsonobject.getInt("accepted");
                String comment = jsonobject.getString("comment");
                int setter = jsonobject.getInt("setter");
                int is_match = jsonobject.getInt("is_match");

                String date = jsonobject.getString("date");
                String time_start = jsonobject.getString("time_start");
                String time_end = jsonobject.getString("time_end");

                JSONObject attendee = jsonobject.getJSONObject("user");

                int userid = attendee.getInt("id");
                String username = attendee.getString("name");
                String useremail = attendee.getString("email");
                String usercompany = attendee.getString("company");


                request.setId(id);
                request.setStatus(status);
                request.setSession(session);
                request.setAccepted(accepted);
                request.setComment(comment);
                request.setSetter(setter);
                request.setIs_match(is_match);
                request.setDate(date);
                request.setTime_start(time_start);
                request.setTime_end(time_end);

                request.setUser_id(userid);
                request.setUser_name(username);
                request.setUser_email(useremail);
                request.setUser_company(usercompany);

                // Keeps only requests for spSession. With results for sessions 7 and 9 and a
                // spSession id of 7, only the first result is added.
                if (request.getSession() == spSession.getId()){
                    SpeedMeetingInterestsActivity.speedMeetingRequests.add(request);
                }

            }
        }
    }

    /**
     * Sends mm_accept with the request's id and the flag: 1 accepts and 0 withdraws. The response
     * handler receives the same request object so it can update it.
     */
    private void setAccept(SpeedMeetingRequest request, int is_accept) {
        StringRequest stringRequest =
                new StringRequest(Request.Method.POST,
                        "https://events.example/api/index.php", new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (isFinishing()) {
                            return;
                        }
                        try {
                            parseJSONgetSpeedMeetingAccept(response, request, is_accept);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (isFinishing()) {
                            return;
                        }
                        Toast.makeText(DetailAttendeeActivity.this, getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("action", "mm_accept");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getApplicationContext())));
                params.put("token", PreferencesNorralix.getToken(getApplicationContext()));
                params.put("meeting", String.valueOf(request.getId()));
                params.put("accept", String.valueOf(is_accept));

                return params;
            }
        };
        VolleySingleton.getInstance(getApplicationContext()).
                addToRequestQueue(stringRequest);
    }

    /**
     * On error 0, stores the new flag on the request and refreshes the button. Any other code
     * changes nothing and shows no message.
     */
    private void parseJSONgetSpeedMeetingAccept(String s, SpeedMeetingRequest request, int is_accept) throws JSONException {

        JSONObject jsonObj = new JSONObject(s);
        int respuesta = jsonObj.getInt("error");
        jsonObj.getString("error_name");

        if (respuesta == 0) {
            request.setAccepted(is_accept);
            updateButtonRequest(request);

            // Applies the new flag to matching ids in the manage screen's static lists so those
            // screens show it too. Each list is skipped when it is null.
            if (SpeedMeetingManageRequestsActivity.meetingRequests != null) {
                for (SpeedMeetingRequest meet : SpeedMeetingManageRequestsActivity.meetingRequests) {
                    if (meet.getId() == request.getId()) {
                        meet.setAccepted(is_accept);
                    }
                }
            }

            if (SpeedMeetingManageRequestsActivity.allRequests != null) {
                for (SpeedMeetingRequest meet : SpeedMeetingManageRequestsActivity.allRequests) {
                    if (meet.getId() == request.getId()) {
                        meet.setAccepted(is_accept);
                    }
                }
            }

        }
    }
}
