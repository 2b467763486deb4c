/*
 * Drives the app through its videos and news menus with an AppDriver built before each test and
 * stopped after it. Each test waits for a list to fill from the driver's server, then opens one
 * item by its text and checks what its detail activity shows. Each test follows the same path:
 * main screen, menu entry, list count, a click on an item's text, then the detail activity taken
 * from the driver.
 */
package com.norralix.brand2019.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.norralix.brand2019.AppDriver;
import com.norralix.brand2019.DetailNewsActivity;
import com.norralix.brand2019.MapNorralixActivity;
import com.norralix.brand2019.NorralixTestRunner;
import com.norralix.brand2019.R;
import com.norralix.brand2019.videos.DetailVideoActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(NorralixTestRunner.class)
public class MediaTest {

    private AppDriver app;

    @Before
    public void start() {
        app = new AppDriver();
    }

    @After
    public void stop() {
        app.stop();
    }

    /** Videos: the list, then a video's page with its player frame, description and tags. */
    @Test
    public void videosListAndDetail() {
        MapNorralixActivity main = app.mainScreen();
        View videos = app.openMenu("videos").getView();
        RecyclerView list = videos.findViewById(R.id.recycler_videos);
        // Polls until the adapter holds exactly 3 rows, because reading it before the load ends
        // would count 0.
        app.waitUntil("the videos", () -> list.getAdapter().getItemCount() == 3);
        while (app.nextStarted() != null) ;
        app.clickText(main, "Storage panel");
        DetailVideoActivity detail = app.next(DetailVideoActivity.class);
        View page = detail.getWindow().getDecorView();
        assertNotNull(AppDriver.findText(page, "Panels"));
        // The video's tags: one expected tag is shown and another tag is not.
        assertNull(AppDriver.findText(page, "Keynotes"));
        WebView player = detail.findViewById(R.id.detail_video_webview);
        // The player frame is checked through the HTML last passed to loadDataWithBaseURL, which
        // Robolectric's WebView shadow records, not through a rendered page.
        assertTrue(shadowOf(player).getLastLoadDataWithBaseURL().data.contains("https://player.vimeo.com/video/76979871"));
        assertEquals(View.GONE, detail.findViewById(R.id.detail_video_desc).getVisibility());
    }

    /** News: the published items, then one with its image pages and body. */
    @Test
    public void newsListAndDetail() {
        MapNorralixActivity main = app.mainScreen();
        View news = app.openMenu("news").getView();
        RecyclerView list = news.findViewById(R.id.recycler_view_news);
        app.waitUntil("the news", () -> list.getAdapter().getItemCount() == 2);
        // Only 2 rows are listed, and the draft item is not among them.
        assertNull(AppDriver.findText(news, "Draft: speaker dinner"));
        while (app.nextStarted() != null) ;
        app.clickText(main, "Registration desk opens at 8:00");
        DetailNewsActivity detail = app.next(DetailNewsActivity.class);
        // The image pager has one page per image of the item, 2 here.
        assertEquals(2, ((ViewPager) detail.findViewById(R.id.view_pager_news)).getAdapter().getCount());
        WebView body = detail.findViewById(R.id.detail_body_news);
        assertTrue(shadowOf(body).getLastLoadDataWithBaseURL().data.contains("Pick up your badge"));
    }
}
