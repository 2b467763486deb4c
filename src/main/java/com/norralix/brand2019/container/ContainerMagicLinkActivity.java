/*
 * Handles a magic link opened into the app. It reads the c, cuid and page query parameters from
 * the launching intent's URI, then POSTs to the API through the shared Volley queue to either
 * activate the account or exchange the code for a login token. On success it branches on the
 * stored event type: type 0 checks the user's attendee record for the current event and routes by
 * its status, while types 1 and 2 open their events screens. The progress dialog PD is shown
 * before the first request and dismissed on request or parse failures and at the end of the
 * attendee check. Those failures show a dialog whose OK opens ContainerMailActivity.
 */
package com.norralix.brand2019.container;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.norralix.brand2019.DynamicJoin.JoinDynamicActivity;
import com.norralix.brand2019.PendingActivity;
import com.norralix.brand2019.R;
import com.norralix.brand2019.SplashScreenMapActivity;
import com.norralix.brand2019.api.PreferencesNorralix;
import com.norralix.brand2019.dao.DAOFactory;
import com.norralix.brand2019.dao.MeetmapDAOImplem;
import com.norralix.brand2019.loginEventsbox.EventsActivity;
import com.norralix.brand2019.loginEventsbox.EventsBoxActivity;
import com.norralix.brand2019.model.Meetmap;
import com.norralix.brand2019.singleton.VolleySingleton;
import com.norralix.brand2019.sqlite.EventDatabase;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ContainerMagicLinkActivity extends AppCompatActivity {

    /**
     * Created in onCreate before any request, so every callback below can dismiss it.
     */
    private ProgressDialog PD;
    /**
     * The empty default means the parameter was not supplied; onCreate treats an empty code or
     * code_uid as an invalid link.
     */
    private String code = "";
    private String code_uid = "";
    private String page = "";

    /**
     * These DAO fields and meetmap are set only when the event type is 0 and stay null otherwise;
     * parseJsonIsJoined uses them and is reached only for event type 0.
     */
    private DAOFactory daoFactory;
    private EventDatabase eventDatabase ;
    private MeetmapDAOImplem meetmapDAOImplem;
    private Meetmap meetmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_container_magic_link);
        if(getSupportActionBar() != null){ getSupportActionBar().hide();}


        // Loads the current event's record from the local database by the event id stored in
        // preferences.
        if(PreferencesNorralix.getEventType(getApplicationContext()) == 0){
            daoFactory = new DAOFactory();
            eventDatabase = EventDatabase.getInstance(this);
            meetmapDAOImplem = daoFactory.createMeetmapDAO();
            meetmap = meetmapDAOImplem.selectMeetmapById(eventDatabase, PreferencesNorralix.getIdEvent(this));
        }

        // Null when the activity is started without a data URI; then all three values stay empty
        // and the error toast below is shown.
        Uri uri = getIntent().getData();
        if (uri != null) {

            // Each parameter is copied only when present, so an absent one keeps its empty
            // default.
            if(uri.getQueryParameter("c") != null){
                code = uri.getQueryParameter("c");
            }

            if(uri.getQueryParameter("cuid") != null){
                code_uid = uri.getQueryParameter("cuid");
            }

            if(uri.getQueryParameter("page") != null){
                page = uri.getQueryParameter("page");
            }

            if(getSupportActionBar() != null){getSupportActionBar().hide();}

        }

        PD = new ProgressDialog(this);
        // Not cancelable, so the back key cannot dismiss it while a request is in flight.
        PD.setCancelable(false);
        PD.setTitle(getResources().getString(R.string.app_name));

        // Both c and cuid must be non-empty, otherwise only a toast appears and no request is
        // sent. A page value of "activate" selects activation, and any other value, including
        // empty, selects login.
        if(code.equals("") || code_uid.equals("")){
            Toast.makeText(this, "Error magic link", Toast.LENGTH_SHORT).show();
        }
        else{

            PD.show();
            if(page.equals("activate")){
                PD.setMessage("Activating account ...");
                activateAccount();
            }
            else{
                PD.setMessage("Logging in ...");
                getToken();
            }
        }
    }

    /**
     * Posts action user_get_token with the link's code and code_uid and hands the body to
     * parseJsonGetToken. A network error and an unparsable body both dismiss PD and show error
     * case 2 (no internet).
     */
    private void getToken(){
        StringRequest sr = new StringRequest(Request.Method.POST,"https://app.example/api/index.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try {
                    parseJsonGetToken(response);
                } catch (JSONException e) {
                    e.printStackTrace();
                    PD.dismiss();
                    errorInternet(2);
                }
            }
        },new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                PD.dismiss();
                errorInternet(2);
            }
        }){
            @Override
            protected Map<String,String> getParams(){
                Map<String,String> params = new HashMap<String, String>();
                params.put("action","user_get_token");
                params.put("code", code);
                params.put("code_uid", code_uid);
                params.put("os", "android");

                return params;
            }
        };

        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(sr);
    }

    /**
     * Requires an integer error and a string error_name, and a missing key throws to the caller,
     * which shows case 2. error 0 stores the token and user id and then routes by event type; 1, 2
     * or 3 show the expired-link message (case 1); any other value shows case 2.
     */
    public void parseJsonGetToken(String response) throws JSONException {
            JSONObject jsonObject = new JSONObject(response);

            int error = jsonObject.getInt("error");
            String error_name= jsonObject.getString("error_name");

            if(error == 0) {
                String token = jsonObject.getString("token");
                int id = jsonObject.getInt("id");

                // Saved before routing because isJoined reads the token and id back from
                // preferences to build its request.
                PreferencesNorralix.setToken(this, token);
                PreferencesNorralix.setId(id, this);

                    // Type 0 goes on to the attendee check; types 1 and 2 open their events
                    // screens directly without dismissing PD.
                    if(PreferencesNorralix.getEventType(getApplicationContext()) == 0){
                        isJoined();
                    }
                    else if(PreferencesNorralix.getEventType(getApplicationContext()) == 1){
                        Intent i = new Intent(getApplicationContext(), EventsActivity.class);
                        startActivity(i);
                    }
                    else if(PreferencesNorralix.getEventType(getApplicationContext()) == 2){
                        Intent i = new Intent(getApplicationContext(), EventsBoxActivity.class);
                        startActivity(i);
                    }
            }
            else if(error == 1 || error == 2 || error == 3){
                PD.dismiss();
                errorInternet(1);
            }
            else{
                PD.dismiss();
                errorInternet(2);
            }

    }

    /**
     * Posts user_activate with the link's code and code_uid plus the activation token stored
     * earlier in preferences; the body goes to parseJsonActivateAccount, and network or parse
     * errors show case 2.
     */
    private void activateAccount(){
        StringRequest sr = new StringRequest(Request.Method.POST,"https://app.example/api/index.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("uuuuuuuuuuuuuuuactacc", ""+response);
                try {
                    parseJsonActivateAccount(response);
                } catch (JSONException e) {
                    e.printStackTrace();
                    PD.dismiss();
                    errorInternet(2);
                }
            }
        },new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                PD.dismiss();
                errorInternet(2);
            }
        }){
            @Override
            protected Map<String,String> getParams(){
                Map<String,String> params = new HashMap<String, String>();
                params.put("action","user_activate");
                params.put("code", code);
                params.put("code_uid", code_uid);
                params.put("os", "android");
                params.put("token", PreferencesNorralix.getTokenActivate(getApplicationContext()));

                return params;
            }
        };

        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(sr);
    }

    /**
     * On error 0 the activation token becomes the login token and routing follows
     * parseJsonGetToken; any nonzero error shows the activation-failed dialog. No user id is saved
     * here, so isJoined sends whatever id preferences already hold.
     */
    public void parseJsonActivateAccount(String response) throws JSONException {
            JSONObject jsonObject = new JSONObject(response);

            int error = jsonObject.getInt("error");
            String error_name= jsonObject.getString("error_name");

            if(error == 0) {
                PreferencesNorralix.setToken(getApplicationContext(), PreferencesNorralix.getTokenActivate(getApplicationContext()));


                if(PreferencesNorralix.getEventType(getApplicationContext()) == 0){
                    isJoined();
                }
                else if(PreferencesNorralix.getEventType(getApplicationContext()) == 1){
                    Intent i = new Intent(getApplicationContext(), EventsActivity.class);
                    startActivity(i);
                }
                else if(PreferencesNorralix.getEventType(getApplicationContext()) == 2){
                    Intent i = new Intent(getApplicationContext(), EventsBoxActivity.class);
                    startActivity(i);
                }
            }
            else{
                PD.dismiss();
                errorActivatingAccount();
            }

    }

    /**
     * Posts attendee_get_my with the stored event id, token and user id. A parse failure clears
     * the stored token, QR and id before showing case 2, while a network error leaves them as they
     * are.
     */
    private void isJoined(){
        StringRequest sr = new StringRequest(Request.Method.POST,"https://app.example/api/index.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    parseJsonIsJoined(response);
                } catch (JSONException e) {
                    e.printStackTrace();
                    PreferencesNorralix.setToken(ContainerMagicLinkActivity.this, "");
                    PreferencesNorralix.setQR(ContainerMagicLinkActivity.this, "");
                    PreferencesNorralix.setId(0, ContainerMagicLinkActivity.this);
                    PD.dismiss();
                    errorInternet(2);
                }
            }
        },new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                PD.dismiss();
                errorInternet(2);
            }
        }){
            @Override
            protected Map<String,String> getParams(){
                Map<String,String> params = new HashMap<String, String>();
                params.put("action","attendee_get_my");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getApplicationContext())));
                params.put("token", PreferencesNorralix.getToken(getApplicationContext()));
                params.put("user", PreferencesNorralix.getId(getApplicationContext()));
                params.put("os", "android");


                return params;
            }
        };
        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(sr);
    }

    /**
     * Requires total and error_name; total 0 means the user has no attendee record, otherwise
     * result.status and result.register_validated decide the route.
     */
    public void parseJsonIsJoined(String response) throws JSONException {
        JSONObject jsonObject = new JSONObject(response);
        int total = jsonObject.getInt("total");
        String error_name= jsonObject.getString("error_name");

        // With no record, join mode 0 opens JoinDynamicActivity and closes this screen; any other
        // join mode clears the credentials and shows the not-joined dialog whose button closes the
        // screen. This branch rereads the record from the database instead of using the meetmap
        // field.
        if(total == 0){
            Meetmap meet = meetmapDAOImplem.selectMeetmapById(eventDatabase, PreferencesNorralix.getIdEvent(getApplicationContext()));
            if(meet.getJoin_mode() == 0){
                Intent a = new Intent(getApplicationContext(), JoinDynamicActivity.class);
                startActivity(a);
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                finish();
            }
            else{
                PreferencesNorralix.setToken(this, "");
                PreferencesNorralix.setQR(this, "");
                PreferencesNorralix.setId(0, this);
                AlertDialog.Builder dialog = new AlertDialog.Builder(this);
                dialog.setCancelable(false);
                dialog.setTitle(getResources().getString(R.string.app_name)).setMessage(getResources().getString(R.string.not_joined)).setPositiveButton(getResources().getString(R.string.accept),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                finish();
                            }
                        }).show();

            }
        }
        else{
            JSONObject object = jsonObject.getJSONObject("result");

            int status = object.getInt("status");
            int register_validated = object.getInt("register_validated");

            // Maps the server fields to a local state. For example, status 1 with
            // register_validated 1 gives state 3. Combinations not listed, such as status 1 with
            // register_validated 5 or status 4, keep state 0 and are handled like status 0.
            int state = 0;

            if (status == 0) {
                state = 0;
            } else if(status == 1){
                if(register_validated == 0){
                    state = 2;
                }
                else if(register_validated == 1){
                    state = 3;
                }
                else if(register_validated == 2){
                    state = 4;
                }
            } else if(status == 2){
                state = 2;
            }else if (status == 3) {
                state = 1;
            }

            // The value passed to setState differs from the local state: local 0 stores 3, 1
            // stores 1, 2 stores 2 and 3 stores 4, while 4 stores nothing. Only state 1 calls
            // finish.
            if (state == 0) {

                // Join mode 0 sends the user to join with the token as an extra; join mode 1
                // clears the credentials and the dialog button opens ContainerMailActivity; other
                // join modes only reach the PD dismissal below.
                if (meetmap.getJoin_mode() == 0) {
                    PreferencesNorralix.setState(3, this);
                    Intent a = new Intent(this, JoinDynamicActivity.class);
                    a.putExtra("token", PreferencesNorralix.getToken(this));
                    startActivity(a);
                }
                else if (meetmap.getJoin_mode() == 1) {
                    PreferencesNorralix.setToken(this, "");
                    PreferencesNorralix.setQR(this, "");
                    PreferencesNorralix.setId(0, this);
                    AlertDialog.Builder dialog = new AlertDialog.Builder(this);
                    dialog.setCancelable(false);
                    dialog.setTitle(getResources().getString(R.string.app_name)).setMessage(getResources().getString(R.string.not_joined)).setPositiveButton(getResources().getString(R.string.accept),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    Intent i = new Intent(getApplicationContext(), ContainerMailActivity.class);
                                    startActivity(i);
                                }
                            }).show();

                }
            }
            else if (state == 1) {
                PreferencesNorralix.setState(1, this);
                Intent a = new Intent(this, SplashScreenMapActivity.class);
                startActivity(a);
                finish();
            }
            else if (state == 2) {
                PreferencesNorralix.setState(2, this);
                Intent a = new Intent(this, PendingActivity.class);
                startActivity(a);
            }
            else if (state == 3) {
                PreferencesNorralix.setState(4, this);
                Intent a = new Intent(this, JoinDynamicActivity.class);
                a.putExtra("token", PreferencesNorralix.getToken(this));
                startActivity(a);
            } else if (state == 4) {
                // Rejected registration: only a dialog, whose accept button closes the screen;
                // stored state and credentials are left as they are.
                AlertDialog.Builder dialog = new AlertDialog.Builder(this);
                dialog.setCancelable(false);
                dialog.setTitle(getResources().getString(R.string.app_name)).setMessage(getResources().getString(R.string.rejected)).setPositiveButton(getResources().getString(R.string.accept),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                finish();
                            }
                        }).show();
            }
        }

        // Runs on every path that does not throw; if a JSONException escapes above, the caller's
        // catch dismisses PD instead.
        PD.dismiss();
    }
    /**
     * Shown when activation returns a nonzero error. It cannot be cancelled, and OK opens
     * ContainerMailActivity without finishing this activity.
     */
    public void errorActivatingAccount(){
        DialogInterface.OnClickListener dialog_error_not_join = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                switch (id){
                    case DialogInterface.BUTTON_POSITIVE:
                        Intent i = new Intent(getApplicationContext(), ContainerMailActivity.class);
                        startActivity(i);
                        break;

                    default:
                        break;
                }

            }
        };

        new AlertDialog.Builder(this).setTitle(getResources().getString(R.string.app_name)).setMessage(getResources().getString(R.string.ml_error_activate)).setPositiveButton("OK", dialog_error_not_join).setCancelable(false).show();
    }
    /**
     * a == 1 shows the expired-link title and text, and any other value shows the no-internet
     * text; both share the OK action that opens ContainerMailActivity.
     */
    public void errorInternet(int a){
        DialogInterface.OnClickListener dialog_error_not_join = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // Only the positive button is set, so the default case is never reached from this
                // dialog.
                switch (id){
                    case DialogInterface.BUTTON_POSITIVE:
                        Intent i = new Intent(getApplicationContext(), ContainerMailActivity.class);
                        startActivity(i);
                        break;

                    default:
                        break;
                }

            }
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setPositiveButton("OK", dialog_error_not_join).setCancelable(false);
        if(a == 1){
            builder.setTitle(getString(R.string.ml_expired_title)).setMessage(getString(R.string.ml_expired_desc));
        }
        else{
            builder.setTitle(getResources().getString(R.string.app_name)).setMessage(getResources().getString(R.string.no_internet));
        }
        builder.show();
    }
}
