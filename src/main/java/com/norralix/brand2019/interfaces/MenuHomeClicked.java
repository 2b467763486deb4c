/*
 * Callback contract letting a home menu report an item tap or a main-menu tap.
 */
package com.norralix.brand2019.interfaces;

import com.norralix.brand2019.model.DynamicMenu;

public interface MenuHomeClicked {
    void clickMenuItem(DynamicMenu dynamicMenu);
    void clickMenuMain();
}
