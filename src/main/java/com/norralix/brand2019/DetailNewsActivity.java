/*
 * Shows a News item, passed as the "news" extra. It has an image carousel with a circle indicator,
 * the title, a localized date and the HTML body in a WebView. The images are copied into the
 * static imageArrayList before the MyPager adapter is created and attached. If the news id is 0,
 * the layout is shown with nothing bound.
 */
package com.norralix.brand2019;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.norralix.brand2019.api.ParseLocalTime;
import com.norralix.brand2019.api.PreferencesNorralix;
import com.norralix.brand2019.model.ImageNews;
import com.norralix.brand2019.model.News;

import java.util.ArrayList;

import me.relex.circleindicator.CircleIndicator;

public class DetailNewsActivity extends AppCompatActivity {

    private TextView title,date;
    private WebView body;
    /**
     * Static, so one list exists per process for all instances. Each onCreate clears and refills
     * it, so opening another news detail replaces the previous images.
     */
    public static ArrayList<ImageNews> imageArrayList = new ArrayList<>();
    private ViewPager viewPager;
    private MyPager myPager;
    private CircleIndicator circleIndicator;
    private News news;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_news);
        if (getSupportActionBar()!=null) {
            getSupportActionBar().setElevation(0);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(PreferencesNorralix.getColor(DetailNewsActivity.this)));
            getSupportActionBar().setTitle("");
        }

        news = (News) getIntent().getSerializableExtra("news");
        // Cleared before the id check, so a news item with id 0 leaves the list empty rather than
        // stale.
        imageArrayList.clear();

        // An id of 0 returns early. The pager, title, date and body are then never bound, and the
        // screen stays blank apart from the action bar.
        if (news.getId()==0)
            return;

        imageArrayList.addAll(news.getImageArrayList());

        // Keep one empty image so the pager shows a placeholder
        if (imageArrayList.size()==0)
            imageArrayList.add(new ImageNews());

        myPager = new MyPager(DetailNewsActivity.this);
        viewPager = (ViewPager)findViewById(R.id.view_pager_news);
        viewPager.setAdapter(myPager);
        circleIndicator = (CircleIndicator) findViewById(R.id.circle_news);
        circleIndicator.setViewPager(viewPager);

        title = (TextView) findViewById(R.id.detail_title_news);
        date = (TextView) findViewById(R.id.detail_date_news);
        body = (WebView) findViewById(R.id.detail_body_news);

        title.setText(news.getTitle());
        // Converts the stored date to local time using the context, then formats it for display
        // with getNewsDate.
        date.setText(ParseLocalTime.getNewsDate(news.getDateLocal(getApplicationContext())));

        body.setScrollbarFadingEnabled(true);
        body.setVerticalScrollBarEnabled(false);
        WebSettings webSettings = body.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setAllowFileAccess(true);

        // Wraps the body in a minimal HTML document with a white background. The title and body
        // are inserted as raw, unescaped markup.
        String summary =
                "<!DOCTYPE html><html><head>" +
                        "<title>"+news.getTitle()+"</title>" +
                        "</head><body style=\"background-color:white;\" >" +news.getBody()+"</body></html>";

        // With a null base URL, relative links and image paths in the body have no site to resolve
        // against, so only absolute URLs load.
        body.loadDataWithBaseURL(null,summary,"text/html", "utf-8",null);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId()==android.R.id.home){
            finish();
            // Returning true consumes the up event so super does not handle it again.
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
