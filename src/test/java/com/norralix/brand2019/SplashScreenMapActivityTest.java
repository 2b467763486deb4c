/*
 * Each test drives the app through its own AppDriver and checks what the event-loading chain
 * leaves behind: the local database and the main screen, the retry dialog after a step fails, and
 * the closed and pending screens with their change and sign-out buttons. Assertions read both the
 * app's state and the server's store. openEvent is static so other tests can reach an event in the
 * list the same way.
 */
package com.norralix.brand2019;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.norralix.brand2019.api.PreferencesNorralix;
import com.norralix.brand2019.container.ContainerMailActivity;
import com.norralix.brand2019.dao.DAOFactory;
import com.norralix.brand2019.home.MapHomeFragment;
import com.norralix.brand2019.loginEventsbox.EventsActivity;
import com.norralix.brand2019.sqlite.EventDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.io.IOException;
import java.net.ServerSocket;

/** An event chosen in the event list is loaded by SplashScreenMapActivity's chain. */
@RunWith(NorralixTestRunner.class)
public class SplashScreenMapActivityTest {

    /**
     * Built anew before each test and stopped after it, so no screen, dialog or server state
     * carries over from one test to the next.
     */
    private AppDriver app;

    @Before
    public void startApp() {
        app = new AppDriver();
    }

    @After
    public void stopApp() {
        // JUnit runs this even when the test fails, so a failing test still stops its driver.
        app.stop();
    }

    /** The chain stores what the server holds for the event and opens the main screen on its home. */
    @Test
    public void loadsTheEventAndOpensTheMainScreen() {
        // mainScreen() returns once the main activity is up, so the checks below read what the
        // chain has already written to the database.
        MapNorralixActivity main = app.mainScreen();

        EventDatabase db = EventDatabase.getInstance(main);
        DAOFactory daos = new DAOFactory();
        assertEquals("Open Energy Conference 2027", daos.createMeetmapDAO().selectMeetmapById(db, AppDriver.EVENT).getTitle());
        // Counts are taken from the server's store for the event, so this check keeps matching
        // whatever the seed data holds.
        assertEquals(app.server.store().ofEvent("menus", AppDriver.EVENT).size(), daos.createMenuDAOImplem().select(db).size());
        // Section pages and section 1 are fixed values in the seed data.
        assertEquals(4, daos.createSectionPageDAOImplem().select(db).size());
        assertEquals("Practical guide", daos.createSectionDAOImplem().selectSection(db, 1).getTitle());
        assertEquals("Everything you need on site", daos.createSectionDAOImplem().selectSection(db, 1).getDesc());
        assertEquals(app.server.store().ofEvent("blank_pages", AppDriver.EVENT).size(), daos.createBlankPageDAOImplem().select(db).size());
        assertEquals(app.server.store().ofEvent("speakers", AppDriver.EVENT).size(), daos.createSpeakerDAOImplem().select(db).size());
        // The chain also leaves the notification permission preference set to true.
        assertTrue(PreferencesNorralix.getPermsNotis(main));

        assertTrue(app.shown() instanceof MapHomeFragment);
        assertEquals("Home", main.getTitle().toString());
    }

    /** A step that fails shows the retry dialog; once the backend answers, retry loads the event. */
    @Test
    public void aFailedStepShowsTheRetryDialogAndRetryLoadsTheEvent() throws IOException {
        app.start();
        app.next(ContainerMailActivity.class);
        app.signIn(AppDriver.MAIL, AppDriver.PASSWORD);
        app.clickText("Open Energy Conference 2027");
        // One-element array, because the lambda below can only assign into an effectively final
        // variable.
        Intent[] loading = new Intent[1];
        // Polls until the event list starts the loading screen; that intent is kept so the screen
        // can be opened by hand after the server URL is changed.
        app.waitUntil("the event to load", () -> (loading[0] = app.nextStarted()) != null);

        // Port 0 gets a free port, and try-with-resources closes the socket at once, so nothing
        // listens on that port and requests to it fail to connect.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("norralix.server", "http://127.0.0.1:" + closed.getLocalPort());
        }
        // The property must be set before this call, so that the chain's first request goes to the
        // closed port and fails.
        app.open(SplashScreenMapActivity.class, loading[0]);
        Dialog retry = app.dialog(R.id.general_retry_button_retry);

