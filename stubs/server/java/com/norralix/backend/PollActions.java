// Backend replacement server for the Android event app (test stub, NOT the real backend).
// Poll sessions ("poll_sessions"), their polls ("polls" {id, event, session, question, results,
// closed, state, play, one_vote, answers:[{id, answer}]}) and each account's vote ("poll_votes"
// {user, poll, answer}); the votes of every answer are counted from those rows.
package com.norralix.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.util.Map;

public final class PollActions {
    private PollActions() {}

    public static void register(Map<String, Action> actions) {
        actions.put("poll_get_sessions", PollActions::getSessions);
        actions.put("poll_vote", PollActions::vote);
    }

    /** Every poll session of the event with its polls as the account sees them. */
    static JsonObject getSessions(Map<String, String> params, Store store) {
        int user = Rows.user(params, store);
        JsonArray sessions = EventActions.withoutEvent(store.ofEvent("poll_sessions", EventActions.event(params)));
        for (JsonElement s : sessions) {
            int id = s.getAsJsonObject().get("id").getAsInt();
            JsonArray polls = new JsonArray();
            for (JsonElement p : store.where("polls", p -> Rows.is(p, "session", id))) polls.add(poll(store, p.getAsJsonObject(), user));
            s.getAsJsonObject().add("polls", polls);
        }
        return Action.results(sessions);
    }

    /** error 2: the poll is closed; 3: already voted in a one-vote poll; 4: no such answer. */
    static JsonObject vote(Map<String, String> params, Store store) {
        int user = Rows.user(params, store);
        int pollId = Action.intParam(params, "poll");
        int answer = Action.intParam(params, "answer");
        JsonObject poll = store.findById("polls", pollId);
        if (poll == null || !Rows.is(poll, "event", EventActions.event(params))) return AccountActions.error(1, "Poll not found");
        if (Rows.is(poll, "closed", 1)) return AccountActions.error(2, "The poll is closed");
        if (Rows.is(poll, "one_vote", 1) && myVote(store, pollId, user) != 0) return AccountActions.error(3, "Already voted");
        boolean known = false;
        for (JsonElement a : poll.getAsJsonArray("answers")) known |= Rows.is(a.getAsJsonObject(), "id", answer);
        if (!known) return AccountActions.error(4, "Answer not found");
        JsonObject row = new JsonObject();
        row.addProperty("user", user);
        row.addProperty("poll", pollId);
        row.addProperty("answer", answer);
        store.replace("poll_votes", v -> Rows.is(v, "user", user) && Rows.is(v, "poll", pollId), row);
        JsonObject counted = poll(store, poll, user);
        // The session's screens that follow it live get the new counts (each keeps its own vote).
        JsonObject shown = counted.deepCopy();
        shown.remove("my_vote");
        if (BackendServer.socket() != null)
            BackendServer.socket().emit("poll_edit_received_" + poll.get("event").getAsInt() + "_" + poll.get("session").getAsInt(), shown);
        return Action.ok("result", counted);
    }

    /** The poll object the app reads: answers with their vote counts, total_votes, my_vote. */
    static JsonObject poll(Store store, JsonObject stored, int user) {
        JsonObject p = stored.deepCopy();
        p.remove("event");
        int id = p.get("id").getAsInt();
        JsonArray votes = store.where("poll_votes", v -> Rows.is(v, "poll", id));
        for (JsonElement a : p.getAsJsonArray("answers")) {
            int answer = a.getAsJsonObject().get("id").getAsInt();
            int n = 0;
            for (JsonElement v : votes) if (Rows.is(v.getAsJsonObject(), "answer", answer)) n++;
            a.getAsJsonObject().addProperty("votes", n);
        }
        p.addProperty("total_votes", votes.size());
        p.addProperty("my_vote", myVote(store, id, user));
        return p;
    }

    static int myVote(Store store, int poll, int user) {
        JsonArray mine = store.where("poll_votes", v -> Rows.is(v, "poll", poll) && Rows.is(v, "user", user));
        return mine.size() == 0 ? 0 : mine.get(0).getAsJsonObject().get("answer").getAsInt();
    }
}
