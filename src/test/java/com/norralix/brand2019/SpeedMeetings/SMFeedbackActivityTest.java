/*
 * Checks the feedback form and the in-app video call for 1:1 meetings. Before the app opens, each
 * test rewrites meetings 4202 and 4203 with moveMeeting so that they fall before or around the
 * real current time, and inAppCalls makes the event's calls open inside the app. The tests then go
 * from the main screen to the meeting calendar and tap a row's feedback button. Results are
 * checked in the store, through the feedback object keyed by user "1001" and through the meeting
 * status, and in the button text after returnFrom hands the form's result back to the calendar.
 */
package com.norralix.brand2019.SpeedMeetings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.webkit.WebView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.JsonObject;
import com.norralix.brand2019.AppDriver;
import com.norralix.brand2019.MapNorralixActivity;
import com.norralix.brand2019.NorralixTestRunner;
import com.norralix.brand2019.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;

@RunWith(NorralixTestRunner.class)
@Config(qualifiers = "h1200dp")
public class SMFeedbackActivityTest {

    private AppDriver app;

    @Before
    public void setUp() {
        app = new AppDriver();
    }

    @After
    public void tearDown() {
        app.stop();
    }

    /**
     * Ana's meeting with Marco ended yesterday: she rates it. Her meeting with Sofia is on now:
     * she enters its video call in the app, which the server sees her join and leave (not when she
     * turns the phone).
     */
    @Test
    public void rateAnEndedMeetingAndJoinTheCurrentCall() {
        // At -26*60 minutes, Marco's meeting starts 26 hours ago and has ended. At -5 minutes,
        // Sofia's meeting started five minutes ago and is still inside its 20 minutes.
        moveMeeting(4202, -26 * 60);
        moveMeeting(4203, -5);
        inAppCalls();
        // Granting camera and audio beforehand keeps the call screen from stopping at a permission
        // request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.MODIFY_AUDIO_SETTINGS);

        app.mainScreen();
        // getText returns a CharSequence, so contentEquals compares its characters with "2".
        app.waitUntil("the 1:1 badge: a request and a feedback", () -> "2".contentEquals(MapNorralixActivity.textViewMeetings1to1.getText()));
        SPListMeetingsActivity calendar = calendar();
        app.waitUntil("Marco's meeting", () -> SpeedMeetingSessionsFragmentTest.row(app, "Marco Silva", R.id.sp_feedback) != null);
        feedbackButton("Marco Silva").performClick();
        ((AlertDialog) app.dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive button of the dialog opens the rating form.
        SMFeedbackActivity feedback = app.next(SMFeedbackActivity.class);
        ((RatingBar) feedback.findViewById(R.id.feedback_rating)).setRating(4);
        app.type(R.id.feedback_edittext, "Useful, we will follow up");
        app.click(R.id.feedback_button);
        // The confirmation dialog is found by its no-button id and is dismissed with that button
        // before the store is read.
        app.dialog(R.id.cancel_meeting_button_no).findViewById(R.id.cancel_meeting_button_no).performClick();
        // Feedback is kept per user, under the user id written as the string "1001".
        JsonObject given = app.server.store().findById("mm_meetings", 4202).getAsJsonObject("feedback").getAsJsonObject("1001");
        assertEquals(1, given.get("done").getAsInt());
        assertEquals(4, given.get("rate").getAsInt());
        assertEquals("Useful, we will follow up", given.get("comment").getAsString());
        // returnFrom delivers the form's result to the calendar before it resumes, and the button
        // text checked next depends on that.
        SpeedMeetingSessionsFragmentTest.returnFrom(app, calendar, feedback);
        assertEquals("Meeting completed", feedbackButton("Marco Silva").getText().toString());

        feedbackButton("Sofia Lindqvist").performClick();
        app.next(SPCallHelp2Activity.class);
        app.click(R.id.open_videocall);
        SPCallActivity call = app.next(SPCallActivity.class);
        // The status is polled from the store until the server has recorded Ana joining, which is
        // value 4.
        app.waitUntil("Ana in the call", () -> status(4203) == 4);
        assertEquals("https://call.events.example/room/6607-4203?skipMediaPermissionPrompt",
                shadowOf((WebView) call.findViewById(R.id.speedmeeting_call)).getLastLoadedUrl());
        // Turning the phone goes on with the call.
        app.recreate();
        // After the recreate, the status must still be 4, so the rotation neither left the call
        // nor joined it again.
        app.idle(300);
        assertEquals(4, status(4203));
        app.back();
        // Leaving the call screen with back is what moves the status to 5.
        app.waitUntil("the call over", () -> status(4203) == 5);
    }

    /** With the camera refused for good, the call asks no more: not on the refusal, nor on resuming. */
    @Test
    public void callRefusedTheCameraForGoodDoesNotAskAgain() {
        // Only Sofia's meeting is moved to now, so the call screen opens without the camera
        // permission granted.
        moveMeeting(4203, -5);
        inAppCalls();
        app.mainScreen();
        calendar();
        app.waitUntil("Sofia's meeting", () -> SpeedMeetingSessionsFragmentTest.row(app, "Sofia Lindqvist", R.id.sp_feedback) != null);
        feedbackButton("Sofia Lindqvist").performClick();
        app.next(SPCallHelp2Activity.class);
        app.click(R.id.open_videocall);
        SPCallActivity call = app.next(SPCallActivity.class);

        // This is the permission request the call screen made when it started, and the final
        // assertSame compares against it.
        ShadowActivity.PermissionsRequest asked = shadowOf(call).getLastRequestedPermission();
        int[] denied = new int[asked.requestedPermissions.length];
        Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        // Every requested permission is answered as denied through the same callback the system
        // would call.
        call.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, denied);
        app.pauseAndResume();
        // The same request object still being the latest shows that neither the refusal nor the
        // pause and resume asked again.
        assertSame(asked, shadowOf(call).getLastRequestedPermission());
    }

