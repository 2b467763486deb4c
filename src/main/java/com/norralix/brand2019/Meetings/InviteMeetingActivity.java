/*
 * Shows the invite-meeting screen by setting its layout; it has no other logic.
 */
package com.norralix.brand2019.Meetings;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.norralix.brand2019.R;

public class InviteMeetingActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_meeting);
    }
}
