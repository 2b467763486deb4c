/*
 * Drives meeting requests between two accounts through attendee profiles, the send screen and the
 * meeting detail, checking what the fake server stores. A new request gets id 4404, and status
 * reads the fixture rows 4401 and 4402. shownPage reaches into the profile's pager, because the
 * meeting button lives on the current page fragment rather than on the activity. Between steps the
 * tests sign in as the second account with a helper from MapMessages2FragmentTest.
 */
package com.norralix.brand2019.Meetings;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonObject;
import com.norralix.brand2019.AppDriver;
import com.norralix.brand2019.DetailAttendeeActivity;
import com.norralix.brand2019.MapNorralixActivity;
import com.norralix.brand2019.NorralixTestRunner;
import com.norralix.brand2019.R;
import com.norralix.brand2019.messages2.MapMessages2FragmentTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

@RunWith(NorralixTestRunner.class)
public class MapMeetingsFragmentTest {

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
     * Ana asks Tom for a meeting from his profile, writing no message (a default one is sent);
     * signed in as Tom, he sees it waiting and accepts it.
     */
    @Test
    public void anaRequestsTomAccepts() {
        app.mainScreen();
        // MapNorralixActivity.textViewMeetings is read as a static field; it must show 1 pending
        // meeting for the first account before the test goes on.
        app.waitUntil("the meetings badge", () -> "1".contentEquals(MapNorralixActivity.textViewMeetings.getText()));
        app.openMenu("explore");
        app.clickText("Tom Becker");
        DetailAttendeeActivity profile = app.next(DetailAttendeeActivity.class);
        // Gives the pager time to create its pages; before that, shownPage would get no view.
        app.idle(300);
        shownPage(profile).findViewById(R.id.profile_attendee_meeting).performClick();
        SendMeetingActivity send = app.next(SendMeetingActivity.class);
        app.click(R.id.meeting_date);
        DatePickerDialog date = (DatePickerDialog) app.dialog();
        // DatePicker months count from zero, so month index 4 is stored as 05 in the request's
        // date.
        date.updateDate(2027, 4, 13);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        app.click(R.id.meeting_time);
        TimePickerDialog time = (TimePickerDialog) app.dialog();
        time.updateTime(11, 30);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        app.click(R.id.meeting_request);
        app.waitUntil("the request sent", send::isFinishing);
        // 4404 is the id the store gives the next meeting; the other test shows it is still free
        // before any request.
        JsonObject request = app.server.store().findById("meetings", 4404);
        assertEquals(1001, request.get("user_set").getAsInt());
        assertEquals(1002, request.get("user_get").getAsInt());
        assertEquals("2027-05-13", request.get("date").getAsString());
        assertEquals("11:30:00", request.get("time_start").getAsString());
        // Status 0 is a request not yet answered. The comment is the text sent when the message
        // field was left empty.
        assertEquals(0, request.get("status").getAsInt());
        assertEquals("I would like to meet you at the event.", request.get("comment").getAsString());

        app.back();
        app.back();
        // Signs in as the second account so the same request can be answered from the other side.
        MapMessages2FragmentTest.signInAs(app, "tom.becker@mail.example", "Wind-2027");
        app.openMenu("meetings");
        // The request appears in the meeting list under its day and time label.
        app.clickText("13 May, 11:30");
        DetailMeetingActivity detail = app.next(DetailMeetingActivity.class);
        app.clickText("Accept");
        app.waitUntil("the meeting accepted", () -> app.server.store().findById("meetings", 4404).get("status").getAsInt() == 1);
        // The store and the screen are awaited separately, since the view updates after the
        // server's answer.
        app.waitUntil("the accepted view", () -> detail.findViewById(R.id.detail_meeting_accepted).getVisibility() == View.VISIBLE);
    }

    /**
     * Ana declines a request waiting for her and cancels an accepted meeting; a request without
     * a day is not sent, and one at an hour she already has a meeting is refused by the server.
     */
    @Test
    public void declineCancelAndRefusedRequest() {
        app.mainScreen();
        app.openMenu("explore");
        app.clickText("Lina Okafor");
        DetailAttendeeActivity profile = app.next(DetailAttendeeActivity.class);
        app.idle(300);
        shownPage(profile).findViewById(R.id.profile_attendee_meeting).performClick();
        SendMeetingActivity send = app.next(SendMeetingActivity.class);
        // Requesting with no date or time set shows a toast and sends nothing.
        app.click(R.id.meeting_request);
        assertEquals("Complete all fields", ShadowToast.getTextOfLatestToast());
        app.click(R.id.meeting_date);
        DatePickerDialog date = (DatePickerDialog) app.dialog();
        date.updateDate(2027, 4, 13);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        app.click(R.id.meeting_time);
        TimePickerDialog time = (TimePickerDialog) app.dialog();
        time.updateTime(9, 30);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        app.click(R.id.meeting_request);
        // The server refuses this hour because it clashes with accepted meeting 4402, which is
        // opened later in this test.
        app.waitUntil("the refusal", () -> "That hour is already taken".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, send.findViewById(R.id.meeting_request).getVisibility());
        // nextId is still 4404, so the refused request stored no row, and the send button stays
        // for another try.
        assertEquals(4404, app.server.store().nextId("meetings"));
        app.back();
        app.back();

        app.openMenu("meetings");
        app.clickText("12 May, 15:00");
        DetailMeetingActivity waiting = app.next(DetailMeetingActivity.class);
        app.clickText("Decline");
        // Declining stores status 2 and closes the detail screen.
        app.waitUntil("the request declined", () -> status(4401) == 2 && waiting.isFinishing());
        app.back();

        app.clickText("13 May, 09:30");
        DetailMeetingActivity accepted = app.next(DetailMeetingActivity.class);
        // Cancelling goes through the options menu, then a confirmation dialog, and also ends at
        // status 2.
        shadowOf(accepted).clickMenuItem(R.id.cancel_meeting);
        app.dialog(R.id.cancel_meeting_button_yes).findViewById(R.id.cancel_meeting_button_yes).performClick();
        app.waitUntil("the meeting cancelled", () -> status(4402) == 2 && accepted.isFinishing());
    }

    private int status(int meeting) {
        return app.server.store().findById("meetings", meeting).get("status").getAsInt();
    }

    /** The profile page on screen of DetailAttendeeActivity's pager. */
    static View shownPage(DetailAttendeeActivity profile) {
        ViewPager pager = profile.findViewById(R.id.viewPagerDetail);
        // getItem on the current index gives the page fragment, whose getView is null until that
        // page has been created.
        return ((DetailAttendeeActivity.MyPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem()).getView();
    }
}
