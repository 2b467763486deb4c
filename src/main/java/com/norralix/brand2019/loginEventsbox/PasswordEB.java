package com.norralix.brand2019.loginEventsbox;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.norralix.brand2019.R;
import com.norralix.brand2019.api.PreferencesNorralix;
import com.norralix.brand2019.container.ContainerNewPassword;
import com.norralix.brand2019.model.Event;
import com.norralix.brand2019.singleton.VolleySingleton;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * EventsBox password step for the "email" extra. On success the session is stored and the event
 * list opens (it enters the event chosen by code, whose id is already stored).
 */
public class PasswordEB extends AppCompatActivity {

    private String email;
    private EditText password;
    private ProgressDialog PD;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password_eb);

        email = getIntent().getStringExtra("email");
        ((TextView) findViewById(R.id.password_eb_mail)).setText(email);
        password = findViewById(R.id.password_eb_password);

        ArrayList<Event> events = getIntent().getParcelableArrayListExtra("event");
        if (events != null && !events.isEmpty() && events.get(0).getLogo() != null && !events.get(0).getLogo().equals(""))
            Picasso.get().load(events.get(0).getLogo()).into((ImageView) findViewById(R.id.password_eb_logo));

        PD = new ProgressDialog(this);
        PD.setCancelable(false);
        PD.setTitle(getResources().getString(R.string.app_name));
        PD.setMessage("Logging in ...");
    }

    public void forgotPassword(View view) {
        startActivity(new Intent(this, ContainerNewPassword.class));
    }

    public void login(View view) {
        if (password.getText().toString().trim().equals("")) {
            Toast.makeText(this, getResources().getString(R.string.complete_fields), Toast.LENGTH_SHORT).show();
            return;
        }
        PD.show();
        StringRequest request = new StringRequest(Request.Method.POST, "https://events-api.example/api/index.php", response -> {
            PD.dismiss();
            try {
                parseJsonLogin(response);
            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(getApplicationContext(), "Login failed", Toast.LENGTH_SHORT).show();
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

    private void parseJsonLogin(String response) throws JSONException {
        JSONObject jsonObject = new JSONObject(response);
        int error = jsonObject.getInt("error");
        String error_name = jsonObject.getString("error_name");
        if (error == 0) {
            PreferencesNorralix.setToken(this, jsonObject.getString("token"));
            PreferencesNorralix.setId(jsonObject.getInt("id"), this);
            // The login screens below are closed with the new task.
            Intent intent = new Intent(this, EventsBoxActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        } else {
            Toast.makeText(this, error_name, Toast.LENGTH_SHORT).show();
        }
    }
}
