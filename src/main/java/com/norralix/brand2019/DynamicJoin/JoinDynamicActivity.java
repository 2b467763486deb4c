/*
 * Loads the event's join fields from the server, shows them in a RecyclerView through JoinAdapter,
 * and posts the filled values back to join the event. onCreate resolves the token and the Meetmap,
 * wires the adapter callbacks and calls getFields. parseFields rebuilds joinArrayList, which the
 * adapter callbacks, the activity-result handlers and the LinkedIn fill all change in place before
 * calling notifyDataSetChanged. Pickers for photos, PDFs, options, countries and LinkedIn are
 * started for a result, and onActivityResult routes each request code back to its Join, found
 * through id_photo_selected, id_file or the returned Join's id. sendJoin validates and serialises
 * the list; parseJoin then stores language, networking and state and moves on.
 */
package com.norralix.brand2019.DynamicJoin;

import android.Manifest;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.github.ybq.android.spinkit.SpinKitView;
import com.norralix.brand2019.JoinLinkedin;
import com.norralix.brand2019.PendingActivity;
import com.norralix.brand2019.R;
import com.norralix.brand2019.SplashScreenActivity;
import com.norralix.brand2019.SplashScreenMapActivity;
import com.norralix.brand2019.api.PreferencesApp;
import com.norralix.brand2019.api.PreferencesNorralix;
import com.norralix.brand2019.dao.DAOFactory;
import com.norralix.brand2019.model.Meetmap;
import com.norralix.brand2019.singleton.VolleySingleton;
import com.norralix.brand2019.sqlite.EventDatabase;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Join form of the current event: its dynamic fields shown at join (field_get_event), filled in
 * like the edit-profile screen and sent with attendee_join. An accepted attendee enters the event,
 * the others wait in PendingActivity. The optional "token" extra is the session to join with.
 */
public class JoinDynamicActivity extends AppCompatActivity {

    private static final String URL = "https://api.events.example/api/index.php";
    /**
     * Request codes given to startActivityForResult and matched in onActivityResult; they must
     * stay distinct from one another and from the permission code 999, or a result would reach the
     * wrong branch.
     */
    private final int CAMERA = 3333;
    private final int GALLERY = 4444;
    private final int COUNTRY = 5555;
    private final int OPTION = 6666;
    private final int FILE_PDF = 1234;
    private final int LINKEDIN = 222;

