/*
 * Exercises the info-type screens opened from the AppDriver main screen: event info, social
 * networks, the contact form and the exhibition map. Where a tap leaves the app, the test drains
 * the started intents first, so the next nextStarted call returns the intent that tap caused. Side
 * effects are checked in Robolectric shadows (toasts, the WebView, WifiManager) and in the
 * driver's server store. Each test gets a fresh driver in @Before and stops it in @After.
 */
package com.norralix.brand2019.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.provider.CalendarContract;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.norralix.brand2019.AppDriver;
import com.norralix.brand2019.BlankPageEmbedActivity;
import com.norralix.brand2019.MapNorralixActivity;
import com.norralix.brand2019.NorralixTestRunner;
import com.norralix.brand2019.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

@RunWith(NorralixTestRunner.class)
public class EventInfoTest {

    private AppDriver app;

    @Before
    public void start() {
        app = new AppDriver();
    }

    @After
    public void stop() {
        app.stop();
    }

    /** Event info: dates, places, the map points' chooser, calendar, Wi-Fi and an info page. */
    @Test
    public void eventInfoPointsCalendarWifiAndPages() {
        MapNorralixActivity main = app.mainScreen();
        View info = app.openMenu("info").getView();
        // The info page fills the location title from the event data as soon as it opens, so no
        // wait is needed here.
        assertEquals("Harbour Convention Centre", ((TextView) info.findViewById(R.id.event_info_title_location)).getText().toString());
        info.findViewById(R.id.event_info_points_layout).performClick();
        View chooser = app.dialog().getWindow().getDecorView();
        // The map points load into the chooser dialog after it opens, so the test waits for one of
        // them.
        app.waitUntil("the map points", () -> AppDriver.findText(chooser, "Station Hotel") != null);
        chooser.findViewById(R.id.dialog_meeting_cancel_button).performClick();
        while (app.nextStarted() != null) ;
        Content.tapMenu(main, R.id.item_info_add_calendar);
        // Adding to the calendar starts an ACTION_EDIT intent with the event's title and address
        // as CalendarContract extras.
        Intent calendar = app.nextStarted();
        assertEquals(Intent.ACTION_EDIT, calendar.getAction());
        assertEquals("Open Energy Conference 2027", calendar.getStringExtra(CalendarContract.Events.TITLE));
        assertEquals("1 Quay Road, Northport", calendar.getStringExtra(CalendarContract.Events.EVENT_LOCATION));
        Content.tapMenu(main, R.id.item_info_wifi);
        WifiManager wifi = (WifiManager) main.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // WifiManager keeps a named network's SSID inside double quotes, which is why the expected
        // value is quoted.
        assertEquals("\"OEW-Guest\"", wifi.getConfiguredNetworks().get(0).SSID);
        app.clickText(main, "Restaurants nearby");
        BlankPageEmbedActivity page = app.next(BlankPageEmbedActivity.class);
        app.idle(300);
        // Only one part of the query in the loaded URL is checked, not the whole address.
        assertTrue(shadowOf((WebView) page.findViewById(R.id.web_view_blank_page)).getLastLoadedUrl().contains("bp.php?b=NQ"));
    }

    /** Social networks: the menu's social entries as a grid; one opens its page. */
    @Test
    public void socialNetworksOpenPage() {
        MapNorralixActivity main = app.mainScreen();
        View grid = app.openMenu("network").getView();
        // Entries appear once the networks load. The drain below clears intents started during
        // that load.
        app.waitUntil("the networks", () -> AppDriver.findText(grid, "Linkedin") != null);
        while (app.nextStarted() != null) ;
        app.clickText(main, "Twitter");
        // A network tile leaves the app with a view intent carrying its page URL.
        assertEquals("https://twitter.example/openenergy", app.nextStarted().getDataString());
    }

    /** Contact: an empty subject is refused before sending; a full form is sent and cleared. */
    @Test
    public void contactFormRefusesEmptyThenSends() {
        MapNorralixActivity main = app.mainScreen();
        app.openMenu("contact");
        app.type(R.id.contact_message, "Is there a cloakroom?");
        app.click(R.id.contact_send_message);
        // An empty subject is refused with a toast before anything is sent.
        assertEquals(main.getString(R.string.contact_empty_subject), ShadowToast.getTextOfLatestToast());
        app.type(R.id.contact_subject, "Cloakroom");
        app.click(R.id.contact_send_message);
        app.waitUntil("the message sent", () -> main.getString(R.string.contact_message_sent).equals(ShadowToast.getTextOfLatestToast()));
        // After a successful send the subject field is emptied. The stored contact message shows
        // the body reached the server.
        assertEquals("", ((TextView) main.findViewById(R.id.contact_subject)).getText().toString());
        assertEquals("Is there a cloakroom?", app.server.store().array("contact_messages").get(0).getAsJsonObject().get("message").getAsString());
    }

    /** Exhibition map: the event's map images as zoomable pages. */
    @Test
    public void exhibitionMapPages() {
        app.mainScreen();
        View maps = app.openMenu("map_exhibitors").getView();
        ViewPager pager = maps.findViewById(R.id.viewPagerExhibitionMap);
        // The pager has no adapter until the maps load, so the null check must come before the
        // count.
        app.waitUntil("the map pages", () -> pager.getAdapter() != null && pager.getAdapter().getCount() == 2);
        assertNotNull(maps.findViewById(R.id.imageExhibitionMap));
    }
}
