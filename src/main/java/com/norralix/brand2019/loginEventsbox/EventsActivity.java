/*
 * Shows the user's events in a two-tab pager, one tab with every stored event and one with only
 * those not yet ended, plus a header card for the event whose id matches the saved hub event.
 * onCreate styles the action bar and tabs with the saved color and starts loadEvents. loadEvents
 * reads rows from the local event table into the shared events list, then calls loadUserEvents on
 * the main thread to rebuild the pager. getUserEvents posts to the events API; a reply with error
 * 0 replaces the stored rows, and every path ends in another loadEvents pass. The menu's log out
 * resets saved session values.
 */
package com.norralix.brand2019.loginEventsbox;

import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.github.ybq.android.spinkit.SpinKitView;
import com.google.android.material.tabs.TabLayout;
import com.norralix.brand2019.R;
import com.norralix.brand2019.SplashScreenActivity;
import com.norralix.brand2019.api.PreferencesNorralix;
import com.norralix.brand2019.container.ContainerMailActivity;
import com.norralix.brand2019.dao.DAOFactory;
import com.norralix.brand2019.dao.EventsDAOImplem;
import com.norralix.brand2019.model.Event;
import com.norralix.brand2019.model.Sort.SortEvents;
import com.norralix.brand2019.model.Sort.SortEventsReverse;
import com.norralix.brand2019.singleton.VolleySingleton;
import com.norralix.brand2019.sqlite.EventDatabase;
import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventsActivity extends AppCompatActivity {
    private ImageView main_event_image;
    private TextView main_event_title;
    private LinearLayout events_layout;
    private LinearLayout main_event_background;
    private EventsItemFragment eventsItemFragment;
    private ArrayList<Event> myEvents;
    /**
     * Working list shared by loadEvents, parseJSONgetUserEvents and loadUserEvents; its contents
     * are cleared and refilled on each load and reversed in place before display.
     */
    private ArrayList<Event> events;
    private TabLayout tabLayout;
    private DAOFactory daoFactory;
    private EventsDAOImplem eventsDAOImplem;
    private EventDatabase eventDatabase;
    private SpinKitView spinKitView;
    public ViewPager viewPager;
    /**
     * Created once in onCreate and reused; loadUserEvents clears its pages and adds them again
     * instead of building a new adapter.
     */
    public ViewPagerAdapter adapter;

    @Override
    protected void onRestart() {
        super.onRestart();
        // Runs each time the activity returns from being stopped, dropping the static instance
        // kept on EventDatabase.
        EventDatabase.mInstance = null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_events);
        // Database handle kept for the activity's lifetime and passed to the DAO calls for select
        // and replaceAll.
        eventDatabase = new EventDatabase(this, 0);
        daoFactory = new DAOFactory();

        eventsDAOImplem = daoFactory.createEventsDAOImplem();

        myEvents = new ArrayList<>();
        events = new ArrayList<>();

        setTitle(PreferencesNorralix.getTitleEvent(getApplicationContext()));
        if(getSupportActionBar() != null) {
            getSupportActionBar().setElevation(0);
            GradientDrawable colorDrawable = new GradientDrawable();
            colorDrawable.setColor(PreferencesNorralix.getMeColor(getApplicationContext()));
            getSupportActionBar().setBackgroundDrawable(colorDrawable);
        }

        Log.e("eventcontainerevent1", "onCreate: " + SplashScreenActivity.EVENT_TYPE);

        main_event_background = (LinearLayout) findViewById(R.id.main_event_background);
        main_event_image = (ImageView) findViewById(R.id.main_event_image);
        main_event_title = (TextView) findViewById(R.id.main_event_title);
        events_layout = (LinearLayout) findViewById(R.id.events_parent);
        tabLayout = (TabLayout) findViewById(R.id.tabs_events);
        spinKitView = (SpinKitView) findViewById(R.id.spin_kit_events);
        viewPager = (ViewPager) findViewById(R.id.viewpagerEvent);
        adapter = new ViewPagerAdapter(getSupportFragmentManager());

        // Tab labels come from the adapter's getPageTitle, so they follow the titles passed to
        // addFragment.
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setBackgroundColor(PreferencesNorralix.getMeColor(getApplicationContext()));

        // Hub type 1: hide the action bar and the event list
        if(PreferencesNorralix.getHubType(getApplicationContext()) == 1) {
            getSupportActionBar().hide();
            events_layout.setVisibility(View.INVISIBLE);
        }

            // The first display always comes from the local table; no network request starts here.
            new loadEvents().execute();

    }

    /**
     * Sorts the given list in place with SortEvents, then splits it by end time against the
     * current moment. Each nonempty group gets a divider Event before it and its last member
     * marked elevated; the past group is re-sorted with SortEventsReverse first. With two current
     * events and one past event the result holds five items: divider, two current, divider, one
     * past.
     */
    public ArrayList<Event> orderEvents(ArrayList<Event> list) throws ParseException {
        ArrayList<Event> now = new ArrayList<>();
        ArrayList<Event> past = new ArrayList<>();
        ArrayList<Event> res = new ArrayList<>();

        Collections.sort(list, new SortEvents());

        for (Event e: list) {
            // Each date_end must match this pattern, read in the device's default time zone; a
            // value that does not parse throws ParseException out of the method.
            SimpleDateFormat sdfI = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date endDate = sdfI.parse(e.getDate_end());
            Date currentDate = new Date();
            // after is false when the end equals now, so an event ending at this exact millisecond
            // stays in the current group.
            if (currentDate.after(endDate)) {
                past.add(e);
            } else {
                now.add(e);
            }
        }

        if(now.size() > 0){
            now.get(now.size() - 1).setIsElevated(1);
            Event divider1 = new Event(0, "Actuales y futuros", "", "", "", 1, 0);
            res.add(divider1);
            res.addAll(now);
        }

        if(past.size() > 0){
            Collections.sort(past, new SortEventsReverse());
            past.get(past.size() - 1).setIsElevated(1);
            Event divider2 = new Event(0, "Pasados", "", "", "", 1, 0);
            res.add(divider2);
            res.addAll(past);
        }


        return res;
    }

    /**
     * Keeps, in input order, only the events whose end time is strictly later than now; an event
     * ending exactly now is left out here, though sortEvents counts it as current. An empty input
     * gives an empty list.
     */
    public ArrayList<Event> nextEvents(ArrayList<Event> list) throws ParseException {
        ArrayList<Event> now = new ArrayList<>();

        for (Event e: list) {
            SimpleDateFormat sdfI = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            int idEvent = e.getId();
            int idHub = PreferencesNorralix.getHubEvent(getApplicationContext());
            Date endDate = sdfI.parse(e.getDate_end());
            Date currentDate = new Date();
            if (currentDate.before(endDate)) {
                now.add(e);
            }
        }

        return now;
    }

    //<editor-fold desc="getUserEvents">
    public void getUserEvents(){
        // Volley sends the fields from getParams as a form POST. Both callbacks return early once
        // the activity is finishing, so no task starts for a closing screen.
        StringRequest postReq = new StringRequest(Request.Method.POST, "https://events-api.example/api/index.php", new Response.Listener<String>() {
            public void onResponse(String response) {
                if(EventsActivity.this.isFinishing()) return;
                new parseEventsTask().execute(response);
            }}, new Response.ErrorListener() {
            public void onErrorResponse(VolleyError error) {
                if(EventsActivity.this.isFinishing()) return;
                // On a network or server error the rows already in the table are shown again,
                // unchanged.
                new loadEvents().execute();
            }
        })
        {
            @Override
            protected Map<String, String> getParams()
            {
                Map<String, String>  params = new HashMap<>();
                params.put("action", "user_get_events");
                params.put("token", PreferencesNorralix.getToken(getApplicationContext()));
                params.put("os", "android");
                params.put("lang", Locale.getDefault().getLanguage());

                return params;
            }
        };
        VolleySingleton.getInstance(this).addToRequestQueue(postReq);
    }

    /**
     * Moves JSON parsing and the table write off the main thread. Back on the main thread it hides
     * the spinner, records that user events were loaded, and reloads from the table.
     */
    public class parseEventsTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {
            try {
                // The stored events are replaced only after the whole response has parsed with
                // error == 0; otherwise the table is left as it was.
                parseJSONgetUserEvents(params[0]);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            return "";
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if(EventsActivity.this.isFinishing()) return;

            spinKitView.setVisibility(View.GONE);
            // Exceptions are caught in doInBackground, so this flag is set and a reload happens
            // whether or not the reply parsed or carried error 0.
            PreferencesNorralix.setUserEventsLoaded(getApplicationContext(), true);
            new loadEvents().execute();
        }
    }

    /**
     * Reads error and error_name as required keys, so a reply lacking either throws before
     * anything changes. Only error 0 clears the list and builds one Event per results entry, with
     * joined set to 0. The finished list goes to replaceAll. A results array of three valid
     * objects leaves events holding three items in array order.
     */
    private void parseJSONgetUserEvents(String response) throws JSONException {
        JSONObject resp = new JSONObject(response);

        int error = resp.getInt("error");
        String error_name = resp.getString("error_name");

        if (error == 0){
            JSONArray results = resp.getJSONArray("results");
            // The list is cleared only for a successful reply; loadEvents refills it from the
            // table afterwards.
            events.clear();

            for (int i = 0; i < results.length(); i++) {
                JSONObject user = results.getJSONObject(i);

                Event event = new Event();
                    // Every key read below is required; one missing field stops the loop, and
                    // no rows are stored.
                    int id = user.getInt("id");
                    String logo = user.getString("logo_c");
                    String title = user.getString("title");
                    String date_start = user.getString("date_start");
                    String date_end = user.getString("date_end");
                    String ubicacion = user.getString("location");
                    int event_code = user.getInt("event_code");
                    int perms_access_code = user.getInt("perms_access_code");
                    String access_code = user.getString("access_code");


                    event.setId(id);
                    event.setName(title);
                    event.setLogo(logo);
                    event.setDate_start(date_start);
                    event.setDate_end(date_end);
                    event.setUbicacion(ubicacion);
                    event.setJoined(0);
                    event.setEvent_code(event_code);
                    event.setPerms_access_code(perms_access_code);
                    event.setAccess_code(access_code);

                events.add(event);

            }
            // An empty results array still reaches replaceAll, with an empty list.
            eventsDAOImplem.replaceAll(events, eventDatabase);
        }
    }
    //</editor-fold>

    public ArrayList<Event> sortEvents(ArrayList<Event> list) throws ParseException {
            ArrayList<Event> now = new ArrayList<>();
            ArrayList<Event> past = new ArrayList<>();
            ArrayList<Event> res = new ArrayList<>();

                for (Event e: list) {
                    SimpleDateFormat sdfI = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    int idEvent = e.getId();
                    int idHub = PreferencesNorralix.getHubEvent(getApplicationContext());
                    Date endDate = sdfI.parse(e.getDate_end());
                    Date currentDate = new Date();
                    if (currentDate.before(endDate)) {
                        now.add(e);
                    } else if (currentDate.after(endDate)) {
                        past.add(e);
                    } else {

                        now.add(e);
                    }
            }
            res.addAll(now);
            // loadUserEvents passes a list already reversed from the table's order, so this second
            // reversal shows past events in the order select returned them.
            Collections.reverse(past);
            // Past events are preceded by a separator item with id -1
            if (past.size() != 0) {
                Event tempItem = new Event();
                tempItem.setId(-1);
                past.add(0, tempItem);
            }
            res.addAll(past);

            return res;
    }


    /**
     * Reads the table off the main thread, replacing the contents of events with whatever select
     * returns. It then hands over to loadUserEvents on the main thread unless the activity is
     * closing.
     */
    public class loadEvents extends AsyncTask<String,String,String>{

        @Override
        protected String doInBackground(String... strings) {
            events.clear();
            events.addAll(eventsDAOImplem.select(eventDatabase));
            Log.e("eventcontainereloadsi", "onCreate: " + events.size() );
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if(EventsActivity.this.isFinishing()) return;
            loadUserEvents();
        }
    }

    /**
     * Rebuilds both pager pages from events and refreshes the header card; it runs on the main
     * thread after each table read.
     */
    public void loadUserEvents(){
        Log.e("eventcontainerevent1siz", "onCreate: " + events.size() );
        // Reverses the list in place, so both tabs and the header loop see the opposite of the
        // order select returned. A fresh select before each call keeps repeated loads from
        // flipping the order back and forth.
        Collections.reverse(events);

        try {

            // sortEvents builds the all-events page and nextEvents the upcoming page, both from
            // the same reversed list; the second argument, 0 or 1, goes straight to
            // EventsItemFragment.newInstance.
            eventsItemFragment = EventsItemFragment.newInstance(sortEvents(events),0);
            // addFragment only appends, so the existing pages are cleared first and each call to
            // loadUserEvents leaves two pages in the shared adapter.
            adapter.mFragmentList.clear();
            adapter.mFragmentTitleList.clear();
            adapter.addFragment(eventsItemFragment, getString(R.string.all_events));
            adapter.addFragment(EventsItemFragment.newInstance(nextEvents(events),1),getString(R.string.next_events));

        } catch (ParseException e1) {
            e1.printStackTrace();
        }

        // Setting the adapter again makes the pager read the new page list.
        viewPager.setAdapter(adapter);

        // Hidden by default; it reappears only if an event's id equals the saved hub event id.
        main_event_background.setVisibility(View.GONE);

        // Every matching event overwrites the image, title and click target, so with duplicate ids
        // the last match in the reversed list wins.
        for (final Event event: events) {
            if(event.getId() == PreferencesNorralix.getHubEvent(EventsActivity.this)){
                main_event_background.setVisibility(View.VISIBLE);
                // An empty main image string skips Picasso, leaving the image view as it was.
                if(!event.getMain_image().equals(""))
                    Picasso.get().load(event.getMain_image()).into(main_event_image);
                main_event_title.setText(event.getName());

                main_event_background.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The field is read at click time, so the click reaches whichever
                        // all-events fragment the latest loadUserEvents call created.
                        eventsItemFragment.adapterClick(event);
                    }
                });
            }
        }

    }

    /**
     * Serves pages and tab titles from two parallel lists that addFragment keeps equal in length;
     * index n in each list belongs to the same page, and getCount sets the number of tabs.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<androidx.fragment.app.Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);

            if(manager.getFragments() != null)
                manager.getFragments().clear();
        }

        @Override
        public androidx.fragment.app.Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        public void addFragment(androidx.fragment.app.Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }

    /**
     * Back sends the app home; every other key takes the default handling.
     */
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        switch (keyCode){
            case KeyEvent.KEYCODE_HOME:
                break;
            case KeyEvent.KEYCODE_BACK:
                // Back sends the app to the home screen instead of closing this activity
                Intent i = new Intent(Intent.ACTION_MAIN);
                i.addCategory(Intent.CATEGORY_HOME);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
                return true;
        }

        return super.onKeyDown(keyCode, keyEvent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_multievent,menu);

        // Returning true makes the inflated menu appear.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Log out empties the message and token, sets the user id to 0, and zeroes each unread and
        // new counter, both the plain and the Miga ones. It resets setFirstTimeNotis to 0, deletes
        // stored sessions through the sessions DAO, then opens ContainerMailActivity and finishes
        // this screen.
        if (item.getItemId() == R.id.log_out){
            PreferencesNorralix.setMessage("", this);
            PreferencesNorralix.setToken(this, "");
            PreferencesNorralix.setId(0, this);
            PreferencesNorralix.setNotisNoRead(this, 0);
            PreferencesNorralix.setBoardsNoRead(this, 0);
            PreferencesNorralix.setMessagesNoRead(this, 0);
            PreferencesNorralix.setNewAtteCount(0, this);
            PreferencesNorralix.setMeetingsNoRead(this, 0);
            PreferencesNorralix.setNotisNoReadMiga(this, 0);
            PreferencesNorralix.setBoardsNoReadMiga(this, 0);
            PreferencesNorralix.setMessagesNoReadMiga(this, 0);
            PreferencesNorralix.setNewAtteCountMiga(0, this);
            PreferencesNorralix.setMeetingsNoReadMiga(this, 0);

            PreferencesNorralix.setFirstTimeNotis(0, this);

            DAOFactory daoFactory = new DAOFactory();
            // The delete runs on a newly created EventDatabase rather than the field set in
            // onCreate.
            daoFactory.createSessionsDAOImplem().delete(new EventDatabase(this, 0));

            Intent intent = new Intent(this, ContainerMailActivity.class);
            startActivity(intent);
            finish();
        }
        // Every item, log out included, still returns the superclass result.
        return super.onOptionsItemSelected(item);
    }

}
