// Backend replacement server for the Android event app (test stub, NOT the real backend).
// Channels (boards) and their messages: members, each account's unread count (messages of others
// after the last one it read), likes per account, text and photo messages, replies, deletion.
package com.norralix.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Map;

public final class BoardActions {
    private BoardActions() {}

    /** Messages per page of channel_get_messages. */
    static final int PAGE = 20;

    public static void register(Map<String, Action> actions) {
        actions.put("board_get_channels", BoardActions::channels);
        actions.put("board_get_all_messages_news_count", BoardActions::newsCount);
        actions.put("board_inscribed", BoardActions::join);
        actions.put("channel_get_messages", BoardActions::messages);
        actions.put("channel_get_news", BoardActions::news);
        actions.put("board_add_message", BoardActions::addMessage);
        actions.put("board_set_readed", BoardActions::setRead);
        actions.put("board_set_message_like", (p, s) -> like(p, s, true));
        actions.put("board_unset_message_like", (p, s) -> like(p, s, false));
        actions.put("channel.php:channel_delete_message", BoardActions::delete);
    }

    static JsonObject channels(Map<String, String> params, Store store) {
        int user = Action.user(params, store).get("id").getAsInt();
        JsonArray results = new JsonArray();
        for (JsonElement e : EventActions.withoutEvent(store.ofEvent("boards", EventActions.event(params)))) {
            JsonObject b = e.getAsJsonObject();
            int id = b.get("id").getAsInt();
            b.addProperty("n_users", b.getAsJsonArray("users").size());
            b.addProperty("n_messages", store.where("board_messages", m -> m.get("board").getAsInt() == id).size());
            b.addProperty("n_news", unread(store, id, user));
            results.add(b);
        }
        return Action.results(results);
    }

    /** result.total_news: the unread messages of the channels the account has joined. */
    static JsonObject newsCount(Map<String, String> params, Store store) {
        int user = Action.user(params, store).get("id").getAsInt();
        int total = 0;
        for (JsonElement e : store.ofEvent("boards", EventActions.event(params)))
            if (member(e.getAsJsonObject(), user)) total += unread(store, e.getAsJsonObject().get("id").getAsInt(), user);
        JsonObject result = new JsonObject();
        result.addProperty("total_news", total);
        return Action.ok("result", result);
    }

    static JsonObject join(Map<String, String> params, Store store) {
        int user = Action.user(params, store).get("id").getAsInt();
        JsonObject board = board(params, store, "board");
        if (board == null) return Action.error("Channel not found");
        if (!member(board, user)) {
            JsonArray users = board.getAsJsonArray("users");
            users.add(user);
            JsonObject fields = new JsonObject();
            fields.add("users", users);
            store.update("boards", board.get("id").getAsLong(), fields);
        }
        return Action.ok("result", null);
    }

    /** Newest first, PAGE at a time; "from" (0 = newest) is the id the next older page ends below. */
    static JsonObject messages(Map<String, String> params, Store store) {
        int user = Action.user(params, store).get("id").getAsInt();
        JsonObject board = board(params, store, "channel");
        if (board == null) return Action.error("Channel not found");
        if (!readable(board, user)) return Action.error("Private channel");
        int id = board.get("id").getAsInt();
        int from = Action.intParam(params, "from");
        JsonArray all = store.where("board_messages", m -> m.get("board").getAsInt() == id && (from == 0 || m.get("id").getAsInt() < from));
        JsonArray page = new JsonArray();
        int last = 0, oldest = 0;
        for (int i = all.size() - 1; i >= 0 && page.size() < PAGE; i--) {
            JsonObject m = message(store, all.get(i).getAsJsonObject(), user);
            page.add(m);
            last = Math.max(last, m.get("id").getAsInt());
            oldest = m.get("id").getAsInt();
        }
        JsonObject o = Action.results(page);
        o.addProperty("from", oldest);
        o.addProperty("last", last);
        return o;
    }

    /** The messages after "last", oldest first. */
    static JsonObject news(Map<String, String> params, Store store) {
        int user = Action.user(params, store).get("id").getAsInt();
        JsonObject board = board(params, store, "channel");
        if (board == null) return Action.error("Channel not found");
        if (!readable(board, user)) return Action.error("Private channel");
        int id = board.get("id").getAsInt();
        int after = Action.intParam(params, "last");
        JsonArray results = new JsonArray();
        int last = after;
        for (JsonElement e : store.where("board_messages", m -> m.get("board").getAsInt() == id && m.get("id").getAsInt() > after)) {
            results.add(message(store, e.getAsJsonObject(), user));
            last = Math.max(last, e.getAsJsonObject().get("id").getAsInt());
        }
        JsonObject o = Action.results(results);
        o.addProperty("last", last);
        return o;
    }

