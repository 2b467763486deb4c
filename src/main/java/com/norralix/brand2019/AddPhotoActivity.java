/*
 * Lets the user take a photo with the camera or pick one from the gallery, shrinks it, and posts
 * it base64-encoded with a description through the shared Volley queue. The camera path checks the
 * CAMERA permission first and resumes in onRequestPermissionsResult. Both pickers return through
 * onActivityResult, which stores the scaled bitmap and shows it. The sending flag and a progress
 * bar span the time between the post and its reply, and a successful reply becomes a Photo that
 * ends the activity as its result.
 */
package com.norralix.brand2019;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.norralix.brand2019.api.PreferencesNorralix;
import com.norralix.brand2019.gallery.Photo;
import com.norralix.brand2019.singleton.VolleySingleton;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adds a photo to a gallery (extra "idGallery"): the user takes or picks a picture, writes a
 * description and sends it. The stored photo comes back as the Serializable result "photo".
 */
public class AddPhotoActivity extends AppCompatActivity {

    /**
     * Request codes that tell onActivityResult which picker returned.
     */
    private static final int GALLERY = 1;
    private static final int CAMERA = 2;
    /**
     * Request code of the camera permission prompt, checked in onRequestPermissionsResult.
     */
    private static final int PERMISSION_CAMERA = 999;

    /**
     * Endpoint of the POST; the action parameter selects the operation.
     */
    private String REGISTER_URL = "https://events.example/api/index.php";

