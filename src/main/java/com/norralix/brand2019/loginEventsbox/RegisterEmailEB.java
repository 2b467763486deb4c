/*
 * Lets a user finish an email sign-up: the address arrives in the launching intent, the user types
 * a password twice and ticks a privacy checkbox, and a POST goes out through the shared Volley
 * queue. The button handler runs checkPassword, which calls register() only when both trimmed
 * passwords match and the box is checked; otherwise a toast names the failed check.
 * parseJSONregister reads the JSON reply. On success it stores the validation code, activation
 * token and user id in preferences, then opens the code-entry screen with the email and type 2.
 * Tapping the change-mail row just closes this screen.
 */
package com.norralix.brand2019.loginEventsbox;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.norralix.brand2019.R;
import com.norralix.brand2019.api.PreferencesNorralix;
import com.norralix.brand2019.container.ContainerCodeActivity;
import com.norralix.brand2019.singleton.VolleySingleton;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterEmailEB extends AppCompatActivity {

    /**
     * These views are bound once in onCreate and later read by checkPassword and getParams, so
     * they must be set before any click reaches those methods.
     */
    private EditText password1,password2;
    private TextView change_text,mail,privacy_policy;
    private LinearLayout change_mail;
    private CheckBox checkBox;
    private Button button;
    /**
     * getStringExtra returns null when the intent has no "mail" extra, so this can end up null.
     */
    private String email="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_email_eb);

        change_text=findViewById(R.id.register_email_eb_change_title);
        // OR-ing the underline flag into the current paint flags keeps any flags already set on
        // the text.
        change_text.setPaintFlags(change_text.getPaintFlags() |  Paint.UNDERLINE_TEXT_FLAG);
        checkBox=findViewById(R.id.register_email_eb_checkbox);
        button=findViewById(R.id.register_email_eb_register);
        password1=findViewById(R.id.register_email_eb_pass1);
        password2=findViewById(R.id.register_email_eb_pass2);
        mail=findViewById(R.id.register_email_eb_mail);
        privacy_policy=findViewById(R.id.register_email_eb_policy);

        change_mail=findViewById(R.id.register_email_eb_change);
        // Finishing, rather than starting another activity, returns to the screen that launched
        // this one, which is where the address came from.
        change_mail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {finish();}
        });

        //get mail from Activity
        email=getIntent().getStringExtra("mail");

        // The displayed text is what getParams later sends as the user, not the email field
        // itself.
        mail.setText(email);
    }

    //onclick button
    public void register(View view){
        checkPassword();
    }

    private void checkPassword(){
        // Both fields are trimmed before comparing, so "abc " and "abc" match; two empty fields
        // also compare equal here.
        if(password1.getText().toString().trim().equals(password2.getText().toString().trim())){
            // The checkbox is tested only after the passwords match, so a mismatch toast wins when
            // both checks fail.
            if(checkBox.isChecked()){
                //send register
                register();
            } else {
                Toast.makeText(this, ""+getResources().getString(R.string.privacy_policy_error), Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(this, ""+getResources().getString(R.string.ml_pw_match), Toast.LENGTH_SHORT).show();
        }
    }

    //register volley request
    public void register () {
        // Volley delivers the reply on the main thread. Malformed JSON is only printed as a stack
        // trace and leaves the screen as it was.
        StringRequest request = new StringRequest(Request.Method.POST, "https://events.example/api/index.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("registerrrrrr", "onResponse");
                try {
                    parseJSONregister(response);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Every Volley failure, timeouts and HTTP error codes included, shows the same
                // no-internet message.
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
            }
        })
        {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> parametros= new HashMap<>();

                parametros.put("action", "register");
                parametros.put("api_key", "YOUR_API_KEY");
                // The user is the displayed address, trimmed. The password comes only from the
                // first field; the second served just the match check.
                parametros.put("user",mail.getText().toString().trim());
                parametros.put("password", password1.getText().toString().trim());
                // This sends the device's language code, for example "es" on a Spanish-language
                // device.
                parametros.put("lang", Locale.getDefault().getLanguage());

                parametros.put("s","1");
                parametros.put("os","android");
                parametros.put("eb",("1"));

                return parametros;
            }
        };

        // The shared singleton queue runs the request off the main thread and calls the listeners
        // above.
        VolleySingleton.getInstance(this).addToRequestQueue(request);
    }

    //parse JSON response
    private void parseJSONregister(String response) throws JSONException {
        // getInt and getString throw JSONException when a key is missing, so every reply must
        // carry "error" and "error_name", even on success.
        JSONObject object = new JSONObject(response);
        int error = object.getInt("error");
        String error_name = object.getString("error_name");
        // Only error 0 counts as success. Then token, id and validate_code are all required, and a
        // missing one throws before anything is saved.
        if(error==0){ //correct register
            String token = object.getString("token");
            int id = object.getInt("id");

            PreferencesNorralix.setCodeRegister(this,object.getString("validate_code"));
            PreferencesNorralix.setTokenActivate(this,token);
            // All three values are written before the next screen starts.
            PreferencesNorralix.setId(id,this);

            //start activate code account
            Intent intent= new Intent(RegisterEmailEB.this, ContainerCodeActivity.class);
            intent.putExtra("mail",mail.getText().toString());
            intent.putExtra("type",2);
            startActivity(intent);
            // Finishing removes this form from the back stack, so Back from the code screen does
            // not return to it.
            finish();
        }
        else{ //error register
            // On failure the error_name text from the reply is shown unchanged.
            Toast.makeText(this, error_name, Toast.LENGTH_SHORT).show();
        }
    }
}
