/*
 * Filter screen for the agenda: the user picks at most one category and switches speed meetings on
 * or off, and the show button's label keeps a live count of what the filter would list. The
 * choices live in idCatSelected, catAgenda and show_meetings; the UI listeners write them and the
 * CountResults background task reads them, and every change starts a new count. Pressing show or
 * delete finishes with RESULT_OK and an intent holding show_meetings, plus the chosen CatAgenda
 * under "catSelected" when one is set. Starting values come from the "show_meetings" and
 * "cat_selected" intent extras, where 0 means off or no category.
 */
package com.norralix.brand2019.agenda;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.android.flexbox.JustifyContent;
import com.norralix.brand2019.MapNorralixActivity;
import com.norralix.brand2019.R;
import com.norralix.brand2019.SpeedMeetings.SpeedMeeting;
import com.norralix.brand2019.api.PreferencesNorralix;
import com.norralix.brand2019.dao.CatAgendaDAOImplem;
import com.norralix.brand2019.dao.DAOFactory;
import com.norralix.brand2019.model.CatAgenda;
import com.norralix.brand2019.sqlite.EventDatabase;

import java.util.ArrayList;
import java.util.Arrays;

public class FilterAgendaActivity extends AppCompatActivity {
    /**
     * 0 means no category filter. Any other value is the id the count filters on and the id marked
     * selected in catAgendas.
     */
    private int idCatSelected;
    private RecyclerView recyclerView;
    private CatAgendaDAOImplem catAgendaDAOImplem;
    private AgendaDAOImplem agendaDAOImplem;
    private DAOFactory daoFactory;
    private EventDatabase eventDatabase;
    private ArrayList<CatAgenda> catAgendas;
    private AgendaFilterAdapter adapter;
    private TextView showButton, deleteButton;
    private LinearLayout buttons, meetings_layout, meetings_divider;
    private SwitchCompat switch_meetings;
    /**
     * 1 adds the user's accepted speed meetings to the count, 0 leaves them out; the value is
     * passed back in the result either way.
     */
    private int show_meetings;

