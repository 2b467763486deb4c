/*
 * Exercises the channels screen and a channel's chat against the server store and its socket: the
 * unread badge and its clearing after reading, sending and liking messages, another user's message
 * announced by a socket event, joining an unjoined channel, writing and deleting a reply in the
 * thread activity, and sending a library photo as an image message. Helpers open a channel and
 * send text, and each check either waits for text in the chat or counts rows in board_messages,
 * board_reads, board_likes or boards.
 */
package com.norralix.brand2019.boards;

import static com.norralix.brand2019.agenda.AgendaScreens.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.norralix.backend.BackendServer;
import com.norralix.brand2019.AppDriver;
import com.norralix.brand2019.MapNorralixActivity;
import com.norralix.brand2019.NorralixTestRunner;
import com.norralix.brand2019.R;
import com.norralix.brand2019.agenda.AgendaScreens;
import com.norralix.brand2019.agendaStream.AgendaBoardFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.Predicate;

/** The channels ("channels" menu entry), a channel's chat, its replies and the board badge. */
@RunWith(NorralixTestRunner.class)
@Config(qualifiers = "w360dp-h1400dp")
public class MapBoardFragmentTest {

    private AppDriver app;
    private MapNorralixActivity main;

    @Before
    public void setUp() {
        app = new AppDriver();
    }

    @After
    public void tearDown() {
        app.stop();
    }

    private View screen() {
        return main.getWindow().getDecorView();
    }

    /**
     * The chat's message list; searching it rather than the whole window limits matches to
     * messages.
     */
    private RecyclerView chat() {
        return main.findViewById(R.id.listMessagesBoard);
    }

    /**
     * Counts board_messages rows that pass the filter, across every board.
     */
    private int messages(Predicate<JsonObject> which) {
        return app.server.store().where("board_messages", which).size();
    }

    /** Opens that channel from the channels list; the chat shows its last message. */
    private void channel(String name, String lastMessage) {
        main = app.mainScreen();
        app.openMenu("channels");
        // The chat is awaited before its last message is looked for.
        row(app, this::screen, name).performClick();
        app.waitUntil("the channel's chat", () -> app.shown() instanceof AgendaBoardFragment);
        row(app, this::screen, lastMessage);
    }

    private void send(String text) {
        ((EditText) main.findViewById(R.id.sendMessageBoard)).setText(text);
        main.findViewById(R.id.idMessagesBoards).performClick();
        // Returns once the text shows in the chat; callers check the store after this.
        row(app, this::chat, text);
    }

    /** The badge counts the unread message; the channel's chat reads it, sends a message and likes one. */
    @Test
    public void channelChatSendsLikesAndClearsTheBadge() {
        main = app.mainScreen();
        // The badge is a static TextView on MapNorralixActivity and must read 1 before the
        // channels are opened.
        app.waitUntil("the board badge", () -> "1".contentEquals(MapNorralixActivity.textViewBoard.getText()));
        app.openMenu("channels");
        View lobby = row(app, this::screen, "Lobby");
        // The Lobby row's own unread count matches the badge.
        assertEquals("1", ((TextView) lobby.findViewById(R.id.board_item_news)).getText().toString());
        row(app, this::screen, "Careers corner");
        // Speakers' room must not be listed at all.
        assertTrue(AppDriver.findText(screen(), "Speakers' room") == null);

        lobby.performClick();
        app.waitUntil("the channel's chat", () -> app.shown() instanceof AgendaBoardFragment);
        row(app, this::chat, "Count me in.");
        // Reading the chat records message 3205 as board 2's last read, the same message liked
        // below.
        app.waitUntil("the reading to be kept", () -> app.server.store().where("board_reads",
                r -> r.get("user").getAsInt() == 1001 && r.get("board").getAsInt() == 2 && r.get("last").getAsInt() == 3205).size() == 1);
        // The main screen's first count, asked half a second after it opened, may answer after the
        // chat cleared the badge; its next count, two minutes on, reads the kept reading.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        app.waitUntil("the board badge cleared", () -> "".contentEquals(MapNorralixActivity.textViewBoard.getText()));

        send("Meet at the north entrance at 12:40.");
        // One row only: the send must be stored once with user 1001, board 2 and the exact text.
        assertEquals(1, messages(m -> m.get("user").getAsInt() == 1001 && m.get("board").getAsInt() == 2
                && m.get("message").getAsString().equals("Meet at the north entrance at 12:40.")));

        row(app, this::chat, "Count me in.").findViewById(R.id.board_message_like).performClick();
        // Waits for the like count in that row to read 1, finding the row again on each try.
        app.waitUntil("the like", () -> "1".contentEquals(((TextView) row(app, this::chat, "Count me in.")
                .findViewById(R.id.board_message_like_count)).getText()));
        assertEquals(1, app.server.store().where("board_likes", l -> l.get("user").getAsInt() == 1001 && l.get("message").getAsInt() == 3205).size());

        // Another attendee writes: their app's send_board reaches this chat, which fetches the news.
        JsonObject other = new JsonObject();
        // A board 2 row from user 1004 written straight to the store, with the same fields the
        // test reads from the app's own messages; the chat shows nothing of it before the socket
        // event.
        other.addProperty("event", 6607);
        other.addProperty("board", 2);
        other.addProperty("user", 1004);
        other.addProperty("message", "See you there.");
        other.addProperty("date", "2027-05-12 11:30:00");
        other.addProperty("reply_of", 0);
        other.addProperty("type", 0);
        other.addProperty("file", "");
        app.server.store().put("board_messages", other);
        // The payload is empty, so the chat can show the message only by fetching it.
        BackendServer.socket().emit("board_received_6607_2", "{}");
        row(app, this::chat, "See you there.");
    }

