// Backend replacement server for the Android event app (test stub, NOT the real backend).
// Actions about event groups (multievents). Data comes from the Store's "multievents", "events"
// and "categories" arrays.
package com.norralix.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.util.Map;

public final class MultieventActions {
    private MultieventActions() {}

    // Keys SplashScreenActivity.parseJSONgetEvents reads from each event, by the type it reads them as.
    private static final String[] EVENT_STRINGS = {"logo_c", "title", "date_start", "date_end", "location", "access_code", "background"};
    private static final String[] EVENT_INTS = {"id", "event_code", "hub", "perms_access_code"};

    public static void register(Map<String, Action> actions) {
        actions.put("multievent_get", MultieventActions::multieventGet);
    }

    /**
     * params: multievent (group id), token (not checked). Reply: {error, error_name, result} where
     * result is a JSON-encoded string (the app reads it with getString and parses it again) of
     * {title, logo, color, force_update_android, home_type, events:[...], categories:[{id,name}]}.
     */
    static JsonObject multieventGet(Map<String, String> params, Store store) {
        int groupId = Action.intParam(params, "multievent");
        return store.tx(data -> {
            JsonObject group = null;
            for (JsonElement e : data.getAsJsonArray("multievents"))
                if (e.getAsJsonObject().get("id").getAsInt() == groupId) group = e.getAsJsonObject();
            if (group == null) return Action.error("multievent " + groupId + " not found");

            JsonObject r = new JsonObject();
            r.addProperty("title", group.get("title").getAsString());
            r.addProperty("logo", group.get("logo").getAsString());
            r.addProperty("color", group.get("color").getAsString());
            r.addProperty("force_update_android", group.get("force_update_android").getAsString());
            r.addProperty("home_type", group.get("home_type").getAsInt());

            JsonArray events = new JsonArray();
            for (JsonElement idEl : group.getAsJsonArray("events")) {
                JsonObject ev = find(data.getAsJsonArray("events"), idEl.getAsInt());
                if (ev == null) continue; // an event removed from the store drops out of its group
                JsonObject out = new JsonObject();
                for (String k : EVENT_INTS) out.addProperty(k, ev.has(k) ? ev.get(k).getAsInt() : 0);
                for (String k : EVENT_STRINGS) out.addProperty(k, ev.has(k) ? ev.get(k).getAsString() : "");
                JsonArray cats = new JsonArray();
                if (ev.has("categories")) for (JsonElement c : ev.getAsJsonArray("categories")) cats.add(c.getAsInt());
                out.add("categories", cats);
                events.add(out);
            }
            r.add("events", events);

            JsonArray categories = new JsonArray();
            for (JsonElement idEl : group.getAsJsonArray("categories")) {
                JsonObject c = find(data.getAsJsonArray("categories"), idEl.getAsInt());
                if (c == null) continue;
                JsonObject out = new JsonObject();
                out.addProperty("id", c.get("id").getAsInt());
                out.addProperty("name", c.get("name").getAsString());
                categories.add(out);
            }
            r.add("categories", categories);
            return Action.ok("result", new com.google.gson.JsonPrimitive(r.toString()));
        });
    }

    private static JsonObject find(JsonArray arr, int id) {
        if (arr == null) return null;
        for (JsonElement e : arr) if (e.getAsJsonObject().get("id").getAsInt() == id) return e.getAsJsonObject();
        return null;
    }
}
