/*
 * Drives the QR game through the running app. Opening the game menu builds two child fragments,
 * the first listing the objects and the second the wall, and game waits for both to load before a
 * test touches them. Scanning goes through ShadowDetector, which feeds a code to the processor the
 * scan screen registered. The answer then comes back as a dialog. Each test checks that dialog's
 * texts and the rows the fake server keeps in qr_scans for user 1001.
 */
package com.norralix.brand2019.GameQR;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.norralix.brand2019.AppDriver;
import com.norralix.brand2019.NorralixTestRunner;
import com.norralix.brand2019.R;
import com.norralix.brand2019.ShadowDetector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

/** The QR objects, scanning them and the wall of those who found them all. */
@RunWith(NorralixTestRunner.class)
@Config(shadows = ShadowDetector.class)
public class GameQRTest {

    private AppDriver app;

    @Before
    public void setUp() {
        app = new AppDriver();
    }

    @After
    public void tearDown() {
        app.stop();
    }

    /** The game's two tabs: the objects, and the wall once it lists that many. */
    private Fragment game(int onWall) {
        Fragment game = app.openMenu("game_qr");
        // Child fragment 0 holds the objects and child 1 holds the wall, so these indexes depend
        // on the order in which the game fragment adds its tabs.
        View objects = game.getChildFragmentManager().getFragments().get(0).getView();
        ListView wall = game.getChildFragmentManager().getFragments().get(1).getView().findViewById(R.id.list_view_wall);
        app.waitUntil("the QR objects", () -> AppDriver.findText(objects, "Storage lab") != null);
        // The wait needs the exact row count, not just an adapter, so a caller can tell the wall
        // before a completion from the one after it: 2 rows at the start, 3 once this account has
        // finished.
        app.waitUntil("the wall", () -> wall.getAdapter() != null && wall.getAdapter().getCount() == onWall);
        return game;
    }

    /** Hands the scan screen's own detection callback a code; returns the result dialog. */
    private Dialog scan(String code) {
        ShadowDetector.scan(code);
        // The dialog is fetched by a view id the result dialog contains, after the detection
        // callback has run.
        return app.dialog(R.id.export_leads_text);
    }

    private static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    /** Scanning the two missing objects (one opens its link) completes the game and puts the account on the wall. */
    @Test
    public void scanRemainingObjectsCompletesTheGame() {
        app.mainScreen();
        Fragment game = game(2);
        game.getChildFragmentManager().getFragments().get(0).getView().findViewById(R.id.scan_metamorfosis).performClick();
        app.next(GameQRScanActivity.class);

        // This object has a link, so the scan also starts GameQROpenUrl, which must be closed with
        // back before the dialog's button can be pressed.
        Dialog found = scan("OEC27-STORAGE-7502");
        assertEquals("Storage lab", text(found, R.id.export_leads_title_text));
        GameQROpenUrl page = app.next(GameQROpenUrl.class);
        assertEquals("https://openenergy.example/storage-lab", shadowOf((android.webkit.WebView) page.findViewById(R.id.web_view_game_qr)).getLastLoadedUrl());
        app.back();
        found.findViewById(R.id.export_leads_button_no).performClick();

        // The second missing object has no link, so its dialog is answered at once, and finishing
        // the game then raises the congratulations dialog.
        assertEquals("Wind corner", text(scan("OEC27-WIND-7503"), R.id.export_leads_title_text));
        app.dialog().findViewById(R.id.export_leads_button_no).performClick();
        app.dialog(R.id.congratulations_button_ok).findViewById(R.id.congratulations_button_ok).performClick();
        // The fixture already holds one scan for this user (see the other test), so the two new
        // scans make 3 rows.
        assertEquals(3, app.server.store().where("qr_scans", s -> s.get("user").getAsInt() == 1001).size());

        app.back();
        // Reopening the game waits for the wall to hold 3 rows, one more than at the start.
        ListView wall = game(3).getChildFragmentManager().getFragments().get(1).getView().findViewById(R.id.list_view_wall);
        app.waitUntil("the account on the wall", () -> AppDriver.findText(wall, "Ana Ribeiro") != null);
    }

    /** The server's answers for a code no object has and for one already scanned. */
    @Test
    public void invalidAndAlreadyScannedCodes() {
        app.mainScreen();
        game(2).getChildFragmentManager().getFragments().get(0).getView().findViewById(R.id.scan_metamorfosis).performClick();
        GameQRScanActivity scanner = app.next(GameQRScanActivity.class);

        Dialog invalid = scan("NOT-A-GAME-CODE");
        assertEquals(scanner.getString(R.string.qr_invalid), text(invalid, R.id.export_leads_text));
        invalid.findViewById(R.id.export_leads_button_no).performClick();
        assertEquals(scanner.getString(R.string.qr_already_scanned), text(scan("OEC27-SOLAR-7501"), R.id.export_leads_text));
        // Neither the unknown code nor the repeated one adds a row, so the count stays at the
        // fixture's single scan.
        assertEquals(1, app.server.store().where("qr_scans", s -> s.get("user").getAsInt() == 1001).size());
    }
}
