/*
 * Requests the current user's notes for the stored event by posting an attendee_get_notes form
 * request. The raw reply string goes to the IResult callback under the tag "notes_get", and a
 * VolleyError goes there under the same tag. The event id and token are read through
 * PreferencesNorralix when the body is built, and the device language is sent as lang.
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

public class NotesAPI {
    private IResult mResultCallback = null;
    private Context mContext;


    public NotesAPI(IResult resultCallback, Context context) {
        mResultCallback = resultCallback;
        mContext = context;
    }

    /**
     * Returns immediately; with a null callback the reply and any error are discarded. Unlike
     * InteractionAPI, there is no token check, so the request is sent with whatever token is
     * stored.
     */
    public void getNotes() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://eventapp.example/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (mResultCallback != null) {
                            try {
                                // A JSONException raised by the callback is printed and swallowed
                                // here.
                                mResultCallback.notifySuccess("notes_get", response);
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
                            mResultCallback.notifyError("notes_get", error);
                        }
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("action", "attendee_get_notes");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(mContext)));
                params.put("token",PreferencesNorralix.getToken(mContext));
                params.put("lang", Locale.getDefault().getLanguage());

                return params;
            }
        };

        VolleySingleton.getInstance(mContext).addToRequestQueue(stringRequest);
    }
}
