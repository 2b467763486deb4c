/*
 * A fragment where the signed-in attendee edits the current event's dynamic profile fields, held
 * as a list of Join objects shown by a JoinAdapter in a RecyclerView. onCreateView loads the
 * fields from the local database and fills empty name, last_name, position, company, img and
 * description values from the stored attendee. Adapter callbacks open a date dialog, selector
 * activities, the camera, the gallery or a PDF chooser, and first record the target field's id in
 * id_date, id_photo_selected or id_file. onActivityResult writes each result into the Join with
 * that id and refreshes the adapter. Saving checks required fields, posts changed values as a JSON
 * array with Volley, and on success applies language and photo updates and writes the fields to
 * the local database on a background task.
 */
package com.norralix.brand2019.DynamicJoin;

import android.Manifest;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.Snackbar;
import com.norralix.brand2019.R;
import com.norralix.brand2019.api.PreferencesApp;
import com.norralix.brand2019.api.PreferencesNorralix;
import com.norralix.brand2019.dao.AttendeeDAOImplem;
import com.norralix.brand2019.dao.DAOFactory;
import com.norralix.brand2019.dao.MeetmapDAOImplem;
import com.norralix.brand2019.model.Attendee;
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
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The picker methods and onActivityResult communicate only through the id and bitmap fields below,
 * so a picker must store its target id before it is launched.
 */
public class MapProfileDynamicFragment extends Fragment
{

    private JoinAdapter joinAdapter;
    /**
     * The same list instance is handed to the adapter, so rows are refreshed by changing it in
     * place and calling notifyDataSetChanged.
     */
    private ArrayList<Join> joinArrayList;
    private RelativeLayout relativeLayout;
    private RecyclerView recyclerView;
    private LinearLayoutManager linearLayoutManager;
    private Attendee attendee;
    private AttendeeDAOImplem attendeeDAOImplem;
    private JoinDAOImplem joinDAOImplem;
    private MeetmapDAOImplem meetmapDAOImplem;
    /**
     * The last picked or rotated image, kept between callbacks so that repeated rotations add up.
     */
    private Bitmap bitmap;
    private EventDatabase eventDatabase;
    private DAOFactory daoFactory;
    /**
     * Id of the image field being edited; results are matched by id, so every Join sharing that id
     * receives the image.
     */
    private int id_photo_selected;
    /**
     * Kept in the saved instance state because the fragment can be recreated while the camera app
     * is in front, and the camera result is read back from this path.
     */
    private String mCurrentPhotoPath;
    /**
     * Shown by saveChanges and dismissed in each branch of the network response handling.
     */
    private ProgressDialog PD;

    /**
     * Request codes route onActivityResult, so each value must differ from the others.
     */
    private final int CAMERA = 3333;
    private final int GALLERY = 4444;
    private final int COUNTRY = 5555;
    private final int OPTION = 6666;
    private final int MULTI_CHOICE = 7777;
    private final int FILE_PDF = 1234;
    private final int FILE_IMAGE = 5678;
    /**
     * Both stay 0 until a date picker or file chooser is opened for a field.
     */
    private int id_date = 0;
    private int id_file = 0;

    /**
     * The field id is stored before the dialog opens because the listener finds the field by id
     * when a date is chosen.
     */
    public void openDatePicker(Join join) {
        id_date = join.getId();
        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH); // Note: zero based!
        int day = c.get(Calendar.DAY_OF_MONTH);
        // The dialog starts on today's date.
        DatePickerDialog dpd = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                // monthOfYear is zero based and both parts are padded, so monthOfYear 0 with
                // dayOfMonth 7 ends the string with -01-07.
                String date = year + "-" + String.format("%02d", monthOfYear + 1) + "-" + String.format("%02d",dayOfMonth);
                for(Join join : joinArrayList)
                    if(join.getId() == id_date)
                        join.setValue(date);

