package com.norralix.brand2019.loginEventsbox;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.norralix.brand2019.R;

/**
 * EventsBox start when there is no session (NEW_LOGIN 1): the user either looks an event up by
 * its access code or logs in with an e-mail.
 */
public class ChooseCodeMailActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_code_mail);
        if (getSupportActionBar() != null)
            getSupportActionBar().hide();
    }

    public void eventCode(View view) {
        startActivity(new Intent(this, EventCodeEB.class));
    }

    public void login(View view) {
        startActivity(new Intent(this, LoginMailEB.class));
    }
}
