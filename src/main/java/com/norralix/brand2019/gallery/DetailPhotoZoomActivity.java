/*
 * Shows one photo full screen with pinch zoom, loaded by Picasso, with no action bar.
 */
package com.norralix.brand2019.gallery;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.norralix.brand2019.CustomView.TouchImageView;
import com.norralix.brand2019.R;
import com.squareup.picasso.Picasso;

/**
 * Full-screen zoomable photo: "url_photo" when given, else the photo at "index" of the photos
 * paged in DetailPhotoActivity. Tapping the close button finishes.
 */
public class DetailPhotoZoomActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_photo_zoom);
        if (getSupportActionBar() != null) getSupportActionBar().hide();

        String url = getIntent().getStringExtra("url_photo");
        int index = getIntent().getIntExtra("index", 0);
        // The fallback reads DetailPhotoActivity's static list, filled by the photo pager opened
        // last; the range check keeps a stale or wrong index from throwing.
        if ((url == null || url.equals("")) && index >= 0 && index < DetailPhotoActivity.photoArrayList.size()) {
            url = DetailPhotoActivity.photoArrayList.get(index).getImage();
        }

        TouchImageView imageView = findViewById(R.id.zoom_photo_image);
        // With no address from either source the image view is left empty.
        if (url != null && !url.equals("")) {
            Picasso.get().load(url).into(imageView);
        }
        findViewById(R.id.zoom_photo_close).setOnClickListener(v -> finish());
    }
}
