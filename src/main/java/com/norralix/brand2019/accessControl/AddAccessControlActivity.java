/*
 * Scans QR codes with the camera and records each scanned attendee's entry on the event server.
 * Camera frames flow from CameraSource into a BarcodeDetector limited to QR codes, and detections
 * are moved to the main thread. There, a value different from curr_qr is sent as an
 * access_control_add request. A successful reply stores a local access row with the server's id
 * and the current time and shows a green banner; any other reply shows a red one. Three seconds
 * after a reply the banner hides and curr_qr is cleared, so the same code can be sent again.
 */
package com.norralix.brand2019.accessControl;

import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.SparseArray;
import android.view.MenuItem;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;
import com.norralix.brand2019.R;
import com.norralix.brand2019.api.PreferencesNorralix;
import com.norralix.brand2019.dao.DAOFactory;
import com.norralix.brand2019.singleton.VolleySingleton;
import com.norralix.brand2019.sqlite.EventDatabase;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AddAccessControlActivity extends AppCompatActivity {

    private SurfaceView cameraView;
    private TextView text_scan;
    private LinearLayout layout_text; // Shows the scan result
    /**
     * Holds the last QR value sent to the server; an empty string means none is pending, and a
     * detection equal to it is ignored.
     */
    private String curr_qr;

    private DAOFactory daoFactory;
    private AccessControlDAOImplem accessControlDAOImplem;
    private EventDatabase eventDatabase;
    private CameraSource cameraSource;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_access_control);

        if(getSupportActionBar() != null){
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            int eventColor = PreferencesNorralix.getColor(this);
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(eventColor));
        }

        curr_qr = "";

        eventDatabase = EventDatabase.getInstance(this);
        daoFactory = new DAOFactory();

        accessControlDAOImplem = daoFactory.createAccessControlDAOImplem();

        cameraView = (SurfaceView) findViewById(R.id.camera_view_scanner);
        text_scan = (TextView) findViewById(R.id.detail_scan_text);
        layout_text = (LinearLayout) findViewById(R.id.layout_scan_text);


        final BarcodeDetector barcodeDetector =
                new BarcodeDetector.Builder(this)
                        .setBarcodeFormats(Barcode.QR_CODE)
                        .build();

        // The source feeds frames to the detector and is started only once the preview surface
        // exists, in surfaceCreated.
        cameraSource = new CameraSource.Builder(this, barcodeDetector)
                .setAutoFocusEnabled(true)
                .build();

        cameraView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                try {
                    // If camera permission is not already granted, the source is left unstarted
                    // and no frames are scanned.
                    if (ActivityCompat.checkSelfPermission(getApplicationContext(), android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        return;
                    }
                    cameraSource.start(cameraView.getHolder());
                } catch (IOException ie) {
                    Log.e("CAMERA SOURCE", ie.getMessage());
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                // Stops the frame feed when the preview surface goes away; the source itself is
                // released only in onDestroy.
                cameraSource.stop();
            }
        });

        barcodeDetector.setProcessor(new Detector.Processor<Barcode>() {
            @Override
            public void release() {

            }

            @Override
            public void receiveDetections(Detector.Detections<Barcode> detections) {
                // This callback runs on the detector's worker thread, not the main thread.
                final SparseArray<Barcode> barcodes = detections.getDetectedItems();


                if (barcodes.size() != 0) {

                    // Posting to a view moves the work to the main thread, where curr_qr and the
                    // banner views are also read and written.
                    text_scan.post(new Runnable() {
                        @Override
                        public void run() {

                            // Only the first detected code is used when several appear in one
                            // frame.
                            String new_qr = barcodes.valueAt(0).displayValue;

                            // The detector reports the same code on many frames in a row; this
                            // check sends it once until curr_qr is cleared.
                            if (!curr_qr.equals(new_qr)) {
                                curr_qr = new_qr;
                                getScannerAttendee(new_qr);

                            }
                        }
                    });
                }
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the camera and the underlying barcode detector.
        cameraSource.release();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == android.R.id.home) {
            // close this activity
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    private void getScannerAttendee(final String attendee) {

        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://events.example/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        try {
                            parseJSONgetScannerAttendee(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Any request failure is reported as no connection. curr_qr keeps the
                        // scanned value, so that code is not sent again until a different one is
                        // read.
                        Toast.makeText(getApplicationContext(),
                                getResources().getString(R.string.no_internet), Toast.LENGTH_LONG)
                                .show();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("action", "access_control_add");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getApplicationContext())));
                params.put("os", "android");
                // The raw QR text is sent as the user; on success, the id from the reply, not this
                // text, is what gets stored.
                params.put("user", attendee);
                params.put("token", PreferencesNorralix.getToken(getApplicationContext()));
                return params;
            }
        };

        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);
    }

    private void parseJSONgetScannerAttendee(String json) throws JSONException {

        JSONObject jsonMessage = new JSONObject(json);
        // getInt and getString throw JSONException when a key is missing. The caller only prints
        // it, leaving no banner and curr_qr still set.
        final int error = jsonMessage.getInt("error");
        final String errorName = jsonMessage.getString("error_name");


        if(error == 0){
            if (layout_text.getVisibility() == View.GONE) {
                layout_text.setVisibility(View.VISIBLE);
            }
            text_scan.setText("Success");

            layout_text.setBackgroundColor(getResources().getColor(R.color.green_scanner));

            // The stored date uses the yyyy-MM-dd HH:mm:ss pattern, which the list screen splits
            // on the space and colons: a time part of 14:32:07 is shown there as 14:32.
            int id = jsonMessage.getInt("id");
            AccessControl l_accessControl = new AccessControl();
            l_accessControl.setUser(id);

            SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // Formatted in the device's default time zone.
            String l_ad_creationtime = simpleDateFormat2.format(Calendar.getInstance().getTime());
            l_accessControl.setDate(l_ad_creationtime);

            accessControlDAOImplem.insert(l_accessControl, eventDatabase);

        }
        else{
            if (layout_text.getVisibility() == View.GONE) {
                layout_text.setVisibility(View.VISIBLE);
            }
            text_scan.setText("Error");


            layout_text.setBackgroundColor(getResources().getColor(R.color.red_scanner));
        }

        // Both branches above make the banner visible, so this timer is scheduled after every
        // parsed reply.
        if (layout_text.getVisibility() == View.VISIBLE) {
            Runnable r = new Runnable() {
                public void run() {
                    layout_text.setVisibility(View.GONE);
                    curr_qr = "";
                }
            };

            // new Handler() binds to the calling thread's looper, which is the main one here
            // because Volley delivers replies on the main thread.
            new Handler().postDelayed(r, 3000);
        }
    }
}
