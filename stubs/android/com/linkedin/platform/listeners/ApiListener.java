/*
 * Stand-in for the LinkedIn mobile SDK's ApiListener, which no registry serves.
 *
 * What it does here: the callback the app passes to APIHelper.getRequest(...). In this stand-in
 * only onApiError is ever called.
 */
package com.linkedin.platform.listeners;

import com.linkedin.platform.errors.LIApiError;

public interface ApiListener {

    void onApiSuccess(ApiResponse apiResponse);

    void onApiError(LIApiError error);
}
