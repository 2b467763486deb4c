/*
 * Asks for an e-mail address, posts it with the user_check_mail action and routes on the error
 * code of the reply. next shows the progress dialog and sends the trimmed address; the Volley
 * listener closes the dialog and hands the body to parseJsonCheckMail, which reads the address
 * from the field again to pass it on. A known address goes on under the "email" extra, while the
 * create-account dialog for an unknown one passes it under "mail". The event list from the
 * starting intent sets the logo and is forwarded only on the known-address path.
 */
package com.norralix.brand2019.loginEventsbox;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.norralix.brand2019.R;
import com.norralix.brand2019.model.Event;
import com.norralix.brand2019.singleton.VolleySingleton;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * EventsBox e-mail step. A known address goes on to ChooseScreenEB, an unknown one is offered an
 * account (RegisterEmailEB). The optional "event" list (the event found by its code) is passed on.
 */
public class LoginMailEB extends AppCompatActivity {

    private EditText email;
    /**
     * Null when the starting intent has no "event" extra; then the logo is left alone and nothing
     * is forwarded.
     */
    private ArrayList<Event> events;
    private ProgressDialog PD;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_mail_eb);

        email = findViewById(R.id.login_mail_eb_mail);
        events = getIntent().getParcelableArrayListExtra("event");

        // The chosen event's logo replaces the EventsBox one.
        if (events != null && !events.isEmpty() && !events.get(0).getLogo().equals(""))
            Picasso.get().load(events.get(0).getLogo()).into((ImageView) findViewById(R.id.login_mail_eb_logo));

        // Not cancelable, so the user waits for the reply; both Volley callbacks dismiss it.
        PD = new ProgressDialog(this);
        PD.setCancelable(false);
        PD.setTitle(getResources().getString(R.string.app_name));
        PD.setMessage("Checking the email");
    }

    public void next(View view) {
        PD.show();
        // Volley runs these lambdas on the main thread, so they may touch dialogs and toasts.
        StringRequest request = new StringRequest(Request.Method.POST, "https://events-api.example/api/index.php", response -> {
            PD.dismiss();
            try {
                parseJsonCheckMail(response);
            } catch (JSONException e) {
                e.printStackTrace();
                // A malformed reply or a missing key ends in the generic message.
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.generic_message_desc), Toast.LENGTH_SHORT).show();
            }
        }, error -> {
            PD.dismiss();
            // Any request failure, not only a lost connection, shows the no_internet message.
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("action", "user_check_mail");
                // Trimmed before sending; parseJsonCheckMail trims the field again, so the
                // forwarded address matches the one checked unless the field was edited meanwhile.
                params.put("mail", email.getText().toString().trim());
                params.put("os", "android");
                return params;
            }
        };
        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(request);
    }

    /**
     * error 0: the account exists; 1: invalid address; 3: no account yet.
     */
    private void parseJsonCheckMail(String response) throws JSONException {
        JSONObject jsonObject = new JSONObject(response);
        int error = jsonObject.getInt("error");
        // A missing error_name throws, which ends in the generic message.
        jsonObject.getString("error_name");
        String mail = email.getText().toString().trim();

        if (error == 0) {
            Intent intent = new Intent(this, ChooseScreenEB.class);
            intent.putExtra("email", mail);
            // The list is forwarded only when the starting intent had one.
            if (events != null)
                intent.putParcelableArrayListExtra("event", events);
            startActivity(intent);
        } else if (error == 1) {
            new AlertDialog.Builder(this)
                    .setTitle(getResources().getString(R.string.app_name))
                    .setMessage("Invalid mail")
                    .setPositiveButton("OK", null)
                    .show();
        } else if (error == 3) {
            View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_create_account, null);
            // Built with create rather than show, so the button listeners can refer to alertDialog
            // before it appears.
            AlertDialog alertDialog = new AlertDialog.Builder(this).setView(dialogView).setCancelable(false).create();
            dialogView.findViewById(R.id.create_account_close).setOnClickListener(v -> alertDialog.dismiss());
            Button no = dialogView.findViewById(R.id.create_account_button_no);
            no.setOnClickListener(v -> alertDialog.dismiss());
            Button yes = dialogView.findViewById(R.id.create_account_button_yes);
            // Closes the dialog before opening registration, so it does not remain on screen
            // behind the new activity.
            yes.setOnClickListener(v -> {
                alertDialog.dismiss();
                Intent intent = new Intent(this, RegisterEmailEB.class);
                intent.putExtra("mail", mail);
                startActivity(intent);
            });
            // One colour tints the yes button's background and draws the no button's outline and
            // text.
            int color = getResources().getColor(R.color.blackEventsBox);
            yes.getBackground().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            GradientDrawable outline = new GradientDrawable();
            outline.setStroke(2, color);
            outline.setCornerRadius(5);
            no.setBackground(outline);
            no.setTextColor(color);
            alertDialog.show();
        } else {
            // Any other error code, such as 2, shows the no_internet message.
            Toast.makeText(this, getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
        }
    }
}
