package com.norralix.brand2019.gamification;

import androidx.annotation.DrawableRes;

/**
 * One way of earning points: the points label ("+ 5"), what the user does, and its icon.
 */
public class GamificationAction {

    private final String points;
    private final String title;
    private final int icon;

    public GamificationAction(String points, String title, @DrawableRes int icon) {
        this.points = points;
        this.title = title;
        this.icon = icon;
    }

    public String getPoints() {
        return points;
    }

    public String getTitle() {
        return title;
    }

    @DrawableRes
    public int getIcon() {
        return icon;
    }
}
