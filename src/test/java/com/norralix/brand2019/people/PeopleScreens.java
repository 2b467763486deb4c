package com.norralix.brand2019.people;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.recyclerview.widget.RecyclerView;

import com.norralix.brand2019.AppDriver;
import com.norralix.brand2019.model.Attendee;

import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

/** What the people tests do on the app's screens: toolbar taps, list taps, shown names. */
final class PeopleScreens {
    private PeopleScreens() {}

    /** Taps the toolbar item, which must be shown: the toolbar's menu is built and prepared as the screen shows it. */
    static void menu(AppDriver app, Activity activity, int id) {
        MenuBuilder menu = new MenuBuilder(activity);
        activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        activity.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
        MenuItem item = menu.findItem(id);
        assertNotNull("no toolbar item " + id, item);
        assertTrue("toolbar item " + item.getTitle() + " is hidden", item.isVisible());
        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
        app.idle(200);
    }

    /** Back from a screen that set a result: the screen below gets it, as Android hands it over. */
    static void backWithResult(AppDriver app) {
        Activity finished = app.current();
        ShadowActivity result = shadowOf(finished);
        Activity below = app.back();
        shadowOf(below).receiveResult(finished.getIntent(), result.getResultCode(), result.getResultIntent());
        app.idle(100);
    }

    /** Scrolls the list to the row of the attendee with that name, as a user scrolls to it. */
    static void scrollTo(AppDriver app, RecyclerView list, List<Attendee> shown, String name) {
        int[] at = {-1};
        app.waitUntil(name + " in the list", () -> {
            for (int i = 0; i < shown.size(); i++)
                if (name.equals(shown.get(i).getName_search() + " " + shown.get(i).getLast_name_search())) at[0] = i;
            return at[0] >= 0;
        });
        list.scrollToPosition(at[0]);
        app.idle(200);
    }

    /** Taps the row of a ListView that shows the text, as a tap on the row does. */
    static void tapRow(AppDriver app, AdapterView<?> list, String text) {
        app.waitUntil("\"" + text + "\" in the list", () -> row(list, text) >= 0);
        int i = row(list, text);
        list.performItemClick(list.getChildAt(i), list.getFirstVisiblePosition() + i, list.getItemIdAtPosition(i));
        app.idle(100);
    }

    private static int row(AdapterView<?> list, String text) {
        for (int i = 0; i < list.getChildCount(); i++)
            if (AppDriver.findText(list.getChildAt(i), text) != null) return i;
        return -1;
    }

    /** The texts of the views under root with that id, in layout order. */
    static List<String> texts(View root, int id) {
        List<String> out = new ArrayList<>();
        collect(root, id, out);
        return out;
    }

    private static void collect(View v, int id, List<String> out) {
        if (v.getId() == id && v instanceof android.widget.TextView && v.isShown())
            out.add(((android.widget.TextView) v).getText().toString());
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), id, out);
    }

    static List<Integer> ids(List<Attendee> attendees) {
        List<Integer> out = new ArrayList<>();
        for (Attendee a : attendees) out.add(a.getId());
        return out;
    }

    static List<Integer> sortedIds(List<Attendee> attendees) {
        List<Integer> out = ids(attendees);
        java.util.Collections.sort(out);
        return out;
    }
}
