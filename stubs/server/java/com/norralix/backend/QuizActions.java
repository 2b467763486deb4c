// Backend replacement server for the Android event app (test stub, NOT the real backend).
// The event's quizzes ("quizzes" {id, event, title, limit_time, launch_time, desc, closed,
// show_answers, questions:[{id, type, question, answers:[{id, answer, correct}]}]}) and each
// account's answers ("quiz_answers" {user, quiz, answers:[{question, answer}], correct, time});
// correct answers are counted here from the picks, and the leaderboard from those rows.
package com.norralix.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public final class QuizActions {
    private QuizActions() {}

    public static void register(Map<String, Action> actions) {
        actions.put("quiz_get_event", QuizActions::getEvent);
        actions.put("quiz_send_answers", QuizActions::sendAnswers);
        actions.put("quiz_get_leaderboard", QuizActions::leaderboard);
    }

    /** Each quiz with maked = 1 once the account answered it, and its picks as my = 1. */
    static JsonObject getEvent(Map<String, String> params, Store store) {
        int user = Rows.user(params, store);
        JsonArray quizzes = EventActions.withoutEvent(store.ofEvent("quizzes", EventActions.event(params)));
        for (JsonElement e : quizzes) {
            JsonObject quiz = e.getAsJsonObject();
            JsonObject mine = answers(store, quiz.get("id").getAsInt(), user);
            quiz.addProperty("maked", mine == null ? 0 : 1);
            for (JsonElement q : quiz.getAsJsonArray("questions")) {
                int question = q.getAsJsonObject().get("id").getAsInt();
                for (JsonElement a : q.getAsJsonObject().getAsJsonArray("answers")) {
                    int answer = a.getAsJsonObject().get("id").getAsInt();
                    a.getAsJsonObject().addProperty("my", mine != null && picked(mine, question) == answer ? 1 : 0);
                }
            }
        }
        return Action.results(quizzes);
    }

    /** answers = [{question, answers: answer id}]; error 2: closed, 3: already made. */
    static JsonObject sendAnswers(Map<String, String> params, Store store) {
        int user = Rows.user(params, store);
        int quizId = Action.intParam(params, "quiz");
        JsonObject quiz = store.findById("quizzes", quizId);
        if (quiz == null || !Rows.is(quiz, "event", EventActions.event(params))) return AccountActions.error(1, "Quiz not found");
        if (Rows.is(quiz, "closed", 1)) return AccountActions.error(2, "The quiz is closed");
        if (answers(store, quizId, user) != null) return AccountActions.error(3, "Quiz already made");
        JsonArray picks = new JsonArray();
        for (JsonElement e : JsonParser.parseString(Action.param(params, "answers")).getAsJsonArray()) {
            JsonObject pick = new JsonObject();
            pick.add("question", e.getAsJsonObject().get("question"));
            pick.add("answer", e.getAsJsonObject().get("answers"));
            picks.add(pick);
        }
        JsonObject row = new JsonObject();
        row.addProperty("user", user);
        row.addProperty("quiz", quizId);
        row.add("answers", picks);
        int correct = 0;
        for (JsonElement q : quiz.getAsJsonArray("questions")) {
            int picked = picked(row, q.getAsJsonObject().get("id").getAsInt());
            for (JsonElement a : q.getAsJsonObject().getAsJsonArray("answers"))
                if (Rows.is(a.getAsJsonObject(), "id", picked) && Rows.is(a.getAsJsonObject(), "correct", 1)) correct++;
        }
        row.addProperty("correct", correct);
        row.addProperty("time", Action.intParam(params, "time"));
        store.replace("quiz_answers", r -> false, row);
        return Action.ok("result", null);
    }

    /** Most correct answers first, the quicker first among equals. */
    static JsonObject leaderboard(Map<String, String> params, Store store) {
        Rows.user(params, store);
        int quiz = Action.intParam(params, "quiz");
        List<JsonObject> rows = Rows.list(store.where("quiz_answers", r -> Rows.is(r, "quiz", quiz)));
        rows.sort(Comparator.comparingInt((JsonObject r) -> -r.get("correct").getAsInt()).thenComparingInt(r -> r.get("time").getAsInt()));
        JsonArray results = new JsonArray();
        for (JsonObject r : rows) {
            JsonObject o = new JsonObject();
            for (String k : new String[]{"user", "correct", "time"}) o.add(k, r.get(k));
            results.add(o);
        }
        return Action.results(results);
    }

    static JsonObject answers(Store store, int quiz, int user) {
        JsonArray found = store.where("quiz_answers", r -> Rows.is(r, "quiz", quiz) && Rows.is(r, "user", user));
        return found.size() == 0 ? null : found.get(0).getAsJsonObject();
    }

    static int picked(JsonObject answers, int question) {
        for (JsonElement p : answers.getAsJsonArray("answers"))
            if (Rows.is(p.getAsJsonObject(), "question", question)) return p.getAsJsonObject().get("answer").getAsInt();
        return 0;
    }
}
