/*
 * Tests the interactive maps screen: its tabs (one per map), each map's points, the sessions a
 * point lists and what tapping a session does. The agenda is opened first and its two tabs
 * awaited, so the sessions at a map point come from the agenda the app has already loaded. Row
 * lookups go through AgendaScreens helpers given a supplier of the root view. The class-level
 * qualifiers give every test a tall, narrow screen.
 */
package com.norralix.brand2019.iMaps;

import static com.norralix.brand2019.agenda.AgendaScreens.openRow;
import static com.norralix.brand2019.agenda.AgendaScreens.row;
import static com.norralix.brand2019.agenda.AgendaScreens.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.norralix.brand2019.AppDriver;
import com.norralix.brand2019.MapNorralixActivity;
import com.norralix.brand2019.NorralixTestRunner;
import com.norralix.brand2019.R;
import com.norralix.brand2019.agenda.Agenda;
import com.norralix.brand2019.agenda.AgendaInteractiveMap;
import com.norralix.brand2019.agendaStream.AgendaDetailStreamActivity;
import com.norralix.brand2019.agendaStream.AgendaDetailStreamFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

/** The interactive maps ("imaps" menu entry), a point's sessions and a session's location. */
@RunWith(NorralixTestRunner.class)
@Config(qualifiers = "w360dp-h1400dp")
public class MapPageriMapFragmentTest {

    private AppDriver app;
    /**
     * Set by each test from mainScreen and read by screen().
     */
    private MapNorralixActivity main;

    @Before
    public void setUp() {
        app = new AppDriver();
    }

    @After
    public void tearDown() {
        app.stop();
    }

    private View screen() {
        return main.getWindow().getDecorView();
    }

    /**
     * Each map on its tab; a point lists the stored agenda's sessions held there, which open their
     * detail after the day list's checks (a full session does not open).
     */
    @Test
    public void mapPointListsItsSessions() {
        main = app.mainScreen();
        app.openMenu("agenda");
        // Waits for the agenda's 2 tabs before opening the maps, so its sessions are loaded for
        // the points.
        app.waitUntil("the agenda", () -> ((TabLayout) main.findViewById(R.id.tabs)).getTabCount() == 2);
        app.openMenu("imaps");
        TabLayout tabs = main.findViewById(R.id.imap_tabs);
        app.waitUntil("the maps", () -> tabs.getTabCount() == 2);
        assertEquals("Outdoor area", tabs.getTabAt(1).getText().toString());

        // Child fragment 0 of the maps pager holds the first map's view.
        View map = ((MapPageriMapFragment) app.shown()).getChildFragmentManager().getFragments().get(0).getView();
        // Tapping point 2 lists its room and the sessions held there; a session held elsewhere
        // stays absent.
        row(app, () -> map, "2").performClick();
        row(app, () -> map, "Workshop room");
        row(app, () -> map, "Storage workshop: sizing home batteries");
        assertFalse(shows(() -> map, "Opening keynote: grids in 2030"));

        row(app, () -> map, "Workshop: heat pumps in district grids").performClick();
        // The started intent targets the stream detail activity and carries session 3007 in its
        // "agenda" extra.
        Intent detail = app.nextStarted();
        assertEquals(AgendaDetailStreamActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(3007, ((Agenda) detail.getSerializableExtra("agenda")).getId());

        tabs.getTabAt(1).select();
        // After the second tab is selected, child fragment 1 holds the outdoor map's view.
        View outdoor = ((MapPageriMapFragment) app.shown()).getChildFragmentManager().getFragments().get(1).getView();
        row(app, () -> outdoor, "A").performClick();
        while (app.nextStarted() != null) ;
        row(app, () -> outdoor, "Site visit: offshore substation").performClick();
        // A full session shows the full-session error in a dialog and starts no activity.
        assertEquals(main.getString(R.string.agenda_limited_full_error),
                ((TextView) app.dialog().findViewById(android.R.id.message)).getText().toString());
        assertNull(app.nextStarted());
    }

    /** The "Floor plan" row shows its one map; a session's location opens the map holding its point, at that point. */
    @Test
    public void sessionLocationOpensItsMapPoint() {
        main = app.mainScreen();
        // Opens the floor plan entry; with only one map the tab strip is hidden.
        openRow(app, 107);
        app.waitUntil("the floor plan", () -> ((TabLayout) main.findViewById(R.id.imap_tabs)).getTabCount() == 1);
        assertEquals(View.GONE, main.findViewById(R.id.imap_tabs).getVisibility());
        // Leads to a session's detail fragment, which is awaited before its location button is
        // tapped.
        openRow(app, 106);
        app.waitUntil("the session's stage", () -> app.shown() instanceof AgendaDetailStreamFragment);
        app.click(R.id.item_agenda_location);
        AgendaInteractiveMap location = app.next(AgendaInteractiveMap.class);
        View root = location.getWindow().getDecorView();
        // The location screen shows the session's point and the sessions held there, this one
        // included.
        row(app, () -> root, "Main hall");
        row(app, () -> root, "Opening keynote: grids in 2030");
        row(app, () -> root, "Panel: community energy");
    }
}
