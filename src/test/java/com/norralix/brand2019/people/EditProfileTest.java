/*
 * Drives the edit-profile form and checks what the fake server keeps from it. row() finds a
 * field's position by title in the static JoinAdapter.joinArrayList and scrolls the form's
 * RecyclerView so that row is bound. value() reads the same list to see what the form currently
 * holds for a field. stored() reads the field map of user 1001's registration in the event. pick()
 * answers a picker the form started for a result. A row must be fetched again after each scroll or
 * reload, since an older view may have been recycled.
 */
package com.norralix.brand2019.people;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.norralix.brand2019.AppDriver;
import com.norralix.brand2019.DynamicJoin.CountrySelectorActivity;
import com.norralix.brand2019.DynamicJoin.Join;
import com.norralix.brand2019.DynamicJoin.JoinAdapter;
import com.norralix.brand2019.DynamicJoin.OptionSelectorActivity;
import com.norralix.brand2019.MapNorralixActivity;
import com.norralix.brand2019.NorralixTestRunner;
import com.norralix.brand2019.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

/** Editing my profile: the event's profile fields with their pickers, a photo and a PDF. */
@RunWith(NorralixTestRunner.class)
public class EditProfileTest {

    /**
     * A new driver is built before each test and stopped after it.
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

    /** The form's row for the field with that title, scrolled to. */
    private View row(MapNorralixActivity main, String title) {
        RecyclerView form = main.findViewById(R.id.recycler_view_dynamic_profile);
        // If no field has that title, at stays -1, no holder is found and the call below throws.
        // With duplicate titles, the last match wins.
        int at = -1;
        for (int i = 0; i < JoinAdapter.joinArrayList.size(); i++)
            if (JoinAdapter.joinArrayList.get(i).getTitle().equals(title)) at = i;
        form.scrollToPosition(at);
        // Pausing lets the scroll lay out and bind the row. findViewHolderForAdapterPosition only
        // returns holders that are currently bound.
        app.idle(100);
        return form.findViewHolderForAdapterPosition(at).itemView;
    }

    private String value(String title) {
        // Returns null when no field has that title. The waits call "Ana".equals(value(...)), so a
        // form that has not loaded yet just reads as false.
        for (Join join : JoinAdapter.joinArrayList) if (join.getTitle().equals(title)) return join.getValue();
        return null;
    }

    private JsonObject stored() {
        // Takes the first registration of user 1001 in AppDriver.EVENT and returns its "fields"
        // object. get(0) throws if there is no such registration.
        return app.server.store().where("registrations", r -> r.get("user").getAsInt() == 1001 && r.get("event").getAsInt() == AppDriver.EVENT)
                .get(0).getAsJsonObject().getAsJsonObject("fields");
    }

