/*
 * Feeds pushes to MyGcmPushReceiver the way the push service delivers them: push builds an Intent
 * from key/value pairs and runs the receiver as a service, tray finds the resulting Notification
 * in the shadow NotificationManager, and tap opens the activity its content intent names. opens
 * then checks that the main screen shows the expected fragment. Other tests run GcmIntentService
 * and the instance ID listener by hand to see the token reach the server, and fire an AlarmManager
 * alarm set through NotificationUtils. Most tests start from mainScreen, so an event is loaded and
 * signed in before any push arrives.
 */
package com.norralix.brand2019.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.iid.InstanceID;
import com.norralix.brand2019.AppDriver;
import com.norralix.brand2019.MapNorralixActivity;
import com.norralix.brand2019.MapNotificationsFragment;
import com.norralix.brand2019.Meetings.MapMeetingsFragment;
import com.norralix.brand2019.NorralixTestRunner;
import com.norralix.brand2019.R;
import com.norralix.brand2019.SpeedMeetings.SpeedMeetingSessionsFragment;
import com.norralix.brand2019.SplashScreenActivity;
import com.norralix.brand2019.agenda.Agenda;
import com.norralix.brand2019.boards.MapBoardFragment;
import com.norralix.brand2019.dao.DAOFactory;
import com.norralix.brand2019.messages2.MapMessages2Fragment;
import com.norralix.brand2019.sqlite.EventDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager;

/**
 * Pushes that the push service (its stand-in) hands the app's receiver show in the tray,
 * and a tap opens the main screen on the push's screen; the device's token reaches the server;
 * a booked slot's alarm shows its reminder.
 */
@RunWith(NorralixTestRunner.class)
public class MyGcmPushReceiverTest {

    /**
     * Built before each test and stopped after it, so each test works with its own driver.
     */
    private AppDriver app;

    @Before
    public void startApp() {
        app = new AppDriver();
    }

    @After
    public void stopApp() {
        app.stop();
    }

    /** An organizer's notification is kept, shown in the tray, and its tap opens the notifications. */
    @Test
    public void aPushIsShownInTheTrayAndItsTapOpensItsScreen() {
        // The event is loaded first; the message is then read back from the local database,
        // showing the receiver stores the notification as well as posting it.
        MapNorralixActivity main = app.mainScreen();
        push("type", "notification", "message", "Doors open at 08:00", "created_at", "2027-05-12 07:30:00",
                "event", "6607", "user", "1007", "action_id", "7790");

        assertEquals("Doors open at 08:00", new DAOFactory().createNotisDAOImplem()
                .select(EventDatabase.getInstance(main)).get(0).getMessage());
        // The tap starts NotisActivity, which then opens the main screen on the notifications
        // fragment.
        Activity notis = tap("Doors open at 08:00");
        assertTrue(notis instanceof NotisActivity);
        app.next(MapNorralixActivity.class);
        assertTrue(app.shown() instanceof MapNotificationsFragment);
    }

    /** Two notifications of two events delivered in a row each keep their own id and event. */
    @Test
    public void twoPushesInARowKeepTheirOwnNotification() {
        app.mainScreen();
        // One receiver instance handles both commands, with start ids 1 and 2; the first
        // notification, read after the second arrived, must still carry action_id 7790 as id_noti
        // and event 6607.
        MyGcmPushReceiver receiver = Robolectric.buildService(MyGcmPushReceiver.class).create().get();
        receiver.onStartCommand(message("type", "notification", "message", "Doors open at 08:00", "created_at",
                "2027-05-12 07:30:00", "event", "6607", "user", "1007", "action_id", "7790"), 0, 1);
        receiver.onStartCommand(message("type", "notification", "message", "Workshop moved to room B", "created_at",
                "2027-05-12 07:31:00", "event", "6608", "user", "1007", "action_id", "7791"), 0, 2);
        app.idle(300);
        Notification first = tray("Doors open at 08:00");
        assertNotNull(first);
        // getSavedIntent reads the intent wrapped by the PendingIntent; id_noti falls back to 0
        // when absent, which would fail the check.
        Intent open = shadowOf(first.contentIntent).getSavedIntent();
        assertEquals(7790, open.getIntExtra("id_noti", 0));
        assertEquals("6607", open.getStringExtra("event"));
    }

    /**
     * Each type the receiver handles opens its screen: channels, a chat with the sender,
     * meetings, 1:1 meetings; a meeting's feedback alarm opens the 1:1 meetings too, and an
     * unknown type the start.
     */
    @Test
    public void eachPushTypeOpensItsScreen() {
        app.mainScreen();
        // Both board and channel_reply lead to the boards fragment, and their tap opens the main
        // screen directly, which opens requires.
        push("type", "board", "message", "New post in Storage", "created_at", "2027-05-12 09:00:00", "event", "6607");
        opens(tap("New post in Storage"), MapBoardFragment.class);
        push("type", "channel_reply", "message", "Reply in Storage", "created_at", "2027-05-12 09:01:00", "event", "6607");
        opens(tap("Reply in Storage"), MapBoardFragment.class);
        // A message push carries an empty text, so tray finds it by its title, the sender's name.
        push("type", "message", "message", "", "created_at", "2027-05-12 09:02:00", "event", "6607",
                "id", "1002", "image", "", "title", "Tom Becker");
        opens(tap("Tom Becker"), MapMessages2Fragment.class);
        push("type", "meeting", "message", "Tom asks to meet", "created_at", "2027-05-12 09:03:00", "event", "6607", "user", "1002");
        // For meeting and videocall_created the tap opens another activity first, so the main
        // screen is taken from app.next.
        tap("Tom asks to meet");
        opens(app.next(MapNorralixActivity.class), MapMeetingsFragment.class);
        push("type", "videocall_created", "message", "Your call is ready", "created_at", "2027-05-12 09:04:00", "event", "6607", "user", "1002");
        tap("Your call is ready");
        opens(app.next(MapNorralixActivity.class), SpeedMeetingSessionsFragment.class);

        // NotisActivity is started directly with type feedback and must lead to the 1:1 meetings;
        // the same intent with type survey instead returns to the splash screen.
        Intent feedback = new Intent(RuntimeEnvironment.getApplication(), NotisActivity.class).putExtra("type", "feedback").putExtra("event", "6607");
        app.open(NotisActivity.class, feedback);
        opens(app.next(MapNorralixActivity.class), SpeedMeetingSessionsFragment.class);
        app.open(NotisActivity.class, new Intent(feedback).putExtra("type", "survey"));
        app.next(SplashScreenActivity.class);
    }

