/*
 * Shows a help screen for a speed-meeting video call, with six instruction rows that each show
 * their own tooltip when tapped. The meetmap for the current event, loaded from the local database
 * through a DAO, decides how the call opens. With meetings_tech 0 the call URL goes to
 * PreferencesApp.openUrl; otherwise cookies are cleared and SPCallActivity starts with the URL and
 * the meeting. In both cases the button first queues a POST that marks the meeting with in/out
 * status 2, and a reply reporting no error makes the returned status go out over the shared socket
 * as meeting_update.
 */
package com.norralix.brand2019.SpeedMeetings;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.CookieManager;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import cl.jesualex.stooltip.Position;
import cl.jesualex.stooltip.Tooltip;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.norralix.brand2019.R;
import com.norralix.brand2019.api.PreferencesApp;
import com.norralix.brand2019.api.PreferencesNorralix;
import com.norralix.brand2019.dao.DAOFactory;
import com.norralix.brand2019.dao.MeetmapDAOImplem;
import com.norralix.brand2019.model.Meetmap;
import com.norralix.brand2019.singleton.VolleySingleton;
import com.norralix.brand2019.sqlite.EventDatabase;
import com.norralix.brand2019.sqlite.SocketInstance;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SPCallHelp2Activity extends AppCompatActivity {

    //Auxiliares
    private DAOFactory daoFactory;
    private EventDatabase eventDatabase;
    private MeetmapDAOImplem meetmapDAOImplem;

    //Necesarios
    private Meetmap meetmap;
    private Button open_videocall;

    //Layout
    private LinearLayout audio_video, system, zoom, chrome, adblock, share;

    //Datos
    private String url_videocall;
    /**
     * Both values come from the launching intent's extras and are passed on unchanged to
     * SPCallActivity in the in-app branch.
     */
    private SpeedMeeting speedMeeting;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_s_p_call_help2);

        if (getSupportActionBar() != null){
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(PreferencesNorralix.getColor(this)));
            getSupportActionBar().setTitle(getResources().getString(R.string.call_title)); //Titulo
            getSupportActionBar().setDisplayHomeAsUpEnabled(true); //Flecha atras
        }

        //Database
        eventDatabase = EventDatabase.getInstance(getApplicationContext());
        //DAO
        daoFactory = new DAOFactory();
        meetmapDAOImplem = daoFactory.createMeetmapDAO();
        //Meetmap
        meetmap = meetmapDAOImplem.selectMeetmapById(eventDatabase, PreferencesNorralix.getIdEvent(getApplicationContext()));

        //Views
        audio_video = (LinearLayout)findViewById(R.id.call_audio_video);
        system = (LinearLayout)findViewById(R.id.call_system);
        zoom = (LinearLayout)findViewById(R.id.call_zoom);
        chrome = (LinearLayout)findViewById(R.id.call_chrome);
        adblock = (LinearLayout)findViewById(R.id.call_adblock);
        share = (LinearLayout)findViewById(R.id.call_share);

        //Instrucciones
        showTooltip(audio_video, getResources().getString(R.string.call_audio_video_tooltip));
        showTooltip(system, getResources().getString(R.string.call_system_tooltip));
        showTooltip(zoom, getResources().getString(R.string.call_zoom_tooltip));
        showTooltip(chrome, getResources().getString(R.string.call_chrome_tooltip));
        showTooltip(adblock, getResources().getString(R.string.call_adblock_tooltip));
        showTooltip(share, getResources().getString(R.string.call_share_tooltip));

        //URL
        url_videocall = getIntent().getStringExtra("url_videocall");
        speedMeeting = (SpeedMeeting)getIntent().getSerializableExtra("meeting");

        //Abrir video call
        open_videocall = (Button)findViewById(R.id.open_videocall);
        open_videocall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Volley runs the request asynchronously, so the call opens without waiting for
                // the server reply or the socket emit.
                setInOut(speedMeeting,2);
                // Zero hands the URL to openUrl; any other value uses the in-app SPCallActivity.
                if (meetmap.getMeetings_tech() == 0){
                    PreferencesApp.openUrl(url_videocall, SPCallHelp2Activity.this);
                }
                else{
                    // Clears cookies with both the old synchronous call and the newer asynchronous
                    // one, then flush writes the emptied store, so WebView content loaded
                    // afterwards in this app starts without earlier cookies.
                    CookieManager.getInstance().removeAllCookie();
                    CookieManager.getInstance().removeAllCookies(null);
                    CookieManager.getInstance().flush();
                    Intent callSessionActivity = new Intent(getApplicationContext(), SPCallActivity.class);
                    callSessionActivity.putExtra("call", url_videocall);
                    callSessionActivity.putExtra("meeting", speedMeeting);
                    startActivity(callSessionActivity);
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home id is the back arrow enabled in onCreate; finishing returns to the previous
        // screen.
        if (item.getItemId() == android.R.id.home)
        {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    public void showTooltip(View view, String text){
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tooltip uses the primary colour, an opaque black 1px border and radius 8
                // corners, sits below the tapped row and hides on tap or after 7000 ms.
                Tooltip.on(view)
                        .text(text)
                        .color(getResources().getColor(R.color.colorPrimary))
                        .border(0xff000000, 1.0f)
                        .clickToHide(true)
                        .corner(8)
                        .position(Position.BOTTOM)
                        .show(7000); //Duracion
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    //Cambiar estado (videoconferencia)
    public void setInOut(final SpeedMeeting speedMeeting, final int status){
        // Sends a form-encoded POST whose body comes from getParams below.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://eventapp.example/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // Reply text that is not valid JSON, or lacks a required key, only
                            // prints a stack trace and emits nothing.
                            parseJSONgetCreateVideoCall(response,speedMeeting);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    // Network and server errors are ignored, so no socket update is sent for a
                    // failed request.
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                }
        ){
            @Override
            protected Map<String, String> getParams(){
                // Volley calls this when it builds the body, so the event id and token are read
                // from preferences at send time, not when setInOut is called.
                Map<String,String> params = new HashMap<>();
                params.put("action", "mm_set_inout");
                params.put("os","android");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getApplicationContext())));
                params.put("token", PreferencesNorralix.getToken(getApplicationContext()));
                params.put("meeting",String.valueOf(speedMeeting.getId()));
                params.put("inout",String.valueOf(status));

                return params;
            }
        };
        // Goes on the app-wide request queue; Volley delivers the listeners on the main thread.
        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);
    }

    //Parsear los datos
    private void parseJSONgetCreateVideoCall(String result, SpeedMeeting speedMeeting) throws JSONException {
        JSONObject jsonObject = new JSONObject(result);
        int error = jsonObject.getInt("error");
        // The value is discarded, but a reply without error_name throws JSONException here before
        // any emit.
        jsonObject.getString("error_name");

        if (error == 0){ //No hay error entonces obtenemos los datos
            int status = jsonObject.getInt("status");
            //Emitimos el status
            SocketInstance.getInstance().emit("meeting_update",speedMeeting.getId(),status,PreferencesNorralix.getIdEvent(getApplicationContext()));
        }
    }

}
