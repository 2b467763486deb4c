// Backend replacement server for the Android event app (test stub, NOT the real backend).
// The agenda: sessions with each account's rating, slot bookings, paid inscription and the seats
// its registrations take; categories; rooms (get_room_all, rooms.php get_all_basic); the presence
// log of access.php.
package com.norralix.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.time.LocalDateTime;
import java.util.Map;

public final class AgendaActions {
    private AgendaActions() {}

    public static void register(Map<String, Action> actions) {
        actions.put("session_get_all", AgendaActions::sessions);
        actions.put("session_get_categories", (p, s) -> Action.results(EventActions.withoutEvent(s.ofEvent("session_categories", EventActions.event(p)))));
        actions.put("session_set_slot", AgendaActions::setSlot);
        actions.put("session_unset_slot", AgendaActions::unsetSlot);
        actions.put("session_set_rate", AgendaActions::setRate);
        actions.put("get_room_all", AgendaActions::roomsByKey);
        actions.put("rooms.php:get_all_basic", AgendaActions::roomsBasic);
        actions.put("access.php:io_access_set", AgendaActions::access);
    }

    /** The event's sessions as the account sees them. */
    static JsonObject sessions(Map<String, String> params, Store store) {
        int user = Action.user(params, store).get("id").getAsInt();
        JsonArray results = new JsonArray();
        for (JsonElement e : EventActions.withoutEvent(store.ofEvent("sessions", EventActions.event(params))))
            results.add(session(store, e.getAsJsonObject(), user));
        return Action.results(results);
    }

    static JsonObject session(Store store, JsonObject s, int user) {
        int id = s.get("id").getAsInt();
        JsonArray rates = store.where("session_rates", r -> r.get("session").getAsInt() == id);
        double sum = 0;
        int mine = 0;
        for (JsonElement r : rates) {
            sum += r.getAsJsonObject().get("rate").getAsInt();
            if (r.getAsJsonObject().get("user").getAsInt() == user) mine = r.getAsJsonObject().get("rate").getAsInt();
        }
        s.addProperty("rated", rates.size() == 0 ? 0 : sum / rates.size());
        s.addProperty("times_rated", rates.size());
        s.addProperty("my_rate", mine);
        // A limited session's registrations are the session favourites of the accounts.
        if (s.get("limited").getAsInt() == 1)
            s.addProperty("assistance", s.get("assistance").getAsInt()
                    + store.where("favorites", f -> f.get("type").getAsString().equals("session") && f.get("content").getAsInt() == id).size());
        s.addProperty("im_queue", 0);
        s.addProperty("inscription", store.where("session_payments", p -> p.get("user").getAsInt() == user && p.get("session").getAsInt() == id).size() > 0 ? 1 : 0);
        for (JsonElement e : s.getAsJsonArray("slots")) {
            JsonObject slot = e.getAsJsonObject();
            int slotId = slot.get("id").getAsInt();
            JsonArray bookings = store.where("slot_bookings", b -> b.get("slot").getAsInt() == slotId);
            slot.addProperty("assistance", bookings.size());
            slot.addProperty("my", store.where("slot_bookings", b -> b.get("slot").getAsInt() == slotId && b.get("user").getAsInt() == user).size());
        }
        return s;
    }

    /** The session holding the slot, or null. */
    static JsonObject sessionOfSlot(Store store, int event, int slot) {
        for (JsonElement e : store.ofEvent("sessions", event))
            for (JsonElement sl : e.getAsJsonObject().getAsJsonArray("slots"))
                if (sl.getAsJsonObject().get("id").getAsInt() == slot) return e.getAsJsonObject();
        return null;
    }

    static JsonObject slotOf(JsonObject session, int slot) {
        for (JsonElement sl : session.getAsJsonArray("slots"))
            if (sl.getAsJsonObject().get("id").getAsInt() == slot) return sl.getAsJsonObject();
        return null;
    }

    /** Books the slot: 3 full, 5 already booked, 7 already started, 8 overlaps another booked slot. */
    static JsonObject setSlot(Map<String, String> params, Store store) {
        int user = Action.user(params, store).get("id").getAsInt();
        int event = EventActions.event(params);
        int slot = Action.intParam(params, "id");
        JsonObject session = sessionOfSlot(store, event, slot);
        if (session == null) return Action.error("Slot not found");
        JsonObject wanted = slotOf(session, slot);
        String date = session.get("date").getAsString();
        return store.tx(data -> {
            JsonArray bookings = array(data, "slot_bookings");
            int taken = 0;
            for (JsonElement e : bookings) {
                JsonObject b = e.getAsJsonObject();
                if (b.get("slot").getAsInt() != slot) continue;
                if (b.get("user").getAsInt() == user) return code(5, "Already registered");
                taken++;
            }
            if (taken >= wanted.get("capacity").getAsInt()) return code(3, "Slot full");
            if (LocalDateTime.parse(date + "T" + wanted.get("time_start").getAsString()).isBefore(LocalDateTime.now()))
                return code(7, "The slot already took place");
            for (JsonElement e : bookings) {
                JsonObject b = e.getAsJsonObject();
                if (b.get("user").getAsInt() != user) continue;
                JsonObject other = sessionOfSlot(store, event, b.get("slot").getAsInt());
                JsonObject otherSlot = other == null ? null : slotOf(other, b.get("slot").getAsInt());
                if (otherSlot != null && other.get("date").getAsString().equals(date)
                        && otherSlot.get("time_start").getAsString().compareTo(wanted.get("time_end").getAsString()) < 0
                        && wanted.get("time_start").getAsString().compareTo(otherSlot.get("time_end").getAsString()) < 0)
                    return code(8, "Another booked slot at the same time");
            }
            JsonObject b = new JsonObject();
            b.addProperty("user", user);
            b.addProperty("slot", slot);
            bookings.add(b);
            FavoriteActions.set(data, user, event, "session", session.get("id").getAsInt(), true);
            return code(0, "");
        });
    }

