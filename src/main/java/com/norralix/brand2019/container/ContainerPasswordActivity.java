/*
 * Password login for an address already known to have an account, with screen colours and logo
 * that follow the stored event type. login posts user_login, and parseJsonLogin saves the token
 * and id. Types 1 and 2 then open their event lists, while type 0 calls isJoined, keeping the
 * progress dialog up across both requests. parseJsonIsJoined maps the attendee result to a state
 * and opens the map splash, the pending screen or the join form, or shows a dialog that closes
 * this screen. Other buttons lead to recovery, the code login and a mailed login link.
 */
package com.norralix.brand2019.container;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.norralix.brand2019.DynamicJoin.JoinDynamicActivity;
import com.norralix.brand2019.PendingActivity;
import com.norralix.brand2019.R;
import com.norralix.brand2019.SplashScreenActivity;
import com.norralix.brand2019.SplashScreenMapActivity;
import com.norralix.brand2019.api.PreferencesNorralix;
import com.norralix.brand2019.dao.DAOFactory;
import com.norralix.brand2019.loginEventsbox.EventsActivity;
import com.norralix.brand2019.loginEventsbox.EventsBoxActivity;
import com.norralix.brand2019.model.Meetmap;
import com.norralix.brand2019.singleton.VolleySingleton;
import com.norralix.brand2019.sqlite.EventDatabase;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Password step of the login for the "email" extra, reached once the address is known to have an
 * account. Also leads to password recovery and to a login link or code sent by mail.
 */
public class ContainerPasswordActivity extends AppCompatActivity {

    /**
     * Shared by login and isJoined; magicLink posts to its own host.
     */
    private static final String URL = "https://api.example/api/index.php";

