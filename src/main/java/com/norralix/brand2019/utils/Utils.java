package com.norralix.brand2019.utils;

import android.view.View;

/**
 * Small view helpers.
 */
public class Utils {

    /**
     * Disables the view for half a second, so a quick second tap does not open the same screen
     * twice.
     */
    public static void preventTwoClick(final View view) {
        view.setEnabled(false);
        view.postDelayed(() -> view.setEnabled(true), 500);
    }
}
