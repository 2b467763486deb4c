package com.norralix.brand2019.dynamicFilter;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.reflect.TypeToken;
import com.norralix.brand2019.DynamicJoin.Join;
import com.norralix.brand2019.DynamicJoin.JoinOption;
import com.norralix.brand2019.MapNorralixActivity;
import com.norralix.brand2019.R;
import com.norralix.brand2019.api.PreferencesNorralix;
import com.norralix.brand2019.dao.AttendeeDAOImplem;
import com.norralix.brand2019.dao.DAOFactory;
import com.norralix.brand2019.model.Attendee;
import com.norralix.brand2019.singleton.GsonSingleton;
import com.norralix.brand2019.sqlite.EventDatabase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Filters the attendees (with the extra "delegates", the delegates) by the event's filterable
 * dynamic fields. Each field is a row of option tags; the extra "join" (the joins returned last
 * time) restores the previous selection. The menu item filter_attendee keeps the attendees whose
 * value of every field with a selection holds one of its selected options, puts them in
 * MapNorralixActivity.att_filter and returns RESULT_OK with "fields" (the selected option values)
 * and "join" (the joins with their selection).
 */
public class FilterAttendeeTags extends AppCompatActivity {

    private ArrayList<Join> joins = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter_attendee_tags);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(PreferencesNorralix.getColor(this)));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        ArrayList<Join> previous = (ArrayList<Join>) getIntent().getSerializableExtra("join");
        if (previous != null && previous.size() > 0) {
            joins.addAll(previous);
        } else {
            // getDynamicFields reads new objects from the preferences each time, so the
            // selection made here stays apart from the user's own values.
            ArrayList<Join> fields = PreferencesNorralix.getDynamicFields(this);
            if (fields != null) {
                for (Join join : fields) {
                    if (join.getIs_filter() == 1 && join.getJoinOptions().size() > 0) {
                        for (JoinOption option : join.getJoinOptions()) {
                            option.setSelected(0);
                        }
                        joins.add(join);
                    }
                }
            }
        }

        RecyclerView recyclerView = findViewById(R.id.recycler_filter_attendee_tags);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(new FilterAttendeeTagAdapter(joins, false, this, new FilterAttendeeTagAdapter.OnItemClickListener() {
            @Override
            public void onClick(Join item) {
            }
        }));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_filter_attendee, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        } else if (item.getItemId() == R.id.filter_attendee) {
            applyFilter();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void applyFilter() {
        ArrayList<String> fields = new ArrayList<>();
        for (Join join : joins) {
            for (JoinOption option : join.getJoinOptions()) {
                if (option.getSelected() == 1) {
                    fields.add(option.getValue());
                }
            }
        }

        AttendeeDAOImplem attendeeDAOImplem = new DAOFactory().createAttendeeDAO();
        ArrayList<Attendee> filtered = new ArrayList<>();
        EventDatabase eventDatabase = EventDatabase.getInstance(this);
        for (Attendee attendee : getIntent().hasExtra("delegates") ? attendeeDAOImplem.getDelegates(eventDatabase)
                : attendeeDAOImplem.onlyAttendees(eventDatabase, this)) {
            if (matches(attendee)) {
                filtered.add(attendee);
            }
        }

        MapNorralixActivity.att_filter.clear();
        MapNorralixActivity.att_filter.addAll(filtered);

        Intent intent = new Intent();
        intent.putExtra("fields", fields);
        intent.putExtra("join", joins);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * The attendee's field values are kept as {"<field id>":"<value>"}, options as "3,7" (ids) or
     * as the option text.
     */
    private boolean matches(Attendee attendee) {
        Map<String, String> values = null;
        if (attendee.getFields() != null && attendee.getFields().startsWith("{")) {
            values = GsonSingleton.getInstance().fromJson(attendee.getFields(), new TypeToken<Map<String, String>>(){}.getType());
        }

        for (Join join : joins) {
            boolean selection = false, found = false;
            String value = values != null ? values.get(String.valueOf(join.getId())) : null;
            List<String> parts = value != null ? Arrays.asList(value.split("\\s*,\\s*")) : new ArrayList<String>();
            for (JoinOption option : join.getJoinOptions()) {
                if (option.getSelected() == 1) {
                    selection = true;
                    if (parts.contains(String.valueOf(option.getId())) || parts.contains(option.getValue())) {
                        found = true;
                    }
                }
            }
            if (selection && !found) {
                return false;
            }
        }
        return true;
    }
}
