/*
 * Lets a user type an event access code and opens SelectEventEB with the matching event. On
 * creation it requests the user's events from the server with the stored token, and a response is
 * parsed on a background task that rewrites the local event table. A second task then reloads the
 * in-memory list from that table. A failed request skips the parse and loads whatever the table
 * already holds, so codes can still be matched without a network. The list object is the shared
 * lock: the UI-thread search and both background tasks synchronize on it.
 */
package com.norralix.brand2019.loginEventsbox;

import android.content.Intent;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.norralix.brand2019.R;
import com.norralix.brand2019.api.PreferencesNorralix;
import com.norralix.brand2019.dao.DAOFactory;
import com.norralix.brand2019.dao.EventsDAOImplem;
import com.norralix.brand2019.model.Event;
import com.norralix.brand2019.singleton.VolleySingleton;
import com.norralix.brand2019.sqlite.EventDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventCodeEB extends AppCompatActivity {

    private EditText editText;
    private TextView eb_login;
    /**
     * In-memory events searched by access code; written by the background tasks and read on the UI
     * thread, guarded by its own monitor in search and in both tasks.
     */
    private ArrayList<Event> events;
    private EventDatabase eventDatabase;
    private EventsDAOImplem eventsDAOImplem;
    private DAOFactory daoFactory;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_code_eb);

        editText = (EditText) findViewById(R.id.event_code_eb_code);

        eb_login = (TextView)findViewById(R.id.eb_login);
        // Adds an underline to the login label so it reads as a link.
        eb_login.setPaintFlags(eb_login.getPaintFlags()| Paint.UNDERLINE_TEXT_FLAG);

        eventDatabase = new EventDatabase(this, 0);
        daoFactory = new DAOFactory();
        eventsDAOImplem = daoFactory.createEventsDAOImplem();

        events = new ArrayList<>();

        // Starts the fetch at once; a search made before the tasks fill the list finds nothing and
        // shows the not-found toast.
        getUserEvents();
    }

    public void search (View view){
        boolean exists = false;
        synchronized (events) {
            for (Event event : events){
                // The typed text is trimmed but otherwise compared exactly, so " AB12 " matches
                // the code AB12 and ab12 does not; only the first matching event is opened.
                if (editText.getText().toString().trim().equals(event.getAccess_code())){
                    exists = true;
                    Intent intent = new Intent(this, SelectEventEB.class);
                    ArrayList<Event> list = new ArrayList<>();
                    list.add(event);
                    intent.putParcelableArrayListExtra("event", list);
                    startActivity(intent);
                    break;
                }
            }
        }
        // Toast text says that no event was found with this code.
        if (!exists){
            Toast.makeText(getApplicationContext(), "No se ha encontrado ningún evento con este código", Toast.LENGTH_SHORT).show();
        }
    }

    public void login (View view){
        startActivity(new Intent(this, LoginMailEB.class));
    }

    public void getUserEvents() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://events-api.example/api/index.php",
                response -> {
                    // A response arriving after the screen starts closing is dropped, so no tasks
                    // start for a finishing activity.
                    if (isFinishing()) {
                        return;
                    }else{
                        Log.e("PARSEVENTS1", "doInBackground: " + response);
                        new parseEventsTask().execute(response);
                    }
                }, error -> {
            Log.e("PARSEVENTS2", "doInBackground: " + String.valueOf(error));
            Log.e("eventsboxac222", "loadEventsMethod: " + events.size());
            // On a network error the cached table is loaded instead of parsing anything.
            new loadEvents().execute();
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("action", "eventsbox_get_events");
                params.put("token", PreferencesNorralix.getToken(getApplicationContext()));
                params.put("api_key", "YOUR_API_KEY");
                params.put("os", "android");
                return params;
            }
        };
        VolleySingleton.getInstance(this).addToRequestQueue(stringRequest);
    }

    /**
     * Turns the server reply into Event objects. Every parsed event goes to the table, but only
     * eb_type 0 or 1 also enters the list; replies with types 0, 1 and 2 give three stored rows
     * and two list entries.
     */
    private void parseJSONgetUserEvents(String jsonString) throws JSONException {
        JSONObject jsonObject = new JSONObject(jsonString);
        int error = jsonObject.getInt("error");
        // A missing error or error_name key throws here; parseEventsTask catches and logs it, so
        // the table write below is skipped.
        jsonObject.getString("error_name");
        ArrayList<Event> parsed = new ArrayList<>();
        if (error == 0) {
            JSONArray results = jsonObject.getJSONArray("results");
            // The list is cleared only on success; a nonzero error leaves it as it was while
            // replaceAll still receives an empty parsed list.
            events.clear();
            for (int i = 0; i < results.length(); i++) {
                JSONObject jsonObjectResult = results.getJSONObject(i);
                Event event = new Event();
                // Every key is required; one missing field throws mid-loop, leaving the list with
                // only the events added before it and the table unwritten.
                int id = jsonObjectResult.getInt("id");
                String logo = jsonObjectResult.getString("logo_c");
                String name = jsonObjectResult.getString("title");
                String date_start = jsonObjectResult.getString("date_start");
                String date_end = jsonObjectResult.getString("date_end");
                String ubicacion = jsonObjectResult.getString("location");
                int event_code = jsonObjectResult.getInt("event_code");
                int perms_access_code = jsonObjectResult.getInt("perms_access_code");
                String access_code = jsonObjectResult.getString("access_code");
                String background = jsonObjectResult.getString("background");
                int joined = jsonObjectResult.getInt("joined");
                int eb_type = jsonObjectResult.getInt("eb_type");
                event.setId(id);
                event.setName(name);
                event.setLogo(logo);
                event.setDate_start(date_start);
                event.setDate_end(date_end);
                event.setUbicacion(ubicacion);
                event.setJoined(joined);
                event.setEvent_code(event_code);
                event.setPerms_access_code(perms_access_code);
                event.setAccess_code(access_code);
                event.setBackground(background);
                event.setEb_type(eb_type);
                parsed.add(event);
                if (event.getEb_type() == 0) {
                    events.add(event);
                }
                if (event.getEb_type() == 1){
                    events.add(event);
                }
            }
        }
        // Runs after the loop whatever the error code, with every parsed event regardless of
        // eb_type.
        eventsDAOImplem.replaceAll(parsed, eventDatabase);
    }

    public class parseEventsTask extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... strings) {
            try {
                // Parsing holds the list lock, so a search tapped meanwhile waits until parsing
                // ends.
                synchronized (events) {
                    Log.e("eventsboxac111", "loadEventsMethod: " + events.size());
                    parseJSONgetUserEvents(strings[0]);
                }
                Log.e("PARSEVENTS", "doInBackground: " + strings[0]);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return "";
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (isFinishing()) {
                return;
            }else{
                // Chains the reload from the table so the list reflects what was just stored, even
                // when parsing threw; skipped if the screen is finishing.
                new loadEvents().execute();
            }
        }
    }

    public class loadEvents extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... strings) {
            synchronized (events) {
                Log.e("eventsboxac111", "loadEventsMethod: " + events.size());
                events.clear();
                // Replaces the list with all table rows, including any eb_type the parse kept out
                // of it.
                events.addAll(eventsDAOImplem.select(eventDatabase));
                Log.e("eventsboxac555", "loadEventsMethod: " + events.size());
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

        }
    }
}
