/*
 * Shows one board message and its replies through a BoardMessageAdapter backed by the thread list.
 * Members can post replies and photos, like, delete and view photos through the board API. When
 * node channels are off, new messages arrive by polling every 10 seconds between onResume and
 * onPause. When a board socket event arrives, the same getNews fetch runs. Every received or sent
 * message passes through addNew, which records it for the result and advances last. addNew also
 * inserts replies to this parent into both the thread and the parent's reply list. finish packs
 * the collected messages and deleted ids into the result.
 */
package com.norralix.brand2019.boards;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.github.nkzawa.socketio.client.Socket;
import com.github.ybq.android.spinkit.SpinKitView;
import com.norralix.brand2019.CustomView.TouchImageView;
import com.norralix.brand2019.DetailAttendeeActivity;
import com.norralix.brand2019.R;
import com.norralix.brand2019.agendaStream.AgendaBoardFragment;
import com.norralix.brand2019.api.PreferencesNorralix;
import com.norralix.brand2019.dao.AttendeeDAOImplem;
import com.norralix.brand2019.dao.BoardsMessagesDAOImplem;
import com.norralix.brand2019.dao.DAOFactory;
import com.norralix.brand2019.model.Attendee;
import com.norralix.brand2019.model.Board;
import com.norralix.brand2019.model.MessageBoard;
import com.norralix.brand2019.singleton.VolleySingleton;
import com.norralix.brand2019.sqlite.EventDatabase;
import com.norralix.brand2019.sqlite.SocketInstance;
import com.squareup.picasso.Picasso;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The thread of one board message: the message, its replies, and a box to reply (text, or a photo
 * from the gallery when "photo" is 1). Started for result with "objectMessage", "board", "photo",
 * "last" (highest message id the caller knows), "from_agenda" and "session_id". Hands back
 * RESULT_OK with "messages" (every message received or sent here) and "deleted" (ids removed).
 */
public class BoardReplyActivity extends AppCompatActivity {

    /**
     * Endpoint for sending, fetching and liking; deletion posts to a separate channel endpoint.
     */
    private static final String URL = "https://api.example/api/index.php";
    /**
     * Request code that ties the gallery pick to its handling in onActivityResult.
     */
    private static final int GALLERY = 4444;

    /**
     * The thread's top message, kept at index 0 of thread. Its reply list is updated together with
     * thread so the adapter's reply count stays in step.
     */
    private MessageBoard parent;
    private Board board;
    /**
     * last is the highest message id known and is sent with each news request. session_id is used
     * only when from_agenda is set, to announce deletions.
     */
    private int photo, last, session_id;
    private boolean from_agenda;

    /**
     * The adapter's backing list: the parent followed by its replies in id order.
     */
    private final ArrayList<MessageBoard> thread = new ArrayList<>();
    /**
     * Every message received or sent here, without duplicates, returned to the caller in finish.
     */
    private final ArrayList<MessageBoard> newMessages = new ArrayList<>();
    private final ArrayList<Integer> deleted = new ArrayList<>();

    private BoardMessageAdapter adapter;
    private RecyclerView recyclerView;
    private EditText text;
    private ImageView send;
    private SpinKitView spinKitView;

