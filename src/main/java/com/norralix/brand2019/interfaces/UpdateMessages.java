/*
 * Callback through which an implementer is told to refresh its messages.
 */
package com.norralix.brand2019.interfaces;

public interface UpdateMessages {
    void updateMessages();
}
