// Backend replacement server for the Android event app (test stub, NOT the real backend).
// One action: computes a JSON reply from the request parameters and the in-memory Store.
package com.norralix.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.util.Map;

@FunctionalInterface
public interface Action {
    /** Returns the whole reply object; throwing makes the server answer {"error":1,"error_name":message}. */
    JsonObject handle(Map<String, String> params, Store store) throws Exception;

    /** {"error":0,"error_name":"","result":result}. */
    static JsonObject ok(String key, JsonElement result) {
        JsonObject o = new JsonObject();
        o.addProperty("error", 0);
        o.addProperty("error_name", "");
        if (result != null) o.add(key, result);
        return o;
    }

    /** {"error":0,"error_name":"","total":n,"results":results}. */
    static JsonObject results(com.google.gson.JsonArray results) {
        JsonObject o = ok("results", results);
        o.addProperty("total", results.size());
        return o;
    }

    /** The account that the request's token names; an unknown token is the server's error. */
    static JsonObject user(Map<String, String> params, Store store) {
        JsonObject u = store.userByToken(params.get("token"));
        if (u == null) throw new IllegalArgumentException("Invalid token");
        return u;
    }

    static JsonObject error(String name) {
        JsonObject o = new JsonObject();
        o.addProperty("error", 1);
        o.addProperty("error_name", name);
        return o;
    }

    static String param(Map<String, String> params, String name) {
        String v = params.get(name);
        if (v == null) throw new IllegalArgumentException("missing parameter " + name);
        return v;
    }

    static int intParam(Map<String, String> params, String name) {
        String v = param(params, name).trim();
        try {
            return Integer.parseInt(v);
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("parameter " + name + " is not a number: " + v);
        }
    }
}
