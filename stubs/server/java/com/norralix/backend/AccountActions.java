// Backend replacement server for the Android event app (test stub, NOT the real backend).
// Accounts and sessions: the "users" array holds the accounts (mail, password, profile, token once
// signed in); the "registrations" array holds each account's state in each event.
package com.norralix.backend;

import com.google.gson.JsonObject;
import java.util.Map;
import java.util.UUID;

public final class AccountActions {
    private AccountActions() {}

    public static void register(Map<String, Action> actions) {
        actions.put("user_check_mail", AccountActions::checkMail);
        actions.put("user_login", AccountActions::login);
        actions.put("attendee_get_my", AccountActions::attendeeGetMy);
    }

    /** error 1: not an e-mail address; 3: no account with it (the app offers to create one); 0: known. */
    static JsonObject checkMail(Map<String, String> params, Store store) {
        String mail = Action.param(params, "mail").trim();
        if (!mail.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return Action.error("Invalid mail");
        return byMail(store, mail) == null ? error(3, "User not found") : Action.ok("result", null);
    }

    /** mail + password: the session's token and the account id. */
    static JsonObject login(Map<String, String> params, Store store) {
        JsonObject user = byMail(store, Action.param(params, "mail").trim());
        if (user == null) return error(3, "User not found");
        if (!user.get("password").getAsString().equals(Action.param(params, "password")))
            return error(2, "Wrong password");
        if (user.get("validated").getAsInt() != 1) return error(4, "Account not activated");
        return session(store, user);
    }

    /** The account's state in the event: total 0 when it has never joined, else its status. */
    static JsonObject attendeeGetMy(Map<String, String> params, Store store) {
        JsonObject user = Action.user(params, store);
        JsonObject reg = registration(store, user.get("id").getAsInt(), Action.intParam(params, "event"));
        JsonObject o = Action.ok("result", null);
        o.addProperty("total", reg == null ? 0 : 1);
        if (reg != null) {
            JsonObject r = new JsonObject();
            r.addProperty("status", reg.get("status").getAsInt());
            r.addProperty("register_validated", reg.get("register_validated").getAsInt());
            o.add("result", r);
        }
        return o;
    }

    /** Gives the account a token (kept for later sign-ins) and answers {token, id}. */
    static JsonObject session(Store store, JsonObject user) {
        if (!user.has("token")) {
            JsonObject fields = new JsonObject();
            fields.addProperty("token", UUID.randomUUID().toString());
            user = store.update("users", user.get("id").getAsLong(), fields);
        }
        JsonObject o = Action.ok("token", user.get("token"));
        o.addProperty("id", user.get("id").getAsInt());
        return o;
    }

    static JsonObject byMail(Store store, String mail) {
        var found = store.where("users", u -> u.get("mail").getAsString().equalsIgnoreCase(mail));
        return found.size() == 0 ? null : found.get(0).getAsJsonObject();
    }

    static JsonObject registration(Store store, int user, int event) {
        var found = store.where("registrations", r -> r.get("user").getAsInt() == user && r.get("event").getAsInt() == event);
        return found.size() == 0 ? null : found.get(0).getAsJsonObject();
    }

    static JsonObject error(int code, String name) {
        JsonObject o = Action.error(name);
        o.addProperty("error", code);
        return o;
    }
}
