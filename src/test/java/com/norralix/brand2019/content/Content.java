package com.norralix.brand2019.content;

import android.app.Activity;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;

import com.norralix.brand2019.AppDriver;

/** What the content tests share: a screen's action-bar menu, its shown page and its menu taps. */
public final class Content {
    private Content() {}

    /** The menu of the screen's action bar (its Toolbar), as a user sees it. */
    public static Menu menu(Activity activity) {
        Toolbar bar = find(activity.getWindow().getDecorView());
        if (bar == null) throw new AssertionError("no action bar on " + activity.getClass().getSimpleName());
        return bar.getMenu();
    }

    /** The view of the page a pager of fragments shows. */
    static View page(androidx.viewpager.widget.ViewPager pager) {
        return ((androidx.fragment.app.FragmentPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem()).getView();
    }

    /** Taps the action-bar item with that id. */
    public static void tapMenu(Activity activity, int id) {
        Menu menu = menu(activity);
        if (menu.findItem(id) == null || !menu.findItem(id).isVisible()) throw new AssertionError("no menu item " + id);
        menu.performIdentifierAction(id, 0);
    }

    private static Toolbar find(View v) {
        if (v instanceof Toolbar && v.isShown()) return (Toolbar) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                Toolbar t = find(((ViewGroup) v).getChildAt(i));
                if (t != null) return t;
            }
        return null;
    }
}
