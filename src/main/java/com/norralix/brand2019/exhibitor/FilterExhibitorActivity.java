/*
 * Lets the user pick one exhibitor category and a sort order, then returns both to the calling
 * activity as a result. Starting values come from the "sort" and "cat" intent extras. Categories
 * are read from the local database and shown as wrapping chips next to two fixed sort options.
 * Each category tap toggles the selection and starts CountResults, which counts matching
 * exhibitors off the main thread and writes the number into the show button. The show and delete
 * buttons both finish with RESULT_OK and the extras "orderExhibitors" and "cat", plus a
 * "catSelected" category whose content depends on the tap history.
 */
package com.norralix.brand2019.exhibitor;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.android.flexbox.JustifyContent;
import com.norralix.brand2019.R;
import com.norralix.brand2019.api.PreferencesNorralix;
import com.norralix.brand2019.dao.DAOFactory;
import com.norralix.brand2019.sqlite.EventDatabase;
import com.norralix.brand2019.videos.VideoFilter;
import com.norralix.brand2019.videos.VideosFilterAdapter;

import java.util.ArrayList;

public class FilterExhibitorActivity extends AppCompatActivity {

    private LinearLayout categories;
    private LinearLayout buttons;

    private TextView showButton;
    private TextView deleteButton;

    /**
     * All categories from the database, backing the category chips; when the list is empty the
     * whole category section is hidden.
     */
    private ArrayList<CatExhibitor> catExhibitors;

    /**
     * Id of the selected category, with 0 meaning none. Click handlers change it on the main
     * thread, CountResults reads it in the background, and both buttons return it as "cat".
     */
    private int idCatSelected;
    /**
     * The last tapped category. It is null after a deselect or a delete, and also when the screen
     * opens with a "cat" extra and nothing is tapped. In that last case show sends an empty
     * CatExhibitor while "cat" still holds the preselected id.
     */
    private CatExhibitor catExhibitor = null;

    private ExhibitorFilterAdapter exhibitorFilterAdapter;
    private VideosFilterAdapter videosFilterAdapter;
    /**
     * Selected sort type: 0 for the name entry and 1 for the stand entry. It is returned as
     * "orderExhibitors".
     */
    private int sort = 0;

