/*
 * Shows the user's favorite attendees in a vertical list, read from the local event database off
 * the main thread. onCreateView wires the DAO, the database, the adapter and its two callbacks,
 * then starts a load. onResume starts another, so both run on first display. Each LoadFavorites
 * task collects results into its own list in the background, then copies them into the attendees
 * list shared with the adapter and sets the spinner and empty-state views. Tapping a row opens the
 * profile screen when message permission is granted, and a second callback opens the messaging
 * screen for an attendee.
 */
package com.norralix.brand2019.favorites;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityOptionsCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.ybq.android.spinkit.SpinKitView;
import com.norralix.brand2019.DetailAttendeeActivity;
import com.norralix.brand2019.R;
import com.norralix.brand2019.adapter.AttendeeAdapterRecycler;
import com.norralix.brand2019.api.PreferencesNorralix;
import com.norralix.brand2019.dao.AttendeeDAOImplem;
import com.norralix.brand2019.dao.DAOFactory;
import com.norralix.brand2019.messages.MessageActivity;
import com.norralix.brand2019.model.Attendee;
import com.norralix.brand2019.sqlite.EventDatabase;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class MapAttendeeFavorite extends Fragment {

    /**
     * Shared with the adapter; loads refill it in place, and the profile screen receives it whole
     * along with the tapped index.
     */
    private ArrayList<Attendee> attendees = new ArrayList<>();
    private AttendeeDAOImplem attendeeDAOImplem;
    private RecyclerView recyclerView;
    private AttendeeAdapterRecycler adapterRecycler;
    private LinearLayout emptyPage;
    private EventDatabase eventDatabase;
    private DAOFactory daoFactory;
    private SpinKitView spinKit;

    public MapAttendeeFavorite() {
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

    /**
     * Reloads on every resume, so returning from the profile or messaging screen shows the current
     * favorites.
     */
    @Override
    public void onResume(){
        super.onResume();
        new LoadFavorites().execute();
    }

    /**
     * Passes the two values through the arguments bundle under "someInt" and "someTitle", which
     * the system keeps if it recreates the fragment.
     */
    public static MapAttendeeFavorite newInstance(int someInt, String someTitle) {
        MapAttendeeFavorite mapAttendeeFavorite = new MapAttendeeFavorite();
        Bundle args = new Bundle();
        args.putInt("someInt", someInt);
        args.putString("someTitle", someTitle);
        mapAttendeeFavorite.setArguments(args);
        return mapAttendeeFavorite;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_map_attendee_favorite, container, false);
        daoFactory = new DAOFactory();
        eventDatabase = EventDatabase.getInstance(getActivity());
        attendeeDAOImplem = daoFactory.createAttendeeDAO();
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerAttendeeFavorite);
        emptyPage = (LinearLayout) view.findViewById(R.id.no_attendee_favorite);
        spinKit = (SpinKitView) view.findViewById(R.id.spin_kit_attendee_favorite);
        spinKit.setVisibility(View.VISIBLE);
        adapterRecycler = new AttendeeAdapterRecycler(getContext(), attendees, new AttendeeAdapterRecycler.OnItemClickListener() {
            @Override
            public void onItemClick(Attendee item, CircleImageView circleImageView) {
                //Si l'utilisateur n'a pas les droits, alors on bloque l'accès au profil
                if (!PreferencesNorralix.getPermsMessages(getActivity())){
                    // Without message permission a tap does nothing: no screen opens and no
                    // transition plays.
                    return;
                }
                // Starts at 0, so if no id matches, the profile screen opens on the first
                // attendee.
                int indexAttendee=0;
                //On parcourt la liste d'attendee afin de voir correspond a l'item S'il y a correspondance, alors on récupère l'index
                for(int i =0; i<attendees.size(); i++){
                    if (attendees.get(i).getId() == item.getId()){
                        indexAttendee = i;
                    }
                }
                Intent intent = new Intent(getActivity(), DetailAttendeeActivity.class);
                Bundle b = new Bundle();
                // The profile screen receives the tapped id, the full favorites list and the
                // tapped position.
                intent.putExtra("idAttendee", item.getId());
                intent.putExtra("listaAttendees", attendees);
                intent.putExtra("indexAttendee", indexAttendee);
                // Shared-element transition from the tapped avatar under the name "profile"; the
                // target layout has to use the same transition name for the animation to connect.
                ActivityOptionsCompat transitionActivityOptions = ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity(), circleImageView,"profile");
                intent.putExtras(b);
                startActivity(intent, transitionActivityOptions.toBundle());
            }

            @Override
            public void openMessageAttendee(Attendee item) {
                // Name and image URL are resolved with this fragment's context before they go into
                // the extras, together with the Attendee object as a Serializable.
                Intent intent = new Intent(getContext(), MessageActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("idUser", item.getId());
                bundle.putString("name", item.getName(getContext()));
                bundle.putString("urlImage", item.getImg(getContext()));
                bundle.putSerializable("attendee",item);
                bundle.putString("detail","detailActivity");
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setAdapter(adapterRecycler);
        // Vertical linear layout; nested scrolling was turned off above so the list does not pass
        // its scrolls to a parent container.
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        new LoadFavorites().execute();
        return view;
    }
    /**
     * The result type is String and is always null; the data travels through loaded, which
     * AsyncTask makes visible to onPostExecute on the main thread once doInBackground has
     * finished.
     */
    private class LoadFavorites extends AsyncTask<String, String, String> {
        /**
         * One list per task, so the loads started from onCreateView and onResume never mix their
         * results; whichever finishes last sets the contents.
         */
        private final ArrayList<Attendee> loaded = new ArrayList<>();

        @Override
        protected String doInBackground(String... strings) {

                //On la remplit avec les favoris de la BDD
                loaded.addAll(attendeeDAOImplem.getAttendeeFavorites(eventDatabase, getActivity()));
                return null;
        }

        @Override
        protected void onPostExecute(String arrayList) {
            super.onPostExecute(arrayList);
            //Si le fragment est ajouté à l'activité, alors on autorise la MaJ de la liste d'attendees
            if (isAdded() && getActivity() != null) {
                //On efface les données de la liste d'attendees
                attendees.clear();
                // Copied on the main thread, the thread where the adapter's backing list is
                // changed and notified.
                attendees.addAll(loaded);
                adapterRecycler.notifyDataSetChanged();
                spinKit.setVisibility(View.GONE);
                if (attendees.size() == 0) {
                    // Zero favorites shows the empty-page view in place of the list.
                    emptyPage.setVisibility(View.VISIBLE);
                } else {
                    emptyPage.setVisibility(View.GONE);
                }
            }
        }
    }
}
