/*
 * Checks that a closed 1:1 session opens no screen, that the instructions screen shows its text,
 * and that the slot-blocking screen writes blocked slots to the server's store and frees them
 * again. Each test builds its own AppDriver in setUp and stops it in tearDown. Results are read
 * straight from the store through locked(), which keeps only user 1001's rows. Slot times are
 * compared as the server's strings, while taps go through the device-local hour labels.
 */
package com.norralix.brand2019.SpeedMeetings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertFalse;

import com.google.gson.JsonArray;
import com.norralix.brand2019.AppDriver;
import com.norralix.brand2019.NorralixTestRunner;
import com.norralix.brand2019.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

@RunWith(NorralixTestRunner.class)
@Config(qualifiers = "h1200dp")
public class SMBlockSlotsActivityTest {

    private AppDriver app;

    @Before
    public void setUp() {
        app = new AppDriver();
    }

    @After
    public void tearDown() {
        app.stop();
    }

    /**
     * A closed session does not open; in an open one Ana reads the instructions and blocks two
     * slots, which the next visit shows blocked, and frees one of them.
     */
    @Test
    public void instructionsAndBlockedSlots() {
        app.mainScreen();
        app.openMenu("meetings1to1");
        // This first call drains the screens already started by the navigation so far, so the
        // later assertFalse only sees what the tap on the closed session starts.
        SpeedMeetingSessionsFragmentTest.openedAScreen(app);
        app.clickText("Policy round");
        app.idle(300);
        // openedAScreen drains the started intents again and is false only if none of them names a
        // component.
        assertFalse(SpeedMeetingSessionsFragmentTest.openedAScreen(app));
        app.clickText("Storage matchmaking");
        app.next(MapSpeedMeetingsActivity.class);
        app.clickText("Instructions");
        SpeedMeetingInstructionsActivity instructions = app.next(SpeedMeetingInstructionsActivity.class);
        assertNotNull(AppDriver.findText(instructions.getWindow().getDecorView(), "1:1 meetings last 20 minutes at the numbered tables of hall B."));
        app.back();

        app.clickText("Block slots");
        SMBlockSlotsActivity block = app.next(SMBlockSlotsActivity.class);
        // The slot grid labels slots in device-local "HH:mm", so the server time "2027-05-13
        // 10:30:00" is turned into that label before tapping.
        app.clickText(SpeedMeetingSessionsFragmentTest.localHour(app, "2027-05-13 10:30:00"));
        app.clickText(SpeedMeetingSessionsFragmentTest.localHour(app, "2027-05-13 12:30:00"));
        app.click(R.id.dialog_meeting_select_button);
        // The wait needs both the screen finishing and exactly two stored rows, because the store
        // write can land after the screen closes.
        app.waitUntil("the slots blocked", () -> block.isFinishing() && locked().size() == 2);
        // The first stored row is the 10:30 slot, and its end of 10:50 gives a 20-minute slot.
        assertEquals("2027-05-13 10:30:00", locked().get(0).getAsJsonObject().get("time_start").getAsString());
        assertEquals("2027-05-13 10:50:00", locked().get(0).getAsJsonObject().get("time_end").getAsString());
        app.back();

        app.clickText("Block slots");
        SMBlockSlotsActivity again = app.next(SMBlockSlotsActivity.class);
        // This gives the reopened screen time to load the slots already blocked, so the tap on
        // 10:30 finds it blocked and frees it.
        app.idle(500);
        app.clickText(SpeedMeetingSessionsFragmentTest.localHour(app, "2027-05-13 10:30:00"));
        app.click(R.id.dialog_meeting_select_button);
        app.waitUntil("one slot freed", () -> again.isFinishing() && locked().size() == 1);
        assertEquals("2027-05-13 12:30:00", locked().get(0).getAsJsonObject().get("time_start").getAsString());
    }

    /**
     * Every wait and assertion in the test counts or reads these rows, so they must be re-read on
     * each call and not cached.
     */
    private JsonArray locked() {
        return app.server.store().where("mm_locked_slots", l -> l.get("user").getAsInt() == 1001);
    }
}
