// Backend replacement server for the Android event app (test stub, NOT the real backend).
// People: the asking account's notes on attendees (kept by StaffActions' attendee_update_note in
// "notes" rows {user, event, about, note}), profile views and link taps ("attendee_interactions"),
// the badge code, and the profile form's field_update (values per registration; uploaded photos
// and files kept in "profile_photos"/"profile_files" rows under their URL).
package com.norralix.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import java.util.Arrays;
import java.util.Base64;
import java.util.Map;

public final class PeopleActions {
    private PeopleActions() {}

    static final String MEDIA = "http://media.events.example/";

    public static void register(Map<String, Action> actions) {
        actions.put("add_interaction", PeopleActions::addInteraction);
        actions.put("attendee_get_qr_public", PeopleActions::getQrPublic);
        actions.put("field_update", PeopleActions::fieldUpdate);
    }

    /** The account's note on that attendee in the event, "" when none. */
    static String note(Store store, int user, int event, int about) {
        JsonArray found = store.where("notes", n -> n.get("user").getAsInt() == user
                && n.get("event").getAsInt() == event && n.get("about").getAsInt() == about);
        return found.size() == 0 ? "" : found.get(0).getAsJsonObject().get("note").getAsString();
    }

    /** Logs what the account did with an attendee's profile: "attendee" (viewed) or the link opened. */
    static JsonObject addInteraction(Map<String, String> params, Store store) {
        JsonObject row = new JsonObject();
        row.addProperty("event", EventActions.event(params));
        row.addProperty("user", Action.user(params, store).get("id").getAsInt());
        row.addProperty("about", Action.intParam(params, "user"));
        row.addProperty("text", Action.param(params, "text"));
        store.put("attendee_interactions", row);
        return Action.ok("result", null);
    }

    /** result: the JSON text {"qr": the registration's badge code}. */
    static JsonObject getQrPublic(Map<String, String> params, Store store) {
        int user = Action.user(params, store).get("id").getAsInt();
        JsonObject reg = AccountActions.registration(store, user, EventActions.event(params));
        if (reg == null) {
            // The app reads "result" before it looks at the error.
            JsonObject refused = Action.error("Not registered in this event");
            refused.addProperty("result", "");
            return refused;
        }
        JsonObject qr = new JsonObject();
        qr.addProperty("qr", reg.has("qr_public") ? reg.get("qr_public").getAsString() : "");
        return Action.ok("result", new JsonPrimitive(qr.toString()));
    }

    /**
     * fields: [{"id":field, "value":text}] sets the account's values in the event. A photo (type 4)
     * or file (type 10) comes as base64: it is kept and its URL becomes the value; the photo is also
     * the account's picture. A field whose ref is a profile key sets that key too. Answers the new
     * photo's URL as "photo" ("" when none came).
     */
    static JsonObject fieldUpdate(Map<String, String> params, Store store) {
        JsonObject user = Action.user(params, store);
        int id = user.get("id").getAsInt();
        int event = EventActions.event(params);
        JsonObject reg = AccountActions.registration(store, id, event);
        if (reg == null) return Action.error("Not registered in this event");
        JsonArray sent = JsonParser.parseString(Action.param(params, "fields")).getAsJsonArray();
        JsonObject values = reg.has("fields") ? reg.getAsJsonObject("fields") : new JsonObject();
        JsonObject profile = new JsonObject();
        String photo = "";
        for (JsonElement e : sent) {
            JsonObject f = e.getAsJsonObject();
            JsonObject field = store.findById("fields", f.get("id").getAsLong());
            if (field == null || field.get("event").getAsInt() != event) return Action.error("Unknown field " + f.get("id"));
            String value = f.get("value").getAsString();
            int type = field.get("type").getAsInt();
            if ((type == 4 || type == 10) && !value.isEmpty() && !value.startsWith("http")) {
                value = keep(store, type == 4 ? "profile_photos" : "profile_files", id, event, value, type == 4 ? "jpg" : "pdf");
                if (type == 4) photo = value;
            }
            values.addProperty(field.get("id").getAsString(), value);
            String ref = field.get("ref").getAsString();
            if (Arrays.asList(AttendeeActions.PROFILE).contains(ref)) profile.addProperty(ref, value);
        }
        store.tx(data -> {
            for (JsonElement r : data.getAsJsonArray("registrations")) {
                JsonObject o = r.getAsJsonObject();
                if (o.get("user").getAsInt() == id && o.get("event").getAsInt() == event) o.add("fields", values);
            }
            return null;
        });
        store.update("users", id, profile);
        return Action.ok("photo", new JsonPrimitive(photo));
    }

    /** Keeps the decoded upload in the named array and gives its URL. */
    static String keep(Store store, String array, int user, int event, String base64, String ext) {
        byte[] bytes = Base64.getMimeDecoder().decode(base64);
        long n = store.nextId(array);
        String url = MEDIA + "users/" + user + "/" + array + "/" + n + "." + ext;
        JsonObject row = new JsonObject();
        row.addProperty("id", n);
        row.addProperty("user", user);
        row.addProperty("event", event);
        row.addProperty("url", url);
        row.addProperty("size", bytes.length);
        row.addProperty("data", Base64.getEncoder().encodeToString(bytes));
        store.put(array, row);
        return url;
    }
}
