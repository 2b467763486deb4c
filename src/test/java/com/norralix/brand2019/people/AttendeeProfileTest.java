/*
 * Checks an attendee's profile screen against the fake server. openProfile() reaches a profile
 * from the explore list and waits until the pager's current page shows that name. After that,
 * page() and star() read the profile pager's current page through DetailAttendeeActivity's static
 * fields. rows() filters the server store to the rows user 1001 created about one item, and the
 * tests poll it with waitUntil because each tap is only sent asynchronously. FavoritesTabsTest
 * reuses page(), star() and openProfile().
 */
package com.norralix.brand2019.people;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.norralix.backend.Action;
import com.norralix.brand2019.AppDriver;
import com.norralix.brand2019.DetailAttendeeActivity;
import com.norralix.brand2019.MapExploreFragment;
import com.norralix.brand2019.NorralixTestRunner;
import com.norralix.brand2019.R;
import com.norralix.brand2019.messages.MessageActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

/** An attendee's profile: its pages, favourite, private note, links, chat button. */
@RunWith(NorralixTestRunner.class)
public class AttendeeProfileTest {

    /**
     * A new driver is built before each test and stopped after it, so no app state carries over
     * from one test to the next.
     */
    private AppDriver app;

    @Before
    public void start() {
        app = new AppDriver();
    }

    @After
    public void stop() {
        app.stop();
    }

    /** The page shown in the profile pager. */
    static View page() {
        // These are static fields of the detail activity, so this only works while a profile
        // screen is open. The view returned is that of the fragment at the pager's current
        // position.
        DetailAttendeeActivity.MyPagerAdapter pages = (DetailAttendeeActivity.MyPagerAdapter) DetailAttendeeActivity.viewPagerDetail.getAdapter();
        return pages.getItem(DetailAttendeeActivity.viewPagerDetail.getCurrentItem()).getView();
    }

    /** Opens the profile of the attendee shown under that name in the explore list. */
    static DetailAttendeeActivity openProfile(AppDriver app, String name) {
        app.openMenu("explore");
        // Scrolls the list until the row with that name is bound, so the text click below can find
        // it.
        PeopleScreens.scrollTo(app, app.current().findViewById(R.id.listMapExplore), MapExploreFragment.attendesView, name);
        app.clickText(name);
        DetailAttendeeActivity detail = app.next(DetailAttendeeActivity.class);
        // Opening the screen is not enough: the test waits until the name field on the pager's
        // current page matches. Only then does page() point at the right attendee.
        app.waitUntil(name + "'s profile", () -> name.equals(((TextView) page().findViewById(R.id.profile_attendee_name)).getText().toString()));
        return detail;
    }

    /**
     * Keeps the rows of user 1001 whose key field equals about. A non-null value also checks a
     * second field: "type" when the key is "content", "text" otherwise. For example,
     * rows("favorites", 1020, "content", "attendee") keeps favourites of item 1020 typed
     * "attendee". rows("attendee_interactions", 1020, "about", "linkedin") keeps logs whose text
     * is "linkedin".
     */
    private JsonArray rows(String array, int about, String key, String value) {
        return app.server.store().where(array, r -> r.get("user").getAsInt() == 1001 && r.get(key).getAsInt() == about
                && (value == null || r.get(key.equals("content") ? "type" : "text").getAsString().equals(value)));
    }

    /**
     * Returns the resource id the star's drawable was made from, so callers compare it with
     * ic_star_new or ic_star_new_empty rather than comparing bitmaps.
     */
    static int star(View page) {
        return shadowOf(((ImageView) page.findViewById(R.id.profile_attendee_favorite)).getDrawable()).getCreatedFromResId();
    }

