// Backend replacement server for the Android event app (test stub, NOT the real backend).
// The event's e-surveys ("esurveys" {id, event, name, description, closed}, answered in the web
// form; "esurvey_done" {user, survey} says who sent it) and its external surveys ("surveys").
package com.norralix.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.util.Map;

public final class SurveyActions {
    private SurveyActions() {}

    public static void register(Map<String, Action> actions) {
        actions.put("survey_get_event", SurveyActions::getEvent);
        actions.put("meetmap_get_surveys", (p, s) -> {
            Rows.user(p, s);
            return Action.results(EventActions.withoutEvent(s.ofEvent("surveys", EventActions.event(p))));
        });
    }

    /** The e-surveys, done = 1 for those the account has sent. */
    static JsonObject getEvent(Map<String, String> params, Store store) {
        int user = Rows.user(params, store);
        JsonArray surveys = EventActions.withoutEvent(store.ofEvent("esurveys", EventActions.event(params)));
        for (JsonElement e : surveys) {
            int id = e.getAsJsonObject().get("id").getAsInt();
            e.getAsJsonObject().addProperty("done",
                    Rows.count(store, "esurvey_done", d -> Rows.is(d, "user", user) && Rows.is(d, "survey", id)));
        }
        return Action.results(surveys);
    }
}
