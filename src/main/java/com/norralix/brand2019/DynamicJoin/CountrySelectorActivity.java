/*
 * Lists the countries the platform knows, named in the default locale and sorted, and lets the
 * user filter them and tap one. onCreate builds countries once from the ISO codes and copies it
 * into shown, the list the JoinCountryAdapter displays. The text watcher refills shown in place
 * and notifies the adapter. The tap callback returns the same Join with the chosen name and closes
 * the screen.
 */
package com.norralix.brand2019.DynamicJoin;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.android.flexbox.JustifyContent;
import com.norralix.brand2019.R;
import com.norralix.brand2019.api.PreferencesNorralix;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

/**
 * Country picker for the Join passed in the "join" extra. The countries are named in the device
 * language; the tapped one is returned with RESULT_OK as "country", with the Join as "join".
 */
public class CountrySelectorActivity extends AppCompatActivity {

    private Join join;
    /**
     * All country names, filled and sorted once in onCreate.
     */
    private final ArrayList<String> countries = new ArrayList<>();
    /**
     * The names listed now. The adapter holds this same list object, so it is cleared and
     * refilled, never replaced.
     */
    private final ArrayList<String> shown = new ArrayList<>();
    private JoinCountryAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_country_selector);
        findViewById(R.id.country_selector_background).setBackgroundColor(PreferencesNorralix.getColor(this));

        join = (Join) getIntent().getSerializableExtra("join");

        if (getSupportActionBar() != null) {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(PreferencesNorralix.getColor(this)));
            getSupportActionBar().setTitle(join.getTitle());
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        for (String code : Locale.getISOCountries()) {
            // A locale with an empty language and only the country code gives that country's name
            // in the default locale; codes that yield no name are left out.
            String name = new Locale("", code).getDisplayCountry();
            if (!name.equals(""))
                countries.add(name);
        }
        // Collator sorts by the default locale's rules, so accented names sit with their base
        // letters rather than after Z.
        Collections.sort(countries, Collator.getInstance());
        shown.addAll(countries);

        // The tapped name is sent back together with the Join it belongs to, so the caller knows
        // which field to fill.
        adapter = new JoinCountryAdapter(join.getValue(), shown, this, country -> {
            Intent intent = new Intent();
            intent.putExtra("join", join);
            intent.putExtra("country", country);
            setResult(Activity.RESULT_OK, intent);
            finish();
        });

        RecyclerView recyclerView = findViewById(R.id.recycler_country_selector);
        // Flexbox rows wrap the names like tags, centred on each line.
        FlexboxLayoutManager layoutManager = new FlexboxLayoutManager(this);
        layoutManager.setFlexDirection(FlexDirection.ROW);
        layoutManager.setJustifyContent(JustifyContent.CENTER);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        // Typing narrows the list to the names containing the text.
        EditText search = findViewById(R.id.country_selector_search);
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // A case-insensitive substring match on the trimmed text; for example, "spa" keeps
                // "Spain", and an empty text keeps every name.
                String text = s.toString().trim().toLowerCase();
                shown.clear();
                for (String country : countries)
                    if (country.toLowerCase().contains(text))
                        shown.add(country);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes without setting a result, so the caller receives RESULT_CANCELED.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
