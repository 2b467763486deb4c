/*
 * Lets the user holding the address from the "email" extra sign in either with a password, which
 * opens the password screen, or with a mailed magic link. onCreate styles the logo and both
 * buttons from the stored event type: 0 uses the app logo and color, 1 uses the multievent logo
 * and color, and 2 uses bundled resources. magicLink shows a blocking progress dialog and posts
 * the request. The form reads the event type again at send time to add an "event" or a
 * "multievent" id. parseJsonMagicLink closes the dialog on every reply. On success it stores any
 * returned login code and cuid and opens the code-login screen. On error 3 it offers registration,
 * and on any other code it shows a toast.
 */
package com.norralix.brand2019.container;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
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

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ContainerChooseScreen extends AppCompatActivity {

    /**
     * Read from the "email" extra. It is forwarded as "email" to the password and registration
     * screens, but as "mail" to the code-login screen.
     */
    private String email;
    /**
     * Button fields restyled in onCreate according to the event type.
     */
    private Button pass,magic;
    private ProgressDialog PD;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_container_choose_screen);
        if(getSupportActionBar() != null)
            getSupportActionBar().hide();
        email = getIntent().getStringExtra("email");
        pass = findViewById(R.id.container_send);
        magic = findViewById(R.id.bt_magic);
        PD = new ProgressDialog(this);
        PD.setCancelable(false);
        PD.setTitle(getResources().getString(R.string.app_name));
        PD.setMessage("Sending mail");

        // The type is read once per branch. A value other than 0, 1 or 2 leaves the layout's own
        // logo and button styles.
        if(PreferencesNorralix.getEventType(getApplicationContext()) == 0) {
            ImageView logo = findViewById(R.id.login_logo_norralix);
            String appLogo = PreferencesNorralix.getAppLogo(this);
            // Only a non-empty URL is loaded. Picasso fetches it asynchronously into the logo
            // view, so the layout's image shows until it arrives.
            if(!appLogo.equals("")) {
                Picasso.get().load(appLogo).into(logo);
            }
            // One drawable instance backs both buttons: a filled shape with a 40px corner radius
            // in the stored brand color.
            GradientDrawable gd = new GradientDrawable();
            gd.setStroke(1, PreferencesNorralix.getColor(getApplicationContext()));
            gd.setCornerRadius(40);
            gd.setColor(PreferencesNorralix.getColor(getApplicationContext()));
            magic.setBackground(gd);
            pass.setBackground(gd);
            // Only the magic-link button gets white text. The password button keeps its layout
            // text color.
            magic.setTextColor(Color.WHITE);
        }
        else if(PreferencesNorralix.getEventType(getApplicationContext()) == 1){// Multievent
            ImageView logo = findViewById(R.id.login_logo_norralix);
            String appLogo = PreferencesNorralix.getMeLogo(this);
            if(!appLogo.equals("")) {
                Picasso.get().load(appLogo).into(logo);
            }
            // Same styling as type 0, but with the multievent color and logo from preferences.
            int meColor = PreferencesNorralix.getMeColor(this);
            GradientDrawable gd = new GradientDrawable();
            gd.setStroke(1, meColor);
            gd.setCornerRadius(40);
            gd.setColor(meColor);
            magic.setBackground(gd);
            pass.setBackground(gd);
            magic.setTextColor(Color.WHITE);
        }
        else if(PreferencesNorralix.getEventType(getApplicationContext()) == 2){
            ImageView logo = findViewById(R.id.login_logo_norralix);
            // Type 2 uses bundled resources. The password button gets a filled shape, while gd2
            // has only a stroke and no fill, so the magic-link button is drawn as an outline.
            logo.setImageDrawable(getResources().getDrawable(R.drawable.ic_eventsbox));
            GradientDrawable gd = new GradientDrawable();
            gd.setStroke(1, getResources().getColor(R.color.blackEventsBox));
            gd.setCornerRadius(40);
            gd.setColor(getResources().getColor(R.color.blackEventsBox));
            GradientDrawable gd2 = new GradientDrawable();
            gd2.setStroke(1, getResources().getColor(R.color.colorPrimary));
            gd2.setCornerRadius(40);
            magic.setBackground(gd2);
            pass.setBackground(gd);
        }
    }
    public void magicLink(View v){
        PD.show();
        // Type 0 calls sendMagicLinkEvent and every other type calls sendMagicLink. The two build
        // identical forms, so the id field is chosen inside getParams either way.
        if(PreferencesNorralix.getEventType(getApplicationContext()) == 0)
                sendMagicLinkEvent();
        else
            sendMagicLink();
    }
    public void password(View v){
        // Opens the password screen without finishing this one, so Back returns here.
        Intent i = new Intent(this,ContainerPasswordActivity.class);
        i.putExtra("email",email);
        startActivity(i);
    }
    private void sendMagicLinkEvent(){

        // Volley delivers the reply and error callbacks on the main thread, which lets them touch
        // the dialog and start activities.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.events.example/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            parseJsonMagicLink(response);
                        }catch (JSONException e){
                            e.printStackTrace();
                            Toast.makeText(getApplicationContext(),"Error sending mail",Toast.LENGTH_SHORT).show();
                            PD.dismiss();
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Every Volley failure, including timeouts and HTTP error statuses, shows
                        // the no-internet message and releases the dialog.
                        Toast.makeText(getApplicationContext(),getResources().getString(R.string.no_internet),Toast.LENGTH_SHORT).show();
                        PD.dismiss();
                    }
                }
        )
        {
            @Override
            protected Map<String,String> getParams(){
                // Volley calls getParams when it writes the body, so the event type and ids are
                // read at send time.
                Map<String,String> params = new HashMap<String, String>();
                params.put("action","user_send_magic_link");
                params.put("mail",email);
                params.put("device","android");
                params.put("eb","1");
                params.put("lang", Locale.getDefault().getLanguage());
                params.put("os","android");

                // Type 0 adds the event id from the static field on SplashScreenActivity, and type
                // 1 adds the multievent id. For type 2, neither key is sent.
                if(PreferencesNorralix.getEventType(getApplicationContext()) == 0)
                    params.put("event", String.valueOf(SplashScreenActivity.EVENT_INT));
                else if(PreferencesNorralix.getEventType(getApplicationContext()) == 1) // Multievent
                    params.put("multievent", String.valueOf(SplashScreenActivity.MULTIEVENT_ID));
                return params;
            }
        };

        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);
    }
    private void sendMagicLink(){

        // Same request and parameters as sendMagicLinkEvent, down to the type check in getParams.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.events.example/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            parseJsonMagicLink(response);
                        }catch (JSONException e){
                            e.printStackTrace();
                            Toast.makeText(getApplicationContext(),"Error sending mail",Toast.LENGTH_SHORT).show();
                            PD.dismiss();
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Same handling as the other request: a toast, then release of the
                        // blocking dialog.
                        Toast.makeText(getApplicationContext(),getResources().getString(R.string.no_internet),Toast.LENGTH_SHORT).show();
                        PD.dismiss();
                    }
                }
        )
        {
            @Override
            protected Map<String,String> getParams(){
                Map<String,String> params = new HashMap<String, String>();
                params.put("action","user_send_magic_link");
                params.put("mail",email);
                params.put("device","android");
                params.put("eb","1");
                params.put("lang", Locale.getDefault().getLanguage());
                params.put("os","android");

                if(PreferencesNorralix.getEventType(getApplicationContext()) == 0)
                    params.put("event", String.valueOf(SplashScreenActivity.EVENT_INT));
                else if(PreferencesNorralix.getEventType(getApplicationContext()) == 1) // Multievent
                    params.put("multievent", String.valueOf(SplashScreenActivity.MULTIEVENT_ID));
                return params;
            }
        };

        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);
    }
    /**
     * For example, {"error":0,"error_name":"ok","validate_code":"c"} stores "c" and opens the
     * code-login screen, while a reply without "error" throws to the caller's catch.
     */
    public void parseJsonMagicLink(String response) throws JSONException {
        JSONObject jsonObject = new JSONObject(response);
        int error = jsonObject.getInt("error");
        // The result is unused, but a missing key throws, and the caller's catch then
        // dismisses the spinner and shows a generic toast.
        jsonObject.getString("error_name");
        if(error == 0){
            // The code and cuid are stored only when present. An absent key leaves that preference
            // as it was.
            if(jsonObject.has("validate_code")){
                PreferencesNorralix.setCodeLogin(this, jsonObject.getString("validate_code"));
            }
            if(jsonObject.has("cuid")){
                PreferencesNorralix.setCodeLoginCUID(this, jsonObject.getString("cuid"));
            }
            // The dialog is closed before navigating. This activity stays on the back stack, so
            // Back from code login returns here.
            PD.dismiss();
            Intent i = new Intent(this,ContainerCodeLoginActivity.class);
            // The code-login screen receives the address under the "mail" key.
            i.putExtra("mail",email);
            startActivity(i);
        }
        else if(error == 3){
            PD.dismiss();
            final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ContainerChooseScreen.this);
            LayoutInflater inflater= (LayoutInflater)this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View alertCustomdialog =inflater.inflate(R.layout.dialog_create_account, null);

            alertDialogBuilder.setView(alertCustomdialog);
            // The dialog ignores Back and outside touches, so only the close and "no" buttons
            // dismiss it.
            alertDialogBuilder.setCancelable(false);
            final AlertDialog alertDialog = alertDialogBuilder.create();
            ImageButton close = alertCustomdialog.findViewById(R.id.create_account_close);
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                }
            });
            Button no = alertCustomdialog.findViewById(R.id.create_account_button_no);
            no.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                }
            });

            Button yes = alertCustomdialog.findViewById(R.id.create_account_button_yes);
            yes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The registration screen is started over this activity with the address under
                    // "email". The dialog itself is not dismissed here.
                    Intent i = new Intent(getApplicationContext(), ContainerRegisterActivity.class);
                    i.putExtra("email", email);
                    startActivity(i);
                }
            });

            yes.getBackground().setColorFilter(PreferencesNorralix.getColor(getApplicationContext()), PorterDuff.Mode.SRC_ATOP);
            no.getBackground().setColorFilter(PreferencesNorralix.getColor(getApplicationContext()), PorterDuff.Mode.SRC_ATOP);
            GradientDrawable gd = new GradientDrawable();
            gd.setStroke(2, PreferencesNorralix.getColor(getApplicationContext()));
            gd.setCornerRadius(5);
            no.setBackground(gd);
            no.setTextColor(PreferencesNorralix.getColor(getApplicationContext()));
            alertDialog.show();
        }
        else{
            // Any other error code, such as 2, shows a fixed toast rather than the server's
            // "error_name".
            Toast.makeText(this,"Error sending mail",Toast.LENGTH_SHORT).show();
            PD.dismiss();
        }
    }
}
