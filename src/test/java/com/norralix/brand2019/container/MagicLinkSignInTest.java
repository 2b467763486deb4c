package com.norralix.brand2019.container;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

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

/** Signing in with the 6-character code or the link of the login mail, from the start. */
@RunWith(NorralixTestRunner.class)
public class MagicLinkSignInTest {

    private static final String MAIL = "tom.becker@mail.example";

    private SignInDriver app;

    @Before
    public void startServer() {
        app = new SignInDriver();
    }

    @After
    public void stopServer() {
        app.stop();
    }

    private Activity passwordScreen() {
        app.start();
        app.next(ContainerMailActivity.class);
        app.type(R.id.container_mail, MAIL);
        app.click(R.id.container_send);
        return app.next(ContainerPasswordActivity.class);
    }

    /**
     * A login code by mail: six other characters typed are refused as expired; the code typed in
     * signs in; the same code once more is refused.
     */
    @Test
    public void signsInWithTheMailedCode() {
        passwordScreen();
        app.clickText("Log in with a code");
        app.next(ContainerChooseScreen.class);
        app.click(R.id.bt_magic);
        Activity codeScreen = app.next(ContainerCodeLoginActivity.class);
        String code = app.fromMail(MAIL, "login code is (\\w{6})");
        app.type(R.id.activity_container_code_edittext, code.equals("ZZZZZZ") ? "YYYYYY" : "ZZZZZZ");
        assertEquals(codeScreen.getString(R.string.ml_expired_desc), app.alert());
        ShadowDialog.getLatestDialog().dismiss();
        app.type(R.id.activity_container_code_edittext, "");
        app.type(R.id.activity_container_code_edittext, code);
        app.expect(EventsActivity.class);
        assertEquals(app.user(MAIL).get("token").getAsString(), PreferencesNorralix.getToken(codeScreen));

        app.type(R.id.activity_container_code_edittext, "");
        app.type(R.id.activity_container_code_edittext, code);
        assertEquals(codeScreen.getString(R.string.ml_expired_desc), app.alert());
    }

    /**
     * A login link by mail (sent again from the check-mail screen), opened from the mail app: the
     * deep link signs in; a link with a wrong code is refused as expired.
     */
    @Test
    public void signsInWithTheMailedLink() {
        passwordScreen();
        app.clickText("Send me a login link instead");
        app.next(ContainerCheckMailActivity.class);
        app.shows("We sent a login link to " + MAIL);
        String first = app.fromMail(MAIL, "open (\\S+)");
        app.clickText("Send it again");
        app.waitUntil("the mail sent again", () -> app.outbox(MAIL).size() == 2);

        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(app.fromMail(MAIL, "open (\\S+)")));
        assertEquals(ContainerMagicLinkActivity.class.getName(),
                app.current().getPackageManager().resolveActivity(link, 0).activityInfo.name);
        Activity opened = app.open(ContainerMagicLinkActivity.class, link);
        app.expect(EventsActivity.class);
        assertEquals(app.user(MAIL).get("token").getAsString(), PreferencesNorralix.getToken(opened));

        app.open(ContainerMagicLinkActivity.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse(first.replaceFirst("c=\\w{6}", "c=WRONG1"))));
        assertEquals(opened.getString(R.string.ml_expired_desc), app.alert());
    }
}
