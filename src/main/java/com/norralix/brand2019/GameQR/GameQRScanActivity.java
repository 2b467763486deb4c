/*
 * Scans QR codes with the camera, sends each new code to the events API, and on success marks the
 * matching local game_qr row as scanned and shows a result dialog. Detections are posted to the
 * main thread, where curr_qr filters out repeats: a code is sent once and is not sent again until
 * curr_qr is cleared. curr_qr is cleared after network or parse failures and when a result dialog
 * is acknowledged, which allows the same code to be scanned again. When the Ok button is pressed
 * after a success, the total number of rows is compared with the scanned rows, and the completion
 * dialog appears once they are equal. When the intent extra "type" is 1, the screen finishes with
 * RESULT_OK after a successful scan is acknowledged instead of staying open for more scans.
 */
package com.norralix.brand2019.GameQR;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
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
import com.norralix.brand2019.api.PreferencesApp;
import com.norralix.brand2019.api.PreferencesNorralix;
import com.norralix.brand2019.dao.DAOFactory;
import com.norralix.brand2019.singleton.VolleySingleton;
import com.norralix.brand2019.sqlite.EventDatabase;

import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GameQRScanActivity extends AppCompatActivity {

    private SurfaceView cameraView;
    private TextView text_scan;

    /**
     * Holds the last code sent. The empty string means no code is pending, so any non-empty code
     * will be sent.
     */
    private String curr_qr = "";

    private EventDatabase eventDatabase;
    private DAOFactory daoFactory;
    private GameQRDAOImplem gameQRDAOImplem;

    /**
     * Taken from the intent extra "type", default 0. The value 1 makes the dialogs close the
     * screen with RESULT_OK.
     */
    private int type = 0;

    private CameraSource cameraSource;

    @Override
    protected void onDestroy() {
        // The camera source is released here because it holds the camera beyond the life of the
        // surface.
        if (cameraSource != null) {
            cameraSource.release();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The event is still passed to super after finishing.
        if (id == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_qrscan);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(PreferencesNorralix.getColor(this)));
        }

        type = getIntent().getIntExtra("type", 0);

        eventDatabase = EventDatabase.getInstance(this);
        daoFactory = new DAOFactory();
        gameQRDAOImplem = daoFactory.createGameQRDAOImplem();

        // The title is blanked so the action bar shows only the up arrow on the theme colour.
        setTitle("");

        // Init camera view
        cameraView = (SurfaceView) findViewById(R.id.camera_view_scanner);
        text_scan = (TextView) findViewById(R.id.detail_scan_text);

        // The detector is limited to QR codes, so other barcode formats never reach the processor
        // below.
        final BarcodeDetector barcodeDetector = new BarcodeDetector.Builder(this)
                .setBarcodeFormats(Barcode.QR_CODE)
                .build();

        cameraSource = new CameraSource.Builder(this, barcodeDetector)
                .setAutoFocusEnabled(true)
                .build();

        // Camera start and stop follow the preview surface. start needs a live SurfaceHolder, so
        // it waits for surfaceCreated and stops again in surfaceDestroyed.
        cameraView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                try {

                    if (ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        // Without camera permission the preview is not started
                        return;
                    }
                    cameraSource.start(cameraView.getHolder());
                } catch (IOException e) {
                }

            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                cameraSource.stop();
            }
        });

        barcodeDetector.setProcessor(new Detector.Processor<Barcode>() {
            @Override
            public void release() {
            }

            @Override
            public void receiveDetections(Detector.Detections<Barcode> detections) {
                // Detections arrive on the detector's worker thread. The work is posted to the
                // main thread, so curr_qr, the network call and the dialogs are all handled there.
                final SparseArray<Barcode> qrcodes = detections.getDetectedItems();
                if (qrcodes.size() != 0) {
                    text_scan.post(new Runnable() {

                        @Override
                        public void run() {
                            // Only the first detected code in a frame is used when several are
                            // visible.
                            String dv = qrcodes.valueAt(0).displayValue;

                            // This is the repeat filter. If code "A" appears in many consecutive
                            // frames, the first sets curr_qr to "A" and sends it, and later frames
                            // with "A" are skipped. A different code "B" is sent right away.
                            if(!dv.equals("") && !curr_qr.equals(dv)){
                                curr_qr = dv;
                                scanMetamorfosis(dv);
                            }

                        }

                    });

                }
            }
        });
    }

    /**
     * Posts the scanned text as form parameters through the shared Volley queue. Both failure
     * paths clear curr_qr so the same code can be tried again: a JSON parse error does this
     * silently, and a network error also shows a toast.
     */
    private void scanMetamorfosis(final String _qr){
        StringRequest jsonObjectRequest = new StringRequest(Request.Method.POST, "https://events-api.example/api/index.php",
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {

                        try {
                            parseJSONgetScannerAttendee(response, _qr);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            curr_qr = "";
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_internet),
                        Toast.LENGTH_LONG).show();
                curr_qr = "";

            }
        }){
            @Override
            protected Map<String, String> getParams()
            {
                // The body carries the stored token and event id, the raw scanned text as
                // "object", the platform name and the device language code, such as "en".
                Map<String, String> params = new HashMap<>();

                params.put("action", "qr_object_scan");

                params.put("token", PreferencesNorralix.getToken(getApplicationContext()));
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getApplicationContext())));
                params.put("object", _qr);

                params.put("os", "android");
                params.put("lang", Locale.getDefault().getLanguage());

                return params;
            }
        };

