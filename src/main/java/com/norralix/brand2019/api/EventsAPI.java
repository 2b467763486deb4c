/*
 * Loads the events that belong to a multievent. getEvents uses the token saved in preferences.
 * getMyEvents takes a token from the caller. Both post the same action and pass the result through
 * IResult, but they report under different tags ("multievent_get" and "multievent_get_my"), so one
 * callback can tell them apart.
 */
package com.norralix.brand2019.api;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.norralix.brand2019.singleton.VolleySingleton;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class EventsAPI {

    private IResult mResultCallback = null;
    private Context mContext;

    public EventsAPI(IResult resultCallback, Context context) {
        this.mResultCallback = resultCallback;
        this.mContext = context;
    }

    /**
     * The parameter is final because the anonymous getParams override captures it.
     */
    public void getEvents(final int event){
        StringRequest request = new StringRequest(Request.Method.POST, "https://events.example/api/index.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (mResultCallback != null) {
                    try {
                        mResultCallback.notifySuccess("multievent_get",response);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (mResultCallback != null) {
                    mResultCallback.notifyError("multievent_get",error);
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("action","multievent_get");
                // Sent as a decimal string, for example 42 becomes "42".
                params.put("multievent",String.valueOf(event));
                params.put("token", PreferencesNorralix.getToken(mContext));
                return params;
            }
        };
        VolleySingleton.getInstance(mContext).addToRequestQueue(request);
    }

    /**
     * Sends the same action as getEvents. Only the token source and the callback tag differ.
     */
    public void getMyEvents(final int event, final String tokenShared){
        StringRequest request = new StringRequest(Request.Method.POST, "https://events.example/api/index.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (mResultCallback != null) {
                    try {
                        mResultCallback.notifySuccess("multievent_get_my",response);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (mResultCallback != null) {
                    mResultCallback.notifyError("multievent_get_my",error);
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("action","multievent_get");
                // Used as given, in place of the stored preference token.
                params.put("token", tokenShared);
                params.put("multievent",String.valueOf(event));
                return params;
            }
        };
        VolleySingleton.getInstance(mContext).addToRequestQueue(request);
    }
}
