/*
 * Drives the chat screens end to end against the backend that AppDriver starts, checking what the
 * app sent and marked read through app.server.store(). The first test follows one conversation
 * across two accounts: signInAs switches account within the same event, and post injects messages
 * from the other side as a second device would. The second test turns the event's live chat off
 * and covers attachments, blank input and a send the server refuses. The helpers find views by
 * their text in the current window, so each assertion follows what the screen shows.
 */
package com.norralix.brand2019.messages2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.navigation.NavigationView;
import com.google.gson.JsonObject;
import com.norralix.brand2019.AppDriver;
import com.norralix.brand2019.MapNorralixActivity;
import com.norralix.brand2019.NorralixTestRunner;
import com.norralix.brand2019.R;
import com.norralix.brand2019.SplashScreenMapActivity;
import com.norralix.brand2019.container.ContainerMailActivity;
import com.norralix.brand2019.messages.MessageActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

@RunWith(NorralixTestRunner.class)
public class MapMessages2FragmentTest {

    /**
     * Credentials of the account that receives Ana's answer in the first test; signInAs uses them
     * to switch to that account.
     */
    static final String TOM_MAIL = "tom.becker@mail.example";
    static final String TOM_PASSWORD = "Wind-2027";

    /**
     * Built anew in setUp and stopped in tearDown, so each test works with its own driver.
     */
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
     * Ana reads Tom's unread message and answers; signed in as Tom, he finds it unread in his list,
     * which counts a new message of Ana's as it arrives, and her next one arrives live in the open
     * conversation.
     */
    @Test
    public void anaWritesTomReadsAndGetsHerNextMessageLive() throws Exception {
        app.mainScreen();
        // The badge sums the unread messages of all chats: 1 from Tom plus 2 from Lina, both
        // checked next, gives 3.
        app.waitUntil("the messages badge", () -> "3".contentEquals(MapNorralixActivity.textViewMessages.getText()));
        app.openMenu("messages");
        assertEquals("1", unreadShown("Tom Becker"));
        assertEquals("2", unreadShown("Lina Okafor"));

        app.clickText("Tom Becker");
        app.next(MessageActivity.class);
        app.waitUntil("Tom's messages", () -> shown("Great, I will bring the test data."));
        // Opening the conversation must set readed to 1 on Tom's message, id 3, on the server;
        // waiting avoids racing that request.
        app.waitUntil("Tom's message read on the server", () -> message(3).get("readed").getAsInt() == 1);
        // The surrounding spaces check that the text is trimmed before sending, since the stored
        // message is asserted without them.
        app.type(R.id.message_text, "  See you at ten at the panel ");
        app.click(R.id.message_send);
        // The next message id reaching 8 means the answer has been stored as id 7, which
        // message(7) reads next.
        app.waitUntil("the answer stored", () -> app.server.store().nextId("messages") == 8);
        JsonObject sent = message(7);
        // From 1001 to 1002 is the signed-in Ana writing to Tom; the posts below reuse these ids
        // to write on Ana's behalf.
        assertEquals(1001, sent.get("from").getAsInt());
        assertEquals(1002, sent.get("to").getAsInt());
        assertEquals("See you at ten at the panel", sent.get("message").getAsString());
        app.waitUntil("the answer shown as sent", () -> shown("See you at ten at the panel"));
        app.back();
        // Once Tom's message is read, his badge hides, which unreadShown reports as an empty
        // string; Lina's count must stay 2.
        app.waitUntil("Tom's messages no longer unread", () -> "".equals(unreadShown("Tom Becker")));
        assertEquals("2", unreadShown("Lina Okafor"));

        signInAs(app, TOM_MAIL, TOM_PASSWORD);
        app.openMenu("messages");
        assertEquals("1", unreadShown("Ana Ribeiro"));
        assertEquals("1", unreadShown("Marco Silva"));
        // Posting with Ana's token as another device stores a message the app did not send itself,
        // so the open list must pick it up live and raise Ana's count from 1 to 2.
        post(app, "/api/chat.php", token(app, 1001), "action", "chat_add_message", "event", "6607",
                "chat_to", "1002", "type", "0", "message", "Running five minutes late");
        app.waitUntil("Ana's new message counted live", () -> "2".equals(unreadShown("Ana Ribeiro")));
        app.clickText("Ana Ribeiro");
        app.next(MessageActivity.class);
        app.waitUntil("Ana's messages", () -> shown("See you at ten at the panel") && shown("Running five minutes late"));
        // Message 8 is the one just posted; opening the conversation must mark it read on the
        // server.
        app.waitUntil("Ana's messages read on the server", () -> message(8).get("readed").getAsInt() == 1);

        // The conversation is still open, so this message has to appear in it without the screen
        // being left or reloaded.
        post(app, "/api/chat.php", token(app, 1001), "action", "chat_add_message", "event", "6607",
                "chat_to", "1002", "type", "0", "message", "I am at the door now");
        app.waitUntil("Ana's next message live", () -> shown("I am at the door now"));
    }

