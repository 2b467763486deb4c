/*
 * Shows the user's events in a tabbed pager, fetched from a remote API by POST and cached in a
 * local event store through EventsDAOImplem. onCreate either sends a user with no token to
 * ChooseCodeMailActivity (when SplashScreenActivity.NEW_LOGIN is 1) or starts getUserEvents. A
 * successful response is parsed off the main thread by parseEventsTask and written to the store.
 * On success or on a network error, loadEvents then reads the store back into the shared events
 * list, copies joined events into privateEvents and calls loadUserEvents, which orders each list
 * and builds the tabs. NEW_LOGIN and the stored token decide which tabs appear, and the token
 * alone decides which menu items show.
 */
package com.norralix.brand2019.loginEventsbox;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.Request;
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

import java.text.DateFormat;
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

/**
 * Entry screen listing events in tabs.
 */
public class EventsBoxActivity extends AppCompatActivity {

    private TabLayout tabLayout;
    /**
     * Created in onCreate only on the paths that load events; loadUserEvents adds its tabs before
     * attaching it to viewPager.
     */
    public ViewPagerAdapter adapter;
    public ViewPager viewPager;

    private DAOFactory daoFactory;
    private EventsDAOImplem eventsDAOImplem;
    private EventDatabase eventDatabase;
    private SpinKitView spinKitView;
    private ArrayList<Event> myEvents;
    /**
     * Shared by both tasks: filled from the parsed response, then replaced with the stored events
     * by loadEvents, and ordered for the public tab.
     */
    private ArrayList<Event> events;
    /**
     * Receives every event whose joined value is 1, appended in loadEvents' onPostExecute.
     */
    private ArrayList<Event> privateEvents;

    @Override
    protected void onRestart() {
        super.onRestart();
        // Clears the static instance held by EventDatabase each time the activity returns from
        // being stopped.
        EventDatabase.mInstance = null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_events_box);

