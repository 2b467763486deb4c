// Backend replacement server for the Android event app (test stub, NOT the real backend).
// Meeting requests between two attendees ("meetings" rows {id, event, user_set (who asked),
// user_get, date, time_start, time_end, location, comment, status 0 pending / 1 accepted /
// 2 declined or cancelled}) and meetings booked on the event's meeting slots ("meetings_slots",
// the same rows, with 3 completed).
package com.norralix.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.Map;

public final class MeetingActions {
    private MeetingActions() {}

    /** How long a requested meeting lasts, in minutes (the request gives only its start). */
    static final int MEETING_MINUTES = 30;
    static final DateTimeFormatter HOUR = DateTimeFormatter.ofPattern("HH:mm:ss");

    public static void register(Map<String, Action> actions) {
        actions.put("meeting_get_all", (p, s) -> getAll(p, s, "meetings"));
        actions.put("meeting_request", MeetingActions::request);
        actions.put("meeting_set", (p, s) -> set(p, s, "meetings"));
        actions.put("meeting_slots_get_all", (p, s) -> getAll(p, s, "meetings_slots"));
        actions.put("meeting_slots_set", (p, s) -> set(p, s, "meetings_slots"));
    }

    /** My meetings of the event, each with the other attendee as "user" and sender "me" when I asked. */
    static JsonObject getAll(Map<String, String> params, Store store, String table) {
        int me = Action.user(params, store).get("id").getAsInt();
        int event = EventActions.event(params);
        JsonArray results = new JsonArray();
        for (JsonElement e : store.where(table, m -> m.get("event").getAsInt() == event && involves(m, me))) {
            JsonObject m = e.getAsJsonObject();
            m.remove("event");
            m.addProperty("user", other(m, me));
            m.addProperty("sender", m.get("user_set").getAsInt() == me ? "me" : "he");
            results.add(m);
        }
        return Action.results(results);
    }

    /**
     * user, date ("yyyy-MM-dd", a day of the event), time_start ("HH:mm:ss"), comment: a pending
     * request from me. Refused for myself, someone who is not an attendee, or an hour at which
     * either of us already has a meeting that is not declined.
     */
    static JsonObject request(Map<String, String> params, Store store) {
        int me = Action.user(params, store).get("id").getAsInt();
        int event = EventActions.event(params);
        int user = Action.intParam(params, "user");
        if (user == me) return AccountActions.error(3, "You cannot meet yourself");
        if (!ChatActions.isAttendee(store, user, event)) return Action.error("Attendee not found");
        LocalDate date;
        LocalTime start;
        try {
            date = LocalDate.parse(Action.param(params, "date"));
            start = LocalTime.parse(Action.param(params, "time_start"));
        } catch (DateTimeParseException e) {
            return Action.error("Choose a date and an hour");
        }
        JsonObject ev = store.findById("events", event);
        LocalDate first = LocalDate.parse(ev.get("date_start").getAsString().substring(0, 10));
        LocalDate last = LocalDate.parse(ev.get("date_end").getAsString().substring(0, 10));
        if (date.isBefore(first) || date.isAfter(last)) return Action.error("The date is not a day of the event");
        String day = date.toString(), hour = start.format(HOUR);
        boolean busy = store.where("meetings", m -> m.get("event").getAsInt() == event && m.get("status").getAsInt() != 2
                && (involves(m, me) || involves(m, user)) && m.get("date").getAsString().equals(day)
                && m.get("time_start").getAsString().equals(hour)).size() > 0;
        if (busy) return AccountActions.error(4, "That hour is already taken");

        JsonObject m = new JsonObject();
        m.addProperty("event", event);
        m.addProperty("user_set", me);
        m.addProperty("user_get", user);
        m.addProperty("date", day);
        m.addProperty("time_start", hour);
        m.addProperty("time_end", start.plusMinutes(MEETING_MINUTES).format(HOUR));
        m.addProperty("location", "");
        m.addProperty("comment", params.getOrDefault("comment", "").trim());
        m.addProperty("status", 0);
        store.put("meetings", m);
        return Action.ok("result", null);
    }

    /**
     * meeting, status: 1 accepts (only the invited attendee, a pending meeting), 2 declines or
     * cancels (either attendee), 3 completes an accepted meeting (meeting slots only).
     */
    static JsonObject set(Map<String, String> params, Store store, String table) {
        int me = Action.user(params, store).get("id").getAsInt();
        int status = Action.intParam(params, "status");
        JsonObject m = store.findById(table, Action.intParam(params, "meeting"));
        if (m == null || m.get("event").getAsInt() != EventActions.event(params) || !involves(m, me))
            return Action.error("Meeting not found");
        int now = m.get("status").getAsInt();
        boolean allowed = status == 1 ? now == 0 && m.get("user_get").getAsInt() == me
                : status == 2 ? now == 0 || now == 1
                : status == 3 && table.equals("meetings_slots") && now == 1;
        if (!allowed) return AccountActions.error(2, "The meeting cannot change to that state");
        JsonObject fields = new JsonObject();
        fields.addProperty("status", status);
        store.update(table, m.get("id").getAsLong(), fields);
        return Action.ok("result", null);
    }

    static boolean involves(JsonObject m, int user) {
        return m.get("user_set").getAsInt() == user || m.get("user_get").getAsInt() == user;
    }

    static int other(JsonObject m, int me) {
        return m.get("user_set").getAsInt() == me ? m.get("user_get").getAsInt() : m.get("user_set").getAsInt();
    }
}
