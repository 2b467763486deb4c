/*
 * Checks the main activity against the fake server: each drawer entry against the menu rows in the
 * app's database, then the bottom bar, options menu, back key, event change and log out. SCREENS
 * and TYPED map each menu row to the fragment class it must show, and they are filled once in the
 * static block. Each test starts a fresh AppDriver and stops it afterwards. drain empties the
 * queue of started intents, so a later nextStarted returns only what the step under test started.
 */
package com.norralix.brand2019;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.google.android.material.navigation.NavigationView;
import com.norralix.brand2019.DynamicJoin.MapProfileDynamicFragment;
import com.norralix.brand2019.GameQR.MapGameFragment;
import com.norralix.brand2019.Leads.MapLeadsFragment;
import com.norralix.brand2019.Meetings.MapMeetingsFragment;
import com.norralix.brand2019.MeetingSlots.MapMeetingsSlotsFragment;
import com.norralix.brand2019.SpeedMeetings.SpeedMeetingSessionsFragment;
import com.norralix.brand2019.Tickets.MapTicketsFragment;
import com.norralix.brand2019.abstracts.MapAbstractsFragment;
import com.norralix.brand2019.accessControl.MapAccessControlFragment;
import com.norralix.brand2019.agenda.MapAgendaFragment;
import com.norralix.brand2019.agendaStream.MapAgendaStageFragment;
import com.norralix.brand2019.api.PreferencesNorralix;
import com.norralix.brand2019.boards.MapBoardFragment;
import com.norralix.brand2019.container.ContainerMailActivity;
import com.norralix.brand2019.dao.DAOFactory;
import com.norralix.brand2019.documents.MapDocumentsFragment;
import com.norralix.brand2019.documents.MapMyDocumentsFragment;
import com.norralix.brand2019.exhibitor2.MapExhibitor2Fragment;
import com.norralix.brand2019.favorites.MapTabsFavoritesFragment;
import com.norralix.brand2019.gallery.MapGalleryFragment;
import com.norralix.brand2019.gamification.MapTabsGamificationActionsFragment;
import com.norralix.brand2019.gamification.MapTabsGamificationFragment;
import com.norralix.brand2019.home.MapHomeFragment;
import com.norralix.brand2019.iMaps.MapPageriMapFragment;
import com.norralix.brand2019.loginEventsbox.EventsActivity;
import com.norralix.brand2019.messages2.MapMessages2Fragment;
import com.norralix.brand2019.model.Menu;
import com.norralix.brand2019.notifications.MyGcmPushReceiver;
import com.norralix.brand2019.polls.MapPollSessionsFragment;
import com.norralix.brand2019.qasNew.QASessionsFragment;
import com.norralix.brand2019.quiz.MapGameQuizFragment;
import com.norralix.brand2019.sections.MapSectionFragment;
import com.norralix.brand2019.sections.MapSectionMenuFragment;
import com.norralix.brand2019.sqlite.EventDatabase;
import com.norralix.brand2019.videos.MapVideosFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The main screen, its drawer built from the served menu, bottom bar, options and back key. */
@RunWith(NorralixTestRunner.class)
public class MapNorralixActivityTest {

    /** The screen each served content opens (menu type 0). */
    private static final Map<String, Class<?>> SCREENS = new HashMap<>();
    /** The screen each typed row opens (menu types 1-9, content = the thing's id or URL). */
    private static final Map<Integer, Class<?>> TYPED = new HashMap<>();

