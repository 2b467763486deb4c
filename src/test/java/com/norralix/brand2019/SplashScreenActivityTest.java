package com.norralix.brand2019;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.norralix.backend.BackendServer;
import com.norralix.brand2019.api.PreferencesNorralix;
import com.norralix.brand2019.container.ContainerMailActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.time.Duration;

@RunWith(NorralixTestRunner.class)
public class SplashScreenActivityTest {

    private BackendServer server;

    @Before
    public void startServer() {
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
        for (int i = 0; i < 200 && next == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
            next = shadowOf(splash).getNextStartedActivity();
        }
        assertNotNull("the start opened no screen", next);
        assertEquals(ContainerMailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Open Energy Week", PreferencesNorralix.getTitleEvent(splash));
        assertNotNull(Robolectric.buildActivity(ContainerMailActivity.class, next).setup().get());
    }
}
