// Backend replacement server for the Android event app (test stub, NOT the real backend).
// favorites.php: each account's favourites per event and type ("favorites" rows {user, event, type, content}).
package com.norralix.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.util.Map;

public final class FavoriteActions {
    private FavoriteActions() {}

    public static void register(Map<String, Action> actions) {
        actions.put("favorites.php:get_all", FavoriteActions::getAll);
        actions.put("favorites.php:set", FavoriteActions::set);
    }

    /** {error:{code,message}, body:{favorites:{<type>:[ids]}}}. */
    static JsonObject getAll(Map<String, String> params, Store store) {
        int user = Action.user(params, store).get("id").getAsInt();
        int event = EventActions.event(params);
        JsonObject favorites = new JsonObject();
        for (String type : new String[]{"attendee", "speaker", "sponsor", "exhibitor", "session"}) favorites.add(type, new JsonArray());
        for (JsonElement e : store.where("favorites", f -> f.get("user").getAsInt() == user && f.get("event").getAsInt() == event)) {
            JsonObject f = e.getAsJsonObject();
            String type = f.get("type").getAsString();
            if (!favorites.has(type)) favorites.add(type, new JsonArray());
            favorites.getAsJsonArray(type).add(f.get("content").getAsInt());
        }
        JsonObject body = new JsonObject();
        body.add("favorites", favorites);
        JsonObject o = reply(0, "");
        o.add("body", body);
        return o;
    }

    /** type, content, set=1 adds it to the account's favourites, set=0 removes it. */
    static JsonObject set(Map<String, String> params, Store store) {
        int user = Action.user(params, store).get("id").getAsInt();
        int event = EventActions.event(params);
        String type = Action.param(params, "type");
        int content = Action.intParam(params, "content");
        boolean on = Action.intParam(params, "set") == 1;
        store.tx(data -> {
            set(data, user, event, type, content, on);
            return null;
        });
        return reply(0, "");
    }

    /** Inside a tx: the account's favourite of that type and content, on or off. */
    static void set(JsonObject data, int user, int event, String type, int content, boolean on) {
        JsonObject f = null;
        if (on) {
            f = new JsonObject();
            f.addProperty("user", user);
            f.addProperty("event", event);
            f.addProperty("type", type);
            f.addProperty("content", content);
        }
        Store.replaceIn(data, "favorites", r -> r.get("user").getAsInt() == user && r.get("event").getAsInt() == event
                && r.get("type").getAsString().equals(type) && r.get("content").getAsInt() == content, f);
    }

    /** favorites.php answers {error:{code, message}} instead of error/error_name. */
    static JsonObject reply(int code, String message) {
        JsonObject error = new JsonObject();
        error.addProperty("code", code);
        error.addProperty("message", message);
        JsonObject o = new JsonObject();
        o.add("error", error);
        return o;
    }
}