    /**
     * With the event's live chat off, the main screen counts unread messages by chat_get_list and
     * the screens fetch messages themselves. A photo from the gallery and a PDF go as the files'
     * base64 and come back as media files; a blank text is not sent; a message the server refuses
     * stays waiting until a tap sends it again.
     */
    @Test
    public void photoPdfBlankAndRefusedMessages() throws Exception {
        // Sets use_node_chat to 0 only on the meetmaps rows whose event is the test's event,
        // inside one store transaction, before mainScreen loads the event so the app sees the
        // setting from the start.
        app.server.store().tx(data -> {
            for (var m : data.getAsJsonArray("meetmaps"))
                if (m.getAsJsonObject().get("event").getAsInt() == AppDriver.EVENT) m.getAsJsonObject().addProperty("use_node_chat", 0);
            return null;
        });
        app.mainScreen();
        app.waitUntil("the messages badge", () -> "3".contentEquals(MapNorralixActivity.textViewMessages.getText()));
        app.openMenu("messages");
        app.clickText("Tom Becker");
        MessageActivity chat = app.next(MessageActivity.class);
        app.waitUntil("Tom's messages", () -> shown("Great, I will bring the test data."));

        // A 16x8 bitmap is sent as PNG, yet the server is expected to hold JPEG bytes, so the app
        // re-encodes the picked image.
        Bitmap photo = Bitmap.createBitmap(16, 8, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        photo.compress(Bitmap.CompressFormat.PNG, 100, png);
        attach(chat, 1, Uri.parse("content://media.example/photo/1"), png.toByteArray());
        // The photo becomes message 7, with type 1 and a file path ending in /7.jpg, named after
        // its id.
        app.waitUntil("the photo stored", () -> app.server.store().nextId("messages") == 8);
        assertEquals(1, message(7).get("type").getAsInt());
        assertTrue(message(7).get("file").getAsString().endsWith("/7.jpg"));
        byte[] jpeg = Base64.getDecoder().decode(message(7).get("file_data").getAsString());
        // 0xFF 0xD8 is the JPEG start-of-image marker; masking with 0xFF turns the signed bytes
        // into 0 to 255 for the comparison.
        assertEquals(0xFF, jpeg[0] & 0xFF);
        assertEquals(0xD8, jpeg[1] & 0xFF);

        // A minimal PDF body; unlike the photo it must come back byte for byte, so it goes
        // unchanged, as type 2 and message 8.
        byte[] pdf = "%PDF-1.4\n% programme\n%%EOF\n".getBytes(StandardCharsets.US_ASCII);
        attach(chat, 2, Uri.parse("content://docs.example/programme.pdf"), pdf);
        app.waitUntil("the PDF stored", () -> app.server.store().nextId("messages") == 9);
        assertEquals(2, message(8).get("type").getAsInt());
        assertArrayEquals(pdf, Base64.getDecoder().decode(message(8).get("file_data").getAsString()));

        // Spaces only: after trimming nothing is left, so no request stores a message and the next
        // id stays 9 even after half a second of idling.
        app.type(R.id.message_text, "   ");
        app.click(R.id.message_send);
        app.idle(500);
        assertEquals(9, app.server.store().nextId("messages"));

        // Tom leaves the event: the server refuses the message, which waits on screen.
        setStatus(1002, 2);
        // With the registration changed just above, the server answers with the refusal toast and
        // stores nothing, so the next id stays 9.
        app.type(R.id.message_text, "Are you still here?");
        app.click(R.id.message_send);
        app.waitUntil("the refusal", () -> "Attendee not found".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(9, app.server.store().nextId("messages"));
        // The refused message stays in the conversation as a view found by its text; tapping it
        // and confirming the dialog sends it again.
        View waiting = AppDriver.findText(chat.getWindow().getDecorView(), "Are you still here?");
        assertNotNull(waiting);
        // Setting the registration back to status 3 before the retry lets the server accept it,
        // and it is stored as message 9.
        setStatus(1002, 3);
        waiting.performClick();
        ((AlertDialog) app.dialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        app.waitUntil("the message sent again", () -> app.server.store().nextId("messages") == 10);
        assertEquals("Are you still here?", message(9).get("message").getAsString());
    }

    /** Attaches a file as the user does: the attach menu's entry (1 gallery, 2 PDF), then the picker's answer. */
    private void attach(MessageActivity chat, int entry, Uri uri, byte[] content) {
        // Opens the attach menu; performItemClick at position entry chooses the gallery (1) or PDF
        // (2) entry, which starts a picker for a result.
        app.click(R.id.message_attach);
        ((AlertDialog) app.dialog()).getListView().performItemClick(null, entry, entry);
        // The picker intent is taken before answering so receiveResult can match it; the uri's
        // bytes are registered first so the app can read them while handling the result.
        ShadowActivity.IntentForResult picker = shadowOf(chat).getNextStartedActivityForResult();
        shadowOf(chat.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(content));
        shadowOf(chat).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(uri));
        // Lets the main looper run the result handling and the request it makes.
        app.idle(300);
    }

    /**
     * Sets the status of each registration of that user in the test event, in one store
     * transaction whose result is not used.
     */
    private void setStatus(int user, int status) {
        app.server.store().tx(data -> {
            for (var r : data.getAsJsonArray("registrations")) {
                JsonObject reg = r.getAsJsonObject();
                if (reg.get("user").getAsInt() == user && reg.get("event").getAsInt() == AppDriver.EVENT)
                    reg.addProperty("status", status);
            }
            return null;
        });
    }

    /** From the main screen, signs out and in again as another account, into the same event. */
    public static MapNorralixActivity signInAs(AppDriver app, String mail, String password) {
        // Must be called while the main screen is current: nav_norralix leads back to the sign-in
        // container, and choosing the event by name passes through the splash screen to a new main
        // screen, which is returned.
        MapNorralixActivity main = (MapNorralixActivity) app.current();
        NavigationView nav = main.findViewById(R.id.nav_view);
        main.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_norralix));
        app.next(ContainerMailActivity.class);
        app.signIn(mail, password);
        app.clickText("Open Energy Conference 2027");
        app.next(SplashScreenMapActivity.class);
        return app.next(MapNorralixActivity.class);
    }

