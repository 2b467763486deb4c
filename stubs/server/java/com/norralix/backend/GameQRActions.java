// Backend replacement server for the Android event app (test stub, NOT the real backend).
// The QR game: the objects hidden at the event ("qr_objects" {id, event, name, code, url}) and
// each account's scans ("qr_scans" {user, object, seq}); the wall lists who scanned them all.
package com.norralix.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public final class GameQRActions {
    private GameQRActions() {}

    public static void register(Map<String, Action> actions) {
        actions.put("qr_object_get_list", GameQRActions::getList);
        actions.put("qr_object_scan", GameQRActions::scan);
        actions.put("qr_object_ranking_completeds", GameQRActions::completeds);
    }

    /** The objects, scan = 1 for those the account has scanned. */
    static JsonObject getList(Map<String, String> params, Store store) {
        int user = Rows.user(params, store);
        JsonArray objects = EventActions.withoutEvent(store.ofEvent("qr_objects", EventActions.event(params)));
        for (JsonElement o : objects) {
            int id = o.getAsJsonObject().get("id").getAsInt();
            o.getAsJsonObject().addProperty("scan", scanned(store, user, id) ? 1 : 0);
        }
        return Action.results(objects);
    }

    /** object = the scanned text; error 2: no object has that code, 3: already scanned. */
    static JsonObject scan(Map<String, String> params, Store store) {
        int user = Rows.user(params, store);
        String code = Action.param(params, "object");
        JsonArray found = store.where("qr_objects", o -> Rows.is(o, "event", EventActions.event(params))
                && o.get("code").getAsString().equals(code));
        if (found.size() == 0) return AccountActions.error(2, "Invalid code");
        int id = found.get(0).getAsJsonObject().get("id").getAsInt();
        if (scanned(store, user, id)) return AccountActions.error(3, "Already scanned");
        JsonObject row = new JsonObject();
        row.addProperty("user", user);
        row.addProperty("object", id);
        row.addProperty("seq", store.array("qr_scans").size() + 1);
        store.replace("qr_scans", r -> false, row);
        return Action.ok("result", null);
    }

    /** uid of each account that scanned every object, the first to finish first. */
    static JsonObject completeds(Map<String, String> params, Store store) {
        Rows.user(params, store);
        int event = EventActions.event(params);
        JsonArray objects = store.ofEvent("qr_objects", event);
        List<int[]> done = new ArrayList<>();
        for (JsonElement r : store.ofEvent("registrations", event)) {
            int user = r.getAsJsonObject().get("user").getAsInt();
            int last = 0;
            for (JsonElement o : objects) {
                int id = o.getAsJsonObject().get("id").getAsInt();
                JsonArray scans = store.where("qr_scans", s -> Rows.is(s, "user", user) && Rows.is(s, "object", id));
                last = scans.size() == 0 || last < 0 ? -1 : Math.max(last, scans.get(0).getAsJsonObject().get("seq").getAsInt());
            }
            if (objects.size() > 0 && last > 0) done.add(new int[]{user, last});
        }
        done.sort(Comparator.comparingInt(d -> d[1]));
        JsonArray results = new JsonArray();
        for (int[] d : done) {
            JsonObject o = new JsonObject();
            o.addProperty("uid", d[0]);
            results.add(o);
        }
        return Action.results(results);
    }

    static boolean scanned(Store store, int user, int object) {
        return Rows.count(store, "qr_scans", s -> Rows.is(s, "user", user) && Rows.is(s, "object", object)) > 0;
    }
}
