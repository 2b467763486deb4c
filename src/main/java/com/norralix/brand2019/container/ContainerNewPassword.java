/*
 * Screen where the user types an email address and asks for a password recovery mail. onCreate
 * brands the input and button with rounded outlines and a logo chosen by the stored event type:
 * type 0 uses the app logo and color, type 1 the getMeLogo and getMeColor values, and type 2 a
 * fixed drawable and color. The send button posts user_recovery_pass with the typed address and an
 * event or multievent id read from static fields of SplashScreenActivity; the reply closes the
 * screen on success or shows the server's message. problems opens an email app addressed to the
 * support mailbox.
 */
package com.norralix.brand2019.container;

import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.norralix.brand2019.R;
import com.norralix.brand2019.SplashScreenActivity;
import com.norralix.brand2019.api.PreferencesNorralix;
import com.norralix.brand2019.singleton.VolleySingleton;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ContainerNewPassword extends AppCompatActivity {

    /**
     * The text of this field is trimmed and sent as the mail parameter.
     */
    private EditText password;
    private Button next;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_container_new_password);
        if(getSupportActionBar() != null){ getSupportActionBar().hide();}

        password = (EditText)findViewById(R.id.new_pw);
        next = (Button)findViewById(R.id.bt_next_npw);

        // The event type selects the branding; a type outside 0–2 leaves the layout's own logo and
        // backgrounds.
        if(PreferencesNorralix.getEventType(getApplicationContext()) == 0) {
            ImageView logo_white = findViewById(R.id.login_logo_norralix);

            String uri = PreferencesNorralix.getAppLogo(this);

            // An empty string means no logo is stored, so Picasso is skipped and the layout's
            // image stays.
            if(!uri.equals("")) {
                Picasso.get().load(uri).into(logo_white);
            }
            // The input gets a 2-pixel outline in the brand color with corner radius 40, and the
            // button below gets the same color as both outline and fill so it appears solid.
            GradientDrawable gd = new GradientDrawable();
            gd.setStroke(2, PreferencesNorralix.getColor(getApplicationContext()));
            gd.setCornerRadius(40);
            password.setBackground(gd);

            GradientDrawable gd2 = new GradientDrawable();
            gd2.setStroke(1, PreferencesNorralix.getColor(getApplicationContext()));
            gd2.setCornerRadius(40);
            gd2.setColor(PreferencesNorralix.getColor(getApplicationContext()));
            next.setBackground(gd2);
        }
        else if (PreferencesNorralix.getEventType(getApplicationContext()) == 1){
            ImageView logo_white = (ImageView)findViewById(R.id.login_logo_norralix);

            String url = PreferencesNorralix.getMeLogo(this);

            if(!url.equals("")){
                Picasso.get().load(url).into(logo_white);
            }

            int color = PreferencesNorralix.getMeColor(this);

            GradientDrawable gd = new GradientDrawable();
            gd.setStroke(2, color);
            gd.setCornerRadius(40);
            password.setBackground(gd);

            GradientDrawable gd2 = new GradientDrawable();
            gd2.setStroke(1, color);
            gd2.setCornerRadius(40);
            gd2.setColor(color);
            next.setBackground(gd2);

        }
        else if (PreferencesNorralix.getEventType(getApplicationContext()) == 2){
            ImageView logo_white = (ImageView)findViewById(R.id.login_logo_norralix);

            logo_white.setImageDrawable(getResources().getDrawable(R.drawable.ic_eventsbox));

            // Type 2 uses a fixed resource color instead of one from preferences.
            int color = getResources().getColor(R.color.blackEventsBox);

            GradientDrawable gd = new GradientDrawable();
            gd.setStroke(2, color);
            gd.setCornerRadius(40);
            password.setBackground(gd);

            GradientDrawable gd2 = new GradientDrawable();
            gd2.setStroke(1, color);
            gd2.setCornerRadius(40);
            gd2.setColor(color);
            next.setBackground(gd2);
        }
    }

    /**
     * ACTION_SENDTO with a mailto URI limits the chooser to email apps, and the address is also
     * passed as EXTRA_EMAIL; any exception while launching shows a generic Error toast.
     */
    public void problems(View view){
        try {
            String[] TO = {"help@support.example"};
            Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                    "mailto","help@support.example", null));
            emailIntent.putExtra(Intent.EXTRA_EMAIL, TO);

            startActivity(Intent.createChooser(emailIntent, "Send email..."));
        }
        catch (Exception e){
            Toast.makeText(this, "Error", Toast.LENGTH_SHORT).show();
        }
    }

    public void send(View view){
        // The View argument is not used; the request reads the field's text directly.
        recoveryPassword();
    }

    /**
     * Sends the trimmed input as typed, including an empty string, with no check before the
     * request. A network error and a body that fails to parse both end in the same generic Error
     * toast.
     */
    public void recoveryPassword(){
        StringRequest sr = new StringRequest(Request.Method.POST,"https://app.example/api/index.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    parseJsonRecoeryPassword(response);
                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                    Toast.makeText(ContainerNewPassword.this, "Error", Toast.LENGTH_SHORT).show();
                }
            }
        },new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(ContainerNewPassword.this, "Error", Toast.LENGTH_SHORT).show();
            }
        }){
            @Override
            protected Map<String,String> getParams(){
                Map<String,String> params = new HashMap<String, String>();
                params.put("action","user_recovery_pass");
                params.put("mail", password.getText().toString().trim());
                params.put("os", "android");

                // Event type 0 adds an event id, type 1 a multievent id, and type 2 adds neither.
                if(PreferencesNorralix.getEventType(getApplicationContext()) == 0){
                    params.put("event", String.valueOf(SplashScreenActivity.EVENT_INT));
                }
                else if(PreferencesNorralix.getEventType(getApplicationContext()) == 1){
                    params.put("multievent", String.valueOf(SplashScreenActivity.MULTIEVENT_ID));
                }


                return params;
            }
        };

        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(sr);
    }

    /**
     * error 0 shows a toast and closes the screen. Otherwise the server's error_name is shown.
     * error_name is read first, so a response without it throws even on success, and the caller
     * logs that exception and shows an error toast.
     */
    public void parseJsonRecoeryPassword(String response) throws JSONException, IOException {
            JSONObject jsonObject = new JSONObject(response);

            int error = jsonObject.getInt("error");
            String error_name= jsonObject.getString("error_name");

            if(error == 0) {
                Toast.makeText(this, "Mail send", Toast.LENGTH_SHORT).show();
                finish();
            }else{
                Toast.makeText(this, error_name, Toast.LENGTH_SHORT).show();
            }
    }
}
