package com.norralix.brand2019.people;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.norralix.brand2019.AppDriver;
import com.norralix.brand2019.DetailAttendeeActivity;
import com.norralix.brand2019.MapExploreFragment;
import com.norralix.brand2019.MapNorralixActivity;
import com.norralix.brand2019.MeetmapFragment;
import com.norralix.brand2019.NorralixTestRunner;
import com.norralix.brand2019.R;
import com.norralix.brand2019.SearchActivity;
import com.norralix.brand2019.api.PreferencesNorralix;
import com.norralix.brand2019.dynamicFilter.FilterAttendeeTags;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

/** Browse the attendees: the list, search, the dynamic-field filter; the bubble map and new attendees. */
@RunWith(NorralixTestRunner.class)
public class ExploreTest {

    private AppDriver app;

    @Before
    public void start() {
        app = new AppDriver();
    }

    @After
    public void stop() {
        app.stop();
    }

    /**
     * The list holds the validated, active, non-VIP attendees, highest order first; search by name,
     * accents aside, opens the profile; a filter on an option keeps those who chose it, and closing
     * the bar brings all back.
     */
    @Test
    public void listSearchAndFilter() {
        MapNorralixActivity main = app.mainScreen();
        View list = app.openMenu("explore").getView();
        app.waitUntil("the attendees listed", () -> MapExploreFragment.attendesView.size() == 21);
        List<Integer> ids = PeopleScreens.ids(MapExploreFragment.attendesView);
        assertEquals(Arrays.asList(1007, 1020, 1021), ids.subList(5, 8));
        assertEquals(1038, (int) ids.get(20));
        // VIP, deactivated, not validated, pending: not listed.
        for (int hidden : new int[]{1005, 1028, 1031, 1029, 1032, 1008}) assertFalse(ids.contains(hidden));
        app.waitUntil("rows shown", () -> AppDriver.findText(list, "Tom Becker") != null);

        PeopleScreens.menu(app, main, R.id.map_search);
        app.next(SearchActivity.class);
        app.type(R.id.attendeeSearch, "chloe");
        assertEquals(Arrays.asList(1026), PeopleScreens.ids(SearchActivity.arrayListSearch));
        app.type(R.id.attendeeSearch, "Chloé");
        assertEquals(Arrays.asList(1026), PeopleScreens.ids(SearchActivity.arrayListSearch));
        app.type(R.id.attendeeSearch, "tanaka");
        assertEquals(Arrays.asList(1022), PeopleScreens.ids(SearchActivity.arrayListSearch));
        PeopleScreens.tapRow(app, app.current().findViewById(R.id.listSearch), "Yuki Tanaka");
        DetailAttendeeActivity detail = app.next(DetailAttendeeActivity.class);
        app.waitUntil("Yuki's profile", () -> AppDriver.findText(detail.getWindow().getDecorView(), "Yuki Tanaka") != null);
        app.back();
        app.back();

        PeopleScreens.menu(app, main, R.id.map_filtrar);
        FilterAttendeeTags filter = app.next(FilterAttendeeTags.class);
        app.clickText("Storage");
        PeopleScreens.menu(app, filter, R.id.filter_attendee);
        PeopleScreens.backWithResult(app);
        assertEquals(Arrays.asList(1002, 1003, 1006, 1023, 1025, 1027, 1034, 1038), PeopleScreens.sortedIds(MapExploreFragment.attendesView));
        TextView results = main.findViewById(R.id.filter_results);
        assertTrue(results.isShown());
        assertTrue(results.getText().toString().startsWith("8 "));

        app.click(R.id.hideFilters);
        assertEquals(21, MapExploreFragment.attendesView.size());
        assertFalse(main.findViewById(R.id.layoutFilterList).isShown());
    }

    /**
     * Where the event has no home, the attendees are a bubble map of the non-sponsors, switched to
     * the list and back from the toolbar; a bubble, named with its accents, opens the profile.
     * Someone who registers later is found by the two-minute poll, announced on the map, and listed
     * by the banner.
     */
    @Test
    @Config(qualifiers = "h1600dp") // the event list shows the fourth event without scrolling
    public void bubbleMapAndNewAttendees() {
        MapNorralixActivity main = app.mainScreen("noor.haddad@mail.example", "People-1020", "Hydrogen Futures Summit 2027");
        assertTrue(app.openMenu("explore") instanceof MeetmapFragment);
        PeopleScreens.menu(app, main, R.id.change_to_list);
        assertTrue(app.shown() instanceof MapExploreFragment);
        PeopleScreens.menu(app, main, R.id.change_to_bubbles);
        assertTrue(app.shown() instanceof MeetmapFragment);
        FrameLayout bubbles = main.findViewById(R.id.meetmapLayout);
        assertEquals(7 * 3 + 1, bubbles.getChildCount());
        assertEquals(null, AppDriver.findText(bubbles, "Rafael"));
        // The bubbles show names and companies as the attendees gave them.
        assertTrue(AppDriver.findText(bubbles, "Chloé") != null && AppDriver.findText(bubbles, "Café Solar") != null);
        View yuki = AppDriver.findText(bubbles, "Yuki");
        bubbles.getChildAt(bubbles.indexOfChild(yuki) - 1).performClick();
        DetailAttendeeActivity detail = app.next(DetailAttendeeActivity.class);
        app.waitUntil("Yuki's profile", () -> AppDriver.findText(detail.getWindow().getDecorView(), "Yuki Tanaka") != null);
        app.back();

        JsonObject reg = app.server.store().where("registrations", r -> r.get("user").getAsInt() == 1020).get(0).getAsJsonObject();
        reg.addProperty("user", 1039);
        reg.addProperty("event", 6610);
        app.server.store().tx(data -> { data.getAsJsonArray("registrations").add(reg); return null; });
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        app.waitUntil("the new attendee counted", () -> PreferencesNorralix.getNewAtteCount(main) == 1);

        app.openMenu("explore");
        TextView news = main.findViewById(R.id.map_news_text);
        assertTrue(news.isShown());
        assertEquals("1 " + main.getString(R.string.new_attendees), news.getText().toString());
        news.performClick();
        app.idle(300);
        app.waitUntil("the list", () -> app.shown() instanceof MapExploreFragment && MapExploreFragment.attendesView.size() == 9);
        assertTrue(PeopleScreens.ids(MapExploreFragment.attendesView).contains(1039));
    }
}