    /**
     * Sent with both server requests. An empty-string extra counts as missing, so the stored token
     * is used in that case too.
     */
    private String token;
    /**
     * Event settings read from the local database in onCreate. Its LinkedIn autocomplete flag
     * decides whether the LinkedIn row is offered, and its terms flag decides whether acceptance
     * is checked in sendJoin.
     */
    private Meetmap meetmap;
    /**
     * Backing list shared with JoinAdapter. It is cleared and refilled in place so the adapter
     * keeps the same reference, and after parsing its last element is the submit-button row.
     */
    private final ArrayList<Join> joinArrayList = new ArrayList<>();
    private JoinAdapter joinAdapter;
    private SpinKitView spinKitView;
    private ProgressDialog PD;
    /**
     * Updated by the adapter's checkbox callback; sendJoin reads it only when the event's terms
     * text is activated.
     */
    private boolean accepted = false;
    /**
     * Ids of the Join that started the pending photo or PDF pick. The result arrives later in
     * onActivityResult, which applies it to that field.
     */
    private int id_photo_selected, id_file;
    /**
     * Temp file the camera writes into. It is saved in onSaveInstanceState and restored in
     * onCreate, so a recreated activity can still read the capture.
     */
    private String mCurrentPhotoPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_join_dynamic);
        if (savedInstanceState != null)
            mCurrentPhotoPath = savedInstanceState.getString("photo_path");

        token = getIntent().getStringExtra("token");
        if (token == null || token.equals(""))
            token = PreferencesNorralix.getToken(this);

        meetmap = new DAOFactory().createMeetmapDAO().selectMeetmapById(EventDatabase.getInstance(this), PreferencesNorralix.getIdEvent(this));

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(PreferencesNorralix.getTitleEvent(this));
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(PreferencesNorralix.getColor(this)));
        }

        PD = new ProgressDialog(this);
        PD.setTitle(getResources().getString(R.string.app_name));
        PD.setMessage("Sending...");
        PD.setCancelable(false);

        spinKitView = findViewById(R.id.spin_kit_join);
        RecyclerView recyclerView = findViewById(R.id.recycler_join_dynamic);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        // 1 only when the app-wide LinkedIn flag is on and the event's autocomplete_linkedin is 1,
        // otherwise 0. meetmap must be non-null at this point.
        int linkedin = SplashScreenActivity.LINKEDIN_ACTIVATED && meetmap.getAutocomplete_linkedin() == 1 ? 1 : 0;
        // Every row action comes back through this listener, which either opens a screen for a
        // result or edits the Join in place.
        joinAdapter = new JoinAdapter(linkedin, meetmap, this, joinArrayList, 1, 0, new JoinAdapter.OnItemClickListener() {
            @Override
            public void onOptionSelected(Join join) {
                openOptions(join);
            }

            @Override
            public void onMultiChoiceSelected(Join join) {
                // Multi-choice fields open the same selector screen as single options; the
                // returned Join carries the selection back to onActivityResult.
                openOptions(join);
            }

            @Override
            public void onCheckboxListener(boolean accept) {
                accepted = accept;
            }

            @Override
            public void onLinkedinClick() {
                startActivityForResult(new Intent(getApplicationContext(), JoinLinkedin.class), LINKEDIN);
            }

            @Override
            public void onItemClick(Join join, ImageView imageView) {
                // The id is stored before the permission check because the picture arrives later,
                // through onRequestPermissionsResult and then onActivityResult.
                id_photo_selected = join.getId();
                // Without camera permission this asks with code 999, and the dialog opens only if
                // that request is granted.
                if (ContextCompat.checkSelfPermission(JoinDynamicActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
                    ActivityCompat.requestPermissions(JoinDynamicActivity.this, new String[]{Manifest.permission.CAMERA}, 999);
                else
                    showPictureDialog();
            }

            @Override
            public void onButtonClick(ArrayList<Join> joins) {
                sendJoin(joins);
            }

            @Override
            public void onItemRotate(CircleImageView image, Bitmap bitmapChange, int from, Join join) {
                // Only a photo picked here can be rotated; each tap turns it 90 degrees clockwise.
                if (from != 1 || bitmapChange == null)
                    return;
                // Rotating by 90 degrees swaps the dimensions, so an 800x600 bitmap becomes
                // 600x800. The filter flag passed as true smooths the resampling.
                Matrix matrix = new Matrix();
                matrix.postRotate(90f);
                Bitmap rotated = Bitmap.createBitmap(bitmapChange, 0, 0, bitmapChange.getWidth(), bitmapChange.getHeight(), matrix, true);
                image.setImageBitmap(rotated);
                join.setBitmap(rotated);
                // The value is re-encoded so the rotated image, not the earlier one, is what
                // sendJoin posts.
                join.setValue(bitMapToString(rotated));
            }

            @Override
            public void uploadFile(Join join) {
                // Remembered so the PDF chosen in the chooser is stored on this field in
                // onActivityResult.
                id_file = join.getId();
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("application/pdf");
                startActivityForResult(Intent.createChooser(intent, "Select File"), FILE_PDF);
            }

            @Override
            public void onDatePicker(Join join) {
                Calendar c = Calendar.getInstance();
                new DatePickerDialog(JoinDynamicActivity.this, (view, year, month, day) -> {
                    // DatePicker months are zero-based, hence month + 1; picking month index 2,
                    // day 5 gives year-03-05. Locale.US keeps the digits ASCII.
                    join.setValue(year + "-" + String.format(Locale.US, "%02d", month + 1) + "-" + String.format(Locale.US, "%02d", day));
                    joinAdapter.notifyDataSetChanged();
                }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
            }

            @Override
            public void onCountrySelected(Join join) {
                Intent intent = new Intent(getApplicationContext(), CountrySelectorActivity.class);
                // The Join is passed as a serializable extra and comes back with the same id,
                // which is how onActivityResult finds the row.
                intent.putExtra("join", join);
                startActivityForResult(intent, COUNTRY);
            }
        });
        recyclerView.setAdapter(joinAdapter);

        getFields();
    }

    private void openOptions(Join join) {
        Intent intent = new Intent(this, OptionSelectorActivity.class);
        intent.putExtra("join", join);
        startActivityForResult(intent, OPTION);
    }

    private void getFields() {
        // The spinner stays visible until one of the two callbacks hides it.
        spinKitView.setVisibility(View.VISIBLE);
        StringRequest request = new StringRequest(Request.Method.POST, URL, response -> {
            spinKitView.setVisibility(View.GONE);
            try {
                parseFields(response);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }, error -> {
            spinKitView.setVisibility(View.GONE);
            // On a network error the user can retry, which sends the same request again, or
            // cancel, which closes the activity.
            new AlertDialog.Builder(this)
                    .setCancelable(false)
                    .setTitle(getResources().getString(R.string.try_again_title))
                    .setMessage(getResources().getString(R.string.try_again_message))
                    .setPositiveButton(getResources().getString(R.string.try_again_yes), (dialog, which) -> getFields())
                    .setNegativeButton(getResources().getString(R.string.cancel), (dialog, which) -> finish())
                    .show();
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Volley sends these as form parameters; lang is the device's language code.
                Map<String, String> params = new HashMap<>();
                params.put("action", "field_get_event");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getApplicationContext())));
                params.put("token", token);
                params.put("lang", Locale.getDefault().getLanguage());
                params.put("os", "android");
                return params;
            }
        };
        VolleySingleton.getInstance(this).addToRequestQueue(request);
    }

    /**
     * Keeps the fields asked at join (at_join 1), with the same defaults as the event load in
     * SplashScreenMapActivity, and ends the form with the submit row.
     */
    private void parseFields(String response) throws JSONException {
        JSONObject jsonResponse = new JSONObject(response);
        // When error is non-zero the loop is skipped, so the list ends up holding only the submit
        // row.
        int error = jsonResponse.getInt("error");
        jsonResponse.getString("error_name");
        // Cleared first so that a retry does not duplicate the fields.
        joinArrayList.clear();
        if (error == 0) {
            JSONArray results = jsonResponse.getJSONArray("results");
            for (int i = 0; i < results.length(); i++) {
                JSONObject item = results.getJSONObject(i);
                // Fields not meant for the join form are skipped. The kept ones get at_join set to
                // 1 below.
                if (item.getInt("at_join") != 1)
                    continue;
                Join join = new Join();
                join.setId(item.getInt("id"));
                join.setTitle(item.getString("title"));
                join.setType(item.getInt("type"));
                join.setRef(item.getString("ref"));
                join.setPlaceholder(item.getString("placeholder"));
                join.setRequired(item.getInt("required"));
                join.setIs_filter(item.getInt("is_filter"));
                join.setIs_main(item.getInt("is_main"));
                join.setValue(item.getString("value"));
                join.setAt_join(1);
                join.setAt_edit_profile(item.getInt("at_edit_profile"));
                join.setAt_profile(item.getInt("at_profile"));

                // Server options are added first; for networking the No and Yes options are
                // appended after them.
                JSONArray options = item.getJSONArray("options");
                for (int j = 0; j < options.length(); j++) {
                    JSONObject o = options.getJSONObject(j);
                    JoinOption option = new JoinOption();
                    option.setId(o.getInt("id"));
                    option.setValue(o.getString("value"));
                    option.setColor(o.getString("color"));
                    join.getJoinOptions().add(option);
                }
                // Networking is a No (2) / Yes (1) choice, Yes by default.
                if (join.getRef().equals("networking")) {
                    JoinOption no = new JoinOption();
                    no.setId(2);
                    no.setValue(getResources().getString(R.string.no));
                    JoinOption yes = new JoinOption();
                    yes.setId(1);
                    yes.setValue(getResources().getString(R.string.yes));
                    join.getJoinOptions().add(no);
                    join.getJoinOptions().add(yes);
                    // Networking is forced to the option type, whatever type the server sent.
                    join.setType(JoinAdapter.TYPE_OPTION);
                    if (join.getValue().equals(""))
                        join.setValue("1");
                }
                // An empty checkbox value becomes "0", so a required checkbox counts as unfilled
                // in sendJoin until it is checked.
                if (join.getType() == JoinAdapter.TYPE_CHECK && join.getValue().equals(""))
                    join.setValue("0");
                joinArrayList.add(join);
            }
        }
        // The submit row carries no server data; sendJoin skips it by its type.
        Join button = new Join();
        button.setType(JoinAdapter.TYPE_BUTTON);
        joinArrayList.add(button);
        joinAdapter.notifyDataSetChanged();
    }

    /**
     * Same rules as the profile: required fields first, then the terms; photos and files are sent
     * as base64, other fields only when filled in.
     */
    private void sendJoin(ArrayList<Join> joins) {
        // Fields are checked in list order. The first unfilled required field stops the send with
        // an alert, so nothing is posted.
        JSONArray fields = new JSONArray();
        try {
            for (Join join : joins) {
                if (join.getType() == JoinAdapter.TYPE_BUTTON)
                    continue;
                // True when a PDF was picked on this screen. For file fields, its base64 then
                // replaces the stored value as what is sent.
                boolean newFile = !join.getPdf_file_base_64().equals("");
                String value = join.getType() == JoinAdapter.TYPE_FILE && newFile ? join.getPdf_file_base_64() : join.getValue();
                // A checkbox with "0" counts as unfilled and one with "1" as filled. Every other
                // type counts as filled when its value is non-empty.
                boolean filled = !value.equals("") && !(join.getType() == JoinAdapter.TYPE_CHECK && value.equals("0"));
                if (join.getRequired() == 1 && !filled) {
                    alert(getResources().getString(join.getType() == JoinAdapter.TYPE_PHOTO ? R.string.required_photo : R.string.complete_fields));
                    return;
                }
                // A photo or file is sent only when picked here; a stored one is already on the server.
                boolean send = join.getType() == JoinAdapter.TYPE_PHOTO ? join.getBitmap() != null
                        : join.getType() == JoinAdapter.TYPE_FILE ? newFile
                        : filled || join.getType() == JoinAdapter.TYPE_CHECK;
                // Checkboxes are sent even when "0", so an unchecked box is still posted, while
                // empty text fields are left out.
                if (send) {
                    JSONObject object = new JSONObject();
                    object.put("id", join.getId());
                    object.put("value", value);
                    fields.put(object);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The terms are checked after the field loop, so a missing required field is reported
        // before the terms.
        if (meetmap.getTerms_text_activated() == 1 && !accepted) {
            alert(getResources().getString(R.string.privacy_policy_error));
            return;
        }

        // The dialog was made non-cancelable in onCreate, so the form stays blocked until one of
        // the callbacks dismisses it.
        PD.show();
        StringRequest request = new StringRequest(Request.Method.POST, URL, response -> {
            PD.dismiss();
            try {
                parseJoin(response, joins);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }, error -> {
            PD.dismiss();
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_internet), Toast.LENGTH_LONG).show();
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("action", "attendee_join");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getApplicationContext())));
                params.put("token", token);
                // A JSON array string of objects, each holding an id and a value.
                params.put("fields", fields.toString());
                params.put("lang", Locale.getDefault().getLanguage());
                params.put("os", "android");
                return params;
            }
        };
        VolleySingleton.getInstance(this).addToRequestQueue(request);
    }

    /**
     * error 0 with status 3 (accepted) enters the event; any other status waits for validation.
     */
    private void parseJoin(String response, ArrayList<Join> joins) throws JSONException {
        JSONObject jsonResponse = new JSONObject(response);
        int error = jsonResponse.getInt("error");
        String error_name = jsonResponse.getString("error_name");
        // On error the server's error_name is shown in a toast and the user stays on the form.
        if (error != 0) {
            Toast.makeText(this, error_name, Toast.LENGTH_SHORT).show();
            return;
        }
        // Uses the list the adapter passed to onButtonClick, so the stored settings match what was
        // just sent.
        for (Join join : joins) {
            // A non-empty lang field switches both the app locale and the stored app language.
            if (join.getRef().equals("lang") && !join.getValue().equals("")) {
                PreferencesApp.setLocale(this, join.getValue());
                PreferencesNorralix.setAppLang(this, join.getValue());
            }
            // Stores 2 only for the value "2". Any other value, including the default "1", stores
            // 1.
            if (join.getRef().equals("networking"))
                PreferencesNorralix.setNetworkingActivated(this, join.getValue().equals("2") ? 2 : 1);
        }
        // The status key must be present. Status 3 stores state 1 and any other status stores
        // state 2.
        if (jsonResponse.getInt("status") == 3) {
            PreferencesNorralix.setState(1, this);
            startActivity(new Intent(this, SplashScreenMapActivity.class));
        } else {
            PreferencesNorralix.setState(2, this);
            startActivity(new Intent(this, PendingActivity.class));
        }
        // Finishing removes the form from the back stack in both branches.
        finish();
    }

    private void alert(String message) {
        // Non-cancelable; OK has a null listener, so it just closes the dialog.
        new AlertDialog.Builder(this)
                .setCancelable(false)
                .setTitle(getResources().getString(R.string.app_name))
                .setMessage(message)
                .setNegativeButton("OK", null)
                .show();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("photo_path", mCurrentPhotoPath);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request 999 with a first grant opens the picker; a denial does nothing.
        if (requestCode == 999 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            showPictureDialog();
    }

    private void showPictureDialog() {
        // Item 0 opens the camera and any other item opens the gallery picker.
        CharSequence[] items = {getResources().getString(R.string.sheet_camera), getResources().getString(R.string.sheet_cameraRoll)};
        new AlertDialog.Builder(this).setItems(items, (dialog, which) -> {
            if (which == 0)
                takePhotoFromCamera();
            else
                startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), GALLERY);
        }).show();
    }

    private void takePhotoFromCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Returns without action when no app can handle image capture.
        if (intent.resolveActivity(getPackageManager()) == null)
            return;
        try {
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
            // createTempFile adds a unique part after the prefix, so repeated shots do not
            // overwrite each other. The directory is the app's own external pictures folder.
            File photo = File.createTempFile("JPEG_" + timeStamp + "_", ".jpg", getExternalFilesDir(Environment.DIRECTORY_PICTURES));
            mCurrentPhotoPath = photo.getAbsolutePath();
            // The camera app writes the image to this FileProvider URI, so the CAMERA branch reads
            // it through mCurrentPhotoPath rather than through the result intent.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, "com.norralix.brand2019.provider", photo));
            startActivityForResult(intent, CAMERA);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void setPhoto(Bitmap photo) {
        // Every photo row with the selected id gets both the bitmap and its base64 value.
        for (Join join : joinArrayList) {
            if (join.getId() == id_photo_selected && join.getType() == JoinAdapter.TYPE_PHOTO) {
                join.setBitmap(photo);
                join.setValue(bitMapToString(photo));
            }
        }
        joinAdapter.notifyDataSetChanged();
    }

    private static String bitMapToString(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Encoded as JPEG at quality 100. Base64.DEFAULT inserts line breaks into the output
        // string.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        return Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed pickers leave every field unchanged.
        if (resultCode != RESULT_OK)
            return;
        try {
            if (requestCode == GALLERY && data != null) {
                // Gallery images pass through scaleDown with 800, and camera images with 1200.
                setPhoto(MapProfileDynamicFragment.scaleDown(MediaStore.Images.Media.getBitmap(getContentResolver(), data.getData()), 800, true));
            } else if (requestCode == CAMERA) {
                setPhoto(MapProfileDynamicFragment.scaleDown(MediaStore.Images.Media.getBitmap(getContentResolver(), Uri.fromFile(new File(mCurrentPhotoPath))), 1200, true));
            } else if (requestCode == OPTION || requestCode == COUNTRY) {
                // The returned Join is matched by id. For COUNTRY the value comes from the
                // separate country extra; for OPTION it comes from the Join, together with its
                // options list.
                Join result = (Join) data.getSerializableExtra("join");
                for (Join join : joinArrayList) {
                    if (join.getId() == result.getId()) {
                        join.setValue(requestCode == COUNTRY ? data.getStringExtra("country") : result.getValue());
                        if (requestCode == OPTION)
                            join.setJoinOptions(result.getJoinOptions());
                    }
                }
                joinAdapter.notifyDataSetChanged();
            } else if (requestCode == FILE_PDF && data != null) {
                Uri uri = data.getData();
                // Falls back to the last URI path segment when the provider gives no display name.
                String name = uri.getLastPathSegment();
                // try-with-resources closes the cursor even when it has no rows.
                try (Cursor cursor = getContentResolver().query(uri, null, null, null, null)) {
                    if (cursor != null && cursor.moveToFirst() && cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME) >= 0)
                        name = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                }
                String encoded;
                try (InputStream inputStream = getContentResolver().openInputStream(uri)) {
                    // The whole file is read into memory and encoded before it is stored on the
                    // field.
                    encoded = Base64.encodeToString(MapProfileDynamicFragment.readBytes(inputStream), Base64.DEFAULT);
                }
                // The row is chosen by the id_file value set in uploadFile.
                for (Join join : joinArrayList) {
                    if (join.getId() == id_file) {
                        join.setPdf_file_base_64(encoded);
                        join.setPdf_file_name(name);
                    }
                }
                joinAdapter.notifyDataSetChanged();
            } else if (requestCode == LINKEDIN && data != null) {
                // The access token returned by JoinLinkedin authorises the profile request.
                fillFromLinkedin(data.getStringExtra("access_token"));
            }
        } catch (IOException e) {
            // An IOException while reading a picture or file shows a short failure toast, and the
            // fields keep their earlier values.
            e.printStackTrace();
            Toast.makeText(this, "Failed!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Fills the name and last name fields with the LinkedIn profile.
     */
    private void fillFromLinkedin(String accessToken) {
        // GET request to the LinkedIn profile endpoint. The response must contain
        // localizedFirstName and localizedLastName.
        StringRequest request = new StringRequest(Request.Method.GET, "https://api.linkedin.com/v2/me", response -> {
            try {
                JSONObject profile = new JSONObject(response);
                // Only rows with ref name or last_name are overwritten. If a key is missing,
                // getString throws and the rest of the loop is skipped.
                for (Join join : joinArrayList) {
                    if (join.getRef().equals("name"))
                        join.setValue(profile.getString("localizedFirstName"));
                    else if (join.getRef().equals("last_name"))
                        join.setValue(profile.getString("localizedLastName"));
                }
                joinAdapter.notifyDataSetChanged();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }, error -> Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show()) {
            @Override
            public Map<String, String> getHeaders() {
                // The token goes in a Bearer Authorization header.
                return Collections.singletonMap("Authorization", "Bearer " + accessToken);
            }
        };
        VolleySingleton.getInstance(this).addToRequestQueue(request);
    }
}
