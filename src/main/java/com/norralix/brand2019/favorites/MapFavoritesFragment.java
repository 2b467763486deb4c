/*
 * Shows the user's favorite attendees in a ListView. Each load reads all attendees from the event
 * database and keeps only those whose favorite flag is 1. onCreateView creates the adapter and the
 * favorites list and stores them in static fields, then starts a load; onResume starts another.
 * The background step only reads; filtering, refilling myFavorites and the empty-state switch
 * happen on the main thread. onDestroyView clears the static adapter only when it still belongs to
 * this view, so a newer instance is not affected.
 */
package com.norralix.brand2019.favorites;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.norralix.brand2019.DetailAttendeeActivity;
import com.norralix.brand2019.R;
import com.norralix.brand2019.adapter.AttendeeAdapter;
import com.norralix.brand2019.api.PreferencesNorralix;
import com.norralix.brand2019.dao.AttendeeDAOImplem;
import com.norralix.brand2019.dao.DAOFactory;
import com.norralix.brand2019.model.Attendee;
import com.norralix.brand2019.sqlite.EventDatabase;

import java.util.ArrayList;

public class MapFavoritesFragment extends Fragment {

    /**
     * Static, so any code in the app can reach the adapter and list of the most recently created
     * view; onCreateView replaces both each time it runs.
     */
    public static AttendeeAdapter attendeeAdapter;
    public static ArrayList<Attendee> myFavorites;
    private ArrayList<Attendee> attendees;
    AttendeeDAOImplem attendeeDAO;
    DAOFactory daoFactory;
    private LinearLayout noFavorites;
    private EventDatabase eventDatabase;
    private ListView listViewFavorites;
    /**
     * Position in myFavorites of the last tapped attendee; it starts at 0.
     */
    private int indexAttendee;
    public MapFavoritesFragment() {
        // Required empty public constructor
    }
    @Override
    public void onAttach(@NonNull final Activity activity) {
        super.onAttach(activity);
        setHasOptionsMenu(true);
    }

    @Override
    public void onPrepareOptionsMenu(@NonNull final Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Get rid of all menu options
        menu.clear();
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_map_favorites, container, false);
        daoFactory = new DAOFactory();
        attendeeDAO = daoFactory.createAttendeeDAO();
        // Empty state view, hidden until the favorites are loaded
        noFavorites = (LinearLayout) view.findViewById(R.id.no_favorites);
        // Hidden until the first load decides whether any favorites exist.
        noFavorites.setVisibility(View.GONE);
        eventDatabase = EventDatabase.getInstance(getActivity());
        // Connect the favorite ListView
        listViewFavorites = (ListView) view.findViewById(R.id.listMapFavorites);
        // Initialize our array to hold the favorite attendees
        myFavorites = new ArrayList<>();
        // Connect adapter and ListView
        attendeeAdapter = new AttendeeAdapter(getActivity(), myFavorites, R.layout.item_listview_attendee, getActivity());
        // The adapter is built on myFavorites, which load_favorites clears and refills in place.
        listViewFavorites.setAdapter(attendeeAdapter);
        listViewFavorites.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                //Si l'utilisateur n'a pas les droits, alors on bloque l'accès au profil
                if (!PreferencesNorralix.getPermsMessages(getActivity())){
                    // Without message permission a tap does nothing.
                    return;
                }
                // On cherche dans myFavorites l'index de l'item avec l'id unique
                int updatedPosition = ((Attendee) parent.getItemAtPosition(position)).getId();
                // There is no break, so the last match wins; if nothing matches, the index from
                // the previous tap is used.
                for (int i=0; i<myFavorites.size(); i++){
                    if (myFavorites.get(i).getId() == updatedPosition){
                        indexAttendee = i;
                    }
                }
                Intent intent = new Intent(getActivity(), DetailAttendeeActivity.class);
                Bundle b = new Bundle();
                // The profile screen receives the whole favorites list and the index, not a
                // separate id.
                intent.putExtra("listaAttendees", myFavorites);
                intent.putExtra("indexAttendee", indexAttendee);
                intent.putExtras(b);
                startActivity(intent);
            }
        });
        //On Load les attendees
        new load_favorites().execute();
        return view;
    }

    @Override
    public void onResume(){
        super.onResume();
        // Reloads on every resume so favorites changed on other screens show up here.
        new load_favorites().execute();
    }

    @Override
    public void onDestroyView() {
        // The identity check keeps a newer instance's adapter, already stored in the static field,
        // from being cleared by an older view being destroyed.
        if (listViewFavorites != null && listViewFavorites.getAdapter() == attendeeAdapter) {
            attendeeAdapter = null;
        }
        super.onDestroyView();
    }

    /*
     * runLayoutAnimation
     * Animation de la listview via un fichier animation XML
     * */
    private void runLayoutAnimation(final ListView listView) {
        final Context context = listView.getContext();
        final LayoutAnimationController controller =AnimationUtils.loadLayoutAnimation(context, R.anim.layout_animation_fall_down);

        listView.setLayoutAnimation(controller);
        listView.scheduleLayoutAnimation();
    }
    
    /**
     * Reads in the background and filters on the main thread, because getFavorite needs the
     * activity.
     */
    private class load_favorites extends AsyncTask<String, String, ArrayList<Attendee>> {
        private load_favorites() {

        }

        @Override
        protected ArrayList<Attendee> doInBackground(String... strings) {
            // Returns every attendee; the favorites filter is applied afterwards.
            return attendeeDAO.select(eventDatabase);
        }

        @Override
        protected void onPostExecute(ArrayList<Attendee> arrayList) {
            super.onPostExecute(arrayList);
            myFavorites.clear();
            for (int i=0; i< arrayList.size(); i++){
                // Only a flag equal to exactly 1 counts; for flags 1, 0, 1 the first and third
                // attendees are kept, in their original order.
                if (arrayList.get(i).getFavorite(getActivity()) == 1){
                    myFavorites.add(arrayList.get(i));
                }
            }
            // The adapter can be null if onDestroyView ran while the task was working; the notify
            // is then skipped.
            if (attendeeAdapter != null) {
                attendeeAdapter.notifyDataSetChanged();
            }
            // An empty result, including a database with no attendees, shows the no-favorites
            // view.
            if (myFavorites.size()==0){
                noFavorites.setVisibility(View.VISIBLE);
            }else{
                noFavorites.setVisibility(View.GONE);
            }
        }
    }
}
