/*
 * Fetches agenda data from the event server with Volley. getAgenda loads all sessions and
 * getCategoriesAgenda loads session categories. Each builds a form-encoded POST, adds it to the
 * shared VolleySingleton queue, and passes the raw response or error to the IResult callback under
 * a tag that tells the caller which request finished. The event id and token are read from
 * PreferencesNorralix when Volley asks for the parameters.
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

public class AgendaAPI {

    /**
     * May be null. In that case responses and errors are dropped without notice.
     */
    private IResult mResultCallback = null;
    private Context mContext;

    public AgendaAPI(IResult resultCallback, Context context) {
        this.mResultCallback = resultCallback;
        this.mContext = context;
    }

    public void getAgenda(){
        StringRequest request = new StringRequest(Request.Method.POST, "https://events.example/api/index.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (mResultCallback != null) {
                    try {
                        // A JSONException thrown by the callback is only printed. It is not turned
                        // into a notifyError call.
                        mResultCallback.notifySuccess("agenda_get",response);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (mResultCallback != null) {
                    mResultCallback.notifyError("agenda_get",error);
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // The action field selects the server operation. Every request in this API uses
                // the same endpoint.
                params.put("action","session_get_all");
                params.put("token", PreferencesNorralix.getToken(mContext));
                params.put("event",String.valueOf(PreferencesNorralix.getIdEvent(mContext)));
                // Sends a two-letter code such as "en" or "es" from the device's default locale,
                // so labels come back in that language.
                params.put("lang", Locale.getDefault().getLanguage());
                return params;
            }
        };
        // The request runs asynchronously. The callback fires later on the main thread, as Volley
        // delivers responses there.
        VolleySingleton.getInstance(mContext).addToRequestQueue(request);
    }

    /**
     * Unlike getAgenda, this request sends no token.
     */
    public void getCategoriesAgenda(){
        StringRequest request = new StringRequest(Request.Method.POST, "https://events.example/api/index.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (mResultCallback != null) {
                    try {
                        mResultCallback.notifySuccess("cat_agenda_get",response);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (mResultCallback != null) {
                    mResultCallback.notifyError("cat_agenda_get",error);
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("action","session_get_categories");
                params.put("event",String.valueOf(PreferencesNorralix.getIdEvent(mContext)));
                params.put("lang", Locale.getDefault().getLanguage());

                return params;
            }
        };
        VolleySingleton.getInstance(mContext).addToRequestQueue(request);
    }
}
