/*
 * Requests the role and subrole lists for the current event from the events API. Each request is a
 * POST added to the shared VolleySingleton queue, and the raw response text goes to the IResult
 * given at construction. Each call tags the callback with the same action string it sends, so one
 * IResult can serve both and tell the replies apart. The calls return at once; results arrive
 * later through notifySuccess or notifyError, and a null callback drops them.
 */
package com.norralix.brand2019.api;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.norralix.brand2019.singleton.VolleySingleton;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;

public class RolesAPI {

    /**
     * May be null; every listener checks it before calling.
     */
    private IResult mResultCallback = null;
    private Context mContext;

    public RolesAPI(IResult resultCallback, Context context){
        mResultCallback = resultCallback;
        mContext = context;
    }

    public void getRoles(){
        String url = "https://events-api.example/api/index.php";

        StringRequest jsonObj = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // A JSONException thrown by the callback while it handles the body is caught and
                // printed here, so it does not reach Volley and notifyError is not called.
                if (mResultCallback != null)
                    try {
                        mResultCallback.notifySuccess("meetmap_get_roles", response);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if(mResultCallback != null)
                    mResultCallback.notifyError("meetmap_get_roles", error);
            }
        }) {
            // Volley calls getParams when it builds the body, so the event id and language are
            // read at send time, not when getRoles was called.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("action", "meetmap_get_roles");
                // Follows Locale.getDefault(), which PreferencesApp.setLocale changes.
                params.put("lang", Locale.getDefault().getLanguage());
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(mContext)));
                return params;
            }

        };

        VolleySingleton.getInstance(mContext).addToRequestQueue(jsonObj);
    }

    /**
     * Same flow as getRoles but for subroles; its body carries only action and event, with no
     * lang.
     */
    public void getSubRoles(){
        String url = "https://events-api.example/api/index.php";

        StringRequest jsonObj = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (mResultCallback != null)
                    try {
                        mResultCallback.notifySuccess("meetmap_get_subroles", response);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if(mResultCallback != null)
                    mResultCallback.notifyError("meetmap_get_subroles", error);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("action", "meetmap_get_subroles");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(mContext)));
                return params;
            }

        };

        VolleySingleton.getInstance(mContext).addToRequestQueue(jsonObj);
    }
}
