/*
 * Shows a single poll session. It reads the PollSession passed under the "session" extra and tints
 * the action bar with the colour from PreferencesNorralix. It then puts a MapNativePollsFragment
 * built from that session into detail_poll_session_content, and the Up arrow finishes the
 * activity.
 */
package com.norralix.brand2019.polls;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import com.norralix.brand2019.R;
import com.norralix.brand2019.api.PreferencesNorralix;

public class PollSessionDetailActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_poll_session_detail);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(PreferencesNorralix.getColor(this)));
        }

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // The extra must have been put as a Serializable PollSession under the key "session", or
        // this cast fails.
        PollSession session = (PollSession) getIntent().getSerializableExtra("session");

        // An empty title leaves the bar showing only the Up arrow over the tinted background.
        setTitle("");

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        MapNativePollsFragment fragment2 = MapNativePollsFragment.newInstance(session, false);
        fragmentTransaction.replace(R.id.detail_poll_session_content, fragment2);
        // Kept off the back stack, so Back closes the activity with its one fragment.
        fragmentTransaction.commit();

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the home id is handled. Other items fall through to the superclass, and home also
        // reaches it after finish().
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }


}