    static {
        // Alternating content key and fragment class, read two at a time below; the array must
        // keep an even length, or screens[i + 1] would run past its end.
        Object[] screens = {"home", MapHomeFragment.class, "explore", MapExploreFragment.class,
                "agenda", MapAgendaFragment.class, "messages", MapMessages2Fragment.class,
                "notifications", MapNotificationsFragment.class, "news", MapNewsFragment.class,
                "info", MapEventInfoFragment2.class, "speakers", MapSpeakers2Fragment.class,
                "delegates", MapDelegates2Fragment.class, "companies", MapCompaniesFragment.class,
                "sponsors", MapSponsors2Fragment.class, "map_exhibitors", MapExhibitionMapFragment.class,
                "exhibitors", MapExhibitor2Fragment.class, "imaps", MapPageriMapFragment.class,
                "edit_profile", MapProfileDynamicFragment.class, "contact", MapContactFragment.class,
                "meetings", MapMeetingsFragment.class, "meetings_slots", MapMeetingsSlotsFragment.class,
                "meetings1to1", SpeedMeetingSessionsFragment.class, "channels", MapBoardFragment.class,
                "documents", MapDocumentsFragment.class, "my_documents", MapMyDocumentsFragment.class,
                "quiz", MapGameQuizFragment.class, "game_qr", MapGameFragment.class,
                "favorites", MapTabsFavoritesFragment.class, "notes", MapNotesFragment.class,
                "polls", MapPollSessionsFragment.class, "qa", QASessionsFragment.class,
                "videos", MapVideosFragment.class, "badge", MapMyBadgeFragment.class,
                "gallery", MapGalleryFragment.class, "abstracts", MapAbstractsFragment.class,
                "access_control", MapAccessControlFragment.class, "esurveys", MapESurveysFragment.class,
                "surveys", MapSurveysFragment.class, "gamification", MapTabsGamificationFragment.class,
                "gamaction", MapTabsGamificationActionsFragment.class, "tickets", MapTicketsFragment.class,
                "network", MapSocialNetworksFragment.class, "leads", MapLeadsFragment.class};
        for (int i = 0; i < screens.length; i += 2) SCREENS.put((String) screens[i], (Class<?>) screens[i + 1]);
        // Types 7 and 9 both open MapAgendaStageFragment. Type 2 is checked separately as an
        // outside link. A served row of any other type missing here would give a null screen and
        // fail the drawer test.
        Object[] typed = {1, MapWebViewFragment.class, 3, MapBlankPageFragment.class, 4, MapSectionFragment.class,
                6, MapSectionMenuFragment.class, 7, MapAgendaStageFragment.class, 8, MapPageriMapFragment.class,
                9, MapAgendaStageFragment.class};
        for (int i = 0; i < typed.length; i += 2) TYPED.put((Integer) typed[i], (Class<?>) typed[i + 1]);
    }

    private AppDriver app;

    @Before
    public void startApp() {
        app = new AppDriver();
    }

    @After
    public void stopApp() {
        app.stop();
    }