    /** type 0 text; type 1 a file sent as base64 (file_type "image" or "pdf"), kept with the message. */
    static JsonObject addMessage(Map<String, String> params, Store store) {
        int user = Action.user(params, store).get("id").getAsInt();
        JsonObject board = board(params, store, "board");
        if (board == null) return Action.error("Channel not found");
        if (!member(board, user)) return Action.error("Join the channel first");
        if (board.get("chat_disabled").getAsInt() == 1) return Action.error("The chat of this channel is closed");
        int type = Action.intParam(params, "type");
        String text = params.getOrDefault("message", "").trim();
        String data = params.getOrDefault("file", "");
        if (type == 0 && text.isEmpty()) return Action.error("Empty message");
        if (type == 1 && data.isEmpty()) return Action.error("Empty file");
        JsonObject m = new JsonObject();
        m.addProperty("id", Math.max(store.nextId("board_messages"), 3201));
        m.addProperty("event", EventActions.event(params));
        m.addProperty("board", board.get("id").getAsInt());
        m.addProperty("user", user);
        m.addProperty("message", text);
        m.addProperty("date", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
        m.addProperty("reply_of", Action.intParam(params, "reply_of"));
        m.addProperty("type", type);
        String format = params.getOrDefault("file_type", "");
        m.addProperty("format", format);
        m.addProperty("file", type == 1 ? "http://media.events.example/boards/" + m.get("id").getAsInt() + ("pdf".equals(format) ? ".pdf" : ".jpg") : "");
        if (type == 1) m.addProperty("data", data);
        m = store.put("board_messages", m);
        return Action.ok("result", message(store, m, user));
    }

    static JsonObject setRead(Map<String, String> params, Store store) {
        int user = Action.user(params, store).get("id").getAsInt();
        JsonObject board = board(params, store, "board");
        if (board == null) return Action.error("Channel not found");
        int id = board.get("id").getAsInt();
        int last = 0;
        for (JsonElement e : store.where("board_messages", m -> m.get("board").getAsInt() == id))
            last = Math.max(last, e.getAsJsonObject().get("id").getAsInt());
        markRead(store, user, id, last);
        return Action.ok("result", null);
    }

    static JsonObject like(Map<String, String> params, Store store, boolean on) {
        int user = Action.user(params, store).get("id").getAsInt();
        int message = Action.intParam(params, "message_id");
        if (store.findById("board_messages", message) == null) return Action.error("Message not found");
        return store.tx(data -> {
            JsonArray likes = AgendaActions.array(data, "board_likes");
            for (int i = likes.size() - 1; i >= 0; i--) {
                JsonObject l = likes.get(i).getAsJsonObject();
                if (l.get("user").getAsInt() == user && l.get("message").getAsInt() == message) {
                    if (on) return Action.error("Already liked");
                    likes.remove(i);
                    return Action.ok("result", null);
                }
            }
            if (!on) return Action.error("Not liked");
            JsonObject l = new JsonObject();
            l.addProperty("user", user);
            l.addProperty("message", message);
            likes.add(l);
            return Action.ok("result", null);
        });
    }

    /** The author deletes a message of the channel, with its replies. */
    static JsonObject delete(Map<String, String> params, Store store) {
        int user = Action.user(params, store).get("id").getAsInt();
        int id = Action.intParam(params, "message");
        JsonObject m = store.findById("board_messages", id);
        if (m == null || m.get("board").getAsInt() != Action.intParam(params, "channel")) return Action.error("Message not found");
        if (m.get("user").getAsInt() != user) return Action.error("Only the author can delete a message");
        for (JsonElement r : store.where("board_messages", x -> x.get("reply_of").getAsInt() == id))
            store.remove("board_messages", r.getAsJsonObject().get("id").getAsLong());
        store.remove("board_messages", id);
        return Action.ok("result", null);
    }

    /** A message as the app reads it, with its likes and whether the account liked it. */
    static JsonObject message(Store store, JsonObject m, int user) {
        int id = m.get("id").getAsInt();
        JsonObject o = m.deepCopy();
        o.remove("event");
        o.remove("board");
        o.remove("data");
        JsonArray likes = store.where("board_likes", l -> l.get("message").getAsInt() == id);
        o.addProperty("times_liked", likes.size());
        int liked = 0;
        for (JsonElement l : likes) if (l.getAsJsonObject().get("user").getAsInt() == user) liked = 1;
        o.addProperty("liked", liked);
        return o;
    }

    static JsonObject board(Map<String, String> params, Store store, String key) {
        JsonObject b = store.findById("boards", Action.intParam(params, key));
        return b == null || b.get("event").getAsInt() != EventActions.event(params) ? null : b;
    }

    static boolean member(JsonObject board, int user) {
        for (JsonElement u : board.getAsJsonArray("users")) if (u.getAsInt() == user) return true;
        return false;
    }

    static boolean readable(JsonObject board, int user) {
        return board.get("private").getAsInt() != 1 || member(board, user);
    }

    /** Messages of others in the channel after the last one the account read. */
    static int unread(Store store, int board, int user) {
        JsonArray reads = store.where("board_reads", r -> r.get("user").getAsInt() == user && r.get("board").getAsInt() == board);
        int last = reads.size() == 0 ? 0 : reads.get(0).getAsJsonObject().get("last").getAsInt();
        return store.where("board_messages", m -> m.get("board").getAsInt() == board && m.get("id").getAsInt() > last
                && m.get("user").getAsInt() != user).size();
    }

    static void markRead(Store store, int user, int board, int last) {
        JsonObject r = new JsonObject();
        r.addProperty("user", user);
        r.addProperty("board", board);
        r.addProperty("last", last);
        store.replace("board_reads", o -> o.get("user").getAsInt() == user && o.get("board").getAsInt() == board, r);
    }
}
