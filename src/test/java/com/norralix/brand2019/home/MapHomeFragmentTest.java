/*
 * Checks the home screen built from the event's menu rows. The expected tile count is derived from
 * the driver's server store. Tapping a tile's text must show that entry's fragment and set the
 * activity title. A second event, reached by signing in with another account, uses the layout home
 * fragment with its own recycler.
 */
package com.norralix.brand2019.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;
import com.norralix.brand2019.AppDriver;
import com.norralix.brand2019.MapContactFragment;
import com.norralix.brand2019.MapNorralixActivity;
import com.norralix.brand2019.NorralixTestRunner;
import com.norralix.brand2019.R;
import com.norralix.brand2019.agenda.MapAgendaFragment;
import com.norralix.brand2019.sections.MapSectionFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/** The home screen's tiles, one per served row marked for home, each opening its entry. */
@RunWith(NorralixTestRunner.class)
public class MapHomeFragmentTest {

    private AppDriver app;

    @Before
    public void startApp() {
        app = new AppDriver();
    }

    @After
    public void stopApp() {
        app.stop();
    }

    /** The home grid holds the event's home rows (social links aside); a tile opens its entry. */
    @Test
    public void homeTilesOpenTheirEntries() {
        MapNorralixActivity main = app.mainScreen();
        assertTrue(app.shown() instanceof MapHomeFragment);
        RecyclerView tiles = main.findViewById(R.id.recycler_view_home);
        // Counts the event's menu rows marked for home and not social: 5 rows at home, 1 of them
        // social, would give 4 tiles.
        int served = 0;
        for (JsonElement row : app.server.store().ofEvent("menus", AppDriver.EVENT))
            if (row.getAsJsonObject().get("at_home").getAsInt() == 1 && row.getAsJsonObject().get("social").getAsInt() == 0) served++;
        assertEquals(served, tiles.getAdapter().getItemCount());

        tap(tiles, "Contact");
        assertTrue(app.shown() instanceof MapContactFragment);
        assertEquals("Contact", main.getTitle().toString());

        // Returns to the home screen; the recycler is then looked up again rather than reusing the
        // earlier one.
        main.clickMenuMain();
        app.idle(300);
        tap(main.findViewById(R.id.recycler_view_home), "Practical guide");
        assertTrue(app.shown() instanceof MapSectionFragment);
        assertEquals("Practical guide", main.getTitle().toString());
    }

    /** An event whose layout is 2 gets the other home screen, with the same tiles. */
    @Test
    public void layoutTwoShowsTheLayoutHome() {
        // Signs in to the other event with its own account.
        MapNorralixActivity main = app.mainScreen("tom.becker@mail.example", "Wind-2027", "Grid Storage Workshop");
        assertTrue(app.shown() instanceof MapHomeLayoutFragment);
        RecyclerView tiles = main.findViewById(R.id.recycler_view_home_layout);
        assertEquals(3, tiles.getAdapter().getItemCount());

        tap(tiles, "Agenda");
        assertTrue(app.shown() instanceof MapAgendaFragment);
    }

    /**
     * Finds the tile's title text, climbs to the first clickable ancestor since the text itself
     * may not take clicks, and clicks it. It then idles 300 ms so the chosen fragment is shown
     * before the caller checks it.
     */
    private void tap(RecyclerView tiles, String title) {
        View tile = AppDriver.findText(tiles, title);
        assertNotNull("no tile " + title, tile);
        while (!tile.isClickable()) tile = (View) tile.getParent();
        tile.performClick();
        app.idle(300);
    }
}
