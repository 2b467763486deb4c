/*
 * Drives the photo galleries through an AppDriver: the galleries list and its pull-to-refresh, a
 * gallery's photos in the feed and square adapters, a photo's detail page with like and unlike,
 * the zoom screen, one event's ranking screen and the add-photo flow. Shared helpers open the
 * "Opening day" gallery once its 3 stored photos are listed, find the detail page showing a given
 * description, and count likes stored on the driver's server. The like and upload checks wait on
 * both the server store and the screen, so a pass shows that the request reached the server and
 * the answer reached the view.
 */
package com.norralix.brand2019.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.JsonObject;
import com.norralix.brand2019.AddPhotoActivity;
import com.norralix.brand2019.AppDriver;
import com.norralix.brand2019.MapRankingPhotos;
import com.norralix.brand2019.NorralixTestRunner;
import com.norralix.brand2019.R;
import com.norralix.brand2019.content.Content;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

/** Galleries, their photos in both views, likes, zoom, adding a photo and the ranking. */
@RunWith(NorralixTestRunner.class)
public class GalleryTest {

    /**
     * Description matched by the page helper to find the liked photo's detail page.
     */
    private static final String KEYNOTE = "The keynote stage before the doors opened";

    private AppDriver app;

    @Before
    public void setUp() {
        app = new AppDriver();
    }

    @After
    public void tearDown() {
        app.stop();
    }

    /**
     * Opens the gallery menu and waits for its 2 galleries, then opens one by name. It returns
     * that gallery's activity once the photo list holds the 3 stored photos, so callers must
     * already be on the main screen.
     */
    private GalleryActivity openingDay() {
        RecyclerView galleries = app.openMenu("gallery").getView().findViewById(R.id.listMapGallery);
        app.waitUntil("two galleries", () -> galleries.getAdapter().getItemCount() == 2);
        app.clickText("Opening day");
        GalleryActivity gallery = app.next(GalleryActivity.class);
        app.waitUntil("the stored photos", () -> photos(gallery).getAdapter().getItemCount() == 3);
        return gallery;
    }

    /**
     * Looked up on each call because tests read its adapter after the view mode changes, so no
     * adapter is kept.
     */
    private static RecyclerView photos(Activity gallery) {
        return gallery.findViewById(R.id.listPhotos);
    }

    /** A pull to refresh on the photos. */
    private void pull(Activity gallery) {
        AppDriver.pull(gallery.findViewById(R.id.refreshPhotos));
        // Half a second of idle time for the refresh request and the list update, since callers
        // assert right after.
        app.idle(500);
    }

    /** The detail page showing that photo. */
    private View page(DetailPhotoActivity detail, String desc) {
        // A one-element array, because the lambda can only capture effectively final locals but
        // must hand back the found view.
        View[] found = new View[1];
        app.waitUntil("the photo's page", () -> {
            // Scans every fragment on each poll. Page views may not exist yet, hence the null
            // check, and if several pages match, the last one scanned is kept.
            for (Fragment f : detail.getSupportFragmentManager().getFragments())
                if (f.getView() != null && AppDriver.findText(f.getView(), desc) != null) found[0] = f.getView();
            return found[0] != null;
        });
        return found[0];
    }

    private static String likes(View page) {
        return ((TextView) page.findViewById(R.id.detailphotoLikeText)).getText().toString();
    }

    private int likesOf(int user) {
        // Counts stored like rows for one user on photo 7411, the photo liked in
        // photosLikeAndZoom: 1 after a like, 0 after it is taken back.
        return app.server.store().where("photo_likes", l -> l.get("user").getAsInt() == user && l.get("photo").getAsInt() == 7411).size();
    }

    /**
     * The galleries list answers a pull and stops its indicator, ready for the next pull; feed and
     * square views with the server's photos; a like and unlike counted, and the zoom.
     */
    @Test
    public void photosLikeAndZoom() throws Exception {
        app.mainScreen();
        SwipeRefreshLayout galleries = app.openMenu("gallery").getView().findViewById(R.id.refresh_gallery);
        // After the pull the indicator must stop and the layout stay enabled, or the next pull
        // could not start.
        AppDriver.pull(galleries);
        app.waitUntil("the galleries refreshed", () -> !galleries.isRefreshing());
        assertTrue(galleries.isEnabled());
        GalleryActivity gallery = openingDay();
        assertTrue(photos(gallery).getAdapter() instanceof PhotosGalleryAdapter);
        // The swap item changes the feed adapter for the square one, and the pull reloads the same
        // 3 photos into it.
        shadowOf(gallery).clickMenuItem(R.id.icon_swap_view);
        pull(gallery);
        assertTrue(photos(gallery).getAdapter() instanceof PhotosGalleryAdapterCuadrado);
        assertEquals(3, photos(gallery).getAdapter().getItemCount());

        // The third row is opened, and its page is then found by its description, not by position.
        photos(gallery).getChildAt(2).performClick();
        DetailPhotoActivity detail = app.next(DetailPhotoActivity.class);
        View page = page(detail, KEYNOTE);
        assertEquals("2 likes", likes(page));
        page.findViewById(R.id.detailphotoLike).performClick();
        // Worked case: the page shows 2 likes, and one tap stores a like row for user 1001 and
        // raises the label to 3. A second tap removes the row and the label falls back to 2.
        app.waitUntil("the like counted", () -> likesOf(1001) == 1 && "3 likes".equals(likes(page)));

        page.findViewById(R.id.detailphotoLike).performClick();
        app.waitUntil("the like taken back", () -> likesOf(1001) == 0 && "2 likes".equals(likes(page)));

        // Only checks that tapping the image starts the zoom activity next.
        page.findViewById(R.id.detailPhotoImage).performClick();
        app.next(DetailPhotoZoomActivity.class);
    }

