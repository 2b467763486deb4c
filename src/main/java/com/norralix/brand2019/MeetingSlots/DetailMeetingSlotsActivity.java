package com.norralix.brand2019.MeetingSlots;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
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
import com.norralix.brand2019.dao.MeetingsSlotsDAOImplem;
import com.norralix.brand2019.model.Attendee;
import com.norralix.brand2019.singleton.VolleySingleton;
import com.norralix.brand2019.sqlite.EventDatabase;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows one meeting slot passed in the "meeting" extra, together with the other attendee. Lets the
 * user accept, decline, complete or cancel it.
 */
public class DetailMeetingSlotsActivity extends AppCompatActivity {
    private com.norralix.brand2019.model.MeetingSlot meeting;

    private CircleImageView photo;
    private TextView name;
    private TextView position;
    private TextView date;
    private TextView hour;
    private TextView location;
    private TextView desc;
    private LinearLayout layout_pending_me;
    private LinearLayout layout_pending;
    private LinearLayout layout_accepted;

    private EventDatabase eventDatabase;
    private DAOFactory daoFactory;
    private AttendeeDAOImplem attendeeDAOImplem;
    private MeetingsSlotsDAOImplem meetingsDAOImplem;
    private Attendee user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_meeting_slots);

        if(getSupportActionBar() != null){
            getSupportActionBar().setElevation(0);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(PreferencesNorralix.getColor(this)));
        }
        this.setTitle("");

        Intent intent = getIntent();
        // The starting intent must carry "meeting". Everything below dereferences it.
        meeting = (com.norralix.brand2019.model.MeetingSlot) intent.getSerializableExtra("meeting");

        photo = findViewById(R.id.detail_meeting_image);
        name = findViewById(R.id.detail_meeting_name);
        position = findViewById(R.id.detail_meeting_position);
        date = findViewById(R.id.detail_meeting_date);
        hour = findViewById(R.id.detail_meeting_hour);
        location = findViewById(R.id.detail_meeting_location);
        desc = (TextView) findViewById(R.id.detail_meeting_description);
        layout_pending = (LinearLayout) findViewById(R.id.detail_meeting_pending);
        layout_accepted = (LinearLayout) findViewById(R.id.detail_meeting_accepted);
        layout_pending_me = (LinearLayout) findViewById(R.id.detail_meeting_pending_me);

        //Get data base
        eventDatabase = EventDatabase.getInstance(this);

        //Define DAO Factory
        daoFactory = new DAOFactory();

        //Instantiate the DAO's
        attendeeDAOImplem = daoFactory.createAttendeeDAO();
        meetingsDAOImplem = daoFactory.createMeetingsSlotsDAOImplem();

        user = attendeeDAOImplem.selectAttendee(eventDatabase, meeting.getUser());

        if(!user.getImg(this).equals("")){
            Picasso.get().load(user.getImg(this)).into(photo);
        }
        name.setText(user.getName(this) + " " + user.getLastName(this));
        position.setText(user.getPosition(this));
        desc.setText(meeting.getComment());
        location.setText(meeting.getLocation());
        // time_start must contain at least one colon. For example, "09:30:00" is shown as "09:30".
        String[] data_time = meeting.getTime_start().split(":");
        hour.setText(data_time[0] + ":" + data_time[1]);


        // The date must be "yyyy-MM-dd". If parsing fails, the date field stays empty.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        Date dateMeeting = null;

        try {
            dateMeeting = formatter.parse(meeting.getDate());
            // The weekday name follows the device's default locale.
            SimpleDateFormat formatterdia = new SimpleDateFormat("EEEE");
            String diaString = formatterdia.format(dateMeeting);

            // Texto con primera en mayuscula
            diaString = diaString.substring(0, 1).toUpperCase() + diaString.substring(1);
            // The day of month is the raw text after the second dash, so a leading zero is kept,
            // for example "07".
            date.setText(diaString + ", " + meeting.getDate().split("-")[2]);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Status 0 is pending. If the sender is "me", layout_pending is shown; otherwise
        // layout_pending_me is shown. Status 1 shows the accepted view, and any other status hides
        // all three.
        if(meeting.getStatus() == 0){
            layout_accepted.setVisibility(View.GONE);
            if(meeting.getSender().equals("me")){
                layout_pending_me.setVisibility(View.GONE);
                layout_pending.setVisibility(View.VISIBLE);
            }else{
                layout_pending_me.setVisibility(View.VISIBLE);
                layout_pending.setVisibility(View.GONE);
            }

        }else if(meeting.getStatus() == 1){
            layout_pending.setVisibility(View.GONE);
            layout_accepted.setVisibility(View.VISIBLE);
            layout_pending_me.setVisibility(View.GONE);

        }else{
            layout_pending.setVisibility(View.GONE);
            layout_accepted.setVisibility(View.GONE);
            layout_pending_me.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_meeting, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch(id) {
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
     * Status codes sent to the server are 1 for accept, 2 for decline or cancel, and 3 for
     * complete.
     */
    public void complete_meeting(View view) {
        responseMeetings(meeting, 3);
    }

    public void accept_meeting(View view) {
        responseMeetings(meeting, 1);
    }

    public void decline_meeting(View view) {
        responseMeetings(meeting, 2);
    }

    public void detail_user(View view){

        // The profile opens only when the messaging permission preference is on and the attendee
        // was found locally (id not 0).
        if(!PreferencesNorralix.getPermsMessages(getApplicationContext())){
            return;
        }

        if(user.getId() != 0){
            ArrayList<Attendee> attendeeArrayList = new ArrayList<>();
            attendeeArrayList.clear();
            attendeeArrayList.add(user);

            Intent intent = new Intent(getApplicationContext(), DetailAttendeeActivity.class);
            Bundle bundle = new Bundle();
            // DetailAttendeeActivity receives a one-element list with index 0 and single set to 1.
            intent.putExtra("indexAttendee", 0);
            intent.putExtra("listaAttendees", attendeeArrayList);
            intent.putExtra("single", 1);
            intent.putExtras(bundle);
            startActivity(intent);

        }
    }

    private void responseMeetings(final com.norralix.brand2019.model.MeetingSlot meeting, final int status){

        // The caller gets RESULT_OK with changed=true as soon as a request is made, even if the
        // request later fails.
        Intent intent = new Intent();
        intent.putExtra("changed", true);
        setResult(RESULT_OK, intent);

        StringRequest request = new StringRequest(Request.Method.POST, "https://eventapp.example/api/index.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    parseJSONresponseMeetings(response, meeting, status);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // A network failure restores the "pending for me" view.
                Toast.makeText(DetailMeetingSlotsActivity.this.getApplicationContext(), getApplicationContext().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                layout_pending_me.setVisibility(View.VISIBLE);
                layout_accepted.setVisibility(View.GONE);
            }
        }){
            @Override
            protected Map<String, String> getParams() {
                Map<String,String> params = new HashMap<String, String>();
                params.put("action", "meeting_slots_set");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getApplicationContext())));
                params.put("token", PreferencesNorralix.getToken(getApplicationContext()));
                params.put("meeting", String.valueOf(meeting.getId()));
                params.put("status", String.valueOf(status));
                return params;
            }
        };

        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(request);
    }

    private void parseJSONresponseMeetings(String response, com.norralix.brand2019.model.MeetingSlot meeting, int status) throws JSONException {

        JSONObject jsonObject = new JSONObject(response);
        int error = jsonObject.getInt("error");
        String error_name = jsonObject.getString("error_name");

        if(error == 0){
            // The local status changes only after the server answers with error 0. Status 1
            // switches to the accepted view, 2 closes the screen, and 3 leaves the views
            // unchanged.
            meetingsDAOImplem.updateStatus(eventDatabase, meeting, status);

            if(status == 1){
                layout_pending_me.setVisibility(View.GONE);
                layout_accepted.setVisibility(View.VISIBLE);

            }else if(status == 2){
                this.finish();
            }
        }else{
            // Any server error restores the "pending for me" view, whatever was shown before.
            layout_pending_me.setVisibility(View.VISIBLE);
            layout_accepted.setVisibility(View.GONE);
        }

    }

    public void cancelMeeting(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = (LayoutInflater)getSystemService(getApplicationContext().LAYOUT_INFLATER_SERVICE);
        View dialogLayout = inflater.inflate(R.layout.dialog_cancel_meeting, null);
        builder.setView(dialogLayout);
        builder.setCancelable(false);
        final AlertDialog alertDialog = builder.create();

        ImageButton imageButton = dialogLayout.findViewById(R.id.cancel_meeting_close);
        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });

        Button cancel = (Button)dialogLayout.findViewById(R.id.cancel_meeting_button_no);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });

        Button declineButton = dialogLayout.findViewById(R.id.cancel_meeting_button_yes);
        declineButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling sends status 2, the same as declining, so a successful reply closes
                // this screen.
                responseMeetings(meeting, 2);
                alertDialog.dismiss();
            }
        });

        declineButton.getBackground().setColorFilter(PreferencesNorralix.getColor(getApplicationContext()), PorterDuff.Mode.SRC_ATOP);
        cancel.getBackground().setColorFilter(PreferencesNorralix.getColor(this.getApplicationContext()), PorterDuff.Mode.SRC_ATOP);

        // Gives the cancel button an outlined look: a 2 px stroke and 5 px corner radius in the
        // event color, with text in the same color.
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setStroke(2, PreferencesNorralix.getColor(this.getApplicationContext()));
        gradientDrawable.setCornerRadius(5);
        cancel.setBackground(gradientDrawable);
        cancel.setTextColor(PreferencesNorralix.getColor(this.getApplicationContext()));

        alertDialog.show();
    }

}
