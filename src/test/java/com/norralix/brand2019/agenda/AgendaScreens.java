package com.norralix.brand2019.agenda;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcel;
import android.view.MenuItem;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.navigation.NavigationView;
import com.norralix.brand2019.AppDriver;
import com.norralix.brand2019.MapNorralixActivity;
import com.norralix.brand2019.R;

import java.util.function.Supplier;

/** What the agenda tests do on the agenda's screens, as a user does it. */
public final class AgendaScreens {
    private AgendaScreens() {}

    /** Selects the drawer row of the event's menu with that id (the typed rows 106-108). */
    public static Fragment openRow(AppDriver app, int rowId) {
        MapNorralixActivity main = (MapNorralixActivity) app.current();
        MenuItem item = ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(rowId);
        assertNotNull("no drawer row " + rowId, item);
        main.onNavigationItemSelected(item);
        app.idle(300);
        return app.shown();
    }

    /** The view of the page a FragmentPagerAdapter shows now in the pager of that fragment. */
    public static View page(Fragment host, ViewPager pager) {
        Fragment f = host.getChildFragmentManager().findFragmentByTag("android:switcher:" + pager.getId() + ":" + pager.getCurrentItem());
        return f == null ? null : f.getView();
    }

    /** The row (its clickable view, or the list's item) holding that text, once it shows under the root given then. */
    public static View row(AppDriver app, Supplier<View> root, String text) {
        View[] found = new View[1];
        app.waitUntil("\"" + text + "\"", () -> (found[0] = AppDriver.findText(root.get(), text)) != null);
        View v = found[0];
        while (!v.isClickable() && v.getParent() instanceof View && !(v.getParent() instanceof RecyclerView)) v = (View) v.getParent();
        return v;
    }

    public static boolean shows(Supplier<View> root, String text) {
        return AppDriver.findText(root.get(), text) != null;
    }

    /** The Intent as another screen receives it on a device: its extras copied through a Parcel. */
    public static Intent parceled(Intent intent) {
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        return copy;
    }

    /** Hands what the child screen finished with back to the screen that started it for a result. */
    public static void returnResult(AppDriver app, Activity parent, Activity child) {
        app.waitUntil(child.getClass().getSimpleName() + " to finish", child::isFinishing);
        Intent data = shadowOf(child).getResultIntent();
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), data == null ? null : parceled(data));
        app.idle(300);
    }
}