    /**
     * The gallery of event 5187 shows its ranking item: the event's photos ordered by their likes,
     * with their authors; a ranked photo opens and takes a like.
     */
    @Test
    @Config(qualifiers = "h1600dp") // the event list shows that past event, its last, without scrolling
    public void rankingByLikesInEvent5187() {
        // Signs in with the driver's account to the named event, whose gallery list holds one
        // gallery.
        app.mainScreen(AppDriver.MAIL, AppDriver.PASSWORD, "Storage Photo Walk 2026");
        RecyclerView galleries = app.openMenu("gallery").getView().findViewById(R.id.listMapGallery);
        app.waitUntil("the gallery", () -> galleries.getAdapter().getItemCount() == 1);
        app.clickText("Photo contest");
        GalleryActivity gallery = app.next(GalleryActivity.class);
        app.waitUntil("the stored photos", () -> photos(gallery).getAdapter().getItemCount() == 3);
        Content.tapMenu(gallery, R.id.icon_ranking_gallery);
        MapRankingPhotos ranking = app.next(MapRankingPhotos.class);
        RecyclerView ranked = ranking.findViewById(R.id.recycler_view_ranking_gallery);
        // Also waits on getChildCount, since getChildAt below reads only rows that have been laid
        // out.
        app.waitUntil("the ranked photos", () -> ranked.getAdapter().getItemCount() == 3 && ranked.getChildCount() == 3);
        String[] authors = {"Lina Okafor", "Sofia Lindqvist", "Tom Becker"};
        for (int i = 0; i < 3; i++) {
            assertEquals(authors[i], ((TextView) ranked.getChildAt(i).findViewById(R.id.leader_name)).getText().toString());
            // Rows run in descending likes, and row i shows 3 - i: 3, 2, 1 from the top.
            assertEquals(String.valueOf(3 - i), ((TextView) ranked.getChildAt(i).findViewById(R.id.leader_points)).getText().toString());
        }
        ranked.getChildAt(0).performClick();
        View first = page(app.next(DetailPhotoActivity.class), "Flow battery hall at dawn");
        first.findViewById(R.id.detailphotoLike).performClick();
        // The top photo, id 7512, had 3 like rows; the tap stores a fourth and the label must read
        // 4.
        app.waitUntil("the like counted", () -> app.server.store().where("photo_likes", l -> l.get("photo").getAsInt() == 7512).size() == 4
                && "4 likes".equals(likes(first)));
    }

    /** Sending needs a photo; a picked one is uploaded, shown first in the gallery and served to the next refresh. */
    @Test
    public void addPhotoToGallery() throws Exception {
        app.mainScreen();
        GalleryActivity gallery = openingDay();
        shadowOf(gallery).clickMenuItem(R.id.icon_add_photo);
        // Peeks without taking the intent that started the add screen, so the gallery can later be
        // handed the add screen's result for that same intent.
        Intent addIntent = shadowOf(gallery).peekNextStartedActivity();
        AddPhotoActivity add = app.next(AddPhotoActivity.class);
        // Sending before a photo is picked must only show the required-photo toast.
        app.click(R.id.add_photo_send);
        assertEquals(add.getString(R.string.required_photo), ShadowToast.getTextOfLatestToast());

        app.click(R.id.add_photo_choose);
        // The picture dialog's second item, the photo library.
        ((androidx.appcompat.app.AlertDialog) app.dialog()).getListView().performItemClick(null, 1, 1);
        Intent pick = shadowOf(add).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // A blank 64 by 48 image is encoded to PNG bytes and registered with the shadow content
        // resolver under a content URI. It is then returned as the pick result, so the add screen
        // reads it as the chosen photo.
        BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        Uri picked = Uri.parse("content://media/external/images/media/7");
        shadowOf(add.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(png.toByteArray()));
        shadowOf(add).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        ((EditText) add.findViewById(R.id.add_photo_description)).setText("Solar roof tour");
        app.click(R.id.add_photo_send);
        app.waitUntil("the photo added", add::isFinishing);
        // The first stored photo of user 1001 must carry the typed description and non-empty image
        // data.
        JsonObject stored = app.server.store().where("photos", p -> p.get("user").getAsInt() == 1001).get(0).getAsJsonObject();
        assertEquals("Solar roof tour", stored.get("description").getAsString());
        assertTrue(stored.get("data").getAsString().length() > 0);

        // The gallery gets the add screen's result code and data as if the add screen had
        // returned, then back closes the add screen.
        shadowOf(gallery).receiveResult(addIntent, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        app.back();
        // The new photo must lead the list: 4 rows, and the first row shows the uploading
        // account's name.
        app.waitUntil("the photo first in the gallery", () -> photos(gallery).getAdapter().getItemCount() == 4
                && AppDriver.findText(photos(gallery).getChildAt(0), "Ana Ribeiro") != null);
        // After a pull the server's list also gives 4, so the new photo is not shown twice.
        pull(gallery);
        assertEquals(4, photos(gallery).getAdapter().getItemCount());
    }
}
