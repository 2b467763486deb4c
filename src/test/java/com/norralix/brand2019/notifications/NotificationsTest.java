package com.norralix.brand2019.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.norralix.brand2019.AppDriver;
import com.norralix.brand2019.MapNorralixActivity;
import com.norralix.brand2019.MapNotificationsFragment;
import com.norralix.brand2019.NorralixTestRunner;
import com.norralix.brand2019.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.time.Duration;

/** The notifications list, reading it, and an organizer sending one. */
@RunWith(NorralixTestRunner.class)
public class NotificationsTest {

    private AppDriver app;

    @Before
    public void setUp() {
        app = new AppDriver();
    }

    @After
    public void tearDown() {
        app.stop();
    }

    private int readUpTo(int user) {
        return app.server.store().where("notification_reads", r -> r.get("user").getAsInt() == user)
                .get(0).getAsJsonObject().get("last").getAsInt();
    }

    /** The badge counts the unread ones; opening the list shows them all, clears it and marks them read. */
    @Test
    public void listShowsNotificationsAndReadsThem() {
        app.mainScreen();
        app.waitUntil("the unread badge", () -> "2".contentEquals(MapNorralixActivity.textViewNotis.getText()));

        View v = app.openMenu("notifications").getView();
        assertNotNull(v);
        RecyclerView list = v.findViewById(R.id.recycler_notifications);
        app.waitUntil("the notifications", () -> list.getAdapter().getItemCount() == 4);
        app.waitUntil("the newest first", () -> AppDriver.findText(list, "The storage panel moves to Room B.") != null);
        assertEquals(View.GONE, v.findViewById(R.id.layout_send_notification).getVisibility());
        app.waitUntil("all marked read on the server", () -> readUpTo(1001) == 7704);
        // The main screen's first count, asked half a second after it opened, may answer after the
        // list cleared the badge; its next count, two minutes on, reads the marks kept.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        app.waitUntil("the unread badge cleared", () -> "".contentEquals(MapNorralixActivity.textViewNotis.getText()));
    }

    /** The organizer's send bar: a blank text sends nothing, a message is sent and then listed. */
    @Test
    public void organizerSendsNotificationThatTheListShows() {
        app.mainScreen("priya.nair@mail.example", "Host-2027", "Open Energy Conference 2027");
        MapNotificationsFragment f = (MapNotificationsFragment) app.openMenu("notifications");
        View v = f.getView();
        RecyclerView list = v.findViewById(R.id.recycler_notifications);
        app.waitUntil("the notifications", () -> list.getAdapter().getItemCount() == 4);
        assertEquals(View.VISIBLE, v.findViewById(R.id.layout_send_notification).getVisibility());

        app.type(R.id.message_notification, "   ");
        app.click(R.id.sendNotification);
        app.idle(500);
        assertEquals(4, app.server.store().ofEvent("notifications", AppDriver.EVENT).size());

        app.type(R.id.message_notification, "Coffee is served in the foyer.");
        app.click(R.id.sendNotification);
        app.waitUntil("the sent notification listed", () -> list.getAdapter().getItemCount() == 5
                && AppDriver.findText(list, "Coffee is served in the foyer.") != null);
        assertEquals("", ((android.widget.EditText) v.findViewById(R.id.message_notification)).getText().toString());
    }
}
