/*
 * Shows the event's delegates in a plain vertical list with dividers and no options menu.
 * onCreateView builds the adapter over the static attendeeArrayList and starts load_delegates,
 * which reads the delegates off the main thread and refills that list on the main thread. Tapping
 * a row opens DetailAttendeeActivity with the row's index when the messaging permission in
 * preferences allows it.
 */
package com.norralix.brand2019;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norralix.brand2019.CustomView.SimpleDividerItemDecoration;
import com.norralix.brand2019.adapter.DelegatesAdapter;
import com.norralix.brand2019.api.PreferencesNorralix;
import com.norralix.brand2019.dao.AttendeeDAOImplem;
import com.norralix.brand2019.dao.DAOFactory;
import com.norralix.brand2019.model.Attendee;
import com.norralix.brand2019.sqlite.EventDatabase;

import java.util.ArrayList;

public class MapDelegatesFragment extends Fragment {

    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager lManager;
    private DelegatesAdapter delegatesAdapter;
    /**
     * Static, so one list is shared by all instances; each onCreateView replaces it with a new
     * empty list before the adapter is built on it.
     */
    public static ArrayList<Attendee> attendeeArrayList;
    private DAOFactory daoFactory;
    private AttendeeDAOImplem attendeeDAOImplem;
    private EventDatabase eventDatabase;

    public MapDelegatesFragment(){

    }

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        // The options menu is enabled at attach time so onPrepareOptionsMenu runs for this
        // fragment.
        setHasOptionsMenu(true);
    }
    @Override
    public void onPrepareOptionsMenu(final Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Clearing leaves the menu empty, so this screen shows no option items at all.
        menu.clear();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_map_delegates, container, false);

        eventDatabase = EventDatabase.getInstance(getActivity());
        daoFactory = new DAOFactory();
        attendeeDAOImplem = daoFactory.createAttendeeDAO();

        attendeeArrayList = new ArrayList<>();

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_delegates);
        lManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(lManager);

        delegatesAdapter = new DelegatesAdapter(getActivity(), attendeeArrayList, new DelegatesAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(final Attendee attendee) {

                // Taps are ignored while the messaging permission kept in preferences is off.
                if (!PreferencesNorralix.getPermsMessages(getActivity())){
                    return;
                }

                // Index of the first entry with this attendee's id, 0 if none
                int id = attendee.getId();
                int i = 0;
                // The break keeps the first match: for ids [5, 7, 5] a tap on id 5 gives i = 0.
                for (int i1 = 0 ; i1 < attendeeArrayList.size(); i1++){
                    if (attendeeArrayList.get(i1).getId() == id){
                        i = i1;
                        break;
                    }
                }
                Intent intent = new Intent(getActivity(), DetailAttendeeActivity.class);
                Bundle bundle = new Bundle();
                // Only the index and the delegates flag are sent; no attendee id is put in the
                // intent.
                intent.putExtra("indexAttendee" , i);
                intent.putExtra("delegates", 1);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        recyclerView.addItemDecoration(new SimpleDividerItemDecoration(getActivity()));
        recyclerView.setAdapter(delegatesAdapter);

        new load_delegates().execute();
        return rootView;
    }

    private class load_delegates extends AsyncTask<String, String, ArrayList<Attendee>>{

        public load_delegates(){

        }

        @Override
        protected ArrayList<Attendee> doInBackground(String... params) {
            // Uses the DAO's delegates method rather than getDelegates, and applies no sort, so
            // rows keep the DAO order.
            ArrayList<Attendee> attendees = attendeeDAOImplem.delegates(eventDatabase);
            return attendees;
        }

        @Override
        protected void onPostExecute(ArrayList<Attendee> attendees) {
            super.onPostExecute(attendees);
            // The list the adapter was built on is refilled in place and the adapter is then
            // notified.
            attendeeArrayList.clear();
            attendeeArrayList.addAll(attendees);
            delegatesAdapter.notifyDataSetChanged();
        }
    }

}
