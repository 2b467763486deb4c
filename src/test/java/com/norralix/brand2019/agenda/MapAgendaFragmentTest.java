package com.norralix.brand2019.agenda;

import static com.norralix.brand2019.agenda.AgendaScreens.page;
import static com.norralix.brand2019.agenda.AgendaScreens.row;
import static com.norralix.brand2019.agenda.AgendaScreens.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;


import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.norralix.backend.Action;
import com.norralix.brand2019.AppDriver;
import com.norralix.brand2019.MapNorralixActivity;
import com.norralix.brand2019.NorralixTestRunner;
import com.norralix.brand2019.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The agenda by day, from the "agenda" menu entry. */
@RunWith(NorralixTestRunner.class)
@Config(qualifiers = "w360dp-h1400dp")
public class MapAgendaFragmentTest {

    private AppDriver app;
    private MapNorralixActivity main;

    @Before
    public void setUp() {
        app = new AppDriver();
    }

    @After
    public void tearDown() {
        app.stop();
    }

    private MapNorralixActivity agenda() {
        main = app.mainScreen();
        app.openMenu("agenda");
        TabLayout tabs = main.findViewById(R.id.tabs);
        app.waitUntil("the day tabs", () -> tabs.getTabCount() == 2);
        return main;
    }

    private View day() {
        return page(main.getSupportFragmentManager().findFragmentById(R.id.content_map), MapAgendaFragment.viewPager);
    }

    /**
     * Each day on its tab; a starred session is kept by the server and joins the seeded keynote in
     * "my" agenda; a limited session with places left is registered once confirmed.
     */
    @Test
    public void agendaByDayListsEachDayAndKeepsMyAgenda() {
        agenda();
        assertEquals("12", ((android.widget.TextView) ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(0).getCustomView().findViewById(R.id.agendaDayNumber)).getText().toString());
        row(app, this::day, "Opening keynote: grids in 2030");
        assertTrue(shows(this::day, "Panel: community energy"));
        assertFalse(shows(this::day, "Closing remarks"));

        row(app, this::day, "Panel: community energy").findViewById(R.id.agendaMy).performClick();
        app.waitUntil("the star to fill", () -> starred(row(app, this::day, "Panel: community energy")));
        assertEquals(1, app.server.store().where("favorites", f -> f.get("user").getAsInt() == 1001
                && f.get("type").getAsString().equals("session") && f.get("content").getAsInt() == 3003).size());

        app.click(R.id.menu_agenda_my);
        row(app, this::day, "Panel: community energy");
        assertTrue(shows(this::day, "Opening keynote: grids in 2030"));
        assertFalse(shows(this::day, "Storage workshop: sizing home batteries"));

        app.click(R.id.menu_agenda_all);
        row(app, this::day, "Storage workshop: sizing home batteries").findViewById(R.id.agendaLimited).performClick();
        androidx.appcompat.app.AlertDialog confirm = (androidx.appcompat.app.AlertDialog) app.dialog();
        assertEquals("Register for this session? Places are limited.",
                ((TextView) confirm.findViewById(android.R.id.message)).getText().toString());
        confirm.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        app.waitUntil("the registration kept", () -> app.server.store().where("favorites", f -> f.get("user").getAsInt() == 1001
                && f.get("type").getAsString().equals("session") && f.get("content").getAsInt() == 3002).size() == 1);
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(1).select();
        app.idle(300);
        row(app, this::day, "Closing remarks");
    }

    /**
     * The filter counts one category's sessions on the stored agenda; the days then list only them.
     * Reopened, it keeps the category when Show is pressed again.
     */
    @Test
    public void filterKeepsTheChosenCategory() {
        agenda();
        app.click(R.id.menu_agenda_filter);
        FilterAgendaActivity filter = app.next(FilterAgendaActivity.class);
        ((SwitchCompat) filter.findViewById(R.id.filter_agenda_switch_meetings)).setChecked(false);
        app.clickText("Keynotes");
        showKeynotes(filter);

        // Reopened, the filter shows the category chosen; Show without a tap keeps it.
        main.findViewById(R.id.menu_agenda_filter).performClick();
        showKeynotes(app.next(FilterAgendaActivity.class));
    }

    /** Show, once the filter counts the Keynotes' 4 sessions; the day then lists only keynotes. */
    private void showKeynotes(FilterAgendaActivity filter) {
        TextView show = filter.findViewById(R.id.agenda_filter_show);
        app.waitUntil("the count", () -> show.getText().toString().endsWith("(4)"));
        show.performClick();
        AgendaScreens.returnResult(app, main, filter);
        row(app, this::day, "Panel: community energy");
        assertFalse(shows(this::day, "Storage workshop: sizing home batteries"));
        assertTrue(shows(() -> main.findViewById(R.id.listFilterAgenda), "Keynotes"));
    }

