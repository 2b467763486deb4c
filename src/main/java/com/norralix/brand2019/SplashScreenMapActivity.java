/*
 * Loads one event's data into the local database step by step, then opens the map screen. Fields
 * carry state from one step to a later one, so the order matters: the language list feeds the join
 * fields, the join fields feed attendee parsing, and the meetmap step sets the layout and main
 * menu id. The settings step sets icons_style, and all of these must be filled before the menu is
 * parsed. Most JSON errors inside a step are printed and the chain moves on. A missing event code
 * and any network error in the chain open the retry dialog instead.
 */
package com.norralix.brand2019;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.github.ybq.android.spinkit.SpinKitView;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.gson.Gson;
import com.norralix.brand2019.DynamicJoin.Join;
import com.norralix.brand2019.DynamicJoin.JoinDAOImplem;
import com.norralix.brand2019.DynamicJoin.JoinOption;
import com.norralix.brand2019.api.AttendeeAPI;
import com.norralix.brand2019.api.FavoritesAPI;
import com.norralix.brand2019.api.IResult;
import com.norralix.brand2019.api.MeetmapAPI;
import com.norralix.brand2019.api.PreferencesApp;
import com.norralix.brand2019.api.PreferencesNorralix;
import com.norralix.brand2019.api.SettingsAPI;
import com.norralix.brand2019.api.SpeakerAPI;
import com.norralix.brand2019.dao.AttendeeDAOImplem;
import com.norralix.brand2019.dao.BlankPageDAOImplem;
import com.norralix.brand2019.dao.CatSponsor2DAOImplem;
import com.norralix.brand2019.dao.DAOFactory;
import com.norralix.brand2019.dao.MeetmapDAOImplem;
import com.norralix.brand2019.dao.MenuDAOImplem;
import com.norralix.brand2019.dao.SpeakersDAOImplem;
import com.norralix.brand2019.dao.SponsorDAOImplem;
import com.norralix.brand2019.exhibitor.CatExhibitor;
import com.norralix.brand2019.exhibitor.CatExhibitorDAOImplem;
import com.norralix.brand2019.exhibitor.Exhibitor;
import com.norralix.brand2019.exhibitor.ExhibitorDAOImplem;
import com.norralix.brand2019.exhibitor2.ProductDAOImplem;
import com.norralix.brand2019.model.Attendee;
import com.norralix.brand2019.model.BlankPage;
import com.norralix.brand2019.model.CatSponsor2;
import com.norralix.brand2019.model.Meetmap;
import com.norralix.brand2019.model.Menu;
import com.norralix.brand2019.model.Speaker;
import com.norralix.brand2019.model.Sponsor;
import com.norralix.brand2019.notifications.GcmIntentService;
import com.norralix.brand2019.sections.Section;
import com.norralix.brand2019.sections.SectionDAOImplem;
import com.norralix.brand2019.sections.SectionPage;
import com.norralix.brand2019.sections.SectionPageDAOImplem;
import com.norralix.brand2019.singleton.VolleySingleton;
import com.norralix.brand2019.sqlite.EventDatabase;
import com.squareup.picasso.Picasso;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Splash screen that loads one event into the local database through a chain of requests, each
 * started only when the previous step ends: languages, join fields, event code, meetmap, settings,
 * menu, attendees, favorites, speakers, sections, blank pages, sponsors, exhibitors. After the
 * exhibitors, MapNorralixActivity opens. Any request error shows the retry dialog, and retry
 * restarts the chain from the language request.
 */
public class SplashScreenMapActivity extends AppCompatActivity {

    private String TAG = SplashScreenActivity.class.getSimpleName();

    // Data

    private DAOFactory daoFactory;
    /**
     * Database handle passed into every DAO insert and delete in this class. It is fetched once in
     * onCreate, so all steps write through this one instance, including those re-run after a
     * retry.
     */
    private EventDatabase eventDatabase;

    // DAO

    private MeetmapDAOImplem meetmapDAOImplem;
    private AttendeeDAOImplem attendeeDAOImplem;
    private SpeakersDAOImplem speakersDAOImplem;
    private SponsorDAOImplem sponsorDAOImplem;
    private CatSponsor2DAOImplem catSponsor2DAOImplem;
    private ExhibitorDAOImplem exhibitorDAOImplem;
    private CatExhibitorDAOImplem catExhibitorDAOImplem;
    private MenuDAOImplem menuDAOImplem;
    private JoinDAOImplem joinDAOImplem;
    /**
     * Rebuilt by parseJSONGetDynamicJoin, which clears it and then adds every parsed field. The
     * method saves it to preferences as the dynamic fields, and parseJSONgetAllAttendees later
     * reads them back to find its column positions.
     */
    private ArrayList<Join> joinArrayList = new ArrayList<>();
    /**
     * Language options from the languages step, with ids starting at 3. The join step attaches
     * this list as the options of the field whose ref is "lang", so the languages step must finish
     * first.
     */
    private ArrayList<JoinOption> joinLangArrayList = new ArrayList<>();
    private BlankPageDAOImplem blankPageDAOImplem;
    private SectionDAOImplem sectionDAOImplem;
    private SectionPageDAOImplem sectionPageDAOImplem;
    private ProductDAOImplem productDAOImplem;

    // SPINKIT

    private SpinKitView spinKitView;

    /**
     * Hidden in onCreate and shown again only when the meetmap response has white_label 0.
     */
    private ImageView powered;

    /**
     * Shown only when EVENT_TYPE is 0; otherwise it is hidden and imageSplashMap is shown instead.
     */
    private ImageView imageSplashMapEvent;

    /**
     * Shown when EVENT_TYPE is not 0, and filled with the stored app logo when one is saved.
     */
    private ImageView imageSplashMap;

    // API

    private AttendeeAPI attendeeAPI;
    private MeetmapAPI meetmapAPI;
    private SpeakerAPI speakerAPI;
    private SettingsAPI settingsAPI;
    private FavoritesAPI favoritesAPI;
    /**
     * Stays null until initVolleyCallback runs. One callback is shared by all five API helpers,
     * and each helper reports its result under a request type string that notifySuccess switches
     * on.
     */
    private IResult mResultCallback = null;

    /**
     * Set by parseJSONGetNorralix, then completed and stored again by parseJsonGetSettings. It
     * stays null if the meetmap step never parsed successfully, and in that case the settings step
     * stores nothing.
     */
    private Meetmap meetmap_aux;
    private BroadcastReceiver mRegistrationBroadcastReceiver;

    /**
     * Request code passed to the Play Services error dialog in checkPlayServices.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    /**
     * Starts at 0 and is set by the settings step. In menuGetIcon, 1 and 2 choose between two icon
     * sets and any other value chooses the default set. GetSettings calls getMenu only after
     * parsing, so the menu step reads the new value.
     */
    private int icons_style = 0;
    /**
     * Set from the settings response. When it is 1, GetSettings opens ClosedActivity instead of
     * continuing to the menu.
     */
    private int closed = 0;
    /**
     * Message shown by ClosedActivity when the event is closed, taken from the settings response.
     */
    private String text_closed = "";

    /**
     * Layout code from the meetmap response. In parseJSONGetMenu, 1 builds an explore entry, and
     * any other value builds a home entry and sets the home flag to 1.
     */
    private int meetmap_layout = 0;

    /**
     * Menu id from the meetmap response. The menu entry with this id gets main set to 1, and every
     * other entry gets 0.
     */
    private int main_menu = 0;

