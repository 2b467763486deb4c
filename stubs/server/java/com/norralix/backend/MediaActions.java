// Backend replacement server for the Android event app (test stub, NOT the real backend).
// Videos, news and exhibition map images of an event, and the contact form's messages.
package com.norralix.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.util.Map;

public final class MediaActions {
    private MediaActions() {}

    public static void register(Map<String, Action> actions) {
        actions.put("video_get_all", MediaActions::videos);
        actions.put("news_get_all", (p, s) -> Action.results(EventActions.withoutEvent(s.ofEvent("news", EventActions.event(p)))));
        actions.put("meetmap_get_map_exhibitors", MediaActions::exhibitionMaps);
        actions.put("meetmap_contact", MediaActions::contact);
    }

    /** results: the videos, categories: their tags. */
    static JsonObject videos(Map<String, String> params, Store store) {
        Action.user(params, store);
        int event = EventActions.event(params);
        JsonObject o = Action.results(EventActions.withoutEvent(store.ofEvent("videos", event)));
        o.add("categories", EventActions.withoutEvent(store.ofEvent("video_categories", event)));
        return o;
    }

    /** results: [{image}] in their order; total, which the app counts through. */
    static JsonObject exhibitionMaps(Map<String, String> params, Store store) {
        JsonArray results = new JsonArray();
        for (JsonElement e : store.ofEvent("exhibition_maps", EventActions.event(params))) {
            JsonObject m = new JsonObject();
            m.add("image", e.getAsJsonObject().get("image"));
            results.add(m);
        }
        return Action.results(results);
    }

    /** Keeps the account's message to the organizers; a subject or message left empty is refused. */
    static JsonObject contact(Map<String, String> params, Store store) {
        JsonObject user = Action.user(params, store);
        String subject = Action.param(params, "subject").trim(), message = Action.param(params, "message").trim();
        if (subject.isEmpty() || message.isEmpty()) return Action.error("Subject and message are required");
        JsonObject row = new JsonObject();
        row.addProperty("event", EventActions.event(params));
        row.addProperty("user", user.get("id").getAsInt());
        row.addProperty("subject", subject);
        row.addProperty("message", message);
        store.put("contact_messages", row);
        return Action.ok("result", null);
    }
}