    /**
     * Feedback needs a rating, or when the meeting did not take place a reason; "another reason"
     * sends nothing; a reason is kept as its text and the meeting shows as not completed.
     */
    @Test
    public void feedbackNeedsARatingOrAReason() {
        // Both meetings are moved a day back, so both have ended and both ask for feedback.
        moveMeeting(4202, -26 * 60);
        moveMeeting(4203, -25 * 60);
        app.mainScreen();
        SPListMeetingsActivity calendar = calendar();
        app.waitUntil("Sofia's meeting", () -> SpeedMeetingSessionsFragmentTest.row(app, "Sofia Lindqvist", R.id.sp_feedback) != null);
        feedbackButton("Sofia Lindqvist").performClick();
        ((AlertDialog) app.dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        app.next(SMFeedbackActivity.class);
        // Submitting with no rating chosen stops at an alert and sends nothing.
        app.click(R.id.feedback_button);
        assertEquals("Please choose a rating.", alertText());
        app.back();

        feedbackButton("Marco Silva").performClick();
        ((AlertDialog) app.dialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The negative button opens the same form in its reason mode.
        SMFeedbackActivity reason = app.next(SMFeedbackActivity.class);
        app.click(R.id.feedback_button);
        assertEquals("Please choose a reason.", alertText());
        // The option with id feedback4 produces only the alert, and the check below shows nothing
        // was stored.
        app.click(R.id.feedback4);
        app.click(R.id.feedback_button);
        assertEquals("Your answer was copied.", alertText());
        app.idle(300);
        // The feedback sizes of both meetings are added together, so a zero proves that neither
        // got an entry.
        assertEquals(0, app.server.store().findById("mm_meetings", 4202).getAsJsonObject("feedback").size()
                + app.server.store().findById("mm_meetings", 4203).getAsJsonObject("feedback").size());
        // The option with id feedback1 is stored as its text, with done at 0.
        app.click(R.id.feedback1);
        app.click(R.id.feedback_button);
        app.dialog(R.id.cancel_meeting_button_no).findViewById(R.id.cancel_meeting_button_no).performClick();
        JsonObject given = app.server.store().findById("mm_meetings", 4202).getAsJsonObject("feedback").getAsJsonObject("1001");
        assertEquals(0, given.get("done").getAsInt());
        assertEquals("The other person did not come", given.get("reason").getAsString());
        SpeedMeetingSessionsFragmentTest.returnFrom(app, calendar, reason);
        assertEquals("Meeting not completed", feedbackButton("Marco Silva").getText().toString());
    }

    /** Ana's 1:1 meetings calendar of Storage matchmaking, from the main screen. */
    private SPListMeetingsActivity calendar() {
        // The calendar activity is returned so that tests can pass it to returnFrom as the screen
        // that receives the result.
        app.openMenu("meetings1to1");
        app.clickText("Storage matchmaking");
        app.next(MapSpeedMeetingsActivity.class);
        app.clickText("Meeting calendar");
        return app.next(SPListMeetingsActivity.class);
    }

    /** The event's video calls open in the app. */
    private void inAppCalls() {
        // The transaction sets meetings_tech to 1 on every meetmaps row whose event is
        // AppDriver.EVENT.
        app.server.store().tx(data -> {
            for (var m : data.getAsJsonArray("meetmaps"))
                if (m.getAsJsonObject().get("event").getAsInt() == AppDriver.EVENT) m.getAsJsonObject().addProperty("meetings_tech", 1);
            return null;
        });
    }

    /** The message of the alert shown last. */
    private String alertText() {
        return ((TextView) app.dialog().findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * row climbs from the person's name to the first ancestor holding a shown sp_feedback view, so
     * the button belongs to that person's row.
     */
    private TextView feedbackButton(String name) {
        return SpeedMeetingSessionsFragmentTest.row(app, name, R.id.sp_feedback).findViewById(R.id.sp_feedback);
    }

    private int status(int meeting) {
        // The status is read from the store on every call, so the waits that poll it see the
        // server's updates.
        return app.server.store().findById("mm_meetings", meeting).get("status").getAsInt();
    }

    /** Puts a 1:1 meeting that many minutes from now, in the server's time (+01:00). */
    private void moveMeeting(int id, int minutes) {
        // The time is taken at +01:00 so that the date moves with the minutes. For example, at
        // 10:12:30 with -5, this gives today's date with "10:07:30" to "10:27:30", and with -26*60
        // it gives the day before at "08:12:30".
        OffsetDateTime start = OffsetDateTime.now(ZoneOffset.ofHours(1)).plusMinutes(minutes);
        JsonObject fields = new JsonObject();
        fields.addProperty("date", start.format(DateTimeFormatter.ofPattern("yyyy-MM-dd")));
        fields.addProperty("time_start", start.format(DateTimeFormatter.ofPattern("HH:mm:ss")));
        fields.addProperty("time_end", start.plusMinutes(20).format(DateTimeFormatter.ofPattern("HH:mm:ss")));
        app.server.store().update("mm_meetings", id, fields);
    }
}
