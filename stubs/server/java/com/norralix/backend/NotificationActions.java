// Backend replacement server for the Android event app (test stub, NOT the real backend).
// The event's notifications ("notifications" {id, event, user = sender, message, date}), what each
// account has read ("notification_reads" {user, event, last}) and organizers sending new ones.
package com.norralix.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public final class NotificationActions {
    private NotificationActions() {}

    public static void register(Map<String, Action> actions) {
        actions.put("noti_get_event", NotificationActions::getEvent);
        actions.put("noti_set_readed", NotificationActions::setReaded);
        actions.put("noti_create", NotificationActions::create);
    }

    /** Newest first, each with new = 1 when unread; news = how many are unread. */
    static JsonObject getEvent(Map<String, String> params, Store store) {
        int user = Rows.user(params, store);
        int event = EventActions.event(params);
        int last = lastRead(store, user, event);
        List<JsonObject> notis = Rows.list(EventActions.withoutEvent(store.ofEvent("notifications", event)));
        notis.sort(Comparator.comparingInt((JsonObject n) -> -n.get("id").getAsInt()));
        int news = 0;
        for (JsonObject n : notis) {
            int unread = n.get("id").getAsInt() > last ? 1 : 0;
            n.addProperty("new", unread);
            news += unread;
        }
        JsonObject o = Action.results(Rows.array(notis));
        o.addProperty("news", news);
        return o;
    }

    /** Everything up to last_notification counts as read for the account. */
    static JsonObject setReaded(Map<String, String> params, Store store) {
        int user = Rows.user(params, store);
        int event = EventActions.event(params);
        int last = Math.max(Action.intParam(params, "last_notification"), lastRead(store, user, event));
        JsonObject row = new JsonObject();
        row.addProperty("user", user);
        row.addProperty("event", event);
        row.addProperty("last", last);
        store.replace("notification_reads", r -> Rows.is(r, "user", user) && Rows.is(r, "event", event), row);
        return Action.ok("result", null);
    }

    /** Only the event's organizers send notifications; result = the new notification's id. */
    static JsonObject create(Map<String, String> params, Store store) {
        int user = Rows.user(params, store);
        int event = EventActions.event(params);
        JsonObject reg = AccountActions.registration(store, user, event);
        if (reg == null || !Rows.is(reg, "is_organizer", 1)) return AccountActions.error(2, "Only organizers can send notifications");
        String message = Action.param(params, "message").trim();
        if (message.isEmpty()) return AccountActions.error(3, "Empty message");
        JsonObject n = new JsonObject();
        n.addProperty("event", event);
        n.addProperty("user", user);
        n.addProperty("message", message);
        n.addProperty("date", Rows.now());
        n = store.put("notifications", n);
        return Action.ok("result", n.get("id"));
    }

    static int lastRead(Store store, int user, int event) {
        JsonArray reads = store.where("notification_reads", r -> Rows.is(r, "user", user) && Rows.is(r, "event", event));
        return reads.size() == 0 ? 0 : reads.get(0).getAsJsonObject().get("last").getAsInt();
    }
}
