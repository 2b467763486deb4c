/*
 * Stand-in for the LinkedIn mobile SDK's LIAuthError, which no registry serves.
 *
 * What it does here: carries the reason a sign-in failed. LISessionManager.init(...) hands one to
 * AuthListener.onAuthError saying LinkedIn sign-in is not available on this device.
 */
package com.linkedin.platform.errors;

public class LIAuthError {

    private final String message;

    public LIAuthError(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return message;
    }
}
