// Backend replacement server for the Android event app (test stub, NOT the real backend).
// In-memory data store, seeded from the classpath resource /seed.json; every write stays in memory
// so later reads see it. All access is synchronized on this object; helpers hand out deep copies.
package com.norralix.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.function.Function;

public final class Store {
    private final JsonObject data;

    public Store(JsonObject seed) { this.data = seed.deepCopy(); }

    /**
     * Loads the seed from the classpath resource "/seed.json" and the parts it lists under "parts"
     * (one file per area of the app): a part's arrays are appended to the arrays of the same name,
     * its other values set.
     */
    public static Store fromSeed() {
        JsonObject seed = read("/seed.json");
        if (seed.has("parts")) {
            for (JsonElement part : seed.getAsJsonArray("parts")) {
                for (var e : read("/" + part.getAsString()).entrySet()) {
                    if (e.getValue().isJsonArray() && seed.has(e.getKey()) && seed.get(e.getKey()).isJsonArray())
                        seed.getAsJsonArray(e.getKey()).addAll(e.getValue().getAsJsonArray());
                    else
                        seed.add(e.getKey(), e.getValue());
                }
            }
        }
        return new Store(seed);
    }

    private static JsonObject read(String resource) {
        try (InputStream in = Store.class.getResourceAsStream(resource)) {
            if (in == null) throw new IllegalStateException("classpath resource " + resource + " not found");
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (java.io.IOException e) {
            throw new IllegalStateException("cannot read " + resource, e);
        }
    }

    /** Runs f on the live data under the lock; use for compound read-modify-write steps. */
    public synchronized <T> T tx(Function<JsonObject, T> f) { return f.apply(data); }

    /** Copy of the top-level array called name (empty if absent). */
    public synchronized JsonArray array(String name) { return liveArray(name).deepCopy(); }

    /** Copies of the items of the named array that match. */
    public synchronized JsonArray where(String arrayName, java.util.function.Predicate<JsonObject> match) {
        JsonArray out = new JsonArray();
        for (JsonElement e : liveArray(arrayName))
            if (e.isJsonObject() && match.test(e.getAsJsonObject())) out.add(e.deepCopy());
        return out;
    }

    /** Copies of the items of the named array whose "event" is that event. */
    public JsonArray ofEvent(String arrayName, long event) {
        return where(arrayName, o -> o.has("event") && o.get("event").getAsLong() == event);
    }

    /** Copy of the account whose session token that is, or null. */
    public JsonObject userByToken(String token) {
        if (token == null || token.isEmpty()) return null;
        JsonArray found = where("users", u -> u.has("token") && u.get("token").getAsString().equals(token));
        return found.size() == 0 ? null : found.get(0).getAsJsonObject();
    }

    /** Copy of the item with that id in the named array, or null. */
    public synchronized JsonObject findById(String arrayName, long id) {
        JsonObject o = liveFind(arrayName, id);
        return o == null ? null : o.deepCopy();
    }

    /** Adds item (giving it the next id if it has none) or replaces the item with the same id; returns a copy. */
    public synchronized JsonObject put(String arrayName, JsonObject item) {
        JsonObject copy = item.deepCopy();
        if (!copy.has("id")) copy.addProperty("id", nextId(arrayName));
        JsonArray arr = liveArray(arrayName);
        long id = copy.get("id").getAsLong();
        for (int i = 0; i < arr.size(); i++) {
            if (idOf(arr.get(i)) == id) { arr.set(i, copy); return copy.deepCopy(); }
        }
        arr.add(copy);
        return copy.deepCopy();
    }

    /** Removes the rows of the named array that match, then adds row (if not null), in one step. */
    public synchronized void replace(String arrayName, java.util.function.Predicate<JsonObject> match, JsonObject row) {
        replaceIn(data, arrayName, match, row);
    }

    /** The same on the data that tx hands its function, for steps that do more in one transaction. */
    public static void replaceIn(JsonObject data, String arrayName, java.util.function.Predicate<JsonObject> match, JsonObject row) {
        if (!data.has(arrayName) || !data.get(arrayName).isJsonArray()) data.add(arrayName, new JsonArray());
        JsonArray rows = data.getAsJsonArray(arrayName);
        for (int i = rows.size() - 1; i >= 0; i--)
            if (rows.get(i).isJsonObject() && match.test(rows.get(i).getAsJsonObject())) rows.remove(i);
        if (row != null) rows.add(row);
    }

    /** Merges the given fields into the existing item; returns a copy, or null if there is no such item. */
    public synchronized JsonObject update(String arrayName, long id, JsonObject fields) {
        JsonObject o = liveFind(arrayName, id);
        if (o == null) return null;
        for (var e : fields.entrySet()) if (!e.getKey().equals("id")) o.add(e.getKey(), e.getValue().deepCopy());
        return o.deepCopy();
    }

    public synchronized boolean remove(String arrayName, long id) {
        JsonArray arr = liveArray(arrayName);
        for (int i = 0; i < arr.size(); i++) if (idOf(arr.get(i)) == id) { arr.remove(i); return true; }
        return false;
    }

    /** One more than the highest id in the named array (1 when empty). */
    public synchronized long nextId(String arrayName) {
        long max = 0;
        for (JsonElement e : liveArray(arrayName)) max = Math.max(max, idOf(e));
        return max + 1;
    }

    private JsonArray liveArray(String name) {
        if (!data.has(name) || !data.get(name).isJsonArray()) data.add(name, new JsonArray());
        return data.getAsJsonArray(name);
    }

    private JsonObject liveFind(String arrayName, long id) {
        for (JsonElement e : liveArray(arrayName)) if (idOf(e) == id) return e.getAsJsonObject();
        return null;
    }

    private static long idOf(JsonElement e) {
        if (!e.isJsonObject()) return Long.MIN_VALUE;
        JsonElement id = e.getAsJsonObject().get("id");
        return id == null || !id.isJsonPrimitive() ? Long.MIN_VALUE : id.getAsLong();
    }
}