    /**
     * Every served row that is not a social link has its drawer entry (hidden when it belongs to
     * the bottom bar alone), and selecting it creates its screen's view (a stage row's screen
     * moves on by itself once it has loaded); each screen is then given the time to load, as a
     * user looking at it does.
     */
    @Test
    public void theDrawerOpensTheScreenOfEveryServedEntry() {
        MapNorralixActivity main = app.mainScreen();
        android.view.Menu drawer = ((NavigationView) main.findViewById(R.id.nav_view)).getMenu();
        List<Fragment> opened = new ArrayList<>();
        // The false argument leaves child fragments out, so opened only collects fragments added
        // by the activity's own manager.
        main.getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentViewCreated(FragmentManager fm, Fragment f, View v, Bundle savedInstanceState) {
                opened.add(f);
            }
        }, false);
        int rows = 0;
        // Iterates over the menu rows stored in the app's database, so each drawer entry is
        // checked against the row it was made from.
        for (Menu row : new DAOFactory().createMenuDAOImplem().selectMenu(EventDatabase.getInstance(main), main, 0)) {
            MenuItem item = drawer.findItem(row.getId_nav());
            if (row.getSocial() == 1) {
                // Social rows get no drawer item at all.
                assertNull(row.getTitle(), item);
                continue;
            }
            assertNotNull(row.getTitle(), item);
            // A row with location 1 sits only in the bottom bar and is hidden in the drawer; any
            // other location leaves it visible.
            assertEquals(row.getTitle(), row.getLocation() != 1, item.isVisible());
            // Intents left by the previous row are dropped, so nextStarted below reports only what
            // this selection started.
            drain(app);
            opened.clear();
            main.onNavigationItemSelected(item);
            // Running pending transactions now makes the new fragment create its view before the
            // checks read opened.
            main.getSupportFragmentManager().executePendingTransactions();
            // A type 2 row starts an intent whose data is the row's content and adds no fragment.
            if (row.getType() == 2) {
                assertEquals(row.getContent(), app.nextStarted().getDataString());
                assertTrue(opened.isEmpty());
            } else {
                // A type 0 row picks its screen by content, and any other type by its number. For
                // example, a type 8 row expects MapPageriMapFragment whatever its content holds.
                Class<?> screen = row.getType() == 0 ? SCREENS.get(row.getContent()) : TYPED.get(row.getType());
                assertFalse(row.getTitle(), opened.isEmpty());
                // Only the first created view is compared, since the opened screen may create more
                // afterwards (a stage row's screen moves on by itself).
                assertEquals(row.getTitle(), screen, opened.get(0).getClass());
                rows++;
            }
            // Lets the screen load for a second before the next row is selected.
            app.idle(1000);
        }
        // With 40 content keys and 7 types, 47 non-link rows must have opened a screen.
        assertEquals(SCREENS.size() + TYPED.size(), rows);
        // The two fixed entries that changeEventThenLogOut uses stay visible in the drawer.
        assertTrue(drawer.findItem(R.id.nav_norralix).isVisible());
        assertTrue(drawer.findItem(R.id.nav_change).isVisible());
    }

    /**
     * The bottom bar holds the main row and then the rows placed there (location 1 or 2); a tab
     * opens its screen. The options menu switches the attendees between list and bubbles and opens
     * the search. Back goes to the home screen, and from there leaves the app.
     */
    @Test
    public void bottomBarOptionsAndBackKey() {
        MapNorralixActivity main = app.mainScreen();
        // Drops the intents started while the main screen came up, such as its permission request.
        drain(app);
        AHBottomNavigation bar = main.findViewById(R.id.bottom_navigation);
        // Expected order: the main row first, then the rows with location 1 or 2.
        String[] tabs = {"Home", "Attendees", "Agenda", "Messages", "Notifications"};
        // Matching the child count to the labels means the bar holds no tab beyond these five.
        assertEquals(tabs.length, bar.getChildCount());
        for (int i = 0; i < tabs.length; i++)
            assertNotNull(tabs[i], AppDriver.findText(bar.getChildAt(i), tabs[i]));

        // Index 2 is the Agenda tab, which must both show its fragment and set the activity title.
        bar.getChildAt(2).performClick();
        app.idle(200);
        assertTrue(app.shown() instanceof MapAgendaFragment);
        assertEquals("Agenda", main.getTitle().toString());

        // onOptionsItemSelected only needs the item id, so a RoboMenuItem carrying it is enough to
        // trigger each option.
        main.onOptionsItemSelected(new RoboMenuItem(R.id.change_to_list));
        app.idle(200);
        assertTrue(app.shown() instanceof MapExploreFragment);
        main.onOptionsItemSelected(new RoboMenuItem(R.id.change_to_bubbles));
        app.idle(200);
        assertTrue(app.shown() instanceof MeetmapFragment);
        main.onOptionsItemSelected(new RoboMenuItem(R.id.map_search));
        // The search option starts SearchActivity instead of swapping the shown fragment.
        assertEquals(SearchActivity.class.getName(), app.nextStarted().getComponent().getClassName());

        // The first back, from a screen other than home, returns to home and starts nothing.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        app.idle(200);
        assertTrue(app.shown() instanceof MapHomeFragment);
        assertNull(app.nextStarted());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // A second back, now on home, starts the launcher's home intent, which is how the app is
        // left.
        assertTrue(app.nextStarted().hasCategory(Intent.CATEGORY_HOME));
    }

    /**
     * Changing the event leaves the event and keeps the session; logging out clears the session,
     * after which pushes are no longer shown.
     */
    @Test
    public void changeEventThenLogOut() {
        MapNorralixActivity main = app.mainScreen();
        drain(app);
        android.view.Menu drawer = ((NavigationView) main.findViewById(R.id.nav_view)).getMenu();
        // Changing event finishes the activity and resets the stored event id to 0, while the
        // token stays so no new sign in is needed.
        main.onNavigationItemSelected(drawer.findItem(R.id.nav_change));
        assertTrue(main.isFinishing());
        assertEquals(0, PreferencesNorralix.getIdEvent(main));
        assertFalse(PreferencesNorralix.getToken(main).isEmpty());
        app.next(EventsActivity.class);

        // Picks the event again through the helper in SplashScreenMapActivityTest, then follows
        // splash to a new main screen.
        SplashScreenMapActivityTest.openEvent(app, "Open Energy Conference 2027");
        app.next(SplashScreenMapActivity.class);
        main = app.next(MapNorralixActivity.class);
        drain(app);
        // The drawer is read again from the new activity, because the old one has finished.
        drawer = ((NavigationView) main.findViewById(R.id.nav_view)).getMenu();
        // Logging out clears the token, sets the user id to "0" and the event id to 0, and then
        // opens ContainerMailActivity.
        main.onNavigationItemSelected(drawer.findItem(R.id.nav_norralix));
        assertEquals("", PreferencesNorralix.getToken(main));
        assertEquals("0", PreferencesNorralix.getId(main));
        assertEquals(0, PreferencesNorralix.getIdEvent(main));
        app.next(ContainerMailActivity.class);

        // A board push for event 6607, delivered straight to the receiver service.
        Intent push = new Intent(RuntimeEnvironment.getApplication(), MyGcmPushReceiver.class)
                .putExtra("type", "board").putExtra("message", "New post").putExtra("event", "6607");
        // create runs onCreate, then startCommand hands the intent over with flags 0 and start id
        // 1.
        Robolectric.buildService(MyGcmPushReceiver.class, push).create().startCommand(0, 1);
        // With no session left, the push must not produce any notification.
        assertTrue(shadowOf((NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().isEmpty());
    }

    /** Forgets the screens started so far (the main screen's permission request among them). */
    static void drain(AppDriver app) {
        while (app.nextStarted() != null) ;
    }
}
