/*
 * Exercises the exhibitors screen, opened from the AppDriver main screen: the grid and its filter,
 * an exhibitor's page with favourite, logged web link, sessions and a product, a document behind a
 * consent box, and the team's meeting and chat buttons. Every test first calls grid(). It sets the
 * main field, waits for the four exhibitors and drains intents started while loading. Outcomes are
 * checked in the views, in started intents and in the driver's server store.
 */
package com.norralix.brand2019.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.norralix.brand2019.AppDriver;
import com.norralix.brand2019.MapNorralixActivity;
import com.norralix.brand2019.NorralixTestRunner;
import com.norralix.brand2019.R;
import com.norralix.brand2019.agenda.Agenda;
import com.norralix.brand2019.agenda.AgendaScreens;
import com.norralix.brand2019.exhibitor.FilterExhibitorActivity;
import com.norralix.brand2019.exhibitor2.DetailExhibitor2Activity;
import com.norralix.brand2019.exhibitor2.DetailExhibitorProductActivity;
import com.norralix.brand2019.exhibitor2.ExhibitorSessionActivity;
import com.norralix.brand2019.messages.MessageActivity;
import com.norralix.brand2019.SpeedMeetings.SPSession;
import com.norralix.brand2019.SpeedMeetings.SendSPRequestActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(NorralixTestRunner.class)
public class ExhibitorsTest {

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
     * Set only by grid(), so any test that uses it must call grid() first.
     */
    private MapNorralixActivity main;

    /** From the start to the exhibitors' grid, with its first-open loading chain. */
    private RecyclerView grid() {
        main = app.mainScreen();
        RecyclerView list = app.openMenu("exhibitors").getView().findViewById(R.id.listMapExhibitors);
        // The grid must hold all four exhibitors, so later counts and taps start from a full list.
        app.waitUntil("the exhibitors", () -> list.getAdapter().getItemCount() == 4);
        while (app.nextStarted() != null) ;
        return list;
    }

    /** Exhibitors: grid, filter by category sorted by stand, an exhibitor's page: favourite, logged web link, sessions, a product. */
    @Test
    public void exhibitorsFilterDetailFavouriteProduct() {
        RecyclerView list = grid();
        Content.tapMenu(main, R.id.menu_agenda_filter);
        FilterExhibitorActivity filter = app.next(FilterExhibitorActivity.class);
        app.clickText("Storage");
        app.clickText(main.getString(R.string.sort_stand));
        // The filter keeps the Storage category and sorts by stand number.
        app.click(R.id.agenda_filter_show);
        AgendaScreens.returnResult(app, main, filter);
        app.idle(300);
        assertEquals(2, list.getAdapter().getItemCount());
        // Of the two exhibitors left, the first row must show stand B09, which proves the list is
        // sorted by stand.
        assertNotNull("sorted by stand", AppDriver.findText(list.getLayoutManager().findViewByPosition(0), "B09"));
        // Stand C02 belongs to exhibitor 505, as the favourite and lead checks below show.
        app.clickText(main, "C02");
        DetailExhibitor2Activity detail = app.next(DetailExhibitor2Activity.class);
        Content.tapMenu(detail, R.id.item_favorite_exhibitor);
        // The favourite is stored with type "exhibitor" and content 505.
        app.waitUntil("the favourite", () -> app.server.store().where("favorites",
                f -> f.get("type").getAsString().equals("exhibitor") && f.get("content").getAsInt() == 505).size() == 1);
        View page = Content.page(detail.findViewById(R.id.viewPagerDetailExhibitor));
        page.findViewById(R.id.item_exhibitor_web).performClick();
        assertEquals("https://northwind.example", app.nextStarted().getDataString());
        // The web button opens the site and also logs an "exh_web" interaction. Its id_content is
        // stored as the string "505".
        app.waitUntil("the logged link", () -> app.server.store().where("interactions",
                i -> i.get("interaction_action").getAsString().equals("exh_web") && i.get("id_content").getAsString().equals("505")).size() == 1);
        app.waitUntil("the exhibitor's sessions", () -> AppDriver.findText(page, "Storage workshop: sizing home batteries") != null);
        app.clickText(detail, "Opening keynote: grids in 2030");
        // A session tap starts an intent whose Agenda extra carries session 3001.
        assertEquals(3001, ((Agenda) app.nextStarted().getSerializableExtra("agenda")).getId());
        app.clickText(detail, "Pit Store 40");
        DetailExhibitorProductActivity product = app.next(DetailExhibitorProductActivity.class);
        View shown = product.getWindow().getDecorView();
        // The product's categories are shown with two spaces on each side, and only that exact
        // text matches.
        app.waitUntil("the product's categories", () -> AppDriver.findText(shown, "  Software  ") != null);
        assertNotNull(AppDriver.findText(shown, "Heat Manager"));
        Content.tapMenu(product, R.id.item_favorite_exhibitor);
        // The product favourite is stored with type "product" and content 5051.
        app.waitUntil("the product favourite", () -> app.server.store().where("favorites",
                f -> f.get("type").getAsString().equals("product") && f.get("content").getAsInt() == 5051).size() == 1);
    }

