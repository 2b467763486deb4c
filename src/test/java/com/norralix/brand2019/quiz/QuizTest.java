/*
 * Checks the quiz list, taking a quiz, its answers and the leaderboard through AppDriver, reading
 * the in-process server's quiz_answers table to see what was sent. quizzes opens the "quiz" entry
 * and waits for three quizzes. returnResult hands the finished quiz screen's result to the main
 * screen by hand, because the test, not the system, must deliver it. The tests take a quiz with
 * both answers right, then cover a closed quiz, a quiz already made without answers and one left
 * incomplete. Another test reopens stored quizzes while the server can't be reached.
 */
package com.norralix.brand2019.quiz;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.norralix.brand2019.AppDriver;
import com.norralix.brand2019.NorralixTestRunner;
import com.norralix.brand2019.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** The quizzes, taking one, its answers and the leaderboard. */
@RunWith(NorralixTestRunner.class)
public class QuizTest {

    private AppDriver app;

    @Before
    public void setUp() {
        app = new AppDriver();
    }

    @After
    public void tearDown() {
        app.stop();
    }

    private RecyclerView quizzes() {
        RecyclerView list = app.openMenu("quiz").getView().findViewById(R.id.recycler_view_quiz);
        // Waiting for a title too keeps the wait going until rows show text, not only until the
        // adapter holds three items.
        app.waitUntil("three quizzes", () -> list.getAdapter().getItemCount() == 3
                && AppDriver.findText(list, "Storage trivia") != null);
        return list;
    }

    private JsonObject answersOf(int user, int quiz) {
        // Returns the first stored answers of that account for that quiz, or null when none were
        // sent.
        for (var e : app.server.store().where("quiz_answers", r -> r.get("user").getAsInt() == user && r.get("quiz").getAsInt() == quiz))
            return e.getAsJsonObject();
        return null;
    }

    /** The quiz screen hands its result back to the list that started it, as the system does. */
    private void returnResult(Activity main, Intent started, Activity finished) {
        ShadowActivity done = shadowOf(finished);
        // Robolectric's receiveResult needs the intent that started the quiz screen to pair the
        // result with its request.
        shadowOf(main).receiveResult(started, done.getResultCode(), done.getResultIntent());
        app.idle(200);
    }

    /** Both answers right: the server counts 2, the answers open, the leaderboard ranks the account. */
    @Test
    public void takeQuizThenAnswersAndLeaderboard() {
        Activity main = app.mainScreen();
        quizzes();
        app.clickText("Energy basics");
        // Peeked, not taken, so app.next can still open the quiz screen; the intent is kept for
        // returnResult.
        Intent started = shadowOf(main).peekNextStartedActivity();
        DetailQuizActivity quiz = app.next(DetailQuizActivity.class);
        app.clickText("kWh");
        // One tap of next per question; the second, after the last question, sends the answers.
        app.click(R.id.detail_quiz_next);
        app.clickText("Wind");
        app.click(R.id.detail_quiz_next);
        app.waitUntil("the answers sent", () -> answersOf(1001, 7301) != null);
        assertEquals(2, answersOf(1001, 7301).get("correct").getAsInt());
        // The quiz screen finishes itself once the answers are stored.
        app.waitUntil("the quiz screen finished", quiz::isFinishing);

        returnResult(main, started, quiz);
        QuizResultsActivity results = app.next(QuizResultsActivity.class);
        app.waitUntil("the first question's review", () -> AppDriver.findText(results.getWindow().getDecorView(), "kWh") != null);

        // Two Backs leave the results screen and return to the quiz list.
        app.back();
        app.back();
        app.clickText("Energy basics");
        // Opening a quiz already taken shows the done dialog instead of the quiz.
        Dialog done = app.dialog(R.id.quiz_done_button_leaderboard);
        // Visible because this account's answers were stored by the quiz just taken.
        assertEquals(View.VISIBLE, done.findViewById(R.id.quiz_done_button_answer).getVisibility());
        done.findViewById(R.id.quiz_done_button_leaderboard).performClick();
        QuizLeaderboardActivity board = app.next(QuizLeaderboardActivity.class);
        RecyclerView rows = board.findViewById(R.id.recycler_view_quiz_leaderboard);
        // The rows are laid out after the adapter is filled, so the names are waited for too.
        app.waitUntil("three ranked, the account and another among them", () -> rows.getAdapter().getItemCount() == 3
                && AppDriver.findText(rows, "Ana Ribeiro") != null && AppDriver.findText(rows, "Tom Becker") != null);
    }

    /** A closed quiz and a made one without answers only show their dialogs; an unanswered question stops the send. */
    @Test
    public void closedMadeAndIncompleteQuiz() {
        app.mainScreen();
        quizzes();
        app.clickText("Storage trivia");
        // A closed quiz shows only its dialog, dismissed by its button.
        app.dialog(R.id.quiz_closed_button).findViewById(R.id.quiz_closed_button).performClick();
        app.clickText("Grid history");
        Dialog done = app.dialog(R.id.quiz_done_button_ok);
        // A made quiz with no stored answers hides the answer button.
        assertEquals(View.GONE, done.findViewById(R.id.quiz_done_button_answer).getVisibility());
        done.findViewById(R.id.quiz_done_button_ok).performClick();
        app.idle(200);
        // Drains every started intent, requiring that none names an activity to open.
        for (Intent next; (next = app.nextStarted()) != null; )
            assertEquals(null, next.getComponent());

        app.clickText("Energy basics");
        app.next(DetailQuizActivity.class);
        app.clickText("kWh");
        app.click(R.id.detail_quiz_next);
        // The second question is skipped, so this next must not send.
        app.click(R.id.detail_quiz_next);
        app.idle(500);
        assertEquals(app.current().getString(R.string.quiz_missing_answers), ShadowToast.getTextOfLatestToast());
        // Nothing reached the server for the incomplete quiz.
        assertEquals(null, answersOf(1001, 7301));
    }

    /** Offline, the list falls back to the stored quizzes, which still open. */
    @Test
    public void offlineStoredQuizzesStillOpen() {
        app.mainScreen();
        // Loading the list once online lets the app store the quizzes used later.
        quizzes();
        // Leaves the quiz list so that it loads again once offline.
        app.openMenu("home");
        String server = System.getProperty("norralix.server");
        // Puts the app offline, and restored in finally for later tests.
        System.setProperty("norralix.server", "http://127.0.0.1:9");
        try {
            quizzes();
            app.clickText("Energy basics");
            app.next(DetailQuizActivity.class);
            app.waitUntil("the first question", () -> AppDriver.findText(app.current().getWindow().getDecorView(), "kWh") != null);
        } finally {
            System.setProperty("norralix.server", server);
        }
    }
}
