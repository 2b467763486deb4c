// Backend replacement server for the Android event app (test stub, NOT the real backend).
// Accounts and sessions: the "users" array holds the accounts (mail, password, profile, token once
// signed in); the "registrations" array holds each account's state in each event. Mails the real
// backend would send (login links and codes, activation, password recovery) are kept in the
// "outbox" array {to, subject, body}; "magic_links" holds the login codes {user, code, cuid, used}.
package com.norralix.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.security.SecureRandom;
import java.util.Map;
import java.util.UUID;

public final class AccountActions {
    private AccountActions() {}

    public static void register(Map<String, Action> actions) {
        actions.put("user_check_mail", AccountActions::checkMail);
        actions.put("user_login", AccountActions::login);
        actions.put("attendee_get_my", AccountActions::attendeeGetMy);
        actions.put("user_send_magic_link", AccountActions::sendMagicLink);
        actions.put("user_get_token_by_ml", (p, s) -> tokenByLink(p, s, Action.param(p, "mail")));
        actions.put("user_get_token", (p, s) -> tokenByLink(p, s, null));
        actions.put("register", AccountActions::registerAccount);
        actions.put("send_activate_mail", AccountActions::sendActivateMail);
        actions.put("user_activate", AccountActions::activate);
        actions.put("user_recovery_pass", AccountActions::recoverPassword);
        actions.put("login_register_linkedin", AccountActions::loginLinkedin);
        actions.put("eventsbox_get_events", AccountActions::eventsboxEvents);
        actions.put("attendee_join", AccountActions::join);
    }

    /** Link address the app opens as a deep link (ContainerMagicLinkActivity). */
    static final String LINK = "https://eventapp.example/magic";
    private static final String CODE_CHARS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
    private static final SecureRandom RANDOM = new SecureRandom();

