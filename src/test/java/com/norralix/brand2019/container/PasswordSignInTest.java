package com.norralix.brand2019.container;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;

import com.norralix.brand2019.AppDriver;
import com.norralix.brand2019.NorralixTestRunner;
import com.norralix.brand2019.R;
import com.norralix.brand2019.SignInDriver;
import com.norralix.brand2019.api.PreferencesNorralix;
import com.norralix.brand2019.loginEventsbox.EventsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

/** Signing in with e-mail and password, from the start. */
@RunWith(NorralixTestRunner.class)
public class PasswordSignInTest {

    private SignInDriver app;

    @Before
    public void startServer() {
        app = new SignInDriver();
    }

    @After
    public void stopServer() {
        app.stop();
    }

    /**
     * The account's mail, then its password: the session is stored and the event list shows the
     * group's events; the next start goes straight to the event list.
     */
    @Test
    public void signsInWithMailAndPassword() {
        app.start();
        app.next(ContainerMailActivity.class);
        Activity events = app.signIn(AppDriver.MAIL, AppDriver.PASSWORD);
        assertEquals(app.user(AppDriver.MAIL).get("token").getAsString(), PreferencesNorralix.getToken(events));
        assertEquals("1001", PreferencesNorralix.getId(events));
        app.shows("Grid Storage Workshop");

        app.start();
        app.expect(EventsActivity.class);
    }

    /**
     * An unknown mail is offered an account, an invalid one is refused; an empty password asks to
     * complete the field and a wrong one gets the server's message.
     */
    @Test
    public void refusesUnknownInvalidMailAndWrongPassword() {
        app.start();
        Activity mail = app.next(ContainerMailActivity.class);
        app.type(R.id.container_mail, "nobody@mail.example");
        app.click(R.id.container_send);
        app.alert();
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.create_account_button_yes));
        ShadowDialog.getLatestDialog().findViewById(R.id.create_account_button_no).performClick();

        app.type(R.id.container_mail, "not a mail");
        app.click(R.id.container_send);
        assertEquals("Invalid mail", app.alert());
        ShadowDialog.getLatestDialog().dismiss();

        app.type(R.id.container_mail, AppDriver.MAIL);
        app.click(R.id.container_send);
        app.next(ContainerPasswordActivity.class);
        app.click(R.id.container_password_send);
        app.toast(mail.getString(R.string.complete_fields));
        app.type(R.id.container_password, "Solar-2026");
        app.click(R.id.container_password_send);
        app.toast("Wrong password");
        assertEquals("", PreferencesNorralix.getToken(mail));
    }
}
