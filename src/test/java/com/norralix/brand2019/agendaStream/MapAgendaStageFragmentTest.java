/*
 * Checks the stage screen reached from two agenda rows: row 106 gives a session's stage with four
 * tabs, links to its speaker and sponsor, and a bookmark toggled against the store's favorites and
 * seen in the favourites menu; row 108 gives a room's stage without a bookmark whose session
 * changes on socket events. Both tests go through stage(), which checks that the row opened a
 * MapAgendaStageFragment before waiting for the AgendaDetailStreamFragment it shows.
 */
package com.norralix.brand2019.agendaStream;

import static com.norralix.brand2019.agenda.AgendaScreens.openRow;
import static com.norralix.brand2019.agenda.AgendaScreens.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;
import com.norralix.backend.BackendServer;
import com.norralix.brand2019.AppDriver;
import com.norralix.brand2019.DetailSpeakerActivity;
import com.norralix.brand2019.DetailSponsorActivity;
import com.norralix.brand2019.MapNorralixActivity;
import com.norralix.brand2019.NorralixTestRunner;
import com.norralix.brand2019.R;
import com.norralix.brand2019.model.Speaker;
import com.norralix.brand2019.model.Sponsor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

/** The stage of a session ("Main stage", menu type 7) and of a room ("Stage channel", type 9). */
@RunWith(NorralixTestRunner.class)
@Config(qualifiers = "w360dp-h1400dp")
public class MapAgendaStageFragmentTest {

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

    /**
     * The whole window, so rows in any tab or header can be found.
     */
    private View screen() {
        return main.getWindow().getDecorView();
    }

    private AgendaDetailStreamFragment stage(int row) {
        main = app.mainScreen();
        // openRow must hand back a MapAgendaStageFragment, yet what callers get is the
        // AgendaDetailStreamFragment shown afterwards.
        assertTrue(openRow(app, row) instanceof MapAgendaStageFragment);
        app.waitUntil("the session's stage", () -> app.shown() instanceof AgendaDetailStreamFragment);
        return (AgendaDetailStreamFragment) app.shown();
    }

    /** The keynote's stage: info tab with its speakers and sponsors; its bookmark is kept by the server and shows in the favourites. */
    @Test
    @SuppressWarnings("unchecked")
    public void sessionStageShowsItsInfoAndKeepsTheBookmark() {
        stage(106);
        TabLayout tabs = main.findViewById(R.id.agenda_detail_tabs);
        assertEquals(4, tabs.getTabCount());
        row(app, this::screen, "Opening keynote: grids in 2030");
        // Filtered by content 3001 only, so a presence row of any user counts.
        app.waitUntil("the opening to be told", () -> app.server.store().where("page_presence", p -> p.get("content").getAsInt() == 3001).size() == 1);

        row(app, this::screen, "Sofia Lindqvist").performClick();
        // The started intents are read rather than run, so the checks are on the target class and
        // the first element of each list extra.
        Intent speaker = app.nextStarted();
        assertEquals(DetailSpeakerActivity.class.getName(), speaker.getComponent().getClassName());
        assertEquals(2001, ((ArrayList<Speaker>) speaker.getSerializableExtra("listaSpeakers")).get(0).getId());
        RecyclerView sponsors = main.findViewById(R.id.recycler_detail_agenda_sponsors);
        // The sponsor list's first child is expected to carry sponsor 401 in its intent.
        sponsors.getChildAt(0).performClick();
        Intent sponsor = app.nextStarted();
        assertEquals(DetailSponsorActivity.class.getName(), sponsor.getComponent().getClassName());
        assertEquals(401, ((ArrayList<Sponsor>) sponsor.getSerializableExtra("listaSponsors")).get(0).getId());

        // The keynote is among the account's seeded favourites: its star comes off, then back.
        app.click(R.id.item_agenda_bookmark_activated);
        // The filled and empty stars are different views, so the swap is awaited by the empty one
        // appearing.
        app.waitUntil("the empty star", () -> main.findViewById(R.id.item_agenda_bookmark) != null);
        assertEquals(0, app.server.store().where("favorites", f -> f.get("user").getAsInt() == 1001
                && f.get("type").getAsString().equals("session") && f.get("content").getAsInt() == 3001).size());
        // Clicking the empty star must add back exactly one favorite row of type session for 3001.
        app.click(R.id.item_agenda_bookmark);
        app.waitUntil("the filled star", () -> main.findViewById(R.id.item_agenda_bookmark_activated) != null);
        assertEquals(1, app.server.store().where("favorites", f -> f.get("user").getAsInt() == 1001
                && f.get("type").getAsString().equals("session") && f.get("content").getAsInt() == 3001).size());

        Fragment favourites = app.openMenu("favorites");
        app.clickText("Agenda");
        // The favourites screen's Agenda tab must list the bookmarked keynote again.
        row(app, () -> favourites.getView(), "Opening keynote: grids in 2030");
    }

    /** A room's stage shows the session live in it, in room mode (no bookmark), and follows the live session the organiser sets. */
    @Test
    public void roomStageFollowsItsLiveSession() {
        stage(108);
        row(app, this::screen, "Opening keynote: grids in 2030");
        // Room mode shows the streaming view and has no bookmark view at all, hence the null
        // lookup.
        assertEquals(View.VISIBLE, main.findViewById(R.id.detail_agenda_streaming_youtube).getVisibility());
        assertEquals(null, main.findViewById(R.id.item_agenda_bookmark));

        // The organiser's side puts the panel live in the main hall, then ends it.
        BackendServer.socket().emit("session_live_received_6607", live(3003, 1));
        // After live(3003, 1) the stage shows the panel in place of the keynote.
        row(app, this::screen, "Panel: community energy");
        BackendServer.socket().emit("session_live_received_6607", live(0, 0));
        // Session 0 with live 0 leaves the room without a session, shown by the empty_rooms text.
        row(app, this::screen, main.getString(R.string.empty_rooms));
    }

    /**
     * Builds the socket payload; room_id is always 1.
     */
    private static JsonObject live(int session, int live) {
        JsonObject o = new JsonObject();
        o.addProperty("session", session);
        o.addProperty("live", live);
        o.addProperty("room_id", 1);
        return o;
    }
}
