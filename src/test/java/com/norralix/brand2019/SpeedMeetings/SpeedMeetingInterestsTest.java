/*
 * Checks the interests kind of 1:1 session, where a request is stored in mm_requests from user_set
 * to user_get and read back through interests(from, to). The first test marks and withdraws an
 * interest from a profile, then accepts someone else's interest, waiting each time on both the
 * store and the button label. The second test wraps the server's mm_get_requests action so that
 * the first answer is held until the screen has been recreated. It then checks that the late
 * answer and the new load together still list each request once. Each test builds its own
 * AppDriver and stops it afterwards.
 */
package com.norralix.brand2019.SpeedMeetings;

import static org.junit.Assert.assertEquals;

import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.norralix.backend.Action;
import com.norralix.brand2019.AppDriver;
import com.norralix.brand2019.DetailAttendeeActivity;
import com.norralix.brand2019.NorralixTestRunner;
import com.norralix.brand2019.R;
import com.norralix.brand2019.SpeedMeetings.interests.SpeedMeetingInterestsActivity;
import com.norralix.brand2019.SpeedMeetings.interests.SpeedMeetingManageRequestsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(NorralixTestRunner.class)
@Config(qualifiers = "h1200dp")
public class SpeedMeetingInterestsTest {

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
     * In an interests session Ana marks Marco as an interest and withdraws it, then accepts Tom,
     * who is interested in her.
     */
    @Test
    public void markAnInterestAndAcceptOne() {
        interestsSession();
        app.clickText("My interests");
        app.next(SpeedMeetingInterestsActivity.class);
        app.clickText("Marco Silva");
        DetailAttendeeActivity marco = app.next(DetailAttendeeActivity.class);
        Button mark = marco.findViewById(R.id.meetingSpeedProfile);
        assertEquals("Accept request", mark.getText().toString());
        mark.performClick();
        // The wait covers both the stored row and the label, because the label only changes after
        // the server has answered.
        app.waitUntil("the interest marked", () -> interests(1001, 1004).size() == 1 && mark.getText().toString().equals("Cancel request"));
        mark.performClick();
        app.waitUntil("the interest withdrawn", () -> interests(1001, 1004).size() == 0 && mark.getText().toString().equals("Accept request"));
        // Two backs return from the profile and the interests list to the session screen.
        app.back();
        app.back();

        app.clickText("Interested in me");
        app.next(SpeedMeetingManageRequestsActivity.class);
        // Waiting for Sofia's row with a state view ensures the list has loaded before Tom is
        // tapped.
        app.waitUntil("Sofia's accepted interest", () -> SpeedMeetingSessionsFragmentTest.row(app, "Sofia Lindqvist", R.id.item_sp_att_state) != null);
        app.clickText("Tom Becker");
        DetailAttendeeActivity tom = app.next(DetailAttendeeActivity.class);
        Button accept = tom.findViewById(R.id.meetingSpeedProfile);
        accept.performClick();
        // Tom (1002) set the request towards Ana (1001), and accepting it sets accepted to 1 on
        // that row.
        app.waitUntil("Tom's interest accepted", () -> interests(1002, 1001).get(0).getAsJsonObject().get("accepted").getAsInt() == 1
                && accept.getText().toString().equals("Cancel request"));
    }

    /** A rotation while "Interested in me" loads lists each of the two requests once, not once per load. */
    @Test
    public void rotatingWhileTheRequestsLoadListsEachOnce() {
        interestsSession();
        // The first load is answered only once the screen has rotated.
        Map<String, Action> actions = ReflectionHelpers.getField(app.server, "actions");
        Action requests = actions.get("mm_get_requests");
        AtomicInteger calls = new AtomicInteger();
        CountDownLatch rotated = new CountDownLatch(1);
        // The wrapper replaces the action. The first call waits on the latch for at most two
        // seconds before answering, and later calls answer at once.
        app.server.register("mm_get_requests", (params, store) -> {
            if (calls.incrementAndGet() == 1) rotated.await(2, TimeUnit.SECONDS);
            return requests.handle(params, store);
        });
        app.clickText("Interested in me");
        app.next(SpeedMeetingManageRequestsActivity.class);
        // The list is taken from the recreated activity, so a late answer meant for the replaced
        // screen must not add rows to it.
        RecyclerView list = app.recreate().findViewById(R.id.recycler_speedmeetings_users);
        // Releasing the latch lets the first, held answer go out only after the rotation.
        rotated.countDown();
        // Two calls are expected: one from the screen before the rotation and one from the
        // recreated screen.
        app.waitUntil("both loads answered", () -> calls.get() == 2 && list.getAdapter().getItemCount() > 0);
        // The extra idle lets any late answer land before the count, so a duplicated request would
        // show as more than two rows.
        app.idle(500);
        assertEquals(2, list.getAdapter().getItemCount());
    }

    /** Ana's interests session, Investor interests, from the main screen. */
    private void interestsSession() {
        app.mainScreen();
        app.openMenu("meetings1to1");
        app.clickText("Investor interests");
        app.next(MapSpeedMeetingsActivity.class);
    }

    private JsonArray interests(int from, int to) {
        return app.server.store().where("mm_requests", r -> r.get("user_set").getAsInt() == from && r.get("user_get").getAsInt() == to);
    }
}
