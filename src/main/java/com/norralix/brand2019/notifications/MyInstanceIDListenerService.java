package com.norralix.brand2019.notifications;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.iid.InstanceIDListenerService;

/**
 * On a token refresh, starts GcmIntentService to get a new token and send it to the server again.
 */
public class MyInstanceIDListenerService extends InstanceIDListenerService {

    private static final String TAG = "MyInstanceIDListenerService";

    /**
     * Called if InstanceID token is updated.
     */
    @Override
    public void onTokenRefresh() {
        Log.e(TAG, "onTokenRefresh");

        // Start IntentService to register this application with GCM.
        Intent intent = new Intent(this, GcmIntentService.class);
        startService(intent);
    }

}
