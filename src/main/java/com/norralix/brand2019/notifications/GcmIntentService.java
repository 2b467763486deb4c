/*
 * Gets a GCM registration token on the IntentService worker thread, sends it to the backend, and
 * then broadcasts the result inside the app. onHandleIntent calls registerGCM, which fetches the
 * token with the sender id from resources and hands it through sendRegistrationToServer to
 * updateGCMtoken. The broadcast of REGISTRATION_COMPLETE goes out whether or not the fetch
 * succeeded. The server call is queued on the shared Volley queue and finishes later, and
 * parseJSONupdateGCMtoken only reads the reply's "error" field.
 */
package com.norralix.brand2019.notifications;

import android.app.IntentService;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.iid.InstanceID;
import com.norralix.brand2019.R;
import com.norralix.brand2019.api.PreferencesNorralix;
import com.norralix.brand2019.singleton.VolleySingleton;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GcmIntentService extends IntentService{
    private static final String TAG = "GcmIntentService";
    private String REGISTER_URL = "https://events-api.example/api/index.php";

    public GcmIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        registerGCM();
    }

    private void registerGCM() {

        // Stays null if getToken throws, so in that case the broadcast carries a null "token"
        // extra.
        String token = null;

        try {
            InstanceID instanceID = InstanceID.getInstance(this);
            // getToken does blocking work, which is why it runs inside onHandleIntent on the
            // service's worker thread rather than the main thread.
            token = instanceID.getToken(getString(R.string.gcm_defaultSenderId), "GCM", null);
            Log.e("GCMTOKEN", "GCM Registration Token received");

            // Reached only when getToken returns without throwing. An exception while building or
            // queuing the request is caught and logged by the same handler.
            sendRegistrationToServer(token);
        } catch (Exception e) {
            Log.e(TAG, "Failed to complete token refresh", e);
        }

        // Sent after the try block, so listeners hear about every attempt, including failed ones.
        Intent registrationComplete = new Intent(Config.REGISTRATION_COMPLETE);
        registrationComplete.putExtra("token", token);
        LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);

    }

    private void sendRegistrationToServer(final String token) {
        updateGCMtoken(token);
    }


    private void updateGCMtoken(final String tokenGCM) {

        Log.d(TAG, "updateGCMtoken: "  + Build.MODEL);

        // The POST is queued. Volley delivers the reply later on the main thread, after
        // onHandleIntent has returned. The error listener logs the failure.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, REGISTER_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response)  {
                try {
                    parseJSONupdateGCMtoken(response);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e(TAG, "updateGCMtoken failed", error);
                    }
                })

        {
            @Override
            protected Map<String, String> getParams() {
                Map<String,String> params = new HashMap<String, String>();
                params.put("action","user_update_device_token");
                params.put("token", PreferencesNorralix.getToken(getApplicationContext()));
                params.put("device_token", tokenGCM);
                params.put("device", Build.MODEL);
                params.put("os", "android");
                // The stored event id is sent as its decimal string, e.g. 12 becomes "12".
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getApplicationContext())));
                return params;
            }

        };


        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);
    }

    /**
     * Invalid JSON, or an "error" field that is missing or not an integer, throws JSONException,
     * which onResponse prints. Otherwise the value is read and discarded.
     */
    private void parseJSONupdateGCMtoken(String json) throws JSONException {
        JSONObject jsonobject 	= new JSONObject(json);
        jsonobject.getInt("error");
    }
}