    private DAOFactory daoFactory;
    private EventDatabase eventDatabase;
    private CatExhibitorDAOImplem catExhibitorDAOImplem;
    private ExhibitorDAOImplem exhibitorDAOImplem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter_exhibitor);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(PreferencesNorralix.getColor(this)));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // Missing extras leave sort and idCatSelected at 0, so no category is preselected.
        if (getIntent().hasExtra("sort"))
            sort = getIntent().getIntExtra("sort", 0);
        if (getIntent().hasExtra("cat"))
            idCatSelected = getIntent().getIntExtra("cat", 0);

        setTitle(getResources().getString(R.string.sort_filter));

        categories = (LinearLayout) this.findViewById(R.id.exhibitor_sort_categories);

        daoFactory = new DAOFactory();
        eventDatabase = EventDatabase.getInstance(this);
        catExhibitorDAOImplem = daoFactory.createCatExhibitorDAOImplem();
        exhibitorDAOImplem = daoFactory.createExhibitorDAOImplem();

        catExhibitors = new ArrayList<>();
        catExhibitors.addAll(catExhibitorDAOImplem.select(eventDatabase));

        if (catExhibitors.size() == 0) {
            categories.setVisibility(View.GONE);
        }

        RecyclerView categoryRecycler = this.findViewById(R.id.exhibitor_cat_recycler_view);
        exhibitorFilterAdapter = new ExhibitorFilterAdapter(
                FilterExhibitorActivity.this, catExhibitors, new ExhibitorFilterAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(CatExhibitor catExhibitorItem) {
                catExhibitor = catExhibitorItem;
                // Tapping the selected chip again clears the selection, and any other chip
                // replaces it. With idCatSelected 3, tapping 3 gives 0 and null, while tapping 5
                // gives 5.
                if (idCatSelected == catExhibitor.getId()) {
                    idCatSelected = 0;
                    catExhibitor = null;
                } else
                    idCatSelected = catExhibitor.getId();
                // The adapter highlights the chip whose id matches, then the count is redone for
                // the new filter.
                exhibitorFilterAdapter.setType(idCatSelected);
                new CountResults().execute();
            }
        });
        categoryRecycler.setAdapter(exhibitorFilterAdapter);
        FlexboxLayoutManager layoutManager = new FlexboxLayoutManager(FilterExhibitorActivity.this);
        layoutManager.setFlexDirection(FlexDirection.ROW);
        layoutManager.setJustifyContent(JustifyContent.FLEX_START);
        categoryRecycler.setLayoutManager(layoutManager);
        // Highlights the chip matching the preselected "cat" id before any tap.
        exhibitorFilterAdapter.setType(idCatSelected);

        ArrayList<VideoFilter> videoFilters = new ArrayList<>();
        // The second argument is the sort type that is later stored in sort and returned as
        // "orderExhibitors".
        videoFilters.add(new VideoFilter(getString(R.string.sort_name),0));
        videoFilters.add(new VideoFilter(getString(R.string.sort_stand),1));

        RecyclerView sortRecycler = this.findViewById(R.id.exhibitor_sort_recycler_view);
        videosFilterAdapter = new VideosFilterAdapter(FilterExhibitorActivity.this, videoFilters, new VideosFilterAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(VideoFilter videoFilter) {
                // Changing the sort does not recount, because the count in CountResults depends
                // only on the category.
                sort = videoFilter.getType();
                videosFilterAdapter.setType(videoFilter.getType());
            }
        });
        sortRecycler.setAdapter(videosFilterAdapter);
        layoutManager = new FlexboxLayoutManager(FilterExhibitorActivity.this);
        layoutManager.setFlexDirection(FlexDirection.ROW);
        layoutManager.setJustifyContent(JustifyContent.FLEX_START);
        sortRecycler.setLayoutManager(layoutManager);
        // Highlights the sort option from the "sort" extra, or type 0 by default.
        videosFilterAdapter.setType(sort);

        showButton = this.findViewById(R.id.agenda_filter_show);
        deleteButton = this.findViewById(R.id.agenda_filter_delete);
        buttons = this.findViewById(R.id.agenda_filter_buttons);

        // Show is filled with the theme color and has white text. Delete is white and outlined in
        // the theme color. The bar holding them gets a light grey 4-pixel border.
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setCornerRadius(10f);
        gradientDrawable.setStroke(4, PreferencesNorralix.getColor(FilterExhibitorActivity.this));
        gradientDrawable.setColor(PreferencesNorralix.getColor(FilterExhibitorActivity.this));
        showButton.setBackground(gradientDrawable);
        showButton.setTextColor(Color.WHITE);

        gradientDrawable = new GradientDrawable();
        gradientDrawable.setCornerRadius(10f);
        gradientDrawable.setStroke(4, PreferencesNorralix.getColor(FilterExhibitorActivity.this));
        gradientDrawable.setColor(Color.WHITE);
        deleteButton.setBackground(gradientDrawable);
        deleteButton.setTextColor(PreferencesNorralix.getColor(FilterExhibitorActivity.this));

        gradientDrawable = new GradientDrawable();
        gradientDrawable.setStroke(4, Color.parseColor("#e8e7e7"));
        gradientDrawable.setColor(Color.WHITE);
        buttons.setBackground(gradientDrawable);

        showButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent returnIntent = new Intent();
                returnIntent.putExtra("orderExhibitors", sort);
                returnIntent.putExtra("cat", idCatSelected);
                // "catSelected" depends on the tap history. A tapped category with a non-zero id
                // is sent as is. A tapped category with id 0 sends no "catSelected" at all. If
                // no category is selected, an empty CatExhibitor is sent.
                if (catExhibitor != null) {
                    if (catExhibitor.getId() != 0) {
                        returnIntent.putExtra("catSelected", catExhibitor);
                        setResult(Activity.RESULT_OK, returnIntent);
                    } else {
                        setResult(Activity.RESULT_OK, returnIntent);
                    }
                } else {
                    returnIntent.putExtra("catSelected", new CatExhibitor());
                    setResult(Activity.RESULT_OK, returnIntent);
                }
                FilterExhibitorActivity.this.finish();
            }
        });

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Delete clears the category before building the result, so it returns "cat" 0 and
                // an empty CatExhibitor while keeping the chosen sort.
                idCatSelected = 0;
                catExhibitor = null;
                exhibitorFilterAdapter.setType(0);
                Intent returnIntent = new Intent();
                returnIntent.putExtra("orderExhibitors", sort);
                returnIntent.putExtra("cat", idCatSelected);
                returnIntent.putExtra("catSelected", new CatExhibitor());
                setResult(Activity.RESULT_OK, returnIntent);
                FilterExhibitorActivity.this.finish();
            }
        });

        // Initial count, so the show button label reflects the preselected category before any
        // tap.
        new CountResults().execute();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The up arrow finishes without setResult, so the caller receives RESULT_CANCELED and no
        // extras.
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Counts the exhibitors matching idCatSelected and shows the number on the show button. It
     * reads the field when doInBackground runs, not when execute is called. Because execute runs
     * tasks one at a time in order, the last label after quick taps belongs to the last selection.
     */
    public class CountResults extends AsyncTask<Void, Void, Integer> {

        @Override
        protected Integer doInBackground(Void... voids) {
            int result = 0;

            ArrayList<Exhibitor> exhibitors = exhibitorDAOImplem.select(eventDatabase);
            // Id 0 means no filter, so every exhibitor counts.
            if (idCatSelected == 0) {
                result += exhibitors.size();
            } else {
                for (Exhibitor exhibitor : exhibitors) {
                    // Match is by the category id appearing as a whole number inside the
                    // exhibitor's categories string.
                    for (String part : exhibitor.getCategories().split("\\D+")) {
                        // For categories "[3, 12]" the split gives "", "3" and "12". Id 12 matches
                        // once, and id 1 matches nothing because "12" is compared whole. The break
                        // stops an exhibitor from counting twice.
                        if (part.equals(String.valueOf(idCatSelected))) {
                            result++;
                            break;
                        }
                    }
                }
            }

            return result;
        }

        @Override
        protected void onPostExecute(Integer integer) {
            super.onPostExecute(integer);
            // Runs on the main thread. The label is the show_title string followed by the count,
            // so a count of 4 appends " (4)".
            showButton.setText(getString(R.string.show_title) + " (" + integer + ")");
        }
    }
}