    /** error 1: not an e-mail address; 3: no account with it (the app offers to create one); 0: known. */
    static JsonObject checkMail(Map<String, String> params, Store store) {
        String mail = Action.param(params, "mail").trim();
        if (!isMail(mail)) return Action.error("Invalid mail");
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

    /**
     * A new 6-character code and its cuid for a known account, mailed as code and link; the reply
     * carries them as validate_code and cuid. error 1: not an e-mail address; 3: no account.
     */
    static JsonObject sendMagicLink(Map<String, String> params, Store store) {
        String mail = Action.param(params, "mail").trim();
        if (!isMail(mail)) return Action.error("Invalid mail");
        JsonObject user = byMail(store, mail);
        if (user == null) return error(3, "User not found");
        JsonObject link = new JsonObject();
        link.addProperty("user", user.get("id").getAsInt());
        link.addProperty("code", newCode());
        link.addProperty("cuid", UUID.randomUUID().toString());
        link.addProperty("used", false);
        link = store.put("magic_links", link);
        String code = link.get("code").getAsString(), cuid = link.get("cuid").getAsString();
        send(store, mail, "Your login code", "Your login code is " + code + ". Or open "
                + LINK + "?c=" + code + "&cuid=" + cuid);
        JsonObject o = Action.ok("validate_code", link.get("code"));
        o.add("cuid", link.get("cuid"));
        return o;
    }

    /** code + code_uid (+ mail) of an unused login code: the session. A wrong or used code is error 2. */
    static JsonObject tokenByLink(Map<String, String> params, Store store, String mail) {
        String code = Action.param(params, "code"), cuid = Action.param(params, "code_uid");
        for (JsonElement e : store.where("magic_links", l -> l.get("cuid").getAsString().equals(cuid)
                && l.get("code").getAsString().equalsIgnoreCase(code) && !l.get("used").getAsBoolean())) {
            JsonObject link = e.getAsJsonObject(), user = store.findById("users", link.get("user").getAsLong());
            if (mail != null && !user.get("mail").getAsString().equalsIgnoreCase(mail.trim())) continue;
            link.addProperty("used", true);
            store.update("magic_links", link.get("id").getAsLong(), link);
            return session(store, user);
        }
        return error(2, "Expired code");
    }

    /** user (the mail) + password: a new account to activate; its token, id and the activation code (mailed). */
    static JsonObject registerAccount(Map<String, String> params, Store store) {
        String mail = Action.param(params, "user").trim();
        String password = Action.param(params, "password");
        if (!isMail(mail)) return Action.error("Invalid mail");
        if (password.isEmpty()) return error(2, "Empty password");
        if (byMail(store, mail) != null) return error(3, "User already exists");
        JsonObject user = new JsonObject();
        user.addProperty("id", store.nextId("users"));
        user.addProperty("mail", mail);
        user.addProperty("password", password);
        user.addProperty("validated", 0);
        for (String k : AttendeeActions.PROFILE) if (!k.equals("linkedin")) user.addProperty(k, "");
        user.addProperty("linkedin_id", "");
        user.addProperty("token", UUID.randomUUID().toString());
        for (var e : activationCode().entrySet()) user.add(e.getKey(), e.getValue());
        user = store.put("users", user);
        sendActivation(store, user);
        JsonObject o = Action.ok("token", user.get("token"));
        o.addProperty("id", user.get("id").getAsInt());
        o.add("validate_code", user.get("activate_code"));
        return o;
    }

    /** The activation mail again, for an account not yet activated. */
    static JsonObject sendActivateMail(Map<String, String> params, Store store) {
        JsonObject user = byMail(store, Action.param(params, "mail").trim());
        if (user == null) return error(3, "User not found");
        if (user.get("validated").getAsInt() == 1) return error(2, "Account already activated");
        if (!user.has("activate_code")) user = store.update("users", user.get("id").getAsLong(), activationCode());
        sendActivation(store, user);
        return Action.ok("result", null);
    }

    /** token (given at register) + the activation code (and cuid from the link): the account is activated. */
    static JsonObject activate(Map<String, String> params, Store store) {
        JsonObject user = Action.user(params, store);
        String cuid = params.getOrDefault("code_uid", "");
        if (user.get("validated").getAsInt() == 1 || !user.has("activate_code")
                || !user.get("activate_code").getAsString().equalsIgnoreCase(Action.param(params, "code"))
                || !cuid.isEmpty() && !cuid.equals(user.get("activate_cuid").getAsString()))
            return error(2, "Wrong activation code");
        JsonObject fields = new JsonObject();
        fields.addProperty("validated", 1);
        store.update("users", user.get("id").getAsLong(), fields);
        return Action.ok("result", null);
    }

    /** Mails a link to set a new password (its code kept as recovery_code). */
    static JsonObject recoverPassword(Map<String, String> params, Store store) {
        String mail = Action.param(params, "mail").trim();
        JsonObject user = byMail(store, mail);
        if (user == null) return error(3, "User not found");
        JsonObject fields = new JsonObject();
        fields.addProperty("recovery_code", UUID.randomUUID().toString());
        store.update("users", user.get("id").getAsLong(), fields);
        send(store, user.get("mail").getAsString(), "Set a new password", "Open https://eventapp.example/recovery?c="
                + fields.get("recovery_code").getAsString() + " to set a new password.");
        return Action.ok("result", null);
    }

    /** The LinkedIn member's mail: that account's session, or a new (active) account with the profile given. */
    static JsonObject loginLinkedin(Map<String, String> params, Store store) {
        String mail = Action.param(params, "mail").trim();
        if (mail.isEmpty()) return Action.error("Invalid mail");
        JsonObject user = byMail(store, mail);
        if (user == null) {
            user = new JsonObject();
            user.addProperty("id", store.nextId("users"));
            user.addProperty("mail", mail);
            user.addProperty("password", "");
            user.addProperty("validated", 1);
            for (String k : AttendeeActions.PROFILE) if (!k.equals("linkedin")) user.addProperty(k, "");
            for (String k : new String[]{"name", "last_name", "company", "position"}) user.addProperty(k, params.getOrDefault(k, ""));
            user.addProperty("img", params.getOrDefault("picture", ""));
            user.addProperty("linkedin_id", "");
            user = store.put("users", user);
        }
        return session(store, user);
    }

    /**
     * Every event of the platform; joined 1 where the session's account (if any) has joined it,
     * eb_type 1 for the private ones (those entered by access code).
     */
    static JsonObject eventsboxEvents(Map<String, String> params, Store store) {
        JsonObject user = store.userByToken(params.get("token"));
        JsonArray results = new JsonArray();
        for (JsonElement e : store.array("events")) {
            JsonObject ev = e.getAsJsonObject(), out = new JsonObject();
            for (String k : new String[]{"id", "event_code", "perms_access_code"}) out.addProperty(k, ev.get(k).getAsInt());
            for (String k : new String[]{"logo_c", "title", "date_start", "date_end", "location", "access_code", "background"})
                out.addProperty(k, ev.get(k).getAsString());
            JsonObject reg = user == null ? null : registration(store, user.get("id").getAsInt(), ev.get("id").getAsInt());
            out.addProperty("joined", reg != null && reg.get("status").getAsInt() != 0 ? 1 : 0);
            out.addProperty("eb_type", ev.get("perms_access_code").getAsInt());
            results.add(out);
        }
        return Action.results(results);
    }

    /**
     * The join form: fields [{id, value}]; profile fields (by ref) go to the account, the others to
     * the registration, which is accepted (status 3), or waits for the organiser's approval (status
     * 2) where the event has join_approval 1.
     */
    static JsonObject join(Map<String, String> params, Store store) {
        JsonObject user = Action.user(params, store);
        int userId = user.get("id").getAsInt(), event = EventActions.event(params);
        JsonObject reg = registration(store, userId, event);
        if (reg != null && reg.get("status").getAsInt() == 3) return error(2, "Already joined");
        JsonObject profile = new JsonObject(), values = new JsonObject();
        for (JsonElement e : JsonParser.parseString(Action.param(params, "fields")).getAsJsonArray()) {
            JsonObject f = e.getAsJsonObject();
            JsonObject field = store.findById("fields", f.get("id").getAsLong());
            if (field == null || field.get("event").getAsInt() != event) return Action.error("Unknown field " + f.get("id"));
            String ref = field.get("ref").getAsString();
            if (java.util.Arrays.asList(AttendeeActions.PROFILE).contains(ref)) profile.add(ref, f.get("value"));
            else values.add(f.get("id").getAsString(), f.get("value"));
        }
        store.update("users", userId, profile);
        JsonObject row = JsonParser.parseString("{\"role\":1,\"subroles\":[],\"is_organizer\":0,\"is_speaker\":0,"
                + "\"is_sponsor\":0,\"is_exhibitor\":0,\"is_vip\":0,\"perms_leads\":0,\"networking\":1,"
                + "\"user_exhibitor\":0,\"stand\":\"\",\"phone\":\"\",\"score\":0}").getAsJsonObject();
        if (reg != null) row = reg;
        row.addProperty("user", userId);
        row.addProperty("event", event);
        JsonObject ev = store.findById("events", event);
        int status = ev != null && Rows.is(ev, "join_approval", 1) ? 2 : 3;
        row.addProperty("status", status);
        row.addProperty("register_validated", status == 3 ? 1 : 0);
        row.add("fields", values);
        JsonObject kept = row;
        store.tx(data -> {
            JsonArray regs = data.getAsJsonArray("registrations");
            for (int i = 0; i < regs.size(); i++) {
                JsonObject r = regs.get(i).getAsJsonObject();
                if (r.get("user").getAsInt() == userId && r.get("event").getAsInt() == event) { regs.set(i, kept); return null; }
            }
            regs.add(kept);
            return null;
        });
        JsonObject o = Action.ok("result", null);
        o.addProperty("status", status);
        return o;
    }

    static boolean isMail(String mail) {
        return mail.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    }

    static JsonObject activationCode() {
        JsonObject codes = new JsonObject();
        codes.addProperty("activate_code", newCode());
        codes.addProperty("activate_cuid", UUID.randomUUID().toString());
        return codes;
    }

    static void sendActivation(Store store, JsonObject user) {
        String code = user.get("activate_code").getAsString();
        send(store, user.get("mail").getAsString(), "Activate your account", "Your activation code is " + code
                + ". Or open " + LINK + "?c=" + code + "&cuid=" + user.get("activate_cuid").getAsString() + "&page=activate");
    }

    static void send(Store store, String to, String subject, String body) {
        JsonObject mail = new JsonObject();
        mail.addProperty("to", to);
        mail.addProperty("subject", subject);
        mail.addProperty("body", body);
        store.put("outbox", mail);
    }

    static String newCode() {
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < 6; i++) code.append(CODE_CHARS.charAt(RANDOM.nextInt(CODE_CHARS.length())));
        return code.toString();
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
