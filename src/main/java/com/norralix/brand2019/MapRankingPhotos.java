/*
 * Shows the photos of every gallery in the local event database as one ranked list and opens a
 * photo's detail screen when a row is tapped. onCreate tints the header views with the preferred
 * color, hides the action bar, builds the adapter over photoArrayList and then starts LoadPhotos.
 * LoadPhotos gathers and sorts the photos on a background thread into its own list. It copies them
 * into photoArrayList only in onPostExecute, on the UI thread, and then notifies the adapter. The
 * click handler reads the same shared list, so it sees whatever the last completed load placed
 * there.
 */
package com.norralix.brand2019;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norralix.brand2019.adapter.RankingPhotosAdapter;
import com.norralix.brand2019.api.PreferencesNorralix;
import com.norralix.brand2019.dao.AttendeeDAOImplem;
import com.norralix.brand2019.dao.DAOFactory;
import com.norralix.brand2019.gallery.DetailPhotoActivity;
import com.norralix.brand2019.gallery.Gallery;
import com.norralix.brand2019.gallery.GalleryDAOImplem;
import com.norralix.brand2019.gallery.Photo;
import com.norralix.brand2019.model.Sort.SortGalleryLikes;
import com.norralix.brand2019.sqlite.EventDatabase;

import java.util.ArrayList;
import java.util.Collections;

public class MapRankingPhotos extends AppCompatActivity {

    private ProgressBar progressBar;

    private GalleryDAOImplem galleryDAOImplem;
    private LinearLayoutManager linearLayoutManager;
    private AttendeeDAOImplem attendeeDAOImplem;
    private DAOFactory daoFactory;
    private EventDatabase eventDatabase;

    private ArrayList<Photo> photoArrayList;
    private int indexPhoto;
    private RankingPhotosAdapter rankingPhotosAdapter;
    private RecyclerView recyclerView;

    private String name;

    private TextView title;
    private ImageView closeBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map_ranking_photos);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(PreferencesNorralix.getColor(this)));
            getSupportActionBar().hide();
        }

        eventDatabase = new EventDatabase(this);

        daoFactory = new DAOFactory();
        attendeeDAOImplem = daoFactory.createAttendeeDAO();
        galleryDAOImplem = daoFactory.createGalleryDAOImplem();

        ConstraintLayout head = findViewById(R.id.leader_background);
        head.setBackgroundColor(PreferencesNorralix.getColor(getApplicationContext()));

        ConstraintLayout parent = findViewById(R.id.leader_background_parent);
        parent.setBackgroundColor(PreferencesNorralix.getColor(getApplicationContext()));

        closeBtn = findViewById(R.id.leader_close);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // getStringExtra returns null when the extra is absent; the value is not checked and is
        // only forwarded to the detail screen.
        name = getIntent().getStringExtra("nameGallery");

        progressBar = findViewById(R.id.progress_bar_ranking_gallery);

        linearLayoutManager = new LinearLayoutManager(this);
        // The adapter is given this list, and LoadPhotos later refills it in place with clear and
        // addAll before notifying the adapter.
        photoArrayList = new ArrayList<>();
        recyclerView = findViewById(R.id.recycler_view_ranking_gallery);
        rankingPhotosAdapter = new RankingPhotosAdapter(photoArrayList, this, new RankingPhotosAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(Photo photo) {
                int id = photo.getId();

                // There is no break, so if two photos share an id the last position wins. If no id
                // matches, indexPhoto keeps its previous value, which is 0 before the first tap.
                for(int i = 0; i < photoArrayList.size(); i++) {
                    if(photoArrayList.get(i).getId() == id) {
                        indexPhoto = i;
                    }
                }

                Intent goDetail = new Intent(getApplicationContext(),
                        DetailPhotoActivity.class);
                Bundle mBundle = new Bundle();
                // The whole list goes through the Serializable overload of putExtra, so each Photo
                // must be serializable when the intent is delivered. The detail screen gets the
                // list plus the tapped position.
                goDetail.putExtra("listaAttendees", photoArrayList);
                goDetail.putExtra("indexAttendee", indexPhoto);
                goDetail.putExtra("nameGallery", name);
                goDetail.putExtra("gallery", (0));
                goDetail.putExtras(mBundle);
                startActivity(goDetail);
            }
        }, attendeeDAOImplem);

        recyclerView.setAdapter(rankingPhotosAdapter);
        recyclerView.setLayoutManager(linearLayoutManager);
        rankingPhotosAdapter.notifyDataSetChanged();

        // The load starts only after the adapter is attached, so the notify in onPostExecute
        // reaches a bound RecyclerView.
        new LoadPhotos().execute();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home item finishes the activity, but the call still falls through to super.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    private class LoadPhotos extends AsyncTask<String,String,String> {

        /**
         * The results are kept private to the task so the background thread never modifies the
         * list the adapter is reading.
         */
        private final ArrayList<Photo> loaded = new ArrayList<>();

        @Override
        protected String doInBackground(String... strings) {
            // The galleries' photos are merged flat: galleries with 3 and 2 photos give one list
            // of 5 entries, which is then ordered by the SortGalleryLikes comparator.
            for(Gallery gallery : galleryDAOImplem.select(eventDatabase)) {
                loaded.addAll(gallery.getPhotosArraylist());
            }
            Collections.sort(loaded, new SortGalleryLikes());
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // If the activity is already finishing, the result is dropped so no views are touched.
            if(isFinishing()){
                return;
            }
            // The progress bar is hidden only here; an empty result leaves the bar hidden and the
            // list empty.
            progressBar.setVisibility(View.GONE);
            photoArrayList.clear();
            photoArrayList.addAll(loaded);
            rankingPhotosAdapter.notifyDataSetChanged();
        }
    }

}
