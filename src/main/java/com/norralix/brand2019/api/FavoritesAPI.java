/*
 * Downloads the user's favorites for the current event and stores them locally before the caller
 * is notified. getFavorites posts the request. On success, parseJSONGetFavorites checks the
 * server's error code and writes one comma-separated id list per category into PreferencesFavs,
 * and then the IResult callback runs. Parse failures reach the callback as errors tagged
 * "favorites_get".
 */
package com.norralix.brand2019.api;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.norralix.brand2019.favorites.PreferencesFavs;
import com.norralix.brand2019.singleton.VolleySingleton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FavoritesAPI {

    private IResult mResultCallback = null;
    private Context mContext;

    public FavoritesAPI(IResult resultCallback, Context context) {
        this.mResultCallback = resultCallback;
        this.mContext = context;
    }

    public void getFavorites() {
        StringRequest request = new StringRequest(Request.Method.POST, "https://events.example/api/favorites.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (mResultCallback != null) {
                    try {
                        // This runs before notifySuccess, so the callback sees the preferences
                        // already updated. If parsing throws, notifyError is called. With no
                        // callback set, nothing is parsed or stored.
                        parseJSONGetFavorites(response);
                        mResultCallback.notifySuccess("favorites_get", response);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Wraps the JSONException in a VolleyError so callers handle parse
                        // failures the same way as network failures.
                        mResultCallback.notifyError("favorites_get", new VolleyError(e));
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (mResultCallback != null) {
                    mResultCallback.notifyError("favorites_get", error);
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("action", "get_all");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(mContext)));
                params.put("token", PreferencesNorralix.getToken(mContext));
                // The platform name is sent as a fixed string.
                params.put("os", "android");
                return params;
            }
        };
        VolleySingleton.getInstance(mContext).addToRequestQueue(request);
    }

    /**
     * Expects {"error":{"code":n,"message":s},"body":{"favorites":{category:[ids]}}}. A missing
     * error object, code or message throws before anything is stored.
     */
    private void parseJSONGetFavorites(String response) throws JSONException {
        JSONObject json = new JSONObject(response);
        int code = json.getJSONObject("error").getInt("code");
        String msg = json.getJSONObject("error").getString("message");
        // Any nonzero code skips storage entirely, and the existing preferences keep their old
        // values.
        if (code == 0) {
            JSONObject favorites = json.getJSONObject("body").getJSONObject("favorites");
            // This first pass only reads the values. It makes sure every listed category is an
            // array of integers before any preference is written.
            for (String key : new String[]{"attendee", "speaker", "sponsor", "exhibitor", "product", "session"}) {
                if (favorites.has(key)) {
                    JSONArray array = favorites.getJSONArray(key);
                    for (int i = 0; i < array.length(); i++) {
                        array.getInt(i);
                    }
                }
            }
            if (favorites.has("attendee")) {
                // getInt throws on a non-numeric entry. That aborts the whole parse, and
                // since every category is checked above, nothing is saved.
                JSONArray array = favorites.getJSONArray("attendee");
                ArrayList<Integer> favs = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    favs.add(array.getInt(i));
                }
                // The 0 goes after the ids: [5, 9] is stored as "5,9,0", and an empty array as
                // "0".
                favs.add(0);
                PreferencesFavs.setFavAttendees(mContext, TextUtils.join(",", favs));
            }
            // A category missing from favorites leaves its stored list untouched. It is not
            // cleared.
            if (favorites.has("speaker")) {
                JSONArray array = favorites.getJSONArray("speaker");
                ArrayList<Integer> favs = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    favs.add(array.getInt(i));
                }
                favs.add(0);
                PreferencesFavs.setFavSpeakers(mContext, TextUtils.join(",", favs));
            }
            if (favorites.has("sponsor")) {
                JSONArray array = favorites.getJSONArray("sponsor");
                ArrayList<Integer> favs = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    favs.add(array.getInt(i));
                }
                favs.add(0);
                PreferencesFavs.setFavsponsors(mContext, TextUtils.join(",", favs));
            }
            if (favorites.has("exhibitor")) {
                JSONArray array = favorites.getJSONArray("exhibitor");
                ArrayList<Integer> favs = new ArrayList<>();
                // For exhibitors, products and sessions the 0 goes first: [5, 9] is stored as
                // "0,5,9".
                favs.add(0);
                for (int i = 0; i < array.length(); i++) {
                    favs.add(array.getInt(i));
                }
                PreferencesFavs.setFavExhibitors(mContext, TextUtils.join(",", favs));
            }
            if (favorites.has("product")) {
                JSONArray array = favorites.getJSONArray("product");
                ArrayList<Integer> favs = new ArrayList<>();
                favs.add(0);
                for (int i = 0; i < array.length(); i++) {
                    favs.add(array.getInt(i));
                }
                PreferencesFavs.setFavProducts(mContext, TextUtils.join(",", favs));
            }
            if (favorites.has("session")) {
                JSONArray array = favorites.getJSONArray("session");
                ArrayList<Integer> favs = new ArrayList<>();
                favs.add(0);
                for (int i = 0; i < array.length(); i++) {
                    favs.add(array.getInt(i));
                }
                PreferencesFavs.setFavSessions(mContext, TextUtils.join(",", favs));
            }
        }
    }
}
