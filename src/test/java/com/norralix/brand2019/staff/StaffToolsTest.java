/*
 * Drives the staff screens through AppDriver and checks both the views and the rows in its
 * server's store. The screens covered are lead scanning with a consent dialog, lead notes, the
 * access-control check-in list (including offline), and support tickets. ShadowDetector replaces
 * the code detector, so a test feeds a scanned value by calling ShadowDetector.scan. Each test
 * gets a fresh AppDriver and stops it afterwards.
 */
package com.norralix.brand2019.staff;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.norralix.brand2019.AppDriver;
import com.norralix.brand2019.NorralixTestRunner;
import com.norralix.brand2019.R;
import com.norralix.brand2019.ShadowDetector;
import com.norralix.brand2019.Leads.LeadProfileActivity;
import com.norralix.brand2019.Leads.NewAddLeadActivity;
import com.norralix.brand2019.accessControl.AddAccessControlActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(NorralixTestRunner.class)
@Config(shadows = ShadowDetector.class)
public class StaffToolsTest {

    private AppDriver app;

    @Before
    public void setUp() {
        app = new AppDriver();
    }

    @After
    public void tearDown() {
        app.stop();
    }

    private String badge(int user) {
        // Finds the user's registration for AppDriver.EVENT in the store and returns its qr_public
        // value, which is what a scan of that badge delivers. get(0) throws if the user has no
        // such registration.
        return app.server.store().where("registrations", r -> r.get("event").getAsInt() == AppDriver.EVENT
                && r.get("user").getAsInt() == user).get(0).getAsJsonObject().get("qr_public").getAsString();
    }

    /** Consent dialog shown for a scanned badge: ticking it and accepting sends the lead. */
    private void acceptConsent() {
        // The dialog is located by its checkbox id. After the accept click, 200 ms of idle time
        // lets the click's work run.
        Dialog consent = app.dialog(R.id.data_confirmation_checkbox);
        ((CheckBox) consent.findViewById(R.id.data_confirmation_checkbox)).setChecked(true);
        consent.findViewById(R.id.data_confirmation_button).performClick();
        app.idle(200);
    }

    /** An exhibitor scans a badge, keeps the lead, writes a note on it and finds both again. */
    @Test
    public void leadScannedWithConsentKeepsItsNote() {
        app.mainScreen();
        app.openMenu("leads");
        app.click(R.id.scan_leads_button);
        app.next(NewAddLeadActivity.class);
        ShadowDetector.scan(badge(1002));
        acceptConsent();

        LeadProfileActivity profile = app.next(LeadProfileActivity.class);
        // Only the first word of the shown name is compared.
        assertEquals("Tom", ((TextView) profile.findViewById(R.id.lead_profile_name)).getText().toString().split(" ")[0]);
        app.type(R.id.lead_profile_note_et, "Wants a quote for 20 kWh");
        app.click(R.id.button_save_note_id);
        // Saving happens asynchronously, so the test waits for exactly one note about 1002 to
        // reach the store before reading it.
        app.waitUntil("the note stored", () -> app.server.store().where("notes", n -> n.get("about").getAsInt() == 1002).size() == 1);
        JsonObject note = app.server.store().where("notes", n -> n.get("about").getAsInt() == 1002).get(0).getAsJsonObject();
        assertEquals(1002, note.get("about").getAsInt());
        assertEquals("Wants a quote for 20 kWh", note.get("note").getAsString());
        // The store must hold exactly one lead, the one just scanned.
        assertEquals(1, app.server.store().array("leads").size());

        app.back();
        app.back();
        // The lead is then listed by its full name. A newly started profile must show the saved
        // note.
        app.clickText("Tom Becker");
        LeadProfileActivity again = app.next(LeadProfileActivity.class);
        assertEquals("Wants a quote for 20 kWh", ((EditText) again.findViewById(R.id.lead_profile_note_et)).getText().toString());
    }

    /** Without consent nothing is sent; a code that is no badge, and a badge scanned twice, are refused. */
    @Test
    public void leadScannerRefusesWithoutConsentUnknownCodesAndRepeats() {
        app.mainScreen();
        app.openMenu("leads");
        app.click(R.id.scan_leads_button);
        NewAddLeadActivity scanner = app.next(NewAddLeadActivity.class);

        ShadowDetector.scan("NOT-A-BADGE");
        // The button is pressed without ticking the box. The dialog must stay open, a toast must
        // show the data_confirmation_accept text, and no lead may be stored.
        Dialog consent = app.dialog(R.id.data_confirmation_button);
        consent.findViewById(R.id.data_confirmation_button).performClick();
        app.idle(200);
        assertTrue(consent.isShowing());
        assertEquals(scanner.getString(R.string.data_confirmation_accept), ShadowToast.getTextOfLatestToast());
        // Only once consent is given is the unknown code checked; the banner then shows
        // lead_not_found.
        acceptConsent();
        TextView banner = scanner.findViewById(R.id.detail_scan_text);
        app.waitUntil("the refusal", () -> banner.getText().toString().equals(scanner.getString(R.string.lead_not_found)));
        assertEquals(0, app.server.store().array("leads").size());

        app.idle(3200);
        ShadowDetector.scan(badge(1003));
        acceptConsent();
        // The first scan of user 1003 opens a profile. The second scan of the same badge is
        // refused with lead_already_scanned, and the lead count stays at 1.
        app.next(LeadProfileActivity.class);
        app.idle(3200);
        ShadowDetector.scan(badge(1003));
        acceptConsent();
        app.waitUntil("the repeat refused", () -> banner.getText().toString().equals(scanner.getString(R.string.lead_already_scanned)));
        assertEquals(1, app.server.store().array("leads").size());
    }

