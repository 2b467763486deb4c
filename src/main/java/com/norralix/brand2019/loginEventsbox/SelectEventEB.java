/*
 * Shows one event as a card and lets the user pick it; the event is the first element of the
 * "event" parcelable list in the launching intent. fillEventInfo fills the card. It loads the
 * background with Picasso or shows a placeholder when the URL is empty, formats the start date or
 * a start-end range through parseFecha, and sets the title. Tapping the card stores the event id
 * in preferences and opens LoginMailEB with the same event in a one-item list. The underlined
 * login text opens LoginMailEB with no extras.
 */
package com.norralix.brand2019.loginEventsbox;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.norralix.brand2019.R;
import com.norralix.brand2019.api.PreferencesNorralix;
import com.norralix.brand2019.model.Event;
import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class SelectEventEB extends AppCompatActivity {

    private CardView cardView;
    private ImageView logo,emptyImage;
    private TextView date,title,eb_login;
    private Event event;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_event_eb);
        // The intent must carry a non-empty "event" list, otherwise get(0) throws; any further
        // elements are ignored.
        event=(Event) getIntent().getParcelableArrayListExtra("event").get(0);
        cardView=(CardView) findViewById(R.id.item_eb_card);
        logo =(ImageView) findViewById(R.id.item_eb_image);
        emptyImage=(ImageView) findViewById(R.id.empty_eb_image);
        date=(TextView) findViewById(R.id.item_eb_day);
        title=(TextView) findViewById(R.id.item_eb_title);
        eb_login=(TextView) findViewById(R.id.eb_login);

        //underlined textView
        eb_login.setPaintFlags(eb_login.getPaintFlags() |  Paint.UNDERLINE_TEXT_FLAG);

        // This must run after the views above are found, since it writes into them.
        fillEventInfo();

        cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent= new Intent(getApplicationContext(), LoginMailEB.class);

                //save the id of event selected
                PreferencesNorralix.setIdEvent(event.getId(),getApplicationContext());

                // The event is wrapped in a one-element list, the same form in which this screen
                // received it.
                ArrayList<Parcelable> eventList = new ArrayList<>();
                eventList.add(event);
                intent.putParcelableArrayListExtra("event",eventList);
                startActivity(intent);
            }
        });


    }

    private void fillEventInfo(){
        //Setting image
        if(!event.getBackground().equals("")){
            emptyImage.setVisibility(View.GONE);
            logo.setVisibility(View.VISIBLE);
            Picasso.get().load(event.getBackground()).into(logo);
        }else{
            logo.setVisibility(View.GONE);
            emptyImage.setVisibility(View.VISIBLE);
        }

        //Setting the date merging 2 date -> F.Start - F.End
        if(!event.getDate_end().equals("")){
            try {
                // Start "2019-05-03 09:00:00" and end "2019-05-04 18:00:00" render as "3 <of> May
                // 2019 - 4 <of> May 2019". Here <of> is the R.string.of text, and the month name
                // follows the device locale.
                date.setText(parseFecha(event.getDate_start())+" - "+ parseFecha(event.getDate_end()));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }else{
            try {
                date.setText(parseFecha(event.getDate_start()));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        //Setting title
        title.setText(event.getName());
    }

    private String parseFecha( String fecha) throws ParseException {
        Date fechaDate = null;
        // Input must match year-month-day hour:minute:second, otherwise ParseException reaches the
        // caller.
        SimpleDateFormat formato = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        fechaDate = formato.parse(fecha);
        Calendar cal = Calendar.getInstance();
        cal.setTime(fechaDate);
        // Day and year are plain ints from Calendar, so the day has no leading zero; only the
        // month is formatted, as a short name.
        return (cal.get(Calendar.DAY_OF_MONTH) + " "+ getApplicationContext().getString(R.string.of)+" "+ new SimpleDateFormat("MMM").format(cal.getTime()) + " "+ cal.get(Calendar.YEAR));
    }


    //login eventsbox
    public void login (View view){
        //start login activity
        Intent eventsbox = new Intent(this, LoginMailEB.class);
        // Unlike the card click, this starts the login screen without an event extra or a saved
        // event id.
        startActivity(eventsbox);
    }

}