    private String email;
    private EditText password;
    /**
     * A single dialog, reused for logging in and for sending mail by changing its message before
     * each show.
     */
    private ProgressDialog PD;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_container_password);
        if (getSupportActionBar() != null)
            getSupportActionBar().hide();

        email = getIntent().getStringExtra("email");
        password = findViewById(R.id.container_password);
        Button send = findViewById(R.id.container_password_send);
        ((TextView) findViewById(R.id.container_password_mail)).setText(email);

        PD = new ProgressDialog(this);
        PD.setCancelable(false);
        PD.setTitle(getResources().getString(R.string.app_name));

        // Logo and colours follow the event type, as on the other login screens.
        ImageView logo = findViewById(R.id.login_logo_norralix);
        int type = PreferencesNorralix.getEventType(this);
        int color;
        if (type == 2) {
            logo.setImageDrawable(getResources().getDrawable(R.drawable.ic_eventsbox));
            color = getResources().getColor(R.color.blackEventsBox);
        } else {
            // Type 1 uses the stored logo and colour with the "Me" names, and every other type
            // except 2 uses the app ones. An empty URL leaves the logo unchanged.
            String url = type == 1 ? PreferencesNorralix.getMeLogo(this) : PreferencesNorralix.getAppLogo(this);
            if (!url.equals(""))
                Picasso.get().load(url).into(logo);
            color = type == 1 ? PreferencesNorralix.getMeColor(this) : PreferencesNorralix.getColor(this);
        }
        // The field gets a two-pixel border in the event colour and the button a solid fill, both
        // with corner radius 40, each drawable built separately.
        GradientDrawable field = new GradientDrawable();
        field.setStroke(2, color);
        field.setCornerRadius(40);
        password.setBackground(field);
        GradientDrawable button = new GradientDrawable();
        button.setCornerRadius(40);
        button.setColor(color);
        send.setBackground(button);
    }

    public void login(View view) {
        // The trimmed text is checked here and also sent, so a password of only spaces is refused.
        if (password.getText().toString().trim().equals("")) {
            Toast.makeText(this, getResources().getString(R.string.complete_fields), Toast.LENGTH_SHORT).show();
            return;
        }
        PD.setMessage("Logging in ...");
        PD.show();
        // On success the dialog is not dismissed here: parseJsonLogin dismisses it, or for type 0
        // leaves that to isJoined.
        StringRequest request = new StringRequest(Request.Method.POST, URL, response -> {
            try {
                parseJsonLogin(response);
            } catch (JSONException e) {
                e.printStackTrace();
                PD.dismiss();
            }
        }, error -> {
            PD.dismiss();
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("action", "user_login");
                params.put("mail", email);
                params.put("password", password.getText().toString().trim());
                params.put("os", "android");
                return params;
            }
        };
        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(request);
    }

    /**
     * error 0 stores the session and routes by event type; any other error shows the server's text.
     */
    private void parseJsonLogin(String response) throws JSONException {
        JSONObject jsonObject = new JSONObject(response);
        // A missing "error" or "error_name" throws JSONException, and the catch in login dismisses
        // the dialog.
        int error = jsonObject.getInt("error");
        String error_name = jsonObject.getString("error_name");
        if (error != 0) {
            PD.dismiss();
            Toast.makeText(this, error_name, Toast.LENGTH_SHORT).show();
            return;
        }
        PreferencesNorralix.setToken(this, jsonObject.getString("token"));
        // The token and id saved here are what isJoined sends, so it must run after them.
        PreferencesNorralix.setId(jsonObject.getInt("id"), this);

        int type = PreferencesNorralix.getEventType(this);
        // Type 0 needs a second request to learn the attendee status before it can choose a
        // screen.
        if (type == 0) {
            isJoined();
            return;
        }
        PD.dismiss();
        // Type 1 opens EventsActivity and type 2 EventsBoxActivity. Any other type opens nothing
        // and only finishes.
        if (type == 1)
            startActivity(new Intent(this, EventsActivity.class));
        else if (type == 2)
            startActivity(new Intent(this, EventsBoxActivity.class));
        finish();
    }

    private void isJoined() {
        StringRequest request = new StringRequest(Request.Method.POST, URL, response -> {
            try {
                parseJsonIsJoined(response);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Dismissed after parsing in every case, including a JSONException.
            PD.dismiss();
        }, error -> {
            PD.dismiss();
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("action", "attendee_get_my");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getApplicationContext())));
                params.put("token", PreferencesNorralix.getToken(getApplicationContext()));
                params.put("user", PreferencesNorralix.getId(getApplicationContext()));
                params.put("os", "android");
                return params;
            }
        };
        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(request);
    }

    /**
     * Same status mapping as the code and magic-link logins: 0 join form (or not joined), 1 event,
     * 2 pending, 3 join form, 4 rejected.
     */
    private void parseJsonIsJoined(String response) throws JSONException {
        JSONObject jsonObject = new JSONObject(response);
        int total = jsonObject.getInt("total");
        jsonObject.getString("error_name");
        // The local event record is read for its join mode, which only matters when the state
        // works out as 0.
        Meetmap meetmap = new DAOFactory().createMeetmapDAO().selectMeetmapById(EventDatabase.getInstance(this), PreferencesNorralix.getIdEvent(this));

        // The state starts at 0 when total is 0. With status 1, register_validated 0, 1 or 2 gives
        // state 2, 3 or 4, while status 1 with 5 stays 0. Status 2 gives 2 and status 3 gives 1.
        int state = 0;
        if (total != 0) {
            JSONObject result = jsonObject.getJSONObject("result");
            int status = result.getInt("status");
            int register_validated = result.getInt("register_validated");
            if (status == 1 && register_validated >= 0 && register_validated <= 2)
                state = register_validated + 2;
            else if (status == 2)
                state = 2;
            else if (status == 3)
                state = 1;
        }

        if (state == 1) {
            PreferencesNorralix.setState(1, this);
            startActivity(new Intent(this, SplashScreenMapActivity.class));
            finish();
        } else if (state == 2) {
            PreferencesNorralix.setState(2, this);
            startActivity(new Intent(this, PendingActivity.class));
        } else if (state == 0 && meetmap.getJoin_mode() != 0) {
            PreferencesNorralix.setToken(this, "");
            PreferencesNorralix.setQR(this, "");
            PreferencesNorralix.setId(0, this);
            showDialog(getResources().getString(R.string.not_joined));
        } else if (state == 4) {
            showDialog(getResources().getString(R.string.rejected));
        } else {
            // This branch covers state 3, and state 0 when the join mode is 0. State 0 is saved as
            // 3 and state 3 as 4.
            PreferencesNorralix.setState(state == 0 ? 3 : 4, this);
            Intent intent = new Intent(this, JoinDynamicActivity.class);
            intent.putExtra("token", PreferencesNorralix.getToken(this));
            startActivity(intent);
        }
    }

    /**
     * Not cancelable, so the only way out is Accept, which finishes this activity.
     */
    private void showDialog(String message) {
        new AlertDialog.Builder(this)
                .setCancelable(false)
                .setTitle(getResources().getString(R.string.app_name))
                .setMessage(message)
                .setPositiveButton(getResources().getString(R.string.accept), (DialogInterface dialog, int which) -> finish())
                .show();
    }

    public void forgotPassword(View view) {
        // Recovery opens without the email extra.
        startActivity(new Intent(this, ContainerNewPassword.class));
    }

    /**
     * The other ways to log in without the password (a login code), on ContainerChooseScreen.
     */
    public void chooseLogin(View view) {
        Intent intent = new Intent(this, ContainerChooseScreen.class);
        intent.putExtra("email", email);
        startActivity(intent);
    }

    /**
     * Asks for a login link by mail instead of the password; ContainerCheckMailActivity then tells
     * where it went and sends it again if asked.
     */
    public void magicLink(View view) {
        PD.setMessage("Sending mail");
        PD.show();
        // The dialog is dismissed before either outcome. Only error 0 moves on to the check-mail
        // screen, and any other error shows the server's error_name.
        StringRequest request = new StringRequest(Request.Method.POST, "https://api.events.example/api/index.php", response -> {
            try {
                JSONObject jsonObject = new JSONObject(response);
                int error = jsonObject.getInt("error");
                String error_name = jsonObject.getString("error_name");
                PD.dismiss();
                if (error == 0) {
                    Intent intent = new Intent(this, ContainerCheckMailActivity.class);
                    intent.putExtra("mail", email);
                    startActivity(intent);
                } else {
                    Toast.makeText(this, error_name, Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                PD.dismiss();
            }
        }, error -> {
            PD.dismiss();
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("action", "user_send_magic_link");
                params.put("mail", email);
                params.put("device", "android");
                params.put("eb", "1");
                // The default locale's language code, for example "es" on a Spanish device.
                params.put("lang", Locale.getDefault().getLanguage());
                params.put("os", "android");
                // Type 0 adds the stored event id, type 1 the multievent id from
                // SplashScreenActivity, and type 2 neither.
                if (PreferencesNorralix.getEventType(getApplicationContext()) == 0)
                    params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getApplicationContext())));
                else if (PreferencesNorralix.getEventType(getApplicationContext()) == 1)
                    params.put("multievent", String.valueOf(SplashScreenActivity.MULTIEVENT_ID));
                return params;
            }
        };
        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(request);
    }
}
