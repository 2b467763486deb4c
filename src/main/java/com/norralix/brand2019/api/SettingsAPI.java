/*
 * Fetches the current event's settings with one POST to the events API through the shared Volley
 * queue. The raw response goes to the IResult given at construction, tagged "event_get_settings",
 * and a null callback drops the result.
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

public class SettingsAPI {

    private IResult mResultCallback = null;
    private Context mContext;

    public SettingsAPI(IResult resultCallback, Context context){
        mResultCallback = resultCallback;
        mContext = context;
    }

    public void getSettings(){
        String url = "https://events-api.example/api/index.php";

        StringRequest jsonObj = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // A JSONException thrown by the callback is printed here instead of being reported
                // through notifyError.
                if (mResultCallback != null)
                    try {
                        mResultCallback.notifySuccess("event_get_settings", response);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if(mResultCallback != null)
                    mResultCallback.notifyError("event_get_settings", error);
            }
        }) {
            // Read when Volley builds the body, so the event id and default language are the ones
            // current at send time, not at the getSettings call.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("action", "event_get_settings");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(mContext)));
                params.put("lang", Locale.getDefault().getLanguage());
                params.put("api_key", "YOUR_API_KEY");

                return params;
            }

        };

        VolleySingleton.getInstance(mContext).addToRequestQueue(jsonObj);
    }
}
