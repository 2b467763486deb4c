/*
 * Stand-in for play-services-iid's InstanceIDListenerService, which no registry serves any more.
 *
 * What it does here: Google's instance-ID service is not rebuilt. This is a plain
 * android.app.Service whose subclass overrides onTokenRefresh(). Starting the service is taken
 * as the notice that the token must be refreshed: onStartCommand calls onTokenRefresh() on the
 * thread that calls it (the main thread).
 */
package com.google.android.gms.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class InstanceIDListenerService extends Service {

    /** Called when the token should be fetched again and sent to the app's server. */
    public void onTokenRefresh() {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        onTokenRefresh();
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
