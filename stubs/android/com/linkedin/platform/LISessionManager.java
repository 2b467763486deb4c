/*
 * Stand-in for the LinkedIn mobile SDK's LISessionManager, which no registry serves.
 *
 * What it does here: it never holds a LinkedIn session, because sign-in through the LinkedIn
 * app is not rebuilt. init(...) answers at once through the listener's onAuthError with an
 * LIAuthError saying LinkedIn sign-in is not available on this device. With no session,
 * onActivityResult(...) has no pending sign-in to finish and clearSession() has nothing to clear.
 * Only the members the app calls exist.
 */
package com.linkedin.platform;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.linkedin.platform.errors.LIAuthError;
import com.linkedin.platform.listeners.AuthListener;
import com.linkedin.platform.utils.Scope;

public class LISessionManager {

    private static LISessionManager instance;

    private LISessionManager() {
    }

    public static synchronized LISessionManager getInstance(Context context) {
        if (instance == null) {
            instance = new LISessionManager();
        }
        return instance;
    }

    /**
     * Sign-in cannot be started here, so the listener is told at once that it failed.
     * The scope and the prompt flag are not used.
     */
    public void init(Activity activity, Scope scope, AuthListener callback, boolean showGoToAppStoreDialog) {
        if (callback != null) {
            callback.onAuthError(new LIAuthError("LinkedIn sign-in is not available on this device"));
        }
    }

    /** No sign-in is ever pending, so there is no result to take. */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    /** There is never a session, so there is nothing to clear. */
    public void clearSession() {
    }
}