    /**
     * With Play Services on the device, loading the event registers the device's push token with
     * the server, for the signed-in account; a token refresh registers it again.
     */
    @Test
    @Config(shadows = PlayServicesAvailable.class)
    public void theDeviceTokenIsRegisteredForTheAccount() throws Exception {
        app.mainScreen();
        // With Play Services reported present, loading the event starts GcmIntentService; the test
        // runs it from that recorded intent, since Robolectric only records started services.
        Intent register = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(GcmIntentService.class.getName(), register.getComponent().getClassName());
        Robolectric.buildService(GcmIntentService.class, register).create().startCommand(0, 1);
        // The token is asked for with the same sender id and scope, so it must equal the
        // device_token the server stored for user 1001.
        String token = InstanceID.getInstance(RuntimeEnvironment.getApplication()).getToken(
                RuntimeEnvironment.getApplication().getString(R.string.gcm_defaultSenderId), "GCM", null);
        app.waitUntil("the token on the server", () -> app.server.store().findById("users", 1001).has("device_token"));
        assertEquals(token, app.server.store().findById("users", 1001).get("device_token").getAsString());

        // Running the listener, as on a token refresh, must start GcmIntentService again.
        Robolectric.buildService(MyInstanceIDListenerService.class).create().startCommand(0, 1);
        assertEquals(GcmIntentService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
    }

    /** A booked slot's alarm, when it fires, shows the session's reminder; cancelling it removes it. */
    @Test
    public void aSlotAlarmShowsTheSessionReminder() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Agenda session = new Agenda();
        session.setId(3001);
        session.setName("Opening keynote");
        NotificationUtils utils = new NotificationUtils(context);
        // The alarm is set a minute ahead, but the test fires the scheduled PendingIntent itself
        // instead of waiting.
        utils.setAlarmSlotAgenda(System.currentTimeMillis() + 60000, session, "10:00");

        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        alarms.getNextScheduledAlarm().operation.send();
        app.idle(100);
        Notification reminder = tray("Opening keynote");
        assertNotNull(reminder);
        // The reminder's text is the slots_at string, a space, then the time passed in, here
        // "10:00".
        assertEquals(context.getString(R.string.slots_at) + " 10:00", reminder.extras.getString(Notification.EXTRA_TEXT));

        // The alarm is removed by the session alone, and afterwards none remain scheduled.
        utils.removeAlarmSlotAgenda(session);
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    /** Hands the receiver a message as the push service does. */
    private void push(String... data) {
        // Runs the receiver with start id 1, then idles 300 ms so the notification is posted
        // before callers look in the tray.
        Robolectric.buildService(MyGcmPushReceiver.class, message(data)).create().startCommand(0, 1);
        app.idle(300);
    }

    private static Intent message(String... data) {
        // Every message gets "from" set to "push"; data is read as alternating keys and values, so
        // an odd count throws.
        Intent message = new Intent(RuntimeEnvironment.getApplication(), MyGcmPushReceiver.class).putExtra("from", "push");
        for (int i = 0; i < data.length; i += 2) message.putExtra(data[i], data[i + 1]);
        return message;
    }

    /** The tray notification whose title or text that is, or null. */
    private static Notification tray(String text) {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Matches on text or title and returns the first hit; String.valueOf turns a missing extra
        // into "null" instead of throwing.
        for (Notification n : shadowOf(manager).getAllNotifications())
            if (text.equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)))
                    || text.equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)))) return n;
        return null;
    }

    /** Taps the tray notification: the screen it starts opens. */
    private Activity tap(String text) {
        Notification n = tray(text);
        assertNotNull("no notification " + text, n);
        // The saved intent gives both the activity to open, found by resolve, and the extras it is
        // opened with.
        Intent intent = shadowOf(n.contentIntent).getSavedIntent();
        return app.open(resolve(intent), intent);
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> resolve(Intent intent) {
        try {
            // Loads the activity class named by the intent's component; a name that does not load
            // fails the test as an AssertionError.
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * The screen passed must be the main screen; after 300 ms of idling, the fragment it shows
     * must be exactly the expected class.
     */
    private void opens(Activity main, Class<?> screen) {
        assertTrue(main instanceof MapNorralixActivity);
        app.idle(300);
        assertEquals(screen, app.shown().getClass());
    }

    /** The device has Google Play Services, as a phone with Google's apps does. */
    @Implements(GoogleApiAvailability.class)
    public static class PlayServicesAvailable {
        /**
         * Reports Play Services as present whenever this shadow is configured, here only for the
         * token test.
         */
        @Implementation
        protected int isGooglePlayServicesAvailable(Context context) {
            return ConnectionResult.SUCCESS;
        }
    }
}
