// Backend replacement server for the Android event app (test stub, NOT the real backend).
// Speakers, sponsors and exhibitors of an event, as the event's loading chain reads them; the
// accounts that agreed to share their contact with an exhibitor (its leads).
package com.norralix.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Map;

public final class ContentActions {
    private ContentActions() {}

    public static void register(Map<String, Action> actions) {
        actions.put("e_speaker_get_event", ContentActions::speakers);
        actions.put("sponsor_get_all", ContentActions::sponsors);
        actions.put("exhibitor_get_all", ContentActions::exhibitors);
        actions.put("get_lead_exhibitor", ContentActions::getLead);
        actions.put("add_lead_exhibitor", ContentActions::addLead);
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

    /** result 1 when the account already agreed to be the exhibitor's lead, else 0. */
    static JsonObject getLead(Map<String, String> params, Store store) {
        JsonObject lead = lead(params, store);
        return Action.ok("result", new JsonPrimitive(store.where("exhibitor_leads", l -> l.equals(lead)).size() > 0 ? 1 : 0));
    }

    static JsonObject addLead(Map<String, String> params, Store store) {
        JsonObject lead = lead(params, store);
        if (store.findById("exhibitors", lead.get("exhibitor").getAsInt()) == null) return Action.error("Exhibitor not found");
        store.tx(data -> {
            if (!data.has("exhibitor_leads")) data.add("exhibitor_leads", new JsonArray());
            if (!data.getAsJsonArray("exhibitor_leads").contains(lead)) data.getAsJsonArray("exhibitor_leads").add(lead);
            return null;
        });
        return Action.ok("result", null);
    }

    /** {event, user, exhibitor} of the request. */
    private static JsonObject lead(Map<String, String> params, Store store) {
        JsonObject lead = new JsonObject();
        lead.addProperty("event", EventActions.event(params));
        lead.addProperty("user", Action.user(params, store).get("id").getAsInt());
        lead.addProperty("exhibitor", Action.intParam(params, "exhibitor"));
        return lead;
    }
}
