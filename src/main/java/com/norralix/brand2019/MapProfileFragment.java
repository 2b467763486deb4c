/*
 * Lets the signed-in attendee view and edit their profile. setInformation fills the form and the
 * role spinner from the local database, and Cancel runs it again to discard edits. Save posts
 * every field to the server and writes the same values into the local attendee row. Tapping the
 * photo opens the gallery; AddPhoto shrinks the picked image off the main thread into bitmapUser,
 * and updateImage then posts it Base64-encoded. The ProgressDialog appears when a picked image
 * returns and is dismissed when decoding fails, the request fails or the reply is parsed.
 */
package com.norralix.brand2019;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.snackbar.Snackbar;
import com.norralix.brand2019.CustomView.RoundedBitmap;
import com.norralix.brand2019.api.PreferencesNorralix;
import com.norralix.brand2019.dao.AttendeeDAOImplem;
import com.norralix.brand2019.dao.DAOFactory;
import com.norralix.brand2019.dao.RolesDAOImplem;
import com.norralix.brand2019.model.Attendee;
import com.norralix.brand2019.model.Roles;
import com.norralix.brand2019.singleton.VolleySingleton;
import com.norralix.brand2019.sqlite.EventDatabase;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MapProfileFragment extends Fragment implements View.OnClickListener {

    /**
     * Both the profile update and the image update POST to this one endpoint; the "action"
     * parameter chooses the operation.
     */
    private static final String REGISTER_URL = "https://events.example/api/index.php";


    private TextView rotateView, noImage;
    private ImageView image;
    private EditText editName, editPosition,editSurname, editDescripcion,editCompany,editWeb,editFacebook,
            editInstagram,editLinkedin,editTwitter,editYoutube,editBehance, editContactMail,editSoundCloud;
    /**
     * AddPhoto writes this on a background thread; updateImage's getParams encodes it and
     * parseUpdateUpdateImage shows it once the server accepts it.
     */
    private Bitmap bitmapUser;

    private ProgressDialog PD;

    private Attendee currAttendee;

    private Button buttonSave, buttonCancel;

    private Spinner spinnerRol;
    /**
     * indexRol is the spinner position of the attendee's stored role; idRoleSelected is the role
     * id taken from the spinner on Save, before the update request reads it.
     */
    private int indexRol,idRoleSelected;

    private RolesDAOImplem rolesDAOImplem;
    private DAOFactory daoFactory;
    private EventDatabase eventDatabase;
    private AttendeeDAOImplem attendeeDAOImplem;
    /**
     * Read once in onCreateView; idShared must parse as an int, because setInformation passes it
     * to Integer.parseInt.
     */
    private String tokenShared, idShared;
    private ArrayList<Roles> rolesArrayList;
    private ScrollView scroll;

    /**
     * Event id sent with every request so the server applies the change to that event.
     */
    private int EVENT_INT;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Needed so that onPrepareOptionsMenu and onOptionsItemSelected are called for this
        // fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Drops the items the activity added, so only the edit-profile menu shows.
        menu.clear();
        getActivity().getMenuInflater().inflate(R.menu.menu_edit_profile, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == R.id.menu_save_edit_profile){
            // Sends the menu's save action through the same onClick path as the Save button.
            buttonSave.performClick();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_map_profile, container, false);

        // The database, DAOs and dialog must exist before setInformation runs below.
        eventDatabase = EventDatabase.getInstance(getActivity());
        daoFactory = new DAOFactory();
        attendeeDAOImplem = daoFactory.createAttendeeDAO();
        rolesDAOImplem = daoFactory.createRolesDAO();
        PD = new ProgressDialog(getActivity());
        PD.setTitle(getResources().getString(R.string.app_name));
        PD.setMessage("Updating image");
        PD.setCancelable(false);

        tokenShared = PreferencesNorralix.getToken(getActivity());
        idShared = PreferencesNorralix.getId(getActivity());
        EVENT_INT= PreferencesNorralix.getIdEvent(getActivity());


        scroll = rootView.findViewById(R.id.scrollViewProfile);
        editName = rootView.findViewById(R.id.nombre_usuario);
        editSurname = rootView.findViewById(R.id.apellido_usuario);
        editPosition = rootView.findViewById(R.id.puesto_usuario);
        editCompany = rootView.findViewById(R.id.empresa_usuario);
        image = rootView.findViewById(R.id.foto_perfil);
        rotateView = rootView.findViewById(R.id.girar_foto_perfil);
        noImage = rootView.findViewById(R.id.foto_perfil_noimage);
        editDescripcion = rootView.findViewById(R.id.descripcion_textarea);
        editWeb = rootView.findViewById(R.id.web_usuario);
        editLinkedin = rootView.findViewById(R.id.linkedin_usuario);
        editTwitter = rootView.findViewById(R.id.twitter_usuario);
        editFacebook = rootView.findViewById(R.id.facebook_usuario);
        editBehance = rootView.findViewById(R.id.behance_usuario);
        editYoutube = rootView.findViewById(R.id.youtube_usuario);
        editContactMail = rootView.findViewById(R.id.mail_usuario);
        editSoundCloud = rootView.findViewById(R.id.userSoundCloud);
        editInstagram = rootView.findViewById(R.id.instagram_usuario);
        buttonSave = rootView.findViewById(R.id.guardar_perfil);
        buttonCancel = rootView.findViewById(R.id.cancelar_perfil);
        spinnerRol = rootView.findViewById(R.id.rol_usuario);



        // Runs after all views are found, because it writes into them and may hide the buttons.
        setInformation();

        buttonSave.setOnClickListener(this);
        buttonCancel.setOnClickListener(this);
        rotateView.setOnClickListener(this);
        image.setOnClickListener(this);

        return rootView;
    }

    public void setInformation() {
        //Rellenar campos con info de usuario

        currAttendee = attendeeDAOImplem.selectAttendee(eventDatabase,Integer.parseInt(idShared));
        // With no local row the buttons are hidden and the form stays empty; the early return also
        // keeps the code below from dereferencing null.
        if (currAttendee == null) {
            buttonSave.setVisibility(View.GONE);
            buttonCancel.setVisibility(View.GONE);
            return;
        }else if (currAttendee.getId() == 0) {
            buttonSave.setVisibility(View.GONE);
            buttonCancel.setVisibility(View.GONE);
        }


        if (currAttendee.getId() == 0) {
            buttonSave.setVisibility(View.GONE);
            buttonCancel.setVisibility(View.GONE);
        }

        //Select all roles
        try {
            // Builds the spinner labels in the same order as rolesArrayList, so a spinner position
            // is also a list index. For example, with roles [id 3, id 7] and an attendee role of
            // 7, indexRol becomes 1.
            rolesArrayList = rolesDAOImplem.select(eventDatabase);
            String[] filterList = new String[rolesArrayList.size()];
            for (int i = 0; i < rolesArrayList.size(); i++) {
                filterList[i] = rolesArrayList.get(i).getName();
                if (rolesArrayList.get(i).getId() == currAttendee.getRole()) {
                    indexRol = i;
                }
            }
            ArrayAdapter<String> adapterType = new ArrayAdapter<String>(getActivity(), R.layout.item_spinner_filter_profile, filterList);
            adapterType.setDropDownViewResource(R.layout.item_spinner_filter_content);
            spinnerRol.setAdapter(adapterType);
            // If no role id matches, indexRol keeps its earlier value, which is 0 on the first
            // load. Any exception in this block leaves the spinner as it was.
            spinnerRol.setSelection(indexRol);
        } catch (Exception ignored) {

        }


        editName.setText(currAttendee.getName(getActivity()));
        editSurname.setText(currAttendee.getLastName(getActivity()));
        editPosition.setText(currAttendee.getPosition(getActivity()));
        editCompany.setText(currAttendee.getCompany(getActivity()));
        editDescripcion.setText(currAttendee.getDescription(getActivity()));
        editWeb.setText(currAttendee.getWeb(getActivity()));
        editLinkedin.setText(currAttendee.getLinkedin(getActivity()));
        editTwitter.setText(currAttendee.getTwitter(getActivity()));
        editFacebook.setText(currAttendee.getFacebook(getActivity()));
        editBehance.setText(currAttendee.getBehance(getActivity()));
        editYoutube.setText(currAttendee.getYoutube(getActivity()));
        editContactMail.setText(currAttendee.getContactmail(getActivity()));
        editSoundCloud.setText(currAttendee.getSoundCloud(getActivity()));
        editInstagram.setText(currAttendee.getInstagram(getActivity()));
        editSoundCloud.setText(currAttendee.getSoundCloud(getActivity()));

        // A null or empty image value shows the initial-letter placeholder. Otherwise Picasso
        // loads the image with a rounded transform into the photo view.
        if (currAttendee.getImg(getActivity()) != null) {
            Log.e("hlaowe", "setInformation: "+currAttendee.getImg(getContext()));
            if (!currAttendee.getImg(getActivity()).equals("")) {
                Picasso.get().load(currAttendee.getImg(getActivity()))
                        .transform(new RoundedBitmap.BitmapTransform()).into(image);
                noImage.setVisibility(View.GONE);
                image.setVisibility(View.VISIBLE);
            } else {
                Log.e("hlaowe2", "setInformation: "+currAttendee.getImg(getContext()));
                setNoImage();
            }
        } else {
            Log.e("hlaowe3", "setInformation: "+currAttendee.getImg(getContext()));
            setNoImage();
        }
    }

    /**
     * Swaps the photo for a text badge that shows the first character of the name, or "-" when the
     * name is empty, on the app's preference colour.
     */
    private void setNoImage() {
        image.setVisibility(View.GONE);
        noImage.setVisibility(View.VISIBLE);

        if (currAttendee.getName(getContext()).equals("")) {
            noImage.setText("-");
        } else {
            String initialLetter = String.valueOf(currAttendee.getName(getContext()).charAt(0));
            noImage.setText(initialLetter);
        }

        noImage.setAlpha(0.7f);
        // The layout must give this view a GradientDrawable background, or the cast throws
        // ClassCastException.
        GradientDrawable drawable = (GradientDrawable) noImage.getBackground();
        drawable.setColor(PreferencesNorralix.getColor(getContext()));
        noImage.setBackground(drawable);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.guardar_perfil) {
            int selectedpensionVal = spinnerRol.getSelectedItemPosition();
            // Maps the spinner position back to a role id through rolesArrayList, so the roles
            // must have loaded.
            idRoleSelected = rolesArrayList.get(selectedpensionVal).getId();
            // The request is queued before the model is updated; its getParams reads the edit
            // fields and idRoleSelected itself, so idRoleSelected must be set first.
            updateAttendee();
            currAttendee.setName(editName.getText().toString());
            currAttendee.setLastname(editSurname.getText().toString());
            currAttendee.setRole(idRoleSelected);
            currAttendee.setCompany(editCompany.getText().toString());
            currAttendee.setPosition(editPosition.getText().toString());
            currAttendee.setDescription(editDescripcion.getText().toString());
            currAttendee.setWeb(editWeb.getText().toString());
            currAttendee.setLinkedin(editLinkedin.getText().toString());
            currAttendee.setInstagram(editInstagram.getText().toString());
            currAttendee.setTwitter(editTwitter.getText().toString());
            currAttendee.setFacebook(editFacebook.getText().toString());
            currAttendee.setBehance(editBehance.getText().toString());
            currAttendee.setYoutube(editYoutube.getText().toString());
            currAttendee.setContactmail(editContactMail.getText().toString());
            currAttendee.setSoundCloud(editSoundCloud.getText().toString());
            // The local row is written right away, whatever the server later answers.
            attendeeDAOImplem.updateAttendee(currAttendee, eventDatabase);
        } else if (v.getId() == R.id.foto_perfil) {
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            // Request code 2 is the value onActivityResult checks for.
            startActivityForResult(intent, 2);
        } else if (v.getId() == R.id.cancelar_perfil) {

            // Letting the ScrollView take focus before its children clears focus from the edit
            // fields. It then scrolls to the top and reloads the stored values, which discards
            // unsaved edits.
            scroll.setFocusableInTouchMode(true);
            scroll.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
            scroll.scrollTo(0,0);
            setInformation();
        }
    }

    /**
     * Posts the picked image. The reply goes to parseUpdateUpdateImage, and a network error shows
     * a toast and closes the dialog.
     */
    public void updateImage() {

        StringRequest stringRequest = new StringRequest(Request.Method.POST, REGISTER_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            parseUpdateUpdateImage(response);
                        } catch (JSONException | IOException e) {
                            e.printStackTrace();
                            PD.dismiss();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(getActivity(), getResources().getString(R.string.no_internet), Toast.LENGTH_LONG).show();
                        PD.dismiss();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("action", "attendee_update_image");
                params.put("token", tokenShared);
                params.put("lang", Locale.getDefault().getLanguage());
                params.put("event",String.valueOf(EVENT_INT));
                // bitmapUser is non-null here, because updateImage is only called from
                // onPostExecute after a successful decode.
                params.put("picture64", BitMapToString(bitmapUser));
                return params;
            }
        };

        VolleySingleton.getInstance(getActivity()).addToRequestQueue(stringRequest);
    }


    /**
     * Expects a JSON object with "error" and "error_name". When error is 0, the returned "picture"
     * value is stored for the attendee and the new bitmap is shown; in every case the dialog is
     * closed.
     */
    public void parseUpdateUpdateImage(String result) throws JSONException, IOException {

        String picture;
        JSONObject json = new JSONObject(result);
        int error = json.getInt("error");
        String errorName = json.getString("error_name");
        if (error == 0) {
            picture = json.getString("picture");
            attendeeDAOImplem.setImage(eventDatabase, currAttendee.getId(), picture);
            image.setImageBitmap(bitmapUser);
            PD.dismiss();
        } else {
            PD.dismiss();
            Toast.makeText(getActivity(), errorName, Toast.LENGTH_SHORT).show();
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A null Intent, as when the picker is cancelled, is ignored and no dialog is shown.
        if (data != null) {
            if (requestCode == 2) {
                PD.show();
                new AddPhoto().execute(data);
            }
        }
    }

    /**
     * Decodes the picked image on a background thread. onPostExecute runs on the main thread and
     * either starts the upload or closes the dialog.
     */
    public class AddPhoto extends AsyncTask<Intent, String, Bitmap> {

        @Override
        protected Bitmap doInBackground(Intent... intent) {

            Uri selectedImage = intent[0].getData();

            try {
                bitmapUser = decodeUri(getActivity(), selectedImage, 800);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                bitmapUser = null;
            }

            return bitmapUser;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            if (bitmap != null) {
                updateImage();
            } else {
                PD.dismiss();
            }
        }
    }

    /**
     * Decodes the image at the largest power-of-two reduction that keeps both sides at least
     * requiredSize. For example, 3000x2000 with 800 halves once to 1500x1000 (scale 2), then stops
     * because 750 < 800; a 1000-pixel side gives scale 1.
     */
    public static Bitmap decodeUri(Context c, Uri uri, final int requiredSize)
            throws FileNotFoundException {
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        // The first pass only reads the image dimensions into o and allocates no pixels.
        InputStream boundsStream = c.getContentResolver().openInputStream(uri);
        try {
            BitmapFactory.decodeStream(boundsStream, null, o);
        } finally {
            closeQuietly(boundsStream);
        }

        int width_tmp = o.outWidth, height_tmp = o.outHeight;
        int scale = 1;
        while (true) {
            // Stops before a halving would take either side below requiredSize.
            if (width_tmp / 2 < requiredSize || height_tmp / 2 < requiredSize) {
                break;
            }
            width_tmp /= 2;
            height_tmp /= 2;
            scale *= 2;
        }

        BitmapFactory.Options o2 = new BitmapFactory.Options();
        o2.inSampleSize = scale;
        // The stream is opened again because the bounds pass has already consumed the first one.
        InputStream imageStream = c.getContentResolver().openInputStream(uri);
        try {
            return BitmapFactory.decodeStream(imageStream, null, o2);
        } finally {
            closeQuietly(imageStream);
        }
    }

    /**
     * Skips a null stream and ignores errors on close, so the finally blocks above cannot replace
     * a result or exception.
     */
    private static void closeQuietly(InputStream in) {
        if (in == null) {
            return;
        }
        try {
            in.close();
        } catch (IOException ignored) {
        }
    }

    /**
     * JPEG at quality 100, then Base64.DEFAULT, which inserts line breaks into the encoded text.
     */
    public String BitMapToString(Bitmap bitmap){
        ByteArrayOutputStream baos = new  ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG,100, baos);
        byte [] b=baos.toByteArray();
        return Base64.encodeToString(b, Base64.DEFAULT);
    }

    /**
     * Sends every form field, plus the device language from the default Locale.
     */
    public void updateAttendee() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, REGISTER_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            parseUpdateAttendee(response);

                        } catch (JSONException | IOException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The fragment may already be detached when the reply arrives, so the
                        // toast is skipped then.
                        if (getActivity() != null) {
                            Toast.makeText(getActivity(), getResources().getString(R.string.no_internet), Toast.LENGTH_LONG).show();
                        }
                    }
                }) {
            // Volley calls this when it builds the request body, so the values are the field
            // contents at that moment, not when the request was created.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("action", "attendee_update");
                params.put("token", tokenShared);
                params.put("event", String.valueOf(EVENT_INT));
                params.put("name", editName.getText().toString());
                params.put("last_name", editSurname.getText().toString());
                params.put("id_role", String.valueOf(idRoleSelected));
                params.put("company", editCompany.getText().toString());
                params.put("position", editPosition.getText().toString());
                params.put("description", editDescripcion.getText().toString());
                params.put("web", editWeb.getText().toString());
                params.put("linkedin", editLinkedin.getText().toString());
                params.put("instagram", editInstagram.getText().toString());
                params.put("twitter", editTwitter.getText().toString());
                params.put("facebook", editFacebook.getText().toString());
                params.put("behance", editBehance.getText().toString());
                params.put("youtube", editYoutube.getText().toString());
                params.put("contactmail", editContactMail.getText().toString());
                params.put("soundcloud", editSoundCloud.getText().toString());
                params.put("lang", Locale.getDefault().getLanguage());
                return params;
            }
        };

        VolleySingleton.getInstance(getActivity()).addToRequestQueue(stringRequest);
    }


    /**
     * The Snackbar is shown only while the fragment's view still exists. setDuration runs last,
     * so the Snackbar shows for the short duration.
     */
    public void parseUpdateAttendee(String result) throws JSONException, IOException {

        // Expects "error" and "error_name"; a missing key throws JSONException, which onResponse
        // only prints.
        JSONObject json = new JSONObject(result);
        int error = json.getInt("error");
        String errorName = json.getString("error_name");
        if (error == 0) {
            if (getView() != null) {
                Snackbar.make(getView(), R.string.edit_profile_saved, Snackbar.LENGTH_LONG).setDuration(Snackbar.LENGTH_SHORT).show();
            }
        } else if (getActivity() != null) {
            Toast.makeText(getActivity(), errorName, Toast.LENGTH_SHORT).show();
        }
    }
}
