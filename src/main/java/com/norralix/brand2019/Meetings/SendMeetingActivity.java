/*
 * Lets the user ask another attendee for a meeting on a chosen date and time, with an optional
 * comment. onCreate loads the other attendee, the user's own attendee record and the event's
 * meetmap from the local database. The date picker is limited to the meetmap's start and end days.
 * final_date and final_time stay empty until the picker callbacks fill them, and sendMeeting posts
 * the request only once both are set. While the request runs, a spinner replaces the button: a
 * server error code or a network failure brings the button back, and error 0 closes the screen.
 */
package com.norralix.brand2019.Meetings;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.github.ybq.android.spinkit.SpinKitView;
import com.norralix.brand2019.R;
import com.norralix.brand2019.api.PreferencesNorralix;
import com.norralix.brand2019.dao.AttendeeDAOImplem;
import com.norralix.brand2019.dao.DAOFactory;
import com.norralix.brand2019.dao.MeetmapDAOImplem;
import com.norralix.brand2019.model.Attendee;
import com.norralix.brand2019.model.Meetmap;
import com.norralix.brand2019.singleton.VolleySingleton;
import com.norralix.brand2019.sqlite.EventDatabase;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is itself the listener for both pickers, so selectDate and selectTime hand over
 * `this`, and the picked values arrive in onDateSet and onTimeSet.
 */
public class SendMeetingActivity extends AppCompatActivity implements DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener {

    private SpinKitView spinKitView;
    private TextView user, date, time, counter;
    private EditText comment;
    private Button request_button;

    private EventDatabase eventDatabase;
    private DAOFactory daoFactory;
    private AttendeeDAOImplem attendeeDAOImplem;

    private Attendee attendee,attendee_my;
    /**
     * Id of the attendee being asked, read from the "user" extra with 0 as the default when the
     * extra is absent; it is sent unchanged as the "user" parameter.
     */
    private int id;

    //Meetmap
    private MeetmapDAOImplem meetmapDAOImplem;
    /**
     * Event meetmap loaded in onCreate whose start and end dates bound the date picker, so
     * selectDate relies on onCreate having set it.
     */
    private Meetmap meetmap;

