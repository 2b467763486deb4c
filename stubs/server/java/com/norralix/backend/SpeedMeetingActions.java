// Backend replacement server for the Android event app (test stub, NOT the real backend).
// 1:1 (speed) meetings: the event's settings ("mm_configs"), its sessions ("mm_sessions", with the
// ids of their attendees in "users"; type 0 works by requests on time slots, type 1 by interests),
// the meetings asked for in them ("mm_meetings": status 0 pending, 1 accepted, 2 declined or
// cancelled, 4 in the video call, 5 held; feedback per attendee), the interests ("mm_requests")
// and the slots each attendee blocks ("mm_locked_slots").
package com.norralix.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class SpeedMeetingActions {
    private SpeedMeetingActions() {}

    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    public static void register(Map<String, Action> actions) {
        actions.put("mm_get_config", SpeedMeetingActions::getConfig);
        actions.put("mm_get_sessions", SpeedMeetingActions::getSessions);
        actions.put("mm_get_sessions_multi", SpeedMeetingActions::getSessions);
        actions.put("mm_get_session_users", SpeedMeetingActions::getSessionUsers);
        actions.put("mm_get_session_users_multi", SpeedMeetingActions::getSessionUsers);
        actions.put("mm_get_meetings", SpeedMeetingActions::getMeetings);
        actions.put("mm_request", SpeedMeetingActions::request);
        actions.put("mm_set", SpeedMeetingActions::set);
        actions.put("mm_get_locked_slots", SpeedMeetingActions::getLockedSlots);
        actions.put("mm_set_locked_slots", SpeedMeetingActions::setLockedSlots);
        actions.put("mm_add_request", SpeedMeetingActions::addRequest);
        actions.put("mm_cancel", SpeedMeetingActions::cancelRequest);
        actions.put("mm_get_requests", SpeedMeetingActions::getRequests);
        actions.put("mm_accept", SpeedMeetingActions::acceptRequest);
        actions.put("mm_add_feedback", SpeedMeetingActions::addFeedback);
        actions.put("mm_set_inout", (p, s) -> callState(p, s, 4));
        actions.put("mm_set_done", (p, s) -> callState(p, s, 5));
        actions.put("mm_videocall_create", SpeedMeetingActions::createVideoCall);
    }

    static JsonObject getConfig(Map<String, String> params, Store store) {
        Action.user(params, store);
        JsonArray configs = EventActions.withoutEvent(store.ofEvent("mm_configs", EventActions.event(params)));
        if (configs.size() == 0) return Action.error("1:1 meetings are not set up");
        JsonObject o = Action.ok("result", null);
        for (var e : configs.get(0).getAsJsonObject().entrySet()) o.add(e.getKey(), e.getValue());
        return o;
    }

    /** The sessions of the event that I take part in. */
    static JsonObject getSessions(Map<String, String> params, Store store) {
        int me = Action.user(params, store).get("id").getAsInt();
        JsonArray results = new JsonArray();
        for (JsonElement e : store.ofEvent("mm_sessions", EventActions.event(params))) {
            JsonObject s = e.getAsJsonObject();
            if (!s.getAsJsonArray("users").contains(new JsonPrimitive(me))) continue;
            s.remove("users");
            s.remove("event");
            results.add(s);
        }
        return Action.results(results);
    }

    /**
     * The attendees of one of my sessions, optionally those with an option (main_selected, an
     * option id of the event's main field) and a language (country_selected): whether each has a
     * free slot left and how many of their meetings the session allows.
     */
    static JsonObject getSessionUsers(Map<String, String> params, Store store) {
        int me = Action.user(params, store).get("id").getAsInt();
        JsonObject session = mySession(params, store, me);
        if (session == null) return Action.error("Session not found");
        int event = session.get("event").getAsInt();
        int main = Integer.parseInt(params.getOrDefault("main_selected", "0").trim());
        String lang = params.getOrDefault("country_selected", "");
        int max = session.get("max_meetings_user").getAsInt();
        JsonArray results = new JsonArray();
        for (JsonElement u : session.getAsJsonArray("users")) {
            int id = u.getAsInt();
            JsonObject user = store.findById("users", id);
            if (user == null || !matches(store, user, event, main, lang)) continue;
            int used = activeMeetings(store, session, id).size();
            JsonObject row = new JsonObject();
            row.addProperty("id", id);
            row.addProperty("available", freeSlots(store, session, id).isEmpty() ? 0 : 1);
            row.addProperty("complete", used >= max ? 1 : 0);
            row.addProperty("num_meetings_used", used);
            row.addProperty("num_meetings_max", max);
            results.add(row);
        }
        return Action.results(results);
    }

    /** The filter: the account's value of the event's main fields holds the option, and of its language field is lang. */
    static boolean matches(Store store, JsonObject user, int event, int main, String lang) {
        JsonObject values = AttendeeActions.fieldValues(store, user, event);
        for (JsonElement f : store.ofEvent("fields", event)) {
            JsonObject field = f.getAsJsonObject();
            String value = values.has(field.get("id").getAsString()) ? values.get(field.get("id").getAsString()).getAsString() : "";
            if (main != 0 && field.get("is_main").getAsInt() == 1 && field.getAsJsonArray("options").size() > 0) {
                boolean has = false;
                for (JsonElement o : field.getAsJsonArray("options")) {
                    JsonObject option = o.getAsJsonObject();
                    if (option.get("id").getAsInt() == main && (List.of(value.split(",")).contains(String.valueOf(main))
                            || value.equals(option.get("value").getAsString()))) has = true;
                }
                if (!has) return false;
            }
            if (!lang.isEmpty() && field.get("ref").getAsString().equals("lang") && !value.equals(lang)) return false;
        }
        return true;
    }

    /** All my 1:1 meetings of the event, as I see them. */
    static JsonObject getMeetings(Map<String, String> params, Store store) {
        int me = Action.user(params, store).get("id").getAsInt();
        int event = EventActions.event(params);
        JsonArray results = new JsonArray();
        for (JsonElement e : store.where("mm_meetings", m -> m.get("event").getAsInt() == event && MeetingActions.involves(m, me))) {
            JsonObject m = e.getAsJsonObject();
            JsonObject mine = m.getAsJsonObject("feedback").getAsJsonObject(String.valueOf(me));
            JsonObject row = new JsonObject();
            for (String k : new String[]{"id", "date", "time_start", "time_end", "comment", "status", "table", "session"}) row.add(k, m.get(k));
            row.addProperty("user", MeetingActions.other(m, me));
            row.addProperty("sender", m.get("user_set").getAsInt() == me ? "me" : "he");
            row.addProperty("feedback", mine == null ? 0 : 1);
            row.addProperty("feedback_done", mine == null ? 0 : mine.get("done").getAsInt());
            results.add(row);
        }
        return Action.results(results);
    }

    /**
     * session, user, date, time_start, time_end, comment: a pending request from me on a slot of
     * one of my request sessions. Error 3: myself; 5: we already have a meeting in the session;
     * 6: I have as many meetings as the session allows; 7: so has the other attendee; 4: the slot
     * is blocked or taken by one of us.
     */
    static JsonObject request(Map<String, String> params, Store store) {
        int me = Action.user(params, store).get("id").getAsInt();
        JsonObject session = mySession(params, store, me);
        if (session == null) return Action.error("Session not found");
        if (session.get("closed").getAsInt() == 1) return Action.error("The session is closed");
        int user = Action.intParam(params, "user");
        if (user == me) return AccountActions.error(3, "You cannot meet yourself");
        if (!session.getAsJsonArray("users").contains(new JsonPrimitive(user)))
            return Action.error("The attendee is not in this session");
        for (JsonElement m : activeMeetings(store, session, me))
            if (MeetingActions.involves(m.getAsJsonObject(), user))
                return AccountActions.error(5, "You already have a meeting with this attendee");
        int max = session.get("max_meetings_user").getAsInt();
        if (activeMeetings(store, session, me).size() >= max) return AccountActions.error(6, "You have no meetings left in this session");
        if (activeMeetings(store, session, user).size() >= max) return AccountActions.error(7, "The attendee has no meetings left in this session");
        String start = Action.param(params, "date") + " " + seconds(Action.param(params, "time_start"));
        if (!slots(session).contains(start)) return Action.error("Not a slot of the session");
        if (!freeSlots(store, session, me).contains(start) || !freeSlots(store, session, user).contains(start))
            return AccountActions.error(4, "That slot is not available");

        JsonObject m = new JsonObject();
        m.addProperty("event", session.get("event").getAsInt());
        m.addProperty("session", session.get("id").getAsInt());
        m.addProperty("user_set", me);
        m.addProperty("user_get", user);
        m.addProperty("date", Action.param(params, "date"));
        m.addProperty("time_start", seconds(Action.param(params, "time_start")));
        m.addProperty("time_end", LocalDateTime.parse(start, TIME).plusMinutes(session.get("time_meeting").getAsInt()).format(TIME).substring(11));
        m.addProperty("table", "");
        m.addProperty("comment", params.getOrDefault("comment", "").trim());
        m.addProperty("status", 0);
        m.add("feedback", new JsonObject());
        store.put("mm_meetings", m);
        return Action.ok("result", null);
    }

    /** meeting, status: 1 accepts a pending meeting I was asked for; 2 declines or cancels one that is not over. */
    static JsonObject set(Map<String, String> params, Store store) {
        int me = Action.user(params, store).get("id").getAsInt();
        int status = Action.intParam(params, "status");
        JsonObject m = myMeeting(params, store, me);
        if (m == null) return Action.error("Meeting not found");
        int now = m.get("status").getAsInt();
        boolean allowed = status == 1 ? now == 0 && m.get("user_get").getAsInt() == me : status == 2 && (now == 0 || now == 1);
        if (!allowed) return AccountActions.error(2, "The meeting cannot change to that state");
        return setStatus(store, m, status);
    }

    /** The slots of a session that user has blocked. */
    static JsonObject getLockedSlots(Map<String, String> params, Store store) {
        int me = Action.user(params, store).get("id").getAsInt();
        JsonObject session = mySession(params, store, me);
        if (session == null) return Action.error("Session not found");
        JsonArray results = new JsonArray();
        for (JsonElement e : locked(store, session, Action.intParam(params, "user"))) {
            JsonObject slot = new JsonObject();
            slot.add("time_start", e.getAsJsonObject().get("time_start"));
            slot.add("time_end", e.getAsJsonObject().get("time_end"));
            results.add(slot);
        }
        return Action.results(results);
    }

    /** content: the JSON list of the slots I block in the session ("yyyy-MM-dd HH:mm"), replacing those blocked before. */
    static JsonObject setLockedSlots(Map<String, String> params, Store store) {
        int me = Action.user(params, store).get("id").getAsInt();
        JsonObject session = mySession(params, store, me);
        if (session == null) return Action.error("Session not found");
        List<String> slots = slots(session);
        List<JsonObject> blocked = new ArrayList<>();
        for (JsonElement e : JsonParser.parseString(Action.param(params, "content")).getAsJsonArray()) {
            String start = seconds(e.getAsJsonObject().get("time_start").getAsString());
            String end = seconds(e.getAsJsonObject().get("time_end").getAsString());
            if (!slots.contains(start)) return Action.error("Not a slot of the session: " + start);
            JsonObject slot = new JsonObject();
            slot.addProperty("event", session.get("event").getAsInt());
            slot.addProperty("session", session.get("id").getAsInt());
            slot.addProperty("user", me);
            slot.addProperty("time_start", start);
            slot.addProperty("time_end", end);
            blocked.add(slot);
        }
        for (JsonElement e : locked(store, session, me)) store.remove("mm_locked_slots", e.getAsJsonObject().get("id").getAsLong());
        for (JsonObject slot : blocked) store.put("mm_locked_slots", slot);
        return Action.ok("result", null);
    }

    /** session, user: my interest in an attendee of an interests session. Error 3: myself. */
    static JsonObject addRequest(Map<String, String> params, Store store) {
        int me = Action.user(params, store).get("id").getAsInt();
        JsonObject session = mySession(params, store, me);
        if (session == null) return Action.error("Session not found");
        int user = Action.intParam(params, "user");
        if (user == me) return AccountActions.error(3, "You cannot meet yourself");
        int id = session.get("id").getAsInt();
        if (store.where("mm_requests", r -> r.get("session").getAsInt() == id && r.get("user_set").getAsInt() == me
                && r.get("user_get").getAsInt() == user).size() > 0)
            return AccountActions.error(5, "Already marked");
        JsonObject r = new JsonObject();
        r.addProperty("event", session.get("event").getAsInt());
        r.addProperty("session", id);
        r.addProperty("user_set", me);
        r.addProperty("user_get", user);
        r.addProperty("comment", params.getOrDefault("comment", ""));
        r.addProperty("accepted", 0);
        store.put("mm_requests", r);
        return Action.ok("result", null);
    }

    /** meeting: withdraws an interest I marked. */
    static JsonObject cancelRequest(Map<String, String> params, Store store) {
        int me = Action.user(params, store).get("id").getAsInt();
        JsonObject r = store.findById("mm_requests", Action.intParam(params, "meeting"));
        if (r == null || r.get("user_set").getAsInt() != me) return Action.error("Request not found");
        store.remove("mm_requests", r.get("id").getAsLong());
        return Action.ok("result", null);
    }

    /** The interests of the event that I marked (setter 1) or that mark me, is_match when both ways. */
    static JsonObject getRequests(Map<String, String> params, Store store) {
        int me = Action.user(params, store).get("id").getAsInt();
        int event = EventActions.event(params);
        JsonArray all = store.where("mm_requests", r -> r.get("event").getAsInt() == event);
        JsonArray results = new JsonArray();
        for (JsonElement e : all) {
            JsonObject r = e.getAsJsonObject();
            if (!MeetingActions.involves(r, me)) continue;
            int other = MeetingActions.other(r, me);
            boolean match = false;
            for (JsonElement x : all) {
                JsonObject back = x.getAsJsonObject();
                if (back.get("session").equals(r.get("session")) && back.get("user_set").equals(r.get("user_get"))
                        && back.get("user_get").equals(r.get("user_set"))) match = true;
            }
            JsonObject account = store.findById("users", other);
            JsonObject user = new JsonObject();
            user.addProperty("id", other);
            user.addProperty("name", account.get("name").getAsString() + " " + account.get("last_name").getAsString());
            user.add("email", account.get("mail"));
            user.add("company", account.get("company"));
            JsonObject row = new JsonObject();
            row.add("id", r.get("id"));
            row.add("status", r.get("accepted"));
            row.add("session", r.get("session"));
            row.add("accepted", r.get("accepted"));
            row.add("comment", r.get("comment"));
            row.addProperty("setter", r.get("user_set").getAsInt() == me ? 1 : 0);
            row.addProperty("is_match", match ? 1 : 0);
            row.addProperty("date", "");
            row.addProperty("time_start", "");
            row.addProperty("time_end", "");
            row.add("user", user);
            results.add(row);
        }
        return Action.results(results);
    }

    /** meeting, accept 1/0: accepts or withdraws my acceptance of an interest in me. */
    static JsonObject acceptRequest(Map<String, String> params, Store store) {
        int me = Action.user(params, store).get("id").getAsInt();
        JsonObject r = store.findById("mm_requests", Action.intParam(params, "meeting"));
        if (r == null || r.get("user_get").getAsInt() != me) return Action.error("Request not found");
        JsonObject fields = new JsonObject();
        fields.addProperty("accepted", Action.intParam(params, "accept") == 1 ? 1 : 0);
        store.update("mm_requests", r.get("id").getAsLong(), fields);
        return Action.ok("result", null);
    }

    /**
     * meeting, done (1 it took place, 0 it did not), rate (1-5 when done), reason (when not),
     * comment: my feedback on an accepted meeting; answers the meeting's status.
     */
    static JsonObject addFeedback(Map<String, String> params, Store store) {
        int me = Action.user(params, store).get("id").getAsInt();
        JsonObject m = myMeeting(params, store, me);
        if (m == null || !accepted(m)) return Action.error("Meeting not found");
        int done = Action.intParam(params, "done");
        int rate = Action.intParam(params, "rate");
        String reason = params.getOrDefault("reason", "").trim();
        if (done == 1 && (rate < 1 || rate > 5)) return Action.error("Rate the meeting from 1 to 5");
        if (done == 0 && reason.isEmpty()) return Action.error("Give a reason");
        JsonObject mine = new JsonObject();
        mine.addProperty("done", done == 1 ? 1 : 0);
        mine.addProperty("rate", done == 1 ? rate : 0);
        mine.addProperty("reason", reason);
        mine.addProperty("comment", params.getOrDefault("comment", "").trim());
        JsonObject feedback = m.getAsJsonObject("feedback");
        feedback.add(String.valueOf(me), mine);
        JsonObject fields = new JsonObject();
        fields.add("feedback", feedback);
        store.update("mm_meetings", m.get("id").getAsLong(), fields);
        return Action.ok("status", m.get("status"));
    }

    /** Entering the video call (4) or ending it (5) on an accepted meeting; answers the new status. */
    static JsonObject callState(Map<String, String> params, Store store, int status) {
        int me = Action.user(params, store).get("id").getAsInt();
        JsonObject m = myMeeting(params, store, me);
        if (m == null || !accepted(m)) return Action.error("Meeting not found");
        return setStatus(store, m, Math.max(status, m.get("status").getAsInt()));
    }

    /** The video-call room of an accepted meeting of a session with video calls. */
    static JsonObject createVideoCall(Map<String, String> params, Store store) {
        int me = Action.user(params, store).get("id").getAsInt();
        JsonObject m = myMeeting(params, store, me);
        if (m == null || !accepted(m)) return Action.error("Meeting not found");
        JsonObject session = store.findById("mm_sessions", m.get("session").getAsLong());
        if (session.get("videocall_activated").getAsInt() != 1) return Action.error("Video calls are off in this session");
        String url = "https://call.events.example/room/" + m.get("event").getAsInt() + "-" + m.get("id").getAsLong();
        JsonObject fields = new JsonObject();
        fields.addProperty("videocall", url);
        store.update("mm_meetings", m.get("id").getAsLong(), fields);
        return Action.ok("url_videocall", new JsonPrimitive(url));
    }

    static JsonObject setStatus(Store store, JsonObject m, int status) {
        JsonObject fields = new JsonObject();
        fields.addProperty("status", status);
        store.update("mm_meetings", m.get("id").getAsLong(), fields);
        return Action.ok("status", new JsonPrimitive(status));
    }

    static boolean accepted(JsonObject m) {
        int status = m.get("status").getAsInt();
        return status == 1 || status >= 4;
    }

    /** The session of the request ("session") if it is of the event and I take part in it. */
    static JsonObject mySession(Map<String, String> params, Store store, int me) {
        JsonObject s = store.findById("mm_sessions", Action.intParam(params, "session"));
        if (s == null || s.get("event").getAsInt() != EventActions.event(params)
                || !s.getAsJsonArray("users").contains(new JsonPrimitive(me))) return null;
        return s;
    }

    static JsonObject myMeeting(Map<String, String> params, Store store, int me) {
        JsonObject m = store.findById("mm_meetings", Action.intParam(params, "meeting"));
        if (m == null || m.get("event").getAsInt() != EventActions.event(params) || !MeetingActions.involves(m, me)) return null;
        return m;
    }

    /** The user's meetings in the session that are not declined. */
    static JsonArray activeMeetings(Store store, JsonObject session, int user) {
        return store.where("mm_meetings", m -> m.get("session").equals(session.get("id"))
                && m.get("status").getAsInt() != 2 && MeetingActions.involves(m, user));
    }

    static JsonArray locked(Store store, JsonObject session, int user) {
        return store.where("mm_locked_slots", l -> l.get("session").equals(session.get("id")) && l.get("user").getAsInt() == user);
    }

    /** The starts ("yyyy-MM-dd HH:mm:ss") of the session's slots: time_meeting long, pause between them. */
    static List<String> slots(JsonObject session) {
        List<String> slots = new ArrayList<>();
        String day = session.get("date").getAsString();
        LocalDateTime time = LocalDateTime.parse(day + " " + session.get("time_start").getAsString(), TIME);
        LocalDateTime end = LocalDateTime.parse(day + " " + session.get("time_end").getAsString(), TIME);
        int meeting = session.get("time_meeting").getAsInt(), pause = session.get("pause").getAsInt();
        while (meeting > 0 && !time.plusMinutes(meeting).isAfter(end)) {
            slots.add(time.format(TIME));
            time = time.plusMinutes(meeting + pause);
        }
        return slots;
    }

    /** The user's slots of the session that are neither blocked nor taken by one of their meetings. */
    static List<String> freeSlots(Store store, JsonObject session, int user) {
        List<String> free = slots(session);
        for (JsonElement l : locked(store, session, user)) free.remove(l.getAsJsonObject().get("time_start").getAsString());
        for (JsonElement e : activeMeetings(store, session, user)) {
            JsonObject m = e.getAsJsonObject();
            free.remove(m.get("date").getAsString() + " " + m.get("time_start").getAsString());
        }
        return free;
    }

    /** "yyyy-MM-dd HH:mm" or "HH:mm" with seconds added. */
    static String seconds(String time) {
        return time.trim().matches("(.* )?\\d\\d:\\d\\d") ? time.trim() + ":00" : time.trim();
    }
}
