package com.norralix.brand2019.sections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.util.Base64;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.google.gson.JsonObject;
import com.norralix.brand2019.AppDriver;
import com.norralix.brand2019.MapBlankPageFragment;
import com.norralix.brand2019.MapNorralixActivity;
import com.norralix.brand2019.MapWebViewFragment;
import com.norralix.brand2019.NorralixTestRunner;
import com.norralix.brand2019.R;
import com.norralix.brand2019.SectionPageActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The menu's content pages. A section row lists the section's pages from the server; a
 * page opens in the app, or its link in the browser. A section page placed in the menu, a blank
 * page and a web page each show their content; a section page's text is its entry in the device's
 * language.
 */
@RunWith(NorralixTestRunner.class)
public class MapSectionFragmentTest {

    private AppDriver app;

    @Before
    public void startApp() {
        app = new AppDriver();
    }

    @After
    public void stopApp() {
        app.stop();
    }

    @Test
    public void sectionsAndPagesOfTheMenuShowTheirContent() {
        // A second section page in the menu: "Badges and registration", first of its section, has
        // an English entry and then a Spanish one.
        JsonObject badges = app.server.store().findById("menus", 105);
        int badgesRow = (int) app.server.store().nextId("menus");
        badges.addProperty("id", badgesRow);
        badges.addProperty("title", "Badges");
        badges.addProperty("content", "11");
        app.server.store().put("menus", badges);
        MapNorralixActivity main = app.mainScreen();

        select(main, 104);
        assertTrue(app.shown() instanceof MapSectionFragment);
        app.waitUntil("the section's pages", () -> ((RecyclerView) main.findViewById(R.id.recycler_sections)).getAdapter().getItemCount() == 3);
        assertEquals("Everything you need on site", ((TextView) main.findViewById(R.id.section_title)).getText().toString());

        while (app.nextStarted() != null) ;
        tapPage(main, "Badges and registration");
        Intent page = app.nextStarted();
        assertEquals(SectionPageActivity.class.getName(), page.getComponent().getClassName());
        SectionPageActivity shown = app.open(SectionPageActivity.class, page);
        assertEquals("Badges and registration", shown.getSupportActionBar().getTitle().toString());
        assertTrue(loaded(shown.findViewById(R.id.web_view_section)).contains("north entrance"));
        app.back();

        tapPage(main, "Public transport planner");
        Intent link = app.nextStarted();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("http://transit.example/northport", link.getDataString());

        select(main, 105);
        assertTrue(app.shown() instanceof MapSectionMenuFragment);
        assertTrue(loaded(main.findViewById(R.id.web_view_section_menu)).contains("Tram 4"));
        select(main, badgesRow);
        assertTrue(app.shown() instanceof MapSectionMenuFragment);
        String badgesPage = loaded(main.findViewById(R.id.web_view_section_menu));
        assertTrue(badgesPage, badgesPage.contains("north entrance"));

        select(main, 103);
        assertTrue(app.shown() instanceof MapBlankPageFragment);
        String url = shadowOf((WebView) main.findViewById(R.id.web_view_menu)).getLastLoadedUrl();
        assertTrue(url, url.startsWith("https://eventapp.example/app/embed/bp.php?b="
                + Base64.encodeToString("1".getBytes(), Base64.NO_WRAP) + "&e=" + Base64.encodeToString("6607".getBytes(), Base64.NO_WRAP)));

        select(main, 101);
        assertTrue(app.shown() instanceof MapWebViewFragment);
        assertEquals("https://openenergy.example/venue", shadowOf((WebView) main.findViewById(R.id.web_view_menu)).getLastLoadedUrl());
    }

    /** Selects the drawer entry of the served row with that id (a typed row's drawer id). */
    private void select(MapNorralixActivity main, int row) {
        main.onNavigationItemSelected(((NavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(row));
        app.idle(300);
    }

    private void tapPage(MapNorralixActivity main, String title) {
        View item = AppDriver.findText(main.findViewById(R.id.recycler_sections), title);
        assertNotNull("no page " + title, item);
        while (!item.isClickable()) item = (View) item.getParent();
        item.performClick();
    }

    private static String loaded(WebView view) {
        return shadowOf(view).getLastLoadDataWithBaseURL().data;
    }
}
