/*
 * Decides on launch whether the current event still needs its access code. If preferences already
 * hold it, the activity forwards at once without showing a layout. Otherwise it loads the event by
 * id from the local database, styles the screen and checks the typed code on each tap of enter.
 */
package com.norralix.brand2019;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.norralix.brand2019.api.PreferencesNorralix;
import com.norralix.brand2019.container.ContainerMailActivity;
import com.norralix.brand2019.dao.DAOFactory;
import com.norralix.brand2019.model.Meetmap;
import com.norralix.brand2019.sqlite.EventDatabase;
import com.squareup.picasso.Picasso;

/**
 * Asks for the event's access code before signing in (single-event app, perms_access_code 1).
 * The right code is remembered for the event and leads to the e-mail sign-in; once remembered,
 * the screen goes straight on.
 */
public class AccessPageActivity extends AppCompatActivity {

    private EditText code;
    private Meetmap meetmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        int idEvent = PreferencesNorralix.getIdEvent(this);
        if (PreferencesNorralix.getAccessCode(idEvent, this)) {
            goLogin();
            return;
        }

        setContentView(R.layout.activity_access_page);
        if (getSupportActionBar() != null)
            getSupportActionBar().hide();

        // meetmap supplies the logo and the stored code compared in checkCode.
        meetmap = new DAOFactory().createMeetmapDAO().selectMeetmapById(EventDatabase.getInstance(this), idEvent);

        LinearLayout layout = findViewById(R.id.access_page_layout);
        layout.setBackgroundColor(PreferencesNorralix.getColor(this));
        ImageView logo = findViewById(R.id.access_page_logo);
        // An empty logo URL leaves the image view blank.
        if (!meetmap.getLogo().equals(""))
            Picasso.get().load(meetmap.getLogo()).into(logo);

        code = findViewById(R.id.access_page_code);
        Button enter = findViewById(R.id.access_page_enter);
        enter.setOnClickListener(v -> checkCode());
    }

    private void checkCode() {
        // A null code counts as empty, and an empty typed code is refused, so an event without a
        // code never passes here; both sides are trimmed.
        String accessCode = meetmap.getAccessCode() == null ? "" : meetmap.getAccessCode().trim();
        String typed = code.getText().toString().trim();
        if (!typed.equals("") && typed.equals(accessCode)) {
            PreferencesNorralix.setAccessCode(PreferencesNorralix.getIdEvent(this), this);
            goLogin();
        } else {
            new AlertDialog.Builder(this)
                    .setTitle(getString(R.string.access_code_error_title))
                    .setPositiveButton("OK", null)
                    .show();
        }
    }

    private void goLogin() {
        // Runs both on a remembered code and on a correct entry.
        startActivity(new Intent(this, ContainerMailActivity.class));
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        // finish removes this screen so Back does not return to it.
        finish();
    }
}
