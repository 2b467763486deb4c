// Backend replacement server for the Android event app (test stub, NOT the real backend).
// STAND-IN for the payment service (payment.php) that sells tickets to paid sessions. A billing
// service is not rebuilt here: every purchase is recorded and answered as unpaid, so a paid session
// stays closed to the account (its inscription stays 0 in session_get_all).
package com.norralix.backend;

import com.google.gson.JsonObject;
import java.util.Map;

public final class PaymentActions {
    private PaymentActions() {}

    public static void register(Map<String, Action> actions) {
        actions.put("payment.php:session_pay", PaymentActions::pay);
    }

    static JsonObject pay(Map<String, String> params, Store store) {
        int user = Action.user(params, store).get("id").getAsInt();
        int session = Action.intParam(params, "session");
        JsonObject s = store.findById("sessions", session);
        if (s == null || s.get("price").getAsDouble() <= 0) return Action.error("No ticket to buy for this session");
        JsonObject attempt = new JsonObject();
        attempt.addProperty("user", user);
        attempt.addProperty("session", session);
        attempt.addProperty("paid", 0);
        store.put("payment_attempts", attempt);
        JsonObject o = Action.error("Payment is not available: the session has not been paid.");
        o.addProperty("paid", 0);
        return o;
    }
}