    private int idGallery;
    private ImageView preview;
    private EditText description;
    private ProgressBar progressBar;
    /**
     * The scaled picture to send; it stays null until a pick succeeds, and sendPhoto refuses to
     * send while it is null.
     */
    private Bitmap bitmap;
    /**
     * Path of the file the camera writes into, read back when the camera returns.
     */
    private String mCurrentPhotoPath;
    /**
     * True while a post is in flight, so repeated taps send only once.
     */
    private boolean sending = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_photo);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(PreferencesNorralix.getColor(this)));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        setTitle(R.string.add_photo_title);

        // 0 when the extra is missing.
        idGallery = getIntent().getIntExtra("idGallery", 0);

        preview = findViewById(R.id.add_photo_image);
        description = findViewById(R.id.add_photo_description);
        progressBar = findViewById(R.id.add_photo_progress);
        Button chooseButton = findViewById(R.id.add_photo_choose);
        Button sendButton = findViewById(R.id.add_photo_send);
        // Tints the send button with the event colour.
        sendButton.getBackground().setColorFilter(PreferencesNorralix.getColor(this), PorterDuff.Mode.SRC_ATOP);

        preview.setOnClickListener(v -> showPictureDialog());
        chooseButton.setOnClickListener(v -> showPictureDialog());
        sendButton.setOnClickListener(v -> sendPhoto());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void showPictureDialog() {
        CharSequence[] items = {getString(R.string.sheet_camera), getString(R.string.sheet_cameraRoll)};
        new AlertDialog.Builder(this).setItems(items, (dialog, which) -> {
            // Item 0 is the camera and item 1 the gallery, matching the order of items.
            if (which == 0) {
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    // Without the grant, the camera opens only later, from
                    // onRequestPermissionsResult.
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, PERMISSION_CAMERA);
                } else {
                    takePhotoFromCamera();
                }
            } else {
                startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), GALLERY);
            }
        }).show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A refusal, or an empty result from a cancelled prompt, leaves everything as it was.
        if (requestCode == PERMISSION_CAMERA && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            takePhotoFromCamera();
        }
    }

    /** The camera writes the full picture to a file of the app's Pictures folder. */
    private void takePhotoFromCamera() {
        try {
            // createTempFile adds a unique part to the name, so photos do not overwrite each
            // other.
            File photoFile = File.createTempFile("JPEG_" + System.currentTimeMillis() + "_", ".jpg",
                    getExternalFilesDir(Environment.DIRECTORY_PICTURES));
            mCurrentPhotoPath = photoFile.getAbsolutePath();
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // The camera gets a content URI from FileProvider; the authority must match a provider
            // declared in the manifest.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, "com.norralix.brand2019.provider", photoFile));
            startActivityForResult(intent, CAMERA);
        } catch (IOException | ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick keeps the previous bitmap.
        if (resultCode != RESULT_OK) return;
        try {
            Bitmap picked = null;
            if (requestCode == GALLERY && data != null && data.getData() != null) {
                picked = MediaStore.Images.Media.getBitmap(getContentResolver(), data.getData());
            } else if (requestCode == CAMERA) {
                // With EXTRA_OUTPUT the camera returns no data, so the picture is read from the
                // saved path.
                picked = BitmapFactory.decodeFile(mCurrentPhotoPath);
            }
            if (picked != null) {
                // The bitmap is replaced only when decoding produced one.
                bitmap = scaleDown(picked, 1200);
                preview.setImageBitmap(bitmap);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** Scales so the longer side is at most maxSize pixels. */
    private static Bitmap scaleDown(Bitmap image, int maxSize) {
        // The ratio never exceeds 1, so small pictures keep their size. 4000×3000 with 1200 gives
        // min(0.3, 0.4) = 0.3 and 1200×900, while 800×600 gives 1 and stays 800×600.
        float ratio = Math.min(1f, Math.min((float) maxSize / image.getWidth(), (float) maxSize / image.getHeight()));
        return Bitmap.createScaledBitmap(image, Math.round(ratio * image.getWidth()), Math.round(ratio * image.getHeight()), true);
    }

    private void sendPhoto() {
        if (sending) return;
        if (bitmap == null) {
            Toast.makeText(this, R.string.required_photo, Toast.LENGTH_SHORT).show();
            return;
        }
        sending = true;
        progressBar.setVisibility(View.VISIBLE);

        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // JPEG at quality 80 before base64, which is what travels in the form.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, stream);
        final String photoBase64 = Base64.encodeToString(stream.toByteArray(), Base64.DEFAULT);
        // Both values are captured now, so getParams sends what was there at the tap.
        final String desc = description.getText().toString().trim();

        // Both callbacks reset sending and hide the progress bar, so the user can try again after
        // any outcome.
        StringRequest request = new StringRequest(Request.Method.POST, REGISTER_URL, response -> {
            sending = false;
            progressBar.setVisibility(View.GONE);
            try {
                parseJSONaddPhoto(response);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }, error -> {
            sending = false;
            progressBar.setVisibility(View.GONE);
            // Any Volley error, not only a lost connection, shows the no-internet message.
            Toast.makeText(this, R.string.no_internet, Toast.LENGTH_SHORT).show();
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("action", "gallery_add_photo");
                params.put("gallery", String.valueOf(idGallery));
                params.put("description", desc);
                params.put("photo", photoBase64);
                params.put("token", PreferencesNorralix.getToken(getApplicationContext()));
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getApplicationContext())));
                params.put("os", "android");
                params.put("lang", Locale.getDefault().getLanguage());
                return params;
            }
        };
        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(request);
    }

    /** On error 0 the stored photo ("result") is handed back to the gallery. */
    private void parseJSONaddPhoto(String response) throws JSONException {
        // A reply that is not this JSON shape throws and is only logged by the caller, and the
        // activity stays open.
        JSONObject json = new JSONObject(response);
        int error = json.getInt("error");
        String errorName = json.getString("error_name");
        // A non-zero error shows the server's error_name and keeps the screen open for another
        // try.
        if (error != 0) {
            Toast.makeText(this, errorName, Toast.LENGTH_SHORT).show();
            return;
        }
        JSONObject result = json.getJSONObject("result");
        Photo photo = new Photo();
        photo.setId(result.getInt("id"));
        photo.setUser(result.getInt("user"));
        photo.setImage(result.getString("image"));
        photo.setThumb(result.getString("thumb"));
        photo.setDesc(result.getString("description"));
        photo.setLikes(result.getInt("likes"));
        photo.setMy_like(result.getInt("my_like"));
        // The gallery id comes from the intent, not from the reply.
        photo.setGallery(idGallery);

        setResult(RESULT_OK, new Intent().putExtra("photo", photo));
        finish();
    }
}