        // The real URL goes back before the retry; without this the retry would fail the same way.
        System.setProperty("norralix.server", app.server.baseUrl());
        retry.findViewById(R.id.general_retry_button_retry).performClick();
        assertFalse(retry.isShowing());
        app.next(MapNorralixActivity.class);
    }

    /**
     * A closed event (its settings say closed) shows ClosedActivity with the server's text; its
     * change button goes back to the event list, its close button signs out.
     */
    @Test
    public void aClosedEventShowsClosedActivityWithChangeAndClose() {
        signIn();
        openEvent(app, "Energy Policy Forum 2026");
        // Opening this event first shows a code dialog with the etCategory field; the code is
        // entered and confirmed.
        Dialog code = app.dialog(R.id.etCategory);
        ((EditText) code.findViewById(R.id.etCategory)).setText("FORUM26");
        ((AlertDialog) code).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        app.next(SplashScreenMapActivity.class);
        Activity closed = app.next(ClosedActivity.class);
        assertEquals("The forum has ended. Thank you for taking part.",
                ((TextView) closed.findViewById(R.id.text_close_act)).getText().toString());

        app.click(R.id.change_close_act);
        // Change finishes the closed screen and resets the stored event id to 0 before the event
        // list opens.
        assertTrue(closed.isFinishing());
        assertEquals(0, PreferencesNorralix.getIdEvent(closed));
        app.next(EventsActivity.class);

        // The event is opened a second time to test the other button; this time the splash follows
        // the tap with no code entered.
        openEvent(app, "Energy Policy Forum 2026");
        app.next(SplashScreenMapActivity.class);
        app.next(ClosedActivity.class);
        app.click(R.id.close_close_act);
        // Close empties the stored token, which signs the account out and returns to the mail
        // sign-in screen.
        assertEquals("", PreferencesNorralix.getToken(closed));
        app.next(ContainerMailActivity.class);
    }

    /** A pending registration shows PendingActivity, whose buttons change the event or sign out. */
    @Test
    public void aPendingRegistrationShowsPendingActivityWithChangeAndLogout() {
        signIn();
        openEvent(app, "Grid Storage Workshop");
        Activity pending = app.next(PendingActivity.class);

        app.click(R.id.change_close_act);
        assertEquals(0, PreferencesNorralix.getIdEvent(pending));
        // Unlike close, change keeps the token, so the account stays signed in.
        assertFalse(PreferencesNorralix.getToken(pending).isEmpty());
        app.next(EventsActivity.class);

        openEvent(app, "Grid Storage Workshop");
        app.next(PendingActivity.class);
        app.click(R.id.close_close_act);
        assertEquals("", PreferencesNorralix.getToken(pending));
        app.next(ContainerMailActivity.class);
    }

    private void signIn() {
        app.start();
        app.next(ContainerMailActivity.class);
        app.signIn(AppDriver.MAIL, AppDriver.PASSWORD);
    }

    /** Scrolls the event list to the event, as a user does, and taps it. */
    static void openEvent(AppDriver app, String title) {
        View[] list = new View[1];
        // Waits until the list exists and the adapter holds at least one item, since the list
        // loads asynchronously.
        app.waitUntil("the event list", () -> (list[0] = app.current().findViewById(R.id.listEventsItem)) != null
                && ((RecyclerView) list[0]).getAdapter().getItemCount() > 0);
        RecyclerView events = (RecyclerView) list[0];
        View item = null;
        // The text is looked up before each scroll, so the row is found without scrolling when it
        // is already shown. For 3 items there are lookups before any scroll and after scrolls to
        // 0, 1 and 2; the scroll to 3 ends the loop with no lookup after it.
        for (int i = 0; i <= events.getAdapter().getItemCount() && (item = AppDriver.findText(events, title)) == null; i++) {
            events.scrollToPosition(i);
            app.idle(50);
        }
        assertNotNull("no event " + title, item);
        while (!item.isClickable()) item = (View) item.getParent();
        item.performClick();
        // Idles after the click so its work, such as starting the next screen, can run before the
        // caller checks.
        app.idle(100);
    }
}
