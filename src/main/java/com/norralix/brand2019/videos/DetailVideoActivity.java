/*
 * Shows one video's details: it reads a Video and a full tag list from the launching Intent, keeps
 * the tags the video lists among its categories, and fills in the title, an HTML description, a
 * date line, an embedded player and a wrapping row of tags. The description and the player each
 * render in their own WebView from HTML built in memory. Sections whose data is empty are hidden.
 * A WebChromeClient subclass lets the player go fullscreen by laying its view over the window,
 * then restores the UI flags and orientation on exit.
 */
package com.norralix.brand2019.videos;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.android.flexbox.JustifyContent;
import com.norralix.brand2019.R;
import com.norralix.brand2019.api.ParseLocalTime;
import com.norralix.brand2019.api.PreferencesNorralix;
import com.norralix.brand2019.videos.tags.VideoTag;

import java.util.ArrayList;

public class DetailVideoActivity extends AppCompatActivity {


    private RecyclerView recyclerViewCats;
    /**
     * Filled in onCreate from the intent's tag list and then shown by the tags adapter; if it
     * stays empty, the tags section is hidden.
     */
    private ArrayList<VideoTag> tagArrayList = new ArrayList<>();
    private Video video;

    private TextView desc_title, cats_title, name, date;
    private WebView desc, webView;
    private LinearLayout desc_separator;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_video);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(PreferencesNorralix.getColor(this)));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        setTitle("");





        desc_title = (TextView) findViewById(R.id.detail_video_desc_title);
        cats_title = (TextView) findViewById(R.id.detail_video_cats_title);


        name = (TextView) findViewById(R.id.detail_video_name);

        date = (TextView) findViewById(R.id.detail_video_date);

        desc = (WebView) findViewById(R.id.detail_video_desc);
        webView = (WebView) findViewById(R.id.detail_video_webview);

        desc_separator = (LinearLayout) findViewById(R.id.detail_video_desc_separator);

        recyclerViewCats = (RecyclerView) findViewById(R.id.detail_video_cats_recycler_view);

        // The launching Intent must carry a Serializable Video under "video" and an ArrayList of
        // VideoTag under "tags".
        video = (Video) getIntent().getSerializableExtra("video");
        // Keep only the tags assigned to this video
        ArrayList<VideoTag> videoTagArrayList = (ArrayList<VideoTag>) getIntent().getSerializableExtra("tags");
        for (VideoTag videoTag : videoTagArrayList){
            // The tag id is compared in string form, so a tag with id 7 is kept when the
            // categories contain "7".
            if (video.getCategories().contains(String.valueOf(videoTag.getId()))){
                tagArrayList.add(videoTag);
            }
        }

        name.setText(video.getName());

        desc.setScrollbarFadingEnabled(true);
        desc.setVerticalScrollBarEnabled(false);
        WebSettings webSettings = desc.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setAllowFileAccess(true);

        // The title is HTML-escaped, while the description is inserted as markup so it renders
        // formatted; the body background is set to white explicitly.
        String desc_text = "<!DOCTYPE html><html><head><title>" + TextUtils.htmlEncode(video.getName()) + "</title></head><body style=\"background-color:white;\" >" + video.getDesc() + "</body></html>";
        desc.loadDataWithBaseURL(null, desc_text, "text/html", "utf-8", null);


        // Only an empty description hides the block; the WebView has still been loaded above.
        if (video.getDesc().isEmpty()){
            desc.setVisibility(View.GONE);
            desc_title.setVisibility(TextView.GONE);
            desc_separator.setVisibility(LinearLayout.GONE);
        }

        // Takes the part after the first space and keeps hours and minutes, e.g. a second part of
        // "14:07:00" yields "14:07"; the value needs a space and a colon there for the indexing to
        // work.
        String[] parts = video.getDateLocal(getApplicationContext()).split(" ");
        String dateReal = parts[1];
        String[] partsMinuti = dateReal.split(":");

        date.setText(ParseLocalTime.getNewsDate(video.getDateLocal(getApplicationContext())) + " - " + partsMinuti[0] + ":" + partsMinuti[1]);

        // WebView only offers fullscreen playback when a chrome client handles onShowCustomView,
        // which this one does.
        webView.setWebChromeClient(new ChromeClient());

        WebSettings webSettings2 = webView.getSettings();
        webSettings2.setJavaScriptEnabled(true);
        webSettings2.setDomStorageEnabled(true);
        webSettings2.setLoadsImagesAutomatically(true);
        webSettings2.setAllowFileAccess(true);


        // The platform string, compared case-sensitively, picks the embed address: for "youtube"
        // and "vimeo" the stored url is appended to the player prefix, otherwise it is used as the
        // whole iframe source.
        if (video.getPlatform().equals("youtube")){
            String strCode = "<iframe style=\"margin:0;width:100%\" width=100% height=100% src=\"" + "https://www.youtube.com/embed/" + TextUtils.htmlEncode(video.getUrl()) + "\" frameborder=\"0\" allow=\"accelerometer; autoplay; encrypted-media; gyroscope; picture-in-picture\" allowfullscreen></iframe>";
            webView.loadDataWithBaseURL(null, strCode, "text/html", "utf-8", null);
        }
        else if (video.getPlatform().equals("vimeo")){
            String strCode = "<iframe style=\"margin:0;width:100%\" width=100% height=100% src=\"" + "https://player.vimeo.com/video/" + TextUtils.htmlEncode(video.getUrl()) + "\" frameborder=\"0\" allow=\"accelerometer; autoplay; encrypted-media; gyroscope; picture-in-picture\" allowfullscreen></iframe>";
            webView.loadDataWithBaseURL(null, strCode, "text/html", "utf-8", null);
        }
        else{
            String strCode = "<iframe style=\"margin:0;width:100%\" width=100% height=100% src=\"" + TextUtils.htmlEncode(video.getUrl()) + "\" frameborder=\"0\" allow=\"accelerometer; autoplay; encrypted-media; gyroscope; picture-in-picture\" allowfullscreen></iframe>";
            webView.loadDataWithBaseURL(null, strCode, "text/html", "utf-8", null);
        }

        // Tag clicks do nothing on this screen.
        VideoDetailTagsAdapter videoDetailTagsAdapter = new VideoDetailTagsAdapter(this, tagArrayList, false,
                new VideoDetailTagsAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(VideoTag item) {

                    }
                });	        recyclerViewCats.setAdapter(videoDetailTagsAdapter);

        // Flexbox lays the tags out in left-aligned rows that wrap.
        FlexboxLayoutManager layoutManagerCats = new FlexboxLayoutManager(this);
        layoutManagerCats.setFlexDirection(FlexDirection.ROW);
        layoutManagerCats.setJustifyContent(JustifyContent.FLEX_START);
        recyclerViewCats.setLayoutManager(layoutManagerCats);

        // When no tag matched the video's categories, the tags heading is hidden along with the
        // list.
        if (tagArrayList.size() == 0){
            recyclerViewCats.setVisibility(RecyclerView.GONE);
            cats_title.setVisibility(TextView.GONE);
        }




    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow enabled in onCreate closes this screen.
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    // Shows the video's fullscreen view over the window's decor view
    private class ChromeClient extends WebChromeClient {

        /**
         * Non-null while the fullscreen view is attached; the other fields hold what
         * onHideCustomView restores.
         */
        private View mCustomView;
        private CustomViewCallback mCustomViewCallback;
        protected FrameLayout mFullscreenContainer;
        private int mOriginalOrientation;
        private int mOriginalSystemUiVisibility;

        ChromeClient() {
        }

        public Bitmap getDefaultVideoPoster() {
            // No poster is supplied unless a fullscreen view is showing.
            if (mCustomView == null) {
                return null;
            }
            return BitmapFactory.decodeResource(DetailVideoActivity.this.getApplicationContext().getResources(), 2130837573);
        }

        /**
         * Reverses onShowCustomView by removing the view from the decor, restoring the saved UI
         * flags and orientation, and then telling WebView through the callback that the view is
         * gone; it relies on a prior show having set the callback.
         */
        public void onHideCustomView() {
            ((FrameLayout)getWindow().getDecorView()).removeView(this.mCustomView);
            this.mCustomView = null;
            getWindow().getDecorView().setSystemUiVisibility(this.mOriginalSystemUiVisibility);
            setRequestedOrientation(this.mOriginalOrientation);
            this.mCustomViewCallback.onCustomViewHidden();
            this.mCustomViewCallback = null;
        }

        public void onShowCustomView(View paramView, CustomViewCallback paramCustomViewCallback) {
            // A second show request while one is active closes the current fullscreen view instead
            // of replacing it.
            if (this.mCustomView != null) {
                onHideCustomView();
                return;
            }
            this.mCustomView = paramView;
            // The current UI visibility and orientation are saved before being changed, so
            // onHideCustomView can put them back.
            this.mOriginalSystemUiVisibility = getWindow().getDecorView().getSystemUiVisibility();
            this.mOriginalOrientation = getRequestedOrientation();
            this.mCustomViewCallback = paramCustomViewCallback;
            ((FrameLayout)getWindow().getDecorView()).addView(this.mCustomView, new FrameLayout.LayoutParams(-1, -1));
            // Applies the fullscreen system UI flags; the value saved above is restored on hide.
            getWindow().getDecorView().setSystemUiVisibility(3846);
        }

    }

}
