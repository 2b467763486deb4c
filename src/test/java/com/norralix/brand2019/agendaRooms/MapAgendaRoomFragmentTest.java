/*
 * setUp sets the event's agenda layout to 25 in the server's store before any screen loads, so the
 * agenda menu entry opens the room view. agenda() loads the main screen, checks the fragment type
 * and waits for the first session. list() and text() read views from main, so they only work after
 * agenda(). The tests step through rooms and days, open a room's stage and go back, and filter the
 * sessions by category.
 */
package com.norralix.brand2019.agendaRooms;

import static com.norralix.brand2019.agenda.AgendaScreens.row;
import static com.norralix.brand2019.agenda.AgendaScreens.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.norralix.brand2019.AppDriver;
import com.norralix.brand2019.MapNorralixActivity;
import com.norralix.brand2019.NorralixTestRunner;
import com.norralix.brand2019.R;
import com.norralix.brand2019.agenda.AgendaScreens;
import com.norralix.brand2019.agenda.FilterAgendaActivity;
import com.norralix.brand2019.agendaStream.AgendaDetailStreamFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

/** The agenda by room, when the event's agenda layout is 25. */
@RunWith(NorralixTestRunner.class)
@Config(qualifiers = "w360dp-h1400dp")
public class MapAgendaRoomFragmentTest {

    private AppDriver app;
    private MapNorralixActivity main;

    @Before
    public void setUp() {
        app = new AppDriver();
        JsonObject layout = new JsonObject();
        layout.addProperty("layout_agenda", 25);
        // The store must be changed before mainScreen() loads the event; after that the chain has
        // already read the layout.
        app.server.store().update("meetmaps", 6607, layout);
    }

    @After
    public void tearDown() {
        app.stop();
    }

    private View list() {
        return main.findViewById(R.id.recycler_agenda_room);
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private void agenda() {
        main = app.mainScreen();
        assertTrue(app.openMenu("agenda") instanceof MapAgendaRoomFragment);
        // Waits for the first session, so later shows() checks run against a list that has loaded.
        row(app, this::list, "Opening keynote: grids in 2030");
    }

    /** Day and room arrows step through the sessions of each room; a session opens its room's stage, and back returns. */
    @Test
    public void agendaByRoomStepsThroughDaysAndRooms() {
        agenda();
        assertEquals("Main hall", text(R.id.room_text));
        // The date label ends in day/month, here 12/05 for the first day.
        assertTrue(text(R.id.date_text).endsWith("12/05"));
        assertTrue(shows(this::list, "Panel: community energy"));
        assertFalse(shows(this::list, "Storage workshop: sizing home batteries"));

        app.click(R.id.room_right);
        assertEquals("Workshop room", text(R.id.room_text));
        row(app, this::list, "Storage workshop: sizing home batteries");
        app.click(R.id.date_right);
        assertTrue(text(R.id.date_text).endsWith("13/05"));
        row(app, this::list, "Workshop: heat pumps in district grids");
        // The event has two days, so on the second day the right date arrow is hidden but still
        // takes its space.
        assertEquals(View.INVISIBLE, main.findViewById(R.id.date_right).getVisibility());

        // Going back to the first room keeps the second day, where the closing remarks are.
        app.click(R.id.room_left);
        row(app, this::list, "Closing remarks").performClick();
        app.waitUntil("the room's stage", () -> app.shown() instanceof AgendaDetailStreamFragment);
        row(app, () -> main.getWindow().getDecorView(), "Opening keynote: grids in 2030");
        // Back from the stage returns to the rooms, past the loading screen that opened it.
        main.onBackPressed();
        // The fragment swap happens after the back press, so it is awaited rather than checked at
        // once.
        app.waitUntil("the rooms again", () -> app.shown() instanceof MapAgendaRoomFragment);
    }

    /** The filter keeps the sessions of one category, matched by id (Keynotes is 4, Workshops 14). */
    @Test
    public void filterKeepsTheChosenCategory() {
        agenda();
        app.click(R.id.room_right);
        row(app, this::list, "Storage workshop: sizing home batteries");
        app.click(R.id.menu_agenda_filter);
        FilterAgendaActivity filter = app.next(FilterAgendaActivity.class);
        // The room layout hides the meetings switch that the agenda by day shows.
        assertEquals(View.GONE, filter.findViewById(R.id.filter_agenda_meetings_layout).getVisibility());
        app.clickText("Keynotes");
        app.click(R.id.agenda_filter_show);
        AgendaScreens.returnResult(app, main, filter);
        // The filter result is applied asynchronously, so the test waits until the workshop
        // session is gone.
        app.waitUntil("the filtered room", () -> !shows(this::list, "Storage workshop: sizing home batteries"));
        // Back in the first room, the panel is still shown because it belongs to the Keynotes
        // category.
        main.findViewById(R.id.room_left).performClick();
        row(app, this::list, "Panel: community energy");
    }
}