    /** The door's check-ins are listed with their time; a scanned badge is checked in and listed. */
    @Test
    public void accessControlListsCheckInsAndAddsAScannedBadge() {
        app.mainScreen();
        app.openMenu("access_control");
        // The list is loaded asynchronously; the time "08:41" shows that check-ins have been
        // listed with their times.
        app.waitUntil("the check-ins", () -> AppDriver.findText(app.current().getWindow().getDecorView(), "08:41") != null);
        assertNotNull(AppDriver.findText(app.current().getWindow().getDecorView(), "Tom Becker"));

        app.click(R.id.scan_access_control_button);
        AddAccessControlActivity scanner = app.next(AddAccessControlActivity.class);
        ShadowDetector.scan("NOT-A-BADGE");
        TextView banner = scanner.findViewById(R.id.detail_scan_text);
        // An unknown code sets the banner to the literal text "Error"; a valid badge sets it to
        // "Success".
        app.waitUntil("the refusal", () -> banner.getText().toString().equals("Error"));
        app.idle(3200);
        ShadowDetector.scan(badge(1003));
        app.waitUntil("the check-in", () -> banner.getText().toString().equals("Success"));
        // With the new check-in, the store holds three access rows for the event.
        assertEquals(3, app.server.store().ofEvent("access", AppDriver.EVENT).size());

        scanner.finish();
        // The scanner is closed and the app reloaded, so the list is loaded again and must include
        // the new entry.
        app.reload();
        app.openMenu("access_control");
        app.waitUntil("the new check-in listed", () -> AppDriver.findText(app.current().getWindow().getDecorView(), "Lina Okafor") != null);

        // Offline, the list is rebuilt from the stored check-ins.
        app.server.stop();
        app.openMenu("access_control");
        // With the server stopped, both the no_internet toast and the earlier entries must appear.
        app.waitUntil("the stored check-ins", () -> app.current().getString(R.string.no_internet).equals(ShadowToast.getTextOfLatestToast())
                && AppDriver.findText(app.current().getWindow().getDecorView(), "Lina Okafor") != null);
        assertNotNull(AppDriver.findText(app.current().getWindow().getDecorView(), "Tom Becker"));
    }

    /** The account's tickets are listed; a new one is sent and listed; an answered one is rated. */
    @Test
    public void ticketsListAddAndRate() {
        app.mainScreen();
        app.openMenu("tickets");
        app.waitUntil("the tickets", () -> AppDriver.findText(app.current().getWindow().getDecorView(), "Stand power") != null);
        // "Dietary needs" must not be listed at all.
        assertEquals(null, AppDriver.findText(app.current().getWindow().getDecorView(), "Dietary needs"));

        app.click(R.id.add_ticket_button);
        Dialog form = app.dialog(R.id.new_ticket_send);
        ((EditText) form.findViewById(R.id.new_ticket_message)).setText("Is there parking for vans?");
        // A message without a subject is refused with the contact_empty_subject toast. Once a
        // subject is filled in, the same form sends, and the ticket is listed.
        form.findViewById(R.id.new_ticket_send).performClick();
        app.idle(200);
        assertEquals(app.current().getString(R.string.contact_empty_subject), ShadowToast.getTextOfLatestToast());
        ((EditText) form.findViewById(R.id.new_ticket_subject)).setText("Parking");
        form.findViewById(R.id.new_ticket_send).performClick();
        app.waitUntil("the new ticket listed", () -> AppDriver.findText(app.current().getWindow().getDecorView(), "Parking") != null);

        app.clickText("Invoice address");
        Dialog detail = app.dialog(R.id.ticket_detail_rating);
        android.widget.RatingBar rating = detail.findViewById(R.id.ticket_detail_rating);
        rating.setRating(4);
        // A programmatic setRating reports fromUser as false to the listener, so the listener is
        // also called directly with true.
        shadowRate(rating, 4);
        // Ticket 7801's stored rate must become 4.
        app.waitUntil("the rate stored", () -> app.server.store().findById("tickets", 7801).get("rate").getAsInt() == 4);
    }

    /** A user's touch on the rating bar (fromUser = true). */
    private static void shadowRate(android.widget.RatingBar bar, float rating) {
        // This throws if no listener was set on the bar.
        bar.getOnRatingBarChangeListener().onRatingChanged(bar, rating, true);
    }
}
