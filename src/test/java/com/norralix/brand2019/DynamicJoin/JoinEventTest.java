package com.norralix.brand2019.DynamicJoin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Intent;

import com.google.gson.JsonObject;
import com.norralix.brand2019.AppDriver;
import com.norralix.brand2019.NorralixTestRunner;
import com.norralix.brand2019.PendingActivity;
import com.norralix.brand2019.R;
import com.norralix.brand2019.SignInDriver;
import com.norralix.brand2019.SplashScreenMapActivity;
import com.norralix.brand2019.container.ContainerMailActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

/** Joining an event through its form, and waiting while the registration is pending. */
@RunWith(NorralixTestRunner.class)
@Config(qualifiers = "h1600dp")
public class JoinEventTest {

    private SignInDriver app;

    @Before
    public void startServer() {
        app = new SignInDriver();
    }

    private void signIn(String mail, String password) {
        app.start();
        app.next(ContainerMailActivity.class);
        app.signIn(mail, password);
    }

    @After
    public void stopServer() {
        app.stop();
    }

    /**
     * An event not joined yet opens its form, filled with the account's profile; a required field
     * left empty is asked for and nothing is sent; filled in, the join is stored and the event opens.
     */
    @Test
    public void joinsThroughTheFormOnceItIsComplete() {
        signIn(AppDriver.MAIL, AppDriver.PASSWORD);
        app.clickText("Hydrogen Futures Summit 2027");
        Activity form = app.next(JoinDynamicActivity.class);
        app.join(false);
        assertEquals(form.getString(R.string.complete_fields), app.alert());
        assertEquals(0, app.server.store().where("registrations", r -> r.get("user").getAsInt() == 1001 && r.get("event").getAsInt() == 6610).size());
        app.shows("Ana");

        app.join(true);
        app.expect(SplashScreenMapActivity.class);
        JsonObject reg = app.server.store().where("registrations", r -> r.get("user").getAsInt() == 1001 && r.get("event").getAsInt() == 6610)
                .get(0).getAsJsonObject();
        assertEquals(3, reg.get("status").getAsInt());
        assertEquals("1", reg.getAsJsonObject("fields").get("305").getAsString());
    }

    /** Where the event's new registrations wait for approval, the join is kept pending and waits in the pending screen. */
    @Test
    public void joinWaitsWhereTheEventApprovesRegistrations() {
        signIn("marco.silva@mail.example", "Port-2027");
        app.clickText("Grid Storage Workshop");
        app.next(JoinDynamicActivity.class);
        app.join(true);
        app.expect(PendingActivity.class);
        JsonObject reg = app.server.store().where("registrations", r -> r.get("user").getAsInt() == 1004 && r.get("event").getAsInt() == 6608)
                .get(0).getAsJsonObject();
        assertEquals(2, reg.get("status").getAsInt());
    }

    /**
     * A pending registration shows the pending screen (its opening logged); once the organiser
     * accepts it, the pending screen goes on into the event.
     */
    @Test
    public void pendingScreenGoesOnOnceAccepted() {
        signIn(AppDriver.MAIL, AppDriver.PASSWORD);
        app.clickText("Grid Storage Workshop");
        Intent pending = app.expect(PendingActivity.class);
        app.open(PendingActivity.class, pending);
        assertNull(app.nextStarted());
        app.waitUntil("the pending screen's page access", () -> app.server.store().where("interactions",
                i -> i.get("page").getAsString().equals("21") && i.get("interaction_action").getAsString().equals("page_access")).size() == 1);

        app.server.store().tx(data -> {
            for (var r : data.getAsJsonArray("registrations")) {
                JsonObject reg = r.getAsJsonObject();
                if (reg.get("user").getAsInt() == 1001 && reg.get("event").getAsInt() == 6608) reg.addProperty("status", 3);
            }
            return null;
        });
        app.open(PendingActivity.class, pending);
        app.expect(SplashScreenMapActivity.class);
    }
}
