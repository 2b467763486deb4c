package com.norralix.brand2019.SpeedMeetings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.norralix.brand2019.AppDriver;
import com.norralix.brand2019.DetailAttendeeActivity;
import com.norralix.brand2019.NorralixTestRunner;
import com.norralix.brand2019.R;
import com.norralix.brand2019.api.ParseLocalTime;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(NorralixTestRunner.class)
@Config(qualifiers = "h1200dp")
public class SpeedMeetingSessionsFragmentTest {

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
     * From the 1:1 entry Ana asks Tom for a meeting on a free slot of a session, accepts the
     * request Lina sent her, and finds the accepted meetings in her calendar.
     */
    @Test
    public void requestA1to1Meeting() {
        app.mainScreen();
        app.openMenu("meetings1to1");
        app.clickText("Storage matchmaking");
        app.next(MapSpeedMeetingsActivity.class);
        app.clickText("Request meeting");
        app.next(SPUsersList2Activity.class);
        app.clickText("Tom Becker");
        DetailAttendeeActivity profile = app.next(DetailAttendeeActivity.class);
        Button request = profile.findViewById(R.id.meetingSpeedProfile);
        assertEquals("Request a 1:1 meeting", request.getText().toString());
        request.performClick();
        SendSPRequestActivity send = app.next(SendSPRequestActivity.class);
        app.clickText(localHour(app, "2027-05-13 12:00:00"));
        app.type(R.id.send_sp_comment, "Storage for hybrid parks");
        app.click(R.id.send_sp_button);
        app.waitUntil("the request sent", send::isFinishing);
        JsonObject sent = app.server.store().findById("mm_meetings", 4205);
        assertEquals(1002, sent.get("user_get").getAsInt());
        assertEquals("12:00:00", sent.get("time_start").getAsString());
        assertEquals(0, sent.get("status").getAsInt());
        returnFrom(app, profile, send);
        assertEquals("Meeting request sent", request.getText().toString());

        app.back();
        app.back();
        app.clickText("My requests");
        app.next(SPListMeetingsActivity.class);
        app.waitUntil("Lina's request", () -> row(app, "Lina Okafor", R.id.sp_accept) != null);
        assertEquals("Pending", ((TextView) row(app, "Tom Becker", R.id.sp_accept).findViewById(R.id.sp_accept)).getText().toString());
        row(app, "Lina Okafor", R.id.sp_accept).findViewById(R.id.sp_accept).performClick();
        app.waitUntil("Lina's request accepted", () -> app.server.store().findById("mm_meetings", 4201).get("status").getAsInt() == 1
                && row(app, "Lina Okafor", R.id.sp_accept) == null);
        app.back();
        app.clickText("Meeting calendar");
        app.next(SPListMeetingsActivity.class);
        for (String name : new String[]{"Lina Okafor", "Marco Silva", "Sofia Lindqvist"})
            app.waitUntil(name + " in the calendar", () -> row(app, name, R.id.sp_hour) != null);
    }

    /**
     * The request button tells Ana she cannot meet herself and has already asked Marco; a request
     * needs a free slot, Tom's blocked slot cannot be chosen, and a slot he has taken meanwhile is
     * refused by the server. A language no attendee has filters the list empty.
     */
    @Test
    public void requestRulesAndFilter() {
        app.mainScreen();
        app.openMenu("meetings1to1");
        app.clickText("Storage matchmaking");
        app.next(MapSpeedMeetingsActivity.class);
        app.clickText("Request meeting");
        SPUsersList2Activity users = app.next(SPUsersList2Activity.class);
        for (String[] c : new String[][]{{"Ana Ribeiro", "This person does not accept meetings."},
                {"Marco Silva", "You already asked this person for a meeting."}}) {
            app.clickText(c[0]);
            DetailAttendeeActivity profile = app.next(DetailAttendeeActivity.class);
            Button request = profile.findViewById(R.id.meetingSpeedProfile);
            assertEquals(c[1], request.getText().toString());
            request.performClick();
            app.idle(200);
            assertFalse(openedAScreen(app));
            app.back();
        }

        app.clickText("Tom Becker");
        DetailAttendeeActivity profile = app.next(DetailAttendeeActivity.class);
        ((Button) profile.findViewById(R.id.meetingSpeedProfile)).performClick();
        SendSPRequestActivity send = app.next(SendSPRequestActivity.class);
        app.clickText(localHour(app, "2027-05-13 11:30:00"));
        app.click(R.id.send_sp_button);
        assertEquals("Choose a time for the meeting.", ShadowToast.getTextOfLatestToast());
        // Meanwhile Tom takes the 12:00 slot with Marco.
        JsonObject taken = app.server.store().findById("mm_meetings", 4202);
        taken.remove("id");
        taken.addProperty("user_set", 1004);
        taken.addProperty("user_get", 1002);
        taken.addProperty("time_start", "12:00:00");
        taken.addProperty("time_end", "12:20:00");
        app.server.store().put("mm_meetings", taken);
        app.clickText(localHour(app, "2027-05-13 12:00:00"));
        app.click(R.id.send_sp_button);
        app.waitUntil("the refusal", () -> "That slot is not available".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, send.findViewById(R.id.send_sp_button).getVisibility());
        app.back();
        app.back();

        shadowOf(users).clickMenuItem(R.id.filter_attendee);
        SPUserFilterActivity filter = app.next(SPUserFilterActivity.class);
        app.clickText("Español");
        shadowOf(filter).clickMenuItem(R.id.filter_attendee);
        returnFrom(app, users, filter);
        app.waitUntil("no attendee speaks it", () -> users.findViewById(R.id.no_users_sp).getVisibility() == View.VISIBLE);
    }

    /** Whether the app has started one of its screens since last asked. */
    static boolean openedAScreen(AppDriver app) {
        boolean opened = false;
        for (Intent i = app.nextStarted(); i != null; i = app.nextStarted()) opened |= i.getComponent() != null;
        return opened;
    }

    /** Leaves the screen on top as the system does when it finishes: its result goes to the screen that started it. */
    static void returnFrom(AppDriver app, Activity caller, Activity top) {
        // As on a device, the result arrives before the caller resumes.
        shadowOf(caller).receiveResult(top.getIntent(), shadowOf(top).getResultCode(), shadowOf(top).getResultIntent());
        app.back();
    }

    /** The shown row holding that text and a view with that id, or null. */
    static View row(AppDriver app, String text, int id) {
        View v = AppDriver.findText(app.current().getWindow().getDecorView(), text);
        while (v != null && (v.findViewById(id) == null || !v.findViewById(id).isShown()))
            v = v.getParent() instanceof View ? (View) v.getParent() : null;
        return v;
    }

    /** The device's "HH:mm" of a server time, as the slot grids show it. */
    static String localHour(AppDriver app, String server) {
        return ParseLocalTime.changeDateToLocal(app.current(), server).substring(11, 16);
    }
}
