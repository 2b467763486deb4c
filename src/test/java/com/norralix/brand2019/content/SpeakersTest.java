/*
 * Exercises the speakers menu end to end: the list and its search filter, the paged speaker detail
 * with its sessions, the favourite action and the chat action. The favourite check depends on
 * order. The stored favourites are read before the tap, and the pager moves to another speaker
 * before the server answers. The test then waits for the stored string to change, which shows the
 * favourite goes to the speaker shown at tap time. Server state is read back through the driver's
 * store.
 */
package com.norralix.brand2019.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;


import android.view.View;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.norralix.brand2019.AppDriver;
import com.norralix.brand2019.DetailSpeakerActivity;
import com.norralix.brand2019.MapNorralixActivity;
import com.norralix.brand2019.MapSpeakers2Fragment;
import com.norralix.brand2019.NorralixTestRunner;
import com.norralix.brand2019.R;
import com.norralix.brand2019.agenda.Agenda;
import com.norralix.brand2019.favorites.PreferencesFavs;
import com.norralix.brand2019.messages.MessageActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(NorralixTestRunner.class)
public class SpeakersTest {

    private AppDriver app;

    @Before
    public void start() {
        app = new AppDriver();
    }

    @After
    public void stop() {
        app.stop();
    }

    /** Speakers: list and search, a speaker's pages with their sessions, favourite, and chat with the speaker's attendee. */
    @Test
    public void speakersListSearchDetailFavouriteChat() {
        MapNorralixActivity main = app.mainScreen();
        MapSpeakers2Fragment list = (MapSpeakers2Fragment) app.openMenu("speakers");
        RecyclerView recycler = list.getView().findViewById(R.id.recyclerSpeakers);
        app.waitUntil("the speakers", () -> recycler.getAdapter().getItemCount() == 4);
        // The search box is the action view of the main activity's options menu item, reached
        // through Content.menu.
        SearchView search = (SearchView) Content.menu(main).findItem(R.id.action_search).getActionView();
        search.setQuery("brandt", false);
        // Idles before counting so the query has filtered the list; a count of 1 means one speaker
        // matches.
        app.idle(200);
        assertEquals(1, recycler.getAdapter().getItemCount());
        // Clearing the query must bring back all 4 rows.
        search.setQuery("", false);
        app.idle(200);
        assertEquals(4, recycler.getAdapter().getItemCount());
        app.clickText("Sofia Lindqvist");
        DetailSpeakerActivity detail = app.next(DetailSpeakerActivity.class);
        assertNotNull(AppDriver.findText(detail.getWindow().getDecorView(), "Baltic Power"));
        ViewPager pages = detail.findViewById(R.id.viewPagerDetailSpeaker);
        // Moving from the opened speaker to page 0 must retitle the activity with that page's
        // speaker.
        pages.setCurrentItem(0);
        assertEquals("paging back from the first speaker shows the last", "Ines", detail.getTitle().toString());
        pages.setCurrentItem(1);
        // The page view is captured once here and searched on each poll of the wait below.
        View page = Content.page(pages);
        app.waitUntil("the speaker's sessions", () -> AppDriver.findText(page, "Panel: community energy") != null);
        while (app.nextStarted() != null) ;
        app.clickText(detail, "Opening keynote: grids in 2030");
        // The click starts an activity whose intent carries the session as the serializable
        // "agenda" extra, and its id tells which session was opened.
        Agenda opened = (Agenda) app.nextStarted().getSerializableExtra("agenda");
        assertEquals(3001, opened.getId());
        // Snapshot taken before the tap; the wait below ends only when the stored string differs
        // from it.
        String favourites = PreferencesFavs.getFavSpeakers(detail);
        Content.tapMenu(detail, R.id.item_favorite_speaker);
        // Swiped back to Ines before the server answers: the favourite is still Sofia's.
        pages.setCurrentItem(0);
        assertEquals("Ines", detail.getTitle().toString());
        app.waitUntil("the favourite", () -> !PreferencesFavs.getFavSpeakers(detail).equals(favourites));
        // The id is appended after a comma: a snapshot of "2002" would become "2002,2001".
        assertEquals(favourites + ",2001", PreferencesFavs.getFavSpeakers(detail));
        // Exactly one speaker favourite with content 2001 and none with 2004 are stored. So the
        // favourite went to the speaker shown at tap time, not the one shown when the answer came.
        assertEquals(1, app.server.store().where("favorites", f -> f.get("type").getAsString().equals("speaker") && f.get("content").getAsInt() == 2001).size());
        assertEquals(0, app.server.store().where("favorites", f -> f.get("type").getAsString().equals("speaker") && f.get("content").getAsInt() == 2004).size());
        // Back on the second page before the chat action, so the chat opens with that speaker's
        // attendee account, user 1005.
        pages.setCurrentItem(1);
        Content.tapMenu(detail, R.id.item_chat_speaker);
        MessageActivity chat = app.next(MessageActivity.class);
        assertEquals(1005, chat.getIntent().getExtras().getInt("idUser"));
    }
}
