package com.norralix.brand2019.sqlite;

import android.util.Log;

import com.github.nkzawa.socketio.client.IO;
import com.github.nkzawa.socketio.client.Socket;
import com.norralix.brand2019.SplashScreenActivity;
import com.norralix.brand2019.singleton.VolleySingleton;

import java.net.URISyntaxException;

/**
 * The one socket.io connection to the live server (SplashScreenActivity.NODE_URL, or the base the
 * system property "norralix.socket" names). getInstance gives null only when the URL is invalid;
 * callers connect it. disconnect closes it, and the next getInstance makes a new one.
 */
public class SocketInstance {

    private static Socket mSocket;

    public static synchronized Socket getInstance() {
        if (mSocket == null) {
            try {
                mSocket = IO.socket(VolleySingleton.serverUrl(SplashScreenActivity.NODE_URL, "norralix.socket"));
            } catch (URISyntaxException e) {
                Log.e("SocketInstance", "invalid socket url", e);
            }
        }
        return mSocket;
    }

    public static synchronized void disconnect() {
        if (mSocket != null) {
            mSocket.off();
            mSocket.disconnect();
            mSocket = null;
        }
    }
}
