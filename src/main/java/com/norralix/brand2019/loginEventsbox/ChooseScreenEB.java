/*
 * Offers a user, already identified by an email passed in the launching intent, two ways to sign
 * in: a password screen or a magic link sent by mail. onCreate reads the email and an optional
 * single event from the intent and shows that event's logo, and the password button forwards both
 * to PasswordEB. The magic-link path posts a form request through the shared Volley queue and
 * shows a blocking progress dialog meanwhile. On success it stores the returned codes in
 * preferences before opening the code-entry screen.
 */
package com.norralix.brand2019.loginEventsbox;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.norralix.brand2019.R;
import com.norralix.brand2019.SplashScreenActivity;
import com.norralix.brand2019.api.PreferencesNorralix;
import com.norralix.brand2019.container.ContainerCodeLoginActivity;
import com.norralix.brand2019.model.Event;
import com.norralix.brand2019.singleton.VolleySingleton;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ChooseScreenEB extends AppCompatActivity {

    /**
     * Non-cancelable progress dialog shown while the magic-link request is in flight; the success,
     * server-error, parse-error and network-error paths each dismiss it.
     */
    private ProgressDialog PD;
    private String email;
    private ImageView logo;
    /**
     * Event forwarded to PasswordEB; it stays a blank Event when the intent carries no event
     * extra.
     */
    private Event event;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_screen_eb);

        logo = (ImageView)findViewById(R.id.eb_login_logo);

        Intent intent = getIntent();
        email = intent.getStringExtra("email");

        PD = new ProgressDialog(this);
        PD.setCancelable(false);
        PD.setTitle(getResources().getString(R.string.app_name));
        PD.setMessage("Sending mail");

        event = new Event();

        ArrayList<Event> events = getIntent().getParcelableArrayListExtra("event");

        // The event extra is optional; without it the logo view keeps whatever the layout gives
        // it.
        if (events != null){
            event = (Event) getIntent().getParcelableArrayListExtra("event").get(0);
            // An id of 0 is treated as no real event and gets the bundled icon; a real event with
            // an empty logo URL gets the same icon, otherwise Picasso loads the URL into the view.
            if (event.getId() != 0){
                if (!event.getLogo().equals("")){
                    Picasso.get()
                            .load(event.getLogo())
                            .into(logo);
                }else{
                    logo.setImageDrawable(getResources().getDrawable(R.drawable.ic_eventsbox));
                }
            }else{
                logo.setImageDrawable(getResources().getDrawable(R.drawable.ic_eventsbox));
            }
        }
    }

    public void password (View view){
        Intent intent = new Intent(this, PasswordEB.class);
        intent.putExtra("email", email);
        ArrayList<Event> events = new ArrayList<>();
        events.add(event);
        intent.putParcelableArrayListExtra("event", events);
        startActivity(intent);
    }

    public void magicLink (View view){
        sendMagicLink();
    }

    private void sendMagicLink(){
        PD.show();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://events-api.example/api/index.php",
                response -> {
                    try {
                        parseJsonMagicLink(response);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(getApplicationContext(), "Error sending mail", Toast.LENGTH_SHORT).show();
                        PD.dismiss();
                    }
                }, error -> {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
            PD.dismiss();
        }) {
            // Volley calls this when building the POST body; the stored event type picks an event
            // id (type 0) or a multievent id (type 1), and any other type sends neither.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("action", "user_send_magic_link");
                params.put("mail", email);
                params.put("device", "android");
                String lang =  Locale.getDefault().getLanguage();
                params.put("lang", lang);
                params.put("os", "android");
                params.put("eb", "1");
                if (PreferencesNorralix.getEventType(getApplicationContext())==0){
                    params.put("event", String.valueOf(SplashScreenActivity.EVENT_INT));
                }else if (PreferencesNorralix.getEventType(getApplicationContext())==1){
                    params.put("multievent", String.valueOf(SplashScreenActivity.MULTIEVENT_ID));
                }
                return params;
            }
        };
        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);
    }

    public void parseJsonMagicLink(String jsonString) throws JSONException {
        JSONObject jsonObject= new JSONObject(jsonString);
        // The error and error_name keys must both be present, otherwise JSONException reaches the
        // caller's catch, which shows the mail error toast and dismisses the dialog.
        int error = jsonObject.getInt("error");
        jsonObject.getString("error_name");
        if (error==0){
            // validate_code and cuid are each optional and written only when present, so a reply
            // without them leaves the stored values untouched by this call.
            if (jsonObject.has("validate_code")) {
                PreferencesNorralix.setCodeLogin(this, jsonObject.getString("validate_code"));
            }
            if (jsonObject.has("cuid")) {
                PreferencesNorralix.setCodeLoginCUID(this, jsonObject.getString("cuid"));
            }
            PD.dismiss();
            // The code screen receives the address under the key mail, not the key email used for
            // PasswordEB.
            Intent intent = new Intent(this, ContainerCodeLoginActivity.class);
            intent.putExtra("mail", email);
            startActivity(intent);
        }else{
            Toast.makeText(this, "Error sending mail", Toast.LENGTH_SHORT).show();
            PD.dismiss();
        }
    }
}