    /** The account's accepted 1:1 meetings share their day with the sessions, open their popup, and the filter can hide them. */
    @Test
    public void acceptedMeetingsShareTheirDay() {
        agenda();
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(1).select();
        View meeting = row(app, this::day, "Meeting with Marco Silva");
        assertEquals("Storage matchmaking", ((TextView) meeting.findViewById(R.id.agendaLocation)).getText().toString());
        assertTrue(shows(this::day, "Meeting with Sofia Lindqvist"));
        meeting.performClick();
        android.app.Dialog popup = app.dialog();
        assertEquals("Community storage", ((TextView) popup.findViewById(R.id.detail_meeting_description)).getText().toString());
        popup.findViewById(R.id.detail_meeting_add_meeting).performClick();
        android.content.Intent calendar = app.nextStarted();
        assertEquals(android.content.Intent.ACTION_EDIT, calendar.getAction());
        assertEquals("Meeting with Marco Silva", calendar.getStringExtra("title"));
        // 10:30 to 10:50: the entry ends when the meeting does.
        assertEquals(20 * 60_000L, calendar.getLongExtra("endTime", 0) - calendar.getLongExtra("beginTime", 0));
        popup.dismiss();

        app.click(R.id.menu_agenda_filter);
        FilterAgendaActivity filter = app.next(FilterAgendaActivity.class);
        ((SwitchCompat) filter.findViewById(R.id.filter_agenda_switch_meetings)).setChecked(false);
        app.click(R.id.agenda_filter_show);
        AgendaScreens.returnResult(app, main, filter);
        row(app, this::day, "Hands-on: battery cell testing");
        assertFalse(shows(this::day, "Meeting with Marco Silva"));
    }

    /** In the one-list mode (agenda_all_in 1) every day's sessions share one list, each day under its date card. */
    @Test
    @Config(qualifiers = "w360dp-h3000dp")
    public void oneListModeShowsEveryDayUnderItsDate() {
        JsonObject allIn = new JsonObject();
        allIn.addProperty("agenda_all_in", 1);
        app.server.store().update("meetmaps", 6607, allIn);
        main = app.mainScreen();
        app.openMenu("agenda");
        row(app, this::day, "Opening keynote: grids in 2030");
        row(app, this::day, "Closing remarks");
        assertTrue(shows(this::day, "Thursday, May 13"));
        assertEquals(View.GONE, main.findViewById(R.id.tabs).getVisibility());
    }

    /** A pull re-runs the loading chain: a session the server added since shows up. */
    @Test
    public void pullToRefreshLoadsTheServersChanges() {
        agenda();
        JsonObject keynote = app.server.store().findById("sessions", 3001);
        keynote.addProperty("id", 3009);
        keynote.addProperty("name", "Lightning talks");
        keynote.addProperty("time_start", "16:00:00");
        keynote.addProperty("time_end", "16:45:00");
        app.server.store().put("sessions", keynote);

        AppDriver.pull(main.findViewById(R.id.swipeRefreshAgenda));
        row(app, this::day, "Lightning talks");
    }

    static boolean starred(View row) {
        ImageView star = row.findViewById(R.id.agendaMy);
        return shadowOf(star.getDrawable()).getCreatedFromResId() == R.drawable.ic_star_new;
    }

    private void refuseChannels() {
        app.server.register("board_get_channels", (p, s) -> {
            JsonObject refused = Action.results(new JsonArray());
            refused.addProperty("error", 1);
            refused.addProperty("error_name", "Channels are closed");
            return refused;
        });
    }

    /** The server refusing the channels tells the user and the chain still loads the agenda. */
    @Test
    public void channelsErrorIsToldAndTheAgendaStillLoads() {
        refuseChannels();
        agenda();
        row(app, this::day, "Opening keynote: grids in 2030");
        assertEquals("Channels are closed", ShadowToast.getTextOfLatestToast());
    }

    /** The exhibitors' first load runs the same chain: the refusal is told and the exhibitors still show. */
    @Test
    public void channelsErrorIsToldAndTheExhibitorsStillLoad() {
        refuseChannels();
        main = app.mainScreen();
        RecyclerView exhibitors = app.openMenu("exhibitors").getView().findViewById(R.id.listMapExhibitors);
        app.waitUntil("the exhibitors", () -> exhibitors.getAdapter().getItemCount() > 0);
        assertEquals("Channels are closed", ShadowToast.getTextOfLatestToast());
    }
}
