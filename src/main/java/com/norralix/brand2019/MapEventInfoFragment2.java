/*
 * Shows the details of one event read from a local database: title, date and time range, HTML
 * description, web and social links, a list of map points on a Google map, and a list of blank
 * pages that each open in their own activity. onCreateView loads the Meetmap record for the event
 * id kept in preferences, fills every view from it, requests the map asynchronously and finally
 * calls setAddress so the first point becomes the current one. The infoCellAux field carries the
 * chosen point between setAddress, the location dialog, the zoom button and moveGoogleMaps, while
 * markerList holds the markers that onMapReady creates and moveGoogleMaps replaces on each move.
 * The options menu can add the event to a calendar app or join the event's Wi-Fi network, which
 * registers a broadcast receiver that onDestroy unregisters.
 */
package com.norralix.brand2019;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Geocoder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.norralix.brand2019.CustomView.SimpleDividerItemDecoration;
import com.norralix.brand2019.CustomView.WorkaroundMapFragment;
import com.norralix.brand2019.adapter.BlankPageAdapter;
import com.norralix.brand2019.adapter.EventInfoAdapter;
import com.norralix.brand2019.api.ParseLocalTime;
import com.norralix.brand2019.api.PreferencesApp;
import com.norralix.brand2019.api.PreferencesNorralix;
import com.norralix.brand2019.dao.BlankPageDAOImplem;
import com.norralix.brand2019.dao.DAOFactory;
import com.norralix.brand2019.dao.EventsDAOImplem;
import com.norralix.brand2019.dao.MeetmapDAOImplem;
import com.norralix.brand2019.model.BlankPage;
import com.norralix.brand2019.model.InfoCell;
import com.norralix.brand2019.model.MapPoint;
import com.norralix.brand2019.model.Meetmap;
import com.norralix.brand2019.sqlite.EventDatabase;
import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Implements OnMapReadyCallback so that getMapAsync(this) in onCreateView ends in onMapReady once
 * the map is ready.
 */
public class MapEventInfoFragment2 extends Fragment implements OnMapReadyCallback, ActivityCompat.OnRequestPermissionsResultCallback{

    /**
     * Single database handle from EventDatabase.getInstance, passed to every DAO query in this
     * fragment.
     */
    private EventDatabase eventDatabase;
    private MeetmapDAOImplem meetmapDAOImplem;
    private EventsDAOImplem eventsDAOImplem;
    private BlankPageDAOImplem blankPageDAOImplem;
    /**
     * Creates the three DAOs once in onCreateView; they are not rebuilt afterwards.
     */
    private DAOFactory daoFactory;

    private ImageView logo_event, image_zoom, arrowLocation, arrowDown, web, youtube, linkedin, twitter, facebook, instagram;
    private TextView title_location, street_location, desc, day, date;
    /**
     * Stays null until onMapReady runs, so the zoom button and the dialog's select button check it
     * before moving the camera.
     */
    private GoogleMap map;
    private LinearLayout info_date_layout, pointsLayout, mapLayout;
    private View separatorDesc, separatorLocation, separatorSocial;

    private RecyclerView recyclerViewBlankPage;
    private LinearLayoutManager layoutManagerBlankPage;

    //Lista de Pontos
    private EventInfoAdapter eventInfoAdapter;
    /**
     * One InfoCell per map point, in the event's point order, with ids starting at 1; it decides
     * which location views are shown and feeds the selection dialog's adapter.
     */
    private ArrayList<InfoCell> infoCellArrayList;
    /**
     * The point that is current for the camera and the location labels: setAddress sets it to the
     * first point, a tap in the selection dialog replaces it, and moveGoogleMaps reads its
     * coordinates. It stays null when the event has no points, and in that case the zoom button
     * gets no listener.
     */
    private InfoCell infoCellAux;
    private BlankPageAdapter blankPageAdapter;
    private ArrayList<BlankPage> blankPageArrayList;

    /**
     * Loaded in onCreateView; the menu callbacks, click handlers and onMapReady all dereference it
     * without a null check.
     */
    private Meetmap meetmap;

    /**
     * Markers currently on the map: onMapReady fills it, and moveGoogleMaps swaps every entry for
     * a freshly added marker.
     */
    private List<Marker> markerList = new ArrayList<Marker>();

    private WorkaroundMapFragment mapFragment;