// Adding request to request queue
        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(jsonObjectRequest);
    }

    /**
     * Expects an integer "error" and a string "error_name". If either is missing, a JSONException
     * is thrown, which the caller catches and then clears curr_qr.
     */
    private void parseJSONgetScannerAttendee(String responsed, final String _Qr) throws JSONException {
        JSONObject reader = new JSONObject(responsed);

        int error = reader.getInt("error");
        String error_name = reader.getString("error_name");

        if(error == 0){

            // The local row is found by the same scanned text. id 0 means there is no local row,
            // so nothing is written, but the success dialog is still shown.
            GameQR gameQR = gameQRDAOImplem.selectGameQR(eventDatabase, _Qr);

            if(gameQR.getId() != 0){
                gameQR.getTitle();
                gameQR.setScanned(1);

                // replace rewrites the existing row with scanned = 1, which is what the completion
                // count later reads.
                gameQRDAOImplem.insert(gameQR, eventDatabase);

            }

            String title = gameQR.getTitle();

            String desc = getString(R.string.all_qr_scanned_desc);

                // A non-empty url opens GameQROpenUrl with type 1 and still shows the result
                // dialog on this screen. The dialog receives "" as its url, so its open-link
                // button stays hidden.
                if(!gameQR.getUrl().equals("")){

                    Intent intent = new Intent(getApplicationContext(), GameQROpenUrl.class);
                    intent.putExtra("url", gameQR.getUrl());
                    intent.putExtra("type", 1);
                    startActivity(intent);

                alertDialog(title, desc, error, "");
                }else {
                    alertDialog(title, desc, error, "");
                }

        } else if(error == 2){
            alertDialog("", getString(R.string.qr_invalid), error, "");
        } else if(error == 3){
            alertDialog("", getString(R.string.qr_already_scanned), error, "");
        }
    }

    /**
     * The dialog is not cancelable and its close button is hidden, so the Ok button or the
     * open-link button is the only way out. Both of them decide when scanning starts again.
     */
    public void alertDialog(String title, String desc, final int error, final String url) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(GameQRScanActivity.this);
        LayoutInflater inflater = (LayoutInflater) getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        View inflate = inflater.inflate(R.layout.dialog_export_leads, null);

        dialogBuilder.setView(inflate);
        dialogBuilder.setCancelable(false);
        ImageView iv = (ImageView) inflate.findViewById(R.id.export_leads_icon);

        iv.setImageDrawable(getResources().getDrawable(R.drawable.ic_game_qr));

        TextView tv_title = (TextView) inflate.findViewById(R.id.export_leads_title_text);

        tv_title.setText(title);

        TextView tv = (TextView) inflate.findViewById(R.id.export_leads_text);

        tv.setText(desc);

        final AlertDialog b = dialogBuilder.create();

        ImageButton imageButton = (ImageButton) inflate.findViewById(R.id.export_leads_close);

        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                b.dismiss();
            }
        });

        imageButton.setVisibility(View.GONE);

        Button cancel = (Button) inflate.findViewById(R.id.export_leads_button_no);

        cancel.setText("Ok");

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // After a success, the screen checks whether all codes are done. For example, 5
                // rows with 5 scanned opens the completion dialog, while 5 rows with 4 scanned
                // clears curr_qr and, when type is 1, returns to the caller.
                if(error == 0) {

                    if(gameQRDAOImplem.select(eventDatabase).size() ==  gameQRDAOImplem.selectCompleted(eventDatabase).size()){

                        alertMetamorfosisCompleted();

                    } else {
                        curr_qr = "";

                        if(type == 1){

                            Intent intent = new Intent();
                            setResult(Activity.RESULT_OK, intent);
                            finish();

                        }
                    }

                } else {
                    // After an error result, clearing curr_qr lets the user rescan the same code.
                    curr_qr = "";
                }

                b.dismiss();


            }
        });

        Button ok = (Button) inflate.findViewById(R.id.export_leads_button_yes);

        ok.setText(getString(R.string.open_link));

        // The open-link button shows only when a non-empty url is passed in.
        if(!url.equals("")){
            ok.setVisibility(View.VISIBLE);
        } else {
            ok.setVisibility(View.GONE);
        }



        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only text that URLUtil accepts as a URL is opened. Anything else shows a toast,
                // and curr_qr is cleared in both cases.
                if(URLUtil.isValidUrl(url)) {
                    PreferencesApp.openUrl(url, getApplicationContext());
                } else {
                    Toast.makeText(GameQRScanActivity.this, "Invalid url", Toast.LENGTH_SHORT).show();
                }

                curr_qr = "";
                b.dismiss();

            }
        });

        ok.getBackground().setColorFilter(PreferencesNorralix.getColor(getApplicationContext()), PorterDuff.Mode.SRC_ATOP);
        cancel.getBackground().setColorFilter(PreferencesNorralix.getColor(getApplicationContext()), PorterDuff.Mode.SRC_ATOP);

        // The cancel button's background is replaced by an outlined shape (2 px stroke, 5 px
        // corners) in the theme colour, with matching text colour.
        GradientDrawable gd = new GradientDrawable();
        gd.setStroke(2, PreferencesNorralix.getColor(getApplicationContext()));
        gd.setCornerRadius(5);

        cancel.setBackground(gd);

        cancel.setTextColor(PreferencesNorralix.getColor(getApplicationContext()));

        b.show();
    }

    /**
     * Shown once every stored code is scanned. The close and Ok buttons act the same: each clears
     * curr_qr, dismisses the dialog and, when type is 1, finishes with RESULT_OK.
     */
    public void alertMetamorfosisCompleted(){

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(GameQRScanActivity.this);
        LayoutInflater inflater = (LayoutInflater) getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        View inflate = inflater.inflate(R.layout.dialog_congratulations, null);

        dialogBuilder.setView(inflate);
        dialogBuilder.setCancelable(false);

        final AlertDialog b = dialogBuilder.create();

        ImageButton imageButton = (ImageButton) inflate.findViewById(R.id.congratulations_close);

        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                curr_qr = "";

                b.dismiss();

                if(type == 1){

                    Intent intent = new Intent();
                    setResult(Activity.RESULT_OK, intent);
                    finish();

                }
            }
        });

        Button ok = (Button) inflate.findViewById(R.id.congratulations_button_ok);

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                curr_qr = "";

                b.dismiss();

                if(type == 1){

                    Intent intent = new Intent();
                    setResult(Activity.RESULT_OK, intent);
                    finish();

                }

            }
        });

        ok.getBackground().setColorFilter(PreferencesNorralix.getColor(getApplicationContext()), PorterDuff.Mode.SRC_ATOP);

        b.show();
    }
}