    private EventDatabase eventDatabase;
    private BoardsMessagesDAOImplem boardsMessagesDAOImplem;
    private AttendeeDAOImplem attendeeDAOImplem;
    /**
     * Created on the main thread, so polling runs there and can touch views directly.
     */
    private final Handler handler = new Handler();
    /**
     * Kept in a field so the runnable can repost itself.
     */
    private Runnable polling;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_board_reply);

        parent = (MessageBoard) getIntent().getSerializableExtra("objectMessage");
        board = (Board) getIntent().getSerializableExtra("board");
        photo = getIntent().getIntExtra("photo", 0);
        last = getIntent().getIntExtra("last", 0);
        from_agenda = getIntent().getBooleanExtra("from_agenda", false);
        session_id = getIntent().getIntExtra("session_id", 0);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(PreferencesNorralix.getColor(this)));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        setTitle(board.getName());

        DAOFactory daoFactory = new DAOFactory();
        eventDatabase = EventDatabase.getInstance(this);
        boardsMessagesDAOImplem = daoFactory.createBoardsMessagesDAOImplem();
        attendeeDAOImplem = daoFactory.createAttendeeDAO();

        // The thread starts as the parent plus the replies it arrived with.
        thread.add(parent);
        thread.addAll(parent.getBoardsReply());

        recyclerView = findViewById(R.id.board_reply_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The board's unable-chat flag becomes the adapter's chatDisable, which hides reply links
        // when writing is off.
        adapter = new BoardMessageAdapter(this, board.getUnableChat(), thread, new BoardMessageAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(MessageBoard item) {
                openProfile(item);
            }

            @Override
            public void deleteMessage(MessageBoard item) {
                new AlertDialog.Builder(BoardReplyActivity.this)
                        .setMessage(R.string.sure)
                        .setPositiveButton(R.string.yes, (dialog, which) -> deleteMessageBoard(item))
                        .setNegativeButton(R.string.no, null)
                        .show();
            }

            @Override
            public void likeMessage(MessageBoard item) {
                // An unliked message (0) sends a set action; any other value sends the unset
                // action.
                likeMessageBoard(item.getLiked() == 0 ? "board_set_message_like" : "board_unset_message_like", item);
            }

            @Override
            public void seeReplies(MessageBoard item) {
                // The thread is already open, so both reply actions just move focus to the text
                // box.
                text.requestFocus();
            }

            @Override
            public void replyMessage(MessageBoard item) {
                text.requestFocus();
            }

            @Override
            public void openPhoto(MessageBoard item, ImageView photoView) {
                showPhoto(item);
            }
        }, attendeeDAOImplem, eventDatabase);
        recyclerView.setAdapter(adapter);
        // This must run after the adapter field is assigned, because sortThread notifies it.
        sortThread();

        text = findViewById(R.id.board_reply_text);
        send = findViewById(R.id.board_reply_send);
        spinKitView = findViewById(R.id.board_reply_spin);
        ImageView addPhoto = findViewById(R.id.board_reply_photo);
        LinearLayout writeLayout = findViewById(R.id.board_reply_write_layout);

        // Writing needs an open chat and membership of the board.
        boolean member = Arrays.asList(board.getUsers().split(",")).contains(PreferencesNorralix.getId(this));
        writeLayout.setVisibility(board.getUnableChat() != 1 && member ? View.VISIBLE : View.GONE);
        addPhoto.setVisibility(photo == 1 ? View.VISIBLE : View.GONE);
        addPhoto.setOnClickListener(v -> startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), GALLERY));
        send.setColorFilter(PreferencesNorralix.getColor(this));
        send.setOnClickListener(v -> {
            String message = text.getText().toString().trim();
            // Whitespace-only input is trimmed to empty and not sent.
            if (!message.equals(""))
                sendMessage(0, "", message, "");
        });

        initSocket();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Polls for news every 10 seconds unless the socket announces them.
        handler.postDelayed(polling = () -> {
            // With node channels on, the socket drives updates; the loop keeps reposting so
            // polling resumes if the setting changes.
            if (!PreferencesNorralix.getNodeChannels(this))
                getNews();
            handler.postDelayed(polling, 10000);
        }, 10000);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Drops the pending poll so only the chain started by the next onResume runs; without
        // this, chains would pile up.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Socket socket = SocketInstance.getInstance();
        // Removes this board's listener so socket events stop reaching a destroyed activity.
        if (socket != null)
            socket.off(boardChannel());
    }

    @Override
    public void finish() {
        // Building the result here means every exit path returns the collected changes, including
        // closing after the parent is deleted.
        Intent data = new Intent();
        if (!newMessages.isEmpty())
            data.putExtra("messages", newMessages);
        if (!deleted.isEmpty())
            data.putExtra("deleted", deleted);
        // RESULT_OK is always set; the extras are simply absent when nothing changed.
        setResult(RESULT_OK, data);
        super.finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private String boardChannel() {
        // For example, event 12 and board 5 give "board_received_12_5".
        return "board_received_" + PreferencesNorralix.getIdEvent(this) + "_" + board.getId();
    }

    private void initSocket() {
        Socket socket = SocketInstance.getInstance();
        if (socket != null) {
            // Any earlier listener on the channel is removed first, so the event is not handled
            // twice.
            socket.off(boardChannel());
            // The socket calls back off the main thread, so the fetch is started from the UI
            // thread.
            socket.on(boardChannel(), args -> runOnUiThread(() -> {
                if (!isFinishing())
                    getNews();
            }));
        }
    }

    /** The parent first, then its replies oldest first. */
    private void sortThread() {
        // Removing and reinserting the parent keeps it first, whatever its id compares to the
        // replies.
        thread.remove(parent);
        Collections.sort(thread, (a, b) -> a.getId() - b.getId());
        thread.add(0, parent);
        adapter.notifyDataSetChanged();
    }

    private void openProfile(MessageBoard item) {
        // Profiles open only when the messaging permission in preferences is on.
        if (!PreferencesNorralix.getPermsMessages(this))
            return;
        Attendee attendee = attendeeDAOImplem.selectAttendee(eventDatabase, item.getUser());
        if (attendee.getId() != 0) {
            ArrayList<Attendee> list = new ArrayList<>();
            list.add(attendee);
            Intent i = new Intent(this, DetailAttendeeActivity.class);
            // A one-element list with index 0 makes the detail screen show just this attendee.
            i.putExtra("indexAttendee", 0);
            i.putExtra("listaAttendees", list);
            i.putExtra("single", 1);
            startActivity(i);
        }
    }

    private void showPhoto(MessageBoard item) {
        View view = LayoutInflater.from(this).inflate(R.layout.open_image_transparent_background, null);
        final AlertDialog dialog = new AlertDialog.Builder(this).setView(view).setCancelable(true).create();
        // The transparent window background leaves only the image visible over the screen.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        TouchImageView imageView = view.findViewById(R.id.open_image);
        Picasso.get().load(item.getFile()).into(imageView);
        imageView.setOnClickListener(v -> dialog.dismiss());
        dialog.show();
    }

    /**
     * Shared by the board requests; lang is the device language code, e.g. "es".
     */
    private Map<String, String> baseParams(String action) {
        Map<String, String> params = new HashMap<>();
        params.put("action", action);
        params.put("board", String.valueOf(board.getId()));
        params.put("token", PreferencesNorralix.getToken(this));
        params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(this)));
        params.put("os", "android");
        params.put("lang", Locale.getDefault().getLanguage());
        return params;
    }

    /** type 0 is text, 1 a file (base64 in file, file_type "image"). */
    private void sendMessage(final int type, final String file, final String message, final String fileType) {
        // The spinner replaces the send button until an answer or failure arrives, so one message
        // is sent at a time.
        send.setVisibility(View.GONE);
        spinKitView.setVisibility(View.VISIBLE);
        StringRequest request = new StringRequest(Request.Method.POST, URL, response -> {
            send.setVisibility(View.VISIBLE);
            spinKitView.setVisibility(View.GONE);
            try {
                JSONObject json = new JSONObject(response);
                if (json.getInt("error") == 0) {
                    MessageBoard sent = parseMessage(new JSONObject(json.getString("result")));
                    // The user's own message is stored as already read.
                    sent.setReaded(1);
                    boardsMessagesDAOImplem.insert(sent, eventDatabase);
                    addNew(sent);
                    // The box is cleared only after the server accepts the message, so failed text
                    // can be resent.
                    text.setText("");
                    // Runs after the message is stored and shown; socket problems do not affect
                    // the local copy.
                    emitSent(json);
                } else {
                    Toast.makeText(this, json.getString("error_name"), Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }, error -> {
            send.setVisibility(View.VISIBLE);
            spinKitView.setVisibility(View.GONE);
            Toast.makeText(this, R.string.no_internet, Toast.LENGTH_SHORT).show();
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = baseParams("board_add_message");
                params.put("message", message);
                // Every message sent from this screen is a reply to the parent.
                params.put("reply_of", String.valueOf(parent.getId()));
                params.put("type", String.valueOf(type));
                // Empty for text messages; for photos it carries the base64 JPEG.
                params.put("file", file);
                params.put("file_type", fileType);
                return params;
            }
        };
        VolleySingleton.getInstance(this).addToRequestQueue(request);
    }

    /** With node channels the sent message goes to the others with the sender's name and image. */
    private void emitSent(JSONObject json) throws JSONException {
        Socket socket = SocketInstance.getInstance();
        if (!PreferencesNorralix.getNodeChannels(this) || socket == null)
            return;
        JSONObject result = json.getJSONObject("result");
        // The stored user id must be numeric, or parseInt throws.
        Attendee me = attendeeDAOImplem.selectAttendee(eventDatabase, Integer.parseInt(PreferencesNorralix.getId(this)));
        result.put("user_image", me.getId() != 0 ? me.getImg(this) : "");
        result.put("user_name", me.getId() != 0 ? me.getName(this) + " " + me.getLastName(this) : "");
        json.put("result", result);
        // Sent with the board and event ids so the server can route it to that board's channel.
        socket.emit("send_board", json.toString(), board.getId(), PreferencesNorralix.getIdEvent(this));
    }

    private void getNews() {
        StringRequest request = new StringRequest(Request.Method.POST, URL, response -> {
            try {
                JSONObject json = new JSONObject(response);
                // last can advance from the answer even when it reports an error.
                if (json.has("last") && json.getInt("last") > last)
                    last = json.getInt("last");
                if (json.getInt("error") == 0) {
                    JSONArray results = json.getJSONArray("results");
                    for (int i = 0; i < results.length(); i++) {
                        MessageBoard message = parseMessage(results.getJSONObject(i));
                        // Every news message for the channel is stored and kept for the caller,
                        // not only replies to this thread.
                        boardsMessagesDAOImplem.insert(message, eventDatabase);
                        addNew(message);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }, error -> {
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = baseParams("channel_get_news");
                // This action expects the board id under "channel" instead of "board".
                params.remove("board");
                params.put("channel", String.valueOf(board.getId()));
                params.put("last", String.valueOf(last));
                return params;
            }
        };
        VolleySingleton.getInstance(this).addToRequestQueue(request);
    }

    /** Keeps every new message for the caller; replies to this thread are shown too. */
    private void addNew(MessageBoard message) {
        if (newMessages.contains(message))
            return;
        newMessages.add(message);
        // last only grows, e.g. at 40, a message 38 leaves it and 42 raises it to 42.
        if (message.getId() > last)
            last = message.getId();
        // Only direct replies to this parent that are not already shown join the thread.
        if (message.getReply_of() == parent.getId() && !thread.contains(message)) {
            thread.add(message);
            parent.getBoardsReply().add(message);
            sortThread();
            // Scrolls to the newest reply, which sortThread places last.
            recyclerView.scrollToPosition(thread.size() - 1);
        }
    }

    private MessageBoard parseMessage(JSONObject object) throws JSONException {
        MessageBoard message = new MessageBoard();
        message.setId(object.getInt("id"));
        message.setUser(object.getInt("user"));
        message.setMessage(object.getString("message"));
        message.setDate(object.getString("date"));
        // The board id comes from this screen, not from the JSON.
        message.setId_board(board.getId());
        message.setReply_of(object.getInt("reply_of"));
        message.setTimes_liked(object.getInt("times_liked"));
        message.setLiked(object.getInt("liked"));
        message.setType(object.getInt("type"));
        message.setFile(object.getString("file"));
        // format and thumb are optional and stay unset when absent.
        if (object.has("format"))
            message.setFormat(object.getString("format"));
        if (object.has("thumb"))
            message.setThumb(object.getString("thumb"));
        return message;
    }

    private void likeMessageBoard(final String action, final MessageBoard message) {
        StringRequest request = new StringRequest(Request.Method.POST, URL, response -> {
            try {
                if (new JSONObject(response).getInt("error") == 0) {
                    boolean like = action.equals("board_set_message_like");
                    message.setLiked(like ? 1 : 0);
                    // Counts are updated locally, e.g. 4 likes and a set action give 5 and liked
                    // 1; an unset action gives 3 and liked 0.
                    message.setTimes_liked(message.getTimes_liked() + (like ? 1 : -1));
                    boardsMessagesDAOImplem.updateBoard(eventDatabase, message);
                    // A full refresh redraws the icon tint and count of the changed row.
                    adapter.notifyDataSetChanged();
                    Socket socket = SocketInstance.getInstance();
                    if (PreferencesNorralix.getNodeChannels(this) && socket != null)
                        socket.emit(like ? "like_board_message" : "dislike_board_message", message.getId(), board.getId(), PreferencesNorralix.getIdEvent(this));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }, error -> {
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = baseParams(action);
                params.put("message_id", String.valueOf(message.getId()));
                return params;
            }
        };
        VolleySingleton.getInstance(this).addToRequestQueue(request);
    }

    private void deleteMessageBoard(final MessageBoard message) {
        // Deletion uses the channel endpoint and builds its own parameters instead of baseParams.
        StringRequest request = new StringRequest(Request.Method.POST, "https://api.example/api/channel.php", response -> {
            try {
                if (new JSONObject(response).getInt("error") == 0) {
                    boardsMessagesDAOImplem.deleteMessage(eventDatabase, message.getId());
                    deleted.add(message.getId());
                    Socket socket = SocketInstance.getInstance();
                    if (from_agenda && socket != null)
                        socket.emit("session_delete_message", session_id, PreferencesNorralix.getIdEvent(this), message.getId());
                    // Deleting the parent ends the thread, and finish returns its id in "deleted".
                    if (message.equals(parent)) {
                        finish();
                    } else {
                        thread.remove(message);
                        // Removed from both lists so the row and the parent's reply count agree.
                        parent.getBoardsReply().remove(message);
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    // Any server error shows the no-internet text as well.
                    Toast.makeText(this, R.string.no_internet, Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }, error -> Toast.makeText(this, R.string.no_internet, Toast.LENGTH_SHORT).show()) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("action", "channel_delete_message");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(BoardReplyActivity.this)));
                params.put("token", PreferencesNorralix.getToken(BoardReplyActivity.this));
                params.put("os", "android");
                params.put("channel", String.valueOf(board.getId()));
                params.put("message", String.valueOf(message.getId()));
                return params;
            }
        };
        VolleySingleton.getInstance(this).addToRequestQueue(request);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == GALLERY && resultCode == RESULT_OK && data != null) {
            try {
                Uri uri = data.getData();
                Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
                bitmap = AgendaBoardFragment.scaleDown(bitmap, 1200, true);
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                // JPEG at quality 100 after scaling; Base64.DEFAULT output includes line breaks.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                // Sent as a type 1 message with an empty caption and file_type "image".
                sendMessage(1, Base64.encodeToString(out.toByteArray(), Base64.DEFAULT), "", "image");
            } catch (Exception e) {
                // Any failure reading, scaling or encoding the picked image shows this toast and
                // sends nothing.
                Toast.makeText(this, "Failed!", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
