/*
 * Shows the screen for an attendee whose event registration is still pending, and checks the
 * server once about whether to move on. onCreate logs the page access, wires two buttons and fires
 * isJoined, whose asynchronous POST response goes to parseJsonIsJoined; that either shows a
 * rejection dialog that closes the screen or opens SplashScreenMapActivity. One button resets the
 * stored per-event state and returns to an event chooser picked by the stored event type. The
 * other also clears the LinkedIn session, token and user id. Both buttons reset the same static
 * fields of MapNorralixActivity and EventDatabase.
 */
package com.norralix.brand2019;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.linkedin.platform.LISessionManager;
import com.norralix.brand2019.api.AccesPageAPI;
import com.norralix.brand2019.api.PreferencesNorralix;
import com.norralix.brand2019.container.ContainerMailActivity;
import com.norralix.brand2019.loginEventsbox.EventsActivity;
import com.norralix.brand2019.loginEventsbox.EventsBoxActivity;
import com.norralix.brand2019.singleton.VolleySingleton;
import com.norralix.brand2019.sqlite.EventDatabase;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PendingActivity extends AppCompatActivity {

    private Button close_close_act;
    private Button change_close_act;

    /**
     * Endpoint for the isJoined POST; the server action is chosen by the "action" parameter, not
     * by the path.
     */
    private String REGISTER_URL = "https://events.example/api/index.php";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pending);

        AccesPageAPI userOnpage = new AccesPageAPI(this, 21);
        userOnpage.addInteraction();

        close_close_act = (Button) findViewById(R.id.close_close_act);
        change_close_act = (Button) findViewById(R.id.change_close_act);

        // The request runs asynchronously, so its response can close this screen at any point
        // after onCreate returns, including after a button press.
        isJoined();

        // Event type 0 hides the change button; any other value shows it, although its handler
        // only navigates for types 1 and 2.
        if(PreferencesNorralix.getEventType(getApplicationContext())==0){
            change_close_act.setVisibility(View.GONE);
        }else{
            change_close_act.setVisibility(View.VISIBLE);
        }

        change_close_act.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // The token and user id are kept here, unlike in the close handler, so the user
                // stays signed in and only the selected event and its counters are cleared.
                PreferencesNorralix.setIdEvent(0,getApplicationContext());
                PreferencesNorralix.setMessage("",getApplicationContext());

                PreferencesNorralix.setNotisNoRead(getApplicationContext(),0);
                PreferencesNorralix.setBoardsNoRead(getApplicationContext(),0);
                PreferencesNorralix.setMessagesNoRead(getApplicationContext(),0);
                PreferencesNorralix.setNewAtteCount(0,getApplicationContext());
                PreferencesNorralix.setMeetingsNoRead(getApplicationContext(),0);

                PreferencesNorralix.setNotisNoReadMiga(getApplicationContext(),0);
                PreferencesNorralix.setBoardsNoReadMiga(getApplicationContext(),0);
                PreferencesNorralix.setMessagesNoReadMiga(getApplicationContext(),0);
                PreferencesNorralix.setNewAtteCountMiga(0,getApplicationContext());
                PreferencesNorralix.setMeetingsNoReadMiga(getApplicationContext(),0);

                PreferencesNorralix.setFirstTimeNotis(0,getApplicationContext());

                // These are static fields, so they keep their values across activities in the
                // process; -1 positions and zero badge counts reset them for the next event.
                MapNorralixActivity.messagesPosition = -1;
                MapNorralixActivity.explorePosition = -1;
                MapNorralixActivity.notificationPosition = -1;
                MapNorralixActivity.meetingsPosition = -1;
                MapNorralixActivity.boardPosition = -1;

                MapNorralixActivity.MIGA_MESSAGE = 0;
                MapNorralixActivity.MIGA_EXPLORE = 0;
                MapNorralixActivity.MIGA_NOTIS = 0;
                MapNorralixActivity.MIGA_MEETINGS = 0;
                MapNorralixActivity.MIGA_BOARDS = 0;

                // Clears the static EventDatabase.mInstance reference so a later use does not
                // reuse the one tied to the previous event.
                EventDatabase.mInstance = null;

                // Type 1 opens EventsActivity and type 2 opens EventsBoxActivity; finish() removes
                // this screen from the back stack. For any other type the state is cleared but the
                // screen stays open.
                if (PreferencesNorralix.getEventType(getApplicationContext()) == 1) {
                    Intent intent = new Intent(getApplicationContext(), EventsActivity.class);
                    startActivity(intent);
                    finish();
                } else if (PreferencesNorralix.getEventType(getApplicationContext()) == 2) {
                    Intent intent = new Intent(getApplicationContext(), EventsBoxActivity.class);
                    startActivity(intent);
                    finish();
                }
            }
        });

        close_close_act.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Sign-out path: ends the LinkedIn session, then empties the stored token and sets
                // the user id to 0 before resetting the same counters as the change button.
                LISessionManager.getInstance(getApplicationContext()).clearSession();

                PreferencesNorralix.setMessage("",getApplicationContext());

                PreferencesNorralix.setToken(getApplicationContext(),"");
                PreferencesNorralix.setId(0,getApplicationContext());

                PreferencesNorralix.setFirstTimeNotis(0,getApplicationContext());

                PreferencesNorralix.setNotisNoRead(getApplicationContext(),0);
                PreferencesNorralix.setBoardsNoRead(getApplicationContext(),0);
                PreferencesNorralix.setMessagesNoRead(getApplicationContext(),0);
                PreferencesNorralix.setNewAtteCount(0,getApplicationContext());
                PreferencesNorralix.setMeetingsNoRead(getApplicationContext(),0);

                PreferencesNorralix.setNotisNoReadMiga(getApplicationContext(),0);
                PreferencesNorralix.setBoardsNoReadMiga(getApplicationContext(),0);
                PreferencesNorralix.setMessagesNoReadMiga(getApplicationContext(),0);
                PreferencesNorralix.setNewAtteCountMiga(0,getApplicationContext());
                PreferencesNorralix.setMeetingsNoReadMiga(getApplicationContext(),0);

                MapNorralixActivity.messagesPosition = -1;
                MapNorralixActivity.explorePosition = -1;
                MapNorralixActivity.notificationPosition = -1;
                MapNorralixActivity.meetingsPosition = -1;
                MapNorralixActivity.boardPosition = -1;

                MapNorralixActivity.MIGA_MESSAGE = 0;
                MapNorralixActivity.MIGA_EXPLORE = 0;
                MapNorralixActivity.MIGA_NOTIS = 0;
                MapNorralixActivity.MIGA_MEETINGS = 0;
                MapNorralixActivity.MIGA_BOARDS = 0;

                EventDatabase.mInstance = null;

                // With event type 0 the stored event id is left as it is; any other type resets it
                // to 0.
                if(PreferencesNorralix.getEventType(getApplicationContext())!=0){
                    PreferencesNorralix.setIdEvent(0,getApplicationContext());
                }

                // Only type 2 goes back to EventsBoxActivity; every other type, 0 and 1 included,
                // lands on ContainerMailActivity.
                if (PreferencesNorralix.getEventType(getApplicationContext()) == 2) {
                    Intent intent = new Intent(getApplicationContext(), EventsBoxActivity.class);
                    startActivity(intent);
                    finish();
                } else {
                    Intent intent = new Intent(getApplicationContext(), ContainerMailActivity.class);
                    startActivity(intent);
                    finish();
                }
            }
        });
    }

    /**
     * Posts the "attendee_get_my" query through the shared Volley queue. A network or server error
     * is ignored, so the user stays on this screen with no message.
     */
    private void isJoined(){
        StringRequest stringMessage = new StringRequest(Request.Method.POST, REGISTER_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // A malformed or incomplete reply only prints the stack trace, and the
                            // screen stays as it is.
                            parseJsonIsJoined(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                // Volley calls getParams when it sends the request, so the event id, token and
                // user id are read from preferences at that moment.
                Map<String, String> params = new HashMap<>();
                params.put("action", "attendee_get_my");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getApplicationContext())));
                params.put("token", PreferencesNorralix.getToken(getApplicationContext()));
                params.put("user", PreferencesNorralix.getId(getApplicationContext()));
                params.put("os", "android");
                // The device language code, for example "en" or "es", is sent so the server can
                // pick the reply language.
                Locale locale = Locale.getDefault();
                String lang = locale.getLanguage();
                params.put("lang", lang);
                return params;
            }
        };
        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringMessage);
    }

    /**
     * Requires "total" and "error_name" at the top level; a missing key throws JSONException to
     * the caller in onResponse. It maps status and register_validated to next_screen: status 0
     * gives 0; status 1 with register_validated 0, 1 or 2 gives 2, 3 or 4; status 2 gives 2;
     * status 3 gives 1. Unlisted values keep 0.
     */
    public void parseJsonIsJoined(String json) throws JSONException {

        JSONObject jsonResponse = new JSONObject(json);

        int total = jsonResponse.getInt("total");
        String error_name = jsonResponse.getString("error_name");
        int next_screen = 0;

        // total 0 shows a dialog that cannot be cancelled, so the only way out is the accept
        // button, which finishes the activity.
        if (total == 0) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setCancelable(false);
            alertDialogBuilder.setTitle(getResources().getString(R.string.app_name))
                    .setMessage(getResources().getString(R.string.rejected))
                    .setPositiveButton(getResources().getString(R.string.accept), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    }).show();
        } else {
            // When total is not 0, a "result" object holding integer "status" and
            // "register_validated" fields must be present, or JSONException is thrown.
            JSONObject jsonObject1 = jsonResponse.getJSONObject("result");
            int status = jsonObject1.getInt("status");
            // register_validated is read for every status, so a reply without it fails even when
            // status alone decides the outcome.
            int register_validated = jsonObject1.getInt("register_validated");

            if (status == 0) {
                next_screen = 0;
            } else if (status == 1) {
                if (register_validated == 0) {
                    next_screen = 2;
                } else if (register_validated == 1) {
                    next_screen = 3;
                } else if (register_validated == 2) {
                    next_screen = 4;
                }
            } else if (status == 2) {
                next_screen = 2;
            } else if (status == 3) {
                next_screen = 1;
            }

            // Only this outcome leaves the pending screen
            if (next_screen == 1) {
                startActivity(new Intent(this, SplashScreenMapActivity.class));
                finish();
            }
        }
    }

}
