/*
 * Opens a swipeable pager with one ProfileAbstractFragment per Abstract in the intent's list,
 * starting at the index passed in. The current page's abstract is kept in auxExhibitor and
 * reloaded from the database whenever the page changes or the menu is built. The favourite menu
 * item posts a set or unset request through the shared Volley queue, choosing by that abstract's
 * stored flag. An AsyncTask parses the reply and, when error is 0, updates the list entry and the
 * database, then reloads auxExhibitor so the next tap does the opposite action.
 */
package com.norralix.brand2019.abstracts;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.norralix.brand2019.R;
import com.norralix.brand2019.api.PreferencesNorralix;
import com.norralix.brand2019.dao.DAOFactory;
import com.norralix.brand2019.singleton.VolleySingleton;
import com.norralix.brand2019.sqlite.EventDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DetailAbstractsActivity extends AppCompatActivity {

    /**
     * These static fields outlive the activity and are overwritten by each new onCreate;
     * viewPagerDetail is cleared in onDestroy.
     */
    public static ArrayList<Abstract> exhibitorArrayList;
    public static ViewPager viewPagerDetail;
    /**
     * Index of the page on screen; favourite requests read it when they are built.
     */
    public static int currentPage;
    private FragmentPagerAdapter adapterViewPager;
    private List<Fragment> detailContactFragments;
    private Menu menu;
    private int indexExhibitor;
    /**
     * Abstract for the current page as last read from the database; its favorite flag decides
     * between set and unset.
     */
    private Abstract auxExhibitor;
    private EventDatabase eventDatabase;
    private DAOFactory daoFactory;
    private AbstractDAOImplem exhibitorDAOImplem;
    /**
     * Copied in by the parse tasks just before parsing, so the parse methods know which abstract
     * and which list position to update.
     */
    private Abstract favoriteTarget;
    private int favoritePage;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_detail_abstracts);

        /*
         *SQLITE INIT
         */
        eventDatabase = EventDatabase.getInstance(this);
        daoFactory = new DAOFactory();
        exhibitorDAOImplem = daoFactory.createAbstractDAOImplem();
        // This empty list is replaced below by the one taken from the intent.
        exhibitorArrayList = new ArrayList<>();

        indexExhibitor = getIntent().getIntExtra("indexExhibitor", 0);

        if (getSupportActionBar() != null) {
            // The action bar uses the colour stored in preferences.
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(PreferencesNorralix.getColor(this)));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("");
        }

        // mutate() is not called, so the stroke change goes to the constant state shared by other
        // drawables built from this resource while it is cached.
        GradientDrawable shape = (GradientDrawable) getResources().getDrawable(R.drawable.background_profile_box);
        shape.setStroke(2, PreferencesNorralix.getColor(this));

        viewPagerDetail = (ViewPager) findViewById(R.id.viewPagerDetailExhibitor);
        // The intent must carry a non-null list under listaExhibitors and an index inside it, or
        // the get on the next lines throws.
        exhibitorArrayList = (ArrayList<Abstract>) getIntent().getSerializableExtra("listaExhibitors");
        indexExhibitor = getIntent().getIntExtra("indexExhibitor", 0);
        auxExhibitor = exhibitorArrayList.get(indexExhibitor);

        detailContactFragments = new ArrayList<>();
        // Fragments are built in list order from the id alone, so page i always shows
        // exhibitorArrayList.get(i).
        for (Abstract exhibitors : exhibitorArrayList) {
            detailContactFragments.add(ProfileAbstractFragment.newInstance(exhibitors.getId()));
        }

        // All fragments exist up front; the adapter only hands them out by position.
        adapterViewPager = new MyPagerAdapter(getSupportFragmentManager(), detailContactFragments);
        viewPagerDetail.setAdapter(adapterViewPager);
        // The listener is attached after this call, so currentPage is set here for the start page.
        viewPagerDetail.setCurrentItem(indexExhibitor);
        currentPage = indexExhibitor;

        viewPagerDetail.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // A favourite request takes currentPage when it is made, to choose which list entry
                // to update.
                currentPage = position;
                Abstract exhibitor = exhibitorArrayList.get(currentPage);
                auxExhibitor = exhibitor;
                // Reads the page's abstract again from the database, so the favourite action uses
                // the stored flag, not the copy that came in the intent.
                toggleContactFav(auxExhibitor);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The favourite case uses break, so it falls through to the superclass result; the home
        // case finishes the activity and returns true.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            case R.id.item_favorite_exhibitor:
                // Any value other than 0 counts as a favourite, so the tap sends an unset request.
                if (auxExhibitor.getFavorite() == 0) {
                    setFavorite();
                } else {
                    unsetFavorite();
                }
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private void setFavorite() {
        // The abstract and page are captured now, so a swipe before the reply does not change
        // which entry is updated. For example, a request made on page 2 still updates entry 2
        // after a swipe to page 5.
        final Abstract target = auxExhibitor;
        final int page = currentPage;
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://events.example/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        new parseSetFavorite(target, page).execute(response);
                    }
                },
                new Response.ErrorListener() {
                    // On a network error nothing changes locally; the flags stay as they were.
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                // Volley builds the body from these values when it sends the request. The abstract
                // is the one captured when the request was created.
                Map<String, String> params = new HashMap<>();
                params.put("action", "abstract_set_favorite");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getApplicationContext())));
                params.put("token", PreferencesNorralix.getToken(getApplicationContext()));
                params.put("abstract", String.valueOf(target.getId()));
                return params;
            }
        };

        // Volley delivers the reply on the main thread, which then hands it to the AsyncTask for
        // parsing.
        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);

    }

    /**
     * Works like setFavorite but sends abstract_unset_favorite, and its reply goes to
     * parseUnsetFavorite.
     */
    private void unsetFavorite() {
        final Abstract target = auxExhibitor;
        final int page = currentPage;
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://events.example/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        new parseUnsetFavorite(target, page).execute(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("action", "abstract_unset_favorite");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getApplicationContext())));
                params.put("token", PreferencesNorralix.getToken(getApplicationContext()));
                params.put("abstract", String.valueOf(target.getId()));
                return params;
            }
        };
        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);
    }

    /**
     * Changes state only when error is 0. The flag is set on the list entry and on the abstract
     * the request was made for, then written to the database.
     */
    private void parseJSONSetFavorite(String result) throws JSONException {

        // A reply missing error or error_name throws JSONException before any flag changes; the
        // task catches it, so state stays as it was.
        JSONObject jsonObject = new JSONObject(result);
        int error = jsonObject.getInt("error");
        String error_name = jsonObject.getString("error_name");
        if (error == 0) {
            exhibitorArrayList.get(favoritePage).setFavorite(1);
            favoriteTarget.setFavorite(1);
            exhibitorDAOImplem.insert(favoriteTarget, eventDatabase);
        }
    }

    /**
     * Same as parseJSONSetFavorite except that it writes 0 to the flag.
     */
    private void parseJSONUnsetFavorite(String result) throws JSONException {

        JSONObject jsonObject = new JSONObject(result);
        int error = jsonObject.getInt("error");
        String error_name = jsonObject.getString("error_name");
        if (error == 0) {
            exhibitorArrayList.get(favoritePage).setFavorite(0);
            favoriteTarget.setFavorite(0);
            exhibitorDAOImplem.insert(favoriteTarget, eventDatabase);
        }
    }

    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // The static pager is cleared only while it still points to this activity's view, so a
        // newer instance that replaced it in onCreate keeps its reference.
        if (viewPagerDetail == findViewById(R.id.viewPagerDetailExhibitor)) {
            viewPagerDetail = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_exhibitors, menu);
        this.menu = menu;
        // The shared menu_exhibitors menu is reused with the contact item hidden and only the
        // favourite item shown.
        this.menu.findItem(R.id.item_contact_exhibitor).setVisible(false);
        this.menu.findItem(R.id.item_favorite_exhibitor).setVisible(true);

        // Loads the current abstract's stored flag before the favourite item can be tapped.
        toggleContactFav(auxExhibitor);

        return true;
    }

    /**
     * Replaces auxExhibitor with the row read from the database for the given abstract's id; it
     * changes no favourite flag itself.
     */
    public void toggleContactFav(Abstract exhibitor) {
        auxExhibitor = exhibitorDAOImplem.selectAbstract(eventDatabase, exhibitor.getId());
    }

    /**
     * Parses the unset reply in doInBackground; onPostExecute then runs on the main thread.
     */
    private class parseUnsetFavorite extends AsyncTask<String, String, String> {
        private final Abstract target;
        private final int page;

        parseUnsetFavorite(Abstract target, int page) {
            this.target = target;
            this.page = page;
        }

        @Override
        protected String doInBackground(String... arg0) {
            // Moves the captured target and page into the activity fields that
            // parseJSONUnsetFavorite reads.
            favoriteTarget = target;
            favoritePage = page;
            try {
                parseJSONUnsetFavorite(arg0[0]);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String file_url) {
            super.onPostExecute(file_url);
            // Reloads the abstract on the current page, which may differ from the one just updated
            // if the user swiped, so the menu's next action matches the stored flag.
            toggleContactFav(auxExhibitor);
        }
    }

    /**
     * Same flow as parseUnsetFavorite, but parses with parseJSONSetFavorite.
     */
    private class parseSetFavorite extends AsyncTask<String, String, String> {
        private final Abstract target;
        private final int page;

        parseSetFavorite(Abstract target, int page) {
            this.target = target;
            this.page = page;
        }

        @Override
        protected String doInBackground(String... arg0) {
            favoriteTarget = target;
            favoritePage = page;
            try {
                parseJSONSetFavorite(arg0[0]);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String file_url) {
            super.onPostExecute(file_url);
            toggleContactFav(auxExhibitor);
        }
    }

    /**
     * Serves the prebuilt fragment list by position instead of creating fragments on demand.
     */
    public static class MyPagerAdapter extends FragmentPagerAdapter {
        private List<Fragment> fragments;

        public MyPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
            super(fm);
            if (fm.getFragments() != null) {
                fm.getFragments().clear();
            }
            this.fragments = fragments;
        }

        @Override
        public int getCount() {
            // The page count equals the number of abstracts from the intent.
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }
    }
}
