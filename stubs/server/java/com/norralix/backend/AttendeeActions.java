// Backend replacement server for the Android event app (test stub, NOT the real backend).
// Attendees of an event: each registration joined with its account's profile.
package com.norralix.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Map;

public final class AttendeeActions {
    private AttendeeActions() {}

    /** Profile keys of an account that attendee objects carry. */
    static final String[] PROFILE = {"name", "last_name", "company", "position", "img", "description", "web",
            "linkedin", "twitter", "facebook", "behance", "youtube", "contactmail", "instagram", "soundcloud"};

    public static void register(Map<String, Action> actions) {
        actions.put("attendee_get_news", AttendeeActions::getNews);
        actions.put("attendee_get_ids", AttendeeActions::getIds);
    }

    /** Every attendee of the event, with the asking account's note on each and the server's time as date_host. */
    static JsonObject getNews(Map<String, String> params, Store store) {
        int me = Action.user(params, store).get("id").getAsInt();
        int event = EventActions.event(params);
        JsonArray results = new JsonArray();
        for (JsonElement r : store.ofEvent("registrations", event)) {
            JsonObject a = attendee(store, r.getAsJsonObject());
            a.addProperty("note", PeopleActions.note(store, me, event, a.get("id").getAsInt()));
            results.add(a);
        }
        JsonObject o = Action.results(results);
        o.addProperty("date_host", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
        return o;
    }

    static JsonObject getIds(Map<String, String> params, Store store) {
        Action.user(params, store);
        JsonArray ids = new JsonArray();
        for (JsonElement r : store.ofEvent("registrations", EventActions.event(params)))
            ids.add(r.getAsJsonObject().get("user").getAsInt());
        return Action.results(ids);
    }

    /** The attendee object of a registration: id = the account's id. */
    static JsonObject attendee(Store store, JsonObject reg) {
        JsonObject user = store.findById("users", reg.get("user").getAsLong());
        JsonObject a = new JsonObject();
        a.addProperty("id", user.get("id").getAsInt());
        for (String k : PROFILE) a.addProperty(k, user.has(k) ? user.get(k).getAsString() : "");
        for (var e : reg.entrySet())
            if (!e.getKey().equals("user") && !e.getKey().equals("fields")) a.add(e.getKey(), e.getValue());
        JsonArray fields = new JsonArray();
        for (var e : fieldValues(store, user, reg.get("event").getAsInt()).entrySet()) {
            JsonObject f = new JsonObject();
            f.addProperty("id", Integer.parseInt(e.getKey()));
            f.add("value", e.getValue());
            fields.add(f);
        }
        a.add("fields", fields);
        return a;
    }

    /** Field id → the account's value in that event: profile fields by their ref, the others as stored. */
    static JsonObject fieldValues(Store store, JsonObject user, int event) {
        JsonObject values = new JsonObject();
        JsonObject reg = AccountActions.registration(store, user.get("id").getAsInt(), event);
        JsonObject stored = reg != null && reg.has("fields") ? reg.getAsJsonObject("fields") : new JsonObject();
        for (JsonElement f : store.ofEvent("fields", event)) {
            JsonObject field = f.getAsJsonObject();
            String id = field.get("id").getAsString();
            String ref = field.get("ref").getAsString();
            if (stored.has(id)) values.add(id, stored.get(id));
            else if (user.has(ref) && user.get(ref).isJsonPrimitive()) values.addProperty(id, user.get(ref).getAsString());
        }
        return values;
    }
}
