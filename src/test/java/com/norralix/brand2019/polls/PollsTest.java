package com.norralix.brand2019.polls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.norralix.brand2019.AppDriver;
import com.norralix.brand2019.NorralixTestRunner;
import com.norralix.brand2019.R;
import com.norralix.brand2019.dao.DAOFactory;
import com.norralix.brand2019.sqlite.EventDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

/** Poll sessions, a session's polls, voting and its results. */
@RunWith(NorralixTestRunner.class)
public class PollsTest {

    private AppDriver app;

    @Before
    public void setUp() {
        app = new AppDriver();
    }

    @After
    public void tearDown() {
        app.stop();
    }

    /** From the main screen to the polls of the keynote session, with their pending count. */
    private PollSessionDetailActivity keynotePolls() {
        app.mainScreen();
        RecyclerView sessions = app.openMenu("polls").getView().findViewById(R.id.recycler_view_poll_sessions);
        app.waitUntil("three poll sessions", () -> sessions.getAdapter().getItemCount() == 3);
        app.clickText("Opening keynote: Grids in 2030");
        PollSessionDetailActivity detail = app.next(PollSessionDetailActivity.class);
        RecyclerView polls = detail.findViewById(R.id.recycler_polls);
        app.waitUntil("the session's polls", () -> polls.getAdapter() != null && polls.getAdapter().getItemCount() == 3);
        return detail;
    }

    /** Taps the row showing that text on a screen opened earlier. */
    static void tap(Activity screen, String text) {
        View row = AppDriver.findText(screen.getWindow().getDecorView(), text);
        while (!row.isClickable()) row = (View) row.getParent();
        row.performClick();
    }

    private static TextView pending(Activity detail) {
        return detail.findViewById(R.id.polls_pending);
    }

    private int votes(int user, int poll) {
        return app.server.store().where("poll_votes", v -> v.get("user").getAsInt() == user && v.get("poll").getAsInt() == poll).size();
    }

    /** Voting counts on the server, shows the results and lowers the pending count; Back then closes the session. */
    @Test
    public void voteInSessionPollShowsResults() {
        PollSessionDetailActivity detail = keynotePolls();
        assertEquals("3 Pending polls", pending(detail).getText().toString());

        app.clickText("Which storage technology will grow most by 2030?");
        DetailPollActivity poll = app.next(DetailPollActivity.class);
        app.clickText("Flow batteries");
        app.click(R.id.detail_poll_vote);
        app.waitUntil("the vote stored", () -> votes(1001, 7111) == 1);
        // 2 of 4 votes for each of the two leading answers, now that results may be shown.
        app.waitUntil("the results", () -> AppDriver.findText(poll.getWindow().getDecorView(), "50%") != null);
        assertEquals(View.GONE, poll.findViewById(R.id.detail_poll_vote).getVisibility());

        app.waitUntil("the pending count refreshed", () -> "2 Pending polls".contentEquals(pending(detail).getText()));
        poll.finish();
        // One Back closes the session's polls.
        detail.onBackPressed();
        assertTrue(detail.isFinishing());
    }

    /** A vote that the server refuses, as the poll was closed meanwhile, does not count as given. */
    @Test
    public void refusedVoteDoesNotCountAsGiven() {
        PollSessionDetailActivity detail = keynotePolls();
        tap(detail, "Should grid fees reward flexible demand?");
        DetailPollActivity poll = app.next(DetailPollActivity.class);
        JsonObject closed = new JsonObject();
        closed.addProperty("closed", 1);
        app.server.store().update("polls", 7112, closed);
        app.clickText("Yes");
        app.click(R.id.detail_poll_vote);
        app.waitUntil("the refusal", () -> "The poll is closed".equals(ShadowToast.getTextOfLatestToast()));
        poll.finish();

        tap(detail, "Should grid fees reward flexible demand?");
        DetailPollActivity again = app.next(DetailPollActivity.class);
        assertEquals("", ((TextView) again.findViewById(R.id.detail_poll_state)).getText().toString());
    }

    /** A closed poll takes no vote; a vote sent offline stays queued in pollNotSend and shows as given. */
    @Test
    public void closedPollAndOfflineVote() {
        PollSessionDetailActivity detail = keynotePolls();
        tap(detail, "How would you rate the keynote?");
        DetailPollActivity closed = app.next(DetailPollActivity.class);
        assertEquals(View.GONE, closed.findViewById(R.id.detail_poll_vote).getVisibility());
        assertEquals(closed.getString(R.string.poll_closed), ((TextView) closed.findViewById(R.id.detail_poll_state)).getText().toString());

        tap(detail, "Should grid fees reward flexible demand?");
        DetailPollActivity poll = app.next(DetailPollActivity.class);
        String server = System.getProperty("norralix.server");
        System.setProperty("norralix.server", "http://127.0.0.1:9");
        try {
            app.clickText("Yes");
            app.click(R.id.detail_poll_vote);
            app.waitUntil("the vote shown as given", () -> poll.getString(R.string.poll_voted)
                    .contentEquals(((TextView) poll.findViewById(R.id.detail_poll_state)).getText()));
        } finally {
            System.setProperty("norralix.server", server);
        }
        PollNotSend queued = new DAOFactory().createPollsNotSendDAOImplem().selectPoll(EventDatabase.getInstance(poll), 7112);
        assertNotNull(queued);
        assertEquals(7125, queued.getAnswer());
        assertEquals(0, queued.getSend());
        assertTrue(votes(1001, 7112) == 0);
    }
}
