// Backend replacement server for the Android event app (test stub, NOT the real backend).
// Photo galleries ("galleries" {id, event, name, image, thumb, date}), their photos ("photos" {id,
// gallery, user, image, thumb, description, date}, an uploaded one also keeping its JPEG as
// base64 in "data") and each account's likes ("photo_likes" {user, photo}), counted per photo.
package com.norralix.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public final class GalleryActions {
    private GalleryActions() {}

    public static void register(Map<String, Action> actions) {
        actions.put("gallery_get_list", GalleryActions::getList);
        actions.put("gallery_get_photos", GalleryActions::getPhotos);
        actions.put("gallery_add_like", (p, s) -> like(p, s, true));
        actions.put("gallery_remove_like", (p, s) -> like(p, s, false));
        actions.put("gallery_add_photo", GalleryActions::addPhoto);
    }

    /** The galleries, each with num_photos and its photos (gallery_photos). */
    static JsonObject getList(Map<String, String> params, Store store) {
        int user = Rows.user(params, store);
        JsonArray galleries = EventActions.withoutEvent(store.ofEvent("galleries", EventActions.event(params)));
        for (JsonElement g : galleries) {
            JsonArray photos = photos(store, g.getAsJsonObject().get("id").getAsInt(), user);
            g.getAsJsonObject().addProperty("num_photos", photos.size());
            g.getAsJsonObject().add("gallery_photos", photos);
        }
        return Action.results(galleries);
    }

    static JsonObject getPhotos(Map<String, String> params, Store store) {
        int user = Rows.user(params, store);
        JsonObject gallery = store.findById("galleries", Action.intParam(params, "gallery"));
        if (gallery == null || !Rows.is(gallery, "event", EventActions.event(params))) return AccountActions.error(1, "Gallery not found");
        return Action.results(photos(store, gallery.get("id").getAsInt(), user));
    }

    /** One like per account and photo. */
    static JsonObject like(Map<String, String> params, Store store, boolean on) {
        int user = Rows.user(params, store);
        int photo = Action.intParam(params, "photo");
        if (store.findById("photos", photo) == null) return AccountActions.error(1, "Photo not found");
        JsonObject row = null;
        if (on) {
            row = new JsonObject();
            row.addProperty("user", user);
            row.addProperty("photo", photo);
        }
        store.replace("photo_likes", l -> Rows.is(l, "user", user) && Rows.is(l, "photo", photo), row);
        return Action.ok("result", null);
    }

    /** photo = the JPEG as base64; result = the stored photo. */
    static JsonObject addPhoto(Map<String, String> params, Store store) {
        int user = Rows.user(params, store);
        int gallery = Action.intParam(params, "gallery");
        JsonObject g = store.findById("galleries", gallery);
        if (g == null || !Rows.is(g, "event", EventActions.event(params))) return AccountActions.error(1, "Gallery not found");
        String data = Action.param(params, "photo").replaceAll("\\s", "");
        if (data.isEmpty() || Base64.getDecoder().decode(data).length == 0) return AccountActions.error(2, "No photo");
        long id = store.nextId("photos");
        JsonObject photo = new JsonObject();
        photo.addProperty("id", id);
        photo.addProperty("gallery", gallery);
        photo.addProperty("user", user);
        photo.addProperty("image", "http://media.events.example/gallery/" + gallery + "/" + id + ".jpg");
        photo.addProperty("thumb", "http://media.events.example/gallery/" + gallery + "/" + id + "_thumb.jpg");
        photo.addProperty("description", params.getOrDefault("description", ""));
        photo.addProperty("date", Rows.now());
        photo.addProperty("data", data);
        return Action.ok("result", photo(store, store.put("photos", photo), user));
    }

    /** The gallery's photos, newest first. */
    static JsonArray photos(Store store, int gallery, int user) {
        List<JsonObject> rows = Rows.list(store.where("photos", p -> Rows.is(p, "gallery", gallery)));
        rows.sort(Comparator.comparingInt((JsonObject p) -> -p.get("id").getAsInt()));
        JsonArray out = new JsonArray();
        for (JsonObject p : rows) out.add(photo(store, p, user));
        return out;
    }

    static JsonObject photo(Store store, JsonObject stored, int user) {
        JsonObject p = new JsonObject();
        for (String k : new String[]{"id", "user", "image", "thumb", "description"}) p.add(k, stored.get(k));
        int id = stored.get("id").getAsInt();
        p.addProperty("likes", Rows.count(store, "photo_likes", l -> Rows.is(l, "photo", id)));
        p.addProperty("my_like", Rows.count(store, "photo_likes", l -> Rows.is(l, "photo", id) && Rows.is(l, "user", user)));
        return p;
    }
}
