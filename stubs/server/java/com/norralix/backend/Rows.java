// Backend replacement server for the Android event app (test stub, NOT the real backend).
// Helpers for the engagement areas: per-account rows without ids ({user, ...}) and plain lookups.
package com.norralix.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

final class Rows {
    private Rows() {}

    /** The id of the account the request's token names. */
    static int user(Map<String, String> params, Store store) {
        return Action.user(params, store).get("id").getAsInt();
    }

    static String now() {
        return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
    }

    static List<JsonObject> list(JsonArray rows) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : rows) out.add(e.getAsJsonObject());
        return out;
    }

    static JsonArray array(List<JsonObject> rows) {
        JsonArray out = new JsonArray();
        rows.forEach(out::add);
        return out;
    }

    static int count(Store store, String name, Predicate<JsonObject> match) {
        return store.where(name, match).size();
    }

    static boolean is(JsonObject row, String key, int value) {
        return row.has(key) && row.get(key).getAsInt() == value;
    }

    /** Accounts of the event ranked by their score, highest first, leaving out those without one. */
    static JsonArray ranking(Store store, int event, String key, java.util.function.ToIntFunction<Integer> score) {
        List<JsonObject> ranked = new ArrayList<>();
        for (JsonElement r : store.ofEvent("registrations", event)) {
            int user = r.getAsJsonObject().get("user").getAsInt();
            int points = score.applyAsInt(user);
            if (points <= 0) continue;
            JsonObject row = new JsonObject();
            row.addProperty("user", user);
            row.addProperty(key, points);
            ranked.add(row);
        }
        ranked.sort(Comparator.comparingInt((JsonObject o) -> -o.get(key).getAsInt()).thenComparingInt(o -> o.get("user").getAsInt()));
        return array(ranked);
    }
}
