/*
 * Shows one meeting passed in the "meeting" intent extra, with the other attendee looked up in the
 * local database by the meeting's user id. onCreate fills photo, name, position, comment, time and
 * date, then uses the meeting status and sender to pick which status layouts and the
 * add-to-calendar button are visible. Accepting, declining and cancelling all go through
 * responseMeetings, which posts the new status with Volley; parseJSONresponseMeetings then stores
 * the status locally and updates or closes the screen. The activity result is set to RESULT_OK
 * with "changed" so the opener can refresh.
 */
package com.norralix.brand2019.Meetings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.norralix.brand2019.DetailAttendeeActivity;
import com.norralix.brand2019.R;
import com.norralix.brand2019.api.PreferencesNorralix;
import com.norralix.brand2019.dao.AttendeeDAOImplem;
import com.norralix.brand2019.dao.DAOFactory;
import com.norralix.brand2019.dao.MeetingsDAOImplem;
import com.norralix.brand2019.model.Attendee;
import com.norralix.brand2019.model.Meeting;
import com.norralix.brand2019.singleton.VolleySingleton;
import com.norralix.brand2019.sqlite.EventDatabase;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DetailMeetingActivity extends AppCompatActivity {

    /**
     * The other party of the meeting, loaded in onCreate; detail_user and the calendar event title
     * read it later.
     */
    private Attendee user;
    private Meeting meeting;

    // FOR DATA
    private DAOFactory daoFactory;
    /**
     * Single database instance handed to both DAOs for every lookup and status update.
     */
    private EventDatabase eventDatabase ;
    private AttendeeDAOImplem attendeeDAOImplem;
    private MeetingsDAOImplem meetingsDAOImplem;

    private CircleImageView photo;
    private TextView name, position, date, hour, location, desc;
    private LinearLayout layout_accepted, layout_pending, layout_pending_me;

    private Button add_meeting;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_meeting);

        if (getSupportActionBar() != null){
            getSupportActionBar().setElevation(0);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            ColorDrawable colorDrawable = new ColorDrawable(PreferencesNorralix.getColor(this));
            getSupportActionBar().setBackgroundDrawable(colorDrawable);
        }

        // Must be present: onCreate and every handler below dereference the meeting.
        meeting = (Meeting) getIntent().getSerializableExtra("meeting");
        setTitle("");

        photo = findViewById(R.id.detail_meeting_image);
        name = findViewById(R.id.detail_meeting_name);
        position = findViewById(R.id.detail_meeting_position);
        date = findViewById(R.id.detail_meeting_date);
        hour = findViewById(R.id.detail_meeting_hour);
        location = findViewById(R.id.detail_meeting_location);
        desc = findViewById(R.id.detail_meeting_description);
        add_meeting = findViewById(R.id.detail_meeting_add_meeting);
        add_meeting.setBackgroundColor(PreferencesNorralix.getColor(getApplicationContext()));
        layout_pending = findViewById(R.id.detail_meeting_pending);
        layout_accepted = findViewById(R.id.detail_meeting_accepted);
        layout_pending_me = findViewById(R.id.detail_meeting_pending_me);

        // FOR EVENTDATABASE
        this.eventDatabase = EventDatabase.getInstance(this);

        this.daoFactory = new DAOFactory();
        this.attendeeDAOImplem = this.daoFactory.createAttendeeDAO();
        this.meetingsDAOImplem = this.daoFactory.createMeetingsDAOImplem();

        // Looks up the attendee by the meeting's user field; the result is used directly, so the
        // attendee is expected to exist in the local database.
        user = this.attendeeDAOImplem.selectAttendee(eventDatabase, meeting.getUser());

        // Loads the photo only when an image URL is set; otherwise the layout's default image
        // stays.
        if (!user.getImg(this).equals("")){
            Picasso.get().load(user.getImg(this)).into(photo);
        }

        name.setText(user.getName(this) + " " + user.getLastName(this));
        position.setText(user.getPosition(this));
        desc.setText(meeting.getComment());

        // Shows only hours and minutes, so "16:00:00" becomes "16:00".
        String[] firstSplit = meeting.getTime_start().split(":");
        hour.setText(firstSplit[0] + ":" + firstSplit[1]);

        // Builds "Weekday, Month dd" in the default locale: a date ending in -05 that falls on a
        // Tuesday in March gives "Tuesday, March 05", the day being taken straight from the string
        // so it keeps its leading zero. A date that does not parse leaves the date view unset.
        try {
            SimpleDateFormat formatoDelTexto = new SimpleDateFormat("yyyy-MM-dd");
            Date fecha = null;

            fecha = formatoDelTexto.parse(meeting.getDate());

            SimpleDateFormat formatoFecha = new SimpleDateFormat("EEEE");

            String dato1 = formatoFecha.format(fecha);
            dato1 = dato1.substring(0, 1).toUpperCase() + dato1.substring(1);
            SimpleDateFormat formatoFecha2 = new SimpleDateFormat("MMMM");
            String dato2 = formatoFecha2.format(fecha);
            String[] finalDate = meeting.getDate().split("-");
            date.setText(dato1 + ", " + dato2 + " " + finalDate[2]);

        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Status 0 shows one of the pending layouts, 1 shows the accepted layout and the calendar
        // button, and any other value hides all of them.
        if (meeting.getStatus() == 0){
            layout_accepted.setVisibility(View.GONE);
            add_meeting.setVisibility(View.GONE);

            // Sender "me" shows layout_pending; any other sender shows layout_pending_me.
            if (meeting.getSender().equals("me")){
                layout_pending_me.setVisibility(View.GONE);
                layout_pending.setVisibility(View.VISIBLE);
            } else {
                layout_pending_me.setVisibility(View.VISIBLE);
                layout_pending.setVisibility(View.GONE);
            }

        } else if (meeting.getStatus() == 1){
            layout_pending.setVisibility(View.GONE);
            layout_accepted.setVisibility(View.VISIBLE);
            layout_pending_me.setVisibility(View.GONE);
            add_meeting.setVisibility(View.VISIBLE);

            // Opens the calendar app's edit screen prefilled with a title naming the attendee, the
            // meeting comment and the start time.
            add_meeting.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final Calendar cal = Calendar.getInstance();
                    Calendar beginTime = Calendar.getInstance();
                    // Date and start time are joined as "yyyy-MM-dd HH:mm:ss" and read in the
                    // default time zone; if parsing fails, beginTime keeps the current time.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    String dateHourParse = meeting.getDate() + " " + meeting.getTime_start();
                    try {
                        beginTime = toCalendar(sdf.parse(dateHourParse));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    // ACTION_EDIT with the event item type hands creation of the entry to a
                    // calendar app; this activity writes nothing to the calendar itself.
                    Intent intent = new Intent(Intent.ACTION_EDIT);
                    intent.setType("vnd.android.cursor.item/event");
                    intent.putExtra(CalendarContract.Events.TITLE, "Meeting with " + user.getName(getApplicationContext()) + " " + user.getLastName(getApplicationContext()));
                    intent.putExtra(CalendarContract.Events.DESCRIPTION, meeting.getComment());
                    intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, beginTime.getTimeInMillis());
                    intent.putExtra(CalendarContract.EXTRA_EVENT_ALL_DAY, false);
                    startActivity(intent);
                }
            });
        } else {
            layout_pending.setVisibility(View.GONE);
            layout_accepted.setVisibility(View.GONE);
            layout_pending_me.setVisibility(View.GONE);
            add_meeting.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_meeting, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Both handled cases still go on to the superclass call and return its result.
        switch (id){
            case android.R.id.home:
                finish();
                break;
            case R.id.cancel_meeting:
                cancelMeeting();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Sends status 1 for the current meeting; on success the accepted layout replaces
     * layout_pending_me.
     */
    public void accept_meeting(View view){
        responseMeetings(this.meeting, 1);
    }

    /**
     * Sends status 2 for the current meeting; on success the activity finishes.
     */
    public void decline_meeting(View view){
        responseMeetings(this.meeting, 2);
    }

    /**
     * Does nothing unless the messaging permission flag is set and the attendee has a non-zero id.
     * The detail screen gets a one-element list with index 0 and the single flag set to 1.
     */
    public void detail_user(View view){
        if (!PreferencesNorralix.getPermsMessages(getApplicationContext())){
            return;
        }

        if (this.user.getId() != 0){
            ArrayList<Attendee> attendeeArrayList = new ArrayList<>();
            attendeeArrayList.clear();
            attendeeArrayList.add(this.user);
            Intent detail = new Intent(getApplicationContext(), DetailAttendeeActivity.class);
            Bundle bundle = new Bundle();
            detail.putExtra("indexAttendee", 0);
            detail.putExtra("listaAttendees", attendeeArrayList);
            detail.putExtra("single", 1);
            detail.putExtras(bundle);
            startActivity(detail);
        }
    }

    /**
     * Sets the result before posting, so the opener sees "changed" whatever the server answers.
     * The POST carries action, event id, token, meeting id, new status and os; a network error
     * only shows the no-internet toast and leaves the screen as it is.
     */
    private void responseMeetings(final Meeting meeting, final int status){
        Intent returnIntent = new Intent();
        returnIntent.putExtra("changed", true);
        setResult(Activity.RESULT_OK, returnIntent);

        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                "https://events-api.example/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // A reply that is not JSON or lacks the expected keys is printed and
                        // otherwise ignored.
                        try {
                            parseJSONresponseMeetings(response, meeting, status);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(getApplicationContext(), getApplicationContext().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                    }
                }){
            @Override
            protected Map<String, String> getParams() {
                Map<String,String> params = new HashMap<>();
                params.put("action", "meeting_set");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getApplicationContext())));
                params.put("token", PreferencesNorralix.getToken(getApplicationContext()));
                params.put("meeting", String.valueOf(meeting.getId()));
                params.put("status", String.valueOf(status));
                params.put("os", "android");
                return params;
            }
        };

        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);
    }

    /**
     * Wraps a Date in a Calendar that uses the default time zone and locale.
     */
    public static Calendar toCalendar(Date date){
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        return cal;
    }

    /**
     * Expects an object with an integer "error" and a string "error_name"; if either is missing a
     * JSONException is thrown. Error 0 counts as success: the local row takes the new status,
     * status 1 switches to the accepted layout and status 2 finishes the activity. Any other error
     * value shows layout_pending_me again and hides the accepted layout.
     */
    private void parseJSONresponseMeetings(String response, Meeting meeting, int status) throws JSONException {
        JSONObject jsonObject = new JSONObject(response);

        final int error = jsonObject.getInt("error");
        final String str_error = jsonObject.getString("error_name");

        if (error == 0) {
            this.meetingsDAOImplem.updateStatus(this.eventDatabase, meeting, status);

            if (status == 1){
                layout_pending_me.setVisibility(View.GONE);
                layout_accepted.setVisibility(View.VISIBLE);
            } else if (status == 2){
                finish();
            }

        } else {
            layout_pending_me.setVisibility(View.VISIBLE);
            layout_accepted.setVisibility(View.GONE);
        }

    }

    /**
     * The dialog cannot be closed by back or outside taps; the close and No buttons only dismiss
     * it, while Yes sends status 2, the same as declining, so a successful reply finishes the
     * activity.
     */
    public void cancelMeeting () {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dialog_cancel_meeting, null);
        builder.setView(view);
        builder.setCancelable(false);

        final AlertDialog alertDialog = builder.create();

        ImageButton close = view.findViewById(R.id.cancel_meeting_close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        Button button_no = view.findViewById(R.id.cancel_meeting_button_no);
        button_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        Button button_yes = view.findViewById(R.id.cancel_meeting_button_yes);
        button_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                responseMeetings(meeting,2);

                alertDialog.dismiss();
            }
        });

        // Both buttons are tinted with the event colour, then No gets a new outlined background
        // that replaces its tinted one, with text in the event colour.
        button_yes.getBackground().setColorFilter(PreferencesNorralix.getColor(getApplicationContext()), PorterDuff.Mode.SRC_ATOP);
        button_no.getBackground().setColorFilter(PreferencesNorralix.getColor(getApplicationContext()), PorterDuff.Mode.SRC_ATOP);

        GradientDrawable drawable = new GradientDrawable();
        drawable.setStroke(2, PreferencesNorralix.getColor(getApplicationContext()));
        drawable.setCornerRadius(5);

        button_no.setBackground(drawable);
        button_no.setTextColor(PreferencesNorralix.getColor(getApplicationContext()));

        alertDialog.show();
    }
}
