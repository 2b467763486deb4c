/*
 * Builds a read-only screen from two intent extras. The "instructions" extra is rendered as HTML
 * below an optional session heading, and the action bar takes the event colour and an up arrow
 * that closes the screen.
 */
package com.norralix.brand2019.SpeedMeetings;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.text.HtmlCompat;

import com.norralix.brand2019.R;
import com.norralix.brand2019.api.PreferencesNorralix;

/**
 * Shows the speed-meeting instructions passed in "instructions" (HTML allowed). The optional
 * "session" extra names the session they belong to.
 */
public class SpeedMeetingInstructionsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_speed_meeting_instructions);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(PreferencesNorralix.getColor(this)));
            getSupportActionBar().setTitle(getString(R.string.sm_title_instructions));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        TextView sessionName = findViewById(R.id.sm_instructions_session);
        // With no session, the heading is hidden rather than left blank, so the instructions text
        // moves up into its place.
        SPSession session = (SPSession) getIntent().getSerializableExtra("session");
        if (session != null) {
            sessionName.setText(session.getName());
            sessionName.setTextColor(PreferencesNorralix.getColor(this));
        } else {
            sessionName.setVisibility(View.GONE);
        }

        String instructions = getIntent().getStringExtra("instructions");
        TextView text = findViewById(R.id.sm_instructions_text);
        // A missing extra becomes an empty string before HtmlCompat.fromHtml is called. Legacy
        // mode puts blank lines between block elements such as paragraphs.
        text.setText(HtmlCompat.fromHtml(instructions == null ? "" : instructions, HtmlCompat.FROM_HTML_MODE_LEGACY));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up finishes this screen and returns to whichever screen started it, instead of
            // navigating to a declared parent.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
