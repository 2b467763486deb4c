// Backend replacement server for the Android event app (test stub, NOT the real backend).
// Q&A sessions ("qa_sessions"), the questions asked in them ("qa_questions" {id, event, session,
// user, name, question, anonymous, state (0 waiting for the moderator, 1 live, 2 answered), play})
// and each account's likes ("qa_likes" {user, qa}), counted per question.
package com.norralix.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

public final class QAActions {
    private QAActions() {}

    public static void register(Map<String, Action> actions) {
        actions.put("qa_get_sessions", (p, s) -> {
            Rows.user(p, s);
            return Action.results(EventActions.withoutEvent(s.ofEvent("qa_sessions", EventActions.event(p))));
        });
        actions.put("qa_get_session_live", (p, s) -> questions(p, s, q -> Rows.is(q, "state", 1)));
        actions.put("qa_get_session_my", (p, s) -> {
            int user = Rows.user(p, s);
            return questions(p, s, q -> Rows.is(q, "user", user));
        });
        actions.put("qa_get", QAActions::get);
        actions.put("qa_add", QAActions::add);
        actions.put("qa_set_like", (p, s) -> like(p, s, true));
        actions.put("qa_unset_like", (p, s) -> like(p, s, false));
    }

    /** The session's questions that match, most liked first; session 0 (no room chosen) is every session. */
    static JsonObject questions(Map<String, String> params, Store store, Predicate<JsonObject> match) {
        int user = Rows.user(params, store);
        int event = EventActions.event(params);
        int session = Action.intParam(params, "session");
        List<JsonObject> found = Rows.list(store.where("qa_questions",
                q -> Rows.is(q, "event", event) && (session == 0 || Rows.is(q, "session", session)) && match.test(q)));
        JsonArray results = new JsonArray();
        found.stream().map(q -> question(store, q, user))
                .sorted(Comparator.comparingInt((JsonObject q) -> -q.get("likes").getAsInt()))
                .forEach(results::add);
        return Action.results(results);
    }

    static JsonObject get(Map<String, String> params, Store store) {
        int user = Rows.user(params, store);
        JsonObject q = store.findById("qa_questions", Action.intParam(params, "qa"));
        if (q == null || !Rows.is(q, "event", EventActions.event(params))) return AccountActions.error(1, "Question not found");
        return Action.ok("result", question(store, q, user));
    }

    /** A new question waits for the moderator (state 0); error 5: the same question was already sent. */
    static JsonObject add(Map<String, String> params, Store store) {
        int user = Rows.user(params, store);
        int event = EventActions.event(params);
        int session = Action.intParam(params, "session");
        String text = Action.param(params, "question").trim();
        if (text.isEmpty()) return AccountActions.error(2, "Empty question");
        JsonArray same = store.where("qa_questions", q -> Rows.is(q, "user", user) && Rows.is(q, "session", session)
                && q.get("question").getAsString().equals(text));
        if (same.size() > 0) return AccountActions.error(5, "Question already sent");
        JsonObject q = new JsonObject();
        q.addProperty("event", event);
        q.addProperty("session", session);
        q.addProperty("user", user);
        q.addProperty("name", params.getOrDefault("name", ""));
        q.addProperty("question", text);
        q.addProperty("anonymous", Action.intParam(params, "anonymous"));
        q.addProperty("state", 0);
        q.addProperty("play", 0);
        q.addProperty("date", Rows.now());
        return Action.ok("result", question(store, store.put("qa_questions", q), user));
    }

    /** Only live questions take likes; one like per account. */
    static JsonObject like(Map<String, String> params, Store store, boolean on) {
        int user = Rows.user(params, store);
        int qa = Action.intParam(params, "qa");
        JsonObject q = store.findById("qa_questions", qa);
        if (q == null || !Rows.is(q, "event", EventActions.event(params))) return AccountActions.error(1, "Question not found");
        if (!Rows.is(q, "state", 1)) return AccountActions.error(2, "The question is not live");
        JsonObject row = null;
        if (on) {
            row = new JsonObject();
            row.addProperty("user", user);
            row.addProperty("qa", qa);
        }
        store.replace("qa_likes", l -> Rows.is(l, "user", user) && Rows.is(l, "qa", qa), row);
        return Action.ok("result", null);
    }

    /** The question object the app reads, with its like count and the account's own like. */
    static JsonObject question(Store store, JsonObject stored, int user) {
        JsonObject q = new JsonObject();
        for (String k : new String[]{"id", "question", "user", "play", "anonymous", "state", "name"}) q.add(k, stored.get(k));
        int id = stored.get("id").getAsInt();
        JsonArray likes = store.where("qa_likes", l -> Rows.is(l, "qa", id));
        int mine = 0;
        for (JsonElement l : likes) if (Rows.is(l.getAsJsonObject(), "user", user)) mine = 1;
        q.addProperty("likes", likes.size());
        q.addProperty("my_like", mine);
        return q;
    }
}