    /**
     * Sets up views, DAOs and API helpers, then sends the languages request that starts the load.
     * Play Services registration runs first but does not gate the chain: getDynamicJoinLang is
     * called even when checkPlayServices returns false or has called finish().
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen_map);

        // A saved app language is applied as the locale before any data loads. An empty stored
        // value skips the call and leaves the locale unchanged.
        if (!PreferencesNorralix.getAppLang(this).equals("")) {
            PreferencesApp.setLocale(this, PreferencesNorralix.getAppLang(this));
        }

        EventDatabase.mInstance = null;
        eventDatabase = EventDatabase.getInstance(this);

        spinKitView = findViewById(R.id.spin_splash);
        powered = findViewById(R.id.poweredSplash);
        imageSplashMapEvent = findViewById(R.id.imageSplashMapEvent);
        imageSplashMap = findViewById(R.id.imageSplashMap);

        // Every DAO comes from one factory. The attendee chat and board DAOs are not kept;
        // parseJSONGetNorralix creates them only to clear their tables.
        daoFactory = new DAOFactory();
        meetmapDAOImplem = daoFactory.createMeetmapDAO();
        attendeeDAOImplem = daoFactory.createAttendeeDAO();
        speakersDAOImplem = daoFactory.createSpeakerDAOImplem();
        catSponsor2DAOImplem = daoFactory.createCatSponsor2DAOImplem();
        menuDAOImplem = daoFactory.createMenuDAOImplem();
        joinDAOImplem = daoFactory.createJoinDAOImplem();
        blankPageDAOImplem = daoFactory.createBlankPageDAOImplem();
        sectionDAOImplem = daoFactory.createSectionDAOImplem();
        sectionPageDAOImplem = daoFactory.createSectionPageDAOImplem();
        exhibitorDAOImplem = daoFactory.createExhibitorDAOImplem();
        catExhibitorDAOImplem = daoFactory.createCatExhibitorDAOImplem();
        sponsorDAOImplem = daoFactory.createSponsorDAOImplem();
        productDAOImplem = daoFactory.createProductDAOImplem();

        // Starts hidden; parseJSONGetNorralix shows it again when white_label is 0.
        powered.setVisibility(View.GONE);

        // EVENT_TYPE 0 shows the event splash image. Any other value shows the map image instead,
        // recolours the spinner and the powered logo, and loads the stored logo.
        if (SplashScreenActivity.EVENT_TYPE == 0) {

            imageSplashMap.setVisibility(View.GONE);

            imageSplashMapEvent.setVisibility(View.VISIBLE);
        } else {

            spinKitView.setColor(Color.parseColor("#1518CE"));
            powered.setColorFilter(Color.parseColor("#1518CE"));

            imageSplashMap.setVisibility(View.VISIBLE);

            imageSplashMapEvent.setVisibility(View.GONE);

            String logo = PreferencesNorralix.getAppLogo(this);

            // An empty logo value means none is stored, so Picasso is not called and the view
            // keeps the image from the layout.
            if (!logo.equals("")) {

                Picasso.get().load(logo).into(imageSplashMap);
            }
        }

        // One receiver object is used for both filters added in onResume, so the single unregister
        // call in onPause removes both registrations.
        mRegistrationBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {}
        };

        // Registration is started only when Play Services is available; otherwise
        // checkPlayServices has already shown a dialog, or shown a toast and called finish().
        if (checkPlayServices()) {
            registerGCM();
        }

        // Must run before the API helpers are built, because each constructor receives
        // mResultCallback, and before this call it is still null.
        initVolleyCallback();
        attendeeAPI = new AttendeeAPI(mResultCallback, this);
        meetmapAPI = new MeetmapAPI(mResultCallback, this);
        speakerAPI = new SpeakerAPI(mResultCallback, this);
        settingsAPI = new SettingsAPI(mResultCallback, this);
        favoritesAPI = new FavoritesAPI(mResultCallback, this);

        // First request of the chain. The retry button in tryAgaing also calls it, so every retry
        // starts again from the languages.
        getDynamicJoinLang();
    }

    /**
     * Builds the callback that links the steps run by the API helpers. Each success case starts
     * the following step, so the order of the chain is partly set here and partly in the AsyncTask
     * and Volley listeners further down.
     */
    void initVolleyCallback(){
        mResultCallback = new IResult() {
            @Override
            public void notifySuccess(String requestType, String response) {
                // Maps a finished request to its next step: code to meetmap, meetmap to settings,
                // attendees to favorites, favorites to speakers, and speakers to sections. The
                // settings case hands off to GetSettings, which goes on to the menu.
                switch (requestType) {
                    case "attendee_get_event":
                        // Attendee parsing runs on the thread pool, not the serial executor, so it
                        // can overlap the tasks started later. Nothing waits for it to finish
                        // before the chain moves on.
                        new AddAtendees().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, response);

                        // Favorites are requested right away, while the attendees are still being
                        // parsed in the background.
                        favoritesAPI.getFavorites();
                        break;
                    case "meetmap_get":
                        try {
                            // The meetmap table is cleared before parsing. If parsing then throws,
                            // the table stays empty, and the settings step still runs with
                            // whatever meetmap_aux holds from before.
                            meetmapDAOImplem.delete(eventDatabase);
                            parseJSONGetNorralix(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // Requested even when the meetmap parse failed, so a malformed meetmap
                        // does not stop the chain.
                        settingsAPI.getSettings();
                        break;
                    case "e_speaker_get_event":
                        // Speakers are cleared here, on the callback's thread, before the
                        // background insert starts.
                        speakersDAOImplem.delete(eventDatabase);

                        new AddSpeakers().execute(response);

                        // The sections request is sent without waiting for AddSpeakers, so speaker
                        // inserts and the sections download overlap.
                        getSections();
                        break;
                    case "meetmap_get_code":
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // getString throws when event_code is absent. No meetmap request
                            // follows and the retry dialog is shown.
                            String code = jsonObject.getString("event_code");

                            // The event code from this response is the only input the meetmap
                            // request is given here.
                            meetmapAPI.getMeetmap(code);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A code response that is not JSON, or has no event_code, stops the
                            // chain and shows the retry dialog.
                            tryAgaing();
                        }
                        break;
                    case "event_get_settings":
                        // Settings are parsed in the background; the task's onPostExecute decides
                        // between ClosedActivity and the menu.
                        new GetSettings().execute(response);
                        break;
                    case "favorites_get":
                        // The favorites response body is not read here; its arrival only triggers
                        // the speakers request.
                        speakerAPI.getSpeakers();
                        break;
                    default:
                        // An unrecognised request type shows a toast and starts no next step, so
                        // the chain stops there.
                        Toast.makeText(getApplicationContext(), "error callback", Toast.LENGTH_SHORT).show();
                        break;
                }
            }
            @Override
            public void notifyError(String requestType, VolleyError error) {
                // Any failed request made through the API helpers shows the retry dialog, whatever
                // its type.
                tryAgaing();
            }
        };
    }

