/*
 * Exercises the abstracts screen, opened from the AppDriver main screen: the list and its category
 * filter, an abstract's page with its document, favourite and chat, and the cards for meetings
 * with the author. Both tests open the "abstracts" menu entry and wait until three abstracts are
 * listed. They then drain the started intents, so each later nextStarted call returns only an
 * intent that the test itself caused. Outcomes are checked in the views and in the driver's server
 * store.
 */
package com.norralix.brand2019.content;

import static org.junit.Assert.assertEquals;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.norralix.brand2019.AppDriver;
import com.norralix.brand2019.MapNorralixActivity;
import com.norralix.brand2019.NorralixTestRunner;
import com.norralix.brand2019.R;
import com.norralix.brand2019.abstracts.DetailAbstractsActivity;
import com.norralix.brand2019.abstracts.FilterAbstractActivity;
import com.norralix.brand2019.agenda.AgendaScreens;
import com.norralix.brand2019.exhibitor2.ExhibitorSessionActivity;
import com.norralix.brand2019.messages.MessageActivity;
import com.norralix.brand2019.SpeedMeetings.SPListMeetingsActivity;
import com.norralix.brand2019.SpeedMeetings.SendSPRequestActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(NorralixTestRunner.class)
public class AbstractsTest {

    private AppDriver app;

    @Before
    public void start() {
        app = new AppDriver();
    }

    @After
    public void stop() {
        app.stop();
    }

    /** Abstracts: the list, filtered by a category, then one abstract with its document, favourite and author's chat. */
    @Test
    public void abstractsFilterDetailDocumentChat() {
        MapNorralixActivity main = app.mainScreen();
        View abstracts = app.openMenu("abstracts").getView();
        RecyclerView list = abstracts.findViewById(R.id.listMapExhibitors);
        // All three abstracts must be loaded first, so the count of two after filtering is taken
        // from a full list.
        app.waitUntil("the abstracts", () -> list.getAdapter().getItemCount() == 3);
        while (app.nextStarted() != null) ;
        Content.tapMenu(main, R.id.menu_agenda_filter);
        FilterAbstractActivity filter = app.next(FilterAbstractActivity.class);
        app.clickText("Posters");
        app.click(R.id.agenda_filter_show);
        // The filter screen's result reaches the main screen through AgendaScreens.returnResult.
        // The short idle lets the list redraw before it is counted.
        AgendaScreens.returnResult(app, main, filter);
        app.idle(300);
        assertEquals(2, list.getAdapter().getItemCount());
        app.clickText(main, "Grid-forming inverters in weak grids");
        DetailAbstractsActivity detail = app.next(DetailAbstractsActivity.class);
        View page = detail.getWindow().getDecorView();
        // The text "P01" on the page shows the abstract's details have loaded.
        app.waitUntil("the abstract", () -> AppDriver.findText(page, "P01") != null);
        app.clickText(detail, "Poster PDF");
        // The document link opens a bottom sheet. Its button starts the view intent that carries
        // the PDF's URL.
        View sheet = app.dialog().getWindow().getDecorView();
        sheet.findViewById(R.id.bottom_sheet_doc_button).performClick();
        Intent open = app.nextStarted();
        assertEquals("http://media.events.example/docs/9020.pdf", open.getDataString());
        Content.tapMenu(detail, R.id.item_favorite_exhibitor);
        // Exactly one stored abstract favourite proves the menu tap reached the server.
        app.waitUntil("the favourite stored", () -> app.server.store().array("abstract_favorites").size() == 1);
        detail.findViewById(R.id.exhibitor_open_chat_button).performClick();
        MessageActivity chat = app.next(MessageActivity.class);
        // The chat opens with user 1003, the abstract's author.
        assertEquals(1003, chat.getIntent().getExtras().getInt("idUser"));
    }

    /** Meeting an abstract's author: my pending meeting is cancelled, then one can be asked for; my own abstract lists my meetings. */
    @Test
    public void abstractAuthorMeetings() {
        MapNorralixActivity main = app.mainScreen();
        View abstracts = app.openMenu("abstracts").getView();
        app.waitUntil("the abstracts", () -> ((RecyclerView) abstracts.findViewById(R.id.listMapExhibitors)).getAdapter().getItemCount() == 3);
        while (app.nextStarted() != null) ;
        app.clickText(main, "Grid-forming inverters in weak grids");
        DetailAbstractsActivity detail = app.next(DetailAbstractsActivity.class);
        ViewPager pager = detail.findViewById(R.id.viewPagerDetailExhibitor);
        View page = Content.page(pager);
        // While a meeting with the author is pending, the page shows a cancel button.
        app.waitUntil("my meeting with the author", () -> page.findViewById(R.id.exhibitor_my_meeting_cancel).isShown());
        page.findViewById(R.id.exhibitor_my_meeting_cancel).performClick();
        ((AlertDialog) app.dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming must set stored meeting 4201 to status 2, and the page must then offer the
        // ask-meeting card in place of the cancel button.
        app.waitUntil("the meeting cancelled", () -> app.server.store().findById("mm_meetings", 4201).get("status").getAsInt() == 2
                && page.findViewById(R.id.exhibitor_ask_meeting_card).isShown());
        page.findViewById(R.id.exhibitor_ask_meeting_button).performClick();
        app.next(ExhibitorSessionActivity.class);
        app.clickText("Storage matchmaking");
        // The speed-meeting request is addressed to the author, user 1003.
        assertEquals(1003, app.next(SendSPRequestActivity.class).getIntent().getIntExtra("user", 0));
        app.back();
        app.back();
        // After two steps back from the request and session screens, page 0 of the pager is made
        // current to show my own abstract.
        pager.setCurrentItem(0);
        // Content.page is read again at every check, because the page in view changes with
        // setCurrentItem and may not be built yet.
        app.waitUntil("my meetings on my abstract", () -> Content.page(pager) != null
                && Content.page(pager).findViewById(R.id.exhibitor_show_meeting_card).isShown());
        Content.page(pager).findViewById(R.id.exhibitor_show_meeting_button).performClick();
        app.next(ExhibitorSessionActivity.class);
        app.clickText("Storage matchmaking");
        // The meetings list opens with screen extra 2.
        assertEquals(2, app.next(SPListMeetingsActivity.class).getIntent().getIntExtra("screen", 0));
    }
}