    /** Posts to the backend as another device of that session would. */
    public static void post(AppDriver app, String path, String token, String... params) throws Exception {
        // Builds a form body from the token and then params taken two at a time, names as given
        // and values URL-encoded in UTF-8; for example "action", "chat_add_message" appends
        // &action=chat_add_message.
        StringBuilder body = new StringBuilder("token=" + token);
        for (int i = 0; i < params.length; i += 2)
            body.append('&').append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
        HttpURLConnection c = (HttpURLConnection) new URL(app.server.baseUrl() + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        // Any answer but 200 fails the test; reading the body to its end completes the exchange
        // before the caller waits on the app.
        assertEquals(200, c.getResponseCode());
        c.getInputStream().readAllBytes();
    }

    /**
     * The session token the store keeps for that user, so a post acts as that account.
     */
    public static String token(AppDriver app, int user) {
        return app.server.store().findById("users", user).get("token").getAsString();
    }

    private JsonObject message(int id) {
        return app.server.store().findById("messages", id);
    }

    /**
     * True when AppDriver.findText finds a view with that text in the current activity's window.
     */
    private boolean shown(String text) {
        return AppDriver.findText(app.current().getWindow().getDecorView(), text) != null;
    }

    /** The unread count shown on a chat partner's row ("" when none shows). */
    private String unreadShown(String name) {
        // A one-element array lets the lambda hand back the row it found, since a lambda can
        // capture only effectively final locals.
        View[] row = new View[1];
        app.waitUntil(name + " in the chats", () -> (row[0] = AppDriver.findText(app.current().getWindow().getDecorView(), name)) != null);
        View v = row[0];
        while (v.findViewById(R.id.readedChat) == null) v = (View) v.getParent();
        TextView badge = v.findViewById(R.id.readedChat);
        assertNotNull(badge);
        // A badge that is not visible counts as no unread messages and is reported as "".
        return badge.getVisibility() == View.VISIBLE ? badge.getText().toString() : "";
    }
}
