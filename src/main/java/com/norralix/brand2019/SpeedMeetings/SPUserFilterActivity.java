/*
 * Lets the user pick one option from the dynamic field marked as main and one from the field whose
 * ref is "lang", then hands the picks back to the calling activity. It reads the current picks
 * from the launching intent, marks the matching options as selected, and shows each field as a
 * wrapping row of tags through JoinOptionTagAdapter. Tapping a tag toggles the held value between
 * that option and "none" (0 or an empty string). The values are returned only when the filter menu
 * item is pressed, which puts both values and both Join objects into a RESULT_OK intent. The up
 * button just finishes without setting a result.
 */
package com.norralix.brand2019.SpeedMeetings;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.android.flexbox.JustifyContent;
import com.norralix.brand2019.DynamicJoin.Join;
import com.norralix.brand2019.DynamicJoin.JoinOption;
import com.norralix.brand2019.R;
import com.norralix.brand2019.api.PreferencesNorralix;
import com.norralix.brand2019.dynamicFilter.JoinOptionTagAdapter;

public class SPUserFilterActivity extends AppCompatActivity {

    private RecyclerView recyclerView_main, recyclerView_country;
    private TextView title_main, title_country;

    //Valor
    private int main_selected = 0;
    private Join main_join;
    /**
     * Value, not id, of the chosen lang option, where an empty string means nothing is chosen.
     */
    private String country_selected = "";
    private Join country_join;

    //Control
    private boolean is_main_exist = false;
    private boolean country_exist = false;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Up closes without calling setResult, so the caller gets the default canceled result and
        // keeps its old filter.
        if (id == android.R.id.home) {
            finish();
            return true;
        }else if (id == R.id.filter_attendee){

            Intent returnIntent = new Intent();
            returnIntent.putExtra("main_selected",main_selected);
            // The Join objects go back along with the picks and stay null when their field was not
            // found.
            returnIntent.putExtra("main_join",main_join);

            returnIntent.putExtra("country_selected",country_selected);
            returnIntent.putExtra("country_join",country_join);

            setResult(Activity.RESULT_OK,returnIntent);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_filter_attendee, menu);
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_s_p_user_filter);

        if(getSupportActionBar() != null) {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(PreferencesNorralix.getColor(this)));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            setTitle("");
        }

        // Takes the caller's current picks so they appear selected again, with 0 as the default
        // when the extra is absent.
        this.main_selected = getIntent().getIntExtra("main_selected",0);
        this.country_selected = getIntent().getStringExtra("country_selected");

        title_main = findViewById(R.id.sp_user_filter_main_text);
        title_country = findViewById(R.id.sp_user_filter_country_text);

        recyclerView_main = findViewById(R.id.recycler_sp_user_filter_main);
        recyclerView_country = findViewById(R.id.recycler_sp_user_filter_country);


        // A field can set both flags, and when several fields match, the last one in the list
        // wins.
        for(Join join : PreferencesNorralix.getDynamicFields(this)){
            if(join.getIs_main() == 1) {
                is_main_exist = true;
                main_join = join;
            }

            if(join.getRef().equals("lang")) {
                country_exist = true;
                country_join = join;
            }
        }

        if(!is_main_exist){
            title_main.setVisibility(View.GONE);
            recyclerView_main.setVisibility(View.GONE);
        }else{

            title_main.setText(main_join.getTitle());
            // The selected flag is written into the shared options so the adapter draws the
            // current pick, and every other option is reset to 0 to clear any flag left from an
            // earlier use.
            for(JoinOption joinOption: main_join.getJoinOptions()){
                if(joinOption.getId() == main_selected){
                    joinOption.setSelected(1);
                }else {
                    joinOption.setSelected(0);
                }
            }

            JoinOptionTagAdapter joinOptionTagAdapter = new JoinOptionTagAdapter(main_join, main_join.getJoinOptions(), this, new JoinOptionTagAdapter.OnItemClickListener() {
                @Override
                public void onClick(Join item, JoinOption joinOptions_selected) {
                    // The toggle works by id. With main_selected at 5, tapping option 5 sets it
                    // back to 0, and tapping option 7 sets it to 7.
                    if(main_selected == joinOptions_selected.getId()){
                        main_selected = 0;
                    }else{
                        main_selected = joinOptions_selected.getId();
                    }
                }
            });
            // A row-direction flexbox with start justification places tags left to right and wraps
            // them onto new lines when a row fills.
            FlexboxLayoutManager flexboxLayoutManager = new FlexboxLayoutManager(this);
            flexboxLayoutManager.setFlexDirection(FlexDirection.ROW);
            flexboxLayoutManager.setJustifyContent(JustifyContent.FLEX_START);
            recyclerView_main.setLayoutManager(flexboxLayoutManager);
            recyclerView_main.setNestedScrollingEnabled(false);
            recyclerView_main.setAdapter(joinOptionTagAdapter);
        }

        if(!country_exist){
            title_country.setVisibility(View.GONE);
            recyclerView_country.setVisibility(View.GONE);
        }else{

            title_country.setText(country_join.getTitle());
            for(JoinOption joinOption: country_join.getJoinOptions()){
                // The lang field matches on the option's string value, unlike the main field,
                // which matches on id.
                if(joinOption.getValue().equals(country_selected)){
                    joinOption.setSelected(1);
                }else {
                    joinOption.setSelected(0);
                }
            }

            JoinOptionTagAdapter joinOptionTagAdapter = new JoinOptionTagAdapter(country_join, country_join.getJoinOptions(), this, new JoinOptionTagAdapter.OnItemClickListener() {
                @Override
                public void onClick(Join item, JoinOption joinOptions_selected) {
                    // Same toggle as for the main field, keyed by value: tapping the held value
                    // clears it to an empty string, and tapping any other value replaces it.
                    if(country_selected.equals(joinOptions_selected.getValue())){
                        country_selected = "";
                    }else{
                        country_selected = joinOptions_selected.getValue();
                    }
                }
            });
            FlexboxLayoutManager flexboxLayoutManager = new FlexboxLayoutManager(this);
            flexboxLayoutManager.setFlexDirection(FlexDirection.ROW);
            flexboxLayoutManager.setJustifyContent(JustifyContent.FLEX_START);
            recyclerView_country.setLayoutManager(flexboxLayoutManager);
            recyclerView_country.setNestedScrollingEnabled(false);
            recyclerView_country.setAdapter(joinOptionTagAdapter);
        }
    }
}