    /** A channel the account has not joined is joined first; a reply is written in the message's thread. */
    @Test
    public void joiningAChannelAndReplyingInAThread() {
        channel("Careers corner", "Grid operator hiring two field engineers.");
        // An unjoined channel shows the join layout instead of the message field.
        assertEquals(View.VISIBLE, main.findViewById(R.id.board_join_channel_layout).getVisibility());
        Dialog none = ShadowDialog.getLatestDialog();
        main.findViewById(R.id.board_join_button).performClick();
        app.waitUntil("the join dialog", () -> ShadowDialog.getLatestDialog() != none);
        // Yes in the join dialog; the message field becomes visible once joining has gone through.
        ShadowDialog.getLatestDialog().findViewById(R.id.export_leads_button_yes).performClick();
        app.waitUntil("the message field", () -> main.findViewById(R.id.board_layout_activity).getVisibility() == View.VISIBLE);
        // The board 4 record's users array must now contain 1001.
        assertTrue(app.server.store().findById("boards", 4).getAsJsonArray("users").toString().contains("1001"));

        row(app, this::screen, "Grid operator hiring two field engineers.").findViewById(R.id.board_message_replies).performClick();
        // The thread is opened by hand from the intent the replies click started, passed through
        // AgendaScreens.parceled.
        BoardReplyActivity thread = app.open(BoardReplyActivity.class, AgendaScreens.parceled(app.nextStarted()));
        app.type(R.id.board_reply_text, "Is the job based in Northport?");
        app.click(R.id.board_reply_send);
        row(app, () -> thread.getWindow().getDecorView(), "Is the job based in Northport?");
        // Replies are board_messages rows whose reply_of is 3207, the hiring message's id.
        assertEquals(1, messages(m -> m.get("reply_of").getAsInt() == 3207 && m.get("user").getAsInt() == 1001));
        thread.finish();
        // Handing the thread's result to the main screen is what turns the row's label into the
        // one-reply plural.
        AgendaScreens.returnResult(app, main, thread);
        row(app, this::screen, main.getResources().getQuantityString(R.plurals.board_replies, 1, 1)).performClick();

        // The author deletes the reply in the thread (channel.php); the chat drops it on return.
        BoardReplyActivity again = app.open(BoardReplyActivity.class, AgendaScreens.parceled(app.nextStarted()));
        // A long press on the account's own reply asks for deletion, confirmed by the dialog's
        // positive button.
        row(app, () -> again.getWindow().getDecorView(), "Is the job based in Northport?").performLongClick();
        ((AlertDialog) app.dialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Deletion is checked both in the store, with no replies to 3207 left, and in the thread
        // window.
        app.waitUntil("the reply deleted", () -> messages(m -> m.get("reply_of").getAsInt() == 3207) == 0
                && AppDriver.findText(again.getWindow().getDecorView(), "Is the job based in Northport?") == null);
        again.finish();
        AgendaScreens.returnResult(app, main, again);
        // With no replies left the row shows the plain board_reply label instead of a count.
        row(app, this::chat, main.getString(R.string.board_reply));
    }

    /** A photo from the library is sent as an image message of the channel. */
    @Test
    public void photoFromTheLibraryIsSent() throws Exception {
        channel("Lobby", "Count me in.");
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Dialog none = ShadowDialog.getLatestDialog();
        main.findViewById(R.id.add_photo_message).performClick();
        app.waitUntil("the picture sources", () -> ShadowDialog.getLatestDialog() != none);
        ListView sources = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Position 1 of the chooser's list is the library source, as the ACTION_PICK intent that
        // follows confirms.
        sources.performItemClick(null, 1, 1);
        Intent pick = app.nextStarted();
        assertEquals(Intent.ACTION_PICK, pick.getAction());

        // A 40 by 30 PNG written to the cache directory is the photo returned by the picker below.
        File photo = new File(main.getCacheDir(), "harbour.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The result goes straight to the main activity with the file's Uri as data.
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // An image message is a type 1 row with format image and non-empty data.
        app.waitUntil("the photo message", () -> messages(m -> m.get("user").getAsInt() == 1001 && m.get("type").getAsInt() == 1
                && m.get("format").getAsString().equals("image") && !m.get("data").getAsString().isEmpty()) == 1);
        // The last child in the chat list must show its photo view.
        app.waitUntil("the photo in the chat", () -> chat().getChildAt(chat().getChildCount() - 1)
                .findViewById(R.id.board_message_photo).getVisibility() == View.VISIBLE);
    }
}