    /**
     * The profile shows the attendee's fields and the note kept on the server; the star and the
     * note are sent and kept, a link and a file open and are logged, the chat button opens the conversation,
     * swiping logs the next profile; after the event is loaded again the star and note stay.
     */
    @Test
    public void favouriteNoteLinksChatAndPages() {
        app.mainScreen();
        openProfile(app, "Noor Haddad");
        View page = page();
        assertEquals("Café Solar", ((TextView) page.findViewById(R.id.profile_attendee_company)).getText().toString());
        for (String shown : new String[]{"Solar", "Utilities, Manufacturing", "Portugal", "cv.pdf"})
            assertNotNull(shown, AppDriver.findText(page, shown));
        EditText note = page.findViewById(R.id.profile_attendee_note);
        assertEquals("Met at the solar panel session; send the installer checklist.", note.getText().toString());
        // Opening the profile alone must log exactly one view. Testing for a size of 1 rather than
        // at least 1 also catches a view logged twice.
        app.waitUntil("the view logged", () -> rows("attendee_interactions", 1020, "about", "attendee").size() == 1);
        assertEquals(R.drawable.ic_star_new_empty, star(page));

        page.findViewById(R.id.profile_attendee_favorite).performClick();
        // The star is first checked on the server and then on screen; both waits are needed
        // because the icon may change after the request returns.
        app.waitUntil("the favourite kept", () -> rows("favorites", 1020, "content", "attendee").size() == 1);
        app.waitUntil("the star on", () -> star(page) == R.drawable.ic_star_new);

        note.setText("Wants a quote for 40 panels");
        page.findViewById(R.id.profile_attendee_save_note).performClick();
        // This reads the first note row for user 1001 about attendee 1020 and needs one such row
        // to exist.
        app.waitUntil("the note kept", () -> "Wants a quote for 40 panels".equals(
                app.server.store().where("notes", n -> n.get("user").getAsInt() == 1001 && n.get("about").getAsInt() == 1020)
                        .get(0).getAsJsonObject().get("note").getAsString()));

        View link = AppDriver.findText(page, "https://linkedin.example/in/noor-haddad");
        while (!link.hasOnClickListeners()) link = (View) link.getParent();
        link.performClick();
        Intent browser = app.nextStarted();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://linkedin.example/in/noor-haddad", browser.getDataString());
        app.waitUntil("the link logged", () -> rows("attendee_interactions", 1020, "about", "linkedin").size() == 1);

        View cv = AppDriver.findText(page, "cv.pdf");
        while (!cv.hasOnClickListeners()) cv = (View) cv.getParent();
        cv.performClick();
        // The file's address is built from the media host, the attendee id and the file name shown
        // on the page.
        assertEquals("http://media.events.example/users/1020/files/cv.pdf", app.nextStarted().getDataString());
        app.waitUntil("the file logged", () -> rows("attendee_interactions", 1020, "about", "file").size() == 1);

        page.findViewById(R.id.profile_attendee_chat).performClick();
        Intent chat = app.nextStarted();
        assertEquals(MessageActivity.class.getName(), chat.getComponent().getClassName());
        // A default of 0 means a missing idUser extra fails the assertion instead of passing
        // silently.
        assertEquals(1020, chat.getIntExtra("idUser", 0));

        // The id is read before swiping because the current item changes afterwards. It needs a
        // following attendee in arrayListLead, or the get throws.
        int next = DetailAttendeeActivity.arrayListLead.get(DetailAttendeeActivity.viewPagerDetail.getCurrentItem() + 1).getId();
        DetailAttendeeActivity.viewPagerDetail.setCurrentItem(DetailAttendeeActivity.viewPagerDetail.getCurrentItem() + 1);
        app.waitUntil("the next profile logged", () -> rows("attendee_interactions", next, "about", "attendee").size() == 1);
        app.back();

        // After reloading, the star and note can only come from what the server kept. page() is
        // called again because the earlier view belonged to the closed screen.
        app.reload();
        openProfile(app, "Noor Haddad");
        assertEquals("Wants a quote for 40 panels", ((EditText) page().findViewById(R.id.profile_attendee_note)).getText().toString());
        assertEquals(R.drawable.ic_star_new, star(page()));
    }

    /** The server's refusal of a note is shown, and the note kept before stays. */
    @Test
    public void refusedNoteIsShownAndNotKept() {
        app.mainScreen();
        // The handler is registered before the profile opens, so every note update in this test is
        // refused with that message.
        app.server.register("attendee_update_note", (params, store) -> Action.error("Notes are closed"));
        openProfile(app, "Noor Haddad");
        ((EditText) page().findViewById(R.id.profile_attendee_note)).setText("Another note");
        page().findViewById(R.id.profile_attendee_save_note).performClick();
        // The toast must carry the server's own error text.
        app.waitUntil("the refusal shown", () -> "Notes are closed".equals(ShadowToast.getTextOfLatestToast()));
        // No stored note holds the refused text.
        assertTrue(app.server.store().where("notes", n -> n.get("note").getAsString().equals("Another note")).size() == 0);
        // The note read from the local database is still the earlier one, so a refused save does
        // not overwrite the local copy.
        assertEquals("Met at the solar panel session; send the installer checklist.",
                new com.norralix.brand2019.dao.AttendeeDAOImplem().selectAttendee(
                        com.norralix.brand2019.sqlite.EventDatabase.getInstance(app.current()), 1020).getNote());
    }
}
