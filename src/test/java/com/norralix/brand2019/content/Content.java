package com.norralix.brand2019.content;

import android.app.Activity;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;

import com.norralix.brand2019.AppDriver;

/** What the content tests share: a screen's action-bar menu, its shown page, taps, and a screen's result handed back. */
final class Content {
    private Content() {}

    /** The menu of the screen's action bar (its Toolbar), as a user sees it. */
    static Menu menu(Activity activity) {
        Toolbar bar = find(activity.getWindow().getDecorView());
        if (bar == null) throw new AssertionError("no action bar on " + activity.getClass().getSimpleName());
        return bar.getMenu();
    }

    /** The view of the page a pager of fragments shows. */
    static View page(androidx.viewpager.widget.ViewPager pager) {
        return ((androidx.fragment.app.FragmentPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem()).getView();
    }

    /** Taps the shown text on that screen (the nearest clickable view holding it), waiting for it. */
    static void tapText(AppDriver app, Activity screen, String text) {
        View[] found = new View[1];
        app.waitUntil("\"" + text + "\" on " + screen.getClass().getSimpleName(),
                () -> (found[0] = AppDriver.findText(screen.getWindow().getDecorView(), text)) != null);
        View v = found[0];
        while (!v.isClickable() && v.getParent() instanceof View) v = (View) v.getParent();
        v.performClick();
        app.idle(100);
    }

    /** Taps the action-bar item with that id. */
    static void tapMenu(Activity activity, int id) {
        Menu menu = menu(activity);
        if (menu.findItem(id) == null || !menu.findItem(id).isVisible()) throw new AssertionError("no menu item " + id);
        menu.performIdentifierAction(id, 0);
    }

    /** Hands what the finished screen set as its result back to the screen that asked for it. */
    static void returnResult(Activity asking, Activity finished) {
        org.robolectric.shadows.ShadowActivity shadow = org.robolectric.Shadows.shadowOf(finished);
        if (!finished.isFinishing()) throw new AssertionError(finished.getClass().getSimpleName() + " did not finish");
        org.robolectric.Shadows.shadowOf(asking).receiveResult(finished.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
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
