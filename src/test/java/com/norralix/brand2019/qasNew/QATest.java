/*
 * Drives the Q&A screens through AppDriver and checks both what they show and what the in-process
 * server's store holds. keynoteQuestions opens the "qa" entry, taps the keynote session and waits
 * for its live and own questions, and the other helpers find a row, read an account's stored
 * questions and ask through the dialog. The tests cover liking and unliking, asking and a
 * moderator's status change pushed over BackendServer's socket. They also cover refusing an empty
 * question, queueing one asked offline until it is resent after the clock moves on, and the older
 * screen used when NEW_QA is off.
 */
package com.norralix.brand2019.qasNew;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.norralix.backend.BackendServer;
import com.norralix.brand2019.AppDriver;
import com.norralix.brand2019.NorralixTestRunner;
import com.norralix.brand2019.R;
import com.norralix.brand2019.SplashScreenActivity;
import com.norralix.brand2019.dao.DAOFactory;
import com.norralix.brand2019.qas.MapNativeQAFragment;
import com.norralix.brand2019.qas.QANotSend;
import com.norralix.brand2019.sqlite.EventDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.time.Duration;
import java.util.ArrayList;

/** Q&A sessions, a session's live and own questions, asking and liking. */
@RunWith(NorralixTestRunner.class)
public class QATest {

    /**
     * Text of a live question, used to find its row; its like count goes from 2 to 3 and back.
     */
    private static final String LIVE = "How fast can grid operators adopt dynamic tariffs?";

    private AppDriver app;

    @Before
    public void setUp() {
        app = new AppDriver();
    }

    @After
    public void tearDown() {
        app.stop();
    }

    /** From the main screen's "qa" entry to the questions of the keynote session. */
    private RecyclerView keynoteQuestions() {
        app.mainScreen();
        // The sessions and, after the tap, the questions are both found in this one fragment view.
        View v = app.openMenu("qa").getView();
        RecyclerView sessions = v.findViewById(R.id.recycler_qa_sessions);
        app.waitUntil("two Q&A sessions", () -> sessions.getAdapter().getItemCount() == 2);
        app.clickText("Opening keynote: Grids in 2030");
        RecyclerView list = v.findViewById(R.id.listQA);
        // Live header, two live questions, My header and the account's answered question.
        app.waitUntil("the live and my questions", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 5
                && AppDriver.findText(list, "Is community solar counted as flexible capacity?") != null);
        return list;
    }

    /**
     * Climbs from the text's view to the RecyclerView's direct child, the row's item view, so that
     * row's own buttons and counters can be found; the text must be on screen.
     */
    private static View row(RecyclerView list, String text) {
        View v = AppDriver.findText(list, text);
        while (v.getParent() != list) v = (View) v.getParent();
        return v;
    }

    private ArrayList<JsonObject> questionsOf(int user) {
        ArrayList<JsonObject> out = new ArrayList<>();
        // Copies the store's matching rows into a list so a test can count them and index them.
        app.server.store().where("qa_questions", q -> q.get("user").getAsInt() == user).forEach(e -> out.add(e.getAsJsonObject()));
        return out;
    }

    private void ask(String question) {
        // Opens the ask dialog, fills and sends it, then idles so the send can run.
        app.click(R.id.chatBtnQA);
        Dialog dialog = app.dialog();
        ((EditText) dialog.findViewById(R.id.add_question)).setText(question);
        dialog.findViewById(R.id.send_question).performClick();
        app.idle(100);
    }