    /**
     * Background parse of the attendee list. No onPostExecute is defined, so nothing waits for it.
     * A JSON error is only printed, and attendees parsed before the error stay stored.
     */
    public class AddAtendees extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... strings) {

            try {
                parseJSONgetAllAttendees(strings[0]);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return "";

        }
    }

    /**
     * Background insert of speakers into the table the callback has just cleared. A JSON error is
     * printed, and the chain has already moved on to sections.
     */
    public class AddSpeakers extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... strings) {

            try {
                parseJSONgetSpeakers(strings[0]);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return "";

        }
    }

    /**
     * Parses settings in the background. The next step is chosen on the main thread from the
     * closed flag that the parse leaves behind.
     */
    public class GetSettings extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... strings) {

            try {
                parseJsonGetSettings(strings[0]);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return "";

        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            // closed is read after parsing. If the parse threw before assigning it, the value from
            // an earlier run or the initial 0 decides the branch.
            if (closed == 1) {
                Intent intent = new Intent(SplashScreenMapActivity.this, ClosedActivity.class);

                intent.putExtra("text", text_closed);

                // ClosedActivity is started with the closed text and getMenu is not called, so the
                // remaining loads do not run. This activity is not finished here.
                startActivity(intent);

            } else {

                // Settings are parsed by now, so icons_style is ready for menuGetIcon.
                getMenu();
            }
        }
    }

    /**
     * Applies the event settings to the meetmap parsed by the previous step and stores it again.
     * It needs meetmap_aux from parseJSONGetNorralix. When meetmap_aux is null, or error is not 0,
     * nothing is stored and icons_style, closed and text_closed keep their previous values.
     * error_name and total must be present even though they are unused, since getString and getInt
     * throw JSONException for a missing key.
     */
    public void parseJsonGetSettings(String respuesta) throws JSONException{

        JSONObject jsonResponse = new JSONObject(respuesta);

        int error = jsonResponse.getInt("error");
        String error_name = jsonResponse.getString("error_name");
        int total = jsonResponse.getInt("total");

        if (error == 0) {
            if (meetmap_aux != null) {
                JSONObject result = jsonResponse.getJSONObject("result");

                // All five result keys are read before any field is assigned. One missing or
                // non-numeric key throws and leaves closed, text_closed and icons_style unchanged.
                int icons_style_aux = result.getInt("icons_style");
                int login_linkedin_aux = result.getInt("login_linkedin");
                int autocomplete_linkedin_aux = result.getInt("autocomplete_linkedin");
                int closed_aux = result.getInt("closed");
                String text_closed_aux = result.getString("text_closed");

                closed = closed_aux;
                text_closed = text_closed_aux;

                icons_style = icons_style_aux;

                // The content object is optional. optJSONObject returns null when content is not
                // an object, and then the UTC text step is skipped but the meetmap is still
                // stored.
                if (result.has("content")) {
                    JSONObject content = result.optJSONObject("content");

                    if (content != null) {
                        // The English text is set first, and the device language then overwrites
                        // it when present. For example, with a device set to "es" and utc
                        // {en:[{text:"A"}], es:[{text:"B"}]}, the notice is "B". A device set to
                        // "fr" gets "A". With neither key present, the meetmap keeps the value
                        // from its constructor.
                        if (content.has("utc")) {
                            JSONObject utc = content.getJSONObject("utc");

                            if (utc.has("en")) {
                                JSONArray utcArray = utc.getJSONArray("en");

                                // Only the first entry of each language array is used; an empty
                                // array is skipped.
                                if (utcArray.length() > 0) {
                                    JSONObject utcItem = utcArray.getJSONObject(0);

                                    if (utcItem.has("text")) {
                                        String text = utcItem.getString("text");

                                        meetmap_aux.setUtc_notice_text(text);
                                    }
                                }
                            }

                            // On an English device this reads the same "en" entry a second time,
                            // which gives the same result.
                            if (utc.has(Locale.getDefault().getLanguage())) {
                                JSONArray utcArray = utc.getJSONArray(Locale.getDefault().getLanguage());

                                if (utcArray.length() > 0) {
                                    JSONObject utcItem = utcArray.getJSONObject(0);

                                    if (utcItem.has("text")) {
                                        String text = utcItem.getString("text");

                                        meetmap_aux.setUtc_notice_text(text);
                                    }
                                }
                            }
                        }
                    }
                }

                // The meetmap is inserted again with the settings applied; the first insert
                // happened in parseJSONGetNorralix.
                meetmapDAOImplem.insert(meetmap_aux, eventDatabase);
            }
        }
    }

    /**
     * Stores the meetmap and copies layout, white_label and main_menu into fields for later steps.
     * error_name must be present even when error is not 0, because getString throws without it.
     * The chat and board tables are cleared only when error is 0.
     */
    private void parseJSONGetNorralix(String respuesta) throws JSONException {

        JSONObject jsonResponse = new JSONObject(respuesta);

        int error = jsonResponse.getInt("error");
        String error_name = jsonResponse.getString("error_name");
        if (error == 0) {

            daoFactory.createAttendeeChatsDAOImplem().delete(eventDatabase);
            daoFactory.createBoardsDAOImplem().delete(eventDatabase);

              // getString turns an object value into its JSON text, so reparsing it works whether
              // result arrives as an object or as a string that holds one.
              String result = jsonResponse.getString("result");
              JSONObject result_ = new JSONObject(result);

              // The Meetmap is built before layout, white_label and main_menu are read. If any of
              // them is missing, the method throws after the chat and board tables were cleared,
              // with nothing inserted and meetmap_aux not updated.
              Meetmap meetmap = new Meetmap(result_, getApplicationContext());

              meetmap_layout = result_.getInt("layout");

              int white_label = result_.getInt("white_label");
              // The powered view is shown only for white_label 0; any other value leaves it hidden
              // as onCreate set it.
              if (white_label == 0) {
                  powered.setVisibility(View.VISIBLE);
              }

              main_menu = result_.getInt("main_menu");

              // Kept so the settings step can add its fields to this same object and store it
              // again.
              meetmap_aux = meetmap;

              meetmapDAOImplem.insert(meetmap, eventDatabase);
            }
    }

    /**
     * Runs on the AddSpeakers worker thread. error_name and date_host must both be present,
     * because getString throws before error is checked. A failing item stops the loop, and
     * speakers inserted before it stay stored.
     */
    private void parseJSONgetSpeakers(String respuesta) throws JSONException {

        JSONObject jsonResponse = new JSONObject(respuesta);

        int error = jsonResponse.getInt("error");
        String error_name = jsonResponse.getString("error_name");
        String date_host = jsonResponse.getString("date_host");

        if (error == 0) {

            JSONArray results = jsonResponse.getJSONArray("results");

            for (int i = 0; i < results.length(); i++) {

                JSONObject item = results.getJSONObject(i);

                Speaker speaker = new Speaker(item);

                speakersDAOImplem.insert(speaker, eventDatabase);
            }
        }
    }

    /**
     * Runs on the thread pool through AddAtendees. date_host is saved as the attendee update time
     * before any result is parsed, so it is recorded even if a later item throws.
     */
    private void parseJSONgetAllAttendees(String respuesta) throws JSONException{

        Gson gson = new Gson();

        JSONObject jsonResponse = new JSONObject(respuesta);

        int error = jsonResponse.getInt("error");
        String error_name = jsonResponse.getString("error_name");
        String date_host = jsonResponse.getString("date_host");

        if (error == 0) {

            PreferencesNorralix.setAttendeeLastUpdate(this.getApplicationContext(), date_host);

            // Each position is the id of the dynamic field with that ref, or 0 when no field has
            // it. For example, fields {ref "name", id 12} and {ref "company", id 15} give posName
            // 12 and posCompany 15, while posLastName and posPosition stay 0.
            int posName = 0;
            int posLastName = 0;
            int posPosition = 0;
            int posCompany = 0;

            // These are the fields that parseJSONGetDynamicJoin saved earlier in the chain. If
            // that step failed, this reads whatever was stored before.
            for (Join join : PreferencesNorralix.getDynamicFields(getApplicationContext())) {

                // Refs other than these four are ignored. If two fields share a ref, the later one
                // wins.
                switch (join.getRef()) {
                    case "name":
                        posName = join.getId();
                        break;
                    case "last_name":
                        posLastName = join.getId();
                        break;
                    case "position":
                        posPosition = join.getId();
                        break;
                    case "company":
                        posCompany = join.getId();
                        break;
                }
            }

            JSONArray results = jsonResponse.getJSONArray("results");

            for (int i = 0; i < results.length(); i++) {

                JSONObject item = results.getJSONObject(i);

                // One Gson instance is shared by every attendee built in this loop.
                Attendee attendee = new Attendee(item, gson, posName, posLastName, posPosition, posCompany);

                attendeeDAOImplem.dynamicInsert(attendee, eventDatabase, getApplicationContext());
            }
        }
    }

    /**
     * NFD splits each accented letter into a base letter and combining marks, and the regex then
     * removes the marks. For example, "Crème brûlée" becomes "Creme brulee". Normalizer.normalize
     * throws NullPointerException on null input.
     */
    public static String removeDiacriticalMarks(String string) {
        return Normalizer.normalize(string, Normalizer.Form.NFD).replaceAll("\\p{InCombiningDiacriticalMarks}+", "");
    }

    /**
     * Requests every sponsor for the stored event. On success the parse and storage run in
     * parseSponsors, which then requests the exhibitors.
     */
    private void getSponsors() {

        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.events.example/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        // Stops the chain once the activity is finishing, for example after the
                        // retry dialog's exit buttons or a failed Play Services check.
                        if(isFinishing() ) {
                            return;
                        }

                        new parseSponsors().execute(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        if(isFinishing() ) {
                            return;
                        }

                        tryAgaing();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                // Posting parameters
                Map<String, String> params = new HashMap<String, String>();

                // The lang parameter carries the device language code, such as "es", and is read
                // at the moment the request is sent.
                params.put("action", "sponsor_get_all");
                params.put("token", PreferencesNorralix.getToken(getApplicationContext()));
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getApplicationContext())));
                params.put("os", "android");
                params.put("lang", Locale.getDefault().getLanguage());

                return params;
            }

        };

        // Adding request to request queue
        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);
    }


    /**
     * Runs on the parseSponsors worker after the sponsor and category tables are cleared. results
     * and categories are both read before any insert, so a missing categories array stores no
     * sponsors either. total must also be present.
     */
    private void parseJSONgetSponsors(String respuesta) throws JSONException {

        JSONArray results;
        JSONArray cats;

        JSONObject jsonResponse = new JSONObject(respuesta);

        int error = jsonResponse.getInt("error");
        String error_name = jsonResponse.getString("error_name");
        int total = jsonResponse.getInt("total");

        if (error == 0) {

                    results = jsonResponse.getJSONArray("results");
                    cats = jsonResponse.getJSONArray("categories");

            for (int i = 0; i < results.length(); i++) {

                JSONObject item = results.getJSONObject(i);

                // Each sponsor receives its index in the response. Category objects receive theirs
                // the same way in the loop below.
                Sponsor sponsor = new Sponsor(item, i);

                sponsorDAOImplem.insert(sponsor, eventDatabase);
            }

            for (int i = 0; i < cats.length(); i++) {

                JSONObject item = cats.getJSONObject(i);

                CatSponsor2 cat = new CatSponsor2(item, i);

                catSponsor2DAOImplem.insert(cat, eventDatabase);
            }
        }
    }


    /**
     * Requests every exhibitor for the stored event. On success parseExhibitors stores them and
     * then opens the map screen, which ends the chain.
     */
    private void getExhibitors() {

        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.events.example/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        if(isFinishing() ) {
                            return;
                        }

                        // The parse task clears both exhibitor tables before inserting, so a rerun
                        // after a retry replaces the stored list.
                        new parseExhibitors().execute(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        if(isFinishing() ) {
                            return;
                        }

                        tryAgaing();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                // Posting parameters
                Map<String, String> params = new HashMap<String, String>();

                params.put("action", "exhibitor_get_all");
                params.put("api_key", "YOUR_API_KEY");
                params.put("token", PreferencesNorralix.getToken(getApplicationContext()));
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getApplicationContext())));
                params.put("os", "android");
                params.put("lang", Locale.getDefault().getLanguage());

                return params;
            }

        };

        // Adding request to request queue
        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);
    }

    /**
     * Runs on the parseExhibitors worker. Each Exhibitor receives the whole response, its item,
     * its index, the product DAO and the database. results and categories are read before any
     * insert, so a missing categories array stores nothing.
     */
    private void parseJSONgetExhibitors(String respuesta) throws JSONException {

        JSONArray results;
        JSONArray categories;

        JSONObject jsonResponse = new JSONObject(respuesta);

        int error = jsonResponse.getInt("error");
        String error_name = jsonResponse.getString("error_name");

        if (error == 0) {

                    results = jsonResponse.getJSONArray("results");
                    categories = jsonResponse.getJSONArray("categories");

            for (int i = 0; i < results.length(); i++) {

                JSONObject item = results.getJSONObject(i);

                // The index counts hidden items too, so stored indexes can have gaps: hidden at
                // index 1 leaves stored exhibitors at 0 and 2.
                Exhibitor exhibitor = new Exhibitor(jsonResponse, item, i, productDAOImplem, eventDatabase);

                // Hidden exhibitors are not stored
                if (exhibitor.getHidden() == 1) {

                } else {
                    exhibitorDAOImplem.insert(exhibitor, eventDatabase);
                }
            }

            for (int i = 0; i < categories.length(); i++) {

                JSONObject item = categories.getJSONObject(i);

                CatExhibitor cat = new CatExhibitor(item, i);

                catExhibitorDAOImplem.insert(cat, eventDatabase);
            }
        }
    }

    /**
     * Requests the event's menu entries. The response is parsed on the Volley delivery thread, and
     * the attendee request always follows, even when parsing fails.
     */
    public void getMenu(){

        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.events.example/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        try {

                            // Every permission flag is reset before parsing, so only the contents
                            // present in this response can set one back to true. If parsing
                            // throws, the flags stay false.
                            PreferencesNorralix.setPermsMessages(false, getApplicationContext());
                            PreferencesNorralix.setPermsMeetings(false, getApplicationContext());
                            PreferencesNorralix.setPermsMeetings1to1(false, getApplicationContext());
                            PreferencesNorralix.setPermsMeetingSlots(false, getApplicationContext());
                            PreferencesNorralix.setPermsSocialNetworks(false, getApplicationContext());
                            PreferencesNorralix.setPermsNotis(false, getApplicationContext());
                            PreferencesNorralix.setPermsBoards(false, getApplicationContext());
                            PreferencesNorralix.setPermsNotes(false, getApplicationContext());
                            PreferencesNorralix.setPermsFavs(false, getApplicationContext());

                            // The menu table is cleared before parsing. If parsing throws partway,
                            // only the entries inserted before the failing item stay stored.
                            menuDAOImplem.delete(eventDatabase);

                            parseJSONGetMenu(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // Sent whether or not the menu was parsed, so a malformed menu does not
                        // stop the load.
                        attendeeAPI.getAttendees();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        tryAgaing();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                // Posting parameters
                Map<String, String> params = new HashMap<String, String>();
                params.put("action", "menu_get_event");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getApplicationContext())));
                params.put("token", PreferencesNorralix.getToken(getApplicationContext()));
                params.put("lang", Locale.getDefault().getLanguage());
                params.put("os", "android");

                return params;
            }

        };

        // Adding request to request queue
        VolleySingleton.getInstance(this).addToRequestQueue(stringRequest);
    }

    /**
     * Depends on main_menu and meetmap_layout from the meetmap step and on icons_style from the
     * settings step. It writes menu rows, permission flags and titles to preferences, and the home
     * flag.
     */
    private void parseJSONGetMenu(String respuesta) throws JSONException {

        JSONObject jsonResponse = new JSONObject(respuesta);

        int error = jsonResponse.getInt("error");
        String error_name = jsonResponse.getString("error_name");

        if (error == 0) {

            JSONArray results = jsonResponse.getJSONArray("results");

            // The home flag is 0 through the whole loop and becomes 1 only in the non-explore
            // branch after it, so a "bubble" icon resolved inside the loop sees 0.
            PreferencesNorralix.setHomeActivated(getApplicationContext(), 0);

            String title_explore_temp = "";
            String title_home_temp = "";

            for (int i = 0; i < results.length(); i++) {

                JSONObject item = results.getJSONObject(i);

                Menu menu = new Menu();

                // All twelve keys are required on every item. A missing key throws, ends the loop,
                // and skips the title fallbacks and the final layout branch.
                int id_ = item.getInt("id");
                String title_ = item.getString("title");
                String icon_ = item.getString("icon");
                int type_ = item.getInt("type");
                String content_ = item.getString("content");
                int id_page_ = item.getInt("page");
                int admin_ = item.getInt("admin");
                int social_ = item.getInt("social");
                int location_ = item.getInt("location");
                int at_home_ = item.getInt("at_home");
                int pro_ = item.getInt("pro");
                String filters_ = item.getString("filters");

                menu.setId(id_);
                menu.setTitle(title_);
                menu.setType(type_);
                menu.setContent(content_);
                menu.setId_page(id_page_);
                menu.setAdmin(admin_);
                menu.setSocial(social_);
                menu.setLocation(location_);
                menu.setAtHome(at_home_);
                menu.setPro(pro_);
                // Order starts at 3 for server entries: the first item gets 3 and the second gets
                // 4. The explore or home entry built below uses order 1.
                menu.setOrder(i + 3);
                menu.setFilters(filters_);

                if (menu.getId() == main_menu) {
                    menu.setMain(1);
                } else {
                    menu.setMain(0);
                }

                // The three contents game_qr, gamification and network override the server icon
                // name with their own name, so their icon follows only icons_style.
                String icon_aux = icon_;

                if (content_.equals("game_qr")) {

                    icon_aux = "game_qr";
                }

                if (content_.equals("gamification")) {

                    icon_aux = "gamification";
                }

                if (content_.equals("network")) {

                    icon_aux = "network";
                }

                // The nav id is chosen from the content string first. For unknown contents, the
                // type decides whether the menu id itself is used or 0.
                menu.setId_nav(menuGetIdNav(content_, menu.getId(), menu.getType()));

                menu.setIcon(menuGetIcon(icon_aux));

                // These checks set only true; false came from the reset in getMenu before parsing.
                // A content appearing several times changes nothing further.
                if (content_.equals("messages")) {
                    PreferencesNorralix.setPermsMessages(true, getApplicationContext());
                }

                if (content_.equals("meetings")) {
                    PreferencesNorralix.setPermsMeetings(true, getApplicationContext());
                }

                if (content_.equals("meetings1to1")) {
                    PreferencesNorralix.setPermsMeetings1to1(true, getApplicationContext());
                }

                if (content_.equals("meetings_slots")) {
                    PreferencesNorralix.setPermsMeetingSlots(true, getApplicationContext());
                }

                if (content_.equals("network")) {
                    PreferencesNorralix.setPermsSocialNetworks(true, getApplicationContext());
                }

                if (content_.equals("channels")) {
                    PreferencesNorralix.setPermsBoards(true, getApplicationContext());
                }

                if (content_.equals("notifications")) {
                    PreferencesNorralix.setPermsNotis(true, getApplicationContext());
                }

                if (content_.equals("notes")) {
                    PreferencesNorralix.setPermsNotes(true, getApplicationContext());
                }

                if (content_.equals("favorites")) {
                    PreferencesNorralix.setPermsFavs(true, getApplicationContext());
                }

                // Titles are saved for every matching entry, so when a content repeats, the last
                // one's title is kept.
                if (content_.equals("gamification")) {
                    PreferencesNorralix.setGamificationTitle(getApplicationContext(), title_);
                }

                if (content_.equals("speakers")) {
                    PreferencesNorralix.setSpeakerTitle(getApplicationContext(), title_);
                }

                // These titles are kept for the entry built below. The last explore or home item
                // wins, and an empty string means none was seen.
                if (content_.equals("explore")) {

                    title_explore_temp = title_;
                } else if (content_.equals("home")) {

                    title_home_temp = title_;
                }

                // An entry whose nav id resolves to 0 is not stored, so an unknown content with
                // type 0 or above 9 never reaches the menu table.
                if (menu.getId_nav() != 0) {
                    menuDAOImplem.insert(menu, eventDatabase);
                }
            }

            String title_explore = title_explore_temp;

            // An empty explore title falls back to the string resource. The home title below does
            // the same.
            if (title_explore.equals("")) {
                title_explore = getResources().getString(R.string.menu_explore);
            }

            String title_home = title_home_temp;

            if (title_home.equals("")) {
                title_home = getResources().getString(R.string.menu_home);
            }

            // Only layout 1 takes the explore branch; any other value, including a layout left at
            // 0 by a failed meetmap step, takes the home branch.
            if (meetmap_layout == 1) {

                // EXPLORE

                Menu menu = new Menu();

                menu.setId(1);
                menu.setContent("explore");
                menu.setTitle(title_explore);
                menu.setIcon(menuGetIcon("bubble"));
                menu.setType(0);
                menu.setLocation(2);
                menu.setAtHome(0);
                menu.setOrder(1);

                menu.setId_nav(menuGetIdNav("explore", menu.getId(), menu.getType()));

            } else {

                // This is the only place the home flag becomes 1. menuGetIcon reads that flag for
                // "bubble" icons.
                PreferencesNorralix.setHomeActivated(getApplicationContext(), 1);

                // HOME

                Menu menu = new Menu();

                menu.setId(1);
                menu.setContent("home");
                menu.setTitle(title_home);
                menu.setIcon(menuGetIcon("apps"));
                menu.setType(0);
                menu.setLocation(2);
                menu.setAtHome(0);
                menu.setOrder(1);

                menu.setId_nav(menuGetIdNav("home", menu.getId(), menu.getType()));
            }
        }
    }

    /**
     * Maps an icon name to a drawable. Most names have three variants: 1 picks the first set, 2
     * the second, and any other icons_style the default. Some names have a single drawable, and
     * unknown names fall back to the info icon.
     */
    public int menuGetIcon(String icon){

        switch (icon) {
            case "timeline":

                return R.drawable.ic_timeline;
            case "googleplus":

                return R.drawable.ic_menu_google_plus;
            case "bubble":

                // When the home flag is 1, bubble uses the delegates icons; otherwise it uses the
                // networking icons.
                if (PreferencesNorralix.getHomeActivated(this) == 1) {

                    if (icons_style == 1) {

                        return R.drawable.ic_fa_delegates;
                    } else if (icons_style == 2) {

                        return R.drawable.ic_material_delegates;
                    } else {

                        return R.drawable.ic_menu_delegates;
                    }
                }

                // Here only two variants exist: icons_style 1 gives the first, and any other
                // value, 0 included, gives the second.
                if (icons_style == 1) {

                    return R.drawable.ic_fa_networking;
                } else {

                    return R.drawable.ic_material_networking;
                }
            case "circle":

                return R.drawable.ic_circle;
            case "folder":

                return R.drawable.ic_folder;
            case "business":

                if (icons_style == 1) {

                    return R.drawable.ic_fa_companies;
                } else if (icons_style == 2) {

                    return R.drawable.ic_material_companies;
                } else {

                    return R.drawable.ic_menu_companies;
                }
            case "youtube":

                return R.drawable.ic_menu_youtube;
            case "person":

                if (icons_style == 1) {

                    return R.drawable.ic_fa_profile;
                } else if (icons_style == 2) {

                    return R.drawable.ic_material_profile;
                } else {

                    return R.drawable.ic_menu_bottom_profile;
                }
            case "public":

                return R.drawable.ic_menu_networks;
            case "twitter":

                return R.drawable.ic_menu_twitter;
            case "game_qr":

                if (icons_style == 1) {

                    return R.drawable.ic_fa_game_qr;
                } else if (icons_style == 2) {

                    return R.drawable.ic_material_game_qr;
                } else {

                    return R.drawable.ic_game_qr;
                }
            case "feedback":

                if (icons_style == 1) {

                    return R.drawable.ic_fa_contact;
                } else if (icons_style == 2) {

                    return R.drawable.ic_material_contact;
                } else {

                    return R.drawable.ic_incidence;
                }
            case "qa":

                if (icons_style == 1) {

                    return R.drawable.ic_fa_qas;
                } else if (icons_style == 2) {

                    return R.drawable.ic_material_qa;
                } else {

                    return R.drawable.ic_menu_qa;
                }
            case "tv":

                return R.drawable.ic_live_tv;
            case "map":

                if (icons_style == 1) {

                    return R.drawable.ic_fa_imaps;
                } else if (icons_style == 2) {

                    return R.drawable.ic_material_imaps;
                } else {

                    return R.drawable.ic_menu_exhibitors_map;
                }
            case "apps":

                if (icons_style == 1) {

                    return R.drawable.ic_fa_home;
                } else if (icons_style == 2) {

                    return R.drawable.ic_material_home;
                } else {

                    return R.drawable.ic_menu_home;
                }
            case "cart":

                return R.drawable.ic_cart;
            case "file":

                if (icons_style == 1) {

                    return R.drawable.ic_fa_documents;
                } else if (icons_style == 2) {

                    return R.drawable.ic_material_documents;
                } else {

                    return R.drawable.ic_menu_documents;
                }
            case "flag":

                if (icons_style == 1) {

                    return R.drawable.ic_fa_sponsors;
                } else if (icons_style == 2) {

                    return R.drawable.ic_material_sponsors;
                } else {

                    return R.drawable.ic_menu_sponsors;
                }
            case "form":

                if (icons_style == 1) {

                    return R.drawable.ic_fa_surveys;
                } else if (icons_style == 2) {

                    return R.drawable.ic_material_surveys;
                } else {

                    return R.drawable.ic_form;
                }
            case "help":

                return R.drawable.ic_menu_help;
            case "home":

                return R.drawable.ic_menu_house;
            case "info":

                if (icons_style == 1) {

                    return R.drawable.ic_fa_info;
                } else if (icons_style == 2) {

                    return R.drawable.ic_material_info;
                } else {

                    return R.drawable.ic_menu_info;
                }
            case "news":

                if (icons_style == 1) {

                    return R.drawable.ic_fa_news;
                } else if (icons_style == 2) {

                    return R.drawable.ic_material_news;
                } else {

                    return R.drawable.ic_news;
                }
            case "note":

                if (icons_style == 1) {

                    return R.drawable.ic_fa_notes;
                } else if (icons_style == 2) {

                    return R.drawable.ic_material_notes;
                } else {

                    return R.drawable.ic_menu_bottom_notes;
                }
            case "play":

                if (icons_style == 1) {

                    return R.drawable.ic_fa_quiz;
                } else if (icons_style == 2) {

                    return R.drawable.ic_material_quiz;
                } else {

                    return R.drawable.ic_menu_play;
                }
            case "poll":

                if (icons_style == 1) {

                    return R.drawable.ic_fa_polls;
                } else if (icons_style == 2) {

                    return R.drawable.ic_material_polls;
                } else {

                    return R.drawable.ic_menu_polls;
                }
            case "star":

                if (icons_style == 1) {

                    return R.drawable.ic_fa_favorites;
                } else if (icons_style == 2) {

                    return R.drawable.ic_material_favorites;
                } else {

                    return R.drawable.ic_menu_bottom_favorites;
                }
            case "instagram":

                return R.drawable.ic_menu_instagram;
            case "badge":

                if (icons_style == 1) {

                    return R.drawable.ic_fa_my_badge;
                } else if (icons_style == 2) {

                    return R.drawable.ic_material_my_badge;
                } else {

                    return R.drawable.ic_menu_my_badge;
                }
            case "board":

                if (icons_style == 1) {

                    return R.drawable.ic_fa_boards;
                } else if (icons_style == 2) {

                    return R.drawable.ic_material_boards;
                } else {

                    return R.drawable.ic_menu_boards;
                }
            case "email":

                return R.drawable.ic_menu_contact;
            case "group":

                if (icons_style == 1) {

                    return R.drawable.ic_fa_delegates;
                } else if (icons_style == 2) {

                    return R.drawable.ic_material_delegates;
                } else {

                    return R.drawable.ic_menu_delegates;
                }
            case "image":

                if (icons_style == 1) {

                    return R.drawable.ic_fa_gallery;
                } else if (icons_style == 2) {

                    return R.drawable.ic_material_gallery;
                } else {

                    return R.drawable.ic_menu_gallery;
                }
            case "imaps":

                if (icons_style == 1) {

                    return R.drawable.ic_fa_imaps;
                } else if (icons_style == 2) {

                    return R.drawable.ic_material_imaps;
                } else {

                    return R.drawable.ic_map;
                }
            case "sched":

                return R.drawable.ic_menu_schedule;
            case "store":

                if (icons_style == 1) {

                    return R.drawable.ic_fa_exhibitors;
                } else if (icons_style == 2) {

                    return R.drawable.ic_material_exhibitors;
                } else {

                    return R.drawable.ic_menu_exhibitors_list;
                }
            case "today":

                if (icons_style == 1) {

                    return R.drawable.ic_fa_agenda;
                } else if (icons_style == 2) {

                    return R.drawable.ic_material_agenda;
                } else {

                    return R.drawable.ic_menu_agenda;
                }
            case "folder_user":

                if (icons_style == 1) {

                    return R.drawable.ic_fa_my_docs;
                } else if (icons_style == 2) {

                    return R.drawable.ic_material_my_docs;
                } else {

                    return R.drawable.ic_folder_user;
                }
            case "voice":

                if (icons_style == 1) {

                    return R.drawable.ic_fa_speakers;
                } else if (icons_style == 2) {

                    return R.drawable.ic_material_speakers;
                } else {

                    return R.drawable.ic_menu_speakers;
                }
            case "account_circle":

                if (icons_style == 1) {

                    return R.drawable.ic_fa_lead_scanner;
                } else if (icons_style == 2) {

                    return R.drawable.ic_material_lead_scanner;
                } else {

                    return R.drawable.ic_menu_scanner;
                }
            case "gamification":

                if (icons_style == 1) {

                    return R.drawable.ic_fa_gamification;
                } else if (icons_style == 2) {

                    return R.drawable.ic_material_gamification;
                } else {

                    return R.drawable.ic_gamification;
                }
            case "facebook":

                return R.drawable.ic_menu_facebook;
            case "periscope":

                return R.drawable.ic_menu_periscope;
            case "notification":

                if (icons_style == 1) {

                    return R.drawable.ic_fa_notis;
                } else if (icons_style == 2) {

                    return R.drawable.ic_material_notis;
                } else {

                    return R.drawable.ic_menu_notifications;
                }
            case "meeting":

                if (icons_style == 1) {

                    return R.drawable.ic_fa_meetings;
                } else if (icons_style == 2) {

                    return R.drawable.ic_material_meetings;
                } else {

                    return R.drawable.ic_menu_meetings;
                }
            case "message":

                if (icons_style == 1) {

                    return R.drawable.ic_fa_messages;
                } else if (icons_style == 2) {

                    return R.drawable.ic_material_messages;
                } else {

                    return R.drawable.ic_menu_bottom_messages;
                }
            case "favorite":

                if (icons_style == 1) {

                    return R.drawable.ic_fa_favorites;
                } else if (icons_style == 2) {

                    return R.drawable.ic_material_favorites;
                } else {

                    return R.drawable.ic_favorite;
                }
            case "linkedin":

                return R.drawable.ic_menu_linkedin;
            case "network":

                if (icons_style == 1) {

                    return R.drawable.ic_fa_social_networks;
                } else if (icons_style == 2) {

                    return R.drawable.ic_material_social_networks;
                } else {

                    return R.drawable.ic_menu_networks;
                }
            case "location":

                return R.drawable.ic_menu_location;
            // Unrecognised names, including an empty string, get the info icon.
            default:

                return R.drawable.ic_menu_info;
        }
    }

    /**
     * Returns a fixed navigation resource id for known contents. Otherwise the result depends on
     * type: 1 to 9 return the id_nav argument, which callers pass as the menu's own id, and any
     * other type returns 0.
     */
    public int menuGetIdNav(String content, int id_nav, int type){

        switch (content) {
            case "speakers":

                return R.id.nav_speakers;
            case "abstracts":

                return R.id.nav_abstracts;
            case "my_documents":

                return R.id.nav_my_doc;
            case "esurveys":

                return R.id.nav_esurveys;
            case "surveys":

                return R.id.nav_surveys;
            case "sponsors":

                return R.id.nav_sponsors;
            case "favorites":

                return R.id.nav_favorites;
            case "map_exhibitors":

                return R.id.nav_exhibition_map;
            case "meetings1to1":

                return R.id.nav_1to1;
            case "access_control":

                return R.id.nav_access_control;
            case "agenda":

                return R.id.nav_agenda;
            case "companies":

                return R.id.nav_companies;
            case "tickets":

                return R.id.nav_tickets;
            case "explore":

                return R.id.nav_explorar;
            case "meetings":

                return R.id.nav_meetings;
            case "videos":

                return R.id.nav_videos;
            case "messages":

                return R.id.nav_messages;
            case "meetings_slots":

                return R.id.nav_meetings_slots;
            case "delegates":

                return R.id.nav_delegates;
            case "gallery":

                return R.id.nav_gallery;
            case "game_qr":

                return R.id.nav_game_qr;
            case "qa":

                return R.id.nav_qa;
            case "home":

                return R.id.nav_home;
            case "info":

                return R.id.nav_info;
            case "news":

                return R.id.nav_news;
            // Both quiz contents lead to the same navigation id.
            case "quiz":
            case "gam_vw_quiz":

                return R.id.nav_game_quizz;
            case "badge":

                return R.id.nav_my_badge;
            case "imaps":

                return R.id.nav_imaps;
            case "leads":

                return R.id.nav_leads;
            case "notes":

                return R.id.nav_notes;
            case "polls":

                return R.id.nav_polls;
            case "edit_profile":

                return R.id.nav_profile;
            case "gamification":

                return R.id.nav_gamification;
            case "gamaction":

                return R.id.nav_gamaction;
            case "documents":

                return R.id.nav_doc;
            case "contact":

                return R.id.nav_contact;
            case "notifications":

                return R.id.nav_notifications;
            case "channels":

                return R.id.nav_board;
            case "network":

                return R.id.nav_network;
            case "exhibitors":

                return R.id.nav_exhibition_list;
            // For example, content "page" with type 4 and menu id 57 gives 57, while the same
            // content with type 0 gives 0, and parseJSONGetMenu then skips storing it.
            default:

                // Custom menu types keep their own id; anything else is not shown
                switch (type) {
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                    case 8:
                    case 9:

                        return id_nav;
                    default:

                        return 0;
                }
        }
    }



    /**
     * Requests the event's registration fields. The dynamicJoin task stores them and then asks for
     * the event code, so this step must follow the languages step.
     */
    public void getDynamicJoin() {

        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.events.example/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        // No finishing check is made here; tryAgaing itself still returns early
                        // when the activity is finishing.
                        new dynamicJoin().execute(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        tryAgaing();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                // Posting parameters
                Map<String, String> params = new HashMap<String, String>();
                params.put("action", "field_get_event");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getApplicationContext())));
                params.put("token", PreferencesNorralix.getToken(getApplicationContext()));
                params.put("lang", Locale.getDefault().getLanguage());
                params.put("os", "android");

                return params;
            }

        };

        // Adding request to request queue
        VolleySingleton.getInstance(this).addToRequestQueue(stringRequest);
    }

    /**
     * Parses the language list in the background. onPostExecute requests the join fields even when
     * parsing threw, so that step then uses whatever joinLangArrayList holds: it is empty on the
     * first run, or left from an earlier run.
     */
    private class dynamicJoinLang extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... strings) {

            try {

                parseJSONGetDynamicJoinLang(strings[0]);

            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The null result is not read; onPostExecute only starts the next request.
            return null;

        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            getDynamicJoin();
        }
    }

    /**
     * Clears the join table on the worker thread, then parses and stores the fields. The event
     * code request follows on the main thread even after a JSON error.
     */
    private class dynamicJoin extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... strings) {

            try {

                joinDAOImplem.delete(eventDatabase);

                parseJSONGetDynamicJoin(strings[0]);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return null;

        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            meetmapAPI.getMeetmapCode();
        }
    }

    /**
     * Final step. It clears and fills the exhibitor tables in the background, then opens the map
     * screen with a fade unless the activity is finishing.
     */
    private class parseExhibitors extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... strings) {

            try {

                exhibitorDAOImplem.delete(eventDatabase);
                catExhibitorDAOImplem.delete(eventDatabase);

                parseJSONgetExhibitors(strings[0]);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return null;

        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            if(isFinishing() ) {
                return;
            }

            // This activity is not finished here, so it stays on the back stack below the map
            // screen.
            Intent intent = new Intent(SplashScreenMapActivity.this, MapNorralixActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }
    }

    /**
     * Clears both sponsor tables in the background, parses the response, then requests the
     * exhibitors unless the activity is finishing.
     */
    private class parseSponsors extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... strings) {

            try {

                sponsorDAOImplem.delete(eventDatabase);
                catSponsor2DAOImplem.delete(eventDatabase);

                parseJSONgetSponsors(strings[0]);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return null;

        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            if(isFinishing() ) {
                return;
            }

            getExhibitors();
        }
    }

    /**
     * Runs on the dynamicJoin worker. The networking preferences are reset before error is
     * checked, so an error response still leaves networking activated 1, module false and exists
     * false.
     */
    private void parseJSONGetDynamicJoin(String respuesta) throws JSONException {

        JSONObject jsonResponse = new JSONObject(respuesta);

        int error = jsonResponse.getInt("error");
        String error_name = jsonResponse.getString("error_name");

        // Cleared on every run, so a retry does not add duplicates to the list saved to
        // preferences.
        joinArrayList.clear();

        PreferencesNorralix.setNetworkingActivated(getApplicationContext(), 1);
        PreferencesNorralix.setNetworkingModule(getApplicationContext(), false);
        PreferencesNorralix.setNetworkingExists(getApplicationContext(), false);

        if (error == 0) {

            JSONArray results = jsonResponse.getJSONArray("results");

            for (int i = 0; i < results.length(); i++) {

                JSONObject item = results.getJSONObject(i);

                Join join = new Join();

                // Fifteen keys and an options array are required on every item. A missing one
                // throws, stops the loop, and skips saving the dynamic fields to preferences.
                int id_ = item.getInt("id");
                String title_ = item.getString("title");
                int type_ = item.getInt("type");
                String ref_ = item.getString("ref");
                String placeholder_ = item.getString("placeholder");
                int required_ = item.getInt("required");
                int is_filter_ = item.getInt("is_filter");
                int is_main_ = item.getInt("is_main");
                String value_ = item.getString("value");
                int at_join_ = item.getInt("at_join");
                int at_edit_profile_ = item.getInt("at_edit_profile");
                int at_profile_ = item.getInt("at_profile");
                // at_import, at_onsite and at_register are only used in the networking check
                // below; they are not set on the Join.
                int at_import_ = item.getInt("at_import");
                int at_onsite_ = item.getInt("at_onsite");
                int at_register_ = item.getInt("at_register");

                join.setId(id_);
                join.setTitle(title_);
                join.setType(type_);
                join.setRef(ref_);
                join.setPlaceholder(placeholder_);
                join.setRequired(required_);
                join.setIs_filter(is_filter_);
                join.setIs_main(is_main_);
                join.setValue(value_);
                join.setAt_join(at_join_);
                join.setAt_edit_profile(at_edit_profile_);
                join.setAt_profile(at_profile_);

                ArrayList<JoinOption> joinOptionsArrayList = new ArrayList<>();

                JSONArray options = item.getJSONArray("options");

                for (int i_ = 0; i_ < options.length(); i_++) {

                    JSONObject item_ = options.getJSONObject(i_);

                    JoinOption joinOption = new JoinOption();

                    int id = item_.getInt("id");
                    String value = item_.getString("value");
                    String color = item_.getString("color");

                    joinOption.setId(id);
                    joinOption.setValue(value);
                    joinOption.setColor(color);

                    joinOptionsArrayList.add(joinOption);
                }

                // A networking field is forced to type 2, gets No and Yes options after its server
                // options, and sets three networking preferences.
                if (ref_.equals("networking")) {

                    // Networking counts as present if any of the six at_ flags is 1.
                    if (at_edit_profile_ == 1 || at_import_ == 1 || at_join_ == 1 || at_onsite_ == 1 || at_profile_ == 1 || at_register_ == 1) {

                        PreferencesNorralix.setNetworkingExists(getApplicationContext(), true);
                    }

                    if (join.getAt_edit_profile() == 1) {

                        PreferencesNorralix.setNetworkingModule(getApplicationContext(), true);
                    }

                    // Only the value "2" gives activated 2. Any other value, including an empty
                    // one, gives 1.
                    if (join.getValue().equals("2")) {

                        PreferencesNorralix.setNetworkingActivated(getApplicationContext(), 2);
                    } else {

                        PreferencesNorralix.setNetworkingActivated(getApplicationContext(), 1);
                    }

                    // This runs after the activated check, so an empty value first gives activated
                    // 1 and is then stored as "1".
                    if (join.getValue().equals("")) {

                        join.setValue("1");
                    }

                    // Option ids are fixed at 1 for Yes and 2 for No, and No is listed before Yes.
                    // With one server option, the order is that option, No with id 2, then Yes
                    // with id 1.
                    JoinOption nol = new JoinOption();
                    nol.setId(2);
                    nol.setValue(getResources().getString(R.string.no));

                    JoinOption yesl = new JoinOption();
                    yesl.setId(1);
                    yesl.setValue(getResources().getString(R.string.yes));

                    joinOptionsArrayList.add(nol);
                    joinOptionsArrayList.add(yesl);

                    join.setType(2);
                }

                // Every field gets its parsed options here; the lang field below replaces them.
                join.setJoinOptions(joinOptionsArrayList);

                // The lang field becomes type 2 with the event languages as options, and its value
                // is applied as the locale and saved as the app language. With ["en","es"] and
                // value "es", the options are 3 "en" and 4 "es", and the locale becomes "es".
                if (ref_.equals("lang")) {

                    join.setType(2);

                    join.setJoinOptions(joinLangArrayList);

                    PreferencesApp.setLocale(getApplicationContext(), join.getValue());

                    PreferencesNorralix.setAppLang(getApplicationContext(), join.getValue());
                }

                // Type 3 fields with an empty value are given "0". This is checked after the
                // networking and lang changes, which both set type 2.
                if (join.getType() == 3) {

                    if (join.getValue().equals("")) {

                        join.setValue("0");
                    }
                }

                joinArrayList.add(join);

                joinDAOImplem.insert(join, eventDatabase);
            }

            // Only reached when every item parsed. The saved list is what parseJSONgetAllAttendees
            // reads.
            PreferencesNorralix.setDynamicFields(joinArrayList, getApplicationContext());
        }
    }

    /**
     * First request of the chain and the target of every retry. It sends no lang parameter, unlike
     * most other steps.
     */
    public void getDynamicJoinLang() {

        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.events.example/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        new dynamicJoinLang().execute(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        tryAgaing();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                // Posting parameters
                Map<String, String> params = new HashMap<String, String>();
                params.put("action", "event_get_languages");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getApplicationContext())));
                params.put("token", PreferencesNorralix.getToken(getApplicationContext()));
                params.put("os", "android");

                return params;
            }

        };

        // Adding request to request queue
        VolleySingleton.getInstance(this).addToRequestQueue(stringRequest);
    }

    /**
     * Language options get ids from 3 upward in response order, so ["en", "es"] becomes 3 "en" and
     * 4 "es". joinLangArrayList is cleared and then receives the options.
     */
    private void parseJSONGetDynamicJoinLang(String respuesta) throws JSONException {

        JSONObject jsonResponse = new JSONObject(respuesta);

        int error = jsonResponse.getInt("error");
        String error_name = jsonResponse.getString("error_name");

        if (error == 0) {

            JSONArray results = jsonResponse.getJSONArray("results");

            joinLangArrayList.clear();

            for (int i = 0; i < results.length(); i++) {

                // Results are plain strings rather than objects; a non-string entry is converted
                // to its text by getString.
                String value_lang = results.getString(i);

                JoinOption joinOption = new JoinOption();

                joinOption.setId(i + 3);
                joinOption.setValue(value_lang);

                joinLangArrayList.add(joinOption);
            }
        }
    }

    /**
     * Requests the event's blank pages. The blankPages task clears and stores them, then requests
     * the sponsors.
     */
    private void getBlankPages() {

        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.events.example/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        if(isFinishing() ) {
                            return;
                        }

                        new blankPages().execute(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        if(isFinishing() ) {
                            return;
                        }

                        tryAgaing();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                // Posting parameters
                Map<String, String> params = new HashMap<String, String>();
                params.put("action", "meetmap_get_bp");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getApplicationContext())));
                params.put("token", PreferencesNorralix.getToken(getApplicationContext()));
                params.put("lang", Locale.getDefault().getLanguage());
                params.put("os", "android");

                return params;
            }

        };

        // Adding request to request queue
        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);
    }

    /**
     * Clears the blank page table in the background before parsing, then moves on to sponsors
     * unless the activity is finishing.
     */
    private class blankPages extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... strings) {

            try {

                blankPageDAOImplem.delete(eventDatabase);

                parseJSONgetBlankPages(strings[0]);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return null;

        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            if(isFinishing() ) {
                return;
            }

            getSponsors();
        }
    }

    /**
     * Runs on the blankPages worker. After the error check, results and total are both required.
     */
    private void parseJSONgetBlankPages(String respuesta) throws JSONException {

        JSONObject jsonResponse = new JSONObject(respuesta);

        int error = jsonResponse.getInt("error");
        String error_name = jsonResponse.getString("error_name");

        if (error == 0) {

            JSONArray results = jsonResponse.getJSONArray("results");
            int total = jsonResponse.getInt("total");

            // The loop runs to the response's total, not the array length, so results must hold at
            // least total objects.
            for (int i = 0; i < total; i++) {

                BlankPage blankPage = new BlankPage();

                JSONObject item = results.getJSONObject(i);

                String imageString = item.getString("icon");

                int imagen = 0;

                // Only "public" and "place" have their own icons; any other name gets the info
                // icon.
                switch (imageString) {
                    case "public":

                        imagen = R.drawable.ic_menu_networks;
                        break;
                    case "place":

                        imagen = R.drawable.ic_menu_location;
                        break;
                    default:

                        imagen = R.drawable.ic_menu_info;
                        break;
                }

                blankPage.setId(item.getInt("id"));
                blankPage.setContent(item.getString("content"));
                blankPage.setType(item.getInt("type"));
                blankPage.setIcon(imagen);
                blankPage.setTitle(item.getString("title"));
                blankPage.setTo(item.getInt("to"));

                blankPageDAOImplem.insert(blankPage, eventDatabase);
            }
        }
    }

    /**
     * Requests every section with its pages, sending action, event, token and lang. parseSection
     * clears and stores them, then requests the blank pages.
     */
    private void getSections() {

        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.events.example/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        if(isFinishing() ) {
                            return;
                        }

                        new parseSection().execute(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        if(isFinishing() ) {
                            return;
                        }

                        tryAgaing();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                // Posting parameters
                Map<String, String> params = new HashMap<String, String>();
                params.put("action", "section_get_all");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getApplicationContext())));
                params.put("token", PreferencesNorralix.getToken(getApplicationContext()));
                params.put("lang", Locale.getDefault().getLanguage());

                return params;
            }

        };

        // Adding request to request queue
        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);
    }

    /**
     * Clears both the section and the section page tables before parsing, so pages of sections
     * that have been removed do not remain stored.
     */
    public class parseSection extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... strings) {

            try {

                sectionDAOImplem.delete(eventDatabase);
                sectionPageDAOImplem.delete(eventDatabase);

                parseJSONgetSections(strings[0]);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return null;

        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            if(isFinishing() ) {
                return;
            }

            getBlankPages();
        }
    }

    /**
     * Runs on the parseSection worker. Each section is inserted before its pages are read, so a
     * page that fails to parse leaves its section stored without the remaining pages.
     */
    private void parseJSONgetSections(String respuesta) throws JSONException {

        JSONObject jsonResponse = new JSONObject(respuesta);

        int error = jsonResponse.getInt("error");
        String error_name = jsonResponse.getString("error_name");

        if (error == 0) {

            JSONArray results = jsonResponse.getJSONArray("results");

            for (int i = 0; i < results.length(); i++) {

                JSONObject item = results.getJSONObject(i);

                Section section = new Section();

                int id = item.getInt("id");
                String title = item.getString("title");
                String desc = item.getString("description");

                section.setId(id);
                section.setTitle(title);
                section.setDesc(desc);

                sectionDAOImplem.insert(section, eventDatabase);

                JSONArray pages = item.getJSONArray("pages");

                for (int j = 0; j < pages.length(); j++) {

                    JSONObject item_inside = pages.getJSONObject(j);

                    SectionPage sectionPage = new SectionPage();

                    int id_p = item_inside.getInt("id");
                    String title_p = item_inside.getString("title");
                    String body_p = item_inside.getString("body");
                    int type_p = item_inside.getInt("type");
                    String url_p = item_inside.getString("url");
                    String file_p = item_inside.getString("file");

                    sectionPage.setId(id_p);
                    sectionPage.setTitle(title_p);
                    sectionPage.setBody(body_p);
                    sectionPage.setType(type_p);
                    sectionPage.setUrl(url_p);
                    sectionPage.setFile(file_p);
                    // Each page is linked to its section through the section id.
                    sectionPage.setSection(section.getId());

                    // Content entries are used only when they have title, lang and value. The
                    // first entry, if complete, sets the default text, and any entry in the device
                    // language then overrides it.
                    if (item_inside.has("content")) {

                        JSONArray array = item_inside.getJSONArray("content");

                        for (int k = 0; k < array.length(); k++) {

                            JSONObject item_inside_inside = array.getJSONObject(k);

                            if (item_inside_inside.has("title") && item_inside_inside.has("lang") && item_inside_inside.has("value")) {

                                String titleP = item_inside_inside.getString("title");
                                String langP = item_inside_inside.getString("lang");
                                String valueP = item_inside_inside.getString("value");

                                // For example, with content [{lang "en"}, {lang "es"}] on an "es"
                                // device, entry 0 sets English and entry 1 replaces it with
                                // Spanish. On a "fr" device the English text stays. If entry 0
                                // lacks a key, the page keeps its base title and body.
                                if (k == 0) {

                                    sectionPage.setTitle(titleP);
                                    sectionPage.setBody(valueP);
                                }

                                // When several entries match the device language, the last one
                                // wins.
                                if (langP.equals(Locale.getDefault().getLanguage())) {

                                    sectionPage.setTitle(titleP);
                                    sectionPage.setBody(valueP);
                                }
                            }
                        }
                    }

                    sectionPageDAOImplem.insert(sectionPage, eventDatabase);
                }
            }
        }
    }

    /**
     * Requests the multi video flag and stores it. A network error is ignored, and no next step
     * follows either way.
     */
    private void getMultiVideo() {

        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.events.example/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        if(isFinishing() ) {
                            return;
                        }

                        try {
                            parseJSONgetMultiVideo(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                // Posting parameters
                Map<String, String> params = new HashMap<String, String>();
                params.put("action", "get_multivideo");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getApplicationContext())));
                params.put("token", PreferencesNorralix.getToken(getApplicationContext()));
                params.put("os", "android");
                params.put("lang", Locale.getDefault().getLanguage());

                return params;
            }

        };

        // Adding request to request queue
        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);
    }

    /**
     * Stores true only when result is 1. error_name and result must both be present, and error is
     * not checked before the flag is stored.
     */
    private void parseJSONgetMultiVideo(String respuesta) throws JSONException {

        JSONObject jsonResponse = new JSONObject(respuesta);

        int error = jsonResponse.getInt("error");
        String error_name = jsonResponse.getString("error_name");
        int result = jsonResponse.getInt("result");

        boolean multiVideo = (result == 1);

        PreferencesNorralix.setMultiVideo(getApplicationContext(), multiVideo);
    }

    /**
     * Requests the multi role flag and stores it. A network error is ignored, and no next step
     * follows.
     */
    private void getMultiRol() {

        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.events.example/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        if(isFinishing() ) {
                            return;
                        }

                        try {
                            parseJSONgetMultiRol(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                // Posting parameters
                Map<String, String> params = new HashMap<String, String>();
                params.put("action", "get_multirol");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getApplicationContext())));
                params.put("token", PreferencesNorralix.getToken(getApplicationContext()));
                params.put("os", "android");
                params.put("lang", Locale.getDefault().getLanguage());

                return params;
            }

        };

        // Adding request to request queue
        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);
    }

    /**
     * Stores true only when result is 1. error is read but does not change what is stored.
     */
    private void parseJSONgetMultiRol(String respuesta) throws JSONException {

        JSONObject jsonResponse = new JSONObject(respuesta);

        int error = jsonResponse.getInt("error");
        String error_name = jsonResponse.getString("error_name");
        int result = jsonResponse.getInt("result");

        boolean multiRol = (result == 1);

        PreferencesNorralix.setMultiRol(getApplicationContext(), multiRol);
    }

    /**
     * Starts the notification service with the "register" key; nothing in this class waits for it.
     */
    private void registerGCM() {
        Intent intent = new Intent(this, GcmIntentService.class);
        intent.putExtra("key", "register");
        startService(intent);
    }

    /**
     * Returns true only when Play Services reports SUCCESS. A resolvable problem shows the Play
     * Services dialog, and any other problem shows a toast and finishes the activity. Both cases
     * return false.
     */
    private boolean checkPlayServices() {
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int result = googleAPI.isGooglePlayServicesAvailable(this);
        if (result != ConnectionResult.SUCCESS) {
            if (googleAPI.isUserResolvableError(result)) {
                googleAPI.getErrorDialog(this, result,
                        PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                Toast.makeText(getApplicationContext(),
                        "This device is not supported. Google Play Services not installed!",
                        Toast.LENGTH_LONG).show();
                // After finish(), the callbacks that check isFinishing stop the chain at their
                // step.
                finish();
            }
            return false;
        }
        return true;
    }

    /**
     * Registers for the two local broadcasts while the screen is in the foreground.
     */
    @Override
    protected void onResume() {
        super.onResume();

        LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,
                new IntentFilter("registrationComplete"));

        LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,
                new IntentFilter("pushNotification"));
    }

    @Override
    protected void onPause() {
        // One call removes the receiver from both filters added in onResume.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mRegistrationBroadcastReceiver);
        super.onPause();
    }

    /**
     * Shows a dialog that cannot be dismissed, in which the user must either retry or leave. It
     * returns at once when the activity is finishing, so failures after exit show no dialog.
     */
    public void tryAgaing() {

        if(isFinishing() ) {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View alert_ = inflater.inflate(R.layout.dialog_general_retry, null);

        builder.setView(alert_);
        // Not cancelable, so back presses and outside touches do not dismiss it; only the three
        // buttons act.
        builder.setCancelable(false);

        final AlertDialog alert = builder.create();

        ImageButton close = alert_.findViewById(R.id.general_retry_close);

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The close icon and the exit button both finish the activity without retrying.
                finish();
            }
        });

        Button back = alert_.findViewById(R.id.general_retry_button_exit);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                finish();
            }
        });

        back.setText(getResources().getString(R.string.try_again_no2));

        Button retry = alert_.findViewById(R.id.general_retry_button_retry);

        retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                alert.dismiss();
                // The retry starts the whole chain again from the languages. Each step clears its
                // tables before inserting again, and the attendees use dynamicInsert.
                getDynamicJoinLang();
            }
        });

        // The retry button is tinted with the stored app colour.
        retry.getBackground().setColorFilter(PreferencesNorralix.getColor(getApplicationContext()), PorterDuff.Mode.SRC_ATOP);

        alert.show();
    }
}
