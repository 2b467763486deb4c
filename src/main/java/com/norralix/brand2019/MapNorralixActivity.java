package com.norralix.brand2019;

import android.Manifest;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.view.GravityCompat;
import androidx.core.view.MenuItemCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.aurelhubert.ahbottomnavigation.AHBottomNavigationItem;
import com.aurelhubert.ahbottomnavigation.notification.AHNotification;
import com.github.nkzawa.socketio.client.Socket;
import com.google.android.material.navigation.NavigationView;
import com.google.gson.Gson;
import com.linkedin.platform.LISessionManager;
import com.norralix.brand2019.CustomView.RoundedBitmap;
import com.norralix.brand2019.DynamicJoin.Join;
import com.norralix.brand2019.DynamicJoin.MapProfileDynamicFragment;
import com.norralix.brand2019.GameQR.MapGameFragment;
import com.norralix.brand2019.Leads.MapLeadsFragment;
import com.norralix.brand2019.MeetingSlots.MapMeetingsSlotsFragment;
import com.norralix.brand2019.Meetings.MapMeetingsFragment;
import com.norralix.brand2019.SpeedMeetings.SPSession;
import com.norralix.brand2019.SpeedMeetings.SpeedMeeting;
import com.norralix.brand2019.SpeedMeetings.SpeedMeetingSessionsFragment;
import com.norralix.brand2019.Tickets.MapTicketsFragment;
import com.norralix.brand2019.abstracts.MapAbstractsFragment;
import com.norralix.brand2019.accessControl.MapAccessControlFragment;
import com.norralix.brand2019.agenda.MapAgendaFragment;
import com.norralix.brand2019.agendaRooms.MapAgendaRoomFragment;
import com.norralix.brand2019.agendaStream.MapAgendaStageFragment;
import com.norralix.brand2019.api.AccesPageAPI;
import com.norralix.brand2019.api.ParseLocalTime;
import com.norralix.brand2019.api.PreferencesApp;
import com.norralix.brand2019.api.PreferencesNorralix;
import com.norralix.brand2019.boards.MapBoardFragment;
import com.norralix.brand2019.container.ContainerMailActivity;
import com.norralix.brand2019.dao.AttendeeDAOImplem;
import com.norralix.brand2019.dao.BoardsDAOImplem;
import com.norralix.brand2019.dao.BoardsMessagesDAOImplem;
import com.norralix.brand2019.dao.DAOFactory;
import com.norralix.brand2019.dao.DynamicMenuDAOImplem;
import com.norralix.brand2019.dao.MECategoriesDAOImplem;
import com.norralix.brand2019.dao.MeetmapDAOImplem;
import com.norralix.brand2019.dao.MenuDAOImplem;
import com.norralix.brand2019.dao.SessionsDAOImplem;
import com.norralix.brand2019.documents.MapDocumentsFragment;
import com.norralix.brand2019.documents.MapMyDocumentsFragment;
import com.norralix.brand2019.exhibitor2.MapExhibitor2Fragment;
import com.norralix.brand2019.favorites.MapFavoritesFragment;
import com.norralix.brand2019.favorites.MapTabsFavoritesFragment;
import com.norralix.brand2019.gallery.MapGalleryFragment;
import com.norralix.brand2019.gamification.MapTabsGamificationActionsFragment;
import com.norralix.brand2019.gamification.MapTabsGamificationFragment;
import com.norralix.brand2019.home.MapHomeFragment;
import com.norralix.brand2019.home.MapHomeLayoutFragment;
import com.norralix.brand2019.iMaps.InteractiveMapsDAOImplem;
import com.norralix.brand2019.iMaps.MapPageriMapFragment;
import com.norralix.brand2019.interfaces.MenuHomeClicked;
import com.norralix.brand2019.interfaces.UpdateMessages;
import com.norralix.brand2019.loginEventsbox.EventsActivity;
import com.norralix.brand2019.loginEventsbox.EventsBoxActivity;
import com.norralix.brand2019.loginEventsbox.EventsItemFragment;
import com.norralix.brand2019.messages.Message;
import com.norralix.brand2019.messages.MessagesDAOImplem;
import com.norralix.brand2019.messages.MessagesNotSendDAOImplem;
import com.norralix.brand2019.messages2.MapMessages2Fragment;
import com.norralix.brand2019.model.Attendee;
import com.norralix.brand2019.model.DynamicMenu;
import com.norralix.brand2019.model.MECategory;
import com.norralix.brand2019.model.Meetmap;
import com.norralix.brand2019.model.Menu;
import com.norralix.brand2019.model.SocialNetwork;
import com.norralix.brand2019.polls.MapNativePollsFragment;
import com.norralix.brand2019.polls.MapPollSessionsFragment;
import com.norralix.brand2019.polls.PollNotSend;
import com.norralix.brand2019.polls.PollsNotSendDAOImplem;
import com.norralix.brand2019.qas.MapNativeQAFragment;
import com.norralix.brand2019.qas.QANativeDAOImplem;
import com.norralix.brand2019.qas.QANativeNotSendDAOImplem;
import com.norralix.brand2019.qas.QANotSend;
import com.norralix.brand2019.qasNew.QASessionsFragment;
import com.norralix.brand2019.quiz.MapGameQuizFragment;
import com.norralix.brand2019.sections.MapSectionFragment;
import com.norralix.brand2019.sections.MapSectionMenuFragment;
import com.norralix.brand2019.sections.SectionDAOImplem;
import com.norralix.brand2019.sections.SectionPage;
import com.norralix.brand2019.sections.SectionPageDAOImplem;
import com.norralix.brand2019.singleton.DynamicFieldsSingleton;
import com.norralix.brand2019.singleton.VolleySingleton;
import com.norralix.brand2019.sqlite.EventDatabase;
import com.norralix.brand2019.sqlite.SocketInstance;
import com.norralix.brand2019.videos.MapVideosFragment;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.squareup.picasso.Picasso;

