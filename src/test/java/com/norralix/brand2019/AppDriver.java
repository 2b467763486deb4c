package com.norralix.brand2019;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.norralix.backend.BackendServer;
import com.norralix.brand2019.dao.DAOFactory;
import com.norralix.brand2019.model.Menu;
import com.norralix.brand2019.sqlite.EventDatabase;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Drives the app as a user does, under Robolectric, against the backend replacement: starts the
 * launcher, follows the screens the app opens, types into fields and taps what is shown.
 */
public class AppDriver {

    public static final String MAIL = "ana.ribeiro@mail.example";
    public static final String PASSWORD = "Solar-2027";
    public static final int EVENT = 6607;

    public final BackendServer server;
    private final List<ActivityController<? extends Activity>> opened = new ArrayList<>();
    private Activity current;

    public AppDriver() {
        server = BackendServer.start(0);
        System.setProperty("norralix.server", server.baseUrl());
        System.setProperty("norralix.socket", server.socketUrl());
    }

    public void stop() {
        // The app keeps one socket in a static field, as its logout drops it.
        com.norralix.brand2019.sqlite.SocketInstance.disconnect();
        System.clearProperty("norralix.server");
        System.clearProperty("norralix.socket");
        server.stop();
    }

    /** Launches SplashScreenActivity, the launcher. */
    public Activity start() {
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        return open(SplashScreenActivity.class, new Intent(RuntimeEnvironment.getApplication(), SplashScreenActivity.class));
    }

    public Activity current() {
        return current;
    }

    /** Runs the main looper for about that long, letting background work and the network answer. */
    public void idle(long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            sleep(10);
        } while (System.currentTimeMillis() < end);
    }

    public void waitUntil(String what, BooleanSupplier condition) {
        for (int i = 0; i < 600; i++) {
            if (condition.getAsBoolean()) return;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            sleep(15);
        }
        fail("timed out waiting for " + what);
    }

    /** Waits for the next screen the app starts, opens it and checks that it is that one. */
    public <T extends Activity> T next(Class<T> expected) {
        Intent[] next = new Intent[1];
        // Intents for other apps (a browser, the mail app) are passed over.
        waitUntil(expected.getSimpleName() + " to open", () -> (next[0] = nextStarted()) != null && next[0].getComponent() != null);
        assertEquals(expected.getName(), next[0].getComponent().getClassName());
        return open(expected, next[0]);
    }

    /** The next Intent the app started (activity), or null. */
    public Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    public <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        opened.add(controller);
        current = controller.get();
        idle(100);
        return controller.get();
    }

    /** Leaves the current screen as the back key does when it finishes: the previous screen resumes. */
    public Activity back() {
        ActivityController<? extends Activity> top = opened.remove(opened.size() - 1);
        top.get().finish();
        top.pause().stop().destroy();
        ActivityController<? extends Activity> previous = opened.get(opened.size() - 1);
        previous.pause().resume();
        current = previous.get();
        idle(100);
        return current;
    }

    /** Recreates the current screen, as a rotation does. */
    public Activity recreate() {
        ActivityController<? extends Activity> top = opened.get(opened.size() - 1);
        top.recreate();
        current = top.get();
        idle(100);
        return current;
    }

    /** Pauses and resumes the current screen, as a system dialog over it does. */
    public void pauseAndResume() {
        opened.get(opened.size() - 1).pause().resume();
        idle(100);
    }

    /** Signs in by e-mail and password from the e-mail screen; the event list opens. */
    public Activity signIn(String mail, String password) {
        type(com.norralix.brand2019.R.id.container_mail, mail);
        click(com.norralix.brand2019.R.id.container_send);
        next(com.norralix.brand2019.container.ContainerPasswordActivity.class);
        type(com.norralix.brand2019.R.id.container_password, password);
        click(com.norralix.brand2019.R.id.container_password_send);
        return next(com.norralix.brand2019.loginEventsbox.EventsActivity.class);
    }

    /**
     * From the start to the main screen of the event: launcher, sign-in, the event list, the
     * event's loading chain.
     */
    public MapNorralixActivity mainScreen(String mail, String password, String eventTitle) {
        start();
        next(com.norralix.brand2019.container.ContainerMailActivity.class);
        signIn(mail, password);
        clickText(eventTitle);
        next(SplashScreenMapActivity.class);
        return next(MapNorralixActivity.class);
    }

    public MapNorralixActivity mainScreen() {
        return mainScreen(MAIL, PASSWORD, "Open Energy Conference 2027");
    }

    /** Starts the app again, signed in: the event list, then the event is loaded anew into the main screen. */
    public MapNorralixActivity reload(String eventTitle) {
        start();
        next(com.norralix.brand2019.loginEventsbox.EventsActivity.class);
        clickText(eventTitle);
        next(SplashScreenMapActivity.class);
        return next(MapNorralixActivity.class);
    }

    public MapNorralixActivity reload() {
        return reload("Open Energy Conference 2027");
    }

    /** Selects the drawer entry whose server content that is, as a tap on it does; returns the shown fragment. */
    public Fragment openMenu(String content) {
        MapNorralixActivity main = (MapNorralixActivity) current;
        Menu row = null;
        for (Menu m : new DAOFactory().createMenuDAOImplem().selectMenu(EventDatabase.getInstance(main), main, 0))
            if (m.getContent().equals(content)) row = m;
        assertNotNull("no menu entry " + content, row);
        android.view.MenuItem item = ((com.google.android.material.navigation.NavigationView)
                main.findViewById(com.norralix.brand2019.R.id.nav_view)).getMenu().findItem(row.getId_nav());
        assertNotNull("no drawer item for " + content, item);
        main.onNavigationItemSelected(item);
        idle(300);
        return shown();
    }

    /** The fragment shown in the main screen's content area. */
    public Fragment shown() {
        return ((FragmentActivity) current).getSupportFragmentManager().findFragmentById(com.norralix.brand2019.R.id.content_map);
    }

    public void type(int id, String text) {
        EditText field = current.findViewById(id);
        assertNotNull("no field " + id, field);
        field.setText(text);
    }

    public void click(int id) {
        View view = current.findViewById(id);
        assertNotNull("no view " + id, view);
        view.performClick();
        idle(100);
    }

    /** Taps the shown text (the nearest clickable view holding it), waiting for it to appear. */
    public void clickText(String text) {
        clickText(current, text);
    }

    /** The same on that screen, which may be one the driver did not follow. */
    public void clickText(Activity screen, String text) {
        View[] found = new View[1];
        waitUntil("\"" + text + "\" on " + screen.getClass().getSimpleName(),
                () -> (found[0] = findText(screen.getWindow().getDecorView(), text)) != null);
        View v = found[0];
        while (!v.isClickable() && v.getParent() instanceof View) v = (View) v.getParent();
        v.performClick();
        idle(100);
    }

    /** A pull to refresh, as the gesture does: the layout shows its indicator and its listener runs. */
    public static void pull(SwipeRefreshLayout layout) {
        layout.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(layout, "mListener")).onRefresh();
    }

    public static View findText(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText()) && root.isShown()) return root;
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findText(group.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The dialog shown last, once one is shown. */
    public Dialog dialog() {
        waitUntil("a dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    /** The dialog shown last, once one holding that view is shown. */
    public Dialog dialog(int viewId) {
        waitUntil("a dialog with view " + viewId, () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing() && ShadowDialog.getLatestDialog().findViewById(viewId) != null);
        return ShadowDialog.getLatestDialog();
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
