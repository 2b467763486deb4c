/*
 * Covers a paid masterclass on the agenda's second day: a refused payment leaves it locked, its
 * speaker's page shows the same no-access notice, and a payment placed in the store before loading
 * lets it open. agenda() opens the agenda, waits for both day tabs, selects the second and returns
 * the masterclass row. masterclass() can be called again later to find that row afresh.
 */
package com.norralix.brand2019.agenda;

import static com.norralix.brand2019.agenda.AgendaScreens.page;
import static com.norralix.brand2019.agenda.AgendaScreens.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;
import com.norralix.brand2019.AppDriver;
import com.norralix.brand2019.DetailSpeakerActivity;
import com.norralix.brand2019.MapNorralixActivity;
import com.norralix.brand2019.NorralixTestRunner;
import com.norralix.brand2019.R;
import com.norralix.brand2019.agendaStream.AgendaDetailStreamActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** A paid session in the agenda and its ticket, through the payment service's stand-in. */
@RunWith(NorralixTestRunner.class)
@Config(qualifiers = "w360dp-h1400dp")
public class AgendaPaymentActivityTest {

    private AppDriver app;
    /**
     * Set by agenda() or by the test itself; masterclass() and the assertions on notice texts need
     * it to be set first.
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

    /** The agenda on its second day, where the paid masterclass is. */
    private View agenda() {
        main = app.mainScreen();
        app.openMenu("agenda");
        TabLayout tabs = main.findViewById(R.id.tabs);
        // The tabs fill in asynchronously, so the test waits for both before selecting index 1.
        app.waitUntil("the day tabs", () -> tabs.getTabCount() == 2);
        tabs.getTabAt(1).select();
        return masterclass();
    }

    private View masterclass() {
        // The root is looked up again on every poll, because the pager's current page fragment may
        // not exist yet or may be rebuilt.
        return row(app, () -> page(main.getSupportFragmentManager().findFragmentById(R.id.content_map), MapAgendaFragment.viewPager),
                "Masterclass: grid tariffs");
    }

    /** Buying the ticket is refused by the payment service: the session stays without access. */
    @Test
    public void paidSessionStaysClosedWhenThePaymentIsRefused() {
        TextView ticket = agenda().findViewById(R.id.agendaLimited);
        // Before any payment, the row offers the ticket with this label, taken from the app's own
        // text.
        assertEquals("Comprar entrada a sesión", ticket.getText().toString());
        ticket.performClick();
        AgendaPaymentActivity payment = app.next(AgendaPaymentActivity.class);
        assertEquals("Masterclass: grid tariffs", ((TextView) payment.findViewById(R.id.agenda_payment_name)).getText().toString());
        app.click(R.id.agenda_payment_pay);
        TextView status = payment.findViewById(R.id.agenda_payment_status);
        app.waitUntil("the payment's answer", () -> status.getVisibility() == View.VISIBLE);
        assertEquals("Payment is not available: the session has not been paid.", status.getText().toString());
        // The failed attempt is still recorded by the server, once, for session 3005.
        assertEquals(1, app.server.store().where("payment_attempts", a -> a.get("session").getAsInt() == 3005).size());
        app.click(R.id.agenda_payment_close);

        // The row is found again after the payment screen closes, and a tap on it now shows the
        // no-access dialog instead of opening the session.
        masterclass().performClick();
        app.waitUntil("the no-access notice", () -> ShadowDialog.getLatestDialog() != null);
        assertEquals(main.getString(R.string.agenda_no_access),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
    }

    /** From its speaker's page too, the masterclass not bought shows the no-access notice and does not open. */
    @Test
    public void paidSessionStaysClosedFromTheSpeakersPage() {
        main = app.mainScreen();
        app.openMenu("speakers");
        app.waitUntil("the speakers", () -> AppDriver.findText(main.getWindow().getDecorView(), "Amara Diallo") != null);
        app.clickText("Amara Diallo");
        DetailSpeakerActivity speaker = app.next(DetailSpeakerActivity.class);
        while (app.nextStarted() != null) ;
        row(app, () -> speaker.getWindow().getDecorView(), "Masterclass: grid tariffs").performClick();
        assertEquals(main.getString(R.string.agenda_no_access),
                ((TextView) app.dialog().findViewById(android.R.id.message)).getText().toString());
        // No screen opens for the locked session; only the dialog appears.
        assertNull(app.nextStarted());
    }

    /** A session the account has paid for (set by the test) counts as its own and opens. */
    @Test
    public void paidSessionOfTheAccountOpens() {
        JsonObject paid = new JsonObject();
        paid.addProperty("user", 1001);
        paid.addProperty("session", 3005);
        // The payment is put in the store before agenda() loads the event, so the loading chain
        // reads it and marks the session as registered.
        app.server.store().put("session_payments", paid);
        View row = agenda();
        assertEquals(main.getString(R.string.limited_agenda_registered), ((TextView) row.findViewById(R.id.agendaLimited)).getText().toString());
        row.performClick();
        AgendaDetailStreamActivity detail = app.next(AgendaDetailStreamActivity.class);
        app.waitUntil("the session's info", () -> AppDriver.findText(detail.getWindow().getDecorView(), "Masterclass: grid tariffs") != null);
    }
}