    /**
     * Holds the selected category object that goes into the result. It is null when nothing is
     * selected, and the show and delete handlers test exactly that.
     */
    private CatAgenda catAgenda = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter_agenda);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(PreferencesNorralix.getColor(FilterAgendaActivity.this)));
        }


        setTitle(getResources().getString(R.string.sort_filter));
        show_meetings = getIntent().getIntExtra("show_meetings", 0);
        idCatSelected = getIntent().getIntExtra("cat_selected", 0);

        showButton = findViewById(R.id.agenda_filter_show);
        deleteButton = findViewById(R.id.agenda_filter_delete);
        buttons = findViewById(R.id.agenda_filter_buttons);
        meetings_layout = findViewById(R.id.filter_agenda_meetings_layout);
        meetings_divider = findViewById(R.id.filter_agenda_meetings_divider);


        // Only the presence of the extra matters; its value is never read.
        if (getIntent().hasExtra("hide_meetings")){
            meetings_layout.setVisibility(View.GONE);
            meetings_divider.setVisibility(View.GONE);
        }

        // The show button is filled with the preference colour and has white text, the delete
        // button is the reverse, and both sit in a white bar with a light grey border.
        GradientDrawable shape_show_button = new GradientDrawable();
        shape_show_button.setCornerRadius( 10 );
        shape_show_button.setStroke(4, PreferencesNorralix.getColor(FilterAgendaActivity.this));
        shape_show_button.setColor(PreferencesNorralix.getColor(FilterAgendaActivity.this));
        showButton.setBackground(shape_show_button);
        showButton.setTextColor(Color.WHITE);

        GradientDrawable shape_delete_button = new GradientDrawable();
        shape_delete_button.setCornerRadius( 10 );
        shape_delete_button.setStroke(4, PreferencesNorralix.getColor(FilterAgendaActivity.this));
        shape_delete_button.setColor(Color.WHITE);
        deleteButton.setBackground(shape_delete_button);
        deleteButton.setTextColor(PreferencesNorralix.getColor(FilterAgendaActivity.this));

        GradientDrawable shape_buttons = new GradientDrawable();
        shape_buttons.setStroke(4, Color.parseColor("#e8e7e7"));
        shape_buttons.setColor(Color.WHITE);
        buttons.setBackground(shape_buttons);

        showButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The result is always RESULT_OK. "catSelected" is present only when a category
                // is selected, so the caller must treat a missing extra as no category filter.
                if (catAgenda != null) {
                    Intent i = new Intent();
                    i.putExtra("catSelected", catAgenda);
                    i.putExtra("show_meetings", show_meetings);
                    setResult(Activity.RESULT_OK, i);
                }
                else{
                    Intent i = new Intent();
                    i.putExtra("show_meetings", show_meetings);
                    setResult(Activity.RESULT_OK, i);
                }

                finish();
            }
        });

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the selection in both fields and on every category, so the list redraws
                // with nothing selected. The loop variable only shadows the field, so catAgenda is
                // null afterwards and the result carries show_meetings alone, keeping the meetings
                // choice.
                idCatSelected = 0;
                catAgenda = null;

                for (CatAgenda catAgenda: catAgendas){
                    catAgenda.setSelected(0);
                }

                adapter.notifyDataSetChanged();


                if (catAgenda != null) {
                    Intent i = new Intent();
                    i.putExtra("catSelected", catAgenda);
                    i.putExtra("show_meetings", show_meetings);
                    setResult(Activity.RESULT_OK, i);
                }
                else{
                    Intent i = new Intent();
                    i.putExtra("show_meetings", show_meetings);
                    setResult(Activity.RESULT_OK, i);
                }

                finish();
            }
        });


        switch_meetings = findViewById(R.id.filter_agenda_switch_meetings);


        recyclerView = findViewById(R.id.agenda_filter_recycler_view);

        daoFactory = new DAOFactory();
        eventDatabase = EventDatabase.getInstance(FilterAgendaActivity.this);
        catAgendaDAOImplem = daoFactory.createCatAgendaDAOImplem();
        agendaDAOImplem = daoFactory.createAgendaDAOImplem();

        catAgendas = new ArrayList<>();
        // Copied into a list that the adapter shares, so setSelected calls on these objects show
        // up after notifyDataSetChanged.
        catAgendas.addAll(catAgendaDAOImplem.select(eventDatabase));

        // Marks the category passed in the intent and keeps it in the field catAgenda.
        for (CatAgenda catAgenda: catAgendas){
            // If no category has the passed id, catAgenda stays null while idCatSelected keeps
            // that id, so the count still filters on it.
            if (catAgenda.getId() == idCatSelected){
                catAgenda.setSelected(1);
                FilterAgendaActivity.this.catAgenda = catAgenda;
            }
            else{
                catAgenda.setSelected(0);
            }
        }

        adapter = new AgendaFilterAdapter(FilterAgendaActivity.this, catAgendas, new AgendaFilterAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(CatAgenda item) {

                // Tapping the selected category turns it off, and tapping another selects it and
                // clears the rest, so at most one is marked. For example, with 4 selected, tapping
                // 4 gives 0 and tapping 9 gives 9.
                if (item.getId() == idCatSelected) {
                    idCatSelected = 0;
                    catAgenda = null;

                    for (CatAgenda catAgenda: catAgendas){
                        catAgenda.setSelected(0);
                    }
                }
                else{
                    idCatSelected = item.getId();
                    catAgenda = item;

                    for (CatAgenda catAgendaItem: catAgendas){
                        if (catAgendaItem.getId() == idCatSelected){
                            catAgendaItem.setSelected(1);
                        }
                        else{
                            catAgendaItem.setSelected(0);
                        }
                    }
                }

                adapter.notifyDataSetChanged();

                // AsyncTask.execute runs tasks one after another, so after quick changes the label
                // ends on the count for the latest state.
                new CountResults().execute();
            }
        });
        recyclerView.setAdapter(adapter);

        FlexboxLayoutManager layoutManager = new FlexboxLayoutManager(FilterAgendaActivity.this);
        layoutManager.setFlexDirection(FlexDirection.ROW);
        layoutManager.setJustifyContent(JustifyContent.FLEX_START);

        recyclerView.setLayoutManager(layoutManager);


        // The switch is set before its listener is attached, so restoring the initial state starts
        // no extra count. The explicit count at the end of onCreate covers the first display.
        boolean checked = false;
        if (show_meetings == 1){
            checked = true;
        }

        switch_meetings.setChecked(checked);

        switch_meetings.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) show_meetings = 1;
                else show_meetings = 0;

                new CountResults().execute();
            }
        });

        new CountResults().execute();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Leaving by the home arrow sets no result, so the caller gets Activity's default
        // RESULT_CANCELED and no filter data.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Counts what the current filter would list on a background thread and writes the total into
     * the show button's label. As an inner class it reads the activity's fields directly.
     */
    public class CountResults extends AsyncTask<Void, Void, Integer> {


        @Override
        protected Integer doInBackground(Void... params) {
            int totalCount = 0;

            // Loads all agendas on each run and applies the category filter in memory.
            ArrayList<Agenda> agendas = agendaDAOImplem.select(eventDatabase);

            if (idCatSelected == 0) {
                totalCount += agendas.size();
            } else {

                for (Agenda agenda : agendas) {
                    // categories is a bracketed, comma-space list. For example "[3, 7, 12]"
                    // becomes ["3", "7", "12"], and with idCatSelected 7 the agenda counts.
                    // Matching is on whole elements, so 7 does not match 17.
                    if (Arrays.asList(agenda.getCategories().replace("[", "").replace("]", "").split(", ")).contains(String.valueOf(idCatSelected))) {
                        totalCount++;
                    }
                }
            }

            // Meetings add to the agenda count rather than replace it. Only entries with status 1
            // in the shared MapNorralixActivity.my_meetings list are counted.
            if (show_meetings == 1) {
                for (SpeedMeeting meetings : MapNorralixActivity.my_meetings) {
                    if (meetings.getStatus() == 1) {
                        totalCount++;
                    }
                }
            }

            return totalCount;
        }

        @Override
        protected void onPostExecute(Integer totalCount) {
            super.onPostExecute(totalCount);

            // onPostExecute runs on the main thread, so the view can be changed here. For example,
            // a total of 12 gives the show_title string followed by " (12)".
            showButton.setText(getString(R.string.show_title)+" ("+totalCount+")");
        }
    }
}
