/*
 * Opens the keynote's stage from agenda row 106 and uses its third and fourth tabs: a question
 * typed in the Questions tab is checked in the store under Q&A session 7201, and a poll opened
 * from the Polls tab is voted and its results awaited. Each tab's page is read through the pager
 * adapter's getItem at the same index as the selected tab.
 */
package com.norralix.brand2019.agendaStream;

import static com.norralix.brand2019.agenda.AgendaScreens.openRow;
import static com.norralix.brand2019.agenda.AgendaScreens.row;
import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.norralix.brand2019.AppDriver;
import com.norralix.brand2019.MapNorralixActivity;
import com.norralix.brand2019.NorralixTestRunner;
import com.norralix.brand2019.R;
import com.norralix.brand2019.polls.DetailPollActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

/** The Questions and Polls tabs of a session's stage (its Q&A session 7201, poll session 7101). */
@RunWith(NorralixTestRunner.class)
@Config(qualifiers = "w360dp-h1400dp")
public class AgendaSessionTabsTest {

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

    /** The keynote's questions are asked in its Q&A session; its polls are voted in its poll session. */
    @Test
    public void sessionTabsAskAndVote() {
        main = app.mainScreen();
        openRow(app, 106);
        // The stage's tabs and pager are looked up only once the stage fragment is shown.
        app.waitUntil("the session's stage", () -> app.shown() instanceof AgendaDetailStreamFragment);
        TabLayout tabs = main.findViewById(R.id.agenda_detail_tabs);
        ViewPager pages = main.findViewById(R.id.agenda_detail_view_pager);

        tabs.getTabAt(2).select();
        View questions = ((FragmentStatePagerAdapter) pages.getAdapter()).getItem(2).getView();
        // Waiting for a listed question makes sure the Questions page has loaded before its ask
        // button is clicked.
        row(app, () -> questions, "How fast can grid operators adopt dynamic tariffs?");
        questions.findViewById(R.id.chatBtnQA).performClick();
        Dialog ask = app.dialog();
        ((EditText) ask.findViewById(R.id.add_question)).setText("Which grid codes change first?");
        ask.findViewById(R.id.send_question).performClick();
        app.waitUntil("the question kept", () -> app.server.store().where("qa_questions", q -> q.get("user").getAsInt() == 1001
                && q.get("question").getAsString().equals("Which grid codes change first?")).size() == 1);
        // The question's session field is read without filtering by session, so this checks where
        // the app filed it.
        assertEquals(7201, app.server.store().where("qa_questions", q -> q.get("question").getAsString()
                .equals("Which grid codes change first?")).get(0).getAsJsonObject().get("session").getAsInt());

        tabs.getTabAt(3).select();
        // The supplier reads page 3's view again on each try until the poll row appears.
        row(app, () -> ((FragmentStatePagerAdapter) pages.getAdapter()).getItem(3).getView(), "Which storage technology will grow most by 2030?").performClick();
        DetailPollActivity poll = app.next(DetailPollActivity.class);
        app.clickText("Flow batteries");
        app.click(R.id.detail_poll_vote);
        app.waitUntil("the vote kept", () -> app.server.store().where("poll_votes", v -> v.get("user").getAsInt() == 1001
                && v.get("poll").getAsInt() == 7111).size() == 1);
        // The results count as shown once a 50% figure appears in the poll window.
        app.waitUntil("the results", () -> AppDriver.findText(poll.getWindow().getDecorView(), "50%") != null);
    }
}
