/*
 * Fetches the app's dynamic menu for the current event. It posts the event id, token and language,
 * and returns the raw response or error through IResult under the tag "meetmap_get_menu". Parsing
 * is left to the callback.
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

public class DynamicMenuAPI {

    private IResult mResultCallback = null;
    private Context mContext;

    public DynamicMenuAPI(IResult resultCallback, Context context) {
        this.mResultCallback = resultCallback;
        this.mContext = context;
    }

    public void getMenu(){
        StringRequest request = new StringRequest(Request.Method.POST, "https://events.example/api/index.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (mResultCallback != null) {
                    try {
                        // Here the tag is the same as the action name, so one string identifies
                        // both.
                        mResultCallback.notifySuccess("meetmap_get_menu",response);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (mResultCallback != null) {
                    mResultCallback.notifyError("meetmap_get_menu",error);
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("action","meetmap_get_menu");
                params.put("event",String.valueOf(PreferencesNorralix.getIdEvent(mContext)));
                params.put("token", PreferencesNorralix.getToken(mContext));
                params.put("lang", Locale.getDefault().getLanguage());
                return params;
            }
        };
        // Calling getMenu again queues a second request. Nothing here cancels or deduplicates
        // earlier ones.
        VolleySingleton.getInstance(mContext).addToRequestQueue(request);
    }
}
