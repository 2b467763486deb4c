package com.norralix.brand2019.agenda;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.norralix.brand2019.R;
import com.norralix.brand2019.api.PreferencesNorralix;

/**
 * Ticket purchase for a paid session. No billing service is available, so this stand-in always
 * answers unpaid: it says so and returns RESULT_CANCELED; the session stays without access.
 */
public class AgendaPaymentActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agenda_payment);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(PreferencesNorralix.getColor(this)));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        setResult(RESULT_CANCELED);

        Button close = findViewById(R.id.agenda_payment_close);
        close.setBackgroundColor(PreferencesNorralix.getColor(this));
        close.setOnClickListener(v -> finish());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
