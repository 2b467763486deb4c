/*
 * Callback a fragment uses to pass a text string to its host activity.
 */
package com.norralix.brand2019.agendaStream;

public interface FragmentToActivity {
    void communicate(String text);
}
