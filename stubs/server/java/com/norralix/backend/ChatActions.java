// Backend replacement server for the Android event app (test stub, NOT the real backend).
// chat.php: private messages between the attendees of an event ("messages" rows {id, event, from,
// to, message, type 0 text / 1 photo / 2 PDF, file, date, readed}); a photo or PDF is kept in the
// row as the base64 the app sends ("file_data") and answered as a media URL. A new message is
// pushed to its recipient over the live connection (message_received_<event>_<user>).
package com.norralix.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Base64;
import java.util.Map;
import java.util.TreeMap;

public final class ChatActions {
    private ChatActions() {}

    public static void register(Map<String, Action> actions) {
        actions.put("chat.php:chat_get_my_messages", ChatActions::getMyMessages);
        actions.put("chat.php:chat_add_message", ChatActions::addMessage);
        actions.put("chat.php:chat_set_readed", ChatActions::setReaded);
        actions.put("chat_get_list", ChatActions::getList);
    }

    /** My messages of the event, sent and received, with an id above "last", oldest first. */
    static JsonObject getMyMessages(Map<String, String> params, Store store) {
        int me = Action.user(params, store).get("id").getAsInt();
        int event = EventActions.event(params);
        long last = Long.parseLong(params.getOrDefault("last", "0").trim());
        JsonArray results = new JsonArray();
        for (JsonElement e : store.where("messages", m -> m.get("event").getAsInt() == event
                && m.get("id").getAsLong() > last && (m.get("from").getAsInt() == me || m.get("to").getAsInt() == me)))
            results.add(view(e.getAsJsonObject(), me));
        JsonObject o = Action.results(results);
        o.addProperty("utc", utcHours(store, event));
        return o;
    }

    /** Per chat partner, how many of their messages to me are unread. */
    static JsonObject getList(Map<String, String> params, Store store) {
        int me = Action.user(params, store).get("id").getAsInt();
        int event = EventActions.event(params);
        Map<Integer, Integer> news = new TreeMap<>();
        for (JsonElement e : store.where("messages", m -> m.get("event").getAsInt() == event
                && (m.get("from").getAsInt() == me || m.get("to").getAsInt() == me))) {
            JsonObject m = e.getAsJsonObject();
            boolean toMe = m.get("to").getAsInt() == me;
            int partner = toMe ? m.get("from").getAsInt() : m.get("to").getAsInt();
            news.merge(partner, toMe && m.get("readed").getAsInt() == 0 ? 1 : 0, Integer::sum);
        }
        JsonArray results = new JsonArray();
        for (Map.Entry<Integer, Integer> e : news.entrySet()) {
            JsonObject row = new JsonObject();
            row.addProperty("chat_to", e.getKey());
            row.addProperty("news", e.getValue());
            results.add(row);
        }
        return Action.results(results);
    }

    /**
     * chat_to, type, message (text), file (base64 of the photo or PDF): stores the message and
     * answers it as the sender sees it. An empty text, a missing file or a partner who is not an
     * attendee of the event is refused.
     */
    static JsonObject addMessage(Map<String, String> params, Store store) {
        int me = Action.user(params, store).get("id").getAsInt();
        int event = EventActions.event(params);
        int to = Action.intParam(params, "chat_to");
        int type = Action.intParam(params, "type");
        String text = params.getOrDefault("message", "").trim();
        String file = params.getOrDefault("file", "").replaceAll("\\s", "");
        if (to == me || !isAttendee(store, to, event)) return Action.error("Attendee not found");
        if (type == 0 && text.isEmpty()) return Action.error("Empty message");
        if (type != 0 && (file.isEmpty() || !decodes(file))) return Action.error("Empty file");

        JsonObject m = new JsonObject();
        m.addProperty("id", store.nextId("messages"));
        m.addProperty("event", event);
        m.addProperty("from", me);
        m.addProperty("to", to);
        m.addProperty("message", text);
        m.addProperty("type", type);
        m.addProperty("file", type == 0 ? "" : "http://media.events.example/chat/" + event + "/"
                + m.get("id").getAsLong() + (type == 1 ? ".jpg" : ".pdf"));
        m.addProperty("file_data", type == 0 ? "" : file);
        m.addProperty("date", now(store, event));
        m.addProperty("readed", 0);
        m = store.put("messages", m);
        // The live server tells the other side, whose app then fetches its new messages.
        BackendServer.socket().emit("message_received_" + event + "_" + to, m.get("id").getAsLong());
        JsonObject o = Action.ok("result", view(m, me));
        o.addProperty("utc", utcHours(store, event));
        return o;
    }

    /** Marks every message of chat_to to me as read. */
    static JsonObject setReaded(Map<String, String> params, Store store) {
        int me = Action.user(params, store).get("id").getAsInt();
        int event = EventActions.event(params);
        int from = Action.intParam(params, "chat_to");
        JsonObject read = new JsonObject();
        read.addProperty("readed", 1);
        for (JsonElement e : store.where("messages", m -> m.get("event").getAsInt() == event
                && m.get("from").getAsInt() == from && m.get("to").getAsInt() == me))
            store.update("messages", e.getAsJsonObject().get("id").getAsLong(), read);
        return Action.ok("result", null);
    }

    /** A message as one of its two sides sees it: chat_to is the other side, sender "me" or "he". */
    static JsonObject view(JsonObject m, int me) {
        boolean mine = m.get("from").getAsInt() == me;
        JsonObject o = new JsonObject();
        o.addProperty("id", m.get("id").getAsLong());
        o.addProperty("chat_to", mine ? m.get("to").getAsInt() : m.get("from").getAsInt());
        o.addProperty("sender", mine ? "me" : "he");
        o.add("message", m.get("message"));
        o.add("date_server", m.get("date"));
        o.addProperty("readed", mine ? 1 : m.get("readed").getAsInt());
        o.add("type", m.get("type"));
        o.add("file", m.get("file"));
        return o;
    }

    /** An accepted attendee of the event. */
    static boolean isAttendee(Store store, int user, int event) {
        JsonObject reg = AccountActions.registration(store, user, event);
        return reg != null && reg.get("status").getAsInt() == 3;
    }

    private static boolean decodes(String base64) {
        try {
            return Base64.getDecoder().decode(base64).length > 0;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    /** The event's server time zone, as its static data gives it ("+01:00"). */
    static ZoneOffset zone(Store store, int event) {
        JsonArray meetmaps = store.ofEvent("meetmaps", event);
        if (meetmaps.size() == 0 || !meetmaps.get(0).getAsJsonObject().has("utc")) return ZoneOffset.UTC;
        return ZoneOffset.of(meetmaps.get(0).getAsJsonObject().get("utc").getAsString());
    }

    static int utcHours(Store store, int event) {
        return zone(store, event).getTotalSeconds() / 3600;
    }

    /** Now in the event's server time, "yyyy-MM-dd HH:mm:ss". */
    static String now(Store store, int event) {
        return OffsetDateTime.now(zone(store, event)).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
    }
}
