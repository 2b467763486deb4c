package com.norralix.brand2019;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.security.ProviderInstaller;
import com.norralix.brand2019.DynamicJoin.JoinDynamicActivity;
import com.norralix.brand2019.api.EventsAPI;
import com.norralix.brand2019.api.IResult;
import com.norralix.brand2019.api.JoinedAPI;
import com.norralix.brand2019.api.PreferencesApp;
import com.norralix.brand2019.api.PreferencesNorralix;
import com.norralix.brand2019.container.ContainerMailActivity;
import com.norralix.brand2019.dao.DAOFactory;
import com.norralix.brand2019.dao.EventsDAOImplem;
import com.norralix.brand2019.dao.MECategoriesDAOImplem;
import com.norralix.brand2019.dao.MeetmapDAOImplem;
import com.norralix.brand2019.dao.SessionsDAOImplem;
import com.norralix.brand2019.loginEventsbox.ChooseCodeMailActivity;
import com.norralix.brand2019.loginEventsbox.EventsActivity;
import com.norralix.brand2019.loginEventsbox.EventsBoxActivity;
import com.norralix.brand2019.model.Event;
import com.norralix.brand2019.model.MECategory;
import com.norralix.brand2019.model.Meetmap;
import com.norralix.brand2019.model.Session;
import com.norralix.brand2019.model.Subrole;
import com.norralix.brand2019.singleton.VolleySingleton;
import com.norralix.brand2019.sqlite.EventDatabase;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;

public class SplashScreenActivity extends AppCompatActivity {

    /**
     * Event id used by the single-event path: onCreate stores it as the current event, and
     * intentAfterCheckUpdate and GetVersionCode pass it straight to the join check.
     */
    public static final int EVENT_INT = 6607;
    /**
     * Public static feature switches; within this class only NEW_LOGIN below changes control flow.
     */
    public static boolean LINKEDIN_ACTIVATED = true;
    public static final int ANIMATIONS_ACTIVATED = 0;
    public static boolean NEW_DELEGATES = true;
    public static int NEW_ATTENDEES_ACTIVATED = 0;
    public static boolean NEW_FAVS = true;
    public static boolean NEW_EXHIBITORS = true;
    public static boolean NEW_POLL = true;
    public static boolean NEW_QA = true;
    public static int SUGGESTED_ACTIVATED = 1;

    public static boolean NEW_SOCKETS = false;
    public static int NEW_GALLERY = 1;
    /**
     * When 1, routing for event types other than 0 and 1 first sends users with no stored token to
     * ChooseCodeMailActivity; any other value goes directly to the event-id check.
     */
    public static int NEW_LOGIN = 1;

    /**
     * Selects the branch in onCreate, startIntent, startIntentEventsActivity and tryAgaing: 0
     * means one event, 1 a multi-event container, and anything else the fallback path;
     * parseJsonIsJoined has joined branches only for 0 and 2.
     */
    public static int EVENT_TYPE = 1;
    /**
     * Container id sent to EventsAPI.getEvents on the type 1 path, both at startup and from its
     * retry dialog.
     */
    public static int MULTIEVENT_ID = 81;
    /**
     * Holds the next screen's Intent; each routing method assigns it just before calling
     * startActivity.
     */
    private Intent intent;
    /**
     * Endpoint for both single-event POST requests in this class; the "action" form field tells
     * event_get_code and event_get_static apart.
     */
    public static final String REGISTER_URL = "https://eventapp.example/api/index.php";
    public static final String PAYMENT_URL = "https://eventapp.example/api/payment.php";
    public static final String ACCESS_URL = "https://eventapp.example/api/access.php";
    public static final String CHATS_URL = "https://eventapp.example/api/chat.php";
    public static final String CHANNEL_URL = "https://eventapp.example/api/channel.php";
    public static final String ROOMS_URL = "https://eventapp.example/api/rooms.php";
    public static final String FAV_URL = "https://eventapp.example/api/favorites.php";
    public static final String NODE_URL = "http://liveapi.eventapp.example:8000";

    private DAOFactory daoFactory;
    /**
     * Static database handle opened in onCreate, through getInstance on the type 0 path and
     * through a new EventDatabase(context, 0) on the other paths, and shared by every DAO call
     * below.
     */
    public static EventDatabase eventDatabase;
    private MeetmapDAOImplem meetmapDAOImplem;
    private MECategoriesDAOImplem meCategoriesDAOImplem;
    /**
     * Filled by startIntent from the forced-update string and the installed versionName, both
     * parsed as floats; GetVersionCode reads currentVersion again when comparing with the store
     * version.
     */
    private Float neededVersion, currentVersion;
    private JoinedAPI joinedAPI;
    /**
     * Static list reset to empty on every onCreate, whatever the event type.
     */
    public static ArrayList<Subrole> subroleArrayList;
    private SessionsDAOImplem sessionsDAOImplem;
    private EventsDAOImplem eventsDAOImplem;
    private EventsAPI eventsAPI;
    /**
     * Snapshot of stored sessions loaded once in onCreate (types other than 0); parseJsonIsJoined
     * scans this list rather than the database when deciding between update and insert.
     */
    private ArrayList<Session> sessionArrayList;
    /**
     * Cached event for the current id, read from the database in onCreate and replaced after a
     * successful download; null when nothing is stored, which intentAfterCheckUpdate and
     * checkStatusOffline test.
     */
    private Meetmap meetmap;
    /**
     * Login token read once in onCreate; an empty string means the user has not logged in.
     */
    private String tokenShared;
    /**
     * Join state saved by an earlier run, read only on the type 0 path and consumed by
     * checkStatusOffline for offline routing.
     */
    private int prefStatus;