    /** A like counts on the server and shows, an unlike takes it back; an asked question lands in My. */
    @Test
    public void sessionQuestionsAskAndLike() {
        RecyclerView list = keynoteQuestions();
        row(list, LIVE).findViewById(R.id.item_qa_like).performClick();
        // Counted on both sides: one like by account 1001 on the server and the row's counter up
        // from 2 to 3.
        app.waitUntil("the like counted", () -> app.server.store().where("qa_likes", l -> l.get("user").getAsInt() == 1001).size() == 1
                && "3".contentEquals(((TextView) row(list, LIVE).findViewById(R.id.item_qa_likes)).getText()));
        row(list, LIVE).findViewById(R.id.item_qa_like).performClick();
        // Tapping again removes the stored like and brings the counter back to 2.
        app.waitUntil("the like taken back", () -> app.server.store().where("qa_likes", l -> l.get("user").getAsInt() == 1001).size() == 0
                && "2".contentEquals(((TextView) row(list, LIVE).findViewById(R.id.item_qa_likes)).getText()));

        ask("Will the keynote slides be published?");
        // The account had one question before, so two means the new one is stored.
        app.waitUntil("the question stored", () -> questionsOf(1001).size() == 2);
        JsonObject asked = questionsOf(1001).get(1);
        assertEquals(7201, asked.get("session").getAsInt());
        assertEquals("Ana Ribeiro", asked.get("name").getAsString());
        // The list grows from five rows to six as the question joins the account's own part.
        app.waitUntil("the question in My", () -> list.getAdapter().getItemCount() == 6
                && AppDriver.findText(list, "Will the keynote slides be published?") != null);

        // The moderator puts it live: the room's screens are told, and this one fetches it (qa_get).
        JsonObject live = new JsonObject();
        live.addProperty("state", 1);
        // The store is changed first, so a fetch started by the socket message finds the question
        // already live.
        app.server.store().update("qa_questions", asked.get("id").getAsLong(), live);
        // The message carries these fields copied from the stored question, with the new state
        // added above.
        for (String k : new String[]{"id", "question", "user", "play", "anonymous"}) live.add(k, asked.get(k));
        // The event name ends in the session id asserted above.
        BackendServer.socket().emit("qa_change_status_received_6607_7201", live, 1);
        // Live is seen as a like button on the question's row and the author's name shown on it.
        app.waitUntil("the question live", () -> AppDriver.findText(list, "Will the keynote slides be published?") != null
                && row(list, "Will the keynote slides be published?").findViewById(R.id.item_qa_like).getVisibility() == View.VISIBLE
                && "Ana Ribeiro".contentEquals(((TextView) row(list, "Will the keynote slides be published?").findViewById(R.id.item_qa_name)).getText()));
    }

    /** An empty question is refused; one asked offline waits in qaNotSend until the main screen resends it. */
    @Test
    public void emptyQuestionRefusedAndOfflineQuestionResent() {
        keynoteQuestions();
        ask("");
        // Nothing is queued, so the empty question was refused before any send was tried.
        assertEquals(0, new DAOFactory().createQANativeNotSendDAOImplem().select(EventDatabase.getInstance(app.current())).size());

        String server = System.getProperty("norralix.server");
        // The server property is switched to put the app offline, and restored in finally so later
        // requests reach the test server again.
        System.setProperty("norralix.server", "http://127.0.0.1:9");
        try {
            ask("Is the grid ready for electric trucks?");
            // Time for the failed send to settle and the question to be queued.
            app.idle(1000);
        } finally {
            System.setProperty("norralix.server", server);
        }
        ArrayList<QANotSend> queued = new DAOFactory().createQANativeNotSendDAOImplem().selectQasNotSend(EventDatabase.getInstance(app.current()));
        assertEquals(1, queued.size());
        assertEquals(View.VISIBLE, app.current().findViewById(R.id.listNotSend).getVisibility());
        // The server still holds only the account's earlier question.
        assertEquals(1, questionsOf(1001).size());

        // Moves the main looper's clock on by 31 seconds so delayed tasks due in that span run,
        // the main screen's resend among them.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        app.waitUntil("the queued question sent", () -> questionsOf(1001).size() == 2);
        assertEquals("Is the grid ready for electric trucks?", questionsOf(1001).get(1).get("question").getAsString());
        // Waits for the queue to empty, as the resent question is marked sent.
        app.waitUntil("the queue row marked sent", () -> new DAOFactory().createQANativeNotSendDAOImplem()
                .selectQasNotSend(EventDatabase.getInstance(app.current())).isEmpty());
    }

    /** With NEW_QA off, the "qa" entry opens MapNativeQAFragment: the event's live questions and the account's own. */
    @Test
    public void flatQAShowsLiveAndMyTabs() {
        app.mainScreen();
        // Set after the main screen is up, and reset in finally since it is static and would leak
        // into later tests.
        SplashScreenActivity.NEW_QA = false;
        try {
            MapNativeQAFragment qa = (MapNativeQAFragment) app.openMenu("qa");
            // The first child fragment holds the event's live questions, the second the account's
            // own.
            RecyclerView live = qa.getChildFragmentManager().getFragments().get(0).getView().findViewById(R.id.listQA);
            RecyclerView mine = qa.getChildFragmentManager().getFragments().get(1).getView().findViewById(R.id.listQA);
            app.waitUntil("the event's live questions", () -> live.getAdapter().getItemCount() == 3
                    && AppDriver.findText(live, "Which chemistries are safest for home batteries?") != null);
            app.waitUntil("the account's question", () -> mine.getAdapter().getItemCount() == 1
                    && AppDriver.findText(mine, "Is community solar counted as flexible capacity?") != null);
        } finally {
            SplashScreenActivity.NEW_QA = true;
        }
    }
}
