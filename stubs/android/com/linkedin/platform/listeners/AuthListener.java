/*
 * Stand-in for the LinkedIn mobile SDK's AuthListener, which no registry serves.
 *
 * What it does here: the callback the app passes to LISessionManager.init(...). In this stand-in
 * only onAuthError is ever called.
 */
package com.linkedin.platform.listeners;

import com.linkedin.platform.errors.LIAuthError;

public interface AuthListener {

    void onAuthSuccess();

    void onAuthError(LIAuthError error);
}
