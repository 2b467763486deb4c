/*
 * Walks from the agenda's second day to the hands-on session's detail screen and checks each step
 * against the server store: a presence row on opening, a slot booked and released, a booking
 * refused once the slot is filled in the store directly, a rating kept, and the presence row gone
 * on leaving. Each step waits on store rows or view state, and dialogs are told apart by chaining
 * each one to the dialog seen before it.
 */
package com.norralix.brand2019.agendaStream;

import static com.norralix.brand2019.agenda.AgendaScreens.page;
import static com.norralix.brand2019.agenda.AgendaScreens.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;
import com.norralix.brand2019.AppDriver;
import com.norralix.brand2019.MapNorralixActivity;
import com.norralix.brand2019.NorralixTestRunner;
import com.norralix.brand2019.R;
import com.norralix.brand2019.agenda.MapAgendaFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** A session's detail (AgendaDetailStreamActivity) and its stage in the main screen. */
@RunWith(NorralixTestRunner.class)
@Config(qualifiers = "w360dp-h1400dp")
public class AgendaDetailStreamActivityTest {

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
     * Counts page_presence rows of user 1001 for the given session; the test expects 1 while the
     * detail is open and 0 once it is left.
     */
    private int presence(int session) {
        return app.server.store().where("page_presence", p -> p.get("user").getAsInt() == 1001 && p.get("content").getAsInt() == session).size();
    }

    /**
     * Returns the latest dialog only once it is a different object from before and is showing;
     * passing the previous dialog keeps a call from returning the one already on screen, which the
     * confirm, release, late and full chain relies on.
     */
    private Dialog nextDialog(Dialog before) {
        app.waitUntil("a dialog", () -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    /** The hands-on session's detail: a slot booked and released on the server, a full one refused, a rating kept. */
    @Test
    public void sessionDetailBooksASlotAndRatesTheSession() {
        main = app.mainScreen();
        app.openMenu("agenda");
        TabLayout tabs = main.findViewById(R.id.tabs);
        // Tab index 1 exists only once both day tabs have loaded.
        app.waitUntil("the day tabs", () -> tabs.getTabCount() == 2);
        tabs.getTabAt(1).select();
        // The view supplier is read again on each try, so the row is found once the pager's
        // current page has loaded.
        row(app, () -> page(main.getSupportFragmentManager().findFragmentById(R.id.content_map), MapAgendaFragment.viewPager),
                "Hands-on: battery cell testing").performClick();
        AgendaDetailStreamActivity detail = app.next(AgendaDetailStreamActivity.class);
        View root = detail.getWindow().getDecorView();
        app.waitUntil("the opening to be told", () -> presence(3004) == 1);

        RecyclerView slots = detail.findViewById(R.id.recycler_detail_agenda_slots);
        // Two slots: the first is booked and released below, the second is expected to show as
        // full.
        assertEquals(2, slots.getAdapter().getItemCount());
        Dialog none = ShadowDialog.getLatestDialog();
        // Waiting for the first slot's time text makes sure the rows are laid out before
        // getChildAt(0) is used.
        row(app, () -> root, "09:00 - 10:00");
        slots.getChildAt(0).findViewById(R.id.agenda_slot_layout_register).performClick();
        Dialog confirm = nextDialog(none);
        confirm.findViewById(R.id.cancel_meeting_button_yes).performClick();
        app.waitUntil("the slot to show as booked", () -> slots.getChildAt(0).findViewById(R.id.agenda_slot_layout_registered).getVisibility() == View.VISIBLE);
        // Exactly one booking row of user 1001 for slot 3101.
        assertEquals(1, app.server.store().where("slot_bookings", b -> b.get("user").getAsInt() == 1001 && b.get("slot").getAsInt() == 3101).size());
        assertEquals(View.VISIBLE, slots.getChildAt(1).findViewById(R.id.agenda_slot_layout_full).getVisibility());

        slots.getChildAt(0).findViewById(R.id.agenda_slot_layout_registered).performClick();
        Dialog release = nextDialog(confirm);
        release.findViewById(R.id.cancel_meeting_button_yes).performClick();
        app.waitUntil("the slot released", () -> slots.getChildAt(0).findViewById(R.id.agenda_slot_layout_register).getVisibility() == View.VISIBLE);
        // Filtering by user only also checks that no booking for any other slot is left.
        assertEquals(0, app.server.store().where("slot_bookings", b -> b.get("user").getAsInt() == 1001).size());

        // Others take the slot's last places meanwhile: the server refuses (3) and the screen says it is full.
        for (int user = 1005; user <= 1011; user++) {
            // Users 1005 to 1011 inclusive, seven rows, are written into the store for slot 3101
            // without going through the app.
            JsonObject taken = new JsonObject();
            taken.addProperty("user", user);
            taken.addProperty("slot", 3101);
            app.server.store().put("slot_bookings", taken);
        }
        // The register button is still shown, so the refusal comes only after the booking is
        // confirmed.
        slots.getChildAt(0).findViewById(R.id.agenda_slot_layout_register).performClick();
        Dialog late = nextDialog(release);
        late.findViewById(R.id.cancel_meeting_button_yes).performClick();
        Dialog full = nextDialog(late);
        assertEquals(detail.getString(R.string.slot_complete), ((TextView) full.findViewById(R.id.cancel_meeting_text)).getText().toString());
        full.dismiss();

        RatingBar rate = detail.findViewById(R.id.detail_agenda_rate);
        // Setting the rating opens a confirmation AlertDialog; the store is checked only after its
        // positive button.
        rate.setRating(4);
        AlertDialog sure = (AlertDialog) nextDialog(full);
        sure.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        app.waitUntil("the rating to be kept", () -> app.server.store().where("session_rates",
                r -> r.get("user").getAsInt() == 1001 && r.get("session").getAsInt() == 3004 && r.get("rate").getAsInt() == 4).size() == 1);

        // The home item finishes the detail; app.back then returns to the main screen, after which
        // the presence row for 3004 must be gone.
        shadowOf(detail).clickMenuItem(android.R.id.home);
        assertTrue(detail.isFinishing());
        app.back();
        app.waitUntil("the leaving to be told", () -> presence(3004) == 0);
    }
}
