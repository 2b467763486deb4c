/*
 * Stand-in for AHBottomNavigation's AHNotification (com.aurelhubert:ahbottomnavigation).
 * The real library is served only built against the old Android support library, not AndroidX;
 * the build owner may use this stand-in instead.
 *
 * What it does here: the badge shown on one AHBottomNavigation tab: its text and colours.
 * new AHNotification() has empty text, which hides the badge. AHNotification.Builder sets the
 * text, background colour and text colour.
 */
package com.aurelhubert.ahbottomnavigation.notification;

import android.graphics.Color;

public class AHNotification {

    private String text = "";
    private int textColor = Color.WHITE;
    private int backgroundColor = 0xFFF44336;

    public AHNotification() {
    }

    /** The badge text; empty means no badge. */
    public String getText() {
        return text;
    }

    public int getTextColor() {
        return textColor;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public static class Builder {

        private final AHNotification notification = new AHNotification();

        public Builder setText(String text) {
            notification.text = text != null ? text : "";
            return this;
        }

        public Builder setTextColor(int textColor) {
            notification.textColor = textColor;
            return this;
        }

        public Builder setBackgroundColor(int backgroundColor) {
            notification.backgroundColor = backgroundColor;
            return this;
        }

        public AHNotification build() {
            AHNotification built = new AHNotification();
            built.text = notification.text;
            built.textColor = notification.textColor;
            built.backgroundColor = notification.backgroundColor;
            return built;
        }
    }
}
