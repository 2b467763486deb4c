/*
 * Drives account registration through a SignInDriver and checks the outcome in the stored user,
 * the stored session and the stored registrations. register() runs the common start: a cold start,
 * an unknown mail, the create-account offer accepted, two equal passwords typed and the policy box
 * clicked. It returns the register screen without sending it. The first two tests go on from
 * there. The EventsBox test takes its own path after it switches SplashScreenActivity.EVENT_TYPE.
 * Each test gets a fresh driver in @Before and stops it in @After.
 */
package com.norralix.brand2019.container;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.google.gson.JsonObject;
import com.norralix.brand2019.NorralixTestRunner;
import com.norralix.brand2019.R;
import com.norralix.brand2019.SignInDriver;
import com.norralix.brand2019.SplashScreenActivity;
import com.norralix.brand2019.SplashScreenMapActivity;
import com.norralix.brand2019.DynamicJoin.JoinDynamicActivity;
import com.norralix.brand2019.api.PreferencesNorralix;
import com.norralix.brand2019.loginEventsbox.ChooseCodeMailActivity;
import com.norralix.brand2019.loginEventsbox.EventsActivity;
import com.norralix.brand2019.loginEventsbox.EventsBoxActivity;
import com.norralix.brand2019.loginEventsbox.LoginMailEB;
import com.norralix.brand2019.loginEventsbox.RegisterEmailEB;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** A new account registers, activates and joins an event through its form, from the start. */
@RunWith(NorralixTestRunner.class)
@Config(qualifiers = "h1600dp")
public class RegisterTest {

    /**
     * Every test here needs this mail to have no account yet, because sending it must bring up the
     * create-account offer.
     */
    private static final String MAIL = "omar.haddad@mail.example";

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
     * The form is left filled but unsent, so a caller can change fields before it clicks send. The
     * final click ticks the policy box.
     */
    private Activity register() {
        app.start();
        app.next(ContainerMailActivity.class);
        app.type(R.id.container_mail, MAIL);
        app.click(R.id.container_send);
        app.alert();
        ShadowDialog.getLatestDialog().findViewById(R.id.create_account_button_yes).performClick();
        Activity register = app.next(ContainerRegisterActivity.class);
        app.type(R.id.container_register_pass1, "Hydro-2027");
        app.type(R.id.container_register_pass2, "Hydro-2027");
        app.click(R.id.container_register_checkbox);
        return register;
    }

    /**
     * An unknown mail creates an account, the mailed code activates it, and the new attendee joins
     * an event through its form and enters it.
     */
    @Test
    public void registersActivatesAndJoins() {
        register();
        app.click(R.id.container_register_send);
        app.next(ContainerCodeActivity.class);
        // The activation code is the six word characters that follow "activation code is" in the
        // mail sent to MAIL.
        app.type(R.id.activity_container_code_edittext, app.fromMail(MAIL, "activation code is (\\w{6})"));
        Activity events = app.next(EventsActivity.class);
        JsonObject user = app.user(MAIL);
        // A validated value of 1 proves the code activated the account, and the token check proves
        // the session stored on the device belongs to this user.
        assertEquals(1, user.get("validated").getAsInt());
        assertEquals(user.get("token").getAsString(), PreferencesNorralix.getToken(events));

        app.clickText("Hydrogen Futures Summit 2027");
        app.next(JoinDynamicActivity.class);
        app.join(true, "Omar", "Haddad", "Southbay Hydrogen");
        app.expect(SplashScreenMapActivity.class);
        assertEquals("Southbay Hydrogen", app.user(MAIL).get("company").getAsString());
        // The registration row is picked by this user's id and event 6610, and its first match
        // must carry status 3.
        assertEquals(3, app.server.store().where("registrations", r -> r.get("user").getAsInt() == user.get("id").getAsInt()
                && r.get("event").getAsInt() == 6610).get(0).getAsJsonObject().get("status").getAsInt());
    }

    /**
     * Passwords that differ, the policy not accepted and a wrong code are refused; the activation
     * mail sent again (ContainerCheckMailRegisterActivity) holds a link that activates the account.
     */
    @Test
    public void refusesWrongInputAndActivatesByTheLinkSentAgain() {
        Activity register = register();
        // With pass2 changed, the passwords differ, so the send must stop at the mismatch toast.
        app.type(R.id.container_register_pass2, "Hydro-2026");
        app.click(R.id.container_register_send);
        app.toast(register.getString(R.string.ml_pw_match));
        app.type(R.id.container_register_pass2, "Hydro-2027");
        // register() already ticked the box, so this click unticks it and the next send must fail
        // on the policy instead.
        app.click(R.id.container_register_checkbox);
        app.click(R.id.container_register_send);
        app.toast(register.getString(R.string.privacy_policy_error));
        app.click(R.id.container_register_checkbox);
        app.click(R.id.container_register_send);

        app.next(ContainerCodeActivity.class);
        // Nothing is clicked after typing, so the wrong-code toast must come from the code being
        // checked as it is entered.
        app.type(R.id.activity_container_code_edittext, "WRONG1");
        app.toast("Wrong code");
        app.clickText("Did not get it? Send it again");
        app.next(ContainerCheckMailRegisterActivity.class);
        app.clickText("Send it again");
        // The outbox must hold two mails: the first activation mail and the one sent again.
        app.waitUntil("the mail sent again", () -> app.outbox(MAIL).size() == 2);

        // The address after "open " in the mail is opened as an ACTION_VIEW intent on
        // ContainerMagicLinkActivity, the way a mail client would open it.
        app.open(ContainerMagicLinkActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(app.fromMail(MAIL, "open (\\S+)"))));
        app.next(EventsActivity.class);
        assertEquals(1, app.user(MAIL).get("validated").getAsInt());
    }

    /** EventsBox: an unknown mail registers (RegisterEmailEB) and, activated, reaches the EventsBox event list. */
    @Test
    public void registersInEventsBox() {
        // EVENT_TYPE is a static field, so it lasts beyond this test. The finally block sets it
        // back to 1 even when an assertion fails, so a failure does not leave the other mode set
        // for later tests.
        SplashScreenActivity.EVENT_TYPE = 2;
        try {
            app.start();
            app.next(ChooseCodeMailActivity.class);
            app.clickText("Log in with my e-mail");
            app.next(LoginMailEB.class);
            app.type(R.id.login_mail_eb_mail, MAIL);
            app.clickText("Next");
            app.alert();
            ShadowDialog.getLatestDialog().findViewById(R.id.create_account_button_yes).performClick();
            app.next(RegisterEmailEB.class);
            app.type(R.id.register_email_eb_pass1, "Hydro-2027");
            app.type(R.id.register_email_eb_pass2, "Hydro-2027");
            app.click(R.id.register_email_eb_checkbox);
            app.click(R.id.register_email_eb_register);
            app.next(ContainerCodeActivity.class);
            // Activation runs through the same ContainerCodeActivity as the other flow, but here
            // it must end on EventsBoxActivity.
            app.type(R.id.activity_container_code_edittext, app.fromMail(MAIL, "activation code is (\\w{6})"));
            app.expect(EventsBoxActivity.class);
            assertEquals(1, app.user(MAIL).get("validated").getAsInt());
        } finally {
            SplashScreenActivity.EVENT_TYPE = 1;
        }
    }
}