    /** An exhibitor that asks for consent: its document opens only once the box is ticked; the lead is kept for the account. */
    @Test
    public void exhibitorConsentBeforeDocument() {
        grid();
        app.clickText(main, "C02");
        DetailExhibitor2Activity detail = app.next(DetailExhibitor2Activity.class);
        app.clickText(detail, "Pit storage datasheet");
        Dialog consent = app.dialog();
        consent.findViewById(R.id.exhibitor_lead_confirm).performClick();
        // With the box unticked, confirming must leave the consent dialog open.
        assertTrue("confirmed without the box ticked", consent.isShowing());
        ((CheckBox) consent.findViewById(R.id.exhibitor_lead_checkbox)).setChecked(true);
        consent.findViewById(R.id.exhibitor_lead_confirm).performClick();
        Intent open = app.nextStarted();
        assertEquals("http://media.events.example/docs/9010.pdf", open.getDataString());
        // The lead is stored for exhibitor 505 and the signed-in user 1001.
        app.waitUntil("the lead", () -> app.server.store().where("exhibitor_leads", l -> l.get("exhibitor").getAsInt() == 505
                && l.get("user").getAsInt() == 1001).size() == 1);
        app.back();
        app.clickText(main, "C02");
        DetailExhibitor2Activity again = app.next(DetailExhibitor2Activity.class);
        // The long idle gives the reopened page time to load before its document is tapped.
        app.idle(1500);
        app.clickText(again, "Pit storage datasheet");
        // The second tap opens the file straight away, without the consent dialog.
        assertEquals("the consent given is asked no more", "http://media.events.example/docs/9010.pdf", app.nextStarted().getDataString());
    }

    /** An exhibitor's team: my meeting at the stand is cancelled; then a member is written to and asked for a meeting. */
    @Test
    public void exhibitorMembersStandMeetingAndChat() {
        grid();
        app.clickText(main, "B04");
        DetailExhibitor2Activity detail = app.next(DetailExhibitor2Activity.class);
        View page = Content.page(detail.findViewById(R.id.viewPagerDetailExhibitor));
        // The cancel button is looked up and checked for null before isShown, because the page may
        // not have built it yet.
        app.waitUntil("my meeting at the stand", () -> page.findViewById(R.id.exhibitor_my_meeting_cancel) != null
                && page.findViewById(R.id.exhibitor_my_meeting_cancel).isShown());
        page.findViewById(R.id.exhibitor_my_meeting_cancel).performClick();
        ((AlertDialog) app.dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming the alert must set stored meeting 4191 to status 2.
        app.waitUntil("the meeting cancelled", () -> app.server.store().findById("mm_meetings", 4191).get("status").getAsInt() == 2);
        app.waitUntil("the member open to a new meeting", () -> page.findViewById(R.id.exhibitor_member_request_meeting) != null
                && page.findViewById(R.id.exhibitor_member_request_meeting).isShown());
        page.findViewById(R.id.exhibitor_member_send_message).performClick();
        // The message button opens a chat with team member 1006.
        assertEquals(1006, app.next(MessageActivity.class).getIntent().getExtras().getInt("idUser"));
        app.back();
        page.findViewById(R.id.exhibitor_member_request_meeting).performClick();
        app.next(ExhibitorSessionActivity.class);
        app.clickText("Storage matchmaking");
        SendSPRequestActivity request = app.next(SendSPRequestActivity.class);
        assertEquals(1006, request.getIntent().getIntExtra("user", 0));
        // The request goes to member 1006 in speed-meeting session 4101.
        assertEquals(4101, ((SPSession) request.getIntent().getSerializableExtra("session")).getId());
    }
}
