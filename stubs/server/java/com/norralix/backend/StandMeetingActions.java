// Backend replacement server for the Android event app (test stub, NOT the real backend).
// Meetings at a stand (an exhibitor's members, an abstract's author): the 1:1 sessions ("mm_sessions")
// and meetings ("mm_meetings") of SpeedMeetingActions, seen from the host of the stand.
package com.norralix.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import java.util.Map;

public final class StandMeetingActions {
    private StandMeetingActions() {}

    public static void register(Map<String, Action> actions) {
        actions.put("mm_get_sessions_exhibitor", StandMeetingActions::hostSessions);
        actions.put("mm_get_sessions_exhibitor_multi", StandMeetingActions::hostSessions);
        actions.put("mm_get_meetings_exhibitor", SpeedMeetingActions::getMeetings);
        actions.put("mm_get_meeting_exhibitor", StandMeetingActions::meetingWithHost);
    }

    /** The host's sessions of the event that I take part in too. */
    static JsonObject hostSessions(Map<String, String> params, Store store) {
        int me = Action.user(params, store).get("id").getAsInt();
        JsonPrimitive host = new JsonPrimitive(Action.intParam(params, "host"));
        JsonArray results = new JsonArray();
        for (JsonElement e : store.ofEvent("mm_sessions", EventActions.event(params))) {
            JsonObject s = e.getAsJsonObject();
            if (!s.getAsJsonArray("users").contains(host) || !s.getAsJsonArray("users").contains(new JsonPrimitive(me))) continue;
            s.remove("users");
            s.remove("event");
            results.add(s);
        }
        return Action.results(results);
    }

    /** result: my meeting with the host that is not declined or cancelled, {} when there is none. */
    static JsonObject meetingWithHost(Map<String, String> params, Store store) {
        JsonArray mine = SpeedMeetingActions.getMeetings(params, store).getAsJsonArray("results");
        return Action.ok("result", mine.size() == 0 ? new JsonObject() : mine.get(mine.size() - 1));
    }
}