    /**
     * An empty string means "not picked yet". Once set, they hold "yyyy-MM-dd" and "HH:mm:ss", the
     * forms posted as "date" and "time_start".
     */
    private String final_date = "", final_time = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_send_meeting);

        // Toolbar
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(PreferencesNorralix.getColor(SendMeetingActivity.this)));
        }
        setTitle(getString(R.string.meeting_request));

        id = getIntent().getIntExtra("user",0);

        user = findViewById(R.id.meeting_user);
        date = findViewById(R.id.meeting_date);
        time = findViewById(R.id.meeting_time);
        comment = findViewById(R.id.meeting_comment);
        counter = findViewById(R.id.meeting_comment_counter);

        spinKitView = findViewById(R.id.meeting_spin);
        request_button = findViewById(R.id.meeting_request);

        eventDatabase = EventDatabase.getInstance(SendMeetingActivity.this);
        daoFactory = new DAOFactory();
        attendeeDAOImplem = daoFactory.createAttendeeDAO();
        meetmapDAOImplem = daoFactory.createMeetmapDAO();

        // Attendee
        attendee = attendeeDAOImplem.selectAttendee(eventDatabase,id);
        // The user's own id is stored as a string, so it is parsed here; a non-numeric value would
        // throw NumberFormatException before the screen finishes loading.
        attendee_my = attendeeDAOImplem.selectAttendee(eventDatabase,Integer.parseInt(PreferencesNorralix.getId(SendMeetingActivity.this)));

        user.setText(attendee.getName(SendMeetingActivity.this) + " " + attendee.getLastName(SendMeetingActivity.this));

        comment.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Recomputed from the whole text on every change; the 250 is only display text in
                // this code.
                counter.setText(comment.getText().length() + " / 250");
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        //Meetmap
        meetmap = meetmapDAOImplem.selectMeetmapById(eventDatabase, PreferencesNorralix.getIdEvent(SendMeetingActivity.this));

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    public void sendMeeting(View v){
        // Only date and time are required; an empty comment is replaced later in getParams.
        if(!final_date.equals("") && !final_time.equals("")){
            spinKitView.setVisibility(View.VISIBLE);
            // Hiding the button means it can't be tapped again until a response or error handler
            // makes it visible.
            request_button.setVisibility(View.GONE);
            requestMeeting();
        }else{
            Toast.makeText(this, "Complete all fields", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The meetmap strings are cut at their first space and parsed as yyyy-MM-dd; text that doesn't
     * start that way throws ParseException out of this click handler.
     */
    public void selectDate(View view) throws ParseException {

        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date start = sdf.parse(meetmap.getDateStartLocal(getApplicationContext()).split(" ")[0]);
        Date end = sdf.parse(meetmap.getDateEndLocal(getApplicationContext()).split(" ")[0]);

        // The dialog opens on today's date, and the min and max below limit which days can be
        // picked.
        DatePickerDialog dialog = new DatePickerDialog(this, this, year, month, day);
        dialog.getDatePicker().setMinDate(start.getTime());
        dialog.getDatePicker().setMaxDate(end.getTime());
        dialog.show();
    }

    public void selectTime(View view) {

        Calendar c = Calendar.getInstance();
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);

        // The clock style follows the device's 12/24-hour setting; only hour and minute come back.
        TimePickerDialog dialog = new TimePickerDialog(
                this,
                this,
                hour, minute,
                DateFormat.is24HourFormat(this));
        dialog.show();
    }

    @Override
    public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
        // DatePicker months are zero-based, hence +1, and %02d pads, so month index 2 and day 7
        // give "-03-07" after the year.
        final_date = year + "-" + String.format("%02d",month + 1) + "-" + String.format("%02d",dayOfMonth);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        try {
            Date dateFormat = sdf.parse(final_date);
            // The canonical string is reparsed only to show it as weekday, day and month name in
            // the default locale; final_date keeps the yyyy-MM-dd form.
            sdf = new SimpleDateFormat("EEEE, d MMMM");
            date.setText(sdf.format(dateFormat));
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
        // Picking 9:05 shows "09:05" and stores "09:05:00".
        String hour = (String.format("%02d:%02d",hourOfDay,minute));
        final_time = hour + ":00";
        this.time.setText(hour);
    }

    private void requestMeeting() {


        // Volley calls getParams when it builds the body, so the comment text is read at send
        // time, not when this method runs.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.example/api/index.php", new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                try {
                    parseJSONrequestMeeting(response);
                } catch (JSONException e) {
                    // A reply that isn't the expected JSON restores the button so the user can
                    // retry.
                    e.printStackTrace();
                    spinKitView.setVisibility(View.GONE);
                    request_button.setVisibility(View.VISIBLE);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Any Volley error, including an HTTP error status, is shown as the no-internet
                // message.
                Toast.makeText(getApplicationContext(), getApplicationContext().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                spinKitView.setVisibility(View.GONE);
                request_button.setVisibility(View.VISIBLE);
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("action", "meeting_request");
                params.put("os", "android");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getApplicationContext())));
                params.put("token", PreferencesNorralix.getToken(getApplicationContext()));

                params.put("user", String.valueOf(id));
                params.put("date", final_date);
                params.put("time_start", final_time);
                // A comment that is blank after trimming is sent as the meeting_empty_comment
                // string resource instead.
                if(comment.getText().toString().trim().equals("")) {
                    params.put("comment", getResources().getString(R.string.meeting_empty_comment));
                }else{
                    params.put("comment", comment.getText().toString().trim());
                }

                return params;
            }
        };

        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);
    }

    private void parseJSONrequestMeeting(String json) throws JSONException {

        JSONObject jsonObject = new JSONObject(json);
        // getInt and getString throw JSONException if a key is missing; onResponse catches that
        // and restores the button.
        int error = jsonObject.getInt("error");
        String error_name = jsonObject.getString("error_name");

        // Error 0 closes the screen with no message; any other value shows the server's error_name
        // and re-enables sending.
        if (error == 0){
            finish();
        }else{
            spinKitView.setVisibility(View.GONE);
            request_button.setVisibility(View.VISIBLE);
            Toast.makeText(getApplicationContext(),""+error_name,Toast.LENGTH_SHORT).show();
        }

    }

    public void alertEmptyFields() {
    }

}
