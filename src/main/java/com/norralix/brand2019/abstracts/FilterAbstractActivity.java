/*
 * Shows a filter screen for a list of abstracts, where the user picks at most one category and one
 * sort order and hands them back to the caller as an activity result. Categories and abstracts are
 * read from the local event database through DAO objects made by DAOFactory. Each category change
 * starts a background count of the matching abstracts, and that count is shown on the show
 * button's label. The show and delete buttons both set RESULT_OK and finish; delete clears the
 * category first.
 */
package com.norralix.brand2019.abstracts;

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
import java.util.Arrays;

public class FilterAbstractActivity extends AppCompatActivity {

    /**
     * Categories loaded once in onCreate; when the list is empty, the whole category section is
     * hidden.
     */
    private ArrayList<CatAbstract> catExhibitors;
    private DAOFactory daoFactory;
    private CatAbstractDAOImplem catExhibitorDAOImplem;
    private AbstractDAOImplem exhibitorDAOImplem;
    private AbstractFilterAdapter exhibitorFilterAdapter;
    private VideosFilterAdapter videosFilterAdapter;
    /**
     * Set only by tapping a category, so a category preselected through the "cat" extra leaves
     * this null until the user taps one.
     */
    private CatAbstract catExhibitor = null;
    private LinearLayout categories;
    /**
     * Zero means no category. Otherwise it is compared with CatAbstract ids and with the
     * comma-separated category ids of each abstract.
     */
    private int idCatSelected;
    /**
     * Holds the type of the chosen sort option (0 for name, 1 for stand, as built in onCreate) and
     * is returned as "orderExhibitors".
     */
    private int sort = 0;
    private TextView showButton;
    private TextView deleteButton;
    private LinearLayout buttons;

