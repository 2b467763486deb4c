/*
 * Stand-in for the LinkedIn mobile SDK's APIHelper, which no registry serves.
 *
 * What it does here: no LinkedIn session can exist (see LISessionManager), so no request to the
 * LinkedIn REST API is sent. getRequest(...) answers at once through the listener's onApiError
 * with an LIApiError saying LinkedIn sign-in is not available on this device.
 * Only the members the app calls exist.
 */
package com.linkedin.platform;

import android.content.Context;

import com.linkedin.platform.errors.LIApiError;
import com.linkedin.platform.listeners.ApiListener;

public class APIHelper {

    private static APIHelper instance;

    private APIHelper() {
    }

    public static synchronized APIHelper getInstance(Context context) {
        if (instance == null) {
            instance = new APIHelper();
        }
        return instance;
    }

    /** Reports failure for every URL, because there is no signed-in LinkedIn session. */
    public void getRequest(Context context, String url, ApiListener apiListener) {
        if (apiListener != null) {
            apiListener.onApiError(new LIApiError(
                    "LinkedIn sign-in is not available on this device, so " + url + " was not requested"));
        }
    }
}
