/*
 * Checks the delegates, companies and notes lists of the main screen against the served attendees,
 * driving the app through AppDriver and the PeopleScreens helpers. Each test opens a menu entry
 * and waits until the fragment's static list or adapter reaches an expected size. It then compares
 * attendee ids or row texts and follows rows into the profile, search and filter screens. The
 * notes test also writes a note, checks it in the server's store and loads the event again to see
 * it kept.
 */
package com.norralix.brand2019.people;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norralix.brand2019.AppDriver;
import com.norralix.brand2019.DetailAttendeeActivity;
import com.norralix.brand2019.MapDelegates2Fragment;
import com.norralix.brand2019.MapNorralixActivity;
import com.norralix.brand2019.MapNotesFragment;
import com.norralix.brand2019.NorralixTestRunner;
import com.norralix.brand2019.R;
import com.norralix.brand2019.SearchActivity;
import com.norralix.brand2019.dynamicFilter.FilterAttendeeTags;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The delegates, companies and notes lists made from the loaded attendees. */
@RunWith(NorralixTestRunner.class)
public class PeopleListsTest {

    /**
     * A new driver per test, so no screen or server state carries over; its server's store is read
     * and written directly by the notes test.
     */
    private AppDriver app;

    @Before
    public void start() {
        app = new AppDriver();
    }

    @After
    public void stop() {
        // JUnit runs this after every test, passed or failed, so a failing test still stops its
        // app.
        app.stop();
    }

    /**
     * Delegates are the validated attendees who are no speaker, sponsor or exhibitor; a row opens
     * the profile; the search and the filter look among delegates only; a filter shows its options
     * as chips.
     */
    @Test
    public void delegates() {
        // Kept because the delegate list, the chip list and the toolbar menus are all looked up on
        // this activity.
        MapNorralixActivity main = app.mainScreen();
        app.openMenu("delegates");
        // Eighteen is the full delegate count; the filter check at the end waits for the same
        // number to confirm the filter is gone.
        app.waitUntil("the delegates", () -> MapDelegates2Fragment.attendesView.size() == 18);
        List<Integer> ids = PeopleScreens.ids(MapDelegates2Fragment.attendesView);
        // Positions 3 to 5 of the shown order, so this checks the sort and not only membership.
        assertEquals(Arrays.asList(1007, 1020, 1021), ids.subList(3, 6));
        // Each of these ids is a loaded attendee that must be kept out of the delegates.
        for (int other : new int[]{1001, 1005, 1006, 1024, 1025, 1027, 1029, 1032}) assertFalse(ids.contains(other));
        assertTrue(ids.contains(1028));

        // The row's view only exists once scrolled into place, so the name can be clicked only
        // after this.
        PeopleScreens.scrollTo(app, main.findViewById(R.id.listMapDelegate), MapDelegates2Fragment.attendesView, "Omar Farouk");
        app.clickText("Omar Farouk");
        app.next(DetailAttendeeActivity.class);
        app.waitUntil("Omar's profile", () -> AppDriver.findText(AttendeeProfileTest.page(), "@Home Energy") != null);
        app.back();

        // The helper fails if the search item is missing or hidden before it selects it.
        PeopleScreens.menu(app, main, R.id.menu_delegates_search);
        app.next(SearchActivity.class);
        // One letter matches widely, so the check is that the excluded id stays out while a
        // delegate stays in.
        app.type(R.id.attendeeSearch, "e");
        assertFalse(PeopleScreens.ids(SearchActivity.arrayListSearch).contains(1024));
        assertTrue(PeopleScreens.ids(SearchActivity.arrayListSearch).contains(1028));
        app.back();

        PeopleScreens.menu(app, main, R.id.meu_delegates_filter);
        FilterAttendeeTags filter = app.next(FilterAttendeeTags.class);
        app.clickText("Solar");
        PeopleScreens.menu(app, filter, R.id.filter_attendee);
        // The filter screen's result is handed to the main screen by hand, which applies the
        // chosen tag.
        PeopleScreens.backWithResult(app);
        // Sorted, because only the set of filtered delegates is asserted, not its order.
        assertEquals(Arrays.asList(1020, 1021, 1028, 1033), PeopleScreens.sortedIds(MapDelegates2Fragment.attendesView));
        // Exactly one chip, showing the one tag that was picked.
        assertEquals(Arrays.asList("Solar"), PeopleScreens.texts(main.findViewById(R.id.listFilterDelegate), R.id.listSubrole));
        app.click(R.id.hideFiltersDelegate);
        app.waitUntil("all delegates again", () -> MapDelegates2Fragment.attendesView.size() == 18);
    }

    /** One row per company, accents folded ("Café" and "Cafe" are one), names starting with a sign last; none for a blank company. */
    @Test
    public void companies() {
        MapNorralixActivity main = app.mainScreen();
        app.openMenu("companies");
        RecyclerView list = main.findViewById(R.id.recycler_companies);
        app.waitUntil("the companies", () -> list.getAdapter().getItemCount() > 0);
        List<String> shown = new ArrayList<>();
        // Each position is scrolled to and given time to bind, since a view holder exists only for
        // laid-out rows.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            app.idle(50);
            shown.add(((TextView) list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.item_companies_name)).getText().toString());
        }
        // An exact match of fifteen names, so a duplicate or blank-company row would fail the
        // test.
        assertEquals(Arrays.asList("Baltic Power", "Cafe Solar", "City of Northport", "Costa Solar", "Eszaki Energia",
                "Grid Coop", "GridSense", "Helio Grid", "Northwind Storage", "Open Energy Week", "Solar Commons",
                "Thermo Store", "Tidal Works", "Volta Labs", "@Home Energy"), shown);
    }

    /**
     * The notes list holds the attendees the account wrote a note on (another account's note is
     * not there); a note written on a profile joins it, and both are there after the event is
     * loaded again; a row opens the profile.
     */
    @Test
    public void notes() {
        app.mainScreen();
        app.openMenu("notes");
        // Only one note shows, about attendee 1020; a note by another account must not be counted.
        app.waitUntil("the notes", () -> MapNotesFragment.notes.size() == 1);
        assertEquals(1020, MapNotesFragment.notes.get(0).getId());

        AttendeeProfileTest.openProfile(app, "Hana Novak");
        ((TextView) AttendeeProfileTest.page().findViewById(R.id.profile_attendee_note)).setText("Ask about thermal storage pilots");
        AttendeeProfileTest.page().findViewById(R.id.profile_attendee_save_note).performClick();
        // Waits until the server's notes table holds exactly one note about the attendee just
        // edited.
        app.waitUntil("the note kept", () -> app.server.store().where("notes", n -> n.get("about").getAsInt() == 1034).size() == 1);
        app.back();

        // Loading the event again means the list must come from stored notes, not from what was
        // kept in memory.
        app.reload();
        app.openMenu("notes");
        app.waitUntil("both notes", () -> MapNotesFragment.notes.size() == 2);
        // Read from the current activity, since the reload leaves a new main screen.
        ListView list = app.current().findViewById(R.id.listMapNotes);
        app.waitUntil("the note shown", () -> AppDriver.findText(list, "Ask about thermal storage pilots") != null);
        PeopleScreens.tapRow(app, list, "Hana Novak");
        app.next(DetailAttendeeActivity.class);
        app.waitUntil("Hana's profile", () -> "Ask about thermal storage pilots".equals(
                ((TextView) AttendeeProfileTest.page().findViewById(R.id.profile_attendee_note)).getText().toString()));
    }
}
