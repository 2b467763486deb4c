/*
 * Asks the event API whether the current user is registered for an event by posting an
 * attendee_get_my form request. The raw reply string is forwarded to an IResult callback under the
 * tag "is_joined", and a VolleyError under the same tag. The callback and context are fixed at
 * construction, and a null callback means results are dropped.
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

public class JoinedAPI {

    private IResult mResultCallback = null;
    private Context mContext;


    public JoinedAPI(IResult resultCallback, Context context) {
        mResultCallback = resultCallback;
        mContext = context;
    }

    /**
     * Enqueues the request and returns at once; the outcome arrives later through notifySuccess or
     * notifyError, and the tag lets one callback shared by several requests tell the replies
     * apart.
     */
    public void isJoined(final String tokenShared, final int id_event) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://eventapp.example/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (mResultCallback != null) {
                            // A JSONException thrown by the callback while handling the reply is
                            // printed and not rethrown.
                            try {
                                mResultCallback.notifySuccess("is_joined", response);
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
                            mResultCallback.notifyError("is_joined", error);
                        }
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("action", "attendee_get_my");
                params.put("event", String.valueOf(id_event));
                params.put("token",tokenShared);
                params.put("user", PreferencesNorralix.getId(mContext));
                return params;
            }
        };

        VolleySingleton.getInstance(mContext).addToRequestQueue(stringRequest);

    }

}
