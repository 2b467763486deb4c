/*
 * Drives password recovery from a cold start through a SignInDriver and checks the result on
 * screen, in the driver's stored user and in its outbox. Each test gets a fresh driver in the
 * @Before method and stops it in the @After method, so no state carries over between tests.
 * recoveryScreen leads to ContainerNewPassword, and each test goes on from there with one mail:
 * the account's own, or one with no account.
 */
package com.norralix.brand2019.container;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.norralix.brand2019.AppDriver;
import com.norralix.brand2019.NorralixTestRunner;
import com.norralix.brand2019.R;
import com.norralix.brand2019.SignInDriver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/** Recovering a forgotten password, from the start. */
@RunWith(NorralixTestRunner.class)
public class RecoverPasswordTest {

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
     * The order matters: the password screen only opens once a known mail is sent, and the
     * recovery screen is reached only through its "Forgot your password?" link.
     */
    private Activity recoveryScreen() {
        app.start();
        app.next(ContainerMailActivity.class);
        app.type(R.id.container_mail, AppDriver.MAIL);
        app.click(R.id.container_send);
        app.next(ContainerPasswordActivity.class);
        app.clickText("Forgot your password?");
        return app.next(ContainerNewPassword.class);
    }

    /** The account's mail gets the recovery mail and the screen closes. */
    @Test
    public void mailsTheRecoveryLink() {
        Activity recovery = recoveryScreen();
        app.type(R.id.new_pw, AppDriver.MAIL);
        app.click(R.id.bt_next_npw);
        app.toast("Mail send");
        assertTrue(recovery.isFinishing());
        // The expected code is read from the stored user, so the mail passes only if it carries
        // that same recovery code in its link.
        String code = app.user(AppDriver.MAIL).get("recovery_code").getAsString();
        assertTrue(app.mail(AppDriver.MAIL).contains("recovery?c=" + code));
    }

    /** A mail with no account gets the server's message and no mail is sent. */
    @Test
    public void refusesAnUnknownMail() {
        Activity recovery = recoveryScreen();
        app.type(R.id.new_pw, "nobody@mail.example");
        app.click(R.id.bt_next_npw);
        app.toast("User not found");
        assertEquals(false, recovery.isFinishing());
        // The outbox is still empty, so the refusal sent no mail at all.
        assertEquals(0, app.server.store().array("outbox").size());
    }
}
