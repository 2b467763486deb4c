/*
 * Stand-in for AHBottomNavigation's AHBottomNavigationItem (com.aurelhubert:ahbottomnavigation).
 * The real library is served only built against the old Android support library, not AndroidX;
 * the build owner may use this stand-in instead.
 *
 * What it does here: one tab of AHBottomNavigation: its title and its drawable resource id.
 */
package com.aurelhubert.ahbottomnavigation;

public class AHBottomNavigationItem {

    private final String title;
    private final int drawableRes;

    public AHBottomNavigationItem(String title, int drawableRes) {
        this.title = title;
        this.drawableRes = drawableRes;
    }

    String getTitle() {
        return title;
    }

    int getDrawableRes() {
        return drawableRes;
    }
}
