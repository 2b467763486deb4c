/*
 * Requests the attendee list for the current event from the server. It posts the event id, token,
 * language and the stored last-update date, and passes the raw response or Volley error to IResult
 * under the tag "attendee_get_event".
 */
package com.norralix.brand2019.api;

import android.content.Context;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.norralix.brand2019.singleton.VolleySingleton;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;

public class AttendeeAPI {

    private IResult mResultCallback = null;
    private Context mContext;

    public AttendeeAPI(IResult resultCallback, Context context) {
        this.mResultCallback = resultCallback;
        this.mContext = context;
    }

    public void getAttendees(){
            StringRequest request = new StringRequest(Request.Method.POST, "https://events.example/api/index.php", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    // Writes the full response body to the error log on every call.
                    Log.e("attrtest", "onResponse: " + response);
                    if (mResultCallback != null) {
                        try {
                            mResultCallback.notifySuccess("attendee_get_event",response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (mResultCallback != null) {
                        mResultCallback.notifyError("attendee_get_event",error);
                    }
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    // The callback tag differs from this action name, so callers must match on
                    // "attendee_get_event".
                    params.put("action","attendee_get_news");
                    params.put("event",String.valueOf(PreferencesNorralix.getIdEvent(mContext)));
                    params.put("token", PreferencesNorralix.getToken(mContext));
                    params.put("lang", Locale.getDefault().getLanguage());
                    // Read from preferences, which lets the server filter on it. The update itself
                    // is not stored here.
                    params.put("date",PreferencesNorralix.getAttendeeLastUpdate(mContext));
                    // Sent as the fixed string "1" on every call.
                    params.put("all","1");

                    return params;
                }
            };
            VolleySingleton.getInstance(mContext).addToRequestQueue(request);
    }
}
