/*
 * Shows the signed-in attendee's badge: a photo or an initial, full name, company and a QR code.
 * onCreateView reads the attendee from the local event database by the id kept in preferences,
 * fills the views, then posts a request for the public QR value. A successful reply stores that
 * value in preferences and hands it to generateQR, which draws the bitmap off the UI thread and
 * sets it on the qr view. If the request fails, the value saved by an earlier reply is drawn
 * instead, or a no-internet toast appears when none is saved.
 */
package com.norralix.brand2019;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.norralix.brand2019.api.PreferencesNorralix;
import com.norralix.brand2019.dao.AttendeeDAOImplem;
import com.norralix.brand2019.dao.DAOFactory;
import com.norralix.brand2019.model.Attendee;
import com.norralix.brand2019.singleton.VolleySingleton;
import com.norralix.brand2019.sqlite.EventDatabase;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MapMyBadgeFragment extends Fragment {

    private AttendeeDAOImplem attendeeDAOImplem;
    private Attendee attendee;
    private DAOFactory daoFactory;
    private EventDatabase eventDatabase;

    private ImageView photo;
    private FrameLayout frameLayout;
    private ImageView qr;
    /**
     * noImage replaces the photo when the attendee has no image, showing the first letter of the
     * first name over its tinted background.
     */
    private TextView name, company, noImage;

    /**
     * Turning on options-menu callbacks is what makes onPrepareOptionsMenu run for this fragment.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        setHasOptionsMenu(true);
    }

    /**
     * Clears the menu so no action bar items show while this fragment is on screen.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu)
    {
        super.onPrepareOptionsMenu(menu);
        menu.clear();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_map_my_badge, container, false);

        photo = (ImageView) view.findViewById(R.id.my_badge_photo);
        qr = (ImageView) view.findViewById(R.id.my_badge_qr);
        name = (TextView) view.findViewById(R.id.my_badge_name);
        company = (TextView) view.findViewById(R.id.my_badge_company);
        noImage = (TextView)view.findViewById(R.id.noImage);

        frameLayout = (FrameLayout)view.findViewById(R.id.frame_layout_my_badge);
        frameLayout.setBackgroundColor(PreferencesNorralix.getColor(getActivity()));

        eventDatabase = EventDatabase.getInstance(getActivity());
        daoFactory = new DAOFactory();
        attendeeDAOImplem = daoFactory.createAttendeeDAO();

        // The stored id is a string; Integer.parseInt throws NumberFormatException if it is not a
        // number, for example when it is empty.
        attendee = attendeeDAOImplem.selectAttendee(eventDatabase, Integer.parseInt(PreferencesNorralix.getId(getActivity())));

        // An id of 0 means no stored attendee matched, so nothing is filled in, no QR request is
        // sent and the layout keeps its defaults.
        if(attendee.getId()==0){
            //We don't have User information
        }else{

            // A non-empty image string is loaded asynchronously by Picasso; an empty one switches
            // to the letter placeholder.
            if(!attendee.getImg(getActivity()).equals("")){
                Picasso.get().load(attendee.getImg(getActivity())).into(photo);
            }else{
                photo.setVisibility(View.GONE);
                noImage.setVisibility(View.VISIBLE);

                if(!attendee.getName(getContext()).equals("")){
                    // Only the first character is kept; for example, a name of Ana shows A, and an
                    // empty name shows a dash.
                    char firstLetter = attendee.getName(getContext()).charAt(0);
                    String truncatedName = String.valueOf(firstLetter);
                    noImage.setText(truncatedName);
                }else{
                    noImage.setText("-");
                }
                noImage.setAlpha(0.7f);

                // The cast requires the noImage background to be a GradientDrawable, which is
                // changed in place to a 1 px white stroke with the event colour as fill.
                Drawable unwrappedDrawable = noImage.getBackground();
                GradientDrawable wrappedDrawable = (GradientDrawable) unwrappedDrawable;
                wrappedDrawable.setStroke(1, Color.WHITE);
                wrappedDrawable.setColor(PreferencesNorralix.getColor(getContext()));
                noImage.setBackground(wrappedDrawable);
            }

            // First name and last name are joined by one space, so an empty last name leaves a
            // trailing space.
            name.setText(attendee.getName(getActivity()) + " " + attendee.getLastName(getActivity()));
            company.setText(attendee.getCompany(getActivity()));

            getQrPublic();

        }

        return view;
    }

    /**
     * Posts the attendee_get_qr_public action on the shared Volley queue; both callbacks run on
     * the UI thread.
     */
    private void getQrPublic(){
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.example/api/index.php",
                response -> {

                    // The reply can arrive after the fragment is detached; it is then dropped
                    // because getActivity would be null.
                    if(isAdded() && getActivity()!=null) {
                        try {
                            // A malformed reply only prints the stack trace, and the qr view stays
                            // empty.
                            parseJSONgetQrPublic(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                },
                error -> {
                    if(isAdded() && getActivity()!=null) {
                        // When the network fails, the QR value saved by an earlier successful
                        // reply lets the badge still show a code; the toast appears only when
                        // nothing was saved.
                        if(PreferencesNorralix.getQR(getActivity()).equals("")){
                            Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                        }else{
                            new generateQR().execute(PreferencesNorralix.getQR(getActivity()));
                        }
                    }
                }) {

            @Override
            protected Map<String, String> getParams() {

                // Volley reads these parameters when it builds the request body, so the preference
                // values are read at send time.
                Map<String, String> params = new HashMap<String, String>();

                params.put("action", "attendee_get_qr_public");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getActivity())));
                params.put("token", PreferencesNorralix.getToken(getActivity()));
                params.put("os", "android");
                params.put("lang", Locale.getDefault().getLanguage());
                return params;
            }
        };

        VolleySingleton.getInstance(getActivity()).addToRequestQueue(stringRequest);

    }
    /**
     * The reply must carry error, error_name and result, where result is itself a JSON string
     * holding qr; a missing key throws JSONException before the error code is checked.
     */
    private void parseJSONgetQrPublic(String response) throws JSONException {
        JSONObject jsonObject = new JSONObject(response);

        int error = jsonObject.getInt("error");
        String errorName = jsonObject.getString("error_name");
        String sResult = jsonObject.getString("result");

        if(error==0){

            JSONObject myjsonObject = new JSONObject(sResult);
            String qr = myjsonObject.getString("qr");

            // The value is saved before the empty check, so an empty qr also overwrites an earlier
            // value, and a later offline fallback then shows the toast.
            PreferencesNorralix.setQR(getActivity(), qr);

            if(!qr.equals("")){
                new generateQR().execute(qr);
            }


        }else{
            // A non-zero error shows error_name as a toast and leaves the qr view unchanged.
            Toast.makeText(getActivity(), "" + errorName, Toast.LENGTH_SHORT).show();

        }

    }

    /**
     * Encodes its first argument with ZXing and copies each module into a bitmap, black for set
     * and white otherwise; onPostExecute sets the result on the qr view on the UI thread.
     */
    private class generateQR extends AsyncTask<String, String, Bitmap> {

        @Override
        protected Bitmap doInBackground(String... params) {
            QRCodeWriter writer = new QRCodeWriter();
            BitMatrix bitMatrix;
            try {
                // ZXing treats 512 by 512 as a minimum size and fits the code plus a quiet zone
                // into it, so the matrix dimensions are read back rather than assumed.
                bitMatrix = writer.encode(params[0], BarcodeFormat.QR_CODE, 512, 512);
            } catch (WriterException e) {
                e.printStackTrace();
                bitMatrix = null;
            }
            int width = bitMatrix != null ? bitMatrix.getWidth() : 0;
            int height = bitMatrix != null ? bitMatrix.getHeight() : 0;
            // RGB_565 uses 2 bytes per pixel, so a 512 by 512 code takes 512 KiB; black and white
            // need no alpha.
            Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            for (int x = 0; x < width; x++) {
                for (int y = 0; y < height; y++) {
                    bmp.setPixel(x, y, bitMatrix.get(x, y) ? Color.BLACK : Color.WHITE);
                }
            }
            return bmp;
        }

        @Override
        protected void onPostExecute(Bitmap bmp) {
            super.onPostExecute(bmp);
            qr.setImageBitmap(bmp);
        }
    }
}
