/*
 * Opened from tray notifications, it reads the "type" and "event" extras. For a known type it
 * stores the event id, clears EventDatabase.mInstance and starts MapNorralixActivity with the same
 * type. An empty event or an unknown type goes to SplashScreenActivity instead. Every path calls
 * finish, so this activity does not stay in the back stack.
 */
package com.norralix.brand2019.notifications;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.norralix.brand2019.MapNorralixActivity;
import com.norralix.brand2019.R;
import com.norralix.brand2019.SplashScreenActivity;
import com.norralix.brand2019.api.PreferencesNorralix;
import com.norralix.brand2019.sqlite.EventDatabase;

public class NotisActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_notis);

        String type = getIntent().getStringExtra("type");
        String eventStr = getIntent().getStringExtra("event");

        // An empty event string skips parsing and restarts from the splash screen.
        if (eventStr.equals("")) {
            Intent mainIntent = new Intent(this, SplashScreenActivity.class);
            this.startActivity(mainIntent);
            this.finish();
        } else {
            // Integer.parseInt throws NumberFormatException for a non-numeric event, for example
            // "abc".
            int event = Integer.parseInt(eventStr);
            Log.d("notiiiiiiiiiiiiii", event + " - " + type);

            Intent mainIntent = new Intent(this, MapNorralixActivity.class);
            switch (type) {
                case "noti":
                    // The four known types follow the same order: reset the static database
                    // instance, store the event id, then open the map with a matching "type"
                    // extra.
                    EventDatabase.mInstance = null;
                    PreferencesNorralix.setIdEvent(event, this);

                    mainIntent.putExtra("type", "noti");
                    this.startActivity(mainIntent);
                    this.finish();
                    break;
                case "meet":
                    EventDatabase.mInstance = null;
                    PreferencesNorralix.setIdEvent(event, this);

                    mainIntent.putExtra("type", "meet");
                    this.startActivity(mainIntent);
                    this.finish();
                    break;

                case "1to1":
                    EventDatabase.mInstance = null;
                    PreferencesNorralix.setIdEvent(event, this);

                    mainIntent.putExtra("type", "1to1");
                    this.startActivity(mainIntent);
                    this.finish();
                    break;

                case "feedback":
                    EventDatabase.mInstance = null;
                    PreferencesNorralix.setIdEvent(event, this);

                    mainIntent.putExtra("type", "feedback");
                    this.startActivity(mainIntent);
                    this.finish();
                    break;

                // Types with no case here, such as "board" or "message", are sent to the splash
                // screen.
                default:
                    Intent splashIntent = new Intent(this, SplashScreenActivity.class);
                    this.startActivity(splashIntent);
                    this.finish();
                    break;
            }
        }

    }
}
