// Backend replacement server for the Android event app (test stub, NOT the real backend).
// Speakers, sponsors and exhibitors of an event, as the event's loading chain reads them.
package com.norralix.backend;

import com.google.gson.JsonObject;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Map;

public final class ContentActions {
    private ContentActions() {}

    public static void register(Map<String, Action> actions) {
        actions.put("e_speaker_get_event", ContentActions::speakers);
        actions.put("sponsor_get_all", ContentActions::sponsors);
        actions.put("exhibitor_get_all", ContentActions::exhibitors);
    }

    static JsonObject speakers(Map<String, String> params, Store store) {
        JsonObject o = Action.results(EventActions.withoutEvent(store.ofEvent("speakers", EventActions.event(params))));
        o.addProperty("date_host", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
        return o;
    }

    static JsonObject sponsors(Map<String, String> params, Store store) {
        int event = EventActions.event(params);
        JsonObject o = Action.results(EventActions.withoutEvent(store.ofEvent("sponsors", event)));
        o.add("categories", EventActions.withoutEvent(store.ofEvent("sponsor_categories", event)));
        return o;
    }

    static JsonObject exhibitors(Map<String, String> params, Store store) {
        int event = EventActions.event(params);
        JsonObject o = Action.results(EventActions.withoutEvent(store.ofEvent("exhibitors", event)));
        o.add("categories", EventActions.withoutEvent(store.ofEvent("exhibitor_categories", event)));
        o.add("product_categories", EventActions.withoutEvent(store.ofEvent("product_categories", event)));
        return o;
    }
}
