/*
 * Checks the favourites screen, whose tabs are pages of a ViewPager. tab() moves the pager to a
 * page, waits until that page's list exists and shows a given text, and returns the view holding
 * that text. tap() climbs from a view to the nearest ancestor with a click handler and clicks it.
 * The attendee checks reuse AttendeeProfileTest's openProfile(), page() and star(). In the second
 * test, a handler that answers the favourites request with an error is registered before the main
 * screen loads.
 */
package com.norralix.brand2019.people;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;
import com.norralix.brand2019.AppDriver;
import com.norralix.brand2019.DetailAttendeeActivity;
import com.norralix.brand2019.DetailSpeakerActivity;
import com.norralix.brand2019.MapNorralixActivity;
import com.norralix.brand2019.NorralixTestRunner;
import com.norralix.brand2019.R;
import com.norralix.brand2019.exhibitor2.DetailExhibitor2Activity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The favourites, one tab per kind the event's menu has. */
@RunWith(NorralixTestRunner.class)
public class FavoritesTabsTest {

    /**
     * A new driver is built before each test and stopped after it.
     */
    private AppDriver app;

    @Before
    public void start() {
        app = new AppDriver();
    }

    @After
    public void stop() {
        app.stop();
    }

    private View tab(MapNorralixActivity main, int index, int list, String shown) {
        ((ViewPager) main.findViewById(R.id.viewpagerFavorite)).setCurrentItem(index);
        app.idle(200);
        // The list id is looked up again on each poll because the list only exists once its page
        // has been created. The null check covers the time before that.
        app.waitUntil(shown + " in its tab", () -> main.findViewById(list) != null && AppDriver.findText(main.findViewById(list), shown) != null);
        return AppDriver.findText(main.findViewById(list), shown);
    }

    private static void tap(View shown) {
        while (!shown.hasOnClickListeners()) shown = (View) shown.getParent();
        shown.performClick();
    }

    /**
     * The account's favourites kept on the server are listed in their tabs and open their
     * screens; an attendee taken out of the favourites on the profile is gone after the event is
     * loaded again.
     */
    @Test
    public void tabsListTheFavouritesAndOpenThem() {
        MapNorralixActivity main = app.mainScreen();
        app.openMenu("favorites");
        TabLayout tabs = main.findViewById(R.id.tabs_Favorites);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) titles.add(tabs.getTabAt(i).getText().toString());
        // The tabs must appear in exactly this order; the indexes passed to tab() below depend on
        // it.
        assertEquals(Arrays.asList("Attendees", "Agenda", "Sponsors", "Exhibitors", "Speakers"), titles);

        assertNotNull(tab(main, 2, R.id.recyclerSponsorFavorite, "Gold"));
        tap(tab(main, 3, R.id.recyclerExhibitorFavorite, "B04"));
        // For exhibitors and speakers, only the intent that was started is checked.
        assertEquals(DetailExhibitor2Activity.class.getName(), app.nextStarted().getComponent().getClassName());
        tap(tab(main, 4, R.id.recyclerSpeakerFavorite, "Hugo Brandt"));
        Intent speaker = app.nextStarted();
        assertEquals(DetailSpeakerActivity.class.getName(), speaker.getComponent().getClassName());

        tap(tab(main, 0, R.id.recyclerAttendeeFavorite, "Greta Holm"));
        app.next(DetailAttendeeActivity.class);
        // Waits for the profile page to show the company text before using page().
        app.waitUntil("Greta's profile", () -> AppDriver.findText(AttendeeProfileTest.page(), "Baltic Power") != null);
        // This attendee starts as a favourite, so the click takes the favourite out. The test
        // checks that the server row is gone and that the star turns empty.
        AttendeeProfileTest.page().findViewById(R.id.profile_attendee_favorite).performClick();
        app.waitUntil("the favourite taken out", () -> app.server.store().where("favorites", f -> f.get("content").getAsInt() == 1024).size() == 0);
        app.waitUntil("the star off", () -> AttendeeProfileTest.star(AttendeeProfileTest.page()) == R.drawable.ic_star_new_empty);
        app.back();

        MapNorralixActivity again = app.reload();
        app.openMenu("favorites");
        // With no attendee favourites left after reloading, the tab shows its empty-state view.
        app.waitUntil("no attendee favourite", () -> again.findViewById(R.id.no_attendee_favorite) != null
                && again.findViewById(R.id.no_attendee_favorite).isShown());
        // A favourite of another kind is unaffected.
        assertNotNull(tab(again, 4, R.id.recyclerSpeakerFavorite, "Hugo Brandt"));
    }

    /**
     * When the server could not give the favourites at loading, the first attendee marked is
     * still listed in the favourites tab.
     */
    @Test
    public void firstFavouriteWhenNoneWereLoaded() {
        // The favourites request answers with an error object holding a code and a message.
        // Registering this before mainScreen means loading gets the error.
        app.server.register("favorites.php:get_all", (params, store) -> {
            JsonObject error = new JsonObject();
            error.addProperty("code", 2);
            error.addProperty("message", "Favourites are not available");
            JsonObject reply = new JsonObject();
            reply.add("error", error);
            return reply;
        });
        MapNorralixActivity main = app.mainScreen();
        AttendeeProfileTest.openProfile(app, "Noor Haddad");
        AttendeeProfileTest.page().findViewById(R.id.profile_attendee_favorite).performClick();
        // Marking a favourite still reaches the server even though the first load failed.
        app.waitUntil("the favourite kept", () -> app.server.store().where("favorites", f -> f.get("content").getAsInt() == 1020).size() == 1);
        app.waitUntil("the star on", () -> AttendeeProfileTest.star(AttendeeProfileTest.page()) == R.drawable.ic_star_new);
        app.back();
        app.openMenu("favorites");
        // The attendee marked on the profile is listed in the attendee tab, even though the failed
        // load returned no favourites.
        assertNotNull(tab(main, 0, R.id.recyclerAttendeeFavorite, "Noor Haddad"));
    }
}
