/*
 * Shows a swipeable pager of exhibitor profiles built from a list passed in the launching intent,
 * opening at the intent's index, and lets the user toggle the shown exhibitor's favorite state.
 * onCreate builds one ProfileExhibitor2Fragment per exhibitor, and the page listener keeps
 * auxExhibitor, the static currentPage and the menu star in step with the selected page while
 * recording a view for each page. The favorite menu item posts a set request through the shared
 * Volley queue. On a success code the response handler updates the stored favorites, and it
 * updates the star icon only if that exhibitor is still the one shown. The menu reference is
 * captured in onCreateOptionsMenu and the icon updates use it.
 */
package com.norralix.brand2019.exhibitor2;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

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
import com.norralix.brand2019.api.AccesPageAPI;
import com.norralix.brand2019.api.PreferencesNorralix;
import com.norralix.brand2019.dao.DAOFactory;
import com.norralix.brand2019.exhibitor.Exhibitor;
import com.norralix.brand2019.exhibitor.ExhibitorDAOImplem;
import com.norralix.brand2019.favorites.PreferencesFavs;
import com.norralix.brand2019.singleton.VolleySingleton;
import com.norralix.brand2019.sqlite.EventDatabase;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DetailExhibitor2Activity extends AppCompatActivity {

    private EventDatabase eventDatabase;
    /**
     * Written only by the page listener, so it keeps its earlier value until the first swipe;
     * being static, it is shared by every instance of this activity.
     */
    public static int currentPage;
    private FragmentPagerAdapter adapterViewPager;
    private List<Fragment> detailContactFragments;
    /**
     * Exhibitor of the selected page; the favorite action reads its stored state, and
     * parseChangeFav compares against it by reference to decide whether the star still belongs to
     * it.
     */
    private Exhibitor auxExhibitor;
    /**
     * Static, so onDestroy clears it only when it still holds this activity's own pager.
     */
    public static ViewPager viewPagerDetail;

    private ExhibitorDAOImplem exhibitorDAOImplem;
    private DAOFactory daoFactory;
    /**
     * Replaced in onCreate by the intent's list; pager positions index straight into it.
     */
    public static ArrayList<Exhibitor> exhibitorArrayList;
    /**
     * Null until onCreateOptionsMenu runs; toggleContactFav and parseChangeFav dereference it.
     */
    private Menu menu;
    private int indexExhibitor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_exhibitor2);

        eventDatabase = EventDatabase.getInstance(this);
        daoFactory = new DAOFactory();
        exhibitorDAOImplem = daoFactory.createExhibitorDAOImplem();
        exhibitorArrayList = new ArrayList<>();
        indexExhibitor = getIntent().getIntExtra("indexExhibitor",0);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(PreferencesNorralix.getColor(this)));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("");
        }
        GradientDrawable drawable = (GradientDrawable) getResources().getDrawable(R.drawable.background_profile_box);
        // Colors the profile box background's 2-pixel stroke with the event color.
        drawable.setStroke(2, PreferencesNorralix.getColor(this));


        viewPagerDetail = findViewById(R.id.viewPagerDetailExhibitor);

        // The intent must carry the list under listaExhibitors, because the get call two lines
        // below needs it.
        exhibitorArrayList =  (ArrayList<Exhibitor>) getIntent().getSerializableExtra("listaExhibitors");
        // Defaults to 0 when the extra is absent and must be a valid index into the list.
        indexExhibitor = getIntent().getIntExtra("indexExhibitor",0);
        auxExhibitor = exhibitorArrayList.get(indexExhibitor);

        // The page listener is attached only after setCurrentItem, so the opening page is not
        // reported through onPageSelected and is recorded here instead.
        AccesPageAPI api = new AccesPageAPI(getApplicationContext(),54);
        api.addInteractionContent(auxExhibitor.getId());

        detailContactFragments = new ArrayList<>();
        // Fragment i is built for exhibitor i, so a pager position is also a list index, which
        // onPageSelected relies on.
        for (Exhibitor exhibitor : exhibitorArrayList) {
            detailContactFragments.add(ProfileExhibitor2Fragment.newInstance(exhibitor.getId()));
        }

        adapterViewPager = new MyPagerAdapter(getSupportFragmentManager(), detailContactFragments);
        viewPagerDetail.setAdapter(adapterViewPager);
        viewPagerDetail.setPageTransformer(true, new ZoomOutPageTransformer());
        viewPagerDetail.setCurrentItem(indexExhibitor);

        viewPagerDetail.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                currentPage = i;
                // The position maps directly to the exhibitor because the fragments were built in
                // list order.
                Exhibitor exhibitor = exhibitorArrayList.get(currentPage);
                auxExhibitor = exhibitor;

                AccesPageAPI api = new AccesPageAPI(getApplicationContext(),54);
                api.addInteractionContent(exhibitor.getId());

                // Refreshes the star from the newly selected exhibitor's stored favorite state.
                toggleContactFav(exhibitor);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            case R.id.item_favorite_exhibitor:
                // A stored value of 1 sends 0 to remove the favorite, and any other value sends 1
                // to add it; the call only queues the request, and the icon changes later in
                // parseChangeFav.
                if (auxExhibitor.getFavorite(getApplicationContext())==1) {
                    changeFav(0);
                } else {
                    changeFav(1);
                }
        }
        return super.onOptionsItemSelected(item);
    }

    public void changeFav(final int fav) {
        final Exhibitor tapped = auxExhibitor;
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://events.example/api/favorites.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    parseChangeFav(response, fav, tapped);
                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("action","set");
                params.put("os","android");
                params.put("token",PreferencesNorralix.getToken(getApplicationContext()));
                params.put("event",String.valueOf(PreferencesNorralix.getIdEvent(getApplicationContext())));
                params.put("type","exhibitor");
                params.put("set",String.valueOf(fav));
                // The exhibitor is taken when changeFav is called, so a swipe before the request
                // is sent or answered does not change which exhibitor is updated.
                params.put("content",String.valueOf(tapped.getId()));

                return params;
            }
        };

        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);

    }

    /**
     * Expects a JSON object with error.code and error.message. Code 0 means success; any other
     * code shows the server message. Missing keys throw JSONException, which onResponse reports
     * with a toast.
     */
    public void parseChangeFav(String response, final int fav, Exhibitor exhibitor) throws JSONException, IOException {

        JSONObject parent = new JSONObject(response);

        int code = parent.getJSONObject("error").getInt("code");
        String message = parent.getJSONObject("error").getString("message");

        // Only code 0 changes anything locally; the requested fav value decides both the icon and
        // the stored favorite.
        if (code == 0) {
            if (fav==0) {
                // Compared by reference: if the user swiped to another exhibitor before the reply
                // arrived, the stored favorite still changes but the star, which now shows another
                // exhibitor, is left alone.
                if (exhibitor == auxExhibitor) menu.findItem(R.id.item_favorite_exhibitor).setIcon(getResources().getDrawable(R.drawable.ic_star_new_empty));
                PreferencesFavs.deleteFavoriteExhibitor(getApplicationContext(), exhibitor.getId());
            } else {
                if (exhibitor == auxExhibitor) menu.findItem(R.id.item_favorite_exhibitor).setIcon(getResources().getDrawable(R.drawable.ic_star_new));
                PreferencesFavs.addFavoriteExhibitor(getApplicationContext(), exhibitor.getId());
            }
        } else {
            // On a nonzero code, nothing is stored and the server's message is shown.
            Toast.makeText(getApplicationContext(),message,Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A newer instance may already have put its own pager in the static field, so that pager
        // is left in place.
        if (viewPagerDetail != null && viewPagerDetail.getContext() == this) {
            viewPagerDetail = null;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu frame) {
        getMenuInflater().inflate(R.menu.menu_exhibitors, frame);
        menu = frame;
        // Hides the contact item of the inflated menu.
        menu.findItem(R.id.item_contact_exhibitor).setVisible(false);
        // Sets the star for the exhibitor at the launch index.
        toggleContactFav(exhibitorArrayList.get(indexExhibitor));
        return true;
    }

    public void toggleContactFav(Exhibitor exhibitor) {
        // Only 0 gives the empty star; any other value shows the filled one.
        if (exhibitor.getFavorite(getApplicationContext())==0) {
            menu.findItem(R.id.item_favorite_exhibitor).setIcon(getResources().getDrawable(R.drawable.ic_star_new_empty));
        } else {
            menu.findItem(R.id.item_favorite_exhibitor).setIcon(getResources().getDrawable(R.drawable.ic_star_new));
        }
    }

    //Paging classes
    public static class MyPagerAdapter extends FragmentPagerAdapter {
        private List<Fragment> fragments;

        public MyPagerAdapter(FragmentManager fm, List<Fragment> fragmentList) {
            super(fm);

            if (fm.getFragments() != null)
                fm.getFragments().clear();

            this.fragments = fragmentList;
        }

        @Override
        public int getCount() {
            // One page per fragment passed in, so the count equals the exhibitor list size.
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }
    }

    public class ZoomOutPageTransformer implements ViewPager.PageTransformer {
        private static final float MIN_SCALE = 0.75f;

        public void transformPage(View view, float position) {
            int pageWidth = view.getWidth();

            // Position is relative to the centered page: -1 is one page width to the left, 0 is
            // centered and 1 is one page width to the right.
            if (position < -1) { // [-Infinity,-1)
                // This page is way off-screen to the left.
                view.setAlpha(0);

            } else if (position <= 0) { // [-1,0]
                // Use the default slide transition when moving to the left page
                view.setAlpha(1);
                // Resets any fade, offset or scale the view may carry from earlier when it was on
                // the right side.
                view.setTranslationX(0);
                view.setScaleX(1);
                view.setScaleY(1);

            } else if (position <= 1) { // (0,1]
                // Fade the page out.
                view.setAlpha(1 - position);

                // Counteract the default slide transition
                view.setTranslationX(pageWidth * -position);

                // Scale the page down (between MIN_SCALE and 1)
                float scaleFactor = MIN_SCALE
                        + (1 - MIN_SCALE) * (1 - Math.abs(position));
                // Worked example: at position 0.5 the page has alpha 0.5, is shifted left by half
                // its width so it stays in place, and is scaled to 0.75 + 0.25 × 0.5 = 0.875.
                view.setScaleX(scaleFactor);
                view.setScaleY(scaleFactor);

            } else { // (1,+Infinity]
                // This page is way off-screen to the right.
                view.setAlpha(0);
            }
        }
    }
}
