/*
 * Collects feedback after a speed meeting and posts it to the server. The launching intent
 * supplies the meeting and a mode. Mode 1 asks for a star rating with an optional comment. Any
 * other mode takes the reason path, where one of four reason labels is picked through onClick. The
 * submit button checks the input, fills the rate, comment, reason and done fields, and calls
 * sendFeecback to post them. The reply is parsed on a background task, which emits a socket update
 * and sets mError to 0 on success. Only then does a thank-you dialog appear; its button returns
 * the meeting, marked as having feedback, as the activity result and finishes.
 */
package com.norralix.brand2019.SpeedMeetings;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.norralix.brand2019.R;
import com.norralix.brand2019.api.PreferencesNorralix;
import com.norralix.brand2019.singleton.VolleySingleton;
import com.norralix.brand2019.sqlite.SocketInstance;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SMFeedbackActivity extends AppCompatActivity implements View.OnClickListener{


    private Button button;
    private RatingBar ratingBar;
    private EditText editText;
    private LinearLayout layoutReason;
    private TextView title;
    private TextView reason1,reason2,reason3,reason4;
    /**
     * Replaced in onCreate by the meeting from the intent; sendFeecback reads its id and session,
     * and the thank-you dialog updates it for the result.
     */
    private SpeedMeeting speedMeeting=new SpeedMeeting();
    /**
     * done is 1 for a rated meeting and 0 when a reason is given; rate holds whole stars.
     * getParams reads both when the request is built.
     */
    private int done=0,rate=0;
    /**
     * reason stays empty until a reason label is clicked, and the fourth label stores "1" instead
     * of its text; comment holds the trimmed note, or an empty string.
     */
    private String reason="", comment="";
    /**
     * Starts at -1 and becomes 0 only when a server reply parses with error 0; onPostExecute shows
     * the thank-you dialog only in that case.
     */
    private int mError=-1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_smfeedback);
        if (getSupportActionBar() != null) {
            // The action bar takes the color from PreferencesNorralix, the same color used for the
            // button, the reason outlines and the dialog.
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(PreferencesNorralix.getColor(this)));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("");
        }
        // A missing extra gives 0, which matches neither branch below, so no view is hidden; the
        // button still follows the reason path for any value but 1.
        final int state = getIntent().getIntExtra("state",0);
        // The caller must pass a Serializable SpeedMeeting under "meeting", because its id is read
        // on the next line.
        speedMeeting = (SpeedMeeting) getIntent().getSerializableExtra("meeting");
        Log.e("spitdu", "onCreate: " + speedMeeting.getId() );
        addViews();

        // state 1: the meeting took place and is rated; state 2: a reason is picked
        if (state == 1) {
            title.setText(getString(R.string.feedback_yes_rate));
            layoutReason.setVisibility(View.GONE);
        } else if (state == 2) {
            title.setText(getString(R.string.feedback_title_2));
            ratingBar.setVisibility(View.GONE);
            editText.setVisibility(View.GONE);
            reason1.setOnClickListener(this);
            reason2.setOnClickListener(this);
            reason3.setOnClickListener(this);
            reason4.setOnClickListener(this);
            // This one outline drawable is shared by all four labels until onClick gives each
            // label drawables of its own.
            GradientDrawable reasonDrawable = new GradientDrawable();
            reasonDrawable.setCornerRadius(100);
            reasonDrawable.setStroke(1, PreferencesNorralix.getColor(getApplicationContext()));
            reason1.setBackground(reasonDrawable);
            reason2.setBackground(reasonDrawable);
            reason3.setBackground(reasonDrawable);
            reason4.setBackground(reasonDrawable);
        }
        // The listener captures the final local state, so the mode chosen at launch holds for the
        // life of the screen.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (state == 1) {
                    // The cast drops fractions: 2.5 stars become 2, and 0.5 stars become 0, which
                    // the check below treats as no rating.
                    rate = (int) ratingBar.getRating();
                    // A comment of only spaces trims to empty and is sent as an empty string.
                    if (!editText.getText().toString().trim().equals("")) {
                        comment = editText.getText().toString().trim();
                    } else {
                        comment = "";
                    }
                    // reason is never set in this mode, because the labels get no listener, so it
                    // is sent empty together with done = 1.
                    done = 1;
                    Log.e("checkstatus", "onClick: " + rate );
                    Log.e("checkstatus2", "onClick: " + comment );
                    Log.e("checkstatus3", "onClick: " + reason );
                    Log.e("checkstatus4", "onClick: " + done );
                    Log.e("checkstatus5", "onClick: " + speedMeeting.getId() );
                    Log.e("checkstatus6", "onClick: " + speedMeeting.getSession() );

                    // A zero rating only shows an alert and sends nothing, so at least one whole
                    // star is required.
                    if (rate == 0) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(SMFeedbackActivity.this);
                        builder.setMessage(getString(R.string.feedback_yes_rate_alert))
                                .setTitle("");
                        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();

                            }
                        });
                        builder.create().show();
                    }else{
                        sendFeecback();
                    }
                }else {
                    // done = 0 marks the meeting as not held; here rate and comment keep their
                    // initial 0 and empty values.
                    done=0;

                    // An empty reason means no label has been clicked yet.
                    if (reason.equals("")){
                        AlertDialog.Builder builder = new AlertDialog.Builder(SMFeedbackActivity.this);
                        builder.setMessage(getString(R.string.feedback_yes_reason_alert))
                                .setTitle("");
                        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();

                            }
                        });
                        builder.create().show();
                    }else if(reason.equals("1")){
                        // the fourth reason only shows a dialog and sends nothing
                        AlertDialog.Builder builder = new AlertDialog.Builder(SMFeedbackActivity.this);
                        builder.setMessage(getString(R.string.feedback_copy_desc))
                                .setTitle(getString(R.string.feedback_copy_title));
                                builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();

                            }
                        });
                        builder.create().show();
                    } else{
                        // Reasons from the first three labels are sent as their displayed label
                        // text.
                        Log.e("checkstatus1", "onClick: " + rate );
                        Log.e("checkstatus2", "onClick: " + comment );
                        Log.e("checkstatus3", "onClick: " + reason );
                        Log.e("checkstatus4", "onClick: " + done );
                        Log.e("checkstatus5", "onClick: " + speedMeeting.getId() );
                        Log.e("checkstatus6", "onClick: " + speedMeeting.getSession() );
                        sendFeecback();
                    }
                }

            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
    /**
     * Binds every widget; it must run before the mode branch in onCreate, which uses title,
     * layoutReason, ratingBar, editText and the labels.
     */
    private void addViews() {
        title = findViewById(R.id.feedback_title);
        ratingBar = findViewById(R.id.feedback_rating);
        editText = findViewById(R.id.feedback_edittext);
        button = findViewById(R.id.feedback_button);
        reason1 = findViewById(R.id.feedback1);
        reason2 = findViewById(R.id.feedback2);
        reason3 = findViewById(R.id.feedback3);
        reason4 = findViewById(R.id.feedback4);
        layoutReason= findViewById(R.id.feedback_reason);

        button.getBackground().setColorFilter(PreferencesNorralix.getColor(getApplicationContext()), PorterDuff.Mode.SRC_ATOP);

        // The submit button gets a filled rounded rectangle in the theme color, with white text,
        // in place of its tinted default background.
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setStroke(2, PreferencesNorralix.getColor(getApplicationContext()));
        gradientDrawable.setColor(PreferencesNorralix.getColor(getApplicationContext()));
        gradientDrawable.setCornerRadius(5);
        button.setTextColor(Color.WHITE);
        button.setBackground(gradientDrawable);

    }
    /**
     * Posts the feedback as form fields. getParams runs when Volley sends the request, so it reads
     * rate, done, reason and comment as they stand at that moment. A reply goes to parseFeedback.
     * A network or HTTP error only shows a short no-connection toast, and the screen stays open
     * for another try.
     */
    private void sendFeecback() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.example/api/index.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                // Parsing runs on a background thread, and the dialog decision comes back to the
                // UI thread in onPostExecute.
                new parseFeedback().execute(response);
                Log.e("resoponsu", "onResponse: " + response );
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();}
        }){
            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<>();
                params.put("action", "mm_add_feedback");
                params.put("event",String.valueOf(PreferencesNorralix.getIdEvent(getApplicationContext())));
                params.put("token", PreferencesNorralix.getToken(getApplicationContext()));
                params.put("os","android");
                params.put("meeting",String.valueOf(speedMeeting.getId()));
                params.put("session",String.valueOf(speedMeeting.getSession()));
                params.put("done",String.valueOf(done));
                params.put("rate",String.valueOf(rate));
                params.put("reason", reason);
                // Both branches put the key, so comment is always sent, and it is empty when no
                // text was given.
                if (!comment.equals("")) {
                    params.put("comment", comment);
                }else{params.put("comment", "");}

                return params;
            }};
        VolleySingleton.getInstance(this.getApplicationContext()).addToRequestQueue(stringRequest);
    }

    /**
     * Parses the reply off the UI thread and returns null; the outcome travels through mError
     * instead. A malformed reply is printed and leaves mError unchanged, so no dialog appears.
     */
    private class parseFeedback extends AsyncTask<String,String,String> {

        @Override
        protected String doInBackground(String... strings) {
            try {
                parseJSONgetAddFeedback(strings[0]);

            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (mError==0){
                popupFeedback(SMFeedbackActivity.this);
            }
        }
    }
    /**
     * Reuses the cancel-meeting dialog layout as a thank-you message. The icon, text, close button
     * and yes button are hidden, leaving the header and one button labelled Ok. The dialog cannot
     * be cancelled, so that button is the only way out.
     */
    public void popupFeedback(Context c) {
        final android.app.AlertDialog.Builder mBuilder = new android.app.AlertDialog.Builder(c);
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View mView = inflater.inflate(R.layout.dialog_cancel_meeting, null);
        mBuilder.setView(mView);
        mBuilder.setCancelable(false);
        final android.app.AlertDialog alertDialog = mBuilder.create();
        TextView textHeader = (TextView) mView.findViewById(R.id.cancel_meeting_title_text);
        TextView textText = (TextView) mView.findViewById(R.id.cancel_meeting_text);
        ImageButton imageButton = (ImageButton) mView.findViewById(R.id.cancel_meeting_close);
        Button buttonNo = (Button) mView.findViewById(R.id.cancel_meeting_button_no);
        Button buttonYes = (Button) mView.findViewById(R.id.cancel_meeting_button_yes);
        ImageView image = (ImageView) mView.findViewById(R.id.cancel_meeting_icon);
        image.setVisibility(View.GONE);
        textHeader.setText(getString(R.string.feedback_thanks));
        textText.setText("");
        imageButton.setVisibility(View.GONE);
        buttonYes.setVisibility(View.GONE);
        buttonNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Marks the meeting as having feedback and copies done (1 rated, 0 reason), so the
                // calling screen receives the updated meeting as its result.
                speedMeeting.setFeedback(1);
                speedMeeting.setFeedback_done(done);
                Intent data = new Intent();
                data.putExtra("meeting", speedMeeting);
                setResult(RESULT_OK, data);
                finish();

                alertDialog.dismiss();
            }
        });
        buttonYes.getBackground().setColorFilter(PreferencesNorralix.getColor(getApplicationContext()), PorterDuff.Mode.SRC_ATOP);
        buttonNo.getBackground().setColorFilter(PreferencesNorralix.getColor(getApplicationContext()), PorterDuff.Mode.SRC_ATOP);
        buttonNo.setText("Ok");
        // The Ok button is outlined in the theme color with text in the same color, unlike the
        // filled submit button.
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setStroke(2, PreferencesNorralix.getColor(getApplicationContext()));
        gradientDrawable.setCornerRadius(5);
        buttonNo.setBackground(gradientDrawable);
        buttonNo.setTextColor(PreferencesNorralix.getColor(getApplicationContext()));
        alertDialog.show();

    }
    @Override
    public void onClick(View view) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        GradientDrawable gradientDrawable2 = new GradientDrawable();
        gradientDrawable.setStroke(4, PreferencesNorralix.getColor(getApplicationContext()));
        gradientDrawable.setCornerRadius(100);
        gradientDrawable2.setCornerRadius(100);
        gradientDrawable2.setStroke(1, PreferencesNorralix.getColor(getApplicationContext()));
        switch (view.getId()) {
            case R.id.feedback1:
                reason1.setBackground(gradientDrawable);
                reason2.setBackground(gradientDrawable2);
                reason3.setBackground(gradientDrawable2);
                reason4.setBackground(gradientDrawable2);
                reason=reason1.getText().toString().trim();
                break;
            case R.id.feedback2:
                reason1.setBackground(gradientDrawable2);
                reason2.setBackground(gradientDrawable);
                reason3.setBackground(gradientDrawable2);
                reason4.setBackground(gradientDrawable2);
                reason=reason2.getText().toString().trim();
                break;
            case R.id.feedback3:
                reason1.setBackground(gradientDrawable2);
                reason2.setBackground(gradientDrawable2);
                reason3.setBackground(gradientDrawable);
                reason4.setBackground(gradientDrawable2);
                reason=reason3.getText().toString().trim();
                break;
            case R.id.feedback4:
                reason1.setBackground(gradientDrawable2);
                reason2.setBackground(gradientDrawable2);
                reason3.setBackground(gradientDrawable2);
                reason4.setBackground(gradientDrawable);
                reason="1";
                break;
        }
    }

    /**
     * Reads error and error_name; getString throws JSONException when error_name is absent, so
     * such a reply never sets mError. With error 0 and a status field present, the meeting id,
     * that status and the event id are emitted as meeting_update over the socket before success is
     * recorded.
     */
    private void parseJSONgetAddFeedback(String response) throws JSONException {
        JSONObject jsonObject= new JSONObject(response);
        final int error = jsonObject.getInt("error");
        jsonObject.getString("error_name");

        if (error == 0) {
            if (jsonObject.has("status")){
                SocketInstance.getInstance().emit("meeting_update", speedMeeting.getId(), jsonObject.getInt("status"), PreferencesNorralix.getIdEvent(getApplicationContext()));
            }
            mError=0;
        }
    }
}
