/*
 * Loads the speed-meeting sessions of one exhibitor host with a Volley POST and lists them. The
 * "type" and "host" extras decide what happens on a tap: type 1 opens SendSPRequestActivity for a
 * result, and type 2 opens SPListMeetingsActivity. A RESULT_OK reply to request code 100 sets
 * new_meeting. When the user leaves by the Up button or Back, that flag makes this screen return
 * RESULT_OK to its own caller. Results fill sessionsArrayList, which the adapter shares, and the
 * adapter is then notified.
 */
package com.norralix.brand2019.exhibitor2;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.norralix.brand2019.CustomView.SimpleDividerItemDecoration;
import com.norralix.brand2019.R;
import com.norralix.brand2019.SpeedMeetings.SPListMeetingsActivity;
import com.norralix.brand2019.SpeedMeetings.SPSession;
import com.norralix.brand2019.SpeedMeetings.SPSessionAdapter;
import com.norralix.brand2019.SpeedMeetings.SendSPRequestActivity;
import com.norralix.brand2019.api.PreferencesNorralix;
import com.norralix.brand2019.singleton.VolleySingleton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExhibitorSessionActivity extends AppCompatActivity {
    private RecyclerView recyclerView;
    private ArrayList<SPSession> sessionsArrayList;
    private SPSessionAdapter adapter;
    private int type;
    private int host;
    /**
     * Becomes true once any request sent from this screen comes back with RESULT_OK, and is only
     * read when the screen closes.
     */
    private boolean new_meeting = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exhibitor_session);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(PreferencesNorralix.getColor(this)));
            getSupportActionBar().setTitle(getString(R.string.select_sesion_title));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        new_meeting = false;

        recyclerView = (RecyclerView) findViewById(R.id.recycler_speedmeetings_sessions);
        sessionsArrayList = new ArrayList<SPSession>();

        // With a missing extra, type defaults to 0, so taps do nothing. Host defaults to 0 and is
        // sent to the server as "0".
        type = getIntent().getIntExtra("type", 0);
        host = getIntent().getIntExtra("host", 0);

        // The adapter is given the same list that parseJSONgetSpeedMeetingSessions fills, so it
        // sees new sessions after notifyDataSetChanged.
        adapter = new SPSessionAdapter(getApplicationContext(), sessionsArrayList, false, new SPSessionAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(SPSession session) {
                if(type == 1){
                    Intent i = new Intent(getApplicationContext(), SendSPRequestActivity.class);
                    i.putExtra("session", session);
                    i.putExtra("user", host);
                    i.putExtra("type_exhiibtor", 1);
                    // Request code 100 is the only one onActivityResult acts on.
                    startActivityForResult(i, 100);
                }else if(type == 2){
                    Intent i = new Intent(getApplicationContext(), SPListMeetingsActivity.class);
                    i.putExtra("session", session);
                    i.putExtra("screen", 2);
                    i.putExtra("activated", true);
                    startActivity(i);
                }
            }
        });

        recyclerView.addItemDecoration(new SimpleDividerItemDecoration(getApplicationContext()));
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapter);

        getSpeedMeetingSessions();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int id = menuItem.getItemId();
        if (id == android.R.id.home) {
            // Sets the result before finish so the caller gets RESULT_OK. Otherwise the caller
            // gets the default canceled result.
            if(new_meeting){
                setResult(RESULT_OK, new Intent());
            }
            this.finish();
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onBackPressed() {
        if(new_meeting){
            setResult(RESULT_OK, new Intent());
        }
        this.finish();
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Both checks are needed: a canceled reply, or a reply to another request code, leaves the
        // flag as it was.
        if(resultCode == RESULT_OK && requestCode == 100){
            new_meeting = true;
        }
    }

    // GET SESSIONS
    private void getSpeedMeetingSessions(){
        StringRequest request = new StringRequest(Request.Method.POST, "https://events-api.example/api/index.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Volley delivers this callback on the main thread, possibly after the user has
                // left. The check skips parsing and adapter work for a screen that is closing.
                if (isFinishing()) {
                    return;
                }
                // A malformed reply is only logged. The list then keeps its earlier contents, and
                // the notify call below still runs.
                try {
                    parseJSONgetSpeedMeetingSessions(response);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                adapter.notifyDataSetChanged();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if (isFinishing()) {
                    return;
                }
                Toast.makeText(getApplicationContext(), "Could not load sessions. Please try again.", Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<String, String>();

                // Users with several roles are served by a different server action. The other
                // three parameters are the same in both cases.
                if(PreferencesNorralix.getMultiRol(getApplicationContext())) {
                    map.put("action", "mm_get_sessions_exhibitor_multi");
                }else{
                    map.put("action", "mm_get_sessions_exhibitor");
                }

                map.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getApplicationContext())));
                map.put("token", PreferencesNorralix.getToken(getApplicationContext()));
                map.put("host", String.valueOf(host));

                return map;
            }
        };

        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(request);
    }

    /**
     * The "error" and "error_name" keys must exist, or getInt and getString throw JSONException,
     * which onResponse catches. A nonzero error leaves the current list unchanged.
     */
    private void parseJSONgetSpeedMeetingSessions(String response) throws JSONException {
        JSONObject jsonObject = new JSONObject(response);
        int error = jsonObject.getInt("error");
        String error_name = jsonObject.getString("error_name");

        if(error == 0){
            // Clears before refilling so repeated loads replace sessions instead of adding
            // duplicates. For example, a "results" array of three objects leaves exactly three
            // sessions.
            sessionsArrayList.clear();
            JSONArray jsonArray = jsonObject.getJSONArray("results");
            for (int x = 0; x < jsonArray.length(); x++) {
                JSONObject obj = jsonArray.getJSONObject(x);

                SPSession session = new SPSession(obj, getApplicationContext());
                sessionsArrayList.add(session);
            }
        }
    }
}