    /** The options a selector shows as chosen (a white chip whose text is not white). */
    private List<String> marked(OptionSelectorActivity selector) {
        // Every chip in the selector's list is inspected. A chip counts as chosen when its text
        // colour is anything but white.
        RecyclerView chips = selector.findViewById(R.id.recycler_filter_tag);
        List<String> marked = new ArrayList<>();
        for (int i = 0; i < chips.getAdapter().getItemCount(); i++) {
            TextView chip = chips.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.joinOptionFilter);
            if (chip.getCurrentTextColor() != Color.WHITE) marked.add(chip.getText().toString());
        }
        return marked;
    }

    /** Returns what the picker the form started (for a result) hands back. */
    private void pick(MapNorralixActivity main, Intent data) {
        Intent started = app.nextStarted();
        // The started intent is passed back with RESULT_OK, so the form's result handler sees the
        // same request it made. The pause then lets it process the returned data.
        shadowOf(main).receiveResult(started, Activity.RESULT_OK, data);
        app.idle(200);
    }

    /**
     * Text, a single option, several options, a country, a date, a photo from the gallery and a
     * PDF are edited and saved; the server keeps them (the photo becomes my picture) and the form
     * shows them again after the event is loaded anew.
     */
    @Test
    public void fieldsPhotoAndPdfSavedAndShownAgain() throws Exception {
        MapNorralixActivity main = app.mainScreen();
        // Camera permission is granted so the photo row can offer its choices without a permission
        // prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        app.openMenu("edit_profile");
        app.waitUntil("the form", () -> "Ana".equals(value("Name")));

        ((EditText) row(main, "Position").findViewById(R.id.item_join_edit)).setText("Programme Director");

        row(main, "Main interest").performClick();
        app.next(OptionSelectorActivity.class);
        app.clickText("Storage");
        PeopleScreens.backWithResult(app);
        // The field keeps the chosen option's id, not its label.
        assertEquals("13", value("Main interest"));

        row(main, "Sectors").performClick();
        OptionSelectorActivity sectors = app.next(OptionSelectorActivity.class);
        app.clickText("Research");
        app.clickText("Public sector");
        PeopleScreens.menu(app, sectors, R.id.filter_attendee);
        PeopleScreens.backWithResult(app);
        // Several choices are stored as their ids joined by commas with no spaces, in the order
        // seen here.
        assertEquals("1022,1024", value("Sectors"));

        row(main, "Country").performClick();
        app.next(CountrySelectorActivity.class);
        app.type(R.id.country_selector_search, "portu");
        app.clickText("Portugal");
        PeopleScreens.backWithResult(app);

        row(main, "Available from").performClick();
        DatePickerDialog date = (DatePickerDialog) app.dialog();
        // DatePicker months count from zero, so month 4 is May and the form must write month 05.
        date.updateDate(2027, 4, 12);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        app.idle(100);
        assertEquals("2027-05-12", value("Available from"));

        Bitmap picture = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.rgb(42, 111, 151));
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri gallery = Uri.parse("content://media/external/images/media/77");
        // The content resolver will serve these PNG bytes for the gallery URI, so the form reads a
        // real image when it opens that URI.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(gallery, new ByteArrayInputStream(png.toByteArray()));
        row(main, "Photo").findViewById(R.id.item_join_photo).performClick();
        AlertDialog choice = (AlertDialog) app.dialog();
        // Picks the second entry of the photo choice dialog. The test then answers it with a
        // content URI, as a gallery would.
        choice.getListView().performItemClick(null, 1, 1);
        pick(main, new Intent().setData(gallery));

        File pdf = File.createTempFile("cv-ana", ".pdf");
        // The file holds only this short text. The upload is later compared byte for byte, after
        // Base64 decoding.
        Files.write(pdf.toPath(), "%PDF-1.4 Ana Ribeiro CV".getBytes(StandardCharsets.US_ASCII));
        row(main, "CV").performClick();
        pick(main, new Intent().setData(Uri.fromFile(pdf)));
        // After a file is picked, the row shows the file's name.
        assertEquals(pdf.getName(), ((TextView) row(main, "CV").findViewById(R.id.item_join_value)).getText().toString());

        PeopleScreens.menu(app, main, R.id.menu_save_edit_profile);
        // The wait is on the key the CV's address is stored under. The whole field object is then
        // read once.
        app.waitUntil("the fields kept", () -> stored().has("1027"));
        JsonObject fields = stored();
        // Stored fields are keyed by numeric ids, not titles. Each assertion pairs a key with the
        // value entered above.
        assertEquals("Programme Director", fields.get("4").getAsString());
        assertEquals("13", fields.get("5").getAsString());
        assertEquals("1022,1024", fields.get("1020").getAsString());
        assertEquals("Portugal", fields.get("1025").getAsString());
        assertEquals("2027-05-12", fields.get("1026").getAsString());
        String photoUrl = fields.get("9").getAsString();
        // The photo's address also becomes user 1001's img.
        assertEquals(photoUrl, app.server.store().findById("users", 1001).get("img").getAsString());
        byte[] jpeg = Base64.getDecoder().decode(app.server.store().where("profile_photos", p -> p.get("url").getAsString().equals(photoUrl))
                .get(0).getAsJsonObject().get("data").getAsString());
        // The PNG given to the form was uploaded as JPEG: its data begins with the JPEG
        // start-of-image marker, FF D8.
        assertTrue(jpeg[0] == (byte) 0xFF && jpeg[1] == (byte) 0xD8);
        String cvUrl = fields.get("1027").getAsString();
        assertEquals("%PDF-1.4 Ana Ribeiro CV", new String(Base64.getDecoder().decode(app.server.store()
                .where("profile_files", f -> f.get("url").getAsString().equals(cvUrl)).get(0).getAsJsonObject().get("data").getAsString()), StandardCharsets.US_ASCII));

        MapNorralixActivity again = app.reload();
        app.openMenu("edit_profile");
        app.waitUntil("the form", () -> "Programme Director".equals(value("Position")));
        assertEquals("Programme Director", ((EditText) row(again, "Position").findViewById(R.id.item_join_edit)).getText().toString());
        assertEquals("Portugal", ((TextView) row(again, "Country").findViewById(R.id.item_join_value)).getText().toString());
        assertEquals("2027-05-12", ((TextView) row(again, "Available from").findViewById(R.id.item_join_value)).getText().toString());
        // After reloading, the CV row shows only the last path segment of the stored address. For
        // example, ".../files/a.pdf" is shown as "a.pdf".
        assertEquals(cvUrl.substring(cvUrl.lastIndexOf('/') + 1), ((TextView) row(again, "CV").findViewById(R.id.item_join_value)).getText().toString());
        assertEquals(photoUrl, value("Photo"));
        assertTrue(AppDriver.findText(row(again, "Main interest"), "Storage") != null);
        // Its selector marks Storage (13) only, not Efficiency (1) or Heat (3), whose ids are its digits.
        row(again, "Main interest").performClick();
        assertEquals(Arrays.asList("Storage"), marked(app.next(OptionSelectorActivity.class)));
    }

    /** A required field left empty stops the save with a message; nothing is sent. */
    @Test
    public void emptyRequiredFieldIsRefused() {
        MapNorralixActivity main = app.mainScreen();
        app.openMenu("edit_profile");
        // Waits for the loaded values first, so the edits below are made on a filled form.
        app.waitUntil("the form", () -> "Helio Grid".equals(value("Company")));
        ((EditText) row(main, "Company").findViewById(R.id.item_join_edit)).setText("");
        ((EditText) row(main, "Position").findViewById(R.id.item_join_edit)).setText("Programme Director");
        PeopleScreens.menu(app, main, R.id.menu_save_edit_profile);
        // The save is stopped by a dialog whose message is the complete_fields string.
        assertEquals(main.getString(R.string.complete_fields),
                ((TextView) app.dialog().findViewById(android.R.id.message)).getText().toString());
        // Pauses so that any request sent anyway would have reached the server. Key 4, the
        // Position value typed before saving, must be absent, and so must key 3.
        app.idle(500);
        assertTrue(!stored().has("4") && !stored().has("3"));
    }
}