                joinAdapter.notifyDataSetChanged();
            }
        }, year, month, day);
        dpd.show();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Without this call the host never asks the fragment to build its options menu.
        setHasOptionsMenu(true);
    }

    @Override
    public void onPrepareOptionsMenu(@NonNull final Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Clearing first drops the host activity's items, so only the edit-profile menu shows.
        menu.clear();
        getActivity().getMenuInflater().inflate(R.menu.menu_edit_profile,menu);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if(item.getItemId() == R.id.menu_save_edit_profile){
            // The save item passes the list held statically by JoinAdapter, while the adapter's
            // own button callback passes its list argument.
            saveChanges(JoinAdapter.joinArrayList);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.fragment_map_profile_dynamic, container, false);
        // Restores the camera file path after recreation so a pending CAMERA result can still be
        // read.
        if (savedInstanceState != null)
            mCurrentPhotoPath = savedInstanceState.getString("photo_path");

        joinArrayList = new ArrayList<>();
        relativeLayout = root.findViewById(R.id.dynamic_profile_layout);

        eventDatabase = EventDatabase.getInstance(getActivity());
        daoFactory = new DAOFactory();
        attendeeDAOImplem = daoFactory.createAttendeeDAO();

        // The attendee id is stored as a string in preferences; Integer.parseInt throws
        // NumberFormatException if it is not numeric.
        attendee = attendeeDAOImplem.selectAttendee(eventDatabase,
                Integer.parseInt(PreferencesNorralix.getId(getActivity())));

        joinDAOImplem = daoFactory.createJoinDAOImplem();
        meetmapDAOImplem = daoFactory.createMeetmapDAO();
        Meetmap meetmap = meetmapDAOImplem.selectMeetmapById(eventDatabase,
                PreferencesNorralix.getIdEvent(getActivity()));

        recyclerView = root.findViewById(R.id.recycler_view_dynamic_profile);
        linearLayoutManager = new LinearLayoutManager(getActivity());

        // The adapter is given joinArrayList, which is still empty here and is filled further
        // down.
        joinAdapter = new JoinAdapter(0, meetmap,
                getActivity(), joinArrayList, 2, 0,new JoinAdapter.OnItemClickListener() {

            @Override
            public void onOptionSelected(Join join) {
                // The selector activity returns the edited Join under the same "join" extra,
                // handled in the OPTION branch.
                Intent intent = new Intent(getActivity(),OptionSelectorActivity.class);
                intent.putExtra("join",join);
                startActivityForResult(intent,OPTION);
            }

            @Override
            public void onMultiChoiceSelected(Join join) {
                // Multi-choice fields use the same activity and OPTION request code, so both
                // results go through one branch in onActivityResult.
                Intent intent = new Intent(getActivity(),OptionSelectorActivity.class);
                intent.putExtra("join",join);
                startActivityForResult(intent,OPTION);
            }

            @Override
            public void onCheckboxListener(boolean accept) {

            }

            @Override
            public void onLinkedinClick() {

            }


            @Override
            public void onItemClick(Join join, ImageView imageView) {

                // The cached bitmap is cleared so the next rotation starts from the newly chosen
                // image, not the previous field's.
                id_photo_selected = join.getId();
                bitmap = null;
                checkPermisionCamera();
                imageView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onButtonClick(ArrayList<Join> joinArrayList) {
                saveChanges(joinArrayList);
            }

            @Override
            public void onItemRotate(CircleImageView Image, Bitmap bitmapChange, int from, Join join) {
                // When from is 1 the rotated image is also written back into the field; otherwise
                // only the shown image turns and the list is left unchanged.
                if(from == 1) {
                    // Switching to another field drops the cached bitmap, so the bitmap passed by
                    // the adapter becomes the rotation source.
                    if(id_photo_selected != join.getId()) {
                        bitmap = null;
                    }
                    id_photo_selected = join.getId();
                    if(bitmap == null) {
                        bitmap = bitmapChange;
                    }
                    if (bitmap != null) {
                        Matrix matrix = new Matrix();
                        float rotationAngle = 90f;
                        matrix.postRotate(rotationAngle);
                        // Scaling to the same size copies the bitmap, and the 90 degree matrix
                        // then swaps its sides, so 800x600 becomes 600x800; four calls return to
                        // the first orientation.
                        Bitmap bmpResize = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth(),
                                bitmap.getHeight(), true);
                        bitmap = Bitmap.createBitmap(bmpResize, 0, 0, bmpResize.getWidth(), bmpResize.getHeight(), matrix, true);
                        Image.setImageBitmap(bitmap);
                    }
                    for (Join join1 :joinArrayList ){
                        if(join1.getId() == id_photo_selected) {
                            join1.setBitmap(bitmap);
                            // The value becomes a Base64 JPEG of the rotated image, which
                            // saveChanges sends for type 4 fields once a bitmap is set.
                            join1.setValue(bitMapToString(bitmap));
                        }
                    }
                    joinAdapter.notifyDataSetChanged();
                } else {
                    // Rotates only the cached bitmap and the view; no Join is updated on this
                    // path.
                    if(bitmap != null) {
                        Matrix matrix = new Matrix();
                        float rotationAngle = 90f;
                        matrix.postRotate(rotationAngle);
                        Bitmap bmpResize = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth(),
                                bitmap.getHeight(), true);
                        bitmap = Bitmap.createBitmap(bmpResize, 0, 0, bmpResize.getWidth(), bmpResize.getHeight(), matrix, true);
                        Image.setImageBitmap(bitmap);
                    }
                }
            }

            @Override
            public void uploadFile(Join join) {
                // The id is stored so the FILE_PDF result knows which field to fill.
                id_file = join.getId();
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_GET_CONTENT);
                // The chooser only offers content with the PDF MIME type.
                intent.setType("application/pdf");
                startActivityForResult(Intent.createChooser(intent, "Select File"), FILE_PDF);
            }

            @Override
            public void onDatePicker(Join join) {
                openDatePicker(join);
            }

            @Override
            public void onCountrySelected(Join join) {
                Intent intent = new Intent(getActivity(),CountrySelectorActivity.class);
                intent.putExtra("join",join);
                startActivityForResult(intent,COUNTRY);
            }
        });

        recyclerView.setAdapter(joinAdapter);
        recyclerView.setLayoutManager(linearLayoutManager);

        PD = new ProgressDialog(getActivity());
        PD.setTitle(getResources().getString(R.string.app_name));
        PD.setMessage("Updating...");
        PD.setCancelable(false);

        // Stored values load first, so the attendee defaults below only fill fields that are still
        // empty.
        joinArrayList.addAll(joinDAOImplem.selectAtEditProfile(eventDatabase));

        Join join = new Join();
        join.setType(20);
        join.setValue("");

        joinAdapter.notifyDataSetChanged();

        // Only empty values are replaced, so a value already saved locally is kept over the
        // attendee record.
        for(Join join1 : joinArrayList ){
            if(join1.getRef().equals("name") && join1.getValue().equals("")){
                join1.setValue(attendee.getName(getActivity()));
            }

            if(join1.getRef().equals("last_name") && join1.getValue().equals("")){
                join1.setValue(attendee.getLastName(getActivity()));
            }

            if(join1.getRef().equals("position") && join1.getValue().equals("")){
                join1.setValue(attendee.getPosition(getActivity()));
            }

            if(join1.getRef().equals("company") && join1.getValue().equals("")){
                join1.setValue(attendee.getCompany(getActivity()));
            }

            if(join1.getRef().equals("img") && join1.getValue().equals("")){
                join1.setValue(attendee.getImg(getActivity()));
            }

            if(join1.getRef().equals("description") && join1.getValue().equals("")){
                join1.setValue(attendee.getDescription(getActivity()));
            }
        }

        joinAdapter.notifyDataSetChanged();

        return root;
    }

    /**
     * One pass both checks and builds: the first missing required field shows an alert and returns
     * before anything is sent or the dialog is shown.
     */
    public void saveChanges(ArrayList<Join> joinArrayList){
        JSONObject object;
        JSONArray jsonArray = new JSONArray();

        try {

            for (Join join : joinArrayList){

                if(join.getRequired() == 1){
                    // For type 3 a value of "0" counts as unanswered.
                    if(join.getType() == 3 && join.getValue().equals("0")){
                        alertCompleteAllFields(join.getType());
                        return;
                    }
                    // Type 10 fields are not rejected on an empty value alone; they pass if either
                    // a new file or a stored value exists.
                    if(join.getValue().equals("") && join.getType() != 10){
                        alertCompleteAllFields(join.getType());
                        return;
                    }
                    else {
                        if(join.getType() == 10 && join.getPdf_file_base_64().equals("") && join.getValue().equals("")){
                            alertCompleteAllFields(join.getType());
                            return;
                        }
                    }
                }

                // Ordinary fields are sent only when non-empty; a field with ref networking also
                // stores a networking flag of 2 when its value is "2" and 1 otherwise.
                if(join.getType()!=4 && join.getType() != 10) {
                    if(!join.getValue().equals("")) {
                        if(join.getRef().equals("networking")) {
                            if (join.getValue().equals("2")) {
                                PreferencesNorralix.setNetworkingActivated(getContext(),2);
                            } else
                                PreferencesNorralix.setNetworkingActivated(getContext(),1);
                        }

                        object = new JSONObject();
                        object.put("id", join.getId());
                        object.put("value", join.getValue());
                        jsonArray.put(object);
                    }
                } else if(join.getType() == 4) {
                    // Image fields are sent only when a bitmap was picked or rotated in this
                    // session, so an unchanged stored image is not resent.
                    if(join.getBitmap() != null) {
                        if (join.getRef().equals("networking")) {
                            if (join.getValue().equals("2")) {
                                PreferencesNorralix.setNetworkingActivated(getContext(), 2);
                            } else
                                PreferencesNorralix.setNetworkingActivated(getContext(), 1);
                        }
                        object = new JSONObject();
                        object.put("id", join.getId());
                        object.put("value", join.getValue());
                        jsonArray.put(object);
                    }
                 } else if(join.getType() == 10) {
                    // Both empty sends an explicit empty value; a new file sends its Base64
                    // content; a stored value with no new file sends nothing.
                    if(join.getPdf_file_base_64().equals("") && join.getValue().equals("")) {
                        object = new JSONObject();
                        object.put("id", join.getId());
                        object.put("value", "");
                        jsonArray.put(object);
                    } else if(!join.getPdf_file_base_64().equals("")){
                        object = new JSONObject();
                        object.put("id", join.getId());
                        object.put("value", join.getPdf_file_base_64());
                        jsonArray.put(object);
                     }
                }
            }
        } catch (JSONException e) {
            // On a JSON error the entries added so far are still sent below.
            e.printStackTrace();
        }
        // The dialog is not cancelable and stays until the response or error handler dismisses it.
        PD.show();
        updateUser(jsonArray,joinArrayList);
    }

    private void checkPermisionCamera() {

        // If the permission is missing the request uses code 999, which onRequestPermissionsResult
        // matches to open the picture dialog after a grant.
        if (ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
        {
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CAMERA}, 999);
        }
        else
            showPictureDialog();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        switch (requestCode)
        {
            case 999: {

                // A denial or an empty result array leaves the dialog closed and nothing else
                // happens.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    showPictureDialog();
                }
            }
        }
    }

    private void showPictureDialog(){
        AlertDialog.Builder pictureDialog = new AlertDialog.Builder(getActivity());
        CharSequence[] pictureDialogItems = {
                getResources().getString(R.string.sheet_camera),
                getResources().getString(R.string.sheet_cameraRoll) };

        pictureDialog.setItems(pictureDialogItems,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The index follows the item order above: 0 is the camera, 1 the gallery.
                        switch (which) {
                            case 0:
                                takePhotoFromCamera();
                                break;
                            case 1:
                                choosePhotoFromGallary();
                                break;
                        }
                    }
                });
        pictureDialog.show();
    }

    public void choosePhotoFromGallary() {
        Intent galleryIntent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(galleryIntent, GALLERY);
    }

    private void takePhotoFromCamera() {

        // If no app can handle the capture intent, nothing is launched.
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Ensure that there's a camera activity to handle the intent
        if (takePictureIntent.resolveActivity(getActivity().getPackageManager()) != null) {
            // Create the File where the photo should go
            File photoFile = null;
            try {
                // On IOException photoFile stays null and the camera is not started.
                photoFile = createImageFile();
            } catch (IOException ex) {
                // Error occurred while creating the File
            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                // The camera writes the full image into this file, so the CAMERA branch reads it
                // from mCurrentPhotoPath rather than from the result intent; the authority must
                // match a FileProvider declared for the app.
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                        FileProvider.getUriForFile(getContext(),
                                "com.norralix.brand2019.provider",
                                photoFile));
                startActivityForResult(takePictureIntent, CAMERA);
            }
        }

    }

    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        // The timestamp prefix and the unique part added by createTempFile keep each capture in
        // its own file.
        String imageFileName = "JPEG_" + timeStamp + "_";
        // The app's own external pictures directory.
        File storageDir = getActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );

        // Saved so onActivityResult, or a recreated fragment via onSaveInstanceState, can find the
        // captured image.
        mCurrentPhotoPath = image.getAbsolutePath();
        return image;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("photo_path", mCurrentPhotoPath);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Cancelled or failed results are ignored, leaving every field unchanged.
        if (resultCode == getActivity().RESULT_OK)
        {
            if (requestCode == GALLERY)
            {
                if (data != null)
                {
                    Uri contentURI = data.getData();
                    try {
                        bitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), contentURI);
                        // Gallery images are bounded to 800 pixels on the longer side, camera
                        // images below to 1200.
                        bitmap = scaleDown(bitmap, 800, true);
                        for(Join join : joinArrayList){
                            if(join.getId() == id_photo_selected) {
                                join.setBitmap(bitmap);
                                join.setValue(bitMapToString(bitmap));
                            }
                        }


                        joinAdapter.notifyDataSetChanged();

                    } catch (IOException e) {
                        e.printStackTrace();
                        Toast.makeText(getActivity(), "Failed!", Toast.LENGTH_SHORT).show();
                    }
                }

            }
            else if (requestCode == CAMERA) { // using camera

                // mCurrentPhotoPath comes from createImageFile or from the restored instance
                // state.
                File photo = new File(mCurrentPhotoPath);
                Bitmap photoBitmap = null;
                try {
                    // A failed load leaves photoBitmap null and the field unchanged.
                    photoBitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(),  Uri.fromFile(photo));
                } catch (IOException e) {
                    e.printStackTrace();
                }

                if(photoBitmap != null) {

                    photoBitmap = scaleDown(photoBitmap, 1200, true);

                    for(Join join : joinArrayList){
                        if(join.getId() == id_photo_selected) {
                            join.setBitmap(photoBitmap);
                            join.setValue(bitMapToString(photoBitmap));
                        }
                    }

                    joinAdapter.notifyDataSetChanged();

                }
            } else if(requestCode == OPTION){

                // The returned Join only supplies the id, value and options; the matching list
                // item keeps its other data.
                Join join = (Join) data.getSerializableExtra("join");

                for(Join join1 : joinArrayList)
                    if(join1.getId() == join.getId()) {
                        join1.setValue(join.getValue());
                        // The existing options are cleared before the returned options are set on
                        // the same item.
                        join1.getJoinOptions().clear();
                        join1.setJoinOptions(join.getJoinOptions());

                    }

                joinAdapter.notifyDataSetChanged();
            }  else if(requestCode == COUNTRY){

                Join join = (Join) data.getSerializableExtra("join");
                // The country comes from its own extra; the returned Join is only used to find the
                // field by id.
                String country = data.getStringExtra("country");

                for(Join join1 : joinArrayList)
                    if(join1.getId() == join.getId()) {
                        join1.setValue(country);
                    }

                joinAdapter.notifyDataSetChanged();

            } else if(requestCode == FILE_PDF){

                // The display name comes from the content resolver for content URIs and from the
                // file name for file URIs; any other scheme leaves it empty.
                Uri selectedPDF = data.getData ();

                String path = selectedPDF.toString();
                File file = new File(path);
                String strFilePath = file.getAbsolutePath();
                String strFileNmae="";


                if (path.startsWith("content://")) {
                    Cursor cursor = null;
                    try {
                        cursor = getActivity().getApplicationContext().getContentResolver().query(selectedPDF, null, null, null, null);
                        if (cursor != null && cursor.moveToFirst()) {
                            strFileNmae = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                        }
                    } finally {
                        if (cursor != null)
                            cursor.close();
                    }
                } else if (path.startsWith("file://")) {
                    strFileNmae = file.getName();

                }

                try {

                    byte[] pdfInBytes;
                    // The whole file is read into memory and the stream is closed by the
                    // try-with-resources block.
                    try (InputStream inputStream = getActivity().getContentResolver().openInputStream(selectedPDF)) {
                        pdfInBytes = readBytes(inputStream);
                    }
                    // Base64.DEFAULT inserts line breaks into the encoded text.
                    String encodedPdf = Base64.encodeToString(pdfInBytes, Base64.DEFAULT);

                    for(Join join : joinArrayList )
                        if(join.getId() == id_file){
                            join.setPdf_file_base_64(encodedPdf);
                            join.setPdf_file_name(strFileNmae);

                        }

                    joinAdapter.notifyDataSetChanged();

                } catch (Exception e) {
                    // Any failure is only logged and the field keeps its previous file.
                    e.printStackTrace();
                }
            } else if(requestCode == FILE_IMAGE){

                // An image picked here is stored in the field's file slots, as Base64 JPEG with
                // its display name.
                if(data!=null)
                {
                    Uri selectedImage = data.getData();
                    try {
                        Bitmap imageBitmap = scaleDown(MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), selectedImage), 800, true);
                        String path = selectedImage.toString();
                        new File(path);
                        Cursor cursor = getActivity().getContentResolver().query(selectedImage, null, null, null, null);
                        int nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                        cursor.moveToFirst();
                        String fileName = cursor.getString(nameIndex);

                        // the image is stored in the file fields of the join
                        for(Join join : joinArrayList )
                            if(join.getId() == id_file){
                                join.setPdf_file_base_64(bitMapToString(imageBitmap));
                                join.setPdf_file_name(fileName);
                            }

                        joinAdapter.notifyDataSetChanged();

                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Reads 1024-byte chunks until read returns -1; an empty stream gives an empty array, and the
     * caller closes the stream.
     */
    public static byte[] readBytes(InputStream inputStream) throws IOException {
        // this dynamically extends to take the bytes you read
        ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();

        // this is storage overwritten on each iteration with bytes
        int bufferSize = 1024;
        byte[] buffer = new byte[bufferSize];

        // we need to know how may bytes were read to write them to the byteBuffer
        int len = 0;
        while ((len = inputStream.read(buffer)) != -1) {
            byteBuffer.write(buffer, 0, len);
        }

        // and then we can return your byte array.
        return byteBuffer.toByteArray();
    }

    /**
     * Keeps the aspect ratio: 4000x3000 with 1200 gives ratio min(0.3, 0.4) = 0.3 and 1200x900;
     * smaller images are enlarged, so 400x300 with 800 gives ratio 2 and 800x600.
     */
    public static Bitmap scaleDown(Bitmap realImage, float maxImageSize,
                                   boolean filter) {
        float ratio = Math.min(
                maxImageSize / realImage.getWidth(),
                maxImageSize / realImage.getHeight());
        int width = Math.round(ratio * realImage.getWidth());
        int height = Math.round(ratio * realImage.getHeight());

        return Bitmap.createScaledBitmap(realImage, width,
                height, filter);
    }

    public String bitMapToString(Bitmap bitmap){
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Quality 100 keeps the most detail but produces larger strings to send and store.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        byte[] imageBytes = baos.toByteArray();
        String encodedImage = Base64.encodeToString(imageBytes, Base64.DEFAULT);
        return encodedImage;
    }


    /**
     * Posts the form fields below; on success parseJsonUpdateUser handles the body, and every path
     * dismisses the progress dialog.
     */
    private void updateUser(final JSONArray id_fields,final ArrayList<Join> joinArrayList){


        StringRequest stringRequest = new StringRequest(  Request.Method.POST, "https://eventapp.example/api/index.php", new Response.Listener<String>() {
            @Override
            public void onResponse( String response ) {

                try {
                    parseJsonUpdateUser(response,joinArrayList);
                } catch (JSONException e) {
                    // A malformed response, or one missing an expected key, ends here with the
                    // dialog dismissed and no local changes.
                    e.printStackTrace();
                    PD.dismiss();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse( VolleyError error ) {
                // Any Volley failure, including a server error status, shows the no-internet
                // message.
                Toast.makeText(getActivity(), getResources().getString(R.string.no_internet),Toast.LENGTH_LONG).show();
                PD.dismiss();
            }
        } ){
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put( "action", "field_update" );
                params.put( "event", String.valueOf(PreferencesNorralix.getIdEvent(getActivity())) );
                params.put( "token", PreferencesNorralix.getToken(getActivity()) );
                // The fields entry is the JSON array serialized to text.
                params.put( "fields", String.valueOf(id_fields) );
                // The device language, not a saved app language, is sent.
                params.put( "lang",   Locale.getDefault().getLanguage());
                params.put("os", "android");
                return params;
            }
        };

        VolleySingleton.getInstance(getActivity()).addToRequestQueue(stringRequest);
    }

    public void parseJsonUpdateUser(String response, ArrayList<Join> joinArrayList) throws JSONException {

        JSONObject jsonResponse = new JSONObject(response);
        // Both keys must be present or getInt and getString throw JSONException back to
        // onResponse.
        int error = jsonResponse.getInt("error");
        String error_name = jsonResponse.getString("error_name");

        if (error == 0) {

            // put adds an empty "pre" key to the response object before it is logged.
            Log.d("pdfffffffffffffff", "onResponse: " + jsonResponse.put("pre",""));

            for(Join join : joinArrayList) {
                // A field with ref lang applies its value as both the app locale and the stored
                // app language.
                if(join.getRef().equals("lang")) {
                    PreferencesApp.setLocale(getActivity(), join.getValue());
                    PreferencesNorralix.setAppLang(getActivity(), join.getValue());
                }
            }

            // The response must contain photo; a non-empty value replaces the locally stored
            // photo.
            String img = jsonResponse.getString("photo");
            if(!img.equals(""))
                joinDAOImplem.updatePhoto(eventDatabase,img);

            // The local database write runs off the main thread, so the snackbar can show before
            // it finishes.
            new updateUserTask().execute(joinArrayList);

            PD.dismiss();
            // setDuration overrides LENGTH_SHORT, so the snackbar stays until dismissed.
            Snackbar.make(relativeLayout, R.string.edit_profile_saved, BaseTransientBottomBar.LENGTH_SHORT)
                    .setDuration(BaseTransientBottomBar.LENGTH_INDEFINITE)
                    .show();

        } else
            PD.dismiss();
    }

    /**
     * Image fields are skipped here; the local photo is updated from the server's photo value
     * instead.
     */
    public void updateUserFields(ArrayList<Join> joinArrayList){
        if(joinDAOImplem != null && eventDatabase != null) {
            for(Join join : joinArrayList) {
                if(join.getType() != 4)
                    joinDAOImplem.updateField(eventDatabase,join);

            }
        }
    }

    /**
     * Runs updateUserFields on the first list passed to execute and returns nothing.
     */
    public class updateUserTask extends AsyncTask<ArrayList<Join>, String, String>
    {

        @Override
        protected String doInBackground(ArrayList<Join>... voids) {

            updateUserFields(voids[0]);

            return null;
        }
    }

    /**
     * Type 4 fields get the photo-specific message; any other type gets the general one.
     */
    public void alertCompleteAllFields(int type) {

       String string;
       if(type == 4)
           string = getResources().getString(R.string.required_photo);
       else
           string = getResources().getString(R.string.complete_fields);

        new AlertDialog.Builder(getActivity())
                .setCancelable(false)
                .setTitle(getResources().getString(R.string.app_name))
                .setMessage(string)
                .setNegativeButton("OK", null)
                .show();
    }


}