    private final int REQUEST_READ_PHONE_STATE = 1;

    /**
     * Keeps mReceiver from being registered twice by repeated Wi-Fi taps, and keeps onDestroy from
     * unregistering a receiver that was never registered.
     */
    private boolean receiverRegistered = false;

    /**
     * Enabling the options menu here is what makes the framework call onPrepareOptionsMenu and
     * onOptionsItemSelected on this fragment.
     */
    @Override
    public void onAttach(@NonNull final Activity activity) {
        super.onAttach(activity);
        setHasOptionsMenu(true);
    }

    @Override
    public void onPrepareOptionsMenu(@NonNull final Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Clearing first stops items from piling up, because this runs again each time the menu is
        // prepared.
        menu.clear();
        getActivity().getMenuInflater().inflate(R.menu.menu_event_info, menu);

        // The Wi-Fi item is shown only when the event has a non-empty network name; a null name
        // would throw here.
        if (!meetmap.getWifi_name().equals("")){
            menu.findItem(R.id.item_info_wifi).setVisible(true);
        }else{
            menu.findItem(R.id.item_info_wifi).setVisible(false);
        }
    }

    /**
     * Wraps a Date in a Calendar set to the device's default time zone, the same zone
     * SimpleDateFormat used when it parsed the date.
     */
    public static Calendar toCalendar(Date date){
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        return cal;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // handle item selection
        int id = item.getItemId();
        // Builds a calendar insert intent from the event's local start and end strings.
        if (id == R.id.item_info_add_calendar)
        {
            eventsDAOImplem.selectEventById(eventDatabase, Integer.valueOf(PreferencesNorralix.getId(getContext())));
            // Both calendars start at the current time and keep it if parsing fails, so a
            // malformed date string opens the editor with begin and end both set to now.
            Calendar beginTime  = Calendar.getInstance();
            Calendar endTime = Calendar.getInstance();
            Date date1, date2;
            // The pattern needs the full year-month-day, a space, then hours:minutes:seconds; a
            // string that lacks the seconds throws ParseException, which leaves the defaults in
            // place.
            SimpleDateFormat dates = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

            String arrInfoEventDay = meetmap.getDateStartLocal(getActivity());
            String arrInfoEventDay2 = meetmap.getDateEndLocal(getActivity());
            try {
                date1 = dates.parse(arrInfoEventDay);
                date2 = dates.parse(arrInfoEventDay2);
                beginTime = toCalendar(date1);
                endTime = toCalendar(date2);

            } catch (ParseException e) {
                e.printStackTrace();
            }

            // ACTION_EDIT with the calendar event MIME type opens a calendar app's editor
            // prefilled with these extras, and the user confirms the event there.
            Intent intent = new Intent(Intent.ACTION_EDIT);
            intent.setType("vnd.android.cursor.item/event");
            intent.putExtra(CalendarContract.Events.TITLE, meetmap.getTitle());
            // The stored description is HTML, so it is turned into plain text before it goes into
            // the calendar field.
            intent.putExtra(CalendarContract.Events.DESCRIPTION, Html.fromHtml(meetmap.getDescription()).toString());
            intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, beginTime.getTimeInMillis());
            intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, endTime.getTimeInMillis());
            intent.putExtra(CalendarContract.EXTRA_EVENT_ALL_DAY, false);

            // The location is set only when at least one map point exists, and then it is taken
            // from the first point's address.
            if (meetmap.mapPointArrayList().size() != 0) {
                intent.putExtra(CalendarContract.Events.EVENT_LOCATION, meetmap.mapPointArrayList().get(0).getAddress());
            }

