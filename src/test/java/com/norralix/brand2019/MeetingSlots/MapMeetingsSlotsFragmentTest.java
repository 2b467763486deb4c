/*
 * Walks the slot meeting detail screen through accept, complete, cancel and a refused accept,
 * reading each result back from the fake server's store. status reads rows 4501 and 4502 of
 * meetings_slots directly, so the waits poll them until the app's requests have landed. The second
 * test edits row 4501 in the store to change what the server answers.
 */
package com.norralix.brand2019.MeetingSlots;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.google.gson.JsonObject;
import com.norralix.brand2019.AppDriver;
import com.norralix.brand2019.NorralixTestRunner;
import com.norralix.brand2019.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(NorralixTestRunner.class)
public class MapMeetingsSlotsFragmentTest {

    private AppDriver app;

    @Before
    public void setUp() {
        app = new AppDriver();
    }

    @After
    public void tearDown() {
        app.stop();
    }

    /** Ana accepts the slot meeting Sofia asked for, then marks it completed. */
    @Test
    public void acceptAndCompleteASlotMeeting() {
        app.mainScreen();
        app.openMenu("meetings_slots");
        app.clickText("Sofia Lindqvist");
        DetailMeetingSlotsActivity detail = app.next(DetailMeetingSlotsActivity.class);
        // Before any answer, the detail shows the pending view with its answer buttons.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.detail_meeting_pending_me).getVisibility());
        app.clickText("Accept");
        // Status 1 means accepted. The wait also needs the accepted view, since the store can
        // change before the screen catches up.
        app.waitUntil("the meeting accepted", () -> status(4501) == 1
                && detail.findViewById(R.id.detail_meeting_accepted).getVisibility() == View.VISIBLE);
        app.clickText("Completed");
        // Status 3 is the completed state.
        app.waitUntil("the meeting completed", () -> status(4501) == 3);
    }

    /**
     * Ana cancels an accepted slot meeting; accepting one its sender has withdrawn meanwhile is
     * refused and the answer buttons stay.
     */
    @Test
    public void cancelAndRefusedAnswer() {
        app.mainScreen();
        app.openMenu("meetings_slots");
        app.clickText("James Park");
        DetailMeetingSlotsActivity accepted = app.next(DetailMeetingSlotsActivity.class);
        shadowOf(accepted).clickMenuItem(R.id.cancel_meeting);
        app.dialog(R.id.cancel_meeting_button_yes).findViewById(R.id.cancel_meeting_button_yes).performClick();
        // Cancelling stores status 2 and closes the detail screen.
        app.waitUntil("the meeting cancelled", () -> status(4502) == 2 && accepted.isFinishing());
        app.back();

        JsonObject withdrawn = new JsonObject();
        withdrawn.addProperty("status", 2);
        // Setting status 2 on 4501 in the store, without the app knowing, makes the later accept
        // meet a request its sender has withdrawn.
        app.server.store().update("meetings_slots", 4501, withdrawn);
        app.clickText("Sofia Lindqvist");
        DetailMeetingSlotsActivity waiting = app.next(DetailMeetingSlotsActivity.class);
        app.clickText("Accept");
        // A refusal leaves nothing to wait for, so a fixed second passes before the checks.
        app.idle(1000);
        // The status stays 2, the pending view stays visible and the accepted view stays hidden.
        assertEquals(2, status(4501));
        assertEquals(View.VISIBLE, waiting.findViewById(R.id.detail_meeting_pending_me).getVisibility());
        assertEquals(View.GONE, waiting.findViewById(R.id.detail_meeting_accepted).getVisibility());
    }

    private int status(int meeting) {
        return app.server.store().findById("meetings_slots", meeting).get("status").getAsInt();
    }
}
