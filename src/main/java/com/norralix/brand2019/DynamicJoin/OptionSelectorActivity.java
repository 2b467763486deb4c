/*
 * Lets the user choose values for a Join that arrives in the intent extra "join", and shows its
 * options in a centred, wrapping row layout. onCreate first marks each JoinOption as selected when
 * its id appears in the join's comma-separated value. For any type other than 6, tapping an option
 * stores that single id as the value and returns the join with RESULT_OK. For type 6 a filter menu
 * item is shown instead, and pressing it gathers the ids of the selected options and returns them
 * the same way. onCreate sets the join field, and onCreateOptionsMenu reads its type, so the join
 * must be loaded before the menu is built.
 */
package com.norralix.brand2019.DynamicJoin;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.android.flexbox.JustifyContent;
import com.norralix.brand2019.R;
import com.norralix.brand2019.api.PreferencesNorralix;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class OptionSelectorActivity extends AppCompatActivity {

    private LinearLayout background;
    private RecyclerView recyclerView;

    private Join join;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Only type 6 gets the filter item, because the other types already finish on the first
        // tap.
        if(join.getType() == 6)
            getMenuInflater().inflate(R.menu.menu_filter_attendee, menu);

        return true;

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            finish();
            return true;
        }else
        if(id == R.id.filter_attendee){

            // This builds the multi-select result. For example, if options 3, 7 and 9 exist and 3
            // and 9 have selected == 1, the value becomes "3,9". If nothing is selected, the value
            // is the empty string.
            List<String> filter = new ArrayList<>();

            for (JoinOption option : join.getJoinOptions()){
                if(option.getSelected() == 1)
                    filter.add(String.valueOf(option.getId()));
            }
            join.setValue(TextUtils.join(",", filter));

            Intent intent = new Intent();
            intent.putExtra("join", join);
            setResult(Activity.RESULT_OK, intent);
            finish();

        }

        // Reached after finish() as well, so the framework still sees the selection.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_option_selector);

        background = (LinearLayout) findViewById(R.id.option_selector_backgorund);

        background.setBackgroundColor(PreferencesNorralix.getColor(this));

        recyclerView = (RecyclerView) findViewById(R.id.recycler_filter_tag);

        join = (Join) getIntent().getSerializableExtra("join");

        for (JoinOption option : join.getJoinOptions()){
            // The split pattern allows spaces around commas. For example, " 3 , 9" becomes
            // ["3","9"] and marks options 3 and 9. An empty value splits to [""], which matches no
            // id, so every option is cleared. Options not listed are set back to 0, so the
            // incoming value fully decides the starting state.
            if(Arrays.asList(join.getValue().trim().split("\\s*,\\s*")).contains(String.valueOf(option.getId()))){
                option.setSelected(1);
            } else {
                option.setSelected(0);
            }

        }

        if (getSupportActionBar() != null) {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(PreferencesNorralix.getColor(this)));
            getSupportActionBar().setTitle(join.getTitle());
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        }

        // The callback ignores taps for type 6, so in that mode the selection lives only in the
        // options' selected flags until the menu item is pressed.
        JoinOptionAdapter mAdapter = new JoinOptionAdapter(join, join.getJoinOptions(), this, new JoinOptionAdapter.OnItemClickListener() {
            @Override
            public void onClick(JoinOption joinOption) {

                if(join.getType() != 6) {
                    join.setValue(String.valueOf(joinOption.getId()));

                    Intent intent = new Intent();
                    intent.putExtra("join", join);
                    setResult(Activity.RESULT_OK, intent);
                    finish();

                }

            }
        });

        FlexboxLayoutManager layoutManager = new FlexboxLayoutManager(this);
        layoutManager.setFlexDirection(FlexDirection.ROW);
        layoutManager.setJustifyContent(JustifyContent.CENTER);
        recyclerView.setLayoutManager(layoutManager);

        // Nested scrolling is turned off so this list does not fight a parent scroll container.
        recyclerView.setNestedScrollingEnabled(false);

        recyclerView.setAdapter(mAdapter);

    }
}