    /**
     * Built by initVolleyCallback; EventsAPI and JoinedAPI receive its current value in their
     * constructors, so it must be assigned before either object is created or they would hold
     * null.
     */
    private IResult mResultCallback = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);

        // An empty stored language leaves the current locale untouched; otherwise the stored
        // language code is passed to PreferencesApp.setLocale.
        if (!PreferencesNorralix.getAppLang(this).equals(""))
            PreferencesApp.setLocale(this, PreferencesNorralix.getAppLang(this));

        // The event type and a fixed app color string are written on every launch, replacing
        // whatever an earlier run stored.
        PreferencesNorralix.setEventType(EVENT_TYPE, getApplicationContext());
        PreferencesNorralix.setAppColor("353A3F", getApplicationContext());

        Log.e("eventcontainer", "onCreate: " + EVENT_TYPE);
        switch (EVENT_TYPE) {
            case 0:

                // Single-event path: the fixed EVENT_INT becomes the current event, and both hub
                // preferences return to 0 before any network work starts.
                PreferencesNorralix.setIdEvent(EVENT_INT, getApplicationContext());
                PreferencesNorralix.setHubType(0, getApplicationContext());
                PreferencesNorralix.setHubEvent(0, getApplicationContext());

                // Asks Play services to install or update the security provider and creates a
                // TLSv1.2 SSLContext; any exception, for example when Play services is
                // unavailable, is ignored and startup goes on.
                try {
                    ProviderInstaller.installIfNeeded(getApplicationContext());
                    SSLContext sslContext = SSLContext.getInstance("TLSv1.2");
                    sslContext.init(null, null, null);
                    sslContext.createSSLEngine();
                } catch (Exception e) {
                }

                // Global Universal Image Loader setup with memory and disk caching as the
                // defaults; init must run on the singleton before any screen asks it to load
                // images.
                DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                        .cacheInMemory(true)
                        .cacheOnDisk(true)
                        .build();
                ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
                        .defaultDisplayImageOptions(defaultOptions)
                        .build();
                ImageLoader.getInstance().init(config);

                // Creates the callback before JoinedAPI below, which captures it.
                initVolleyCallback();

                joinedAPI = new JoinedAPI(mResultCallback, SplashScreenActivity.this);
                // Join state is read before any network call, so the offline fallback uses the
                // value from the previous run rather than anything fetched now.
                prefStatus = PreferencesNorralix.getState(this);
                tokenShared = PreferencesNorralix.getToken(this);
                PreferencesNorralix.setIdEvent(EVENT_INT, this);
                subroleArrayList = new ArrayList<>();
                daoFactory = new DAOFactory();
                meetmapDAOImplem = daoFactory.createMeetmapDAO();
                meCategoriesDAOImplem = daoFactory.createMECategoriesDAOImplem();
                // getInstance is used here while the other branches construct a new EventDatabase;
                // all DAO calls in this path then share this handle.
                eventDatabase = EventDatabase.getInstance(SplashScreenActivity.this);
                // May be null on a first launch; startIntent then skips the forced-update check.
                meetmap = meetmapDAOImplem.selectMeetmapById(eventDatabase, PreferencesNorralix.getIdEvent(getApplicationContext()));

                generateSignedHash();

                Log.e("eventcontainereven0", "onCreate: " + EVENT_TYPE);
                // Starts the single-event chain: the event code request, then the static data
                // request, then startIntent.
                getMeetmapCode();
                break;
            case 1:

                try {
                    ProviderInstaller.installIfNeeded(getApplicationContext());
                    SSLContext sslContext = SSLContext.getInstance("TLSv1.2");
                    sslContext.init(null, null, null);
                    sslContext.createSSLEngine();
                } catch (Exception e) {
                }
                // The user-events-loaded flag is cleared on every container launch.
                PreferencesNorralix.setUserEventsLoaded(this, false);
                initVolleyCallback();
                // Both API objects share mResultCallback, so their replies are told apart only by
                // the requestType string in notifySuccess.
                eventsAPI = new EventsAPI(mResultCallback, SplashScreenActivity.this);
                tokenShared = PreferencesNorralix.getToken(this);
                joinedAPI = new JoinedAPI(mResultCallback, SplashScreenActivity.this);
                subroleArrayList = new ArrayList<>();
                sessionArrayList = new ArrayList<>();

                // The database here is a new instance with second argument 0, not the one returned
                // by getInstance.
                eventDatabase = new EventDatabase(SplashScreenActivity.this, 0);
                daoFactory = new DAOFactory();
                eventsDAOImplem = daoFactory.createEventsDAOImplem();
                sessionsDAOImplem = daoFactory.createSessionsDAOImplem();
                meetmapDAOImplem = daoFactory.createMeetmapDAO();
                meCategoriesDAOImplem = daoFactory.createMECategoriesDAOImplem();
                // Sessions are read once now; later inserts in parseJsonIsJoined are not added
                // back to this list.
                sessionArrayList.addAll(sessionsDAOImplem.select(eventDatabase));

                generateSignedHash();
                // The reply goes to the "multievent_get" case of the callback; a failure goes to
                // notifyError and then tryAgaing.
                eventsAPI.getEvents(MULTIEVENT_ID);
                break;
            // Fallback path: the same local setup as type 1 but with no download, so routing
            // starts straight away after the one-second delay in startIntentEventsActivity.
            default:
                PreferencesNorralix.setHubType(0, getApplicationContext());
                PreferencesNorralix.setHubEvent(0, getApplicationContext());
                PreferencesNorralix.setUserEventsLoaded(this, false);
                try {
                    ProviderInstaller.installIfNeeded(getApplicationContext());
                    SSLContext sslContext = SSLContext.getInstance("TLSv1.2");
                    sslContext.init(null, null, null);
                    sslContext.createSSLEngine();
                } catch (Exception e) {
                }
                initVolleyCallback();
                eventsAPI = new EventsAPI(mResultCallback, SplashScreenActivity.this);
                joinedAPI = new JoinedAPI(mResultCallback, SplashScreenActivity.this);
                tokenShared = PreferencesNorralix.getToken(this);
                subroleArrayList = new ArrayList<>();
                sessionArrayList = new ArrayList<>();

                eventDatabase = new EventDatabase(SplashScreenActivity.this, 0);
                daoFactory = new DAOFactory();
                eventsDAOImplem = daoFactory.createEventsDAOImplem();
                sessionsDAOImplem = daoFactory.createSessionsDAOImplem();
                meetmapDAOImplem = daoFactory.createMeetmapDAO();
                meCategoriesDAOImplem = daoFactory.createMECategoriesDAOImplem();
                sessionArrayList.addAll(sessionsDAOImplem.select(eventDatabase));
                Log.e("hokuwu", "onCreate: ");
                generateSignedHash();
                startIntentEventsActivity();
                break;
        }
    }

    /**
     * Creates the IResult shared by EventsAPI and JoinedAPI; requestType selects the parser, and
     * every error of any type ends in the retry dialog.
     */
    void initVolleyCallback() {
        mResultCallback = new IResult() {
            @Override
            public void notifySuccess(String requestType, String response) throws JSONException {
                switch (requestType) {
                    case "multievent_get":

                        Log.e("eventcontainerINIT", "onCreate: " + response);
                        // Old events and categories are deleted first so the tables mirror only
                        // this reply; a reply whose error is not 0 leaves them empty, which
                        // tryAgaing on the type 1 path reads as having nothing cached.
                        eventsDAOImplem.delete(eventDatabase);
                        meCategoriesDAOImplem.delete(eventDatabase);
                        parseJSONgetEvents(response);
                        break;
                    case "is_joined":
                        // Join-check reply, used by the type 0 and fallback routing.
                        parseJsonIsJoined(response);
                        break;
                    default:
                        // An unknown request type only shows a toast; no navigation happens, so
                        // the splash stays on screen.
                        Toast.makeText(getApplicationContext(), "error callback", Toast.LENGTH_SHORT).show();
                        break;
                }
            }

            @Override
            public void notifyError(String requestType, VolleyError error) {
                Log.e("eventcontainererror", "onCreate: " + EVENT_TYPE);
                // EVENT_TYPE, not requestType, decides which retry dialog appears, so a failed
                // join check shows the same dialog as a failed event download.
                tryAgaing();
            }
        };
    }

    //Funcion que procesa la respuesta del multievento y guarda sus eventos y categorias
    private void parseJSONgetEvents(String response) throws JSONException {

        // The reply must be a JSON object with an int "error" and a string "error_name"; a missing
        // key throws JSONException back to the callback.
        JSONObject json = new JSONObject(response);
        int error = json.getInt("error");
        String error_name = json.getString("error_name");

        if (error == 0) {

            // Hub settings return to 0 first, so a hub event from an earlier load cannot survive;
            // home_type then sets the hub type, and the hub event comes from the events loop
            // below.
            PreferencesNorralix.setHubType(0, getApplicationContext());
            PreferencesNorralix.setHubEvent(0, getApplicationContext());
            Log.e("eventcontainer0", "onCreate: " + EVENT_TYPE);

            // Reading "result" with getString and parsing it again accepts it either as a nested
            // object or as a JSON-encoded string.
            JSONObject results = new JSONObject(json.getString("result"));
            String multievent_title = results.getString("title");
            PreferencesNorralix.setTitleEvent(getApplicationContext(), multievent_title);
            String multievent_logo = results.getString("logo");
            PreferencesNorralix.setMeLogo(getApplicationContext(), multievent_logo);
            String multievent_color = results.getString("color");
            PreferencesNorralix.setMeColor(multievent_color, getApplicationContext());
            String multievent_force_update = results.getString("force_update_android");
            PreferencesNorralix.setMeForceUpdate(getApplicationContext(), multievent_force_update);
            int multievent_hub_type = results.getInt("home_type");
            PreferencesNorralix.setHubType(multievent_hub_type, getApplicationContext());
            JSONArray events = results.getJSONArray("events");
            JSONArray categories = results.getJSONArray("categories");

            // Every listed key is required for each event, and a missing one throws, leaving only
            // the events before it stored; each new event starts with joined set to 0.
            for (int i = 0; i < events.length(); i++) {
                JSONObject obj = events.getJSONObject(i);
                Event item = new Event();

                int id = obj.getInt("id");
                String logo_c = obj.getString("logo_c");
                String title = obj.getString("title");
                String date_start = obj.getString("date_start");
                String date_end = obj.getString("date_end");
                String location = obj.getString("location");
                int event_code = obj.getInt("event_code");
                int hub = obj.getInt("hub");
                int perms_access_code = obj.getInt("perms_access_code");
                String access_code = obj.getString("access_code");
                String background = obj.getString("background");

                item.setId(id);
                item.setName(title);
                item.setLogo(logo_c);
                item.setDate_start(date_start);
                item.setDate_end(date_end);
                item.setUbicacion(location);
                item.setJoined(0);
                item.setEvent_code(event_code);
                item.setPerms_access_code(perms_access_code);
                item.setAccess_code(access_code);
                item.setMain_image(background);
                item.setHub(hub);
                JSONArray categoriesev = obj.getJSONArray("categories");
                // Category ids are joined with a trailing comma: [3, 7] becomes "3,7," and an
                // empty array becomes "".
                String categories_s_id = "";
                for (int j = 0; j < categoriesev.length(); j++) {
                    categories_s_id += (categoriesev.getInt(j)) + ",";
                }
                item.setCategories(categories_s_id);
                // When several events have hub 1, the one nearest the end of the array wins,
                // because each overwrites the preference.
                if (hub == 1) {
                    PreferencesNorralix.setHubEvent(id, getApplicationContext());
                }

                eventsDAOImplem.insert(item, eventDatabase);

            }
            // Categories are stored after all events, into the table cleared in the callback.
            for (int i = 0; i < categories.length(); i++) {
                JSONObject obj = categories.getJSONObject(i);
                MECategory item = new MECategory();
                int id = obj.getInt("id");
                String name = obj.getString("name");

                item.setId(id);
                item.setName(name);
                meCategoriesDAOImplem.insert(item, eventDatabase);

            }

            // Reached only when error is 0 and every event and category parsed; otherwise this
            // method starts no navigation.
            startIntent();
        }
    }

    //Funcion que lanza la siguiente actividad segun el tipo de evento
    public void startIntentEventsActivity() {
        // Type 0 does nothing here because its routing goes through intentAfterCheckUpdate; the
        // other types wait 1000 ms on a main-thread Handler before choosing a screen.
        switch (EVENT_TYPE) {
            case 0:
                break;
            case 1:
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Container path: no token opens ContainerMailActivity, a token opens
                        // EventsActivity; finish removes the splash so Back does not return to it.
                        if (PreferencesNorralix.getToken(getApplicationContext()).equals("")) {
                            intent = new Intent(getApplicationContext(), ContainerMailActivity.class);
                        } else {
                            intent = new Intent(getApplicationContext(), EventsActivity.class);
                        }
                        startActivity(intent);
                        finish();
                    }
                }, 1000);
                break;
            default:
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // With NEW_LOGIN at 1, a missing token goes to ChooseCodeMailActivity.
                        // With a token and a non-zero event id the join check runs, and the
                        // activity stays open until parseJsonIsJoined routes. An event id of 0
                        // opens EventsBoxActivity.
                        if (NEW_LOGIN == 1) {
                            if (PreferencesNorralix.getToken(getApplicationContext()).equals("")) {
                                intent = new Intent(getApplicationContext(), ChooseCodeMailActivity.class);
                                startActivity(intent);
                                finish();
                            } else {
                                if (PreferencesNorralix.getIdEvent(getApplicationContext()) != 0) {
                                    joinedAPI.isJoined(PreferencesNorralix.getToken(getApplicationContext()), PreferencesNorralix.getIdEvent(getApplicationContext()));
                                } else {
                                    if (PreferencesNorralix.getToken(getApplicationContext()).equals("")) {
                                        intent = new Intent(getApplicationContext(), ChooseCodeMailActivity.class);
                                    } else {
                                        intent = new Intent(getApplicationContext(), EventsBoxActivity.class);
                                    }
                                    startActivity(intent);
                                    finish();
                                }
                            }
                        } else {
                            // With NEW_LOGIN not 1, the token is not checked, so the join check
                            // runs with whatever token is stored whenever an event id is set.
                            if (PreferencesNorralix.getIdEvent(getApplicationContext()) != 0) {
                                joinedAPI.isJoined(PreferencesNorralix.getToken(getApplicationContext()), PreferencesNorralix.getIdEvent(getApplicationContext()));
                            } else {
                                intent = new Intent(getApplicationContext(), EventsBoxActivity.class);
                                startActivity(intent);
                                finish();
                            }
                        }
                    }
                }, 1000);

                break;
        }

    }

    /**
     * Once the activity is finishing, late failures show nothing. Every dialog below is
     * non-cancelable and built from dialog_general_retry, and every retry waits 1000 ms after
     * dismissing before trying again.
     */
    public void tryAgaing() {
        if (isFinishing())
            return;

        switch (EVENT_TYPE) {
            case 0:
                // Single event with no token: there is no offline fallback, so the close and exit
                // buttons end the activity and retry runs getMeetmapCode again.
                if (PreferencesNorralix.getToken(this).equals("")) {

                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
                    LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    final View dialogView = inflater.inflate(R.layout.dialog_general_retry, null);
                    dialogBuilder.setView(dialogView);
                    dialogBuilder.setCancelable(false);
                    TextView alertTextview = dialogView.findViewById(R.id.general_retry_text);
                    alertTextview.setText(getResources().getString(R.string.try_again_message));
                    final AlertDialog alertDialog = dialogBuilder.create();

                    ImageButton close_button = dialogView.findViewById(R.id.general_retry_close);
                    close_button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            finish();
                        }
                    });
                    Button yes_button_exit = dialogView.findViewById(R.id.general_retry_button_exit);
                    yes_button_exit.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            finish();
                        }
                    });
                    yes_button_exit.setText(getResources().getString(R.string.try_again_no1));

                    Button button_retry = dialogView.findViewById(R.id.general_retry_button_retry);
                    button_retry.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alertDialog.dismiss();
                            new Handler().postDelayed(
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            getMeetmapCode();
                                        }
                                    }, 1000);
                        }
                    });
                    // The exit button is tinted with the event color; the retry button then gets a
                    // 2-pixel outline with 5-pixel corners in that color and uses it for its text.
                    yes_button_exit.getBackground().setColorFilter(PreferencesNorralix.getColor(getApplicationContext()), PorterDuff.Mode.SRC_ATOP);

                    button_retry.getBackground().setColorFilter(PreferencesNorralix.getColor(getApplicationContext()), PorterDuff.Mode.SRC_ATOP);
                    GradientDrawable gdDefault = new GradientDrawable();
                    gdDefault.setStroke(2, PreferencesNorralix.getColor(getApplicationContext()));
                    gdDefault.setCornerRadius(5);
                    button_retry.setBackground(gdDefault);
                    button_retry.setTextColor(PreferencesNorralix.getColor(getApplicationContext()));
                    alertDialog.show();


                } else {

                    // Single event with a token: the close icon is hidden and the exit button,
                    // labelled try_again_no2, continues offline through checkStatusOffline using
                    // the saved join state.
                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
                    LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    final View dialogView = inflater.inflate(R.layout.dialog_general_retry, null);
                    dialogBuilder.setView(dialogView);
                    dialogBuilder.setCancelable(false);
                    final AlertDialog alertDialog = dialogBuilder.create();

                    TextView alertTextview = dialogView.findViewById(R.id.general_retry_text);
                    alertTextview.setText(getResources().getString(R.string.try_again_message));

                    ImageButton close_button = dialogView.findViewById(R.id.general_retry_close);
                    close_button.setVisibility(View.GONE);

                    Button yes_button_exit = dialogView.findViewById(R.id.general_retry_button_exit);
                    yes_button_exit.setText(getResources().getString(R.string.try_again_no2));
                    yes_button_exit.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            checkStatusOffline();
                            alertDialog.dismiss();
                        }
                    });

                    Button button_retry = dialogView.findViewById(R.id.general_retry_button_retry);
                    button_retry.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alertDialog.dismiss();
                            new Handler().postDelayed(
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            getMeetmapCode();
                                        }
                                    }, 1000);
                        }
                    });
                    yes_button_exit.getBackground().setColorFilter(PreferencesNorralix.getColor(getApplicationContext()), PorterDuff.Mode.SRC_ATOP);

                    button_retry.getBackground().setColorFilter(PreferencesNorralix.getColor(getApplicationContext()), PorterDuff.Mode.SRC_ATOP);
                    GradientDrawable gdDefault = new GradientDrawable();
                    gdDefault.setStroke(2, PreferencesNorralix.getColor(getApplicationContext()));
                    gdDefault.setCornerRadius(5);
                    button_retry.setBackground(gdDefault);
                    button_retry.setTextColor(PreferencesNorralix.getColor(getApplicationContext()));
                    alertDialog.show();
                }
                break;
            // Container path: the choice depends on whether any events are stored from an earlier
            // successful load.
            case 1:


                // No events stored: the only choices are exiting or repeating the getEvents
                // request for MULTIEVENT_ID.
                if (eventsDAOImplem.select(eventDatabase).size() == 0) {

                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
                    LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    final View dialogView = inflater.inflate(R.layout.dialog_general_retry, null);
                    dialogBuilder.setView(dialogView);
                    dialogBuilder.setCancelable(false);
                    TextView alertTextview = dialogView.findViewById(R.id.general_retry_text);
                    alertTextview.setText(getResources().getString(R.string.try_again_message));
                    final AlertDialog alertDialog = dialogBuilder.create();
                    ImageButton close_button = dialogView.findViewById(R.id.general_retry_close);

                    close_button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            finish();
                        }
                    });
                    close_button.setVisibility(View.GONE);
                    Button yes_button_exit = dialogView.findViewById(R.id.general_retry_button_exit);
                    yes_button_exit.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            finish();
                        }
                    });
                    yes_button_exit.setText(getResources().getString(R.string.try_again_no1));

                    Button button_retry = dialogView.findViewById(R.id.general_retry_button_retry);
                    button_retry.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alertDialog.dismiss();
                            new Handler().postDelayed(
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            eventsAPI.getEvents(MULTIEVENT_ID);
                                        }
                                    }, 1000);
                        }
                    });
                    yes_button_exit.getBackground().setColorFilter(PreferencesNorralix.getColor(getApplicationContext()), PorterDuff.Mode.SRC_ATOP);

                    button_retry.getBackground().setColorFilter(PreferencesNorralix.getColor(getApplicationContext()), PorterDuff.Mode.SRC_ATOP);
                    GradientDrawable gdDefault = new GradientDrawable();
                    gdDefault.setStroke(2, PreferencesNorralix.getColor(getApplicationContext()));
                    gdDefault.setCornerRadius(5);
                    button_retry.setBackground(gdDefault);
                    button_retry.setTextColor(PreferencesNorralix.getColor(getApplicationContext()));
                    alertDialog.show();


                } else {
                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
                    LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    final View dialogView = inflater.inflate(R.layout.dialog_general_retry, null);
                    dialogBuilder.setView(dialogView);
                    dialogBuilder.setCancelable(false);
                    TextView alertTextview = dialogView.findViewById(R.id.general_retry_text);
                    alertTextview.setText(getResources().getString(R.string.try_again_message));
                    final AlertDialog alertDialog = dialogBuilder.create();
                    ImageButton close_button = dialogView.findViewById(R.id.general_retry_close);
                    close_button.setVisibility(View.GONE);
                    Button yes_button_exit = dialogView.findViewById(R.id.general_retry_button_exit);
                    yes_button_exit.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (PreferencesNorralix.getToken(SplashScreenActivity.this).equals("")) {
                                intent = new Intent(SplashScreenActivity.this, ContainerMailActivity.class);
                                startActivity(intent);
                                finish();
                            } else {
                                if (PreferencesNorralix.getIdEvent(getApplicationContext()) != 0) {
                                    intent = new Intent(SplashScreenActivity.this, MapNorralixActivity.class);
                                    startActivity(intent);
                                    finish();
                                } else {
                                    intent = new Intent(SplashScreenActivity.this, EventsActivity.class);
                                    startActivity(intent);
                                    finish();
                                }
                            }
                        }
                    });
                    yes_button_exit.setText(getResources().getString(R.string.try_again_no2));

                    Button button_retry = dialogView.findViewById(R.id.general_retry_button_retry);
                    button_retry.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alertDialog.dismiss();
                            new Handler().postDelayed(
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            eventsAPI.getEvents(MULTIEVENT_ID);
                                        }
                                    }, 1000);
                        }
                    });
                    yes_button_exit.getBackground().setColorFilter(PreferencesNorralix.getColor(getApplicationContext()), PorterDuff.Mode.SRC_ATOP);

                    button_retry.getBackground().setColorFilter(PreferencesNorralix.getColor(getApplicationContext()), PorterDuff.Mode.SRC_ATOP);
                    GradientDrawable gdDefault = new GradientDrawable();
                    gdDefault.setStroke(2, PreferencesNorralix.getColor(getApplicationContext()));
                    gdDefault.setCornerRadius(5);
                    button_retry.setBackground(gdDefault);
                    button_retry.setTextColor(PreferencesNorralix.getColor(getApplicationContext()));
                    alertDialog.show();
                }
                break;
            // Fallback path: same layout as type 1, but retry reruns startIntentEventsActivity
            // instead of a download, since this path fetches no event list.
            default:
                if (eventsDAOImplem.select(eventDatabase).size() == 0) {

                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
                    LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    final View dialogView = inflater.inflate(R.layout.dialog_general_retry, null);
                    dialogBuilder.setView(dialogView);
                    dialogBuilder.setCancelable(false);
                    TextView alertTextview = dialogView.findViewById(R.id.general_retry_text);
                    alertTextview.setText(getResources().getString(R.string.try_again_message));
                    final AlertDialog alertDialog = dialogBuilder.create();
                    ImageButton close_button = dialogView.findViewById(R.id.general_retry_close);

                    close_button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            finish();
                        }
                    });
                    close_button.setVisibility(View.GONE);
                    Button yes_button_exit = dialogView.findViewById(R.id.general_retry_button_exit);
                    yes_button_exit.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            finish();
                        }
                    });
                    yes_button_exit.setText(getResources().getString(R.string.try_again_no1));

                    Button button_retry = dialogView.findViewById(R.id.general_retry_button_retry);
                    button_retry.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alertDialog.dismiss();
                            new Handler().postDelayed(
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            startIntentEventsActivity();
                                        }
                                    }, 1000);
                        }
                    });
                    yes_button_exit.getBackground().setColorFilter(PreferencesNorralix.getColor(getApplicationContext()), PorterDuff.Mode.SRC_ATOP);

                    button_retry.getBackground().setColorFilter(PreferencesNorralix.getColor(getApplicationContext()), PorterDuff.Mode.SRC_ATOP);
                    GradientDrawable gdDefault = new GradientDrawable();
                    gdDefault.setStroke(2, PreferencesNorralix.getColor(getApplicationContext()));
                    gdDefault.setCornerRadius(5);
                    button_retry.setBackground(gdDefault);
                    button_retry.setTextColor(PreferencesNorralix.getColor(getApplicationContext()));
                    alertDialog.show();


                } else {

                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
                    LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    final View dialogView = inflater.inflate(R.layout.dialog_general_retry, null);
                    dialogBuilder.setView(dialogView);
                    dialogBuilder.setCancelable(false);
                    TextView alertTextview = dialogView.findViewById(R.id.general_retry_text);
                    alertTextview.setText(getResources().getString(R.string.try_again_message));
                    final AlertDialog alertDialog = dialogBuilder.create();
                    ImageButton close_button = dialogView.findViewById(R.id.general_retry_close);
                    close_button.setVisibility(View.GONE);
                    Button yes_button_exit = dialogView.findViewById(R.id.general_retry_button_exit);
                    // Offline continue: no token opens EventsBoxActivity, a non-zero event id
                    // opens MapNorralixActivity, and otherwise EventsBoxActivity opens.
                    yes_button_exit.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (PreferencesNorralix.getToken(SplashScreenActivity.this).equals("")) {
                                startActivity(new Intent(SplashScreenActivity.this, EventsBoxActivity.class));
                                finish();

                            } else {
                                if (PreferencesNorralix.getIdEvent(getApplicationContext()) != 0) {
                                    intent = new Intent(SplashScreenActivity.this, MapNorralixActivity.class);
                                    startActivity(intent);
                                    finish();
                                } else {
                                    intent = new Intent(SplashScreenActivity.this, EventsBoxActivity.class);
                                    startActivity(intent);
                                    finish();
                                }
                            }
                        }
                    });
                    yes_button_exit.setText(getResources().getString(R.string.try_again_no2));

                    Button button_retry = dialogView.findViewById(R.id.general_retry_button_retry);
                    button_retry.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alertDialog.dismiss();
                            new Handler().postDelayed(
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            startIntentEventsActivity();
                                        }
                                    }, 1000);
                        }
                    });
                    // Only this variant sets the retry button's label from try_again_yes; the
                    // others keep the label from the layout.
                    button_retry.setText(getResources().getString(R.string.try_again_yes));
                    yes_button_exit.getBackground().setColorFilter(PreferencesNorralix.getColor(getApplicationContext()), PorterDuff.Mode.SRC_ATOP);

                    button_retry.getBackground().setColorFilter(PreferencesNorralix.getColor(getApplicationContext()), PorterDuff.Mode.SRC_ATOP);
                    GradientDrawable gdDefault = new GradientDrawable();
                    gdDefault.setStroke(2, PreferencesNorralix.getColor(getApplicationContext()));
                    gdDefault.setCornerRadius(5);
                    button_retry.setBackground(gdDefault);
                    button_retry.setTextColor(PreferencesNorralix.getColor(getApplicationContext()));
                    alertDialog.show();

                }
                break;
        }

    }

    //Pasa las firmas de la aplicacion por un digest SHA (el resultado no se usa)
    public void generateSignedHash() {
        // A fresh digest is created for each signing certificate and fed its bytes; the two
        // checked exceptions are ignored, so a missing package or algorithm does not stop startup.
        try {
            PackageInfo info = getPackageManager().getPackageInfo(
                    getPackageName(),
                    PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
            }
        } catch (PackageManager.NameNotFoundException | NoSuchAlgorithmException e) {
        }
    }

    /**
     * Asks the server for the code of the current event id; a reply that parses goes on to
     * getMeetmap, and a parse or network failure opens the retry dialog unless the activity is
     * already finishing.
     */
    public void getMeetmapCode() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, REGISTER_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (isFinishing())
                            return;

                        try {
                            parseJSONGetNorralixCode(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            tryAgaing();
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {

                        if (isFinishing())
                            return;

                        tryAgaing();
                    }
                }) {
            // Volley sends these pairs as the form body of the POST; the event id is read from
            // preferences each time the request is built.
            protected Map<String, String> getParams() {
                HashMap<String, String> params = new HashMap<>();
                params.put("action", "event_get_code");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getApplicationContext())));
                params.put("api_key", "YOUR_API_KEY");

                return params;
            }
        };
        VolleySingleton.getInstance(SplashScreenActivity.this).addToRequestQueue(stringRequest);
    }

    //Funcion que recoge el codigo del evento y pide sus datos
    private void parseJSONGetNorralixCode(String response) throws JSONException {

        // error is not checked here; event_code is read regardless. A missing key throws a
        // JSONException, and the caller then shows the retry dialog.
        JSONObject json = new JSONObject(response);
        int error = json.getInt("error");
        String error_name = json.getString("error_name");

        // The code arrives as a string and becomes the "event" field of the static-data request.
        String meetmap_code = json.getString("event_code");
        getMeetmap(meetmap_code);
    }

    /**
     * Downloads the event's static data for the given code, stores it, and then always calls
     * startIntent once a reply arrives, even when the reply could not be parsed; only a network
     * error opens the retry dialog instead.
     */
    public void getMeetmap(final String meetmap_code) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, REGISTER_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // The stored event is deleted before parsing, so a reply with an error
                            // or a parse failure leaves the table empty, while the meetmap field
                            // still holds the copy loaded in onCreate, which startIntent then
                            // uses.
                            meetmapDAOImplem.delete(eventDatabase);
                            parseJSONGetNorralix(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        startIntent();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {

                        tryAgaing();
                    }
                }) {
            protected Map<String, String> getParams() {
                HashMap<String, String> params = new HashMap<>();
                params.put("action", "event_get_static");
                params.put("event", meetmap_code);
                // Both "language" and "lang" carry the same default locale language code, for
                // example "es" on a Spanish device.
                params.put("language", Locale.getDefault().getLanguage());
                params.put("os", "android");
                params.put("lang", Locale.getDefault().getLanguage());
                params.put("api_key", "YOUR_API_KEY");

                return params;
            }
        };
        VolleySingleton.getInstance(SplashScreenActivity.this).addToRequestQueue(stringRequest);
    }

    private void parseJSONGetNorralix(String response) throws JSONException {

        // Only a reply with error 0 changes anything; any other value leaves every table and the
        // meetmap field as they were.
        JSONObject json = new JSONObject(response);
        int error = json.getInt("error");
        String error_name = json.getString("error_name");

        if (error == 0) {

            // Attendee chats and boards are cleared before the new event is stored, so data for
            // the previous event does not carry over.
            daoFactory.createAttendeeChatsDAOImplem().delete(eventDatabase);
            daoFactory.createBoardsDAOImplem().delete(eventDatabase);

            String result_str = json.getString("result");
            JSONObject result = new JSONObject(result_str);
            // Meetmap reads its own fields from the result object; it is stored and also kept in
            // the field so startIntent sees its new forced-update value.
            Meetmap event = new Meetmap(result, getApplicationContext());
            meetmapDAOImplem.insert(event, eventDatabase);

            meetmap = event;
        }
    }

    /**
     * Join-check reply: "total" 0 means the user is not joined to the current event, and any other
     * value means a result object with status and register_validated is present.
     */
    public void parseJsonIsJoined(String response) throws JSONException {

        JSONObject json = new JSONObject(response);
        int total = json.getInt("total");
        String error_name = json.getString("error_name");

        if (total == 0) {
            // Not joined: the stored event decides the next step; with nothing stored the retry
            // dialog appears, join_mode 0 opens JoinDynamicActivity, and any other mode shows a
            // not_joined message whose button ends the activity.
            Meetmap meet = meetmapDAOImplem.selectMeetmapById(eventDatabase, PreferencesNorralix.getIdEvent(getApplicationContext()));
            if (meet == null) {
                tryAgaing();
                return;
            }
            if (meet.getJoin_mode() == 0) {
                intent = new Intent(getApplicationContext(), JoinDynamicActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                finish();
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setCancelable(false);
                builder.setTitle(getResources().getString(R.string.app_name))
                        .setMessage(getResources().getString(R.string.not_joined))
                        .setPositiveButton(getResources().getString(R.string.accept), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                finish();
                            }
                        })
                        .show();
            }

        } else {
            // The joined case is handled only for types 0 and 2; for any other type nothing is
            // started and the splash stays.
            switch (EVENT_TYPE) {
                case 0:
                    int fin_status;
                    JSONObject result = json.getJSONObject("result");
                    int status = result.getInt("status");
                    int register_validated = result.getInt("register_validated");
                    // status and register_validated map to one state: status 0 gives 0; status 1
                    // gives 2, 3 or 4 for register_validated 0, 1 or 2 and 0 otherwise; status 2
                    // gives 2; status 3 gives 1; any other status gives 0. For example, status 1
                    // with register_validated 2 gives 4, the rejected dialog.
                    if (status == 0) {
                        fin_status = 0;
                    } else if (status == 1) {
                        if (register_validated == 0) {
                            fin_status = 2;//PENDING
                        } else if (register_validated == 1) {
                            fin_status = 3;//JOINED
                        } else if (register_validated == 2) {
                            fin_status = 4;//REJECTED
                        } else {
                            fin_status = 0;
                        }
                    } else if (status == 2) {
                        fin_status = 2;//PENDING
                    } else if (status == 3) {
                        fin_status = 1;//ACCEPTED
                    } else {
                        fin_status = 0;
                    }

                    // States 0 and 3 both open JoinDynamicActivity; the early finish only marks
                    // the activity as finishing, and the startActivity call after the branches
                    // still runs. Status 3 gives state 1 and opens SplashScreenMapActivity, and
                    // state 2 opens PendingActivity.
                    if (fin_status == 0 || fin_status == 3) {
                        intent = new Intent(this, JoinDynamicActivity.class);
                        finish();
                    } else if (fin_status == 1) {
                        intent = new Intent(this, SplashScreenMapActivity.class);
                    } else if (fin_status == 2) {
                        intent = new Intent(this, PendingActivity.class);
                    } else if (fin_status == 4) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setCancelable(false);
                        builder.setTitle(getResources().getString(R.string.app_name))
                                .setMessage(getResources().getString(R.string.rejected))
                                .setPositiveButton(getResources().getString(R.string.accept), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        finish();
                                    }
                                })
                                .show();
                        // the dialog closes the activity itself
                        return;
                    }
                    startActivity(intent);
                    overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                    finish();
                    break;
                // Same state mapping as type 0, but the state is also saved as the session for the
                // current event before routing.
                case 2:
                    int state;
                    boolean session_found = false;
                    JSONObject result2 = json.getJSONObject("result");
                    int status2 = result2.getInt("status");
                    int register_validated2 = result2.getInt("register_validated");
                    if (status2 == 0) {
                        state = 0;
                    } else if (status2 == 1) {
                        if (register_validated2 == 0) {
                            state = 2;//PENDING
                        } else if (register_validated2 == 1) {
                            state = 3;//JOINED
                        } else if (register_validated2 == 2) {
                            state = 4;//REJECTED
                        } else {
                            state = 0;
                        }
                    } else if (status2 == 2) {
                        state = 2;//PENDING
                    } else if (status2 == 3) {
                        state = 1;//ACCEPTED
                    } else {
                        state = 0;
                    }
                    // A session counts as found when any session in the startup snapshot has the
                    // current event id; duplicates in the list do not change the result.
                    for (Session sess : sessionArrayList) {
                        if (sess.getEvent() == PreferencesNorralix.getIdEvent(this)) {
                            session_found = true;
                        }
                    }
                    if (session_found) {

                        // updateState receives the activity and the new state; when no session was
                        // found a new one is inserted with the event id and state.
                        sessionsDAOImplem.updateState(eventDatabase, this, state);
                    } else {
                        Session session = new Session(PreferencesNorralix.getIdEvent(this), state);
                        sessionsDAOImplem.insert(session, eventDatabase);
                    }
                    // Only state 1 opens SplashScreenMapActivity and state 4 shows the rejected
                    // dialog; states 0, 2, 3 and any other value all open EventsBoxActivity.
                    if (state == 0) {
                        intent = new Intent(this, EventsBoxActivity.class);
                    } else if (state == 1) {
                        intent = new Intent(this, SplashScreenMapActivity.class);
                    } else if (state == 2) {
                        intent = new Intent(this, EventsBoxActivity.class);
                    } else if (state == 3) {
                        intent = new Intent(this, EventsBoxActivity.class);
                    } else if (state == 4) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setCancelable(false);
                        builder.setTitle(getResources().getString(R.string.app_name))
                                .setMessage(getResources().getString(R.string.rejected))
                                .setPositiveButton(getResources().getString(R.string.accept), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        finish();
                                    }
                                })
                                .show();
                        // the dialog closes the activity itself
                        return;
                    } else {
                        intent = new Intent(this, EventsBoxActivity.class);
                    }
                    startActivity(intent);
                    overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                    finish();
                    break;
            }
        }
    }

    /**
     * Background check of the version shown on the app's store listing, run by startIntent only
     * when the installed version is below the required one; its result decides between the update
     * dialog and normal routing.
     */
    private class GetVersionCode extends AsyncTask<Void, String, String> {
        @Override
        protected String doInBackground(Void... voids) {

            try {
                // Loads the listing page with a 30-second timeout and a desktop browser user
                // agent, and takes the own text of the eighth element matching the selector; a
                // page with fewer matches throws, and the catch turns that into null.
                String version = Jsoup.connect("https://play.google.com/store/apps/details?id=" + getPackageName() + "&hl=it")
                        .timeout(30000)
                        .userAgent("Mozilla/5.0 (Windows; U; WindowsNT 5.1; en-US; rv1.8.1.6) Gecko/20070725 Firefox/2.0.0.6")
                        .referrer("http://www.google.com")
                        .get()
                        .select(".hAyfc .htlgb")
                        .get(7)
                        .ownText();
                // The parsed value is discarded; the call only makes non-numeric text throw, so
                // for example "2.1" is returned while "Varies with device" gives null.
                Float.parseFloat(version);
                return version;
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(String onlineVersion) {
            if (onlineVersion != null) {
                // The comparison is exact float inequality, so an installed 2.0 against a store
                // 2.1 shows the dialog, and so would a store version lower than the installed one.
                if (currentVersion.floatValue() != Float.parseFloat(onlineVersion)) {
                    if (!isFinishing())
                        showForceUpdateDialog();
                } else {

                    if (EVENT_TYPE == 1) {
                        startIntentEventsActivity();
                    } else if (!tokenShared.equals("")) {
                        joinedAPI.isJoined(tokenShared, EVENT_INT);
                    } else {
                        if (meetmap.getPermsAccessCode() == 1) {
                            intent = new Intent(getApplicationContext(), AccessPageActivity.class);
                        } else {
                            intent = new Intent(getApplicationContext(), ContainerMailActivity.class);
                        }
                        startActivity(intent);
                        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                        finish();
                    }

                }
            } else if (EVENT_TYPE == 1) {
                startIntentEventsActivity();
            } else {
                intentAfterCheckUpdate();
            }

            super.onPostExecute(onlineVersion);
            Log.d("update_market_ver", "playstore version " + onlineVersion);
        }


    }

    public void showForceUpdateDialog() {
        // Non-cancelable, so the user can only press the button; it opens the store app through a
        // market URI, falls back to the web listing when no activity handles that URI, and then
        // cancels the dialog, leaving the splash in place without starting any other screen.
        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(SplashScreenActivity.this);
        alertDialog.setTitle(getString(R.string.force_update_title));
        alertDialog.setMessage(getString(R.string.force_update_desc));
        alertDialog.setCancelable(false);
        alertDialog.setPositiveButton(R.string.force_update_button,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        try {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
                        } catch (ActivityNotFoundException e) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
                        }
                        dialog.cancel();
                    }
                }).show();
    }


    public void startIntent() {


        // Single event: the forced-update check runs only when an event is cached and its
        // force-update string is not empty; every other case goes straight to
        // intentAfterCheckUpdate.
        switch (SplashScreenActivity.EVENT_TYPE) {
            case 0:
                if (meetmap != null) {

                    if (!meetmap.getForceUpdate().equals("")) {
                        // Both versions are compared as floats: with a required "2.3" and an
                        // installed "2.1", 2.1 < 2.3 starts the store check, while an installed
                        // "2.3" or higher routes directly.
                        neededVersion = Float.parseFloat(meetmap.getForceUpdate());
                        try {
                            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                            currentVersion = Float.parseFloat(pInfo.versionName);
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                        }
                        if (currentVersion < neededVersion) {

                            new SplashScreenActivity.GetVersionCode().execute();
                        } else {
                            intentAfterCheckUpdate();

                        }
                    } else {
                        intentAfterCheckUpdate();
                    }
                } else {
                    intentAfterCheckUpdate();
                }
                break;
            // Container path: the required version comes from force_update_android saved by
            // parseJSONgetEvents, and routing goes through startIntentEventsActivity instead of
            // the join check.
            case 1:
                if (!PreferencesNorralix.getMeForceUpdate(getApplicationContext()).equals("")) {
                    neededVersion = Float.parseFloat(PreferencesNorralix.getMeForceUpdate(getApplicationContext()));
                    try {
                        PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                        currentVersion = Float.parseFloat(pInfo.versionName);
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                    if (currentVersion < neededVersion) {

                        new SplashScreenActivity.GetVersionCode().execute();
                    } else {
                        startIntentEventsActivity();
                    }
                } else {
                    startIntentEventsActivity();
                }
                break;
            default:
                // The fallback path has no forced-update check.
                startIntentEventsActivity();
                break;
        }


    }

    /**
     * With a token, the join check for EVENT_INT continues in the "is_joined" callback. Without
     * one, the retry dialog shows when no event data is loaded, the access-code page opens when
     * perms_access_code is 1, and mail login opens otherwise.
     */
    public void intentAfterCheckUpdate() {
        // tokenShared was captured in onCreate, so a token stored after launch is not seen here.
        if (!tokenShared.equals("")) {
            joinedAPI.isJoined(tokenShared, EVENT_INT);
        } else {
            if (meetmap == null) {
                tryAgaing();
                return;
            }
            if (meetmap.getPermsAccessCode() == 1) {
                intent = new Intent(getApplicationContext(), AccessPageActivity.class);
            } else {
                intent = new Intent(getApplicationContext(), ContainerMailActivity.class);
            }
            // finish after starting the next screen removes the splash from the back stack; the
            // fade animation replaces the default transition.
            startActivity(intent);
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            finish();
        }
    }

    /**
     * Offline fallback from the type 0 retry dialog, using the join state saved by an earlier run:
     * 0 opens the access-code page when the cached event requires a code and mail login otherwise,
     * 1 opens MapNorralixActivity, 2 opens PendingActivity, and 3 opens JoinDynamicActivity.
     */
    public void checkStatusOffline() {
        if (prefStatus == 0) {
            if (meetmap != null && meetmap.getPermsAccessCode() == 1) {
                intent = new Intent(getApplicationContext(), AccessPageActivity.class);
            } else {
                intent = new Intent(getApplicationContext(), ContainerMailActivity.class);
            }
        } else if (prefStatus == 1) {
            intent = new Intent(getApplicationContext(), MapNorralixActivity.class);

        } else if (prefStatus == 2) {
            intent = new Intent(getApplicationContext(), PendingActivity.class);

        } else if (prefStatus == 3) {
            intent = new Intent(getApplicationContext(), JoinDynamicActivity.class);

        }
        // The no-internet toast is shown only when an intent is set, before the chosen screen
        // starts and the splash finishes.
        if (intent != null)
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
        startActivity(intent);
        finish();
    }
}
