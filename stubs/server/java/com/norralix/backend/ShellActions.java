// Backend replacement server for the Android event app (test stub, NOT the real backend).
// The main screen's own requests: a section's pages (MapSectionFragment) and the push token that
// each device registers for its account (GcmIntentService).
package com.norralix.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.util.Map;

public final class ShellActions {
    private ShellActions() {}

    public static void register(Map<String, Action> actions) {
        actions.put("section_get", ShellActions::getSection);
        actions.put("user_update_device_token", ShellActions::updateDeviceToken);
    }

    /** result: {desc, pages} of the event's section. */
    static JsonObject getSection(Map<String, String> params, Store store) {
        Action.user(params, store);
        int id = Action.intParam(params, "section");
        for (JsonElement e : store.ofEvent("sections", EventActions.event(params))) {
            JsonObject section = e.getAsJsonObject();
            if (section.get("id").getAsInt() != id) continue;
            JsonObject result = new JsonObject();
            result.addProperty("desc", section.get("description").getAsString());
            result.add("pages", section.get("pages"));
            return Action.ok("result", result);
        }
        return Action.error("Section not found");
    }

    /** Keeps the device's push token (and the device's model) on the account. */
    static JsonObject updateDeviceToken(Map<String, String> params, Store store) {
        JsonObject user = Action.user(params, store);
        JsonObject fields = new JsonObject();
        fields.addProperty("device_token", Action.param(params, "device_token"));
        fields.addProperty("device", params.getOrDefault("device", ""));
        store.update("users", user.get("id").getAsLong(), fields);
        return Action.ok("result", null);
    }
}
