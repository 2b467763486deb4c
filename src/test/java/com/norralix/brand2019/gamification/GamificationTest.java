/*
 * Checks two rankings and the action points list by reading fixed views of each ranking page: the
 * podium's name and score fields and the recycler for the places after them. The ranking helper
 * takes the first child fragment of a tabs fragment and waits until the podium's first name
 * matches, because the scores fill in after the page is shown. The second test stores a poll vote
 * first and only then opens the points ranking, so the ranking reflects the new points.
 */
package com.norralix.brand2019.gamification;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.norralix.brand2019.AppDriver;
import com.norralix.brand2019.NorralixTestRunner;
import com.norralix.brand2019.R;
import com.norralix.brand2019.polls.DetailPollActivity;
import com.norralix.brand2019.polls.PollSessionDetailActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/** The game ranking, the points-for-actions ranking and the points each action gives. */
@RunWith(NorralixTestRunner.class)
public class GamificationTest {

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
     * Assumes the view with that id on the given page is a TextView.
     */
    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    /** The ranking page of a tabs fragment, once its podium is filled. */
    private View ranking(Fragment tabs, String first) {
        // Child fragment 0 is the ranking page; its view is captured before the data arrives, so
        // the wait reads fields that fill in later.
        View page = tabs.getChildFragmentManager().getFragments().get(0).getView();
        app.waitUntil("the podium", () -> first.equals(text(page, R.id.ranking_name_1)));
        return page;
    }

    /** Scores counted from QR scans, quiz answers and photos; points from polls answered and questions asked. */
    @Test
    public void rankingsAndActionPoints() {
        app.mainScreen();
        View game = ranking(app.openMenu("gamification"), "Tom Becker");
        assertEquals("100 points", text(game, R.id.ranking_score_1));
        assertEquals("Lina Okafor", text(game, R.id.ranking_name_2));
        assertEquals("Ana Ribeiro", text(game, R.id.ranking_name_3));
        assertEquals("30 points", text(game, R.id.ranking_score_3));
        // The recycler holds only the places after the podium, 2 here.
        assertEquals(2, ((RecyclerView) game.findViewById(R.id.recyclerRankings)).getAdapter().getItemCount());

        Fragment tabs = app.openMenu("gamaction");
        View actions = ranking(tabs, "Tom Becker");
        assertEquals("25 points", text(actions, R.id.ranking_score_1));
        // Child fragment 1 of the same tabs holds the list of actions and the points each gives.
        RecyclerView points = tabs.getChildFragmentManager().getFragments().get(1).getView().findViewById(R.id.recyclerGamificationActions);
        // Waits for 2 rows and for both a points label and an action name to be drawn.
        app.waitUntil("the actions' points", () -> points.getAdapter().getItemCount() == 2
                && AppDriver.findText(points, "+ 10 points") != null && AppDriver.findText(points, "Question to a speaker") != null);
    }

    /** A poll answered in the app raises the account to the top of the points ranking. */
    @Test
    public void pointsRankingFollowsAnsweredPoll() {
        app.mainScreen();
        app.openMenu("polls");
        app.clickText("Opening keynote: Grids in 2030");
        app.next(PollSessionDetailActivity.class);
        app.clickText("Should grid fees reward flexible demand?");
        app.next(DetailPollActivity.class);
        app.clickText("Yes");
        app.click(R.id.detail_poll_vote);
        // User 1001 must have 2 stored votes once the new vote is in.
        app.waitUntil("the vote stored", () -> app.server.store().where("poll_votes", v -> v.get("user").getAsInt() == 1001).size() == 2);
        // Two backs leave the poll and the session's poll list before the menu is used again.
        app.back();
        app.back();

        // After the vote, a different account heads the points ranking with 25 points.
        View actions = ranking(app.openMenu("gamaction"), "Ana Ribeiro");
        assertEquals("25 points", text(actions, R.id.ranking_score_1));
    }
}
