/*
 * Displays one event attendee's profile and lets the signed-in user save a private note about
 * them, open their email or social links, or start a chat. onCreate reads the session token, user
 * id and event id from preferences, binds and styles the views, then takes the attendee from the
 * intent. The intent supplies either a list plus an index or a single object, and setAttendeeInfo
 * then fills the screen while buttonsContact wires the contact buttons. Each contact click ends in
 * addInteraccion, which posts the interaction kind to the server. Saving a note goes through
 * changenote, whose server reply parseChangeNote handles by storing the trimmed note in the local
 * database.
 */
package com.norralix.brand2019.Leads;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.github.clans.fab.FloatingActionButton;
import com.github.ybq.android.spinkit.SpinKitView;
import com.norralix.brand2019.R;
import com.norralix.brand2019.api.PreferencesApp;
import com.norralix.brand2019.api.PreferencesNorralix;
import com.norralix.brand2019.dao.AttendeeDAOImplem;
import com.norralix.brand2019.dao.DAOFactory;
import com.norralix.brand2019.messages.MessageActivity;
import com.norralix.brand2019.model.Attendee;
import com.norralix.brand2019.singleton.VolleySingleton;
import com.norralix.brand2019.sqlite.EventDatabase;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LeadProfileActivity  extends AppCompatActivity {

    /**
     * Each button is hidden by setAttendeeInfo when the matching attendee field is empty, and
     * wired by buttonsContact to open that channel and report it.
     */
    private FloatingActionButton linkedinFab, twitterFab, facebookFab, youtubeFab, instaFab, soundcloudFab, behanceFab, mailFab;
    private CircleImageView photoUser;
    private TextView name, company, position, web, description;

    /**
     * The attendee on screen, set once in onCreate and read by every click handler and both server
     * requests, so those handlers rely on one of the two intent extras having been present.
     */
    private Attendee attendee;
    private LinearLayout buttonsLayout;

    private EditText nota;
    private Button saveNote, chatBtn;
    private EventDatabase eventDatabase;

    /**
     * Single endpoint for both requests in this class; the operation is chosen by the action form
     * parameter.
     */
    private String REGISTER_URL = "https://eventapp.example/api/index.php";

    private String tokenShared;
    /**
     * Signed-in user's id, parsed from the stored string in onCreate; comparing it to the attendee
     * id tells whether the profile is the user's own.
     */
    private int idShared;
    private int EVENT_INT;
    private String opcionFav;

    private int indexAttendee;

    /**
     * Static, so it is shared by every instance of this activity; onCreate replaces it with the
     * intent's list when one is passed.
     */
    public static ArrayList<Attendee> arrayListLead;

    /**
     * Interaction kind sent by addInteraccion, such as mail or twitter; callers set it just before
     * queuing the request, because getParams reads this field rather than an argument.
     */
    private String interaction = "";

    /**
     * Note text captured when changenote was invoked, copied here on a received response so
     * parseChangeNote can store it locally.
     */
    private String sentNote;

    private AttendeeDAOImplem attendeeDAOImplem;
    private DAOFactory daoFactory;

    private ImageView closeBtn;
    private ScrollView mainScrollView;

    private RatingBar ratingBar;
    private Button favBtn;

    private ConstraintLayout favLayout, chatLayout;
    private SpinKitView spinFav;

    private ImageView favStar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_lead_profile);

        tokenShared = PreferencesNorralix.getToken(getApplicationContext());
        // Integer.parseInt throws NumberFormatException if the stored id is not a decimal number,
        // so preferences must hold a numeric id before this screen opens.
        idShared = Integer.parseInt(PreferencesNorralix.getId(getApplicationContext()));

        EVENT_INT = PreferencesNorralix.getIdEvent(getApplicationContext());

        eventDatabase = EventDatabase.getInstance(getApplicationContext());

        daoFactory = new DAOFactory();
        // DAO used by parseChangeNote to write the saved note into eventDatabase.
        attendeeDAOImplem = daoFactory.createAttendeeDAO();

        linkedinFab = (FloatingActionButton) findViewById(R.id.menu_item_linkedin);
        twitterFab = (FloatingActionButton) findViewById(R.id.menu_item_twitter);
        facebookFab = (FloatingActionButton) findViewById(R.id.menu_item_facebook);
        instaFab = (FloatingActionButton) findViewById(R.id.menu_item_insta);
        youtubeFab = (FloatingActionButton) findViewById(R.id.menu_item_youtube);
        soundcloudFab = (FloatingActionButton) findViewById(R.id.menu_item_soundcloud);
        behanceFab = (FloatingActionButton) findViewById(R.id.menu_item_behance);
        mailFab = (FloatingActionButton) findViewById(R.id.menu_item_mail);

        photoUser = (CircleImageView) findViewById(R.id.lead_profile_photo);
        name = (TextView) findViewById(R.id.lead_profile_name);
        company = (TextView) findViewById(R.id.lead_profile_company);
        position = (TextView) findViewById(R.id.lead_profile_position);
        web = (TextView) findViewById(R.id.lead_profile_text_web);
        description = (TextView) findViewById(R.id.lead_profile_descripcio);

        nota = (EditText) findViewById(R.id.lead_profile_note_et);
        saveNote = (Button) findViewById(R.id.button_save_note_id);
        buttonsLayout = (LinearLayout) findViewById(R.id.lead_profile_layout_buttons);
        mainScrollView = (ScrollView) findViewById(R.id.scroll_social_media);

        chatBtn = (Button) findViewById(R.id.chatBtn);
        closeBtn = (ImageView) findViewById(R.id.lead_profile_close);

        // Note field and save button get the same outline: 3 px corners, a 2 px stroke in the
        // event color from preferences, and a white fill.
        GradientDrawable shapeNote = new GradientDrawable();
        shapeNote.setCornerRadius(3);
        shapeNote.setStroke(2, PreferencesNorralix.getColor(getApplicationContext()));
        shapeNote.setColor(getResources().getColor(R.color.white));
        nota.setBackground(shapeNote);

        GradientDrawable shapeSave = new GradientDrawable();
        shapeSave.setCornerRadius(3);
        shapeSave.setStroke(2, PreferencesNorralix.getColor(getApplicationContext()));
        shapeSave.setColor(getResources().getColor(R.color.white));

        saveNote.setBackground(shapeSave);
        // Label uses the event color too; the error and success handlers restore this color after
        // their temporary states.
        saveNote.setTextColor(PreferencesNorralix.getColor(getApplicationContext()));

        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Finishes after reversing any activity transition, behaving like finish when
                // there is none.
                supportFinishAfterTransition();
            }
        });

        saveNote.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changenote();
            }
        });

        chatBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                        // Passes the attendee's id, name, image URL and the whole serialized
                        // attendee to MessageActivity, plus a detail extra holding the string
                        // detailActivity.
                        Intent intent = new Intent(getApplicationContext(), MessageActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putInt("idUser", attendee.getId());
                        bundle.putString("name", attendee.getName(getApplicationContext()));
                        bundle.putString("urlImage", attendee.getImg(getApplicationContext()));
                        bundle.putSerializable("attendee", attendee);
                        bundle.putString("detail", "detailActivity");
                        intent.putExtras(bundle);
                        startActivity(intent);
            }
        });

        // The list is recreated on each onCreate, so a list from an earlier instance is dropped
        // even when no list extra is passed.
        arrayListLead = new ArrayList<>();

        arrayListLead.clear();

        if (getIntent().hasExtra("listaAttendees")){

            arrayListLead = (ArrayList<Attendee>) getIntent().getSerializableExtra("listaAttendees");
            // Index defaults to 0 when absent; an index outside the list throws
            // IndexOutOfBoundsException at the get below.
            indexAttendee = getIntent().getIntExtra("indexAttendee", 0);

            attendee = arrayListLead.get(indexAttendee);

            setAttendeeInfo();
            buttonsContact();

        } else if (getIntent().hasExtra("singleAttendee")){

            // Used when only one attendee is passed; arrayListLead then stays empty.
            attendee = (Attendee) getIntent().getSerializableExtra("singleAttendee");

            setAttendeeInfo();
            buttonsContact();
        }

    }

    /**
     * Copies the attendee's fields into the views, then hides the controls that do not apply; an
     * empty string from a getter is treated as an unset field.
     */
    private void setAttendeeInfo(){

        // Picasso rejects an empty path, so an attendee without an image keeps whatever image the
        // layout gives photoUser.
        if (!attendee.getImg(getApplicationContext()).equals("")){
            Picasso.get().load(attendee.getImg(getApplicationContext())).into(photoUser);
        }

        name.setText(attendee.getName(getApplicationContext()) + " " + attendee.getLastName(getApplicationContext()));
        company.setText(attendee.getCompany(getApplicationContext()));
        position.setText(attendee.getPosition(getApplicationContext()));
        web.setText(attendee.getWeb(getApplicationContext()));
        description.setText(attendee.getDescription(getApplicationContext()));

        nota.setText(attendee.getNote());
        // This local position shadows the position TextView field; it is the note length, so for a
        // twelve-character note the cursor is placed at 12, after the last character.
        int position = nota.getText().length();
        nota.setSelection(position);


        // When the attendee is the signed-in user, the contact buttons, note field and save button
        // are set to GONE, which also frees their space in the layout.
        if (attendee.getId() == idShared){
            buttonsLayout.setVisibility(View.GONE);
            nota.setVisibility(View.GONE);
            saveNote.setVisibility(View.GONE);
        }

        // Only exactly empty strings hide a button; a value made of spaces keeps it visible and is
        // later passed on unchanged.
        if (attendee.getLinkedin(getApplicationContext()).equals("")) linkedinFab.setVisibility(View.GONE);
        if (attendee.getTwitter(getApplicationContext()).equals("")) twitterFab.setVisibility(View.GONE);
        if (attendee.getFacebook(getApplicationContext()).equals("")) facebookFab.setVisibility(View.GONE);
        if (attendee.getContactmail(getApplicationContext()).equals("")) mailFab.setVisibility(View.GONE);
        if (attendee.getInstagram(getApplicationContext()).equals("")) instaFab.setVisibility(View.GONE);
        if (attendee.getYoutube(getApplicationContext()).equals("")) youtubeFab.setVisibility(View.GONE);
        if (attendee.getSoundCloud(getApplicationContext()).equals("")) soundcloudFab.setVisibility(View.GONE);
        if (attendee.getBehance(getApplicationContext()).equals("")) behanceFab.setVisibility(View.GONE);
    }

    /**
     * Posts the text in the note field to the server; the reply goes to parseChangeNote, and a
     * network or HTTP failure shows a toast and briefly turns the button into a red, disabled
     * ERROR label.
     */
    public void changenote(){
        // Read once here so the request sends the text present at click time, even if the field is
        // edited before the reply arrives.
        final String noteText = nota.getText().toString();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, REGISTER_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        try {
                            // Set before parsing because parseChangeNote reads the field rather
                            // than taking the text as a parameter.
                            sentNote = noteText;
                            parseChangeNote(response);
                        } catch (JSONException | IOException e) {
                            // Malformed replies are only logged; the button is left as it is and
                            // the local note is unchanged.
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_internet), Toast.LENGTH_LONG).show();
                        saveNote.setText("ERROR");
                        saveNote.setTextColor(Color.RED);
                        // Disabled while showing ERROR so a second tap cannot queue another
                        // request until the label is restored one second later.
                        saveNote.setEnabled(false);
                        int COLOR_ORANGE = PreferencesNorralix.getColor(getApplicationContext());

                        // Handler() with no argument binds to the current thread's looper; Volley
                        // delivers this callback on the main thread, so the restore also runs on
                        // the UI thread.
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            public void run() {
                                saveNote.setText(R.string.save);
                                saveNote.setTextColor(COLOR_ORANGE);
                                saveNote.setEnabled(true);
                            }
                        }, 1000);

                        return;
                    }
                }){
            @Override
            protected Map<String,String> getParams(){

                Map<String,String> params = new HashMap<String, String>();

                params.put("action","attendee_update_note");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getApplicationContext())));
                params.put("id_user", String.valueOf(attendee.getId()));
                params.put("note", noteText);
                params.put("token", PreferencesNorralix.getToken(getApplicationContext()));
                params.put("os", "android");

                return  params;
            }
        };
        // Queued on the app-wide Volley queue, so the request keeps running even if this activity
        // closes before the reply.
        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);
    }

    /**
     * Expects a JSON object with an integer error field, 0 meaning success, and an error_name
     * string; a missing key or a non-numeric error throws JSONException, which changenote's
     * listener logs.
     */
    public void parseChangeNote(String response) throws JSONException, IOException {

        JSONObject jObj = new JSONObject(response);

        int error = jObj.getInt("error");
        // The value is discarded, but the call still makes a reply without error_name throw
        // JSONException.
        jObj.getString("error_name");

        // Any non-zero error leaves the local note and the button label unchanged.
        if (error == 0){

            // Stored trimmed while the server received the untrimmed text; for "  hi " the server
            // gets the spaces and the local row holds "hi".
            attendeeDAOImplem.setNote(eventDatabase, attendee.getId(), sentNote.trim());

            saveNote.setText("OK");
            hideSoftKeyboard(this);

            // Shows OK for half a second, then restores the Save label and the event color.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    saveNote.setText(R.string.save);
                    saveNote.setTextColor(PreferencesNorralix.getColor(getApplicationContext()));
                }
            }, 500);
        }
    }

    /**
     * A focused view is needed only for its window token; with nothing focused this does nothing.
     */
    public static void hideSoftKeyboard(Activity activity) {
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        View focused = activity.getCurrentFocus();
        if (focused != null) {
            inputMethodManager.hideSoftInputFromWindow(focused.getWindowToken(), 0);
        }
    }

    /**
     * Attaches click listeners to all eight contact buttons; each opens its channel with the
     * attendee's current value and then reports the channel name through addInteraccion.
     */
    public void buttonsContact(){

        mailFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try{
                    String[] TO = {attendee.getContactmail(getApplicationContext())};

                    // ACTION_SENDTO with a mailto URI limits the chooser to email apps; the
                    // address is also put in EXTRA_EMAIL for apps that read that extra instead.
                    Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                            "mailto", attendee.getContactmail(getApplicationContext()), null));

                    emailIntent.putExtra(Intent.EXTRA_EMAIL, TO);
                    startActivity(Intent.createChooser(emailIntent, "Send email..."));

                }catch (Exception e){
                    // Any exception while building or launching the intent is reduced to a short
                    // Error toast.
                    Toast.makeText(getApplicationContext(), "Error", Toast.LENGTH_SHORT).show();
                }
                // Runs after the try/catch, so mail is reported even when the email intent failed.
                interaction = "mail";
                addInteraccion();
            }
        });
        linkedinFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The second argument is the label sent as the interaction text, one distinct
                // label per button.
                openLink(attendee.getLinkedin(getApplicationContext()), "linkedin");
            }
        });
        twitterFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openLink(attendee.getTwitter(getApplicationContext()), "twitter");
            }
        });
        facebookFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openLink(attendee.getFacebook(getApplicationContext()), "facebook");
            }
        });
        youtubeFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openLink(attendee.getYoutube(getApplicationContext()), "youtube");
            }
        });
        instaFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openLink(attendee.getInstagram(getApplicationContext()), "instagram");
            }
        });
        behanceFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openLink(attendee.getBehance(getApplicationContext()), "behance");
            }
        });
        soundcloudFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openLink(attendee.getSoundCloud(getApplicationContext()), "soundcloud");
            }
        });
    }

    /**
     * Opens the link through PreferencesApp.openUrl, then records socialMedia in interaction
     * before calling addInteraccion so that request's getParams picks it up.
     */
    public void openLink(String link, String socialMedia){

        PreferencesApp.openUrl(link, getApplicationContext());
        interaction = socialMedia;
        addInteraccion();

    }

    // Reports the current contact interaction for this attendee to the server
    public void addInteraccion() {

        // Both the reply and any error are ignored, so nothing on screen reflects whether the
        // interaction was recorded.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, REGISTER_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                }){
            @Override
            protected Map<String,String> getParams(){

                Map<String,String> params = new HashMap<String, String>();

                params.put("action","add_interaction");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getApplicationContext())));
                // Here the attendee id goes under the key user, whereas the note request uses
                // id_user.
                params.put("user", String.valueOf(attendee.getId()) );
                params.put("device", "android");
                params.put("token", PreferencesNorralix.getToken(getApplicationContext()));
                // Read when Volley builds the body, so it holds whatever interaction was last
                // assigned at that moment.
                params.put("text", interaction);
                params.put("os", "android");

                return  params;
            }
        };
        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);
    }

}
