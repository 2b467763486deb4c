// Stand-in for LinkedIn's sign-in service (OAuth 2.0 token endpoint and the REST v2 profile
// requests), NOT LinkedIn: a sign-in service is not rebuilt. It answers, beside the backend
// replacement and through the same norralix.server address, the requests that JoinLinkedin and
// ContainerMailActivity send, for the members of the "linkedin_members" seed array
// {id, first_name, last_name, email, picture}. LinkedIn's sign-in page is not rebuilt either:
// signIn() gives the redirect that page would give once a member has signed in.
package com.norralix.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;

public final class LinkedInStandIn {
    private LinkedInStandIn() {}

    public static void register(Map<String, Action> actions) {
        // Requests without an action: keyed by the last part of their path.
        actions.put("accessToken:", LinkedInStandIn::accessToken);
        actions.put("me:", LinkedInStandIn::me);
        actions.put("emailAddress:", LinkedInStandIn::emailAddress);
    }

    /** The member signed in on the page: the redirect with a new authorization code and the state given. */
    public static String signIn(Store store, String member, String redirectUri, String state) {
        JsonObject code = new JsonObject();
        code.addProperty("code", UUID.randomUUID().toString());
        code.addProperty("member", member);
        code.addProperty("redirect_uri", redirectUri);
        store.put("linkedin_codes", code);
        return redirectUri + "?code=" + code.get("code").getAsString() + "&state=" + URLEncoder.encode(state, StandardCharsets.UTF_8);
    }

    /** grant_type=authorization_code, code, redirect_uri: an access token for the code's member (each code once). */
    static JsonObject accessToken(Map<String, String> params, Store store) {
        String code = Action.param(params, "code");
        JsonArray found = store.where("linkedin_codes", c -> c.get("code").getAsString().equals(code)
                && c.get("redirect_uri").getAsString().equals(params.get("redirect_uri")));
        if (found.size() == 0) return oauthError();
        JsonObject c = found.get(0).getAsJsonObject();
        store.remove("linkedin_codes", c.get("id").getAsLong());
        JsonObject token = new JsonObject();
        token.addProperty("token", UUID.randomUUID().toString());
        token.add("member", c.get("member"));
        store.put("linkedin_tokens", token);
        JsonObject o = new JsonObject();
        o.add("access_token", token.get("token"));
        o.addProperty("expires_in", 5184000);
        return o;
    }

    /** /v2/me: the member's localized names; with a projection, the profile picture's display image. */
    static JsonObject me(Map<String, String> params, Store store) {
        JsonObject m = member(params, store);
        if (m == null) return oauthError();
        JsonObject o = new JsonObject();
        o.add("id", m.get("id"));
        if (params.containsKey("projection")) {
            JsonObject identifier = new JsonObject();
            identifier.add("identifier", m.get("picture"));
            JsonArray identifiers = new JsonArray();
            identifiers.add(identifier);
            JsonObject element = new JsonObject();
            element.add("identifiers", identifiers);
            JsonArray elements = new JsonArray();
            elements.add(element);
            JsonObject image = new JsonObject();
            image.add("elements", elements);
            JsonObject picture = new JsonObject();
            picture.add("displayImage~", image);
            o.add("profilePicture", picture);
        } else {
            o.add("localizedFirstName", m.get("first_name"));
            o.add("localizedLastName", m.get("last_name"));
        }
        return o;
    }

    /** /v2/emailAddress: the member's primary address. */
    static JsonObject emailAddress(Map<String, String> params, Store store) {
        JsonObject m = member(params, store);
        if (m == null) return oauthError();
        JsonObject handle = new JsonObject();
        handle.add("emailAddress", m.get("email"));
        JsonObject element = new JsonObject();
        element.add("handle~", handle);
        JsonArray elements = new JsonArray();
        elements.add(element);
        JsonObject o = new JsonObject();
        o.add("elements", elements);
        return o;
    }

    /** The member whose access token the Authorization header ("Bearer <token>") carries, or null. */
    private static JsonObject member(Map<String, String> params, Store store) {
        String auth = params.getOrDefault("Authorization", "");
        String token = auth.startsWith("Bearer ") ? auth.substring(7) : "";
        for (JsonElement t : store.where("linkedin_tokens", t -> t.get("token").getAsString().equals(token))) {
            String id = t.getAsJsonObject().get("member").getAsString();
            JsonArray m = store.where("linkedin_members", x -> x.get("id").getAsString().equals(id));
            if (m.size() > 0) return m.get(0).getAsJsonObject();
        }
        return null;
    }

    private static JsonObject oauthError() {
        JsonObject o = new JsonObject();
        o.addProperty("error", "invalid_token");
        o.addProperty("error_description", "The token or code is not valid");
        return o;
    }
}
