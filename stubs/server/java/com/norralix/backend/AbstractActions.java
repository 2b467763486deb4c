// Backend replacement server for the Android event app (test stub, NOT the real backend).
// Abstracts (posters) of an event with their categories, and each account's favourite abstracts.
package com.norralix.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.util.Map;

public final class AbstractActions {
    private AbstractActions() {}

    public static void register(Map<String, Action> actions) {
        actions.put("abstract_get_event", AbstractActions::abstracts);
        actions.put("abstract_set_favorite", (p, s) -> favorite(p, s, true));
        actions.put("abstract_unset_favorite", (p, s) -> favorite(p, s, false));
    }

    /** results: the abstracts, favorite 1 for the account's favourites; categories: theirs. */
    static JsonObject abstracts(Map<String, String> params, Store store) {
        int user = Action.user(params, store).get("id").getAsInt();
        int event = EventActions.event(params);
        var results = EventActions.withoutEvent(store.ofEvent("abstracts", event));
        for (JsonElement e : results) {
            JsonObject a = e.getAsJsonObject();
            int id = a.get("id").getAsInt();
            a.addProperty("favorite", store.where("abstract_favorites", f -> f.get("user").getAsInt() == user
                    && f.get("abstract").getAsInt() == id).size() > 0 ? 1 : 0);
        }
        JsonObject o = Action.results(results);
        o.add("categories", EventActions.withoutEvent(store.ofEvent("abstract_categories", event)));
        return o;
    }

    static JsonObject favorite(Map<String, String> params, Store store, boolean on) {
        int user = Action.user(params, store).get("id").getAsInt();
        int id = Action.intParam(params, "abstract");
        if (store.findById("abstracts", id) == null) return Action.error("Abstract not found");
        JsonObject f = null;
        if (on) {
            f = new JsonObject();
            f.addProperty("user", user);
            f.addProperty("abstract", id);
        }
        store.replace("abstract_favorites", o -> o.get("user").getAsInt() == user && o.get("abstract").getAsInt() == id, f);
        return Action.ok("result", null);
    }
}
