package com.norralix.brand2019.container;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;

import com.norralix.backend.LinkedInStandIn;
import com.norralix.brand2019.JoinLinkedin;
import com.norralix.brand2019.NorralixTestRunner;
import com.norralix.brand2019.R;
import com.norralix.brand2019.SignInDriver;
import com.norralix.brand2019.SplashScreenActivity;
import com.norralix.brand2019.DynamicJoin.JoinDynamicActivity;
import com.norralix.brand2019.api.PreferencesNorralix;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * Signing in with LinkedIn (its stand-in), from the start of the single-event app, whose
 * event offers LinkedIn. The sign-in page does not load here: the test hands JoinLinkedin the
 * redirect the page would give.
 */
@RunWith(NorralixTestRunner.class)
public class LinkedInSignInTest {

    private static final String REDIRECT = "https://events.example/linkedin/callback";

    private SignInDriver app;

    @Before
    public void startServer() {
        app = new SignInDriver();
        SplashScreenActivity.EVENT_TYPE = 0;
    }

    @After
    public void stopServer() {
        SplashScreenActivity.EVENT_TYPE = 1;
        app.stop();
    }

    /** JoinLinkedin's redirect page, as LinkedIn gives it once the member has signed in or refused. */
    private void redirect(JoinLinkedin join, String member) {
        WebView page = join.findViewById(R.id.web_view_linkedin);
        String state = Uri.parse(shadowOf(page).getLastLoadedUrl()).getQueryParameter("state");
        String url = member == null ? REDIRECT + "?error=user_cancelled_login&state=" + state
                : LinkedInStandIn.signIn(app.server.store(), member, REDIRECT, state);
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, url);
    }

    /**
     * LinkedIn's member signs in: the app reads the profile and mail from LinkedIn and signs in the
     * account with that mail, which has not joined the event yet, so its join form opens.
     */
    @Test
    public void signsInWithLinkedIn() {
        app.start();
        Activity mail = app.next(ContainerMailActivity.class);
        assertEquals(View.VISIBLE, mail.findViewById(R.id.button_linkedin_login).getVisibility());
        app.click(R.id.button_linkedin_login);
        Intent request = app.nextStarted();
        JoinLinkedin join = app.open(JoinLinkedin.class, request);
        redirect(join, "li-mei-chen");
        app.returnResult(mail, request, join);

        app.expect(JoinDynamicActivity.class);
        assertEquals(app.user("mei.chen@mail.example").get("token").getAsString(), PreferencesNorralix.getToken(mail));
        assertEquals("Chen", PreferencesNorralix.getLastNameLinkedin(mail));
    }

    /** A refused sign-in on LinkedIn's page gives the caller no token, and nothing is signed in. */
    @Test
    public void refusedSignInSignsNothingIn() {
        app.start();
        Activity mail = app.next(ContainerMailActivity.class);
        app.click(R.id.button_linkedin_login);
        Intent request = app.nextStarted();
        JoinLinkedin join = app.open(JoinLinkedin.class, request);
        redirect(join, null);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(join).getResultCode());
        app.returnResult(mail, request, join);
        assertEquals(null, app.nextStarted());
        assertEquals("", PreferencesNorralix.getToken(mail));
    }
}
