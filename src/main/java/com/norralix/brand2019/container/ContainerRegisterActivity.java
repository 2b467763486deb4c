/*
 * Shows the address from the "email" extra and styles the two password fields and the send button
 * from the stored event type. Once the form passes its checks, it posts a register action to the
 * server. A success answer stores the activation code, activation token and user id, then replaces
 * this screen with ContainerCodeActivity. Any other answer shows the server's error_name text.
 */
package com.norralix.brand2019.container;

import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.norralix.brand2019.R;
import com.norralix.brand2019.api.PreferencesApp;
import com.norralix.brand2019.api.PreferencesNorralix;
import com.norralix.brand2019.singleton.VolleySingleton;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Creates an account for the "email" extra (an address with no account yet), then opens the
 * activation-code screen.
 */
public class ContainerRegisterActivity extends AppCompatActivity {

    /**
     * Read once in onCreate and trimmed again by getParams and parseJSONregister, so spaces around
     * the extra never reach the server or the next screen.
     */
    private String email;
    private EditText password1, password2;
    private CheckBox checkBox;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_container_register);
        if (getSupportActionBar() != null)
            getSupportActionBar().hide();

        email = getIntent().getStringExtra("email");
        ((TextView) findViewById(R.id.container_register_mail)).setText(email);
        password1 = findViewById(R.id.container_register_pass1);
        password2 = findViewById(R.id.container_register_pass2);
        checkBox = findViewById(R.id.container_register_checkbox);
        Button register = findViewById(R.id.container_register_send);

        ImageView logo = findViewById(R.id.login_logo_norralix);
        // Type 2 gets the bundled logo and a fixed colour. Type 1 reads logo and colour from
        // getMeLogo and getMeColor. Every other value reads them from getAppLogo and getColor.
        int type = PreferencesNorralix.getEventType(this);
        int color;
        if (type == 2) {
            logo.setImageDrawable(getResources().getDrawable(R.drawable.ic_eventsbox));
            color = getResources().getColor(R.color.blackEventsBox);
        } else {
            String url = type == 1 ? PreferencesNorralix.getMeLogo(this) : PreferencesNorralix.getAppLogo(this);
            // An empty url skips Picasso, so the layout's own image stays in place.
            if (!url.equals(""))
                Picasso.get().load(url).into(logo);
            color = type == 1 ? PreferencesNorralix.getMeColor(this) : PreferencesNorralix.getColor(this);
        }
        // Each field gets its own drawable: a 2-pixel outline in the chosen colour with 40-pixel
        // corners.
        for (EditText field : new EditText[]{password1, password2}) {
            GradientDrawable gd = new GradientDrawable();
            gd.setStroke(2, color);
            gd.setCornerRadius(40);
            field.setBackground(gd);
        }
        // The button uses the same corner radius but is filled with the colour instead of
        // outlined.
        GradientDrawable gd = new GradientDrawable();
        gd.setCornerRadius(40);
        gd.setColor(color);
        register.setBackground(gd);
    }

    /**
     * Only closes this screen; the address cannot be edited here because it comes from the extra.
     */
    public void changeEmail(View view) {
        finish();
    }

    public void privacyPolicy(View view) {
        PreferencesApp.openUrl("http://events.example/app_privacy.php", getApplicationContext());
    }

    /**
     * Both passwords must match and the privacy policy must be accepted before anything is sent.
     */
    public void register(View view) {
        // Both entries are trimmed before comparing, so "abc " and "abc" match and "abc" is what
        // gets sent. An empty first entry fails, and so does an empty pair.
        String pass = password1.getText().toString().trim();
        if (pass.equals("") || !pass.equals(password2.getText().toString().trim())) {
            Toast.makeText(this, getResources().getString(R.string.ml_pw_match), Toast.LENGTH_SHORT).show();
        } else if (!checkBox.isChecked()) {
            Toast.makeText(this, getResources().getString(R.string.privacy_policy_error), Toast.LENGTH_SHORT).show();
        } else {
            // A body that is not JSON, or lacks a key the parser reads, ends in the same
            // no-internet message as a network error.
            StringRequest request = new StringRequest(Request.Method.POST, "https://events.example/api/index.php", response -> {
                try {
                    parseJSONregister(response);
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                }
            }, error -> Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show()) {
                @Override
                protected Map<String, String> getParams() {
                    // Volley calls this when it builds the POST body. The captured pass is the
                    // trimmed value checked above, and lang is the device language at that moment,
                    // such as "en".
                    Map<String, String> params = new HashMap<>();
                    params.put("action", "register");
                    params.put("api_key", "YOUR_API_KEY");
                    params.put("user", email.trim());
                    params.put("password", pass);
                    params.put("lang", Locale.getDefault().getLanguage());
                    params.put("s", "1");
                    params.put("os", "android");
                    params.put("eb", "1");
                    return params;
                }
            };
            // The request is only queued; the screen stays open until the answer or the error
            // callback arrives.
            VolleySingleton.getInstance(this).addToRequestQueue(request);
        }
    }

    /**
     * Like RegisterEmailEB: the activation code, the token to activate and the user id are stored
     * for ContainerCodeActivity.
     */
    private void parseJSONregister(String response) throws JSONException {
        JSONObject object = new JSONObject(response);
        // Both error and error_name are read before the branch, so an answer missing either key
        // throws, even when it reports success.
        int error = object.getInt("error");
        String error_name = object.getString("error_name");
        if (error == 0) {
            PreferencesNorralix.setCodeRegister(this, object.getString("validate_code"));
            PreferencesNorralix.setTokenActivate(this, object.getString("token"));
            PreferencesNorralix.setId(object.getInt("id"), this);

            // The next screen receives the address as "mail", not "email". finish() keeps the back
            // button from returning to this form.
            Intent intent = new Intent(this, ContainerCodeActivity.class);
            intent.putExtra("mail", email.trim());
            intent.putExtra("type", PreferencesNorralix.getEventType(this));
            startActivity(intent);
            finish();
        } else {
            // The server's own error_name text is shown unchanged.
            Toast.makeText(this, error_name, Toast.LENGTH_SHORT).show();
        }
    }
}