    /** Releases the slot: 4 when the account has not booked it. */
    static JsonObject unsetSlot(Map<String, String> params, Store store) {
        int user = Action.user(params, store).get("id").getAsInt();
        int event = EventActions.event(params);
        int slot = Action.intParam(params, "id");
        JsonObject session = sessionOfSlot(store, event, slot);
        if (session == null) return Action.error("Slot not found");
        return store.tx(data -> {
            JsonArray bookings = array(data, "slot_bookings");
            for (int i = 0; i < bookings.size(); i++) {
                JsonObject b = bookings.get(i).getAsJsonObject();
                if (b.get("slot").getAsInt() == slot && b.get("user").getAsInt() == user) {
                    bookings.remove(i);
                    FavoriteActions.set(data, user, event, "session", session.get("id").getAsInt(), false);
                    return code(0, "");
                }
            }
            return code(4, "Not registered");
        });
    }

    /** The account's rating of the session (1-5), replacing its earlier one. */
    static JsonObject setRate(Map<String, String> params, Store store) {
        int user = Action.user(params, store).get("id").getAsInt();
        int session = Action.intParam(params, "session");
        int rate = Action.intParam(params, "rate");
        if (rate < 1 || rate > 5) return Action.error("Rate out of range");
        if (store.findById("sessions", session) == null) return Action.error("Session not found");
        JsonObject r = new JsonObject();
        r.addProperty("user", user);
        r.addProperty("session", session);
        r.addProperty("rate", rate);
        store.replace("session_rates", o -> o.get("user").getAsInt() == user && o.get("session").getAsInt() == session, r);
        return code(0, "");
    }

    /** results: an object keyed by room id, each {id_room, name, capacity, image, content}. */
    static JsonObject roomsByKey(Map<String, String> params, Store store) {
        Action.user(params, store);
        JsonObject results = new JsonObject();
        for (JsonElement e : store.ofEvent("rooms", EventActions.event(params))) {
            JsonObject r = e.getAsJsonObject();
            JsonObject room = new JsonObject();
            room.addProperty("id_room", r.get("id").getAsInt());
            for (String k : new String[]{"name", "capacity", "image", "content"}) room.add(k, r.get(k));
            results.add(r.get("id").getAsString(), room);
        }
        return Action.ok("results", results);
    }

    /** {error:{code,message}, body:{rooms:[{id, name, live_session, content}]}}. */
    static JsonObject roomsBasic(Map<String, String> params, Store store) {
        if (store.userByToken(params.get("token")) == null) return FavoriteActions.reply(1, "Invalid token");
        JsonArray rooms = new JsonArray();
        for (JsonElement e : store.ofEvent("rooms", EventActions.event(params))) {
            JsonObject r = e.getAsJsonObject();
            JsonObject room = new JsonObject();
            for (String k : new String[]{"id", "name", "live_session", "content"}) room.add(k, r.get(k));
            rooms.add(room);
        }
        JsonObject body = new JsonObject();
        body.add("rooms", rooms);
        JsonObject o = FavoriteActions.reply(0, "");
        o.add("body", body);
        return o;
    }

    /** Who is on which page now: type 0 enters (page, content), type 1 leaves it. */
    static JsonObject access(Map<String, String> params, Store store) {
        int user = Action.user(params, store).get("id").getAsInt();
        int event = EventActions.event(params);
        String page = Action.param(params, "page");
        int content = Action.intParam(params, "content");
        boolean in = Action.intParam(params, "type") == 0;
        JsonObject p = null;
        if (in) {
            p = new JsonObject();
            p.addProperty("user", user);
            p.addProperty("event", event);
            p.addProperty("page", page);
            p.addProperty("content", content);
        }
        store.replace("page_presence", o -> o.get("user").getAsInt() == user && o.get("event").getAsInt() == event
                && o.get("page").getAsString().equals(page) && o.get("content").getAsInt() == content, p);
        return FavoriteActions.reply(0, "");
    }

    static JsonArray array(JsonObject data, String name) {
        if (!data.has(name)) data.add(name, new JsonArray());
        return data.getAsJsonArray(name);
    }

    static JsonObject code(int error, String name) {
        JsonObject o = new JsonObject();
        o.addProperty("error", error);
        o.addProperty("error_name", name);
        return o;
    }
}
