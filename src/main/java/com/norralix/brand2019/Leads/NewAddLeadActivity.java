/*
 * Scans QR codes through the camera and turns each newly seen code into a lead after the user
 * accepts a data-consent dialog. The detector callback posts to the UI thread, where curr_qr
 * blocks repeat dialogs for the same code. Accepting sends the code to the server, whose JSON
 * reply is parsed into a lead saved in the local database, with a green or red banner showing the
 * outcome. Three seconds after a banner appears it is hidden and curr_qr is cleared so the same
 * code can be scanned again. The camera starts with the preview surface, stops when the surface is
 * destroyed and is released with the detector in onDestroy.
 */
package com.norralix.brand2019.Leads;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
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
import com.norralix.brand2019.api.PreferencesNorralix;
import com.norralix.brand2019.dao.AttendeeDAOImplem;
import com.norralix.brand2019.dao.DAOFactory;
import com.norralix.brand2019.model.Attendee;
import com.norralix.brand2019.singleton.VolleySingleton;
import com.norralix.brand2019.sqlite.EventDatabase;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NewAddLeadActivity extends AppCompatActivity {
    private SurfaceView cameraView;
    private LinearLayout layout_text;
    private TextView text_scan;
    /**
     * Last code that opened a dialog; compared against each detection so one code held in front of
     * the camera does not stack dialogs, and reset to empty only by the delayed banner-hiding
     * runnable.
     */
    private String curr_qr;

    private EventDatabase eventDatabase;
    private DAOFactory daoFactory;
    private LeadsDAOImplem leadsDAOImplem;
    private AttendeeDAOImplem attendeeDAOImplem;
    private BarcodeDetector barcodeDetector;
    private CameraSource cameraSource;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_add_lead);

        if(getSupportActionBar() != null){
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(PreferencesNorralix.getColor(this)));
        }

        this.setTitle("Scan");
        // Starting empty lets the first scanned code always differ and open the dialog.
        curr_qr = "";
        // Get data base
        eventDatabase = EventDatabase.getInstance(this);

        // Define DAO Factory
        daoFactory = new DAOFactory();

        // Instantiate the DAO's
        leadsDAOImplem = daoFactory.createLeadsDAOImplem();
        attendeeDAOImplem = daoFactory.createAttendeeDAO();

        cameraView = (SurfaceView) findViewById(R.id.camera_view_scanner);
        text_scan = (TextView) findViewById(R.id.detail_scan_text);
        layout_text = (LinearLayout) findViewById(R.id.layout_scan_text);

        // Restricting the detector to QR codes keeps other barcode formats from reaching the
        // processor below.
        barcodeDetector = new BarcodeDetector.Builder(this).setBarcodeFormats(Barcode.QR_CODE).build();
        cameraSource = new CameraSource.Builder(this, barcodeDetector).setAutoFocusEnabled(true).build();

        cameraView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                try{
                    // Without camera permission the method returns before starting the source, so
                    // the preview stays blank and no detections arrive.
                    if (ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        return;
                    }

                    cameraSource.start(cameraView.getHolder());

                }catch (IOException e){
                    Log.e("CAMERA SOURCE", e.getMessage());
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                // Stopping here matters because the source draws into this holder; onDestroy later
                // releases both camera and detector for good.
                cameraSource.stop();
            }
        });

        barcodeDetector.setProcessor(new Detector.Processor<Barcode>() {
            @Override
            public void release() {

            }

            @Override
            public void receiveDetections(Detector.Detections<Barcode> detections) {
                // Called on the detector's own thread for each processed frame, so any UI work
                // must be posted to the main thread as done below.
                final SparseArray<Barcode> barcodes = detections.getDetectedItems();

                if (barcodes.size() != 0){

                    // View.post runs the block on the UI thread, where the dialog, curr_qr and the
                    // views are safely touched.
                    text_scan.post(new Runnable() {
                        @Override
                        public void run() {

                            // When several codes are in one frame only the first entry of the
                            // array is used.
                            final String qr_scanned = barcodes.valueAt(0).displayValue;

                            // A code equal to curr_qr is ignored; dismissing with the close button
                            // leaves curr_qr set, so that same code only reopens the dialog after
                            // a different code has been scanned or the banner timer has cleared
                            // it.
                            if (!curr_qr.equals(qr_scanned) ){
                                curr_qr = qr_scanned;

                                // Custom dialog
                                AlertDialog.Builder builder = new AlertDialog.Builder(NewAddLeadActivity.this);
                                LayoutInflater inflater = (LayoutInflater)getSystemService(getApplicationContext().LAYOUT_INFLATER_SERVICE);
                                View dialogLayout = inflater.inflate(R.layout.dialog_data_confirmation, null);
                                builder.setView(dialogLayout);
                                // Not cancelable, so the dialog closes only through the close
                                // button or an accepted confirmation.
                                builder.setCancelable(false);
                                final AlertDialog alertDialog = builder.create();

                                final CheckBox checkBox = (CheckBox) dialogLayout.findViewById(R.id.data_confirmation_checkbox);
                                TextView text_box = (TextView) dialogLayout.findViewById(R.id.data_confirmation_text);

                                // For event 5002 the layout text is kept as it is; any other event
                                // gets the %empresa% placeholder replaced and the string rendered
                                // as HTML, and both paths make its links clickable.
                                if(PreferencesNorralix.getIdEvent(getApplicationContext()) == 5002){
                                    text_box.setMovementMethod(LinkMovementMethod.getInstance());
                                }else{
                                    String string_html = text_box.getText().toString().replace("%empresa%", "Eventapp");
                                    text_box.setText(Html.fromHtml(string_html));
                                    text_box.setMovementMethod(LinkMovementMethod.getInstance());
                                }

                                ImageButton imageButton = (ImageButton) dialogLayout.findViewById(R.id.data_confirmation_close);
                                imageButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        alertDialog.dismiss();
                                    }
                                });

                                Button okay = (Button)dialogLayout.findViewById(R.id.data_confirmation_button);
                                okay.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // The lead request is sent only with the consent box
                                        // ticked; otherwise a toast asks the user to accept and
                                        // the dialog stays open.
                                        if(checkBox.isChecked()){
                                            getScannerAttendee(qr_scanned);
                                            alertDialog.dismiss();
                                        }else{
                                            Toast.makeText(NewAddLeadActivity.this, getApplicationContext().getResources().getString(R.string.data_confirmation_accept), Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                });

                                // Tints the confirm button with the configured event colour, the
                                // same one used for the action bar.
                                okay.getBackground().setColorFilter(PreferencesNorralix.getColor(getApplicationContext()), PorterDuff.Mode.SRC_ATOP);

                                alertDialog.show();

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
        // Releases the camera before the detector that feeds it; neither can be used after this.
        cameraSource.release();
        barcodeDetector.release();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            // The action bar up arrow enabled in onCreate simply closes this screen.
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Posts the scanned code as the lead parameter with the event id and the stored session token
     * under action lead_add; the reply goes to parseJSONgetScannerAttendee and a network failure
     * shows the no-internet toast.
     */
    private void getScannerAttendee(final String token) {
        StringRequest request = new StringRequest(Request.Method.POST, "https://eventapp.example/api/index.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("uuuuuuuuuuuuuuuuu", "" + response);
                try {
                    parseJSONgetScannerAttendee(response);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Toast.makeText(NewAddLeadActivity.this.getApplicationContext(), getResources().getString(R.string.no_internet), Toast.LENGTH_LONG).show();
            }
        }){
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("action", "lead_add");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getApplicationContext())));
                params.put("os", "android");
                params.put("lead", token);
                params.put("token", PreferencesNorralix.getToken(getApplicationContext()));
                return params;
            }
        };

        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(request);
    }

    /**
     * Reads error and error_name first, so a reply lacking either throws before any branch runs;
     * error 0 means success, any other value picks a failure message.
     */
    private void parseJSONgetScannerAttendee(String response) throws JSONException {
        int attendee_id = 0;
        String attendee_name = "";
        String attendee_last_name = "";
        String attendee_position = "";
        String attendee_company = "";
        String attendee_image = "";

        JSONObject jsonObject = new JSONObject(response);
        int error = jsonObject.getInt("error");
        String error_name = jsonObject.getString("error_name");

        // Success path: all six attendee fields must be present in result, else a JSONException
        // aborts before the lead is saved.
        if(error == 0){
            JSONObject jsonAttendee = jsonObject.getJSONObject("result");
            attendee_id = jsonAttendee.getInt("id");
            attendee_name = jsonAttendee.getString("name");
            attendee_last_name = jsonAttendee.getString("last_name");
            attendee_position = jsonAttendee.getString("position");
            attendee_company = jsonAttendee.getString("company");
            attendee_image = jsonAttendee.getString("image");

            if(layout_text.getVisibility() == View.GONE){
                layout_text.setVisibility(View.VISIBLE);
            }
            text_scan.setText(getResources().getString(R.string.lead_success));
            layout_text.setBackgroundColor(getResources().getColor(R.color.green_scanner));

            Lead lead = new Lead();
            lead.setId(attendee_id);
            lead.setName(attendee_name);
            lead.setLast_name(attendee_last_name);
            lead.setPosition(attendee_position);
            lead.setCompany(attendee_company);
            lead.setImg(attendee_image);
            // The lead is stored locally before the attendee lookup, so it is saved even when no
            // matching attendee exists.
            leadsDAOImplem.insert(lead, eventDatabase);

            Attendee attendeeLead = attendeeDAOImplem.selectAttendee(eventDatabase, lead.getId());
            // The profile opens only when the local attendee table returns a non-zero id for the
            // lead's id; otherwise the user stays on the scanner with the green banner.
            if(attendeeLead.getId() != 0) {
                Intent intent = new Intent(NewAddLeadActivity.this, LeadProfileActivity.class);
                Bundle bundle = new Bundle();
                intent.putExtra("singleAttendee", attendeeLead);
                intent.putExtras(bundle);
                NewAddLeadActivity.this.startActivity(intent);
            }


        }else{
            String message = "Error";

            // Codes 3 and 4 both map to lead not found, 6 to already scanned, and any other
            // non-zero code keeps the plain Error text.
            switch (error){
                case 3:
                    message = this.getResources().getString(R.string.lead_not_found);
                    break;
                case 4:
                    message = this.getResources().getString(R.string.lead_not_found);
                    break;
                case 6:
                    message = this.getResources().getString(R.string.lead_already_scanned);
            }

            if(layout_text.getVisibility() == View.GONE){
                layout_text.setVisibility(View.VISIBLE);
            }
            text_scan.setText(message);
            layout_text.setBackgroundColor(getResources().getColor(R.color.red_scanner));

        }


        // Both branches above make the banner visible, so the timer is armed after every
        // successfully parsed reply.
        if(layout_text.getVisibility() == View.VISIBLE){
            final Runnable r = new Runnable() {
                public void run() {

                    layout_text.setVisibility(View.GONE);
                    curr_qr = "";
                }
            };

            // Created on the main thread, so the runnable runs there 3000 ms later, hiding the
            // banner and clearing curr_qr so scanning can continue.
            Handler handler = new Handler();
            handler.postDelayed(r, 3000);
        }

    }

    /**
     * Takes a View so it can serve as a click handler; opens the privacy page in whichever app
     * handles ACTION_VIEW for that address.
     */
    public void openPrivacy(View view){
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://eventapp.example/app_privacy.php"));
        startActivity(browserIntent);
    }

}
