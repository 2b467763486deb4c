/*
 * Fetches event data from the event API through two requests that share one IResult callback.
 * getMeetmapCode posts event_get_code for the stored event id and reports under
 * "meetmap_get_code". getMeetmap posts event_get_static for a given code and reports under
 * "meetmap_get". Both send form parameters, pass the raw reply string to the callback and drop
 * results when the callback is null.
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

public class MeetmapAPI {


    private IResult mResultCallback = null;
    private Context mContext;


    public MeetmapAPI(IResult resultCallback, Context context) {
        mResultCallback = resultCallback;
        mContext = context;
    }

    /**
     * Sends the caller's code as the event parameter exactly as given, unlike getMeetmapCode,
     * which sends the stored numeric event id. The device language goes into both language and
     * lang, for example "es" on a Spanish device.
     */
    public void getMeetmap(String code) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://eventapp.example/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (mResultCallback != null) {
                            // A JSONException from the callback is printed and not rethrown, so
                            // the failure never reaches the caller.
                            try {
                                mResultCallback.notifySuccess("meetmap_get", response);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (mResultCallback != null) {
                            mResultCallback.notifyError("meetmap_get", error);
                        }
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("action", "event_get_static");
                params.put("event", code);
                params.put("language", Locale.getDefault().getLanguage());
                params.put("lang",Locale.getDefault().getLanguage());
                params.put("api_key","YOUR_API_KEY");
                return params;
            }
        };

        VolleySingleton.getInstance(mContext).addToRequestQueue(stringRequest);
    }

    /**
     * Takes no arguments: the event id is read from preferences when the body is built, and the
     * reply arrives under "meetmap_get_code".
     */
    public void getMeetmapCode() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://eventapp.example/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (mResultCallback != null) {
                            try {
                                mResultCallback.notifySuccess("meetmap_get_code", response);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (mResultCallback != null) {
                            mResultCallback.notifyError("meetmap_get_code", error);
                        }
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("action", "event_get_code");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(mContext)));
                params.put("api_key","YOUR_API_KEY");
                return params;
            }
        };

        VolleySingleton.getInstance(mContext).addToRequestQueue(stringRequest);
    }
}
