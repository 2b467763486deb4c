/*
 * Activates a new account from a six-character code typed into a single edit field and shown one
 * character per cell. Each text change runs updateCode, which fills the cells. Once there are six
 * characters, it compares them with the code saved in preferences, and a match shows the progress
 * dialog and posts user_activate through the shared Volley queue. The response handler dismisses
 * the dialog, and parseJsonActivateAccount copies the activation token into the session token
 * before routing by type and finishing.
 */
package com.norralix.brand2019.container;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.norralix.brand2019.DynamicJoin.JoinDynamicActivity;
import com.norralix.brand2019.R;
import com.norralix.brand2019.api.PreferencesNorralix;
import com.norralix.brand2019.loginEventsbox.EventsActivity;
import com.norralix.brand2019.loginEventsbox.EventsBoxActivity;
import com.norralix.brand2019.singleton.VolleySingleton;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activation of a new account: the user types the six-character code from the activation mail
 * sent to the "mail" extra. It is checked against the code stored at registration, then the
 * account is activated and the user goes on by the "type" extra (event type).
 */
public class ContainerCodeActivity extends AppCompatActivity {

    private EditText code_edit;
    /**
     * Kept in n1 to n6 order, because updateCode writes character i into cell i.
     */
    private TextView[] cells;
    private String email;
    private int type;
    private ProgressDialog PD;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Same screen as the login code, with the activation title.
        setContentView(R.layout.activity_container_code_login);
        setTitle(getResources().getString(R.string.login_register_code_confirm));

        email = getIntent().getStringExtra("mail");
        // When the caller sends no "type" extra, the event type stored in preferences is used
        // instead.
        type = getIntent().getIntExtra("type", PreferencesNorralix.getEventType(this));

        // Not cancelable, so it stays up until one of the two Volley callbacks in activateAccount
        // dismisses it.
        PD = new ProgressDialog(this);
        PD.setCancelable(false);
        PD.setTitle(getResources().getString(R.string.app_name));
        PD.setMessage("Activating account ...");

        code_edit = findViewById(R.id.activity_container_code_edittext);
        cells = new TextView[]{findViewById(R.id.container_code_n1), findViewById(R.id.container_code_n2),
                findViewById(R.id.container_code_n3), findViewById(R.id.container_code_n4),
                findViewById(R.id.container_code_n5), findViewById(R.id.container_code_n6)};

        code_edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Reads the whole field and trims it, so surrounding spaces never count: "  AB12CD
                // " becomes "AB12CD", six characters.
                updateCode(code_edit.getText().toString().trim());
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
    }

    /**
     * One character per cell, "-" for the empty ones; six characters check the code.
     */
    private void updateCode(String code) {
        // For "A1B", the cells read A, 1, B, -, -, -. With more than six characters only the first
        // six are shown.
        for (int i = 0; i < cells.length; i++)
            cells[i].setText(i < code.length() ? String.valueOf(code.charAt(i)) : "-");

        // Only exactly six triggers the check: a seventh character skips it, and editing one
        // character of six checks again.
        if (code.length() == 6) {
            // The comparison ignores case, so "ab12cd" matches a stored "AB12CD", and no request
            // is made on a mismatch.
            if (code.equalsIgnoreCase(PreferencesNorralix.getCodeRegister(this))) {
                PD.show();
                activateAccount();
            } else {
                Toast.makeText(this, "Wrong code", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Takes a View so it can act as a click handler. It makes the field focusable by touch,
     * focuses it and asks for the soft keyboard.
     */
    public void focusEditText(View v) {
        code_edit.setFocusableInTouchMode(true);
        code_edit.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(code_edit, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * The activation mail can be sent again from its own screen.
     */
    public void sendMailAgain(View view) {
        Intent intent = new Intent(this, ContainerCheckMailRegisterActivity.class);
        intent.putExtra("mail", email);
        startActivity(intent);
    }

    private void activateAccount() {
        // The dialog is dismissed before parsing, so a JSONException leaves only a stack trace and
        // the user stays on this screen.
        StringRequest request = new StringRequest(Request.Method.POST, "https://app.example/api/index.php", response -> {
            PD.dismiss();
            try {
                parseJsonActivateAccount(response);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }, error -> {
            PD.dismiss();
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("action", "user_activate");
                // Sends the stored code rather than the typed one; the two are equal apart from
                // case once updateCode has matched them.
                params.put("code", PreferencesNorralix.getCodeRegister(getApplicationContext()));
                params.put("token", PreferencesNorralix.getTokenActivate(getApplicationContext()));
                params.put("os", "android");
                return params;
            }
        };
        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(request);
    }

    /**
     * On success the activation token becomes the session token. A new account has not joined any
     * event yet, so type 0 goes to the join form, like RegisterActivity.
     */
    private void parseJsonActivateAccount(String response) throws JSONException {
        JSONObject jsonObject = new JSONObject(response);
        int error = jsonObject.getInt("error");
        // Read only so that a missing "error_name" throws JSONException and stops parsing before
        // any routing.
        jsonObject.getString("error_name");
        if (error != 0) {
            Toast.makeText(this, getResources().getString(R.string.ml_error_activate), Toast.LENGTH_SHORT).show();
            return;
        }
        String token = PreferencesNorralix.getTokenActivate(this);
        // Copies the activation token into the session token; the join form also receives it as
        // its "token" extra.
        PreferencesNorralix.setToken(this, token);

        Intent intent;
        if (type == 0) {
            intent = new Intent(this, JoinDynamicActivity.class);
            intent.putExtra("token", token);
        } else if (type == 1) {
            intent = new Intent(this, EventsActivity.class);
        } else {
            intent = new Intent(this, EventsBoxActivity.class);
        }
        startActivity(intent);
        // Finishing takes the activation screen off the back stack, so Back does not return to it.
        finish();
    }
}
