/*
 * Stand-in for the LinkedIn mobile SDK's LIApiError, which no registry serves.
 *
 * What it does here: carries the reason a LinkedIn API request failed. APIHelper.getRequest(...)
 * hands one to ApiListener.onApiError, because without a session no request is sent.
 */
package com.linkedin.platform.errors;

public class LIApiError extends Exception {

    private static final long serialVersionUID = 1L;

    public LIApiError(String message) {
        super(message);
    }
}
