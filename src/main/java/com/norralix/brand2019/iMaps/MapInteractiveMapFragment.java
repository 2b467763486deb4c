/*
 * Shows one stored interactive map with a tappable marker on each point and, under it, the
 * sessions of the chosen point. onCreateView reads the map from the local database by the "map"
 * argument and builds one circular TextView per parsed point, keeping points and markers as
 * parallel lists so placeMarkers can pair them by index. placeMarkers runs on every layout change
 * of the image, so the markers move with the image once Picasso has loaded it. showPoint refills
 * the list the adapter holds; marker taps call it, and so does the start-up pass for the "point"
 * argument.
 */
package com.norralix.brand2019.iMaps;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norralix.brand2019.R;
import com.norralix.brand2019.agenda.Agenda;
import com.norralix.brand2019.agenda.AgendaDAOImplem;
import com.norralix.brand2019.agenda.MapAgendaItemFragment;
import com.norralix.brand2019.agendaStream.AgendaDetailStreamActivity;
import com.norralix.brand2019.api.AccesPageAPI;
import com.norralix.brand2019.api.PreferencesNorralix;
import com.norralix.brand2019.dao.DAOFactory;
import com.norralix.brand2019.sqlite.EventDatabase;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * One interactive map: its image with a numbered marker on each point. A marker shows the point's
 * name and the sessions held there (Agenda rows whose imap_point is the point); a session opens its
 * detail after the day list's checks. Opened with a point (idPoint not 0), that point is shown
 * from the start.
 */
public class MapInteractiveMapFragment extends Fragment {

    /**
     * Kept in a field because showPoint queries the sessions again on every marker tap.
     */
    private EventDatabase eventDatabase;
    private AgendaDAOImplem agendaDAOImplem;

    private FrameLayout container;
    private ImageView imageView;
    private TextView pointTitle;
    /**
     * The adapter holds this same list instance, so showPoint clears and refills it instead of
     * assigning a new list, which the adapter would never see.
     */
    private ArrayList<Agenda> agendaArrayList = new ArrayList<>();
    private MapAgendaAdapter mapAgendaAdapter;
    /**
     * points and markers are parallel: markers.get(i) belongs to points.get(i), and placeMarkers
     * relies on that pairing, so both are filled in the same loop.
     */
    private ArrayList<PointMap> points = new ArrayList<>();
    private ArrayList<TextView> markers = new ArrayList<>();

    public MapInteractiveMapFragment() {
    }

    /**
     * The ids go into the arguments Bundle rather than fields, so onCreateView finds them again
     * when the framework recreates the fragment through the empty constructor.
     */
    public MapInteractiveMapFragment(int idMap, int idPoint) {
        Bundle args = new Bundle();
        args.putInt("map", idMap);
        args.putInt("point", idPoint);
        setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_map_interactive_map, parent, false);

        // Without arguments both ids are 0; with idPoint 0 no point is shown at start unless one
        // of the map's points has id 0.
        int idMap = getArguments() != null ? getArguments().getInt("map") : 0;
        int idPoint = getArguments() != null ? getArguments().getInt("point") : 0;

        eventDatabase = EventDatabase.getInstance(getActivity());
        DAOFactory daoFactory = new DAOFactory();
        agendaDAOImplem = daoFactory.createAgendaDAOImplem();
        InteractiveMap map = daoFactory.createInteractiveMapsDAOImplem().selectMap(eventDatabase, idMap);

        container = view.findViewById(R.id.imap_container);
        imageView = view.findViewById(R.id.imap_image);
        pointTitle = view.findViewById(R.id.imap_point_title);

        RecyclerView recyclerView = view.findViewById(R.id.imap_point_sessions);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setNestedScrollingEnabled(false);
        // A tap first asks MapAgendaItemFragment.canOpen and stops if it refuses; otherwise the
        // detail screen opens with the Agenda as the "agenda" extra and the interaction is
        // reported through AccesPageAPI.
        mapAgendaAdapter = new MapAgendaAdapter(getActivity(), agendaArrayList, 0, new MapAgendaAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(Agenda item) {
                if (!MapAgendaItemFragment.canOpen(getActivity(), item)) return;
                Intent intent = new Intent(getActivity(), AgendaDetailStreamActivity.class);
                intent.putExtra("agenda", item);
                startActivity(intent);
                new AccesPageAPI(getActivity(), 5).addInteractionContent(item.getId());
            }
        });
        recyclerView.setAdapter(mapAgendaAdapter);

        // An empty image URL is skipped and the ImageView stays blank; the markers are still
        // added.
        if (!map.getImage().equals("")) {
            Picasso.get().load(map.getImage()).into(imageView);
        }

        // Fields outlive the fragment's view, so when the view is rebuilt the old entries would
        // otherwise stay and shift the index pairing of points and markers.
        points.clear();
        markers.clear();
        points.addAll(map.getPointMapArrayList());
        for (final PointMap point : points) {
            TextView marker = new TextView(getActivity());
            // 28 dp in pixels; at density 3.0 the marker is 84 px square. placeMarkers reads this
            // width back to centre the marker.
            int size = (int) (28 * getResources().getDisplayMetrics().density);
            marker.setLayoutParams(new FrameLayout.LayoutParams(size, size));
            marker.setGravity(Gravity.CENTER);
            marker.setTextColor(Color.WHITE);
            marker.setText(point.getNumber());
            GradientDrawable circle = new GradientDrawable();
            circle.setShape(GradientDrawable.OVAL);
            circle.setColor(PreferencesNorralix.getColor(getActivity()));
            circle.setStroke(2, Color.WHITE);
            marker.setBackground(circle);
            // Each listener captures its own final point, so a tap shows that point whatever its
            // position in the list.
            marker.setOnClickListener(v -> showPoint(point));
            container.addView(marker);
            markers.add(marker);
        }
        // The markers follow the image's size, which changes once it has loaded.
        imageView.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> placeMarkers());

        // Runs after the adapter exists, since showPoint uses it; if several points share the id,
        // each is shown in turn and the last one stays.
        for (PointMap point : points) {
            if (point.getIdPoint() == idPoint) {
                showPoint(point);
            }
        }
        return view;
    }

    /** Centres each marker on its point, x and y being percentages of the image's size. */
    private void placeMarkers() {
        for (int i = 0; i < markers.size(); i++) {
            TextView marker = markers.get(i);
            int size = marker.getLayoutParams().width;
            // The int product is divided as a float; for an image at left 0, 1000 px wide, x 25
            // and an 84 px marker: 0 + 1000 * 25 / 100 - 42 = 208.
            marker.setX(imageView.getLeft() + imageView.getWidth() * points.get(i).getX() / 100f - size / 2f);
            marker.setY(imageView.getTop() + imageView.getHeight() * points.get(i).getY() / 100f - size / 2f);
        }
    }

    /**
     * Puts the point's label in the title and replaces the session list with the Agenda rows
     * selectMapAgenda returns for the point id; with none, the title still shows over an empty
     * list.
     */
    private void showPoint(PointMap point) {
        pointTitle.setText(point.getDesc());
        pointTitle.setVisibility(View.VISIBLE);
        agendaArrayList.clear();
        agendaArrayList.addAll(agendaDAOImplem.selectMapAgenda(eventDatabase, point.getIdPoint()));
        mapAgendaAdapter.notifyDataSetChanged();
    }
}
