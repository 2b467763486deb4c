// Backend replacement server for the Android event app (test stub, NOT the real backend).
// Staff tools: leads scanned by exhibitors ("leads"), check-ins at the door ("access"), support
// tickets ("tickets"), and the private notes an account keeps on attendees ("notes").
package com.norralix.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Map;

public final class StaffActions {
    private StaffActions() {}

    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    public static void register(Map<String, Action> actions) {
        actions.put("lead_add", StaffActions::leadAdd);
        actions.put("attendee_update_note", StaffActions::updateNote);
        actions.put("access_control_get_event", StaffActions::accessGet);
        actions.put("access_control_add", StaffActions::accessAdd);
        actions.put("ticket_get_all", StaffActions::ticketGetAll);
        actions.put("ticket_add", StaffActions::ticketAdd);
        actions.put("ticket_set_rate", StaffActions::ticketSetRate);
    }

    /** The registration of the event whose badge code that is, or null. */
    static JsonObject byBadge(Store store, int event, String code) {
        JsonArray found = store.where("registrations", r -> r.get("event").getAsInt() == event
                && r.has("qr_public") && r.get("qr_public").getAsString().equals(code.trim()));
        return found.size() == 0 ? null : found.get(0).getAsJsonObject();
    }

    /** lead = a scanned badge code. error 3: no attendee's badge; 6: already a lead of this account. */
    static JsonObject leadAdd(Map<String, String> params, Store store) {
        int scanner = Action.user(params, store).get("id").getAsInt();
        int event = EventActions.event(params);
        JsonObject reg = byBadge(store, event, Action.param(params, "lead"));
        if (reg == null) return AccountActions.error(3, "Lead not found");
        int lead = reg.get("user").getAsInt();
        if (store.where("leads", l -> l.get("event").getAsInt() == event && l.get("user").getAsInt() == scanner
                && l.get("lead").getAsInt() == lead).size() > 0) return AccountActions.error(6, "Lead already scanned");
        JsonObject row = new JsonObject();
        row.addProperty("event", event);
        row.addProperty("user", scanner);
        row.addProperty("lead", lead);
        row.addProperty("date", LocalDateTime.now().format(DATE));
        store.put("leads", row);
        JsonObject profile = AttendeeActions.attendee(store, reg);
        JsonObject result = new JsonObject();
        result.addProperty("id", lead);
        for (String k : new String[]{"name", "last_name", "position", "company"}) result.add(k, profile.get(k));
        result.add("image", profile.get("img"));
        return Action.ok("result", result);
    }

    /** The signed-in account's private note on attendee id_user. */
    static JsonObject updateNote(Map<String, String> params, Store store) {
        int writer = Action.user(params, store).get("id").getAsInt();
        int event = EventActions.event(params);
        int about = Action.intParam(params, "id_user");
        String note = Action.param(params, "note");
        JsonObject n = new JsonObject();
        n.addProperty("event", event);
        n.addProperty("user", writer);
        n.addProperty("about", about);
        n.addProperty("note", note);
        store.replace("notes", o -> o.get("event").getAsInt() == event && o.get("user").getAsInt() == writer
                && o.get("about").getAsInt() == about, n);
        return Action.ok("result", null);
    }

    static JsonObject accessGet(Map<String, String> params, Store store) {
        Action.user(params, store);
        JsonArray results = new JsonArray();
        for (JsonElement e : store.ofEvent("access", EventActions.event(params))) {
            JsonObject row = new JsonObject();
            row.add("user", e.getAsJsonObject().get("user"));
            row.add("date", e.getAsJsonObject().get("date"));
            results.add(row);
        }
        return Action.results(results);
    }

    /** user = a scanned badge code: the attendee's check-in now; error 3 when it is no attendee's badge. */
    static JsonObject accessAdd(Map<String, String> params, Store store) {
        Action.user(params, store);
        int event = EventActions.event(params);
        JsonObject reg = byBadge(store, event, Action.param(params, "user"));
        if (reg == null) return AccountActions.error(3, "Attendee not found");
        JsonObject row = new JsonObject();
        row.addProperty("event", event);
        row.add("user", reg.get("user"));
        row.addProperty("date", LocalDateTime.now().format(DATE));
        store.put("access", row);
        return Action.ok("id", reg.get("user"));
    }

    static JsonObject ticketGetAll(Map<String, String> params, Store store) {
        int user = Action.user(params, store).get("id").getAsInt();
        int event = EventActions.event(params);
        JsonArray results = new JsonArray();
        for (JsonElement e : store.where("tickets", t -> t.get("event").getAsInt() == event && t.get("user").getAsInt() == user)) {
            JsonObject t = e.getAsJsonObject();
            t.remove("event");
            t.remove("user");
            results.add(t);
        }
        return Action.results(results);
    }

    static JsonObject ticketAdd(Map<String, String> params, Store store) {
        JsonObject t = new JsonObject();
        t.addProperty("event", EventActions.event(params));
        t.add("user", Action.user(params, store).get("id"));
        t.addProperty("subject", Action.param(params, "subject"));
        t.addProperty("message", Action.param(params, "message"));
        t.addProperty("date", LocalDateTime.now().format(DATE));
        t.addProperty("state", 0);
        t.addProperty("rate", 0);
        return Action.ok("id", store.put("tickets", t).get("id"));
    }

    /** Rates one of the account's own tickets once the organizers have closed it (state 1). */
    static JsonObject ticketSetRate(Map<String, String> params, Store store) {
        int user = Action.user(params, store).get("id").getAsInt();
        JsonObject t = store.findById("tickets", Action.intParam(params, "ticket"));
        if (t == null || t.get("user").getAsInt() != user) return Action.error("Ticket not found");
        if (t.get("state").getAsInt() != 1) return Action.error("Ticket still open");
        int rate = Action.intParam(params, "rate");
        if (rate < 1 || rate > 5) return Action.error("Rate must be 1 to 5");
        JsonObject fields = new JsonObject();
        fields.addProperty("rate", rate);
        store.update("tickets", t.get("id").getAsLong(), fields);
        return Action.ok("result", null);
    }
}
