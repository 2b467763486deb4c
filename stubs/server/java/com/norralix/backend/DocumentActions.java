// Backend replacement server for the Android event app (test stub, NOT the real backend).
// The event's documents and their folders; "my" marks the documents given to the signed-in account.
package com.norralix.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.util.Map;

public final class DocumentActions {
    private DocumentActions() {}

    public static void register(Map<String, Action> actions) {
        actions.put("meetmap_get_documents", DocumentActions::documents);
        actions.put("meetmap_get_documents_folders",
                (p, s) -> Action.results(EventActions.withoutEvent(s.ofEvent("document_folders", EventActions.event(p)))));
    }

    /** {id, name, description, file, format, session, folder, my}; my = 1 when the document's users hold the account. */
    static JsonObject documents(Map<String, String> params, Store store) {
        int user = Action.user(params, store).get("id").getAsInt();
        var docs = EventActions.withoutEvent(store.ofEvent("documents", EventActions.event(params)));
        for (JsonElement e : docs) {
            JsonObject d = e.getAsJsonObject();
            boolean my = false;
            for (JsonElement u : d.remove("users").getAsJsonArray()) my |= u.getAsInt() == user;
            d.addProperty("my", my ? 1 : 0);
        }
        return Action.results(docs);
    }
}
