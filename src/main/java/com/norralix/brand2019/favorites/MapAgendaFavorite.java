/*
 * Shows the user's favorite agenda items in a vertical list, read from the local event database
 * off the main thread. onCreateView builds the DAO, the database handle, the adapter and the list,
 * then starts a LoadFavorites task. onStart starts another, so on first display two loads run.
 * Each task reads the favorites in the background, then on the main thread refills the agendas
 * list the adapter was built on, hides the spinner and shows or hides the empty-state view.
 * Tapping an item opens its detail screen and records an interaction for its id through
 * AccesPageAPI.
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
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.ybq.android.spinkit.SpinKitView;
import com.norralix.brand2019.R;
import com.norralix.brand2019.agenda.Agenda;
import com.norralix.brand2019.agenda.AgendaDAOImplem;
import com.norralix.brand2019.agenda.AgendaListAdapter;
import com.norralix.brand2019.agendaStream.AgendaDetailStreamActivity;
import com.norralix.brand2019.api.AccesPageAPI;
import com.norralix.brand2019.dao.DAOFactory;
import com.norralix.brand2019.sqlite.EventDatabase;

import java.util.ArrayList;

public class MapAgendaFavorite extends Fragment {

    /**
     * Same list instance the adapter holds; loads clear and refill it in place and never reassign
     * it, so the adapter always sees the current contents.
     */
    private ArrayList<Agenda> agendas = new ArrayList<>();
    private AgendaDAOImplem agendaDAOImplem;
    private RecyclerView recyclerView;
    private AgendaListAdapter adapter;
    private LinearLayout emptyPage;
    private EventDatabase eventDatabase;
    private DAOFactory daoFactory;
    private SpinKitView spinKit;

    public MapAgendaFavorite() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(@NonNull final Activity activity) {
        super.onAttach(activity);
        // Needed so the system calls onPrepareOptionsMenu for this fragment, which then empties
        // the menu.
        setHasOptionsMenu(true);
    }

    @Override
    public void onPrepareOptionsMenu(@NonNull final Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Get rid of all menu options
        menu.clear();
    }

    /**
     * Passes the two values through the arguments bundle under "someInt" and "someTitle", which
     * the system keeps if it recreates the fragment.
     */
    public static MapAgendaFavorite newInstance(int someInt, String someTitle) {
        MapAgendaFavorite mapAgendaFavorite = new MapAgendaFavorite();
        Bundle args = new Bundle();
        args.putInt("someInt", someInt);
        args.putString("someTitle", someTitle);
        mapAgendaFavorite.setArguments(args);
        return mapAgendaFavorite;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_map_agenda_favorite, container, false);
        daoFactory = new DAOFactory();
        eventDatabase = EventDatabase.getInstance(getActivity());
        agendaDAOImplem = daoFactory.createAgendaDAOImplem();
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerAgendaFavorite);
        emptyPage = (LinearLayout) view.findViewById(R.id.no_agenda_favorite);
        spinKit = (SpinKitView) view.findViewById(R.id.spin_kit_agenda_favorite);
        // The spinner stays up until a load finishes in onPostExecute with the fragment still
        // attached.
        spinKit.setVisibility(View.VISIBLE);
        adapter = new AgendaListAdapter(agendas, getContext(), new AgendaListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(Agenda item) {

                Intent intent = new Intent(getActivity(), AgendaDetailStreamActivity.class);
                Bundle b = new Bundle();
                // The whole Agenda goes to the detail screen as a Serializable extra under
                // "agenda", so Agenda has to stay Serializable.
                b.putSerializable("agenda", item);
                intent.putExtras(b);
                startActivity(intent);
                // Runs after the detail screen is started and records an interaction for the
                // tapped item's id.
                AccesPageAPI apiacceslink = new AccesPageAPI(getActivity(), 5);
                apiacceslink.addInteractionContent(item.getId());
            }
        });
        // Turned off so the list does not pass its scrolling to a parent scrolling container.
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
        // First load; a second starts in onStart right after. Each task is independent, and the
        // one that finishes last decides the list contents.
        new LoadFavorites().execute();
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reloads whenever the fragment starts again, for example on return from the detail
        // screen, so the list matches the database at that moment.
        new LoadFavorites().execute();
    }
    private class LoadFavorites extends AsyncTask<String, String, ArrayList<Agenda>> {
        @Override
        protected ArrayList<Agenda> doInBackground(String... strings) {
            // Reads the favorites from the database; onPostExecute copies them into the agendas field.
            return new ArrayList<>(agendaDAOImplem.selectFavorites(eventDatabase,getActivity()));
        }

        /**
         * Runs on the main thread. The attached check covers a task that finishes after the user
         * has left the fragment; the list and views are then left untouched.
         */
        @Override
        protected void onPostExecute(ArrayList<Agenda> arrayList) {
            super.onPostExecute(arrayList);
            //Si le fragment est ajouté à l'activité, alors on autorise la MaJ de la liste d'agenda
            if (isAdded() && getActivity() != null) {
                //On efface les données de la liste d'agenda
                agendas.clear();
                //On la remplit avec les favoris de la BDD
                agendas.addAll(arrayList);
                // The list was replaced wholesale, so the adapter is told that everything changed
                // rather than given item-level updates.
                adapter.notifyDataSetChanged();
                spinKit.setVisibility(View.GONE);
                // A load with zero favorites shows the empty-page view instead of a blank list.
                if (agendas.size() == 0) {
                    emptyPage.setVisibility(View.VISIBLE);
                } else {
                    emptyPage.setVisibility(View.GONE);
                }
            }
        }
    }
}