    private EventDatabase eventDatabase;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_filter_abstract);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(PreferencesNorralix.getColor(this)));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // Extras carry the caller's current choices so the screen opens with them selected; a
        // missing extra keeps the default of 0.
        if (getIntent().hasExtra("sort")) sort = getIntent().getIntExtra("sort", 0);
        if (getIntent().hasExtra("cat")) idCatSelected = getIntent().getIntExtra("cat", 0);

        this.setTitle(getResources().getString(R.string.sort_filter));

        categories = findViewById(R.id.exhibitor_sort_categories);

        daoFactory = new DAOFactory();
        eventDatabase = EventDatabase.getInstance(this);
        catExhibitorDAOImplem = daoFactory.createCatAbstractDAOImplem();
        exhibitorDAOImplem = daoFactory.createAbstractDAOImplem();

        catExhibitors = new ArrayList<>();
        // Runs on the main thread, unlike the count in CountResults.
        catExhibitors.addAll(catExhibitorDAOImplem.select(eventDatabase));

        if (catExhibitors.size() == 0) {
            categories.setVisibility(View.GONE);
        }

        RecyclerView catRecyclerView = findViewById(R.id.exhibitor_cat_recycler_view);

        exhibitorFilterAdapter = new AbstractFilterAdapter(FilterAbstractActivity.this, catExhibitors, new AbstractFilterAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(CatAbstract photoItem) {

                catExhibitor = photoItem;
                // Tapping the selected category again clears it. For example, with idCatSelected
                // 5, tapping id 5 sets it to 0 and nulls catExhibitor, while tapping id 7 sets it
                // to 7.
                if (idCatSelected == catExhibitor.getId()) {
                    idCatSelected = 0;
                    catExhibitor = null;
                } else {
                    idCatSelected = catExhibitor.getId();
                }
                // Refreshes the highlight first, then recounts with the new idCatSelected, which
                // CountResults reads when it runs.
                exhibitorFilterAdapter.setType(idCatSelected);
                new CountResults().execute();
            }

        });
        catRecyclerView.setAdapter(exhibitorFilterAdapter);

        FlexboxLayoutManager catLayoutManager = new FlexboxLayoutManager(this);
        catLayoutManager.setFlexDirection(FlexDirection.ROW);
        catLayoutManager.setJustifyContent(JustifyContent.FLEX_START);
        catRecyclerView.setLayoutManager(catLayoutManager);
        // Highlights the category passed in through the intent before any tap.
        exhibitorFilterAdapter.setType(idCatSelected);

        // Sort options reuse VideoFilter; the int given to each one is the value stored in sort
        // when it is tapped.
        ArrayList<VideoFilter> alltype = new ArrayList<>();
        alltype.add(new VideoFilter(getString(R.string.sort_name), 0));
        alltype.add(new VideoFilter(getString(R.string.sort_stand), 1));

        RecyclerView sortRecyclerView = findViewById(R.id.exhibitor_sort_recycler_view);
        videosFilterAdapter = new VideosFilterAdapter(this, alltype, new VideosFilterAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(VideoFilter videoFilter) {
                // No recount here, since the sort order does not change how many abstracts match.
                sort = videoFilter.getType();
                videosFilterAdapter.setType(videoFilter.getType());
            }
        });
        sortRecyclerView.setAdapter(videosFilterAdapter);

        FlexboxLayoutManager sortLayoutManager = new FlexboxLayoutManager(this);
        sortLayoutManager.setFlexDirection(FlexDirection.ROW);
        sortLayoutManager.setJustifyContent(JustifyContent.FLEX_START);
        sortRecyclerView.setLayoutManager(sortLayoutManager);
        videosFilterAdapter.setType(sort);

        showButton = findViewById(R.id.agenda_filter_show);
        deleteButton = findViewById(R.id.agenda_filter_delete);
        buttons = findViewById(R.id.agenda_filter_buttons);

        // Show is filled with the preference colour and white text, while delete is outlined in
        // that colour on white.
        GradientDrawable showbuttonShape = new GradientDrawable();
        showbuttonShape.setCornerRadius(10);
        showbuttonShape.setStroke(4, PreferencesNorralix.getColor(this));
        showbuttonShape.setColor(PreferencesNorralix.getColor(this));
        showButton.setBackground(showbuttonShape);
        showButton.setTextColor(Color.WHITE);

        GradientDrawable deletebuttonShape = new GradientDrawable();
        deletebuttonShape.setCornerRadius(10);
        deletebuttonShape.setStroke(4, PreferencesNorralix.getColor(this));
        deletebuttonShape.setColor(Color.WHITE);
        deleteButton.setBackground(deletebuttonShape);
        deleteButton.setTextColor(PreferencesNorralix.getColor(this));

        GradientDrawable linearshape = new GradientDrawable();
        linearshape.setStroke(4, Color.parseColor("#e8e7e7"));
        linearshape.setColor(Color.WHITE);
        buttons.setBackground(linearshape);

        showButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent output = new Intent();
                output.putExtra("orderExhibitors", sort);
                output.putExtra("cat", idCatSelected);

                // "cat" always carries idCatSelected. "catSelected" holds the tapped category when
                // its id is non-zero, is left out when its id is 0, and holds an empty CatAbstract
                // when nothing is selected.
                if (catExhibitor != null) {
                    if (catExhibitor.getId() != 0) {
                        output.putExtra("catSelected", catExhibitor);
                        setResult(RESULT_OK, output);
                    } else {
                        setResult(RESULT_OK, output);
                    }
                } else {
                    output.putExtra("catSelected", new CatAbstract());
                    setResult(RESULT_OK, output);
                }
                finish();
            }
        });
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears only the category; the current sort is still returned.
                idCatSelected = 0;
                catExhibitor = null;
                exhibitorFilterAdapter.setType(idCatSelected);
                Intent output = new Intent();
                output.putExtra("orderExhibitors", sort);
                output.putExtra("cat", idCatSelected);
                output.putExtra("catSelected", new CatAbstract());
                setResult(RESULT_OK, output);
                finish();
            }
        });
        // First count on opening, which reflects any category passed in through the intent.
        new CountResults().execute();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow finishes without calling setResult, so the caller gets the default
        // cancelled result and keeps its old filter.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Loads every abstract in the background and counts the ones that match idCatSelected.
     * onPostExecute then writes the total to the show button on the UI thread.
     */
    public class CountResults extends AsyncTask<Void, Void, Integer> {

        @Override
        protected Integer doInBackground(Void... voids) {

            int size = 0;
            ArrayList<Abstract> abstracts = exhibitorDAOImplem.select(eventDatabase);

            // No category selected counts every abstract.
            if (idCatSelected == 0) {
                size = size + abstracts.size();
            } else {
                // Matching uses exact strings. With categories "3,12" and a selected id of 2, the
                // parts "3" and "12" do not match, so it is not counted. A part with a space, such
                // as " 12", would not match 12 either.
                for (Abstract item : abstracts) {
                    // Counts only the abstracts whose category list holds the selected id.
                    if (Arrays.asList(item.getCategories().split(",")).contains(String.valueOf(idCatSelected))) {
                        size++;
                    }
                }
            }
            return size;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            // Appends the count in parentheses to the show label, such as "(4)" for four matches.
            showButton.setText(getString(R.string.show_title) + " (" + result + ")");
        }
    }
}