import java.text.Normalizer;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MapNorralixActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener, MeetmapFragment.OnBubbleClickedListener, MenuHomeClicked {

    public static NavigationView navigationView;
    public static AHBottomNavigation bottomNavigation;
    private com.norralix.brand2019.model.Menu menuExplore;

    public static Toolbar toolbar;
    private ArrayList<com.norralix.brand2019.model.Menu> bottomMenuArrayList = new ArrayList<>();
    public static TextView textViewExplore,textViewBoard,textViewNotis,textViewMessages,
            textViewMeetings,textViewMeetings1to1,textViewMeetingSlots;
    public static int messagesPosition = -1,explorePosition = -1,notificationPosition = -1,meetingsPosition = -1,boardPosition = -1,meetings1to1Position = -1;
    public static int MIGA_MESSAGE = 0,MIGA_EXPLORE = 0,MIGA_NOTIS = 0,MIGA_MEETINGS = 0,MIGA_BOARDS = 0,MIGA_MEETINGS_1TO1 = 0;
    public static ArrayList<Attendee> att_filter = new ArrayList<>();
    public static ArrayList<Attendee> att_meetings = new ArrayList<>();

    public static int MESSAGE_SENDING = 0;
    private DynamicMenuDAOImplem dynamicMenuDAOImplem;
    public static ArrayList<SpeedMeeting> my_meetings = new ArrayList<>();
    public static ArrayList<SPSession> meeting_sessions = new ArrayList<>();
    public static ArrayList<SPSession> meeting_sessions_notis = new ArrayList<>();
    public static ArrayList<Integer> curr_attendees = new ArrayList<>();
    private com.norralix.brand2019.model.Menu menuHome;
    private Meetmap meetmap;
    public String[] modules_att_api = new String[]{
            "channels",
            "delegates",
            "explore",
            "home",
            "favorites",
            "gallery",
            "gamification",
            "leads",
            "meetings_slots",
            "meetings1to1",
            "meetings",
            "messages",
            "notes",
            "quiz",
            "esurveys"};
    private boolean moduleHomeActive = false, moduleHomeSelected = false;
    private int position_menu_home = 0;
    public static ImageView imageHeader,changeHeader;
    public static TextView noImageHeader;
    private int EVENT_INT;
    private int color;
    private ArrayList<Attendee> newAttendeesArray = new ArrayList<>();
    public static boolean listMeetmap = false;


    private int attendeeCount = 0;

    private SessionsDAOImplem sessionsDAOImplem;
    private AttendeeDAOImplem attendeeDAOImplem;
    private MeetmapDAOImplem meetmapDAOImplem;
    private BoardsMessagesDAOImplem boardsMessagesDAOImplem;
    private BoardsDAOImplem boardsDAOImplem;
    private MessagesDAOImplem messagesDAOImplem;
    private InteractiveMapsDAOImplem interactiveMapsDAOImplem;
    private Attendee currentAttendee;
    public static EventDatabase eventDatabase;
    private DAOFactory daoFactory;
    private FragmentManager fm;
    private FragmentTransaction ft;
    public static ArrayList<String> allIdAttendee;
    private ArrayList<com.norralix.brand2019.model.Menu> menuArrayList = new ArrayList<>();
    private MenuDAOImplem menuDAOImplem;
    private MECategoriesDAOImplem meCategoriesDAOImplem;
    private ArrayList<MECategory> meCategoryArrayList = new ArrayList<>();
    private MessagesNotSendDAOImplem mMessagesNotSendDAOImplem;
    private SectionDAOImplem sectionDAOImplem;
    private SectionPageDAOImplem sectionPageDAOImplem;
    private QANativeNotSendDAOImplem qaNativeNotSendDAOImplem;
    private PollsNotSendDAOImplem pollsNotSendDAOImplem;
    private QANativeDAOImplem qaNativeDAOImplem;

    public static int totalMesages=0;

    private boolean firstTimeApp = true;
    private String REGISTER_URL = "https://events-api.example/api/index.php";

    public static String tokenShared = "";
    private TextView nameHeader;
    private TextView companyHeader;
    private Handler handlerNewAttendees = new Handler();
    private int secondsNewAttendees = 60000 * 2;
    private Handler handlerPolls = new Handler();
    private TextView textListItem;

    private Handler handlerNotis = new Handler();
    private int secondsNotis = 60000 * 2;
    private Fragment fragment = null;

    private ConstraintLayout layoutHeader;
    public static ActionBarDrawerToggle toggle;

    int permsRequestCode = 200;
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA
    };

    UpdateMessages updatfrag;
    public void updateApi(UpdateMessages listener){
        updatfrag = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map_norralix);

        Socket mSocket = SocketInstance.getInstance();

        if (mSocket != null) {
            mSocket.off();
            curr_attendees.clear();
            mSocket.on("users_list_" + PreferencesNorralix.getIdEvent(MapNorralixActivity.this), args ->
                    runOnUiThread(() -> {
                        Log.d("sockettttttttt","users_list :"+args[0]);
                        String userlist = String.valueOf(args[0]);
                        try {
                            curr_attendees.clear();
                            JSONArray jobjResp = new JSONArray(userlist);
                            for (int i=0; i < jobjResp.length(); i++) {
                                JSONObject attendee = jobjResp.getJSONObject(i);
                                if (attendee.has("user_id")) {
                                    int attendee_id = attendee.getInt("user_id");
                                    curr_attendees.add(attendee_id);
                                }
                            }
                            Intent intent = new Intent("users_connected_changed");
                            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }));
            mSocket.on("user_connected_" + PreferencesNorralix.getIdEvent(MapNorralixActivity.this), args ->
                    runOnUiThread(() -> {
                        Log.d("sockettttttttt","user_connected :" + args[0]);
                        String user = String.valueOf(args[0]);
                        try {
                            JSONObject Usuario = new JSONObject(user);
                            if (Usuario.has("user_id")) {
                                int attendee_id = Usuario.getInt("user_id");
                                curr_attendees.add(attendee_id);
                                Intent intent = new Intent("users_connected_changed");
                                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
                            }                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }));

            mSocket.on("user_disconnected_" + PreferencesNorralix.getIdEvent(MapNorralixActivity.this), args ->
                    runOnUiThread(() -> {
                        Log.d("sockettttttttt","user_disconnected :"+args[0]);
                        String user = String.valueOf(args[0]);
                        try {
                            JSONObject Usuario = new JSONObject(user);
                            if (Usuario.has("user_id")) {
                                int attendee_id = Usuario.getInt("user_id");
                                int index = curr_attendees.indexOf(attendee_id);
                                if (index >= 0) {
                                    curr_attendees.remove(index);
                                }
                                Intent intent = new Intent("users_connected_changed");
                                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }));

            mSocket.on("connect", args -> {
                runOnUiThread(() -> {
                    Log.d("sockettttttttt", "onCreate: connect");
                    for (Object object : args) {
                        Log.v("socketttttttt 2 : ---- ", "Errors :: " + object);
                    }
                    PreferencesNorralix.setNodeChats(getApplicationContext(),meetmap.getUse_node_chat() == 1);
                    PreferencesNorralix.setNodeChannels(getApplicationContext(),meetmap.getUse_node_stage_channel() == 1);
                    PreferencesNorralix.setNodePolls(getApplicationContext(),meetmap.getUse_node_stage_polls() == 1);
                    PreferencesNorralix.setNodeQA(getApplicationContext(),meetmap.getUse_node_stage_qa() == 1);

                    if (PreferencesNorralix.getNodeChats(getApplicationContext())) {
                        getMessagesUser();
                    }

                    mSocket.emit("user_connection",
                            Integer.parseInt(PreferencesNorralix.getId(getApplicationContext())),
                            PreferencesNorralix.getToken(getApplicationContext()),
                            PreferencesNorralix.getIdEvent(getApplicationContext()),
                            "android");
                });
            });
            mSocket.on("reconnect", args -> {
                runOnUiThread(() -> {
                    Log.d("sockettttttttt", "onCreate: reconnect");
                    for (Object object : args) {
                        Log.v("socketttttttt 2 : ---- ", "Errors :: " + object);
                    }
                });
            });
            mSocket.on("reconnect_attempt", args -> {
                runOnUiThread(() -> {
                    Log.d("sockettttttttt", "onCreate: reconnect attempt");
                    for (Object object : args) {
                        Log.v("socketttttttt 3 : ---- ", "Errors :: " + object);
                    }
                });
            });
            mSocket.on("disconnect", args -> {
                runOnUiThread(() -> {
                    PreferencesNorralix.setNodeChats(getApplicationContext(),false);
                    PreferencesNorralix.setNodeChannels(getApplicationContext(),false);
                    PreferencesNorralix.setNodePolls(getApplicationContext(),false);
                    PreferencesNorralix.setNodeQA(getApplicationContext(),false);

                    Log.d("sockettttttttt", "onCreate: disconected");
                    for (Object object : args) {
                        Log.v("socketttttttt 5 : ---- ", "Errors :: " + object);
                    }
                });
            });
            mSocket.on("connect_error", args -> {
                runOnUiThread(() -> {
                    Log.d("sockettttttttt", "onCreate: connect error : ");
                    for (Object object : args) {
                        Log.v("sockettttttttt ---- ", "Errors :: " + object);
                    }
                });
            });

            mSocket.on("message_received_" + PreferencesNorralix.getIdEvent(MapNorralixActivity.this) + "_" + PreferencesNorralix.getId(MapNorralixActivity.this), args ->
                    runOnUiThread(() -> {

                        if (PreferencesNorralix.getNodeChats(getApplicationContext()))
                            getMessagesUser();
                    }));

            //node channels
            mSocket.on("node_channels_received_" + PreferencesNorralix.getIdEvent(MapNorralixActivity.this), args ->
                    runOnUiThread(() -> {
                        int active = Integer.parseInt(String.valueOf(args[0]));
                        Log.d("nodeeeeeeee","channel :"+active);
                    }));

            mSocket.on("node_chat_received_" + PreferencesNorralix.getIdEvent(MapNorralixActivity.this), args ->
                    runOnUiThread(() -> {
                        int active = Integer.parseInt(String.valueOf(args[0]));
                        Log.d("nodeeeeeeee","chat :"+active);
                        PreferencesNorralix.setNodeChats(getApplicationContext(),active == 1);
                    }));

            //node stage
            mSocket.on("node_stage_channel_received_" + PreferencesNorralix.getIdEvent(MapNorralixActivity.this), args ->
                    runOnUiThread(() -> {

                        int active = Integer.parseInt(String.valueOf(args[0]));
                        Log.d("nodeeeeeeee","channel stage:"+active);
                        PreferencesNorralix.setNodeChannels(getApplicationContext(),active == 1);
                    }));
            mSocket.on("node_stage_polls_received_" + PreferencesNorralix.getIdEvent(MapNorralixActivity.this), args ->
                    runOnUiThread(() -> {

                        int active = Integer.parseInt(String.valueOf(args[0]));
                        Log.d("nodeeeeeeee","polls :"+active);
                        PreferencesNorralix.setNodePolls(getApplicationContext(),active == 1);
                    }));
            mSocket.on("node_stage_qa_received_" + PreferencesNorralix.getIdEvent(MapNorralixActivity.this), args ->
                    runOnUiThread(() -> {

                        int active = Integer.parseInt(String.valueOf(args[0]));
                        Log.d("nodeeeeeeee","qa :"+active);
                        PreferencesNorralix.setNodeQA(getApplicationContext(),active == 1);
                    }));

            mSocket.disconnect();
            mSocket.connect();
        }

        Log.d("mapNorralix","SplashScreen: langgggg 1 "+Locale.getDefault().getLanguage());
        PreferencesNorralix.setFirstTimeNotis(0, MapNorralixActivity.this);
        PreferencesNorralix.setCurrModule(MapNorralixActivity.this, "");
        PreferencesNorralix.setFilterDelegates(0, getApplicationContext());//borrar filtro delegados

        int id_event = PreferencesNorralix.getIdEvent(getApplicationContext());
        Drawable headerDrawable = getResources().getDrawable(R.drawable.background_profile_box);
        GradientDrawable gradientDrawable = (GradientDrawable) headerDrawable;
        gradientDrawable.setStroke(2, PreferencesNorralix.getColor(MapNorralixActivity.this));//set stroke width and stroke color

        // only for specific events
        if (SplashScreenActivity.NEW_FAVS) {
            if (id_event == 5144 || id_event == 5273 || id_event >= 5612) {
                SplashScreenActivity.NEW_FAVS = true;
            } else {
                SplashScreenActivity.NEW_FAVS = false;
            }
        }
        if (SplashScreenActivity.NEW_EXHIBITORS) {
            if (id_event == 5144 || id_event == 5273  || id_event >= 5612) {
                SplashScreenActivity.NEW_EXHIBITORS = true;
            } else {
                SplashScreenActivity.NEW_EXHIBITORS = false;
            }
        }

        DynamicFieldsSingleton.mInstance = null;
        PreferencesApp.resetOpen(MapNorralixActivity.this);
        tokenShared = PreferencesNorralix.getToken(MapNorralixActivity.this);
        EVENT_INT = PreferencesNorralix.getIdEvent(MapNorralixActivity.this);
        color = PreferencesNorralix.getColor(MapNorralixActivity.this);
        PreferencesNorralix.registerSala(0, "", getApplicationContext());

        DisplayImageOptions options =
                new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();

        ImageLoaderConfiguration imageLoaderConfiguration =
                new ImageLoaderConfiguration.Builder(getApplicationContext())
                        .defaultDisplayImageOptions(options)
                        .build();

        ImageLoader.getInstance().init(imageLoaderConfiguration);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        allIdAttendee = new ArrayList<>();
        socialNetworkArrayList = new ArrayList<>();

        eventDatabase = EventDatabase.getInstance(MapNorralixActivity.this);
        daoFactory = new DAOFactory();
        attendeeDAOImplem = daoFactory.createAttendeeDAO();
        meetmapDAOImplem = daoFactory.createMeetmapDAO();
        boardsMessagesDAOImplem = daoFactory.createBoardsMessagesDAOImplem();
        boardsDAOImplem = daoFactory.createBoardsDAOImplem();
        messagesDAOImplem = daoFactory.createMessageDAOImplem();
        dynamicMenuDAOImplem = daoFactory.createDynamicMenuDAOImplem();
        sessionsDAOImplem = daoFactory.createSessionsDAOImplem();
        menuDAOImplem = daoFactory.createMenuDAOImplem();
        meCategoriesDAOImplem = daoFactory.createMECategoriesDAOImplem();
        pollsNotSendDAOImplem = daoFactory.createPollsNotSendDAOImplem();
        qaNativeNotSendDAOImplem = daoFactory.createQANativeNotSendDAOImplem();
        qaNativeDAOImplem = daoFactory.createQANativeDAOImplem();
        mMessagesNotSendDAOImplem = daoFactory.createMessageNotSendDAOImplem();
        sectionDAOImplem = daoFactory.createSectionDAOImplem();
        sectionPageDAOImplem = daoFactory.createSectionPageDAOImplem();
        interactiveMapsDAOImplem = daoFactory.createInteractiveMapsDAOImplem();

        ImageView img_cache = findViewById(R.id.image_cache);


        currentAttendee = attendeeDAOImplem.selectAttendee(eventDatabase, Integer.parseInt(PreferencesNorralix.getId(MapNorralixActivity.this)));

        for (Attendee attendee : attendeeDAOImplem.select(eventDatabase)) {
            allIdAttendee.add(String.valueOf(attendee.getId()));
        }

        meetmap = meetmapDAOImplem.selectMeetmapById(eventDatabase, PreferencesNorralix.getIdEvent(MapNorralixActivity.this));

        PreferencesNorralix.setLayout(meetmap.getLayout(), MapNorralixActivity.this);

        PreferencesNorralix.setUTCText(MapNorralixActivity.this,meetmap.getUtc_notice_text());
        PreferencesNorralix.setUTCActivated(MapNorralixActivity.this,meetmap.getUtc_notice_activated());

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);

        drawer.setDrawerListener(toggle);
        toggle.syncState();


        navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        changeHeader();

        android.view.Menu menu = navigationView.getMenu();

        for (int i = 0; i < menu.size(); i++) {
            menu.getItem(i).setVisible(false);
        }

        menuArrayList = menuDAOImplem.selectMenu(eventDatabase, getApplicationContext(), 0);
        bottomMenuArrayList.clear();


        boolean isHidden = false;

        for (com.norralix.brand2019.model.Menu item : menuArrayList) {
            if (!PreferencesNorralix.getNetworkingModule(getApplicationContext()) && PreferencesNorralix.getNetworkingActivated(getApplicationContext()) == 2) {
                if (item.getId_nav() == R.id.nav_messages ||
                        item.getId_nav() == R.id.nav_board ||
                        item.getId_nav() == R.id.nav_meetings ||
                        item.getId_nav() == R.id.nav_meetings_slots ||
                        item.getId_nav() == R.id.nav_1to1) {
                    continue;
                }
            }

            if(item.getId_nav() == R.id.nav_home){
                moduleHomeActive = true;
                menuHome = item;
            }

            if(item.getId_nav() == R.id.nav_explorar){
                menuExplore = item;
            }
            if (item.getId_nav() != 0) {
                switch (item.getId_nav()) {
                    case R.id.nav_notifications:
                        navigationView.getMenu().removeItem(item.getId_nav());
                    case R.id.nav_messages:
                        navigationView.getMenu().removeItem(item.getId_nav());
                    case R.id.nav_explorar:
                        navigationView.getMenu().removeItem(item.getId_nav());
                    case R.id.nav_board:
                        navigationView.getMenu().removeItem(item.getId_nav());
                    case R.id.nav_meetings:
                        navigationView.getMenu().removeItem(item.getId_nav());
                    case R.id.nav_meetings_slots:
                        navigationView.getMenu().removeItem(item.getId_nav());
                    case R.id.nav_1to1:
                        navigationView.getMenu().removeItem(item.getId_nav());
                }

                if (!PreferencesNorralix.getPermsSocialNetworks(getApplicationContext())) {
                    if (item.getId_nav() == R.id.nav_network) {
                        continue;
                    }
                } else {
                    if (item.getSocial() == 1) {
                        continue;
                    }
                }

                TextView txtNotice = new TextView(MapNorralixActivity.this);
                Intent intent = new Intent();
                intent.putExtra("id_page", item.getId_page());
                intent.putExtra("content",item.getContent());

                if (item.getLocation() == 1) {
                    if (isHidden) {
                        menu.add(R.id.group2,
                                item.getId_nav(),
                                1,
                                item.getTitle())
                                .setIcon(getResources().getDrawable(item.getIcon())).setCheckable(true)
                                .setIntent(intent)
                                .setVisible(false)
                                .setActionView(txtNotice);
                    } else {
                        menu.add(R.id.group2,
                                item.getId_nav(),
                                0,
                                item.getTitle())
                                .setIcon(getResources().getDrawable(item.getIcon())).setCheckable(true)
                                .setIntent(intent)
                                .setVisible(false)
                                .setActionView(txtNotice);
                        isHidden = true;
                    }

                    switch(item.getContent()){
                        case "messages":
                            MIGA_MESSAGE = 1;
                            break;

                        case "explore":
                            MIGA_EXPLORE = 1;
                            break;

                        case "notifications":
                            MIGA_NOTIS = 1;
                            break;

                        case "meetings_slots":
                            MIGA_MEETINGS = 1;
                            break;

                        case "meetings":
                            MIGA_MEETINGS = 1;
                            break;

                        case "channels":
                            MIGA_BOARDS = 1;
                            break;

                        case "meetings1to1":
                            MIGA_MEETINGS_1TO1 = 1;
                            break;

                    }

                } else {
                    if (isHidden) {
                        menu.add(R.id.group2,
                                item.getId_nav(),
                                1,
                                item.getTitle())
                                .setIcon(getResources().getDrawable(item.getIcon())).setCheckable(true)
                                .setIntent(intent)
                                .setActionView(txtNotice);
                    } else {
                        menu.add(R.id.group2,
                                item.getId_nav(),
                                0,
                                item.getTitle())
                                .setIcon(getResources().getDrawable(item.getIcon())).setCheckable(true)
                                .setIntent(intent)
                                .setActionView(txtNotice);
                        isHidden = true;
                    }
                }
            }
        }

        if (PreferencesNorralix.getIdEvent(MapNorralixActivity.this) == PreferencesNorralix.getHubEvent(MapNorralixActivity.this)) {
            meCategoryArrayList.clear();
            meCategoryArrayList.addAll(meCategoriesDAOImplem.select(new EventDatabase(MapNorralixActivity.this, 0)));

            for (MECategory meCategory : meCategoryArrayList) {
                TextView txtNotice = new TextView(MapNorralixActivity.this);
                Intent intent = new Intent();
                intent.putExtra("id_page", 0);
                menu.add(R.id.group2,
                        meCategory.getId(),
                        0, meCategory.getName())
                        .setIcon(getResources().getDrawable(R.drawable.ic_events)).setCheckable(true)
                        .setIntent(intent)
                        .setActionView(txtNotice);
            }
        }

        navigationView.getMenu().findItem(R.id.nav_norralix).setVisible(true);

        new DAOFactory().createEventsDAOImplem();
        if (PreferencesNorralix.getEventType(getApplicationContext()) == 0) {
            navigationView.getMenu().findItem(R.id.nav_change).setVisible(false);
        } else if (PreferencesNorralix.getEventType(getApplicationContext()) == 1) {
            if (PreferencesNorralix.getIdEvent(getApplicationContext()) != 0) {
                if (PreferencesNorralix.getHubType(getApplicationContext()) == 0) {
                    navigationView.getMenu().findItem(R.id.nav_change).setVisible(true);
                } else {
                    if (PreferencesNorralix.getIdEvent(getApplicationContext()) != PreferencesNorralix.getHubEvent(getApplicationContext())) {
                        navigationView.getMenu().findItem(R.id.nav_change).setVisible(true);
                        navigationView.getMenu().findItem(R.id.nav_change).setTitle(getResources().getString(R.string.menu_hub));
                        navigationView.getMenu().findItem(R.id.nav_change).setIcon(getResources().getDrawable(R.drawable.ic_menu_house));
                    } else {
                        navigationView.getMenu().findItem(R.id.nav_change).setVisible(false);
                    }
                }
            } else {
                navigationView.getMenu().findItem(R.id.nav_change).setVisible(true);
            }
        } else if (PreferencesNorralix.getEventType(getApplicationContext()) == 2) {
            navigationView.getMenu().findItem(R.id.nav_change).setVisible(true);
        }

        if (navigationView.getMenu().findItem(R.id.nav_explorar).isVisible()) {
            textViewExplore = (TextView) navigationView.getMenu().findItem(R.id.nav_explorar).getActionView();
            textViewExplore.setGravity(Gravity.CENTER_VERTICAL);
            textViewExplore.setTypeface(null, Typeface.BOLD);
            textViewExplore.setTextColor(getResources().getColor(R.color.rojo));

        } else if (navigationView.getMenu().findItem(R.id.nav_delegates).isVisible()) {
            textViewExplore = (TextView) navigationView.getMenu().findItem(R.id.nav_delegates).getActionView();
            textViewExplore.setGravity(Gravity.CENTER_VERTICAL);
            textViewExplore.setTypeface(null, Typeface.BOLD);
            textViewExplore.setTextColor(getResources().getColor(R.color.rojo));
        }

        textViewBoard = (TextView) navigationView.getMenu().findItem(R.id.nav_board).getActionView();
        textViewBoard.setGravity(Gravity.CENTER_VERTICAL);
        textViewBoard.setTypeface(null, Typeface.BOLD);
        textViewBoard.setTextColor(getResources().getColor(R.color.rojo));

        textViewNotis = (TextView) navigationView.getMenu().findItem(R.id.nav_notifications).getActionView();
        textViewNotis.setGravity(Gravity.CENTER_VERTICAL);
        textViewNotis.setTypeface(null, Typeface.BOLD);
        textViewNotis.setTextColor(getResources().getColor(R.color.rojo));

        textViewMessages = (TextView) navigationView.getMenu().findItem(R.id.nav_messages).getActionView();
        textViewMessages.setGravity(Gravity.CENTER_VERTICAL);
        textViewMessages.setTypeface(null, Typeface.BOLD);
        textViewMessages.setTextColor(getResources().getColor(R.color.rojo));

        textViewMeetings = (TextView) navigationView.getMenu().findItem(R.id.nav_meetings).getActionView();
        textViewMeetings.setGravity(Gravity.CENTER_VERTICAL);
        textViewMeetings.setTypeface(null, Typeface.BOLD);
        textViewMeetings.setTextColor(getResources().getColor(R.color.rojo));

        textViewMeetingSlots = (TextView) navigationView.getMenu().findItem(R.id.nav_meetings_slots).getActionView();
        textViewMeetingSlots.setGravity(Gravity.CENTER_VERTICAL);
        textViewMeetingSlots.setTypeface(null, Typeface.BOLD);
        textViewMeetingSlots.setTextColor(getResources().getColor(R.color.rojo));

        textViewMeetings1to1 = (TextView) navigationView.getMenu().findItem(R.id.nav_1to1).getActionView();
        textViewMeetings1to1.setGravity(Gravity.CENTER_VERTICAL);
        textViewMeetings1to1.setTypeface(null, Typeface.BOLD);
        textViewMeetings1to1.setTextColor(getResources().getColor(R.color.rojo));

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        toggle.setDrawerIndicatorEnabled(false);

        toggle.setHomeAsUpIndicator(R.mipmap.ic_menu_drawer);
        toggle.setToolbarNavigationClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
                if (drawer.isDrawerOpen(GravityCompat.START)) {
                    drawer.closeDrawer(GravityCompat.START);
                } else {
                    drawer.openDrawer(GravityCompat.START);
                }
            }
        });

        if(!tokenShared.equals(""))
            geUnreadMessageBoard();

        if(firstTimeApp){
            AccesPageAPI object_api = new AccesPageAPI(MapNorralixActivity.this, 21);
            object_api.addInteraction();
            firstTimeApp = false;
        }

        if (Build.VERSION.SDK_INT >= 23) {
            requestPermissions(PERMISSIONS_STORAGE, permsRequestCode);
        }

        navigationView.getMenu().getItem(0).setChecked(true);

        dynamicBottomBar();

        if (getIntent().hasExtra("type")) {
            String type = getIntent().getStringExtra("type");
            switch (type) {
                case "message":
                    int message_id = Integer.parseInt(getIntent().getStringExtra("id"));
                    if(message_id != 0){
                        fragment = MapMessages2Fragment.newInstance(message_id);
                        fm = getSupportFragmentManager();
                        ft = fm.beginTransaction();
                        ft.replace(R.id.content_map, fragment);
                        ft.addToBackStack(null);
                        ft.commit();

                    }else {
                        navigationView.getMenu().findItem(R.id.nav_messages).setChecked(true);
                        onNavigationItemSelected(navigationView.getMenu().findItem(R.id.nav_messages));
                    }
                    break;
                case "board":
                    navigationView.getMenu().findItem(R.id.nav_board).setChecked(true);
                    onNavigationItemSelected(navigationView.getMenu().findItem(R.id.nav_board));
                    break;
                case "noti":
                    navigationView.getMenu().findItem(R.id.nav_notifications).setChecked(true);
                    onNavigationItemSelected(navigationView.getMenu().findItem(R.id.nav_notifications));
                    break;
                case "meet":
                    if (PreferencesNorralix.getPermsMeetings(getApplicationContext())) {
                        navigationView.getMenu().findItem(R.id.nav_meetings).setChecked(true);
                        onNavigationItemSelected(navigationView.getMenu().findItem(R.id.nav_meetings));
                    } else if (PreferencesNorralix.getPermsMeetingSlots(getApplicationContext())){
                        navigationView.getMenu().findItem(R.id.nav_meetings_slots).setChecked(true);
                        onNavigationItemSelected(navigationView.getMenu().findItem(R.id.nav_meetings_slots));
                    }else{
                        navigationView.getMenu().findItem(R.id.nav_1to1).setChecked(true);
                        onNavigationItemSelected(navigationView.getMenu().findItem(R.id.nav_1to1));
                    }
                    break;
                case "1to1":
                case "feedback":
                    navigationView.getMenu().findItem(R.id.nav_1to1).setChecked(true);
                    onNavigationItemSelected(navigationView.getMenu().findItem(R.id.nav_1to1));
                    break;
            }
        }

        initHandlers();

        getAttendeesIDs();
        setUserOnline();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 200:
                // the result arrays are empty when the request is interrupted
                if (grantResults.length >= 3) {
                    boolean readExternalFile = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                    boolean writeExternalFile = grantResults[1] == PackageManager.PERMISSION_GRANTED;
                    boolean CAMERA = grantResults[2] == PackageManager.PERMISSION_GRANTED;
                }
                break;

        }
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            Intent i = new Intent(Intent.ACTION_MAIN);
            i.addCategory(Intent.CATEGORY_HOME);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
            moveTaskToBack(true);
            super.onBackPressed();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
            if (drawer.isDrawerOpen(GravityCompat.START)) {
                drawer.closeDrawer(GravityCompat.START);
            } else {
                // HOME
                if (moduleHomeActive && !moduleHomeSelected){
                    onNavigationItemSelected(navigationView.getMenu().findItem(R.id.nav_home));
                    bottomNavigation.setCurrentItem(position_menu_home);
                }else {
                    Intent i = new Intent(Intent.ACTION_MAIN);
                    i.addCategory(Intent.CATEGORY_HOME);
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(i);
                }
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    public boolean onCreateOptionsMenu(android.view.Menu menu) {
        getMenuInflater().inflate(R.menu.map_norralix_bubbles, menu);
        final MenuItem menuItem = menu.findItem(R.id.change_to_list);

        View actionView = MenuItemCompat.getActionView(menuItem);
        textListItem = (TextView) actionView.findViewById(R.id.cart_badge);

        actionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOptionsItemSelected(menuItem);
            }
        });
        return true;
    }

    private void setupBadge() {
        if (textListItem != null) {
            if (attendeeCount == 0) {
                if (textListItem.getVisibility() != View.GONE) {
                    textListItem.setVisibility(View.GONE);
                }
            } else {
                if (textListItem.getVisibility() != View.VISIBLE) {
                    textListItem.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.change_to_list) {
            fm = getSupportFragmentManager();
            ft = fm.beginTransaction();
            ft.replace(R.id.content_map, new MapExploreFragment());
            ft.commit();
            listMeetmap = true;
            return true;
        } else if (id == R.id.change_to_bubbles) {
            fm = getSupportFragmentManager();
            ft = fm.beginTransaction();
            ft.replace(R.id.content_map, new MeetmapFragment());
            ft.commit();
            listMeetmap = false;
            return true;
        } else if (id == R.id.map_search) {
            startActivity(new Intent(this, SearchActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        fragment = null;
        moduleHomeSelected = false;
        Intent intent = item.getIntent();
        if (intent != null) {
            if (intent.hasExtra("id_page")) {
                int id_page = intent.getIntExtra("id_page", 0);
                if (id_page != 0) {
                    AccesPageAPI object_api = new AccesPageAPI(MapNorralixActivity.this, id_page);
                    object_api.addInteraction();
                }
            }
            if(intent.hasExtra("content")) {
                String content = intent.getStringExtra("content");
                PreferencesNorralix.setCurrModule(getApplicationContext(),content);
            }else{
                PreferencesNorralix.setCurrModule(getApplicationContext(),"");
            }
        }

        this.setTitle(item.getTitle());

        // Handle navigation view item clicks here.
        switch (item.getItemId()) {
            case R.id.nav_home:
                moduleHomeSelected = true;
                if (PreferencesNorralix.getLayout(getApplicationContext()) == 2) {
                    fragment = new MapHomeLayoutFragment();
                } else {
                    fragment = new MapHomeFragment();
                }
                ChangeColor(color);
                break;
            case R.id.nav_news:
                fragment = new MapNewsFragment();
                ChangeColor(color);
                break;
            case R.id.nav_info:
                fragment = new MapEventInfoFragment2();
                ChangeColor(color);
                break;
            case R.id.nav_explorar:
                if (PreferencesNorralix.getHomeActivated(getApplicationContext()) == 1) {
                    fragment = new MapExploreFragment();
                } else {
                    if (listMeetmap) {
                        fragment = new MapExploreFragment();
                    } else {
                        fragment = new MeetmapFragment();
                    }
                }
                ChangeColor(color);
                break;
            case R.id.nav_speakers:
                fragment = new MapSpeakers2Fragment();
                ChangeColor(color);
                break;
            case R.id.nav_delegates:
                if (SplashScreenActivity.NEW_DELEGATES) {
                    fragment = new MapDelegates2Fragment();
                } else {
                    fragment = new MapDelegatesFragment();
                }
                ChangeColor(color);
                break;
            case R.id.nav_companies:
                fragment = new MapCompaniesFragment();
                ChangeColor(color);
                break;
            case R.id.nav_sponsors:
                fragment = new MapSponsors2Fragment();
                ChangeColor(color);
                break;
            case R.id.nav_agenda:
                if (meetmap.getLayout_agenda() == 25) {
                    fragment = new MapAgendaRoomFragment();
                } else {
                    fragment = new MapAgendaFragment();
                }
                ChangeColor(color);
                break;
            case R.id.nav_exhibition_map:
                fragment = new MapExhibitionMapFragment();
                ChangeColor(color);
                break;
            case R.id.nav_exhibition_list:
                if (SplashScreenActivity.NEW_EXHIBITORS) {
                    fragment = new MapExhibitor2Fragment();
                } else {
                    fragment = new MapExhibitorListFragment();
                }
                ChangeColor(color);
                break;
            case R.id.nav_messages:
                fragment = new MapMessages2Fragment();
                ChangeColor(color);
                break;
            case R.id.nav_imaps:
                fragment = new MapPageriMapFragment();
                ChangeColor(color);
                break;
            case R.id.nav_profile:
                if (meetmap.getDynamic_join() == 1) {
                    fragment = new MapProfileDynamicFragment();
                } else {
                    fragment = new MapProfileFragment();
                }
                ChangeColor(color);
                break;
            case R.id.nav_contact:
                fragment = new MapContactFragment();
                ChangeColor(color);
                break;
            case R.id.nav_meetings:
                fragment = new MapMeetingsFragment();
                ChangeColor(color);
                break;
            case R.id.nav_meetings_slots:
                fragment = new MapMeetingsSlotsFragment();
                ChangeColor(color);
                break;
            case R.id.nav_1to1:
                fragment = new SpeedMeetingSessionsFragment();
                ChangeColor(color);
                break;
            case R.id.nav_notifications:
                fragment = new MapNotificationsFragment();
                ChangeColor(color);
                break;
            case R.id.nav_board:
                fragment = new MapBoardFragment();
                ChangeColor(color);
                break;
            case R.id.nav_doc:
                fragment = new MapDocumentsFragment();
                ChangeColor(color);
                break;
            case R.id.nav_game_quizz:
                fragment = new MapGameQuizFragment();
                ChangeColor(color);
                break;
            case R.id.nav_game_qr:
                fragment = new MapGameFragment();
                ChangeColor(color);
                break;
            case R.id.nav_favorites:
                if (SplashScreenActivity.NEW_FAVS) {
                    fragment = new MapTabsFavoritesFragment();
                } else {
                    fragment = new MapFavoritesFragment();
                }
                ChangeColor(color);
                break;
            case R.id.nav_my_doc:
                fragment = new MapMyDocumentsFragment();
                ChangeColor(color);
                break;
            case R.id.nav_notes:
                fragment = new MapNotesFragment();
                ChangeColor(color);
                break;
            case R.id.nav_polls:
                if (SplashScreenActivity.NEW_POLL){
                    fragment = new MapPollSessionsFragment();
                }else {
                    fragment = new MapNativePollsFragment();
                }
                ChangeColor(color);
                break;
            case R.id.nav_qa:
                if (SplashScreenActivity.NEW_QA){
                    fragment = new QASessionsFragment();
                }else {
                    fragment = new MapNativeQAFragment();
                }
                ChangeColor(color);
                break;
            case R.id.nav_videos:
                fragment = new MapVideosFragment();
                ChangeColor(color);
                break;
            case R.id.nav_my_badge:
                fragment = new MapMyBadgeFragment();
                ChangeColor(color);
                break;
            case R.id.nav_gallery:
                fragment = new MapGalleryFragment();
                ChangeColor(color);
                break;
            case R.id.nav_abstracts:
                fragment = new MapAbstractsFragment();
                ChangeColor(color);
                break;
            case R.id.nav_access_control:
                fragment = new MapAccessControlFragment();
                ChangeColor(color);
                break;
            case R.id.nav_esurveys:
                fragment = new MapESurveysFragment();
                ChangeColor(color);
                break;
            case R.id.nav_surveys:
                fragment = new MapSurveysFragment();
                ChangeColor(color);
                break;
            case R.id.nav_gamification:
                fragment = new MapTabsGamificationFragment();
                ChangeColor(color);
                break;
            case R.id.nav_gamaction:
                fragment = new MapTabsGamificationActionsFragment();
                ChangeColor(color);
                break;
            case R.id.nav_tickets:
                fragment = new MapTicketsFragment();
                ChangeColor(color);
                break;
            case R.id.nav_network:
                fragment = new MapSocialNetworksFragment();
                ChangeColor(color);
                break;
            case R.id.nav_leads:
                fragment = new MapLeadsFragment();
                ChangeColor(color);
                break;
            case R.id.nav_norralix:
                LISessionManager.getInstance(getApplicationContext())
                        .clearSession();

                PreferencesNorralix.setMessage("", MapNorralixActivity.this);

                PreferencesNorralix.setToken(MapNorralixActivity.this, "");
                PreferencesNorralix.setId(0, MapNorralixActivity.this);
                PreferencesNorralix.setFirstTimeNotis(0, MapNorralixActivity.this);
                PreferencesNorralix.setNotisNoRead(MapNorralixActivity.this, 0);
                PreferencesNorralix.setBoardsNoRead(MapNorralixActivity.this, 0);
                PreferencesNorralix.setMessagesNoRead(MapNorralixActivity.this, 0);
                PreferencesNorralix.setNewAtteCount(0, MapNorralixActivity.this);
                PreferencesNorralix.setMeetingsNoRead(MapNorralixActivity.this, 0);

                PreferencesNorralix.setNotisNoReadMiga(MapNorralixActivity.this, 0);
                PreferencesNorralix.setBoardsNoReadMiga(MapNorralixActivity.this, 0);
                PreferencesNorralix.setMessagesNoReadMiga(MapNorralixActivity.this, 0);
                PreferencesNorralix.setNewAtteCountMiga(0, MapNorralixActivity.this);
                PreferencesNorralix.setMeetingsNoReadMiga(MapNorralixActivity.this, 0);


                messagesPosition = -1;
                explorePosition  = -1;
                notificationPosition = -1;
                meetingsPosition  = -1;
                meetings1to1Position = -1;
                boardPosition  = -1;

                MIGA_MEETINGS_1TO1 = 0;
                MIGA_MESSAGE = 0;
                MIGA_EXPLORE = 0;
                MIGA_NOTIS = 0;
                MIGA_MEETINGS = 0;
                MIGA_BOARDS= 0;

                EventDatabase.mInstance = null;

                SocketInstance.disconnect();

                sessionsDAOImplem.delete(new EventDatabase(MapNorralixActivity.this, 0));

                if (PreferencesNorralix.getEventType(getApplicationContext()) != 0)
                    PreferencesNorralix.setIdEvent(0, getApplicationContext());

                if (PreferencesNorralix.getEventType(getApplicationContext()) == 2) {
                    startActivity(new Intent(MapNorralixActivity.this, EventsBoxActivity.class));
                    finish();
                }else{
                    startActivity(new Intent(MapNorralixActivity.this, ContainerMailActivity.class));
                    finish();
                }
                break;
            case R.id.nav_change:
                PreferencesNorralix.setIdEvent(0, MapNorralixActivity.this);

                PreferencesNorralix.setMessage("", MapNorralixActivity.this);

                PreferencesNorralix.setNotisNoRead(MapNorralixActivity.this, 0);
                PreferencesNorralix.setBoardsNoRead(MapNorralixActivity.this, 0);
                PreferencesNorralix.setMessagesNoRead(MapNorralixActivity.this, 0);
                PreferencesNorralix.setNewAtteCount(0, MapNorralixActivity.this);
                PreferencesNorralix.setMeetingsNoRead(MapNorralixActivity.this, 0);

                PreferencesNorralix.setNotisNoReadMiga(MapNorralixActivity.this, 0);
                PreferencesNorralix.setBoardsNoReadMiga(MapNorralixActivity.this, 0);
                PreferencesNorralix.setMessagesNoReadMiga(MapNorralixActivity.this, 0);
                PreferencesNorralix.setNewAtteCountMiga(0, MapNorralixActivity.this);
                PreferencesNorralix.setMeetingsNoReadMiga(MapNorralixActivity.this, 0);

                PreferencesNorralix.setFirstTimeNotis(0, MapNorralixActivity.this);

                messagesPosition = -1;
                explorePosition  = -1;
                notificationPosition = -1;
                meetingsPosition  = -1;
                meetings1to1Position = -1;
                boardPosition  = -1;

                MIGA_MESSAGE = 0;
                MIGA_EXPLORE = 0;
                MIGA_NOTIS = 0;
                MIGA_MEETINGS = 0;
                MIGA_BOARDS= 0;
                MIGA_MEETINGS_1TO1 = 0;

                EventDatabase.mInstance = null;

                SocketInstance.disconnect();

                if (PreferencesNorralix.getEventType(getApplicationContext()) == 1) {
                    startActivity(new Intent(getApplicationContext(), EventsActivity.class));
                    finish();
                } else if (PreferencesNorralix.getEventType(getApplicationContext()) == 2) {
                    startActivity(new Intent(getApplicationContext(), EventsBoxActivity.class));
                    finish();
                }
                break;
            default:
                PreferencesNorralix.setCurrModule(getApplicationContext(), "");
                for (com.norralix.brand2019.model.Menu menu : menuArrayList) {
                    if (item.getItemId() == menu.getId_nav()) {
                        switch (menu.getType()) {
                            case 1:
                                this.setTitle(menu.getTitle());
                                AccesPageAPI object_api = new AccesPageAPI(getApplicationContext(), 58);
                                object_api.addInteractionContent(menu.getId());
                                fragment = new MapWebViewFragment();
                                fragment = MapWebViewFragment.newInstance(menu.getContent(), menu.getTitle());
                                ChangeColor(color);
                                break;
                            case 3:
                                this.setTitle(menu.getTitle());
                                AccesPageAPI object_api2 = new AccesPageAPI(getApplicationContext(), 52);
                                object_api2.addInteractionContent(Integer.parseInt(menu.getContent()));
                                fragment = MapBlankPageFragment.newInstance(Integer.parseInt(menu.getContent()));
                                ChangeColor(color);
                                break;
                            case 4:
                                this.setTitle(menu.getTitle());
                                fragment = MapSectionFragment.newInstance(Integer.parseInt(menu.getContent()));
                                ChangeColor(color);
                                break;
                            case 7:
                                this.setTitle(menu.getTitle());
                                fragment = MapAgendaStageFragment.newInstance(Integer.parseInt(menu.getContent()), 0);
                                ChangeColor(color);
                                break;
                            case 9:
                                this.setTitle(menu.getTitle());
                                fragment = MapAgendaStageFragment.newInstance(0, Integer.parseInt(menu.getContent()));
                                ChangeColor(color);
                                break;
                            case 2:
                                moduleHomeSelected = true;
                                object_api = new AccesPageAPI(getApplicationContext(), 58);
                                object_api.addInteractionContent(menu.getId());
                                PreferencesApp.openUrl(menu.getContent(), MapNorralixActivity.this);
                                break;
                            case 6:
                                int section_id = Integer.parseInt(menu.getContent());
                                SectionPage sectionPage = sectionPageDAOImplem.selectSectionPage(eventDatabase, section_id);
                                if (sectionPage.getId() != 0) {
                                    String url;
                                    switch (sectionPage.getType()) {
                                        case 1:
                                            if (!sectionPage.getUrl().equals("")) {
                                                url = "";
                                                if (!sectionPage.getUrl().startsWith("http://") && !sectionPage.getUrl().startsWith("https://"))
                                                    url = "http://" + sectionPage.getUrl();
                                                else
                                                    url = sectionPage.getUrl();

                                                Intent intentMap = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                                startActivity(intentMap);
                                            }
                                            break;
                                        case 0:
                                            this.setTitle(menu.getTitle());
                                            fragment = MapSectionMenuFragment.newInstance(sectionPage);
                                            ChangeColor(color);
                                         break;
                                        case 2:
                                            if (!sectionPage.getFile().equals("")) {
                                                Intent intentPDF = new Intent(Intent.ACTION_VIEW);

                                                intentPDF.setData(Uri.parse(sectionPage.getFile()));
                                                startActivity(intentPDF);
                                            }
                                            break;
                                    }
                                }
                                break;
                            case 8:
                                this.setTitle(menu.getTitle());
                                fragment = MapPageriMapFragment.newInstance(Integer.parseInt(menu.getContent()));
                                ChangeColor(color);
                                break;
                            default:
                                break;
                        }
                    }
                }


                for (MECategory meCategory : meCategoryArrayList) {
                    if (item.getItemId() == meCategory.getId()) {
                        this.setTitle(meCategory.getName());
                        fragment = EventsItemFragment.newInstance(new ArrayList<>(), meCategory.getId());
                        ChangeColor(color);
                        break;
                    }
                }
                break;
        }

        if (fragment != null && item.getItemId() != R.id.nav_norralix) {
            fm = getSupportFragmentManager();
            ft = fm.beginTransaction();
            ft.replace(R.id.content_map, fragment);
            ft.commit();

            DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
            drawer.closeDrawer(GravityCompat.START);
        }

        return true;
    }

    private void dynamicBottomBar() {

        bottomNavigation = (AHBottomNavigation) findViewById(R.id.bottom_navigation);

        com.norralix.brand2019.model.Menu mMenuMain = new com.norralix.brand2019.model.Menu(), mMenuHome = new com.norralix.brand2019.model.Menu(), mMenuExplore = new com.norralix.brand2019.model.Menu();

        boolean isExplore = false, isHome = false, isMain = false;

        for (com.norralix.brand2019.model.Menu item : menuArrayList) {

            if (!PreferencesNorralix.getNetworkingModule(getApplicationContext()) && PreferencesNorralix.getNetworkingActivated(getApplicationContext()) == 2) {
                if (item.getId_nav() == R.id.nav_messages ||
                        item.getId_nav() == R.id.nav_board ||
                        item.getId_nav() == R.id.nav_meetings ||
                        item.getId_nav() == R.id.nav_meetings_slots ||
                        item.getId_nav() == R.id.nav_1to1) {
                    continue;
                }
            }
            if (item.getContent().equals("explore")) {
                isExplore = true;
                mMenuExplore = item;
            }

            if (item.getContent().equals("home")) {
                isHome = true;
                mMenuHome = item;
            }

            if (item.getMain() == 1) {
                isMain = true;
                mMenuMain = item;
            }
        }

        if (isMain) {
            for (com.norralix.brand2019.model.Menu item : menuArrayList) {

                if (!PreferencesNorralix.getNetworkingModule(getApplicationContext()) && PreferencesNorralix.getNetworkingActivated(getApplicationContext()) == 2) {
                    if (item.getId_nav() == R.id.nav_messages ||
                            item.getId_nav() == R.id.nav_board ||
                            item.getId_nav() == R.id.nav_meetings ||
                            item.getId_nav() == R.id.nav_meetings_slots ||
                            item.getId_nav() == R.id.nav_1to1) {
                        continue;
                    }
                }
                if(item.getLocation() != 1 && item.getLocation() != 2){
                    continue;
                }
                if (item.getMain() == 1) {
                    continue;
                }
                bottomMenuArrayList.add(item);

            }
            bottomMenuArrayList.add(0, mMenuMain);
        } else if (isHome) {
            for (com.norralix.brand2019.model.Menu item : menuArrayList) {

                if (!PreferencesNorralix.getNetworkingModule(getApplicationContext()) && PreferencesNorralix.getNetworkingActivated(getApplicationContext()) == 2) {
                    if (item.getId_nav() == R.id.nav_messages ||
                            item.getId_nav() == R.id.nav_board ||
                            item.getId_nav() == R.id.nav_meetings ||
                            item.getId_nav() == R.id.nav_meetings_slots ||
                            item.getId_nav() == R.id.nav_1to1) {
                        continue;
                    }
                }
                if(item.getLocation() != 1 && item.getLocation() != 2){
                    continue;
                }
                if (item.getContent().equals("home")) {
                    continue;
                }
                bottomMenuArrayList.add(item);

            }
            bottomMenuArrayList.add(0, mMenuHome);
        } else if (isExplore) {
            for (com.norralix.brand2019.model.Menu item : menuArrayList) {

                if (!PreferencesNorralix.getNetworkingModule(getApplicationContext()) && PreferencesNorralix.getNetworkingActivated(getApplicationContext()) == 2) {
                    if (item.getId_nav() == R.id.nav_messages ||
                            item.getId_nav() == R.id.nav_board ||
                            item.getId_nav() == R.id.nav_meetings ||
                            item.getId_nav() == R.id.nav_meetings_slots ||
                            item.getId_nav() == R.id.nav_1to1) {
                        continue;
                    }
                }
                if(item.getLocation() != 1 && item.getLocation() != 2){
                    continue;
                }
                if (item.getContent().equals("explore")) {
                    continue;
                }
                bottomMenuArrayList.add(item);

            }
            bottomMenuArrayList.add(0, mMenuExplore);
        }

        int i = 0;
        for (com.norralix.brand2019.model.Menu item : bottomMenuArrayList) {

            if(item.getId_nav() == R.id.nav_messages){
                messagesPosition = i;
            }
            if(item.getId_nav() == R.id.nav_explorar){
                explorePosition = i;
            }
            if(item.getId_nav() == R.id.nav_notifications){
                notificationPosition = i;
            }
            if(item.getId_nav() == R.id.nav_meetings){
                meetingsPosition = i;
            }
            if(item.getId_nav() == R.id.nav_board){
                boardPosition = i;
            }
            if(item.getId_nav() == R.id.nav_1to1){
                meetings1to1Position = i;
            }
            AHBottomNavigationItem menuItem = new
                    AHBottomNavigationItem(item.getTitle(), item.getIcon());
            bottomNavigation.addItem(menuItem);
            i++;

            if (i == 5) {
                break;
            }
        }

        bottomNavigation.setOnTabSelectedListener(new AHBottomNavigation.OnTabSelectedListener() {
            @Override
            public boolean onTabSelected(int position, boolean wasSelected) {
                com.norralix.brand2019.model.Menu menu = bottomMenuArrayList.get(position);
                onNavigationItemSelected(navigationView.getMenu().findItem(menu.getId_nav()));
                PreferencesNorralix.setCurrModule(getApplicationContext(), menu.getContent());

                AccesPageAPI object_api = new AccesPageAPI(getApplicationContext(), menu.getId_page());
                object_api.addInteraction();
                MapNorralixActivity.this.setTitle(menu.getTitle());

                return true;
            }
        });

        bottomNavigation.setOnNavigationPositionListener(new AHBottomNavigation.OnNavigationPositionListener() {
            @Override
            public void onPositionChange(int y) {
            }
        });

        bottomNavigation.setCurrentItem(0);
        bottomNavigation.setTitleState(AHBottomNavigation.TitleState.ALWAYS_SHOW);
        bottomNavigation.setDefaultBackgroundColor(Color.parseColor("#ffffff"));
        bottomNavigation.setAccentColor(PreferencesNorralix.getColor(getApplicationContext()));
        bottomNavigation.setInactiveColor(Color.parseColor("#70000000"));

    }

    public void changeHeader() {
        NavigationView navigationViewPrivacy = findViewById(R.id.nav_view_privacy);
        View headerViewPrivacy = navigationViewPrivacy.getHeaderView(0);
        TextView policy = headerViewPrivacy.findViewById(R.id.privacy_footer);
        policy.setMovementMethod(LinkMovementMethod.getInstance());


        String text_policy = "<a style=\"text-decoration:red; \" href=\"" + meetmap.getUrl_policy() + "\">" + MapNorralixActivity.this.getResources().getString(R.string.menu_privacy) + "</a>";
        text_policy = "<span style=\"font-size: 15px; \"> " + text_policy + " </span>";
        if (meetmap.getCustom_policy() == 1 && !meetmap.getUrl_policy().equals("")) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                policy.setText(Html.fromHtml(text_policy, Html.FROM_HTML_MODE_COMPACT));
            } else {
                policy.setText(Html.fromHtml(text_policy));
            }
        }

        View headerView = navigationView.getHeaderView(0);

        layoutHeader = headerView.findViewById(R.id.layoutHeader);
        layoutHeader.setBackgroundColor(PreferencesNorralix.getColor(MapNorralixActivity.this));
        imageHeader = headerView.findViewById(R.id.imageHeader);
        noImageHeader = headerView.findViewById(R.id.noImageHeader);
        nameHeader = headerView.findViewById(R.id.nameHeader);
        companyHeader = headerView.findViewById(R.id.companyHeader);
        changeHeader = headerView.findViewById(R.id.changeHeader);
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (SplashScreenActivity.EVENT_TYPE == 0) {
                    changeHeader.setVisibility(View.GONE);
                } else if (SplashScreenActivity.EVENT_TYPE == 1) {
                    if (PreferencesNorralix.getIdEvent(getApplicationContext()) != 0) {
                        if (PreferencesNorralix.getHubType(getApplicationContext()) == 0) {
                            changeHeader.setVisibility(View.VISIBLE);
                        } else {
                            if (PreferencesNorralix.getIdEvent(getApplicationContext()) != PreferencesNorralix.getHubEvent(getApplicationContext())) {
                                changeHeader.setVisibility(View.VISIBLE);
                                changeHeader.setImageResource(R.drawable.ic_menu_house);
                            } else {
                                changeHeader.setVisibility(View.GONE);
                            }
                        }
                    } else {
                        changeHeader.setVisibility(View.VISIBLE);
                    }
                } else if (SplashScreenActivity.EVENT_TYPE == 2) {
                    changeHeader.setVisibility(View.VISIBLE);
                }

                Attendee attendee = attendeeDAOImplem.selectAttendee(eventDatabase, Integer.parseInt(PreferencesNorralix.getId(getApplicationContext())));
                if (attendee.getId() != 0) {

                    nameHeader.setText(attendee.getName(getApplicationContext()) + " " + attendee.getLastName(getApplicationContext()));
                    companyHeader.setText(attendee.getCompany(getApplicationContext()));

                    if (!attendee.getImg(getApplicationContext()).equals("")) {
                        Picasso.get().load(attendee.getImg(getApplicationContext()))
                                .transform(new RoundedBitmap.BitmapTransform())
                                .into(imageHeader);
                        imageHeader.setVisibility(View.VISIBLE);
                        noImageHeader.setVisibility(View.GONE);
                    } else {

                        imageHeader.setVisibility(View.GONE);
                        noImageHeader.setVisibility(View.VISIBLE);
                        String name_init = "";
                        if(!attendee.getName(getApplicationContext()).equals("")){
                            name_init = String.valueOf(attendee.getName(getApplicationContext()).charAt(0));
                            noImageHeader.setText(name_init);
                        }else{
                            noImageHeader.setText("-");
                        }

                        noImageHeader.setAlpha(0.7f);
                        GradientDrawable bgShape = (GradientDrawable) noImageHeader.getBackground();
                        bgShape.setStroke(1, Color.WHITE);
                        bgShape.setColor(PreferencesNorralix.getColor(getApplicationContext()));
                        noImageHeader.setBackground(bgShape);

                    }

                } else if (getLifecycle().getCurrentState() != Lifecycle.State.DESTROYED) {
                    handler.postDelayed(this, 4000);
                }

            }
        }, 100);
    }

    @Override
    public void onBubbleClicked(int index, ArrayList<Attendee> list_attendee) {
        if (!PreferencesNorralix.getPermsMessages(getApplicationContext())) {
            return;
        }

        Intent intentAttendee = new Intent(MapNorralixActivity.this, DetailAttendeeActivity.class);

        Bundle extras = new Bundle();
        intentAttendee.putExtra("listaAttendees", list_attendee);
        intentAttendee.putExtra("indexAttendee", index);
        intentAttendee.putExtras(extras);
        startActivity(intentAttendee);
    }

    @Override
    public void onMidBubbleClicked(String url) {
        try {
            PreferencesApp.openUrl(url, getApplicationContext());
        } catch (Exception exc) {
            Toast.makeText(MapNorralixActivity.this, "Wrong URL", Toast.LENGTH_SHORT).show();
        }
    }


    private ArrayList<SocialNetwork> socialNetworkArrayList;

    private class AsyncLoadMessages extends AsyncTask<String, String, String> {
        protected String doInBackground(String... urls) {
            try {
                parseJSONgetMessagesUser(urls[0]);

            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String avoid) {
            super.onPostExecute(avoid);
            if (isFinishing())
                return;

            if (updatfrag != null){
                updatfrag.updateMessages();
            }

            Intent i = new Intent("GetData");
            i.putExtra("messages", messagesBroadcast);
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(i);

            ArrayList<Message> list_unreaded = messagesDAOImplem.selectAllNotReaded(eventDatabase,Integer.parseInt(PreferencesNorralix.getId(getApplicationContext())));
            int count_unreaded = list_unreaded.size();
            updateBadge(count_unreaded);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handlerNewAttendees.removeCallbacksAndMessages(null);
        handlerNotis.removeCallbacksAndMessages(null);
        handlerPolls.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.d("lifeeeeeeeeee","onStop: apppppp stoped");
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.d("lifeeeeeeeeee","onStart: apppppp opened");

    }

    @Override
    public void onResume() {
        super.onResume();

        Log.d("lifeeeeeeeeee","onResume: apppppp resumed");
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) notificationManager.cancelAll();
        PreferencesNorralix.setNoti("",this);

    }

    private void initHandlers() {

        handlerPolls.removeCallbacksAndMessages(null);
        handlerPolls.postDelayed(new Runnable() {
            @Override
            public void run() {
                int backgroundState = ProcessLifecycleOwner.get().getLifecycle().getCurrentState() == Lifecycle.State.CREATED ? 1 : 0;
                if (isFinishing()) return;

                if (backgroundState == 1) {
                    handlerPolls.postDelayed(this, 30000);
                } else {
                    getQAsNotSend();
                    handlerPolls.postDelayed(this, 30000);
                }
            }
        }, 30000);

        handlerNewAttendees.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!PreferencesNorralix.getToken(getApplicationContext()).equals("")) {
                    int backgroundState = ProcessLifecycleOwner.get().getLifecycle().getCurrentState() == Lifecycle.State.CREATED ? 1 : 0;
                    if (isFinishing()) return;
                    setUserOnline();

                    if (backgroundState == 1) {
                        handlerNewAttendees.postDelayed(this, secondsNewAttendees);
                        return;
                    } else {
                        if(Arrays.asList(modules_att_api).contains(PreferencesNorralix.getCurrModule(getApplicationContext())))
                            getNewAttendees();
                    }
                }
                handlerNewAttendees.postDelayed(this, secondsNewAttendees);
            }
        }, secondsNewAttendees);

        handlerNotis.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!tokenShared.equals("")) {
                    int backgroundState = ProcessLifecycleOwner.get().getLifecycle().getCurrentState() == Lifecycle.State.CREATED ? 1 : 0;
                    if (isFinishing()) return;

                    if (backgroundState == 1) {
                        handlerNotis.postDelayed(this, 10000);
                        return;
                    } else {
                        if (PreferencesNorralix.getPermsNotis(getApplicationContext())) {
                            geUnreadNotis();
                        }
                        if (PreferencesNorralix.getPermsMeetings(getApplicationContext())) {
                            getPendingMeetingSlots();
                        }

                        if (PreferencesNorralix.getPermsBoards(getApplicationContext())) {
                            geUnreadMessageBoard();
                        }

                        if (PreferencesNorralix.getPermsMessages(getApplicationContext())){
                            if(!PreferencesNorralix.getNodeChats(getApplicationContext())) {
                                getAttendeesChats();
                            }
                        }

                        if (PreferencesNorralix.getPermsMeetings1to1(getApplicationContext())){
                            getSpeedMeetingSessions();
                        }

                    }
                }
                handlerNotis.postDelayed(this, secondsNotis);
            }
        }, 500);
    }


    private void getAttendeesIDs() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, REGISTER_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        new parseAttendeeIDs().execute(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("action", "attendee_get_ids");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getApplicationContext())));
                params.put("token", PreferencesNorralix.getToken(getApplicationContext()));
                params.put("os", "android");
                params.put("all","1");
                params.put("lang", Locale.getDefault().getLanguage());
                return params;
            }
        };
        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);
    }
    public class parseAttendeeIDs extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... strings) {
            try {
                parseJSONgetAttendeesIDs(strings[0]);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String aVoid) {
            super.onPostExecute(aVoid);
        }

    }
    private void parseJSONgetAttendeesIDs(String response) throws JSONException {
        JSONObject jsonObj = new JSONObject(response);

        ArrayList<Attendee> list = new ArrayList<>(attendeeDAOImplem.select(eventDatabase));
        ArrayList<Integer> allIdsAttendees = new ArrayList<>();

        int error = jsonObj.getInt("error");
        String error_name = jsonObj.getString("error_name");

        if (error == 0) {

            JSONArray results = jsonObj.getJSONArray("results");

            for (int i = 0; i < results.length(); i++) {
                int idAttendee = results.getInt(i);
                allIdsAttendees.add(idAttendee);
            }

            //utilizar para borrar de la tabla attendes
            for (Attendee attendee : list){
                if(!allIdsAttendees.contains(attendee.getId())){
                    attendeeDAOImplem.deleteAttendee(eventDatabase,attendee.getId());
                }
            }
        }

    }

    @Override
    public void clickMenuItem(DynamicMenu dynamicMenu) {
        navigationView.getMenu().findItem(dynamicMenu.getId_nav()).setChecked(true);
        onNavigationItemSelected(navigationView.getMenu().findItem(dynamicMenu.getId_nav()));
        if(!dynamicMenu.getName().equals("")){
            this.setTitle(dynamicMenu.getName());
        }
    }

    @Override
    public void clickMenuMain() {
        bottomNavigation.setCurrentItem(0);
    }

    public static String removeDiacriticalMarks(String string) {
        return Normalizer.normalize(string, Normalizer.Form.NFD).replaceAll("\\p{InCombiningDiacriticalMarks}+", "");
    }

    private void getAttendeesChats() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, REGISTER_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            parseJSONgetAttendeesChats(response);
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
                Map<String, String> params = new HashMap<>();
                params.put("action", "chat_get_list");
                params.put("token", PreferencesNorralix.getToken(getApplicationContext()));
                params.put("device", "android");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getApplicationContext())));
                params.put("os", "android");
                params.put("lang", Locale.getDefault().getLanguage());

                return params;
            }
        };
        VolleySingleton.getInstance(MapNorralixActivity.this).addToRequestQueue(stringRequest);
    }

    private void parseJSONgetAttendeesChats(String response) throws JSONException {
        JSONObject jsonObj = new JSONObject(response);

        int error = jsonObj.getInt("error");
        String error_name = jsonObj.getString("error_name");
        int total = jsonObj.getInt("total");

        if (error == 0) {
            totalMesages = 0;
            JSONArray results = jsonObj.getJSONArray("results");
            for (int i = 0; i < total; i++) {
                JSONObject Usuario = results.getJSONObject(i);

                int chats = Usuario.getInt("news");
                int chat_to = Usuario.getInt("chat_to");

                Attendee attendee = attendeeDAOImplem.selectAttendee(eventDatabase, chat_to);
                if (attendee.getId() == 0) {
                    continue;
                }
                totalMesages += chats;
            }
            updateBadge(totalMesages);
        }
    }

    public void updateBadge(int count) {

        if (PreferencesNorralix.getPermsMessages(getApplicationContext())){
            PreferencesNorralix.setMessagesNoRead(MapNorralixActivity.this,count);
            if(MIGA_MESSAGE == 0){
                PreferencesNorralix.setMessagesNoReadMiga(MapNorralixActivity.this,count);
            }else{
                PreferencesNorralix.setMessagesNoReadMiga(MapNorralixActivity.this,0);
            }
        }else{
            PreferencesNorralix.setMessagesNoRead(MapNorralixActivity.this,0);
            PreferencesNorralix.setMessagesNoReadMiga(MapNorralixActivity.this,0);
        }

        if (count == 0) {
            textViewMessages.setText("");
            if (messagesPosition != -1)
                bottomNavigation.setNotification(new AHNotification(), messagesPosition);

        } else {
            textViewMessages.setText("");
            textViewMessages.setText(""+count);
            if (messagesPosition != -1) {
                int finalCount = count;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        AHNotification notification = new AHNotification.Builder()
                                .setText("" + finalCount)
                                .setBackgroundColor(0xFFFF0000)
                                .setTextColor(Color.WHITE)
                                .build();

                        bottomNavigation.setNotification(notification, messagesPosition);
                    }
                },200);
            }
        }
        if(PreferencesNorralix.getMessagesNoRead(MapNorralixActivity.this) == 0){
            if(PreferencesNorralix.getTotalNoRead(MapNorralixActivity.this) == 0){
                MapNorralixActivity.toggle.setHomeAsUpIndicator(R.mipmap.ic_menu_drawer);
            }else{
                MapNorralixActivity.toggle.setHomeAsUpIndicator(R.mipmap.ic_menu_drawer_noti);
            }
        }else{
            if(MIGA_MESSAGE == 0){
                MapNorralixActivity.toggle.setHomeAsUpIndicator(R.mipmap.ic_menu_drawer_noti);
            }else{
                if(PreferencesNorralix.getTotalNoRead(MapNorralixActivity.this) == 0){
                    MapNorralixActivity.toggle.setHomeAsUpIndicator(R.mipmap.ic_menu_drawer);
                }else{
                    MapNorralixActivity.toggle.setHomeAsUpIndicator(R.mipmap.ic_menu_drawer_noti);
                }
            }

        }
    }

    private void geUnreadMessageBoard() {

        StringRequest stringRequest = new StringRequest(Request.Method.POST, REGISTER_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            parseJSONgeUnreadtMessageBoard(response);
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
                Map<String, String> params = new HashMap<>();
                params.put("action", "board_get_all_messages_news_count");
                params.put("event", String.valueOf(EVENT_INT));
                params.put("token", tokenShared);
                params.put("os", "android");
                params.put("lang", Locale.getDefault().getLanguage());
                return params;
            }
        };
        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);

    }

    private void parseJSONgeUnreadtMessageBoard(String response) throws JSONException {
        JSONObject jsonObj = new JSONObject(response);

        int error = jsonObj.getInt("error");
        String error_name = jsonObj.getString("error_name");

        if (error == 0) {
            JSONObject result = jsonObj.getJSONObject("result");
            int total_news = result.getInt("total_news");

            if (PreferencesNorralix.getPermsBoards(getApplicationContext())){
                PreferencesNorralix.setBoardsNoRead(MapNorralixActivity.this,total_news);
                if(MIGA_BOARDS == 0){
                    PreferencesNorralix.setBoardsNoReadMiga(MapNorralixActivity.this,total_news);
                }else{
                    PreferencesNorralix.setBoardsNoReadMiga(MapNorralixActivity.this,0);
                }
            }else{
                PreferencesNorralix.setBoardsNoRead(MapNorralixActivity.this,0);
                PreferencesNorralix.setBoardsNoReadMiga(MapNorralixActivity.this,0);
            }

            if (total_news == 0) {
                textViewBoard.setText("");
                if (boardPosition != -1)
                    bottomNavigation.setNotification(new AHNotification(), boardPosition);
            } else {
                textViewBoard.setText("");
                textViewBoard.setText("" + total_news);
                if (boardPosition != -1) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            AHNotification notification = new AHNotification.Builder()
                                    .setText("" + total_news)
                                    .setBackgroundColor(0xFFFF0000)
                                    .setTextColor(Color.WHITE)
                                    .build();
                            bottomNavigation.setNotification(notification, boardPosition);
                        }
                    },200);
                }
            }

            if(PreferencesNorralix.getBoardsNoRead(MapNorralixActivity.this) == 0){
                if(PreferencesNorralix.getTotalNoRead(MapNorralixActivity.this) == 0){
                    MapNorralixActivity.toggle.setHomeAsUpIndicator(R.mipmap.ic_menu_drawer);
                }else{
                    MapNorralixActivity.toggle.setHomeAsUpIndicator(R.mipmap.ic_menu_drawer_noti);
                }
            }else{
                if(MIGA_BOARDS == 0){
                    MapNorralixActivity.toggle.setHomeAsUpIndicator(R.mipmap.ic_menu_drawer_noti);
                }else{
                    if(PreferencesNorralix.getTotalNoRead(MapNorralixActivity.this) == 0){
                        MapNorralixActivity.toggle.setHomeAsUpIndicator(R.mipmap.ic_menu_drawer);
                    }else{
                        MapNorralixActivity.toggle.setHomeAsUpIndicator(R.mipmap.ic_menu_drawer_noti);
                    }
                }

            }
        }
    }

    public void geUnreadNotis() {

        StringRequest stringRequest = new StringRequest(Request.Method.POST, REGISTER_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            parseJSONgeUnreadNotis(response);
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
                Map<String, String> params = new HashMap<>();
                params.put("action", "noti_get_event");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getApplicationContext())));
                params.put("token", tokenShared);
                params.put("os", "android");
                params.put("lang", Locale.getDefault().getLanguage());

                return params;
            }
        };
        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);

    }

    private void parseJSONgeUnreadNotis(String response) throws JSONException {
        JSONObject jsonObj = new JSONObject(response);

        int error = jsonObj.getInt("error");
        String error_name = jsonObj.getString("error_name");
        int noti_news = jsonObj.getInt("news");

        if (error == 0) {
            if (PreferencesNorralix.getPermsNotis(getApplicationContext())){
                PreferencesNorralix.setNotisNoRead(MapNorralixActivity.this,noti_news);
                if(MIGA_NOTIS == 0){
                    PreferencesNorralix.setNotisNoReadMiga(MapNorralixActivity.this,noti_news);
                }else{
                    PreferencesNorralix.setNotisNoReadMiga(MapNorralixActivity.this,0);
                }
            }else{
                PreferencesNorralix.setNotisNoRead(MapNorralixActivity.this,0);
                PreferencesNorralix.setNotisNoReadMiga(MapNorralixActivity.this,0);
            }

            if (noti_news == 0) {
                textViewNotis.setText("");
                if (notificationPosition != -1)
                    bottomNavigation.setNotification(new AHNotification(), notificationPosition);
            } else {
                textViewNotis.setText("");
                textViewNotis.setText("" + noti_news);
                if (notificationPosition != -1) {

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            AHNotification notification = new AHNotification.Builder()
                                    .setText("" + noti_news)
                                    .setBackgroundColor(0xFFFF0000)
                                    .setTextColor(Color.WHITE)
                                    .build();
                            bottomNavigation.setNotification(notification, notificationPosition);
                        }
                    },200);

                }
            }

            if(PreferencesNorralix.getNotisNoRead(MapNorralixActivity.this) == 0){
                if(PreferencesNorralix.getTotalNoRead(MapNorralixActivity.this) == 0){
                    MapNorralixActivity.toggle.setHomeAsUpIndicator(R.mipmap.ic_menu_drawer);
                }else{
                    MapNorralixActivity.toggle.setHomeAsUpIndicator(R.mipmap.ic_menu_drawer_noti);
                }
            }else{
                if(MIGA_NOTIS == 0){
                    MapNorralixActivity.toggle.setHomeAsUpIndicator(R.mipmap.ic_menu_drawer_noti);
                }else{
                    if(PreferencesNorralix.getTotalNoRead(MapNorralixActivity.this) == 0){
                        MapNorralixActivity.toggle.setHomeAsUpIndicator(R.mipmap.ic_menu_drawer);
                    }else{
                        MapNorralixActivity.toggle.setHomeAsUpIndicator(R.mipmap.ic_menu_drawer_noti);
                    }
                }
            }
        }
    }

    public void getNewAttendees() {

        StringRequest stringRequest = new StringRequest(Request.Method.POST, REGISTER_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            parseJSONgetAllAttendees(response);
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
                Map<String, String> params = new HashMap<>();
                params.put("action", "attendee_get_news");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getApplicationContext())));
                params.put("token", PreferencesNorralix.getToken(getApplicationContext()));
                params.put("lang", Locale.getDefault().getLanguage());
                params.put("date", PreferencesNorralix.getAttendeeLastUpdate(getApplicationContext()));
                params.put("os", "android");
                params.put("all","1");

                return params;
            }
        };
        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);

    }

    private void parseJSONgetAllAttendees(String response) throws JSONException {
        Gson gson = new Gson();
        JSONObject jsonObj = new JSONObject(response);
        Attendee attendee = null;

        int error = jsonObj.getInt("error");
        String error_name = jsonObj.getString("error_name");
        String date_host = jsonObj.getString("date_host");

        if (error == 0) {
            newAttendeesArray.clear();
            attendeeCount = 0;
            int id_name = 0,id_last_name = 0,id_company = 0,id_position = 0;
            for (Join item:PreferencesNorralix.getDynamicFields(getApplicationContext())){

                switch (item.getRef()){
                    case "name" :
                        id_name = item.getId();
                        break;
                    case "last_name" :
                        id_last_name = item.getId();
                        break;
                    case "company" :
                        id_company = item.getId();
                        break;
                    case "position" :
                        id_position = item.getId();
                        break;
                }
            }
            JSONArray results = jsonObj.getJSONArray("results");
            for (int i = 0; i < results.length(); i++) {
                JSONObject Usuario = results.getJSONObject(i);

                attendee = new Attendee(Usuario, gson,
                        id_name,
                        id_last_name,
                        id_position,
                        id_company);

                if (!attendeeDAOImplem.attendeeExists(eventDatabase, attendee.getId())) {//no existe attende
                    if (attendee.getStatus() == 3) {
                        newAttendeesArray.add(attendee);
                        attendeeCount++;
                        attendeeDAOImplem.dynamicInsert(attendee, eventDatabase,getApplicationContext());
                    }
                } else {//existe attendee
                    attendeeDAOImplem.dynamicInsert(attendee, eventDatabase,getApplicationContext());
                }
            }

            if (attendeeCount > 0 ) {
                if(MapNorralixActivity.textViewExplore != null){
                    MapNorralixActivity.textViewExplore.setText("");
                    MapNorralixActivity.textViewExplore.setText(""+attendeeCount);
                }
                PreferencesNorralix.setNewAtteCount(attendeeCount,getApplicationContext());
                if(MIGA_EXPLORE == 0){
                    PreferencesNorralix.setNewAtteCountMiga(attendeeCount,getApplicationContext());
                }else{
                    PreferencesNorralix.setNewAtteCountMiga(0,getApplicationContext());
                }

                String json = gson.toJson(newAttendeesArray);
                PreferencesNorralix.setAttendeesNew(getApplicationContext(), json);

                if (explorePosition != -1) {
                    AHNotification notification = new AHNotification.Builder()
                            .setText("" + attendeeCount)
                            .setBackgroundColor(0xFFFF0000)
                            .setTextColor(Color.WHITE)
                            .build();
                    bottomNavigation.setNotification(notification, explorePosition);
                }


            } else {

                if (explorePosition != -1)
                    bottomNavigation.setNotification(new AHNotification(), explorePosition);
            }

            if(PreferencesNorralix.getNewAtteCount(MapNorralixActivity.this) == 0){
                if(PreferencesNorralix.getTotalNoRead(MapNorralixActivity.this) == 0){
                    MapNorralixActivity.toggle.setHomeAsUpIndicator(R.mipmap.ic_menu_drawer);
                }else{
                    MapNorralixActivity.toggle.setHomeAsUpIndicator(R.mipmap.ic_menu_drawer_noti);
                }
            }else{
                if(MIGA_EXPLORE == 0){
                    MapNorralixActivity.toggle.setHomeAsUpIndicator(R.mipmap.ic_menu_drawer_noti);
                }else{
                    if(PreferencesNorralix.getTotalNoRead(MapNorralixActivity.this) == 0){
                        MapNorralixActivity.toggle.setHomeAsUpIndicator(R.mipmap.ic_menu_drawer);
                    }else{
                        MapNorralixActivity.toggle.setHomeAsUpIndicator(R.mipmap.ic_menu_drawer_noti);
                    }
                }
            }
        }
    }

    public class AddNewAtendee extends AsyncTask<Attendee,String,String> {
        @Override
        protected String doInBackground(Attendee... objects) {
            return "";
        }


    }

    public class UpdateAtendee extends AsyncTask<Attendee,String,String> {
        @Override
        protected String doInBackground(Attendee... objects) {
            attendeeDAOImplem.updateAttendee(objects[0], eventDatabase);

            return "";
        }


    }

    private void getPendingMeetingSlots() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, REGISTER_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            parseJSONgetPendingMeetingSlots(response);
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
                Map<String, String> params = new HashMap<>();
                params.put("action", "meeting_get_all");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getApplicationContext())));
                params.put("token", PreferencesNorralix.getToken(getApplicationContext()));
                params.put("os", "android");
                params.put("lang", Locale.getDefault().getLanguage());
                return params;
            }
        };
        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);
    }

    private void parseJSONgetPendingMeetingSlots(String response) throws JSONException {
        JSONObject jsonObj = new JSONObject(response);

        int error = jsonObj.getInt("error");
        String error_name = jsonObj.getString("error_name");
        int total = jsonObj.getInt("total");

        int total_meets = 0;

        if (error == 0) {
            JSONArray results = jsonObj.getJSONArray("results");


            for (int i = 0; i < results.length(); i++) {
                JSONObject Usuario = results.getJSONObject(i);

                int status = Usuario.getInt("status");
                String sender = Usuario.getString("sender");

                if(status == 0 && !sender.equals("me")){
                    total_meets++;
                }

            }

            if (PreferencesNorralix.getPermsMeetings(getApplicationContext())){
                PreferencesNorralix.setMeetingsNoRead(MapNorralixActivity.this,total_meets);
                if(MIGA_MEETINGS == 0){
                    PreferencesNorralix.setMeetingsNoReadMiga(MapNorralixActivity.this,total_meets);
                }else{
                    PreferencesNorralix.setMeetingsNoReadMiga(MapNorralixActivity.this,0);
                }
            }else{
                PreferencesNorralix.setMeetingsNoRead(MapNorralixActivity.this,0);
                PreferencesNorralix.setMeetingsNoReadMiga(MapNorralixActivity.this,0);
            }


            if (total_meets == 0) {
                textViewMeetings.setText("");
                if (meetingsPosition != -1)
                    bottomNavigation.setNotification(new AHNotification(), meetingsPosition);
            } else {
                textViewMeetings.setText("");
                textViewMeetings.setText("" + total_meets);
                if (meetingsPosition != -1) {
                    int finalTotal_meets = total_meets;
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            AHNotification notification = new AHNotification.Builder()
                                    .setText("" + finalTotal_meets)
                                    .setBackgroundColor(0xFFFF0000)
                                    .setTextColor(Color.WHITE)
                                    .build();

                            bottomNavigation.setNotification(notification, meetingsPosition);
                        }
                    },200);
                }
            }

            if(PreferencesNorralix.getMeetingsNoRead(MapNorralixActivity.this) == 0){
                if(PreferencesNorralix.getTotalNoRead(MapNorralixActivity.this) == 0){
                    MapNorralixActivity.toggle.setHomeAsUpIndicator(R.mipmap.ic_menu_drawer);
                }else{
                    MapNorralixActivity.toggle.setHomeAsUpIndicator(R.mipmap.ic_menu_drawer_noti);
                }
            }else{
                if(MIGA_MEETINGS == 0){
                    MapNorralixActivity.toggle.setHomeAsUpIndicator(R.mipmap.ic_menu_drawer_noti);
                }else{
                    if(PreferencesNorralix.getTotalNoRead(MapNorralixActivity.this) == 0){
                        MapNorralixActivity.toggle.setHomeAsUpIndicator(R.mipmap.ic_menu_drawer);
                    }else{
                        MapNorralixActivity.toggle.setHomeAsUpIndicator(R.mipmap.ic_menu_drawer_noti);
                    }
                }

            }
        }
    }

    private void getSpeedMeetingSessions() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://events-api.example/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (isFinishing())
                            return;

                        meeting_sessions_notis.clear();

                        try {
                            parseJSONgetSpeedMeetingSessions(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        getPendingMeetings1to1();

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                if (PreferencesNorralix.getMultiRol(getApplicationContext())){
                    params.put("action", "mm_get_sessions_multi");
                }else{
                    params.put("action", "mm_get_sessions");
                }
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getApplicationContext())));
                params.put("token", PreferencesNorralix.getToken(getApplicationContext()));
                return params;
            }
        };
        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);
    }

    private void parseJSONgetSpeedMeetingSessions(String response) throws JSONException {
        JSONObject jsonObj = new JSONObject(response);

        int error = jsonObj.getInt("error");
        String error_name = jsonObj.getString("error_name");

        if (error == 0) {

            SPSession object = null;
            JSONArray results = jsonObj.getJSONArray("results");

            for (int i = 0; i < results.length(); i++) {

                JSONObject Usuario = results.getJSONObject(i);
                object = new SPSession(Usuario,getApplicationContext());
                meeting_sessions_notis.add(object);

            }
        }
    }

    private void getPendingMeetings1to1() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, REGISTER_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (isFinishing())
                            return;

                        try {
                            parseJSONgetPendingMeetings1to1(response);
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
                Map<String, String> params = new HashMap<>();
                params.put("action", "mm_get_meetings");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getApplicationContext())));
                params.put("token", PreferencesNorralix.getToken(getApplicationContext()));
                params.put("os", "android");
                params.put("lang", Locale.getDefault().getLanguage());
                return params;
            }
        };
        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);
    }

    private void parseJSONgetPendingMeetings1to1(String response) throws JSONException {
        JSONObject jsonObj = new JSONObject(response);

        int error = jsonObj.getInt("error");

        int total_manage = 0,total_feedback = 0;

        for(SPSession session_notis : meeting_sessions_notis){
            session_notis.setNotisManage(0);
            session_notis.setNotisFeedback(0);
        }

        if (error == 0) {
            JSONArray results = jsonObj.getJSONArray("results");


            for (int i = 0; i < results.length(); i++) {
                JSONObject Usuario = results.getJSONObject(i);

                int status = Usuario.getInt("status");
                String sender = Usuario.getString("sender");
                int session_id = Usuario.getInt("session");

                if(status >= 4){// statuses from 4 up are handled as status 1
                    status = 1;
                }

                if(status == 0 && sender.equals("he")){//notifica peticiones siempre explicitar session
                    for (SPSession session_notis : meeting_sessions_notis){
                        if(session_notis.getType() == 0 && session_notis.getId() == session_id){
                            session_notis.setNotisManage(session_notis.getNotisManage()+1);
                            total_manage++;
                        }
                    }

                }

                if(status == 1) {//notifica feedback del otro attendee
                    String date = Usuario.getString("date");
                    String time_end = Usuario.getString("time_end");
                    int feedback = Usuario.getInt("feedback");
                    try {
                        String date_exp = date + " " + time_end;
                        String gotUTC_str = ParseLocalTime.changeDateToLocal(getApplicationContext(), date_exp);

                        Date gotUTCDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(gotUTC_str);
                        Date dateNow_cal = PreferencesApp.getServerDateDate(getApplicationContext());
                        if (dateNow_cal.after(gotUTCDate)){
                            //puedo pedir feedback
                            if(feedback == 0){
                                for (SPSession session_notis : meeting_sessions_notis){
                                    if(session_notis.getId() == session_id){
                                        session_notis.setNotisFeedback(session_notis.getNotisFeedback()+1);
                                        total_feedback++;
                                    }
                                }
                            }
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                }

            }
            // es menu 1to1
            if (!PreferencesNorralix.getPermsMeetings1to1(getApplicationContext())) {
                PreferencesNorralix.setMeetingsNoRead(MapNorralixActivity.this, 0);
                PreferencesNorralix.setMeetingsNoReadMiga(MapNorralixActivity.this, 0);
            }

            int total_meets = total_manage + total_feedback;

            if (total_meets == 0) {
                textViewMeetings1to1.setText("");
                if (meetings1to1Position != -1)
                    bottomNavigation.setNotification(new AHNotification(), meetings1to1Position);
            } else {
                textViewMeetings1to1.setText("");
                textViewMeetings1to1.setText("" + total_meets);
                if (meetings1to1Position != -1) {
                    int finalTotal_meets = total_meets;
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            AHNotification notification = new AHNotification.Builder()
                                    .setText("" + finalTotal_meets)
                                    .setBackgroundColor(0xFFFF0000)
                                    .setTextColor(Color.WHITE)
                                    .build();

                            bottomNavigation.setNotification(notification, meetings1to1Position);
                        }
                    },200);
                }
            }
            if (MIGA_MEETINGS_1TO1 == 0){
                PreferencesNorralix.setMeetingsNoRead(MapNorralixActivity.this, 0);
                PreferencesNorralix.setMeetingsNoReadMiga(MapNorralixActivity.this, 0);
            }

            if(PreferencesNorralix.getTotalNoRead(MapNorralixActivity.this) == 0){
                MapNorralixActivity.toggle.setHomeAsUpIndicator(R.mipmap.ic_menu_drawer);
            }else{
                MapNorralixActivity.toggle.setHomeAsUpIndicator(R.mipmap.ic_menu_drawer_noti);
            }

        }
    }

    public void getPollsNotSend() {

        if (eventDatabase == null) {
            return;
        }

        if (pollsNotSendDAOImplem != null) {
            ArrayList<PollNotSend> mPollsNotSend = pollsNotSendDAOImplem.selectPollsNotSend(eventDatabase);
            for (PollNotSend item : mPollsNotSend) {
                votePoll(item);
            }
        }
    }

    private void votePoll(final PollNotSend pollNotSend) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, REGISTER_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            parseJSONvotePoll(response,pollNotSend);
                        } catch (Exception e) {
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
                Map<String, String> params = new HashMap<>();
                params.put("action", "poll_vote");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getApplicationContext())));
                params.put("token", PreferencesNorralix.getToken(getApplicationContext()));
                params.put("poll", String.valueOf(pollNotSend.getPoll()));
                params.put("answer", String.valueOf(pollNotSend.getAnswer()));
                params.put("os", "android");
                params.put("lang",Locale.getDefault().getLanguage());
                return params;
            }
        };
        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);

    }
    private void parseJSONvotePoll(String response,PollNotSend pollNotSend) throws JSONException {
        JSONObject jsonObj = new JSONObject(response);

        int error = jsonObj.getInt("error");
        String error_name = jsonObj.getString("error_name");

        if(error == 0){
            pollNotSend.setSend(1);
            pollsNotSendDAOImplem.insert(pollNotSend,eventDatabase);
        }
    }

    public void getQAsNotSend() {

        if (eventDatabase == null) {
            return;
        }

        if (qaNativeNotSendDAOImplem != null) {
            ArrayList<QANotSend> qaNotSend = qaNativeNotSendDAOImplem.selectQasNotSend(eventDatabase);
            for (QANotSend item : qaNotSend) {
                sendQA(item);
            }
        }
    }

    private void sendQA(final QANotSend qaNotSend) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, REGISTER_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            parseJSONsendQA(response,qaNotSend);
                        } catch (Exception e) {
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
                Map<String, String> params = new HashMap<>();
                params.put("action", "qa_add");
                params.put("token", PreferencesNorralix.getToken(getApplicationContext()));
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getApplicationContext())));
                params.put("question", qaNotSend.getQuestion());
                params.put("name", qaNotSend.getName());
                params.put("anonymous", String.valueOf(qaNotSend.getAnonymous()));
                params.put("screen", String.valueOf(qaNotSend.getScreen()));
                params.put("session", String.valueOf(qaNotSend.getScreen()));
                params.put("os", "android");
                params.put("lang", Locale.getDefault().getLanguage());
                return params;
            }
        };
        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);

    }
    private void parseJSONsendQA(String response,QANotSend qaNotSend) throws JSONException {
        JSONObject jsonObj = new JSONObject(response);

        int error = jsonObj.getInt("error");
        String error_name = jsonObj.getString("error_name");

        if(error == 0 || error == 5){
            qaNotSend.setSend(1);
            qaNativeNotSendDAOImplem.insert(qaNotSend,eventDatabase);
        }
    }

    private void setUserOnline() {

        if (meetmap.getUnique_login() != 1)
            return;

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
                }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();

                params.put("action", "set_online");
                params.put("token", PreferencesNorralix.getToken(getApplicationContext()));
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getApplicationContext())));
                params.put("os", "android");

                return params;
            }
        };
        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);

    }

    private ArrayList<Message> messagesBroadcast = new ArrayList<>();
    private void getMessagesUser() {

        if (!PreferencesNorralix.getPermsMessages(getApplicationContext())){
            return;
        }
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://events-api.example/api/chat.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (isFinishing())
                            return;

                        new AsyncLoadMessages().execute(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();

                params.put("action", "chat_get_my_messages");
                params.put("token", tokenShared);
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getApplicationContext())));
                params.put("last", PreferencesNorralix.getMessagesLastID(getApplicationContext()) + "");
                params.put("os", "android");
                params.put("lang", Locale.getDefault().getLanguage());
                return params;
            }

        };
        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);

    }

    private void parseJSONgetMessagesUser(String response) throws JSONException {
        JSONObject jsonObj = new JSONObject(response);

        int error = jsonObj.getInt("error");
        String error_name = jsonObj.getString("error_name");
        int total = jsonObj.getInt("total");
        int utc = jsonObj.getInt("utc");
        Message message = null;
        messagesBroadcast.clear();

        if (error == 0) {

            JSONArray results = jsonObj.getJSONArray("results");

            for (int i = 0; i < total; i++) {
                JSONObject Usuario = results.getJSONObject(i);
                message = new Message();
                int id = Usuario.getInt("id");
                int chat_to = Usuario.getInt("chat_to");
                String sender = Usuario.getString("sender");
                String message_str = Usuario.getString("message");
                String date_server = Usuario.getString("date_server");
                int readed = Usuario.getInt("readed");

                message.setId(id);
                message.setChat_to(chat_to);
                message.setSender(sender);
                message.setMessage(message_str);
                message.setDate(date_server);
                message.setReaded(readed);
                message.setUtc(utc);
                message.setUser_chat(Integer.parseInt(PreferencesNorralix.getId(getApplicationContext())));

                int types = Usuario.getInt("type");
                String file = Usuario.getString("file");
                message.setType(types);
                message.setFile(file);

                if (message.getId() > PreferencesNorralix.getMessagesLastID(getApplicationContext())) {
                    PreferencesNorralix.setMessagesLastID(getApplicationContext(), message.getId());
                }
                messagesDAOImplem.insert(message, eventDatabase);
                messagesBroadcast.add(message);
            }
        }
    }

    private void ChangeColor(int color) {
        if (getSupportActionBar() != null)
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(color));
    }


    public void changeEvent(View view) {
        PreferencesNorralix.setIdEvent(0, MapNorralixActivity.this);

        PreferencesNorralix.setMessage("", MapNorralixActivity.this);

        PreferencesNorralix.setNotisNoRead(MapNorralixActivity.this, 0);
        PreferencesNorralix.setBoardsNoRead(MapNorralixActivity.this, 0);
        PreferencesNorralix.setMessagesNoRead(MapNorralixActivity.this, 0);
        PreferencesNorralix.setNewAtteCount(0, MapNorralixActivity.this);
        PreferencesNorralix.setMeetingsNoRead(MapNorralixActivity.this, 0);

        PreferencesNorralix.setNotisNoReadMiga(MapNorralixActivity.this, 0);
        PreferencesNorralix.setBoardsNoReadMiga(MapNorralixActivity.this, 0);
        PreferencesNorralix.setMessagesNoReadMiga(MapNorralixActivity.this, 0);
        PreferencesNorralix.setNewAtteCountMiga(0, MapNorralixActivity.this);
        PreferencesNorralix.setMeetingsNoReadMiga(MapNorralixActivity.this, 0);

        PreferencesNorralix.setFirstTimeNotis(0, MapNorralixActivity.this);

        messagesPosition = -1;
        explorePosition  = -1;
        notificationPosition = -1;
        meetingsPosition  = -1;
        meetings1to1Position = -1;
        boardPosition  = -1;

        MIGA_MESSAGE = 0;
        MIGA_EXPLORE = 0;
        MIGA_NOTIS = 0;
        MIGA_MEETINGS = 0;
        MIGA_BOARDS= 0;
        MIGA_MEETINGS_1TO1 = 0;
        EventDatabase.mInstance = null;

        SocketInstance.disconnect();

        if (PreferencesNorralix.getEventType(getApplicationContext()) == 1) {
            startActivity(new Intent(getApplicationContext(), EventsActivity.class));
            finish();
        } else if (PreferencesNorralix.getEventType(getApplicationContext()) == 2) {
            startActivity(new Intent(getApplicationContext(), EventsBoxActivity.class));
            finish();
        }
    }
}
