/*
 * Checks the launcher screen against a BackendServer started on a free port. The server's base URL
 * reaches the app through the system property "norralix.server", which tearDown clears before
 * stopping the server. Since the backend answers on other threads, each wait alternates 50 ms of
 * looper time with 20 ms of real sleep, for up to 200 rounds. The unreachable cases point the
 * property at a port that was just closed and wait for the retry dialog, and one test runs the
 * first test's body to get events stored before starting unreachable again.
 */
package com.norralix.brand2019;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.norralix.backend.BackendServer;
import com.norralix.brand2019.api.PreferencesNorralix;
import com.norralix.brand2019.container.ContainerMailActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.net.ServerSocket;
import java.time.Duration;

@RunWith(NorralixTestRunner.class)
public class SplashScreenActivityTest {

    private BackendServer server;

    @Before
    public void startServer() {
        // With port 0 the server takes any free port, and baseUrl reports the one it got.
        server = BackendServer.start(0);
        System.setProperty("norralix.server", server.baseUrl());
    }

    @After
    public void stopServer() {
        System.clearProperty("norralix.server");
        server.stop();
    }

    /** The launcher loads the event group from the backend and, signed out, opens e-mail sign-in. */
    @Test
    public void startLoadsEventGroupAndOpensSignIn() throws Exception {
        Activity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        Intent next = null;
        // idleFor only advances the looper's clock, so the real sleep gives the backend threads
        // time to answer. 200 rounds allow at least four seconds of real time.
        for (int i = 0; i < 200 && next == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
            next = shadowOf(splash).getNextStartedActivity();
        }
        assertNotNull("the start opened no screen", next);
        assertEquals(ContainerMailActivity.class.getName(), next.getComponent().getClassName());
        // The title comes from the event group the splash loaded from the backend.
        assertEquals("Open Energy Week", PreferencesNorralix.getTitleEvent(splash));
        // Building the sign-in screen from the started intent checks that it can start with what
        // the splash passed it.
        assertNotNull(Robolectric.buildActivity(ContainerMailActivity.class, next).setup().get());
    }

    /**
     * An unreachable backend (nothing listens on its port) gives the retry dialog; retry, once the
     * backend answers, loads the event group and goes on to sign-in.
     */
    @Test
    public void unreachableBackendOffersRetry() throws Exception {
        Activity splash = startUnreachable();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(splash.getString(R.string.try_again_message), ((TextView) dialog.findViewById(R.id.general_retry_text)).getText().toString());
        assertEquals(splash.getString(R.string.try_again_no1), ((TextView) dialog.findViewById(R.id.general_retry_button_exit)).getText().toString());

        // The property is pointed back at the live server before the retry, so the retry's
        // requests reach it.
        System.setProperty("norralix.server", server.baseUrl());
        dialog.findViewById(R.id.general_retry_button_retry).performClick();
        Intent next = null;
        for (int i = 0; i < 200 && next == null; i++) {
            idle();
            next = shadowOf(splash).getNextStartedActivity();
        }
        assertEquals(ContainerMailActivity.class.getName(), next.getComponent().getClassName());
    }

    /** Its exit button ends the app when no events are stored yet, and goes on offline when they are. */
    @Test
    public void retryDialogExitEndsOrGoesOnOffline() throws Exception {
        Activity splash = startUnreachable();
        // With no events stored yet, the exit button finishes the splash.
        ShadowDialog.getLatestDialog().findViewById(R.id.general_retry_button_exit).performClick();
        assertTrue(splash.isFinishing());

        System.setProperty("norralix.server", server.baseUrl());
        // Running the first test's body loads and stores the event group, so the next unreachable
        // start has events to go on with offline.
        startLoadsEventGroupAndOpensSignIn();
        splash = startUnreachable();
        ShadowDialog.getLatestDialog().findViewById(R.id.general_retry_button_exit).performClick();
        // With events stored, exit opens sign-in instead of ending the app.
        assertEquals(ContainerMailActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    private Activity startUnreachable() throws Exception {
        // The socket takes a free port and closes at the end of the try block, so nothing listens
        // on the port the app is given.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("norralix.server", "http://127.0.0.1:" + closed.getLocalPort());
        }
        // The reset keeps getLatestDialog from returning a dialog left by an earlier start in the
        // same test.
        ShadowDialog.reset();
        Activity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        // The loop polls until a dialog is showing or 200 rounds have passed, and the assertion
        // below then fails if none is showing.
        for (int i = 0; i < 200 && (ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing()); i++)
            idle();
        assertTrue("no retry dialog", ShadowDialog.getLatestDialog().isShowing());
        return splash;
    }

    /**
     * This is one polling round: 50 ms of main-looper time plus 20 ms of real time for the backend
     * threads.
     */
    private static void idle() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        Thread.sleep(20);
    }
}
