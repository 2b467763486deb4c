/*
 * Shows the current event's details: day and date range, location, website, HTML description, a
 * map of its points, and a list of extra pages. onCreateView reads the event record from the local
 * database on the UI thread and fills the views. It hides each block whose value is an empty
 * string. The map loads asynchronously, and onMapReady stores it in map and centres on the first
 * point. Until then, taps in the point list do nothing. moveGoogleMaps serves both paths and adds
 * a marker on each call.
 */
package com.norralix.brand2019;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Geocoder;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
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
import com.norralix.brand2019.dao.MeetmapDAOImplem;
import com.norralix.brand2019.model.BlankPage;
import com.norralix.brand2019.model.InfoCell;
import com.norralix.brand2019.model.MapPoint;
import com.norralix.brand2019.model.Meetmap;
import com.norralix.brand2019.sqlite.EventDatabase;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class MapEventInfoFragment extends Fragment implements OnMapReadyCallback  {
    private TextView day;
    private TextView date;
    private TextView city;
    private TextView street;

    private TextView web;
    private TextView desc;

    private TextView title;
    private TextView subtitle;

    private LinearLayout layoutLocation;
    private LinearLayout layoutWeb;
    private LinearLayout layoutDesc;

    private Meetmap meetmap;
    private DAOFactory daoFactory;
    private MeetmapDAOImplem meetmapDAOImplem;
    private EventDatabase eventDatabase;
    private GoogleMap map;
    private WorkaroundMapFragment mapFragment;

    private EventInfoAdapter eventInfoAdapter;
    private ArrayList<InfoCell> infoCellArrayList;
    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;

    private ArrayList<BlankPage> blankPageArrayList;
    private BlankPageAdapter blankPageAdapter;
    private RecyclerView recyclerViewBlankPage;
    private LinearLayoutManager layoutManagerBlankPage;
    private BlankPageDAOImplem blankPageDAOImplem;

    public MapEventInfoFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        setHasOptionsMenu(true);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        menu.clear();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_map_event_info, container, false);

        day = (TextView)view.findViewById(R.id.info_day);
        date = (TextView)view.findViewById(R.id.info_date);
        city = (TextView)view.findViewById(R.id.info_city);
        street = (TextView)view.findViewById(R.id.info_street);

        web = (TextView)view.findViewById(R.id.info_web);
        desc = (TextView)view.findViewById(R.id.info_desc);

        title = (TextView)view.findViewById(R.id.info_title);
        subtitle = (TextView)view.findViewById(R.id.info_subtitle);

        layoutLocation = (LinearLayout)view.findViewById(R.id.location_info_show);
        layoutWeb = (LinearLayout)view.findViewById(R.id.web_info_show);
        layoutDesc = (LinearLayout)view.findViewById(R.id.desc_info_show);

        eventDatabase = EventDatabase.getInstance(getActivity());
        daoFactory = new DAOFactory();
        meetmapDAOImplem = daoFactory.createMeetmapDAO();
        blankPageDAOImplem = daoFactory.createBlankPageDAOImplem();

        // Loaded by the saved event id; everything below dereferences it, so a record for that id
        // must exist.
        meetmap = meetmapDAOImplem.selectMeetmapById(eventDatabase, PreferencesNorralix.getIdEvent(getActivity()));

        getActivity().setTitle(meetmap.getTitle());

        // The start value is split as "yyyy-MM-dd HH:mm:ss", the pattern formatCal parses below:
        // first on the space, then the date part on "-" into year, month and day.
        String tmpDate = meetmap.getDateStartLocal(getActivity());
        String []splitDate = tmpDate.split(" ");
        String d = splitDate[0];
        String monthMaps = d.split("-")[1];
        String dayMaps = d.split("-")[2];

        day.setText(getDate(splitDate[0]));
        // Full month name from getMonth, the day as stored (a leading zero such as "05" is kept),
        // a comma, then the year.
        date.setText(getMonth(monthMaps) + " " + dayMaps + ", "  + d.split("-")[0]);

        // Only the dd parts of the start and end dates, compared as strings below.
        String dayStart = meetmap.getDateStartLocal(getActivity()).split(" ")[0].split("-")[2];
        String dayEnd = meetmap.getDateEndLocal(getActivity()).split(" ")[0].split("-")[2];

        SimpleDateFormat formatCal = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        try {
            // The range replaces the single-day text only when start is strictly before end and
            // the two dd parts differ; if either value fails to parse, the exception is printed
            // and the single-day text stays.
            if (formatCal.parse(meetmap.getDateStartLocal(getActivity())).before(formatCal.parse(meetmap.getDateEndLocal(getActivity())))) {
                if (!dayStart.equals(dayEnd)) {
                    String tmpEndDate = meetmap.getDateEndLocal(getActivity());
                    String []splitEndDate = tmpEndDate.split(" ");

                    day.setText(day.getText().toString() + " - "  + getDate(splitEndDate[0]));
                    // Both ends are formatted by ParseLocalTime.getStyleDateYear and joined with "
                    // - ", replacing the month/day/year text set above.
                    date.setText(ParseLocalTime.getStyleDateYear(meetmap.getDateStartLocal(getActivity())) + " - "
                            + ParseLocalTime.getStyleDateYear(meetmap.getDateEndLocal(getActivity())));
                }
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

        if (meetmap.getCity().equals("")) {
            city.setVisibility(View.GONE);
        } else {
            city.setText(meetmap.getCity());
        }

        // The whole location block and its divider go only when both city and address are empty;
        // one empty value hides just its own line.
        if (meetmap.getCity().equals("") && meetmap.getAddress().equals("")) {
            layoutLocation.setVisibility(View.GONE);
            view.findViewById(R.id.info_divider_location).setVisibility(View.GONE);
        }

        if (meetmap.getAddress().equals("")) {
            street.setVisibility(View.GONE);
        } else {
            street.setText(meetmap.getAddress());
        }

        if (meetmap.getWeb().equals("")) {
            layoutWeb.setVisibility(View.GONE);
            view.findViewById(R.id.info_divider_web).setVisibility(View.GONE);
        } else {
            web.setText(meetmap.getWeb());
        }

        if (meetmap.getDescription().equals("")) {
            layoutDesc.setVisibility(View.GONE);
            view.findViewById(R.id.info_divider_desc).setVisibility(View.GONE);
        } else {
            // The description is stored as HTML and rendered as styled text.
            desc.setText(Html.fromHtml(meetmap.getDescription()));
        }

        web.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PreferencesApp.openUrl(meetmap.getWeb(), getActivity());
            }
        });

        mapFragment = (WorkaroundMapFragment) getChildFragmentManager().findFragmentById(R.id.info_map);
        final NestedScrollView nestedScrollView = (NestedScrollView) view.findViewById(R.id.scroll_event_info);
        // onMapReady is called once the map is ready, after this method returns.
        mapFragment.getMapAsync(this);

        ((WorkaroundMapFragment) getChildFragmentManager().findFragmentById(R.id.info_map))
                .setListener(new WorkaroundMapFragment.OnTouchListener() {
                    @Override
                    public void onTouch() {
                        // While a finger is on the map, the scroll view stops intercepting the
                        // gesture, so drags pan the map instead of scrolling the page.
                        nestedScrollView.requestDisallowInterceptTouchEvent(true);
                    }
                });

        //Set recycler view
        layoutManager = new LinearLayoutManager(getActivity());
        infoCellArrayList = new ArrayList<>();
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_event_info);
        eventInfoAdapter = new EventInfoAdapter(infoCellArrayList, getActivity(), new EventInfoAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(InfoCell item){
                // map stays null until onMapReady runs, so early taps are ignored.
                if (map != null) {
                    moveGoogleMaps(item.getValue(),
                            item.getLat(),
                            item.getLng(),
                            map,
                            true);
                }
            }
        });
        recyclerView.setAdapter(eventInfoAdapter);
        recyclerView.setLayoutManager(layoutManager);
        // Both lists lay out at full height inside the outer NestedScrollView, which does all the
        // scrolling.
        recyclerView.setNestedScrollingEnabled(false);

        eventInfoAdapter.notifyDataSetChanged();

        // One cell per map point in stored order; the first point is the one onMapReady centres
        // on.
        for (MapPoint mapPoint : meetmap.mapPointArrayList()) {
            InfoCell infoCell = new InfoCell();
            infoCell.setTitle(mapPoint.getName());
            infoCell.setValue(mapPoint.getAddress());
            infoCell.setLat(mapPoint.getLat());
            infoCell.setLng(mapPoint.getLng());

            infoCellArrayList.add(infoCell);
        }
        eventInfoAdapter.notifyDataSetChanged();

        blankPageArrayList = new ArrayList<>();
        // Blank pages come from the database, with 1 passed to selectBlankPages as given.
        blankPageArrayList.addAll(blankPageDAOImplem.selectBlankPages(eventDatabase, 1));

        recyclerViewBlankPage = (RecyclerView) view.findViewById(R.id.recycler_event_blank_pages);
        layoutManagerBlankPage = new LinearLayoutManager(getActivity());
        blankPageAdapter = new BlankPageAdapter(getActivity(), blankPageArrayList, new BlankPageAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(final BlankPage item) {
                // The tapped page goes to the embed screen under the key "page".
                Intent intent = new Intent(getActivity(), BlankPageEmbedActivity.class);
                intent.putExtra("page", item);
                startActivity(intent);
            }
        });
        recyclerViewBlankPage.setAdapter(blankPageAdapter);
        recyclerViewBlankPage.setLayoutManager(layoutManagerBlankPage);
        recyclerViewBlankPage.addItemDecoration(new SimpleDividerItemDecoration(getActivity()));
        recyclerViewBlankPage.setNestedScrollingEnabled(false);

        blankPageAdapter.notifyDataSetChanged();

        return view;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.map = googleMap;

        // Without a Geocoder or without any points, the camera keeps its default position and no
        // marker is added.
        if (Geocoder.isPresent() && meetmap.mapPointArrayList().size() > 0) {
            MapPoint main = meetmap.mapPointArrayList().get(0);

            // The opening view jumps without animation; taps in the point list animate instead.
            moveGoogleMaps(main.getAddress(),
                    main.getLat(),
                    main.getLng(),
                    googleMap,
                    false);
        }
    }

    /**
     * Centres the camera on lat/lng at zoom 17 and adds a marker. Each call adds another marker,
     * and earlier ones stay on the map. The marker's title is the given location and its snippet
     * is the event's location.
     */
    public void moveGoogleMaps(String location, double lat, double lng, GoogleMap googleMap, boolean animated) {

        LatLng latLng = new LatLng(lat, lng);

        if (animated) {
            googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 17));
        } else {
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 17));
        }

        Marker st = googleMap.addMarker(new MarkerOptions()
                .position(latLng)
                .snippet(meetmap.getLocation())
                .title(location));
        // Opens the new marker's info window; Google Maps shows one info window at a time, so any
        // earlier one closes.
        st.showInfoWindow();
    }

    public String getMonth(String month){
        try {
            // Parses a two-digit month and formats it as the full month name in the default
            // locale, for example "03" gives "March" on an English device; input that does not
            // parse returns an empty string.
            Date date = new SimpleDateFormat("MM").parse(month);
            return new SimpleDateFormat("MMMM").format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return "";
    }

    private String getDate(String date){
        try {
            // Parses a "yyyy-MM-dd" string but formats only its month, as the full name in the
            // default locale; input that does not parse returns an empty string.
            Date day = new SimpleDateFormat("yyyy-MM-dd").parse(date);
            return new SimpleDateFormat("MMMM").format(day);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return "";
    }

    private void runLayoutAnimation(final RecyclerView recyclerView) {
        final Context context = recyclerView.getContext();
        final LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(context, R.anim.layout_animation_fall_down);

        recyclerView.setLayoutAnimation(controller);
        recyclerView.getAdapter().notifyDataSetChanged();
        recyclerView.scheduleLayoutAnimation();
    }
}
