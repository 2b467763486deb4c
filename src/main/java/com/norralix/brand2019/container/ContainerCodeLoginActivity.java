/*
 * Collects a six-character login code and exchanges it with the server for a session token, then
 * sends the user to the screen that matches their attendance state. The code comes from the edit
 * text or, after a prompt, from the clipboard. Each change goes through updateCode, which fills
 * six TextViews and calls getToken once six characters are present. parseJsonGetToken stores the
 * token and id in preferences and branches on the event type: type 0 calls isJoined and
 * parseJsonIsJoined, which read the DAO fields set up in onCreate, while types 1 and 2 open event
 * lists. A separate request resends the mail to the address passed in the "mail" extra.
 */
package com.norralix.brand2019.container;

import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.norralix.brand2019.DynamicJoin.JoinDynamicActivity;
import com.norralix.brand2019.PendingActivity;
import com.norralix.brand2019.R;
import com.norralix.brand2019.SplashScreenActivity;
import com.norralix.brand2019.SplashScreenMapActivity;
import com.norralix.brand2019.api.PreferencesNorralix;
import com.norralix.brand2019.dao.DAOFactory;
import com.norralix.brand2019.dao.MeetmapDAOImplem;
import com.norralix.brand2019.loginEventsbox.EventsActivity;
import com.norralix.brand2019.loginEventsbox.EventsBoxActivity;
import com.norralix.brand2019.model.Meetmap;
import com.norralix.brand2019.singleton.VolleySingleton;
import com.norralix.brand2019.sqlite.EventDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ContainerCodeLoginActivity extends AppCompatActivity {

    private EditText code_edit;
    private TextView n1, n2, n3, n4, n5, n6;
    private DAOFactory daoFactory;
    private EventDatabase eventDatabase;
    private MeetmapDAOImplem meetmapDAOImplem;
    private Meetmap meetmap;
    private ProgressDialog PD, PD2;
    private String email;
    /**
     * Set to true 1000 ms after onCreate. The check that onResume posts runs about 500 ms after
     * the first resume and still sees false, so only later resumes offer the clipboard code.
     */
    private boolean loaded = false;
    /**
     * Assigned in onCreate, which always runs before onResume, so the delayed clipboard check
     * never sees it unset.
     */
    ClipboardManager clipboard ;

    /**
     * Each resume schedules a clipboard check, so a code copied while the activity was in the
     * background can be offered on return.
     */
    @Override
    protected void onResume() {
        super.onResume();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
            }
        }, 200);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The flag is read when the runnable runs, not when it is posted, so the 1000 ms
                // timer from onCreate decides the outcome.
                if (loaded)
                    checkClipboard();

            }
        }, 500);
    }

    /**
     * The dialog is offered only when the first clip item's text is exactly six characters and is
     * not trimmed. "123456" prompts, but "123456 " (seven characters) or a non-text item does not.
     * Accepting passes the code straight to updateCode without writing it into code_edit.
     */
    public void checkClipboard() {

        if (clipboard.hasPrimaryClip()) {


            //for cliboard we must get current clip, we do this every time because it can be changed.
            final ClipData clip = clipboard.getPrimaryClip();

            if (clip == null)
                return;

            // Stays empty when the clip has no items or its first item has no text, so the length
            // check below rejects it.
            String code = "";
            //only the first item of the clip is used.
            if (clip.getItemCount() > 0) {
                CharSequence text = clip.getItemAt(0).getText();
                if (text != null)
                    code = text.toString();
            }

            final String finalCode = code;

            if (finalCode.length() == 6) {

                //we ask user if he want to paste his code or not.
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(getResources().getString(R.string.code_clipboard_text))
                        .setMessage(getResources().getString(R.string.code_clipboard_desc))

                        .setPositiveButton("Si", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                //if yes, we call method to check each number of code.
                                updateCode(finalCode);
                            }
                        })

                        .setNegativeButton("No", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                builder.show();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_container_code_login);
        setTitle(getResources().getString(R.string.login_register_code_confirm));

        clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                loaded = true;
            }
        }, 1000);

        // The DAO, database and Meetmap are loaded only for event type 0. parseJsonIsJoined needs
        // them, and it is reached only through isJoined, which parseJsonGetToken calls only when
        // the event type is 0.
        if (PreferencesNorralix.getEventType(getApplicationContext()) == 0) {
            daoFactory = new DAOFactory();
            eventDatabase = EventDatabase.getInstance(this);
            meetmapDAOImplem = daoFactory.createMeetmapDAO();
            meetmap = meetmapDAOImplem.selectMeetmapById(eventDatabase, PreferencesNorralix.getIdEvent(this));
        }

        // Not cancelable, so only the dismiss calls in the request callbacks and parsers close it.
        PD = new ProgressDialog(this);
        PD.setCancelable(false);
        PD.setTitle(getResources().getString(R.string.app_name));



        // Used only by the resend flow. sendMailAgain shows it, and every outcome of
        // sendMailConfirm dismisses it: success, server error, network error or bad JSON.
        PD2 = new ProgressDialog(this);
        PD2.setCancelable(false);
        PD2.setTitle(getResources().getString(R.string.app_name));
        PD2.setMessage("Sending mail");

        // Sent as the "mail" parameter by both getToken and sendMailConfirm.
        email = getIntent().getStringExtra("mail");

        code_edit = findViewById(R.id.activity_container_code_edittext);
        n1 = findViewById(R.id.container_code_n1);
        n2 = findViewById(R.id.container_code_n2);
        n3 = findViewById(R.id.container_code_n3);
        n4 = findViewById(R.id.container_code_n4);
        n5 = findViewById(R.id.container_code_n5);
        n6 = findViewById(R.id.container_code_n6);

        // The whole text is reread and trimmed on every change, so the boxes always mirror the
        // current content. Reaching six characters sends a request, and deleting and retyping the
        // last character sends another.
        code_edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String code = code_edit.getText().toString().trim();
                updateCode(code);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

    }


    /**
     * For a length n from 0 to 6, the first n boxes get one character each and the rest show "-".
     * For example, "12a" gives 1, 2, a, -, -, -. A length above 6 matches no case, so the boxes
     * keep their previous content and no request is sent.
     */
    private  void updateCode(String code){
        ArrayList<EditText> arrayList = new ArrayList<>();

        Log.d("codeeeee", "updateCode: length " + code.length());

        switch (code.length()) {
            case 0:
                n1.setText("-");
                n2.setText("-");
                n3.setText("-");
                n4.setText("-");
                n5.setText("-");
                n6.setText("-");
                break;
            case 1:
                n1.setText(String.valueOf(code.charAt(0)));
                n2.setText("-");
                n3.setText("-");
                n4.setText("-");
                n5.setText("-");
                n6.setText("-");
                break;
            case 2:
                n1.setText(String.valueOf(code.charAt(0)));
                n2.setText(String.valueOf(code.charAt(1)));
                n3.setText("-");
                n4.setText("-");
                n5.setText("-");
                n6.setText("-");
                break;
            case 3:
                n1.setText(String.valueOf(code.charAt(0)));
                n2.setText(String.valueOf(code.charAt(1)));
                n3.setText(String.valueOf(code.charAt(2)));
                n4.setText("-");
                n5.setText("-");
                n6.setText("-");
                break;
            case 4:
                n1.setText(String.valueOf(code.charAt(0)));
                n2.setText(String.valueOf(code.charAt(1)));
                n3.setText(String.valueOf(code.charAt(2)));
                n4.setText(String.valueOf(code.charAt(3)));
                n5.setText("-");
                n6.setText("-");
                break;
            case 5:
                n1.setText(String.valueOf(code.charAt(0)));
                n2.setText(String.valueOf(code.charAt(1)));
                n3.setText(String.valueOf(code.charAt(2)));
                n4.setText(String.valueOf(code.charAt(3)));
                n5.setText(String.valueOf(code.charAt(4)));
                n6.setText("-");
                break;
            case 6:
                n1.setText(String.valueOf(code.charAt(0)));
                n2.setText(String.valueOf(code.charAt(1)));
                n3.setText(String.valueOf(code.charAt(2)));
                n4.setText(String.valueOf(code.charAt(3)));
                n5.setText(String.valueOf(code.charAt(4)));
                n6.setText(String.valueOf(code.charAt(5)));

                // This is the only place that starts the login request, both for typed and pasted
                // codes.
                getToken(code);

                break;
        }

    }
    /**
     * Takes a View so it can serve as a click handler; the view itself is ignored.
     */
    public void focusEditText(View v){
        openKeyboard();
    }

    public void openKeyboard(){
        // Touch-mode focusability is set before requestFocus so the edit text can take focus. The
        // keyboard is then requested implicitly for it.
        code_edit.setFocusableInTouchMode(true);
        code_edit.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(code_edit, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Runs only after parseJsonGetToken has stored the token and user id that getParams reads
     * here. The event id also comes from preferences.
     */
    private void isJoined(){
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://events.example/api/index.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    parseJsonIsJoined(response);
                } catch (JSONException e) {
                    e.printStackTrace();
                    PreferencesNorralix.setToken(ContainerCodeLoginActivity.this, "");
                    PreferencesNorralix.setQR(ContainerCodeLoginActivity.this, "");
                    PreferencesNorralix.setId(0, ContainerCodeLoginActivity.this);
                    PD.dismiss();
                    errorInternet(2);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                PD.dismiss();
                errorInternet(2);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                HashMap<String, String> params = new HashMap<>();
                params.put("action", "attendee_get_my");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getApplicationContext())));
                params.put("token", PreferencesNorralix.getToken(getApplicationContext()));
                params.put("user", PreferencesNorralix.getId(getApplicationContext()));
                params.put("os", "android");
                return params;
            }
        };
        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);
    }

    /**
     * Both "total" and "error_name" must be present. getInt and getString throw JSONException
     * otherwise, and the catch in isJoined handles that. A total of 0 means no attendee record was
     * returned.
     */
    public void parseJsonIsJoined(String response) throws JSONException {
        JSONObject jObj = new JSONObject(response);
        int total = jObj.getInt("total");
        String error_name = jObj.getString("error_name");
        if (total==0) {
            // This reads the stored Meetmap for the current event again instead of using the
            // meetmap field. Join mode 0 sends the user to join, and any other mode clears
            // credentials and shows the not-joined dialog, which closes this screen.
            if(meetmapDAOImplem.selectMeetmapById(eventDatabase,PreferencesNorralix.getIdEvent(getApplicationContext())).getJoin_mode()==0){
                startActivity(new Intent(getApplicationContext(), JoinDynamicActivity.class));
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                finish();
            } else{
                PreferencesNorralix.setToken(this, "");
                PreferencesNorralix.setQR(this, "");
                PreferencesNorralix.setId(0,this);
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setCancelable(false);
                builder.setTitle(getResources().getString(R.string.app_name))
                        .setMessage(getResources().getString(R.string.not_joined))
                        .setPositiveButton(getResources().getString(R.string.accept), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog , int which) {
                                finish();
                            }
                        }).show();
            }
        } else {
            JSONObject attendee = jObj.getJSONObject("result");
            int status = attendee.getInt("status");
            int register_validated = attendee.getInt("register_validated");
            // The default of 0 covers any unknown status, and also status 1 with
            // register_validated outside 0 to 2. Mapping: status 0 gives 0, status 3 gives 1,
            // status 2 gives 2, and status 1 gives 2, 3 or 4 for validated 0, 1 or 2. For example,
            // status 1 with validated 1 gives state 3.
            int state=0;
            switch(status){
                case 0:
                    state=0;
                    break;
                case 1:
                    switch(register_validated){
                        case 0:
                            state=2;
                            break;
                        case 1:
                            state=3;
                            break;
                        case 2:
                            state=4;
                            break;
                    }
                    break;
                case 2:
                    state=2;
                    break;
                case 3:
                    state=1;
                    break;
            }
            // The value stored with setState is not the local state. Local 0 stores 3, 1 stores 1,
            // 2 stores 2 and 3 stores 4, while state 4 stores nothing.
            if (state==0){
                // Join mode 0 opens the join screen and passes the token along. Join mode 1 clears
                // credentials and offers the mail screen. Any other join mode starts nothing.
                if (meetmap.getJoin_mode()==0){
                    PreferencesNorralix.setState(3,this);
                    Intent intent = new Intent(this, JoinDynamicActivity.class);
                    intent.putExtra("token", PreferencesNorralix.getToken(this));
                    startActivity(intent);
                } else if (meetmap.getJoin_mode()==1) {
                    PreferencesNorralix.setToken(this, "");
                    PreferencesNorralix.setQR(this, "");
                    PreferencesNorralix.setId(0,this);
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setCancelable(false);
                    builder.setTitle(getResources().getString(R.string.app_name))
                            .setMessage(getResources().getString(R.string.not_joined))
                            .setPositiveButton(getResources().getString(R.string.accept), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog , int which) {
                                    Intent intent = new Intent(getApplicationContext(), ContainerMailActivity.class);
                                    startActivity(intent);
                                }
                            }).show();
                }
            } else if (state==1){
                // Only this branch finishes the activity right away. The other branches leave it
                // on the back stack or wait for a dialog.
                PreferencesNorralix.setState(1,this);
                startActivity(new Intent(this, SplashScreenMapActivity.class));
                finish();
            } else if (state==2){
                PreferencesNorralix.setState(2,this);
                startActivity(new Intent(this, PendingActivity.class));
            } else if (state==3){
                PreferencesNorralix.setState(4,this);
                Intent intent = new Intent(this, JoinDynamicActivity.class);
                intent.putExtra("token", PreferencesNorralix.getToken(this));
                startActivity(intent);
            } else if (state==4){
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setCancelable(false);
                builder.setTitle(getResources().getString(R.string.app_name))
                        .setMessage(getResources().getString(R.string.rejected))
                        .setPositiveButton(getResources().getString(R.string.accept), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog , int which) {
                                finish();
                            }
                        }).show();
            }
        }
        // Runs for every branch that returns normally. A JSONException skips it, and isJoined's
        // catch dismisses the dialog instead.
        PD.dismiss();
    }


    /**
     * Volley delivers both callbacks on the main thread, so they can update dialogs and start
     * activities directly.
     */
    private void getToken(final String code) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://events.example/api/index.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                Log.d("uuuuuuuuuuuuuuuuuu 2", "token response received");
                try {
                    parseJsonGetToken(response);
                } catch (JSONException e) {
                    e.printStackTrace();
                    PD.dismiss();
                    errorInternet(2);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                PD.dismiss();
                errorInternet(2);
            }
        }) {
            // Sends the code entered, the code_uid stored in preferences and the mail passed in
            // the intent extra "mail".
            @Override
            protected Map<String, String> getParams() {
                HashMap<String, String> params = new HashMap<>();
                params.put("action", "user_get_token_by_ml");
                params.put("code", code);
                params.put("code_uid", PreferencesNorralix.getCodeLoginCUID(getApplicationContext()));
                params.put("os", "android");
                params.put("device", "android");
                params.put("mail", email);
                return params;
            }
        };
        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);
    }


    /**
     * On error 0 the token and id are stored before routing. This order matters because isJoined
     * reads them back from preferences. Event type 0 checks attendance, 1 opens EventsActivity, 2
     * opens EventsBoxActivity, and any other type starts nothing.
     */
    public void parseJsonGetToken(String response) throws JSONException {
        JSONObject jObj = new JSONObject(response);
        int error = jObj.getInt("error");
        String error_name = jObj.getString("error_name");
        if (error==0) {
            String token = jObj.getString("token");
            int id = jObj.getInt("id");
            PreferencesNorralix.setToken(this, token);
            PreferencesNorralix.setId(id, this);



            if(PreferencesNorralix.getEventType(getApplicationContext())==0){
                isJoined();
            }else if(PreferencesNorralix.getEventType(getApplicationContext())==1){
                startActivity(new Intent(getApplicationContext(), EventsActivity.class));
            }else if(PreferencesNorralix.getEventType(getApplicationContext())==2){
                startActivity(new Intent(getApplicationContext(), EventsBoxActivity.class));
            }
        } else if (error==1||error==2||error==3) {
            errorInternet(1);
        } else {
            PD.dismiss();
            errorInternet(2);
        }
    }






    /**
     * An id of 1 selects the expired-link texts, and any other id selects the no-internet texts.
     * Both dialogs are non-cancelable and have a single OK button that opens ContainerMailActivity
     * without finishing this one.
     */
    public void errorInternet(final int id) {

        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Only a positive button is set on the builder, so BUTTON_POSITIVE is the only
                // case handled.
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        Intent intent = new Intent(getApplicationContext(), ContainerMailActivity.class);
                        startActivity(intent);
                        break;
                }
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setPositiveButton("OK", dialogClickListener)
                .setCancelable(false);

        if (id==1) {
            builder
                    .setTitle(getString(R.string.ml_expired_title))
                    .setMessage(getString(R.string.ml_expired_desc))
                    .show();
        } else {
            builder
                    .setTitle(getResources().getString(R.string.app_name))
                    .setMessage(getResources().getString(R.string.no_internet))
                    .show();
        }
    }

    /**
     * Shows the progress dialog before queuing the request, so it is visible until one of the
     * callbacks dismisses it. The view is ignored.
     */
    public void sendMailAgain(View view){
        PD2.show();
        sendMailConfirm();
    }

    /**
     * Asks the server to send the mail again to the address from the intent extra. Network
     * failures show a no-internet toast, and parse failures only dismiss the dialog.
     */
    public void sendMailConfirm() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://events.example/api/index.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    parseJSONsendMailConfirm(response);
                } catch (JSONException e) {
                    e.printStackTrace();
                    PD2.dismiss();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                PD2.dismiss();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                HashMap<String, String> params = new HashMap<>();
                params.put("action", "user_send_magic_link");
                params.put("mail", email);
                params.put("device", "android");
                // Sends only the language code of the default locale, such as "es" for a Spanish
                // locale, without the country.
                params.put("lang", Locale.getDefault().getLanguage());
                params.put("os", "android");
                params.put("eb", "1");

                // Event type 0 sends the single event id and type 1 sends the multievent id. Any
                // other type sends neither.
                if(PreferencesNorralix.getEventType(getApplicationContext())==0){
                    params.put("event", String.valueOf(SplashScreenActivity.EVENT_INT));

                }else if(PreferencesNorralix.getEventType(getApplicationContext())==1){
                    params.put("multievent", String.valueOf(SplashScreenActivity.MULTIEVENT_ID));
                }


                return params;
            }
        };
        VolleySingleton.getInstance(this).addToRequestQueue(stringRequest);
    }

    /**
     * An error of 0 shows the resend confirmation. Any other value shows the server's error_name
     * text as is. A missing key throws, and the caller then dismisses the dialog with no toast.
     */
    private void parseJSONsendMailConfirm(String response) throws JSONException {
        JSONObject jObj = new JSONObject(response);
        int error = jObj.getInt("error");
        String error_name = jObj.getString("error_name");

        if (error==0) {
            Toast.makeText(this, getResources().getString(R.string.login_register_code_resend_done), Toast.LENGTH_SHORT).show();
            PD2.dismiss();
        } else {
            Toast.makeText(this, error_name, Toast.LENGTH_SHORT).show();
            PD2.dismiss();
        }
    }

}
