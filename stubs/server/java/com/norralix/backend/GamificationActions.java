// Backend replacement server for the Android event app (test stub, NOT the real backend).
// Rankings counted from what the accounts did: the points for actions ("gamaction_settings" {event,
// gam_*: points}: polls answered, questions asked) and the games' score ("gamification_settings"
// {event, qr_scanned, quiz_correct, photo_added}: QR objects found, quiz answers right, photos added).
package com.norralix.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.util.Map;

public final class GamificationActions {
    private GamificationActions() {}

    public static void register(Map<String, Action> actions) {
        actions.put("gamaction_get_settings", (p, s) -> {
            Rows.user(p, s);
            return Action.ok("result", settings(s, "gamaction_settings", EventActions.event(p)));
        });
        actions.put("gamaction_get_ranking", GamificationActions::actionRanking);
        actions.put("gamification_get_ranking", GamificationActions::gameRanking);
    }

    /** points = polls answered × gam_poll_answered + questions asked × gam_questions_speaker. */
    static JsonObject actionRanking(Map<String, String> params, Store store) {
        Rows.user(params, store);
        int event = EventActions.event(params);
        JsonObject points = settings(store, "gamaction_settings", event);
        return Action.results(Rows.ranking(store, event, "points", user ->
                Rows.count(store, "poll_votes", v -> Rows.is(v, "user", user) && inEvent(store, "polls", v.get("poll"), event))
                        * points.get("gam_poll_answered").getAsInt()
                + Rows.count(store, "qa_questions", q -> Rows.is(q, "user", user) && Rows.is(q, "event", event))
                        * points.get("gam_questions_speaker").getAsInt()));
    }

    /** score = QR objects found, quiz answers right and photos added, each times its weight. */
    static JsonObject gameRanking(Map<String, String> params, Store store) {
        Rows.user(params, store);
        int event = EventActions.event(params);
        JsonObject weights = settings(store, "gamification_settings", event);
        return Action.results(Rows.ranking(store, event, "score", user -> {
            int correct = 0;
            for (JsonElement a : store.where("quiz_answers", a -> Rows.is(a, "user", user) && inEvent(store, "quizzes", a.get("quiz"), event)))
                correct += a.getAsJsonObject().get("correct").getAsInt();
            return Rows.count(store, "qr_scans", s -> Rows.is(s, "user", user) && inEvent(store, "qr_objects", s.get("object"), event))
                    * weights.get("qr_scanned").getAsInt()
                    + correct * weights.get("quiz_correct").getAsInt()
                    + Rows.count(store, "photos", p -> Rows.is(p, "user", user) && inEvent(store, "galleries", p.get("gallery"), event))
                    * weights.get("photo_added").getAsInt();
        }));
    }

    static JsonObject settings(Store store, String name, int event) {
        JsonArray rows = EventActions.withoutEvent(store.ofEvent(name, event));
        if (rows.size() == 0) throw new IllegalArgumentException("No gamification in this event");
        return rows.get(0).getAsJsonObject();
    }

    static boolean inEvent(Store store, String name, JsonElement id, int event) {
        JsonObject row = store.findById(name, id.getAsLong());
        return row != null && Rows.is(row, "event", event);
    }
}
