/*
 * Stand-in for play-services-gcm's GcmListenerService, which no registry serves any more.
 *
 * What it does here: Google's push service is not rebuilt. This is a plain android.app.Service
 * whose subclass overrides onMessageReceived(from, data). A message is handed to it by starting
 * the service with an Intent: the "from" string extra is the sender, and the other extras are
 * the message data. onStartCommand calls onMessageReceived with them, so a test can deliver what
 * the push service would. Unlike Google's service, which used a worker thread, the call runs on
 * the thread that calls onStartCommand (the main thread), one message at a time.
 */
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public abstract class GcmListenerService extends Service {

    /** Called with the sender and the message data of each delivered message. */
    public void onMessageReceived(String from, Bundle data) {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            Bundle data = intent.getExtras() != null ? new Bundle(intent.getExtras()) : new Bundle();
            String from = data.getString("from");
            data.remove("from");
            onMessageReceived(from, data);
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
