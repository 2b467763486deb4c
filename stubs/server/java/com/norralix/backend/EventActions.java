// Backend replacement server for the Android event app (test stub, NOT the real backend).
// What loading an event reads: its code and static data ("meetmaps"), settings, languages, join
// fields, menu, sections and blank pages; and the interaction log and presence it is sent.
package com.norralix.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import java.util.Map;

public final class EventActions {
    private EventActions() {}

    public static void register(Map<String, Action> actions) {
        actions.put("event_get_code", EventActions::getCode);
        actions.put("event_get_static", EventActions::getStatic);
        actions.put("event_get_settings", EventActions::getSettings);
        actions.put("event_get_languages", EventActions::getLanguages);
        actions.put("field_get_event", EventActions::getFields);
        actions.put("menu_get_event", (p, s) -> Action.results(withoutEvent(s.ofEvent("menus", event(p)))));
        actions.put("section_get_all", (p, s) -> Action.results(withoutEvent(s.ofEvent("sections", event(p)))));
        actions.put("meetmap_get_bp", (p, s) -> Action.results(withoutEvent(s.ofEvent("blank_pages", event(p)))));
        actions.put("interaction_insert", EventActions::logInteraction);
        actions.put("set_online", EventActions::setOnline);
    }

    static int event(Map<String, String> params) {
        return Action.intParam(params, "event");
    }

    /** event id → {event_code} (a string, as the app reads it). */
    static JsonObject getCode(Map<String, String> params, Store store) {
        JsonObject ev = store.findById("events", event(params));
        if (ev == null) return Action.error("Event not found");
        return Action.ok("event_code", new JsonPrimitive(ev.get("event_code").getAsString()));
    }

    /** event code → result: the event's static data as a JSON-encoded string. */
    static JsonObject getStatic(Map<String, String> params, Store store) {
        int code = Action.intParam(params, "event");
        JsonArray events = store.where("events", e -> e.get("event_code").getAsInt() == code);
        if (events.size() == 0) return Action.error("Event not found");
        JsonArray meetmaps = withoutEvent(store.ofEvent("meetmaps", events.get(0).getAsJsonObject().get("id").getAsInt()));
        if (meetmaps.size() == 0) return Action.error("Event not found");
        return Action.ok("result", new JsonPrimitive(meetmaps.get(0).toString()));
    }

    static JsonObject getSettings(Map<String, String> params, Store store) {
        JsonArray settings = withoutEvent(store.ofEvent("settings", event(params)));
        if (settings.size() == 0) return Action.error("Event not found");
        JsonObject o = Action.ok("result", settings.get(0));
        o.addProperty("total", 1);
        return o;
    }

    static JsonObject getLanguages(Map<String, String> params, Store store) {
        JsonArray langs = store.ofEvent("languages", event(params));
        return Action.results(langs.size() == 0 ? new JsonArray() : langs.get(0).getAsJsonObject().getAsJsonArray("langs"));
    }

    /** The event's join fields, each with the signed-in account's value (empty without a session). */
    static JsonObject getFields(Map<String, String> params, Store store) {
        int event = event(params);
        JsonObject user = store.userByToken(params.get("token"));
        JsonObject values = user == null ? new JsonObject() : AttendeeActions.fieldValues(store, user, event);
        JsonArray fields = withoutEvent(store.ofEvent("fields", event));
        for (JsonElement f : fields) {
            JsonObject field = f.getAsJsonObject();
            String id = field.get("id").getAsString();
            if (values.has(id)) field.addProperty("value", values.get(id).getAsString());
        }
        return Action.results(fields);
    }

    static JsonObject logInteraction(Map<String, String> params, Store store) {
        JsonObject row = new JsonObject();
        for (String k : new String[]{"event", "token", "page", "id_content", "id_value", "interaction_action"})
            row.addProperty(k, params.getOrDefault(k, ""));
        store.put("interactions", row);
        return Action.ok("result", null);
    }

    /** Marks the account as online in the event now. */
    static JsonObject setOnline(Map<String, String> params, Store store) {
        JsonObject user = Action.user(params, store);
        JsonObject fields = new JsonObject();
        fields.addProperty("online_event", event(params));
        fields.addProperty("online_at", System.currentTimeMillis());
        store.update("users", user.get("id").getAsLong(), fields);
        return Action.ok("result", null);
    }

    /** The rows without the store's own "event" key. */
    static JsonArray withoutEvent(JsonArray rows) {
        for (JsonElement e : rows) e.getAsJsonObject().remove("event");
        return rows;
    }
}
