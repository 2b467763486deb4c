/*
 * Shows one swipeable detail page per photo of a list passed in the starting intent, opening at
 * the chosen index. The photo list, gallery id and pager are published in static fields that each
 * new launch overwrites, so other screens read whatever the latest instance set.
 */
package com.norralix.brand2019.gallery;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.norralix.brand2019.R;
import com.norralix.brand2019.api.PreferencesNorralix;

import java.util.ArrayList;

/**
 * Pages through photos (extra "listaAttendees") starting at "indexAttendee", one
 * DetailPhotoLikeFragment per photo. "gallery" is the photos' gallery id, 0 when they come from
 * the ranking; the pages read it and the pager through the statics below.
 */
public class DetailPhotoActivity extends AppCompatActivity {

    /**
     * Set in onCreate; holds the pager of the most recently created instance.
     */
    public static ViewPager viewPagerDetail;
    public static int idGallery;
    /** The photos being paged, read by DetailPhotoZoomActivity. */
    public static ArrayList<Photo> photoArrayList = new ArrayList<>();

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_photo);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(PreferencesNorralix.getColor(this)));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        ArrayList<Photo> photos = (ArrayList<Photo>) getIntent().getSerializableExtra("listaAttendees");
        // A missing extra gives an empty list, so the pager shows no pages instead of failing in
        // getCount.
        photoArrayList = photos != null ? photos : new ArrayList<>();
        idGallery = getIntent().getIntExtra("gallery", 0);
        setTitle(getIntent().getStringExtra("nameGallery"));

        viewPagerDetail = findViewById(R.id.viewPagerDetailPhoto);
        // The state adapter keeps only the saved state of pages off screen, and with this
        // behaviour only the visible page is resumed.
        viewPagerDetail.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager(), FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @NonNull
            @Override
            public Fragment getItem(int position) {
                // position indexes the static list directly, so the list must not change while the
                // pager shows it.
                return DetailPhotoLikeFragment.newInstance(photoArrayList.get(position));
            }

            @Override
            public int getCount() {
                return photoArrayList.size();
            }
        });
        // ViewPager clamps the requested index into the page range, so an index past the end opens
        // the last photo.
        viewPagerDetail.setCurrentItem(getIntent().getIntExtra("indexAttendee", 0));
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
