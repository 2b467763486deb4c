package com.norralix.brand2019.loginEventsbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.JsonObject;
import com.norralix.brand2019.AccessPageActivity;
import com.norralix.brand2019.AppDriver;
import com.norralix.brand2019.MapNorralixActivity;
import com.norralix.brand2019.NorralixTestRunner;
import com.norralix.brand2019.R;
import com.norralix.brand2019.SignInDriver;
import com.norralix.brand2019.SplashScreenActivity;
import com.norralix.brand2019.SplashScreenMapActivity;
import com.norralix.brand2019.container.ContainerMailActivity;
import com.norralix.brand2019.dao.DAOFactory;
import com.norralix.brand2019.model.Event;
import com.norralix.brand2019.sqlite.EventDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * Choosing an event in each start mode: the event group's list (EVENT_TYPE 1), EventsBox
 * (2) and the single-event app (0), with the access codes that guard an event.
 */
@RunWith(NorralixTestRunner.class)
@Config(qualifiers = "h1600dp")
public class EventChoiceTest {

    private SignInDriver app;

    @Before
    public void startServer() {
        app = new SignInDriver();
    }

    @After
    public void stopServer() {
        SplashScreenActivity.EVENT_TYPE = 1;
        app.stop();
    }

    /** Types the code into the access-code dialog shown and enters it. */
    private void accessCode(String code) {
        app.waitUntil("the access code dialog", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.etCategory) != null && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.etCategory)).setText(code);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        app.idle(100);
    }

    private static boolean volumeUp(Activity screen) {
        return screen.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
    }

    /** In the group's list, an event with an access code opens with its code only. */
    @Test
    public void eventListAsksForTheAccessCode() {
        app.start();
        app.next(ContainerMailActivity.class);
        Activity events = app.signIn(AppDriver.MAIL, AppDriver.PASSWORD);
        assertFalse("the volume key is left to the system", volumeUp(events));
        app.clickText("Energy Policy Forum 2026");
        accessCode("FORUM25");
        assertEquals(events.getString(R.string.access_code_error_title), app.alertTitle());
        assertNull(app.nextStarted());
        ShadowDialog.getLatestDialog().dismiss();

        app.clickText("Energy Policy Forum 2026");
        accessCode("FORUM26");
        app.expect(SplashScreenMapActivity.class);
    }

    /**
     * EventsBox: the event is found by its access code (a code of no event is refused), then the
     * account signs in by mail and password and the event list enters the event chosen, and enters
     * it again offline.
     */
    @Test
    public void eventsBoxFindsTheEventByItsCodeAndEntersIt() {
        SplashScreenActivity.EVENT_TYPE = 2;
        app.start();
        app.next(ChooseCodeMailActivity.class);
        app.clickText("I have an event code");
        Activity code = app.next(EventCodeEB.class);
        app.waitUntil("the platform's events", () -> new DAOFactory().createEventsDAOImplem().select(new EventDatabase(code, 0)).size() == 5);
        app.type(R.id.event_code_eb_code, "FORUM25");
        app.clickText("Search");
        app.toast("No se ha encontrado ningún evento con este código");
        app.type(R.id.event_code_eb_code, "FORUM26");
        Intent[] found = new Intent[1];
        app.waitUntil("the event with that code", () -> {
            app.clickText("Search");
            return (found[0] = app.nextStarted()) != null;
        });
        app.open(SelectEventEB.class, found[0]);
        app.click(R.id.item_eb_card);
        app.next(LoginMailEB.class);
        app.type(R.id.login_mail_eb_mail, AppDriver.MAIL);
        app.clickText("Next");
        app.next(ChooseScreenEB.class);
        app.clickText("With my password");
        Intent password = app.expect(PasswordEB.class);
        assertEquals(6609, ((Event) password.getParcelableArrayListExtra("event").get(0)).getId());
        app.open(PasswordEB.class, password);
        app.type(R.id.password_eb_password, AppDriver.PASSWORD);
        app.clickText("Log in");
        Activity box = app.next(EventsBoxActivity.class);
        assertFalse("the volume key is left to the system", volumeUp(box));
        app.expect(SplashScreenMapActivity.class);

        // Offline, the list enters the event again from the state that it stored on entering.
        System.setProperty("norralix.server", "http://127.0.0.1:9");
        Activity offline = app.open(EventsBoxActivity.class, new Intent(code, EventsBoxActivity.class));
        app.waitUntil("the offer to try again", () -> offline.getString(R.string.try_again_title).equals(app.alertTitle()));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        app.expect(MapNorralixActivity.class);
    }

    /** The single-event app whose event asks for an access code: a wrong code is refused, the right one leads to sign-in. */
    @Test
    public void singleEventAppAsksForTheAccessCode() {
        JsonObject access = new JsonObject();
        access.addProperty("access_type", 1);
        access.addProperty("access_code", "OEC-2027");
        app.server.store().update("meetmaps", 6607, access);
        SplashScreenActivity.EVENT_TYPE = 0;
        app.start();
        Activity page = app.next(AccessPageActivity.class);
        app.type(R.id.access_page_code, "OEC-2026");
        app.click(R.id.access_page_enter);
        assertEquals(page.getString(R.string.access_code_error_title), app.alertTitle());
        assertNull(app.nextStarted());
        app.type(R.id.access_page_code, "OEC-2027");
        app.click(R.id.access_page_enter);
        app.expect(ContainerMailActivity.class);
    }
}
