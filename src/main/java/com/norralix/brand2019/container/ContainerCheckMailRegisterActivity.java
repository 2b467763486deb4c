/*
 * Shows a screen after registration with the address from the "mail" extra. It offers going back,
 * writing to support, opening a mail app, or asking the server to resend the activation mail.
 * sendMailAgain shows a non-cancelable progress dialog and calls sendMailConfirm. That posts a
 * "send_activate_mail" form with the address, the device language and the multievent id. The reply
 * parser closes the dialog and, on a nonzero error code, shows the server's "error_name" text as a
 * toast.
 */
package com.norralix.brand2019.container;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.norralix.brand2019.R;
import com.norralix.brand2019.SplashScreenActivity;
import com.norralix.brand2019.singleton.VolleySingleton;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ContainerCheckMailRegisterActivity extends AppCompatActivity {

    private ProgressDialog PD;
    /**
     * The empty default is overwritten in onCreate by the "mail" extra, which may be null.
     */
    private String mail = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_container_check_mail_register);
        if(getSupportActionBar() != null)
            getSupportActionBar().hide();
        TextView temp = this.findViewById(R.id.textview_container);
        mail = getIntent().getStringExtra("mail");
        temp.setText(temp.getText() + " " + mail);
        PD = new ProgressDialog(this);
        PD.setCancelable(false);
        PD.setTitle(getResources().getString(R.string.app_name));
        PD.setMessage("Sending mail");
    }
    public void changeEmail(View v){
        finish();
    }
    public void contactUs(View v) {
        try{
            String [] Destinatarios = new String[] {"help@support.example"};
            Intent sendIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto","help@support.example", null));
            sendIntent.putExtra(Intent.EXTRA_EMAIL, Destinatarios);
            startActivity(Intent.createChooser(sendIntent, "Send email..."));

        }
        catch(Exception ex){
            Toast.makeText(this,"Error",Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Must run on the main thread after onCreate, since it shows the dialog created there.
     */
    public void sendMailAgain(View v){
        PD.show();
        sendMailConfirm();
    }
    /**
     * This method does not show the dialog itself. sendMailAgain does that before calling it.
     */
    public void sendMailConfirm() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.events.example/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        Log.e("registreiwi2", "onResponse: "+response );

                        try {
                            parseJSONsendMailConfirm(response);
                        }catch (JSONException e){
                            e.printStackTrace();
                            PD.dismiss();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        Toast.makeText(getApplicationContext(),getResources().getString(R.string.no_internet),Toast.LENGTH_SHORT).show();
                        PD.dismiss();
                    }
                }
        )
        {
            @Override
            protected Map<String,String> getParams(){
                Map<String,String> params = new HashMap<String, String>();
                params.put("action","send_activate_mail");
                params.put("api_key","YOUR_API_KEY");
                params.put("mail",mail);
                // This action uses the key "language", whereas the magic-link requests use "lang".
                params.put("language", Locale.getDefault().getLanguage());
                params.put("multievent",String.valueOf(SplashScreenActivity.MULTIEVENT_ID));
                params.put("os","android");

                return params;
            }

        };

        VolleySingleton.getInstance(this).addToRequestQueue(stringRequest);
    }
    private void parseJSONsendMailConfirm(String response) throws JSONException {
        JSONObject jsonObject = new JSONObject(response);
        int error = jsonObject.getInt("error");
        String errorName = jsonObject.getString("error_name");
        if(error == 0){
            PD.dismiss();
        }
        else{
            // The server's text is shown as is. For example, {"error":2,"error_name":"x"} toasts
            // "x".
            Toast.makeText(this,errorName,Toast.LENGTH_SHORT).show();
            PD.dismiss();
        }
    }
    public void openMail(View v){
        try {
            // ACTION_MAIN with CATEGORY_APP_EMAIL opens an email app's main screen rather than a
            // compose form. Any exception while starting it is swallowed, so nothing is shown.
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_APP_EMAIL);
            startActivity(Intent.createChooser(intent, ""));
        } catch (Exception e) {
        }
    }
}