            startActivity(intent);
        }else if (id == R.id.item_info_wifi){
            connectToWifi();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Does nothing when Wi-Fi is already connected. Otherwise it turns on the radio if needed,
     * adds a WPA network built from the event's name and password, and switches to it.
     */
    public void connectToWifi(){
        if (!isConnectedViaWifi()){
            String networkSSID = meetmap.getWifi_name();
            String networkPass = meetmap.getWifi_pass();

            WifiManager wifiManager  = (WifiManager) getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if(!wifiManager.isWifiEnabled())
            {
                wifiManager.setWifiEnabled(true);
            }
            WifiConfiguration conf = new WifiConfiguration();

            // WifiConfiguration expects a plain-text SSID and key wrapped in double quotes, so a
            // network named Hall is stored as the six characters "Hall".
            conf.SSID = String.format("\"%s\"", networkSSID);
            conf.preSharedKey = String.format("\"%s\"", networkPass);

            // addNetwork returns the id that enableNetwork then needs. Passing true there tells
            // the system to disable the other saved networks so this one is chosen, and the
            // disconnect and reconnect calls around it force a new association.
            int netID = wifiManager.addNetwork(conf);
            wifiManager.disconnect();
            wifiManager.enableNetwork(netID, true);
            wifiManager.reconnect();

            // WIFI_STATE_CHANGED_ACTION reports the Wi-Fi radio turning on or off, not whether the
            // device joined this particular network.
            IntentFilter intentFilter = new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION);

            if (!receiverRegistered) {
                getActivity().registerReceiver(mReceiver, intentFilter);
                receiverRegistered = true;
            }
        }
    }

    /**
     * Reacts to Wi-Fi radio state broadcasts while registered. The ENABLED state shows the success
     * toast and the DISABLED state shows the failure toast; the enabling, disabling and unknown
     * states are only logged. The default of 0 equals WIFI_STATE_DISABLING, so a broadcast without
     * the extra shows no toast.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context arg0, Intent arg1)
        {
            String action = arg1.getAction();
            switch(action)
            {
                case WifiManager.WIFI_STATE_CHANGED_ACTION:
                    // obtem o estado da rede
                    int wifiStateExtra = arg1.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0);
                    Log.e("checkwifistatus", "connectToWifi: "+wifiStateExtra);
                    if(wifiStateExtra ==WifiManager.WIFI_STATE_ENABLED)
                    {
                        Toast.makeText(arg0, getContext().getResources().getString(R.string.connected_success), Toast.LENGTH_SHORT).show();
                    }else if (wifiStateExtra ==WifiManager.WIFI_STATE_DISABLED){
                        Toast.makeText(arg0, getContext().getResources().getString(R.string.conntected_fail), Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }
    };

    /**
     * Returns true only when the Wi-Fi network type reports connected; connectToWifi uses it to
     * skip setup when the device is already on Wi-Fi.
     */
    private boolean isConnectedViaWifi() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return networkInfo.isConnected();
    }

    /**
     * Order matters here: views are bound first, then the DAOs are created and meetmap is loaded
     * before any code reads it. The map is requested after that, the point list is built, and
     * setAddress runs last so infoCellAux is set before any click can reach it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_map_event_info2, container, false);

        logo_event = view.findViewById(R.id.info_logo);

        info_date_layout = view.findViewById(R.id.info_date_layout);
        day = view.findViewById(R.id.info_day);
        date = view.findViewById(R.id.info_date);
        title_location = view.findViewById(R.id.event_info_title_location);
        street_location = view.findViewById(R.id.event_info_desc_location);
        arrowLocation = view.findViewById(R.id.info_arrow_location);
        desc = view.findViewById(R.id.info_desc);
        pointsLayout = view.findViewById(R.id.event_info_points_layout);
        image_zoom = view.findViewById(R.id.info_image_zoom);
        web = view.findViewById(R.id.event_info_web);
        youtube = view.findViewById(R.id.event_info_youtube);
        twitter = view.findViewById(R.id.event_info_twitter);
        facebook = view.findViewById(R.id.event_info_facebook);
        instagram = view.findViewById(R.id.event_info_instagram);
        linkedin = view.findViewById(R.id.event_info_linkedin);
        arrowDown = view.findViewById(R.id.info_down_arrow);
        separatorSocial = view.findViewById(R.id.separator_socialmedia);
        separatorDesc = view.findViewById(R.id.separator_desc);
        separatorLocation = view.findViewById(R.id.separator_location);
        mapLayout = view.findViewById(R.id.layout_info_map);

        //Banco
        eventDatabase = EventDatabase.getInstance(getActivity());
        daoFactory = new DAOFactory();
        meetmapDAOImplem = daoFactory.createMeetmapDAO();
        blankPageDAOImplem = daoFactory.createBlankPageDAOImplem();
        eventsDAOImplem = daoFactory.createEventsDAOImplem();

        // Everything below assumes this lookup by the preferences event id returned a record.
        meetmap = meetmapDAOImplem.selectMeetmapById(eventDatabase, PreferencesNorralix.getIdEvent(getActivity()));

        getActivity().setTitle(meetmap.getTitle());

        // Each local date string is split on its first space, so index 0 is the day part and index
        // 1 the time part.
        String[] arrInfoEventDay = meetmap.getDateStartLocal(getActivity()).split(" ");
        String[] arrInfoEventDay2 = meetmap.getDateEndLocal(getActivity()).split(" ");

        // When both parts share the same day text, for example start at 09:00:00 and end at
        // 17:00:00 on one day, a single styled date is shown; otherwise both styled dates are
        // joined with " - ".
        if (arrInfoEventDay[0].equals(arrInfoEventDay2[0])){
            day.setText(ParseLocalTime.getStyleDateYear(meetmap.getDateStartLocal(getActivity())));
        }else{
            day.setText(ParseLocalTime.getStyleDateYear(meetmap.getDateStartLocal(getActivity()))+" - "+ParseLocalTime.getStyleDateYear(meetmap.getDateEndLocal(getActivity())));
        }

        // This compares the full strings, so a single hour is shown only when start and end are
        // exactly equal; the same-day case above still shows two hours separated by " - ".
        if (meetmap.getDateStartLocal(getActivity()).equals(meetmap.getDateEndLocal(getActivity()))){
            date.setText(ParseLocalTime.parseHour(meetmap.getDateStartLocal(getActivity())));
        }else{
            date.setText(ParseLocalTime.parseHour(meetmap.getDateStartLocal(getActivity()))+" - "+ParseLocalTime.parseHour(meetmap.getDateEndLocal(getActivity())));
        }

        PreferencesApp.showDateTooltip(date, getActivity());

        // The event whose id matches the hub event id in preferences hides its date block and
        // shows its colour logo, but only if a logo URL exists. Every other event shows the date
        // block and hides the logo.
        if (meetmap.getId() == (PreferencesNorralix.getHubEvent(getActivity()))){
            info_date_layout.setVisibility(View.GONE);

            if (meetmap.getLogo_color().equals("")){
                logo_event.setVisibility(View.GONE);
            }else{
                logo_event.setVisibility(View.VISIBLE);
                Picasso.get().load(meetmap.getLogo_color()).into(logo_event);
            }
        }else{
            info_date_layout.setVisibility(View.VISIBLE);
            logo_event.setVisibility(View.GONE);
        }

        final NestedScrollView scroll = view.findViewById(R.id.layoutDetailInfomap);
        ImageView imagetrans = view.findViewById(R.id.imagetrans);
        // This transparent image sits over the map. On DOWN and MOVE it stops the NestedScrollView
        // from taking the gesture and returns false so the touch reaches the map underneath. On UP
        // it gives scrolling back and consumes the event.
        imagetrans.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        // Disallow ScrollView to intercept touch events.
                        scroll.requestDisallowInterceptTouchEvent(true);
                        // Disable touch on transparent view
                        return false;

                    case MotionEvent.ACTION_UP:
                        // Allow ScrollView to intercept touch events.
                        scroll.requestDisallowInterceptTouchEvent(false);
                        return true;

                    case MotionEvent.ACTION_MOVE:
                        scroll.requestDisallowInterceptTouchEvent(true);
                        return false;

                    // Other actions, such as cancel, are consumed without changing the scroll
                    // view's intercept flag.
                    default:
                        return true;
                }
            }
        });

        // The web icon is hidden when there is no URL; its click listener is still attached below,
        // but a gone view receives no clicks.
        if (meetmap.getWeb().equals("")){
            web.setVisibility(View.GONE);
        }

        // With no description, the text view, its separator and the down arrow are all hidden.
        if (meetmap.getDescription().equals("")){
            desc.setVisibility(View.GONE);
            separatorDesc.setVisibility(View.GONE);
            arrowDown.setVisibility(View.GONE);
        }else{
            // The flagged fromHtml overload exists only from API 24; older devices use the
            // one-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                desc.setText(Html.fromHtml(meetmap.getDescription(), Html.FROM_HTML_MODE_COMPACT));
            } else {
                desc.setText(Html.fromHtml(meetmap.getDescription()));
            }

            desc.setMovementMethod(LinkMovementMethod.getInstance());
            // The parsed description is kept in the text view but hidden; the description is shown
            // in the WebView card below instead.
            desc.setVisibility(View.GONE);

            final WebView descHtml = view.findViewById(R.id.event_info_desc_webview);
            final CardView descCardView = view.findViewById(R.id.event_info_desc_cardview);
            if (meetmap.getDescription().equals("")){
                descCardView.setVisibility(View.GONE);
            }else{
                descCardView.setVisibility(View.VISIBLE);
                descHtml.setScrollbarFadingEnabled(true);
                descHtml.setVerticalScrollBarEnabled(false);

                // JavaScript and DOM storage are enabled for the description page, and every form
                // of file access is turned off.
                WebSettings webSettings = descHtml.getSettings();
                webSettings.setJavaScriptEnabled(true);
                webSettings.setDomStorageEnabled(true);
                webSettings.setLoadsImagesAutomatically(true);
                webSettings.setAllowFileAccess(false);
                webSettings.setAllowFileAccessFromFileURLs(false);
                webSettings.setAllowUniversalAccessFromFileURLs(false);
                // The title is escaped before it goes into the title tag, while the description is
                // inserted into the white body as raw HTML so that its markup renders.
                String page = "<!DOCTYPE html><html><head><title>"+Html.escapeHtml(meetmap.getTitle())+"</title></head><body style=\"background-color:white;\" >"+meetmap.getDescription()+"</body></html>";
                // With a null base URL, the page loads as about:blank, so relative links and
                // images in the description have no base to resolve against.
                descHtml.loadDataWithBaseURL(null, page, "text/html", "utf-8", null);
            }

            // The arrow ends up hidden whether or not a description exists.
            arrowDown.setVisibility(View.GONE);
        }

        // Opens the event's web URL through PreferencesApp.openUrl with the activity as context.
        web.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PreferencesApp.openUrl(meetmap.getWeb(), getActivity());
            }
        });

        //Check Redes sociais ---------------------------------------------------------

        if (meetmap.getUrlFacebook().equals("")){
            facebook.setVisibility(View.GONE);
        }else{
            // Every social network follows the same pattern: an empty URL hides its icon,
            // otherwise the icon is shown and a click passes the URL to openLink, which ignores
            // the network name.
            facebook.setVisibility(View.VISIBLE);
            facebook.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    openLink(meetmap.getUrlFacebook(), "facebook");
                }
            });
        }

        if (meetmap.getUrlLinkedin().equals("")){
            linkedin.setVisibility(View.GONE);
        }else{
            linkedin.setVisibility(View.VISIBLE);
            linkedin.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    openLink(meetmap.getUrlLinkedin(), "linkedin");
                }
            });
        }

        if (meetmap.getUrlTwitter().equals("")){
            twitter.setVisibility(View.GONE);
        }else{
            twitter.setVisibility(View.VISIBLE);
            twitter.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    openLink(meetmap.getUrlTwitter(), "twitter");
                }
            });
        }

        if (meetmap.getUrlInstagram().equals("")){
            instagram.setVisibility(View.GONE);
        }else{
            instagram.setVisibility(View.VISIBLE);
            instagram.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    openLink(meetmap.getUrlInstagram(), "instagram");
                }
            });
        }

        if (meetmap.getUrlYoutube().equals("")){
            youtube.setVisibility(View.GONE);
        }else{
            youtube.setVisibility(View.VISIBLE);
            youtube.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    openLink(meetmap.getUrlYoutube(), "youtube");
                }
            });
        }

        //Maps ------------------------------------------------------------------
        mapFragment = ((WorkaroundMapFragment) getChildFragmentManager()
                .findFragmentById(R.id.info_map));
        // The callback arrives later, in onMapReady; until then map is null and no markers exist.
        mapFragment.getMapAsync(this);

        ((WorkaroundMapFragment) getChildFragmentManager().findFragmentById(R.id.info_map)).setListener(new WorkaroundMapFragment.OnTouchListener() {

            @Override
            public void onTouch() {

            }

        });

        // Ids start at 1, so a real point never has id 0; the dialog's select button uses this to
        // tell that a cell is set.
        infoCellArrayList = new ArrayList<>();

        for (int i = 0; i < meetmap.mapPointArrayList().size(); i++) {
            MapPoint tmp = meetmap.mapPointArrayList().get(i);
            // This local shadows the infoCellAux field, so building the list leaves the field
            // untouched; setAddress sets the field afterwards.
            InfoCell infoCellAux = new InfoCell();
            infoCellAux.setId(i + 1);
            infoCellAux.setTitle(tmp.getName());
            infoCellAux.setValue(tmp.getAddress());
            infoCellAux.setLat(tmp.getLat());
            infoCellAux.setLng(tmp.getLng());
            infoCellArrayList.add(infoCellAux);
        }

        // With no points, the whole location section, its separator and the map are hidden, and no
        // click handlers are attached.
        if (infoCellArrayList.size() == 0){
            pointsLayout.setVisibility(View.GONE);
            separatorLocation.setVisibility(View.GONE);
            mapLayout.setVisibility(View.GONE);
        }else{
            // A single point gives the user nothing to choose, so the arrow that suggests a choice
            // is hidden.
            if (infoCellArrayList.size() == 1){
                arrowLocation.setVisibility(View.GONE);
            }else{
                arrowLocation.setVisibility(View.VISIBLE);
            }

            // With one point, a tap simply rewrites the labels from that point; with more than one
            // point, it opens the selection dialog.
            pointsLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (infoCellArrayList.size() == 1){
                        MapPoint tmp = meetmap.mapPointArrayList().get(0);
                        title_location.setText(tmp.getName());
                        street_location.setText(tmp.getAddress());
                    }else{
                        selectPoint();
                    }
                }
            });

            // The zoom button is tinted with the event colour at 80% opacity. A click passes zoom
            // 1 to moveGoogleMaps, which centres the camera on the current point at zoom level 15.
            image_zoom.setColorFilter(PreferencesNorralix.getColor(getContext()));
            image_zoom.setAlpha(0.8f);
            image_zoom.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    if (map != null) {
                        moveGoogleMaps(infoCellAux.getValue(), infoCellAux.getLat(), infoCellAux.getLng(), map, true, 1);
                    }
                }
            });
        }

        blankPageArrayList = new ArrayList<>();
        // Copies the DAO's result into the list the adapter holds, so the adapter renders these
        // pages.
        blankPageArrayList.addAll(blankPageDAOImplem.selectBlankPages(eventDatabase, 1));

        recyclerViewBlankPage = view.findViewById(R.id.recycler_event_blank_pages);
        layoutManagerBlankPage = new LinearLayoutManager(getActivity());

        // Tapping a page starts BlankPageEmbedActivity with the whole BlankPage under the extra
        // key "page".
        blankPageAdapter = new BlankPageAdapter(getActivity(), blankPageArrayList, new BlankPageAdapter.OnItemClickListener() {
            public void onItemClick(final BlankPage blankPage) {
                Intent intentEmbed = new Intent(getActivity(), BlankPageEmbedActivity.class);
                intentEmbed.putExtra("page", blankPage);
                startActivity(intentEmbed);
            }
        });

        recyclerViewBlankPage.setAdapter(blankPageAdapter);
        recyclerViewBlankPage.setLayoutManager(layoutManagerBlankPage);
        recyclerViewBlankPage.addItemDecoration(new SimpleDividerItemDecoration(getActivity()));
        // Turning off nested scrolling lets the list scroll with the outer NestedScrollView
        // instead of on its own.
        recyclerViewBlankPage.setNestedScrollingEnabled(false);
        blankPageAdapter.notifyDataSetChanged();

        // The separator above the blank pages is hidden when there are none.
        if (blankPageArrayList.size() == 0){
            separatorSocial.setVisibility(View.GONE);
        }
        // Makes the first point current and shows it in the labels before the view is returned.
        setAddress();
        return view;
    }

    /**
     * Runs only when points exist. It fills the labels from the first point and stores a new
     * InfoCell with id 1 as the current point. That cell is a separate object from the list's
     * first cell, but it has the same id, so the dialog's id checks treat them as the same point.
     */
    public void setAddress(){
        if (infoCellArrayList.size() > 0) {
            MapPoint tmp = meetmap.mapPointArrayList().get(0);
            title_location.setText(tmp.getName());
            street_location.setText(tmp.getAddress());
            InfoCell infoCellAux = new InfoCell();
            infoCellAux.setId(1);
            infoCellAux.setTitle(tmp.getName());
            infoCellAux.setValue(tmp.getAddress());
            infoCellAux.setLat(tmp.getLat());
            infoCellAux.setLng(tmp.getLng());

            this.infoCellAux = infoCellAux;
        }
    }

    /**
     * Reuses the meeting slot dialog layout as a point picker: the progress bar, the no-slots text
     * and the time row are hidden, and the title reads "locations". The dialog cannot be
     * cancelled, so it closes only through its two buttons.
     */
    public void selectPoint(){
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dialog_meeting_choose_date_slots, null);

        dialogBuilder.setView(view);
        dialogBuilder.setCancelable(false);

        final AlertDialog alertDialog = dialogBuilder.create();

        RecyclerView recyclerSlots = view.findViewById(R.id.dialog_meeting_recycler_slots);
        recyclerSlots.setVisibility(View.VISIBLE);

        TextView title_choose_slot = view.findViewById(R.id.title_choose_slots);
        TextView dialog_meeting_time = view.findViewById(R.id.dialog_meeting_time);
        TextView dialog_meeting_select_button = view.findViewById(R.id.dialog_meeting_select_button);
        TextView dialog_meeting_cancel_button = view.findViewById(R.id.dialog_meeting_cancel_button);
        TextView no_slots = view.findViewById(R.id.no_slots);
        ProgressBar progressBar = view.findViewById(R.id.progress_bar_meetings);

        progressBar.setVisibility(View.GONE);
        no_slots.setVisibility(View.GONE);
        dialog_meeting_time.setVisibility(View.GONE);
        title_choose_slot.setText(getString(R.string.locations));

        dialog_meeting_cancel_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        // Select applies the current point: passing zoom 0 frames all markers and turns the chosen
        // marker red, then the labels are updated. Nothing moves until the map is ready, and if no
        // cell was tapped the earlier current point is applied again.
        dialog_meeting_select_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (infoCellAux.getId() != 0 && map != null) {
                    moveGoogleMaps(infoCellAux.getValue(), infoCellAux.getLat(), infoCellAux.getLng(), map, true, 0);
                    title_location.setText(infoCellAux.getTitle());
                    street_location.setText(infoCellAux.getValue());
                }
                alertDialog.dismiss();
            }
        });

        // A tap makes the cell current straight away, before Select is pressed. So Cancel closes
        // the dialog but leaves the tapped cell current, and the zoom button then targets it. The
        // selected flags live on the shared list, so they carry over to the next time the dialog
        // opens.
        eventInfoAdapter = new EventInfoAdapter(infoCellArrayList, getActivity(), new EventInfoAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(final InfoCell infoCell) {
                infoCellAux = infoCell;

                // Exactly the cell whose id matches gets selected = 1, and every other cell is
                // reset to 0.
                for (InfoCell d : infoCellArrayList) {
                    if (d.getId() == infoCellAux.getId()) {
                        d.setSelected(1);
                    } else {
                        d.setSelected(0);
                    }
                }
                eventInfoAdapter.notifyDataSetChanged();
            }
        });

        recyclerSlots.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerSlots.setAdapter(eventInfoAdapter);
        recyclerSlots.setNestedScrollingEnabled(false);

        alertDialog.show();
    }

    /**
     * Stores the map and then returns before adding any markers when no Geocoder backend is
     * present or the event has no points.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;

        if (!Geocoder.isPresent() || meetmap.mapPointArrayList().size()<= 0) {
            return;
        }

        for (int i = 0; i < meetmap.mapPointArrayList().size(); i++){
            Marker markerg;

            MapPoint tmp = meetmap.mapPointArrayList().get(i);
            MarkerOptions markerOptions = new MarkerOptions();

            LatLng l = new LatLng(tmp.getLat(), tmp.getLng());
            // The first point gets a red marker and the others get azure ones; every marker shares
            // the event's location as snippet and its address as title.
            if (i == 0){
                markerOptions.position(l)
                        .snippet(meetmap.getLocation())
                        .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED))
                        .title(meetmap.getAddress());
                markerg = googleMap.addMarker(markerOptions);
                // Google Maps shows one info window at a time, so after the loop only the last
                // marker's window stays open.
                markerg.showInfoWindow();

            } else {
                markerOptions.position(l)
                        .snippet(meetmap.getLocation())
                        .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_AZURE))
                        .title(meetmap.getAddress());
                markerg = googleMap.addMarker(markerOptions);
                markerg.showInfoWindow();
            }

            markerList.add(markerg);
        }

        // With several points the camera fits every marker inside a box as wide as the screen and
        // 250 px tall, with no padding; a single point is centred at zoom 15 instead.
        if (meetmap.mapPointArrayList().size() > 1) {

            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            for (Marker marker : markerList) {
                builder.include(marker.getPosition());
            }
            LatLngBounds bounds = builder.build();

            int width = getResources().getDisplayMetrics().widthPixels;
            int height = getResources().getDisplayMetrics().heightPixels;
            googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, width, 250, 0));

        }else if (meetmap.mapPointArrayList().size() == 1){
            MapPoint tmp = meetmap.mapPointArrayList().get(0);
            // setando um zoom de 15
            googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(tmp.getLat(), tmp.getLng()), 15));
        }
    }

    /**
     * The zoom argument chooses the camera mode: 1 centres on the given coordinates at zoom 15,
     * and any other value frames all markers in a box as wide as the screen and 200 px tall. After
     * the camera move, every marker is recreated with its colour based on the given coordinates.
     */
    public void moveGoogleMaps(String name, double latitude, double longitude, GoogleMap googleMap, boolean animate, int zoom){
        LatLng l = new LatLng(latitude, longitude);

        if (zoom == 1) {
            // setando um zoom de 15
            if (animate) {
                googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(l, 15));
            } else {
                googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(l, 15));
            }
        }else if (!markerList.isEmpty()){
            // When zoom is not 1 the camera fits all markers instead. An empty markerList is
            // skipped, since LatLngBounds.Builder.build() throws when nothing was
            // included.
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            for (Marker marker : markerList) {
                builder.include(marker.getPosition());
            }
            LatLngBounds bounds = builder.build();

            int width = getResources().getDisplayMetrics().widthPixels;
            int height = getResources().getDisplayMetrics().heightPixels;
            googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, width, 200, 0));

        }

        final LatLng last = new LatLng(infoCellAux.getLat(), infoCellAux.getLng());
        Marker markerg;

        // Recreate the markers: the selected position in red, the rest in azure
        List<Marker> listMarker = new ArrayList<>();
        for (final Marker marker : markerList) {

            // The match uses exact == on both coordinates, so it relies on the same doubles the
            // marker was built from; points that share coordinates all turn red.
            if (marker.getPosition().latitude == l.latitude && marker.getPosition().longitude == l.longitude) {

                // Each old marker is removed from the map before its replacement is added, so the
                // map never shows two markers for one point.
                marker.remove();
                markerg = googleMap.addMarker(new MarkerOptions()
                        .position(l)
                        .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED))
                        .snippet(meetmap.getLocation())
                        .title(meetmap.getAddress()));

                markerg.showInfoWindow();
                listMarker.add(markerg);
            } else {
                marker.remove();
                markerg = googleMap.addMarker(new MarkerOptions()
                        .position(marker.getPosition())
                        .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_AZURE))
                        .snippet(meetmap.getLocation())
                        .title(meetmap.getAddress()));
                markerg.showInfoWindow();

                listMarker.add(markerg);
            }
        }

        // Swapping the list contents means the next call compares against and removes the markers
        // that are actually on the map.
        markerList.clear();
        markerList.addAll(listMarker);

    }

    @Override
    public void onDestroy() {
        // The receiver is registered on the activity, so it is unregistered there, and only when
        // connectToWifi registered it.
        if (receiverRegistered) {
            getActivity().unregisterReceiver(mReceiver);
            receiverRegistered = false;
        }
        super.onDestroy();
    }

    /**
     * Loads the fall-down layout animation, attaches it to the list and forces a full rebind so
     * the animation plays on the next layout. It needs an adapter already set on the RecyclerView.
     */
    private void runLayoutAnimation(final RecyclerView recyclerView) {
        final Context context = recyclerView.getContext();
        final LayoutAnimationController controller =
                AnimationUtils.loadLayoutAnimation(context, R.anim.layout_animation_fall_down);

        recyclerView.setLayoutAnimation(controller);
        recyclerView.getAdapter().notifyDataSetChanged();
        recyclerView.scheduleLayoutAnimation();
    }

    /**
     * Opens the URL through PreferencesApp.openUrl with the fragment's context; the inter argument
     * is not used.
     */
    public void openLink(String url, String inter){
        PreferencesApp.openUrl(url, getContext());
    }
}
