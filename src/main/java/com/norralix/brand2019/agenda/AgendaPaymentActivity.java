/*
 * Shows the name and price of the Agenda passed in the "agenda" extra and posts a session_pay
 * request when the pay button is tapped. The request sends the token, event id, session id and os.
 * The pay button is disabled while the request is in flight and re-enabled on every answer or
 * network failure. A server error shows error_name, and a network failure shows the no-internet
 * text, both in the status view. The close and up buttons only finish the screen.
 */
package com.norralix.brand2019.agenda;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.norralix.brand2019.R;
import com.norralix.brand2019.SplashScreenActivity;
import com.norralix.brand2019.api.PreferencesNorralix;
import com.norralix.brand2019.singleton.VolleySingleton;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Ticket purchase for the paid session in the "agenda" extra, through the payment service
 * (SplashScreenActivity.PAYMENT_URL, action session_pay). A paid answer closes the screen; any
 * other is shown, and the session stays closed.
 */
public class AgendaPaymentActivity extends AppCompatActivity {

    private Agenda agenda;
    private TextView status;
    private Button pay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agenda_payment);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(PreferencesNorralix.getColor(this)));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // The extra is required; without it the lines below fail on the null agenda.
        agenda = (Agenda) getIntent().getSerializableExtra("agenda");

        ((TextView) findViewById(R.id.agenda_payment_name)).setText(agenda.getName());
        ((TextView) findViewById(R.id.agenda_payment_price)).setText(String.valueOf(agenda.getPrice()));
        status = findViewById(R.id.agenda_payment_status);
        pay = findViewById(R.id.agenda_payment_pay);
        // Both buttons take the event colour stored in preferences.
        pay.setBackgroundColor(PreferencesNorralix.getColor(this));
        pay.setOnClickListener(v -> pay());

        Button close = findViewById(R.id.agenda_payment_close);
        close.setBackgroundColor(PreferencesNorralix.getColor(this));
        close.setOnClickListener(v -> finish());
    }

    private void pay() {
        // Disabling the button stops a second tap from queueing another request before the answer
        // arrives.
        pay.setEnabled(false);
        StringRequest request = new StringRequest(Request.Method.POST, SplashScreenActivity.PAYMENT_URL, response -> {
            // Re-enabled before parsing, so a malformed answer still leaves the button usable.
            pay.setEnabled(true);
            try {
                JSONObject json = new JSONObject(response);
                // An "error" of 0 means paid, and the screen closes with no result set.
                if (json.getInt("error") == 0) {
                    finish();
                } else {
                    status.setText(json.getString("error_name"));
                    status.setVisibility(View.VISIBLE);
                }
            } catch (JSONException e) {
                // An unparsable answer only logs the exception; the status view is left as it was.
                e.printStackTrace();
            }
        }, error -> {
            pay.setEnabled(true);
            // Any Volley failure, whatever its cause, is shown as the no-internet message.
            status.setText(R.string.no_internet);
            status.setVisibility(View.VISIBLE);
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("action", "session_pay");
                params.put("token", PreferencesNorralix.getToken(AgendaPaymentActivity.this));
                // The event id is read from preferences, not from the agenda.
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(AgendaPaymentActivity.this)));
                params.put("session", String.valueOf(agenda.getId()));
                params.put("os", "android");
                return params;
            }
        };
        VolleySingleton.getInstance(this).addToRequestQueue(request);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
