/*
 * Loads the current event's speakers with one POST through the shared Volley queue. The raw
 * response goes to the IResult given at construction, tagged "e_speaker_get_event"; failures go to
 * notifyError under the same tag.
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

public class SpeakerAPI {

    private IResult mResultCallback = null;
    private Context mContext;

    public SpeakerAPI(IResult resultCallback, Context context) {
        mResultCallback = resultCallback;
        mContext = context;
    }

    public void getSpeakers() {

        String url = "https://events-api.example/api/index.php";

        StringRequest jsonObj = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // A null callback drops the response, and a JSONException the callback throws is
                // printed and goes no further.
                if (mResultCallback != null)
                    try {
                        mResultCallback.notifySuccess("e_speaker_get_event", response);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (mResultCallback != null)
                    mResultCallback.notifyError("e_speaker_get_event", error);
            }
        }) {
            // Unlike the role and settings requests, this body also carries the stored token from
            // PreferencesNorralix. All the values are read when Volley builds the body, not when
            // getSpeakers is called.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("action", "e_speaker_get_event");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(mContext)));
                params.put("token", PreferencesNorralix.getToken(mContext));
                params.put("lang", Locale.getDefault().getLanguage());

                return params;
            }

        };

        VolleySingleton.getInstance(mContext).addToRequestQueue(jsonObj);
    }
}
