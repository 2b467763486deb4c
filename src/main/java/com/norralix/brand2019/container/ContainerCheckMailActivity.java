/*
 * Shows a screen telling the user that a sign-in link was mailed to the address received in the
 * "mail" extra, and lets them go back, write to support, or ask the server to send the link again.
 * sendAgain shows a blocking progress dialog, then picks one of two POST requests by the stored
 * event type. The two requests differ only in sending an "event" or a "multievent" id. Both feed
 * the JSON reply to parseJsonMagicLink, and every outcome, including network and parse failures,
 * ends by dismissing the dialog. When the server answers with error 3, a dialog offers to open the
 * registration screen with the same address.
 */
package com.norralix.brand2019.container;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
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

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ContainerCheckMailActivity extends AppCompatActivity {

    /**
     * Read from the "mail" extra in onCreate and may be null if the extra is absent. It is sent as
     * the "mail" form field and passed on to the registration screen under the "email" key.
     */
    private String email;
    /**
     * Created once in onCreate and shown by sendAgain. It is not cancelable, so only the request
     * callbacks and parseJsonMagicLink unblock the screen.
     */
    private ProgressDialog PD;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_container_check_mail);
        if(getSupportActionBar() != null)
            getSupportActionBar().hide();
        TextView temp = this.findViewById(R.id.textview_container);
        email = getIntent().getStringExtra("mail");
        // Appends the address to the label's layout text. A null address appends the word "null",
        // by Java string concatenation.
        temp.setText(temp.getText() + " " + email);
        PD = new ProgressDialog(this);
        // With cancel disabled, Back cannot close the dialog while a request is pending.
        PD.setCancelable(false);
        PD.setTitle(getResources().getString(R.string.app_name));
        PD.setMessage("Sending mail");
    }
    public void changeEmail(View v){
        // Only closes this activity, so the activity that started it shows again with its own
        // state.
        finish();
    }
    public void contactUs(View v) {
        try{
            String [] Destinatarios = new String[] {"help@support.example"};
            // ACTION_SENDTO with a mailto URI limits the handlers to email apps. EXTRA_EMAIL also
            // fills in the recipient field.
            Intent sendIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto","help@support.example", null));
            sendIntent.putExtra(Intent.EXTRA_EMAIL, Destinatarios);
            startActivity(Intent.createChooser(sendIntent, "Send email..."));

        }
        catch(Exception ex){
            // Reached only if building or starting the chooser throws. The user then sees a
            // generic toast.
            Toast.makeText(this,"Error",Toast.LENGTH_SHORT).show();
        }
    }
    public void sendAgain(View v){
        PD.show();
        // Type 0 sends the event-scoped request. Every other stored type sends the multievent one.
        if(PreferencesNorralix.getEventType(getApplicationContext()) == 0)
            sendMagicLinkEvent();
        else
            sendMagicLink();

    }
    /**
     * Volley runs the request off the main thread and delivers both callbacks on the main thread,
     * so they may touch views and the dialog directly.
     */
    private void sendMagicLinkEvent(){

        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.events.example/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // A missing "error" or "error_name" key throws here. The catch
                            // dismisses the spinner and shows a generic toast.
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
                        // Any Volley failure, including timeouts and non-success HTTP statuses, is
                        // reported as no internet.
                        Toast.makeText(getApplicationContext(),getResources().getString(R.string.no_internet),Toast.LENGTH_SHORT).show();
                        PD.dismiss();
                    }
                }
        )
        {
            @Override
            protected Map<String,String> getParams(){
                // Volley calls getParams when it builds the form body, so the address and the
                // preference values are read at send time, not when the request object is created.
                Map<String,String> params = new HashMap<String, String>();
                params.put("action","user_send_magic_link");
                params.put("mail",email);
                params.put("device","android");
                params.put("eb","1");
                // The event id comes from stored preferences and is sent as its decimal string.
                params.put("event",String.valueOf(PreferencesNorralix.getIdEvent(getApplicationContext())));
                params.put("lang", Locale.getDefault().getLanguage());
                params.put("os","android");

                return params;
            }
        };

        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);
    }
    /**
     * Same request as sendMagicLinkEvent except for its id field: the multievent id is read from a
     * static field on SplashScreenActivity.
     */
    private void sendMagicLink(){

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
                params.put("multievent",String.valueOf(SplashScreenActivity.MULTIEVENT_ID));
                params.put("lang", Locale.getDefault().getLanguage());
                params.put("os","android");

                return params;
            }
        };

        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);
    }
    /**
     * Reads the integer "error" and requires "error_name", then branches. For example,
     * {"error":3,"error_name":"x"} opens the account dialog, while {"error":2,"error_name":"x"}
     * only shows a toast.
     */
    public void parseJsonMagicLink(String response) throws JSONException {
        JSONObject jsonObject = new JSONObject(response);
        int error = jsonObject.getInt("error");
        jsonObject.getString("error_name");
        if(error == 0){
            // On success only the spinner closes and the user stays on this screen.
            PD.dismiss();
        }
        else if(error==3){
            PD.dismiss();
            final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ContainerCheckMailActivity.this);
            LayoutInflater inflater= (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflating with a null root means any layout params set on the layout's root element
            // are ignored, and the builder's view sizes it instead.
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
                    // Opens registration with the address under the "email" key.
                    Intent i = new Intent(getApplicationContext(), ContainerRegisterActivity.class);
                    i.putExtra("email", email);
                    startActivity(i);
                }
            });

            yes.getBackground().setColorFilter(PreferencesNorralix.getColor(getApplicationContext()), PorterDuff.Mode.SRC_ATOP);
            no.getBackground().setColorFilter(PreferencesNorralix.getColor(getApplicationContext()), PorterDuff.Mode.SRC_ATOP);
            GradientDrawable gd = new GradientDrawable();
            // GradientDrawable stroke width and corner radius are in pixels, not dp.
            gd.setStroke(2, PreferencesNorralix.getColor(getApplicationContext()));
            gd.setCornerRadius(5);
            no.setBackground(gd);
            no.setTextColor(PreferencesNorralix.getColor(getApplicationContext()));
            alertDialog.show();
        }
        else{
            Toast.makeText(this,"Error sending mail",Toast.LENGTH_SHORT).show();
            PD.dismiss();
        }
    }
}