        // The bar-background flag needs Lollipop, and the colour is set only from M because
        // Context.getColor(int) exists from API 23.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                window.setStatusBarColor(getColor(R.color.statusBar));
            }
        }

        getSupportActionBar().setElevation(0);
        getSupportActionBar().setTitle("Eventsbox");
        eventDatabase = new EventDatabase(EventsBoxActivity.this, 0);
        daoFactory = new DAOFactory();
        eventsDAOImplem = daoFactory.createEventsDAOImplem();
        myEvents = new ArrayList<>();
        events = new ArrayList<>();
        privateEvents = new ArrayList<>();
        tabLayout = (TabLayout) findViewById(R.id.tabs_events);
        spinKitView = (SpinKitView) findViewById(R.id.spin_kit_events);
        viewPager = findViewById(R.id.viewpagerEvent);

        // With NEW_LOGIN at 1, an empty token means nobody is signed in, so the screen hands over
        // to ChooseCodeMailActivity and closes without building the adapter or loading anything.
        if(SplashScreenActivity.NEW_LOGIN == 1){
            if(PreferencesNorralix.getToken(EventsBoxActivity.this).equals("")){
                Intent intent = new Intent(EventsBoxActivity.this, ChooseCodeMailActivity.class);
                startActivity(intent);
                finish();
            }else{
                adapter = new ViewPagerAdapter(getSupportFragmentManager());
                // The tab bar takes its titles from getPageTitle once loadUserEvents attaches the
                // adapter to the pager.
                tabLayout.setupWithViewPager(viewPager);
                loadEventsMethod();
            }

        }else{
            // With any other NEW_LOGIN value events load even without a token; loadUserEvents then
            // hides the tab bar.
            adapter = new ViewPagerAdapter(getSupportFragmentManager());
            tabLayout.setupWithViewPager(viewPager);
            loadEventsMethod();
        }

    }

    private void loadEventsMethod() {
        Log.e("eventsboxac", "loadEventsMethod: "+events.size() );
        getUserEvents();
    }

    /**
     * Splits events by date_end against the current time, marks one event in each group as
     * elevated and returns a new list of upcoming events followed by past ones. The local events
     * list shadows the field, so the field is not changed here.
     */
    public ArrayList<Event> orderEvents(ArrayList<Event> eventsOG) throws ParseException {
        // Upcoming events first, then past events in reverse order
        ArrayList<Event> eventsOnline = new ArrayList<>();
        ArrayList<Event> eventsOffline = new ArrayList<>();
        ArrayList<Event> events = new ArrayList<>();
        // Sorts the caller's list in place, so the passed list keeps this order afterwards.
        Collections.sort(eventsOG, new SortEvents());
        // A date_end that does not fit this pattern, including an empty one, throws ParseException
        // and stops the whole ordering; callers then skip that tab.
        DateFormat simple = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date result = null;

        for (Event evento: eventsOG) {
            result = simple.parse(evento.getDate_end());
            Date fechaActual = new Date();
            // after() is strict, so an event whose end equals the current moment still counts as
            // upcoming.
            if (fechaActual.after(result)) {
                eventsOffline.add(evento);
            } else {
                eventsOnline.add(evento);
            }
        }

        if( eventsOnline.size() > 0){
            // The last upcoming event after the sort gets the elevated flag; with upcoming A, B
            // and C in that order, only C is flagged.
            eventsOnline.get(eventsOnline.size()-1).setIsElevated(1);
            events.addAll(eventsOnline);
        }

        if( eventsOffline.size() > 0){
            // Past events are re-sorted with the reverse comparator before the last of them is
            // flagged, so the flagged past event is the last one in that new order.
            Collections.sort(eventsOffline, new SortEventsReverse());
            eventsOffline.get(eventsOffline.size()-1).setIsElevated(1);
            events.addAll(eventsOffline);
        }

        return events;
    }

    public void getUserEvents() {
        // Volley runs both callbacks on the main thread; each checks isFinishing so nothing starts
        // for a closing activity.
        StringRequest request = new StringRequest(Request.Method.POST, "https://events-platform.example/api/index.php", response1 -> {
            if(isFinishing()){
                return;
            }

            Log.e("PARSEVENTS1", "doInBackground: "+response1);

            // Parsing and the database write run on a background thread so the main thread is not
            // blocked.
            new parseEventsTask().execute(response1);

        }, error -> {
            Log.e("PARSEVENTS2", "doInBackground: "+error);
            Log.e("eventsboxac222", "loadEventsMethod: "+events.size() );
            if(isFinishing()){
                return;
            }
            // On a network error nothing is parsed, and the events already in the store are shown
            // instead.
            new loadEvents().execute();

        }) {
            @Override
            protected Map<String, String> getParams() {
                // Sent as form fields: the stored token, the two-letter language of the default
                // locale (such as "en") and fixed action, key and os values.
                Map<String, String> params = new HashMap<>();
                params.put("action", "eventsbox_get_events");
                params.put("token", PreferencesNorralix.getToken(getApplicationContext()));
                params.put("api_key", "YOUR_API_KEY");
                params.put("os", "android");
                params.put("lang", Locale.getDefault().getLanguage());
                return params;
            }
        };

        VolleySingleton.getInstance(this).addToRequestQueue(request);

    }

    /**
     * Reads the error code and, when it is 0, builds one Event per entry of results and also keeps
     * them in the events field.
     */
    private void parseJSONgetUserEvents(String response) throws JSONException {
        JSONObject jObject = new JSONObject(response);
        // A missing error or error_name key throws before the store is touched.
        int error = jObject.getInt("error");
        String mensaje = jObject.getString("error_name");
        // The table is replaced only once the response has parsed. With a nonzero error nothing
        // is inserted, so the later reload finds it empty.
        ArrayList<Event> parsed = new ArrayList<>();
        if (error==0) {
            JSONArray arregloJSON = jObject.getJSONArray("results");
            // The field is cleared only for a successful response; loadEvents replaces it again
            // with the stored rows.
            events.clear();
            for (int i = 0; i < arregloJSON.length(); i++) {
                JSONObject eventsObjet = arregloJSON.getJSONObject(i);
                Log.e("eventsboxac111", "loadEventsMethod: "+eventsObjet.toString() );
                Event event = new Event();
                // Any missing or mistyped key throws here and stops the loop; the stored events
                // stay as they were.
                int id = eventsObjet.getInt("id");
                String logo = eventsObjet.getString("logo_c");
                String name = eventsObjet.getString("title");
                String date_start = eventsObjet.getString("date_start");
                String date_end = eventsObjet.getString("date_end");
                String location = eventsObjet.getString("location");
                int event_code = eventsObjet.getInt("event_code");
                int perms_access_code = eventsObjet.getInt("perms_access_code");
                String access_code = eventsObjet.getString("access_code");
                String background = eventsObjet.getString("background");
                int joined = eventsObjet.getInt("joined");
                int eb_type = eventsObjet.getInt("eb_type");

                event.setId(id);
                event.setName(name);
                event.setLogo(logo);
                event.setDate_start(date_start);
                event.setDate_end(date_end);
                event.setUbicacion(location);
                event.setJoined(joined);
                event.setEvent_code(event_code);
                event.setPerms_access_code(perms_access_code);
                event.setAccess_code(access_code);
                event.setBackground(background);
                event.setEb_type(eb_type);

                parsed.add(event);

                events.add(event);
            }
        }
        eventsDAOImplem.replaceAll(parsed, eventDatabase);
    }

    public void loadUserEvents(){

        // With NEW_LOGIN at 0, a signed-in user gets a private tab of joined events and a public
        // tab of all events; without a token only the public tab is added and the tab bar is
        // hidden.
        if(SplashScreenActivity.NEW_LOGIN == 0){
            if(!PreferencesNorralix.getToken(getApplicationContext()).equals("")){
                try {
                    adapter.addFragment(EventsBoxItemFragment.newInstance(orderEvents(privateEvents), 1), getString(R.string.title_private));
                } catch (ParseException e) {
                    e.printStackTrace();
                }

            }else{
                tabLayout.setVisibility(View.GONE);
            }

            try {
                // The public tab is added after the private one, so it is the second page when
                // both exist.
                adapter.addFragment(EventsBoxItemFragment.newInstance(orderEvents(events), 0), getString(R.string.title_public));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }else{
            try {
                // For any other NEW_LOGIN value there is a single page holding all events under
                // the private title, with the tab bar hidden.
                adapter.addFragment(EventsBoxItemFragment.newInstance(orderEvents(events), 1), getString(R.string.title_private));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            tabLayout.setVisibility(View.GONE);
        }

        // Tabs must all be added before this call, since the adapter's count comes from its
        // fragment list.
        viewPager.setAdapter(adapter);
        spinKitView.setVisibility(View.GONE);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back sends the user to the home screen instead of finishing, so this activity
                // stays in its task.
                Intent startMain = new Intent(Intent.ACTION_MAIN);
                startMain.addCategory(Intent.CATEGORY_HOME);
                startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(startMain);
                return true;
        }
        // Every other key takes the default handling.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_eventsbox, menu);
        // An empty token shows the log-in item and hides log-out; any other token does the
        // reverse.
        if(PreferencesNorralix.getToken(getApplicationContext()).equals("")){
            menu.findItem(R.id.log_out).setVisible(false);
            menu.findItem(R.id.login_menu).setVisible(true);
        }else{
            menu.findItem(R.id.log_out).setVisible(true);
            menu.findItem(R.id.login_menu).setVisible(false);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()){
            case R.id.log_out:{

                // Log-out blanks the token, message and user id and zeroes every unread and
                // first-time counter kept in preferences.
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
                // Removes the stored sessions through a fresh EventDatabase handle.
                daoFactory.createSessionsDAOImplem().delete(new EventDatabase(EventsBoxActivity.this, 0));

                // With NEW_LOGIN at 1 the activity restarts itself; its onCreate then finds the
                // token empty and moves on to ChooseCodeMailActivity.
                if(SplashScreenActivity.NEW_LOGIN == 1){
                    Intent intent = new Intent(this, EventsBoxActivity.class);
                    startActivity(intent);
                    finish();
                }else{
                    Intent intent = new Intent(this, ChooseCodeMailActivity.class);
                    startActivity(intent);
                    finish();
                }

                break;
            }
            case R.id.login_menu:{
                // Log-in opens ChooseCodeMailActivity when NEW_LOGIN is 1, otherwise
                // ContainerMailActivity, and keeps this screen open.
                Intent intent = SplashScreenActivity.NEW_LOGIN == 1 ?  new Intent(this, ChooseCodeMailActivity.class) : new Intent(this, ContainerMailActivity.class);
                startActivity(intent);
                break;
            }
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Keeps fragments and their titles in two parallel lists that stay in step because addFragment
     * appends to both; getItem and getPageTitle read them by the same position.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter (FragmentManager fm) {
            super(fm);
            // Empties the list of fragments the manager returns before any tab is added here.
            if(fm.getFragments() != null){
                fm.getFragments().clear();
            }
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        public void addFragment (Fragment f, String title) {
            mFragmentList.add(f);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle (int position) {
            return mFragmentTitleList.get(position);
        }
    }

    public class parseEventsTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {
            try {
                // A JSONException is caught below, and onPostExecute still runs, so the reload
                // from the store happens even for a malformed response.
                parseJSONgetUserEvents(params[0]);

                Log.e("PARSEVENTS", "doInBackground: "+params[0]);

            } catch (JSONException e) {
                e.printStackTrace();
            }

            return "";
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            if(isFinishing()){
                return;
            }

            spinKitView.setVisibility(View.GONE);
            // Marks user events as loaded even when parsing failed, then starts the reload that
            // builds the tabs.
            PreferencesNorralix.setUserEventsLoaded(getApplicationContext(), true);
            new loadEvents().execute();

        }
    }

    /**
     * Replaces the events field with everything in the store, then on the main thread collects
     * joined events and builds the tabs.
     */
    public class loadEvents extends AsyncTask<String, String, String>{

        @Override
        protected String doInBackground(String... param) {

            // The field is cleared first so the stored rows are not added on top of events from
            // the parsed response.
            events.clear();
            events.addAll(eventsDAOImplem.select(eventDatabase));

            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            if(isFinishing()){
                return;
            }

            // Only events with joined exactly 1 go to the private list; other values are left out
            // of it.
            for (Event e: events) {
                if(e.getJoined() == 1){
                    privateEvents.add(e);
                }
            }

            loadUserEvents();
        }
    }
}
