/*
 * Shows a searchable list of speakers read from the local event database. onCreateView wires a
 * ListView to an AttendeeAdapter that shares the speakers list, then starts load_speakers on a
 * background thread. When that task finishes, it fills both speakers, which is displayed, and
 * auxSpeakers, which keeps the full set. Each change in the search view rebuilds speakers in place
 * from auxSpeakers and tells the adapter to redraw. A tap opens DetailAttendeeActivity with
 * whatever list is currently shown.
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
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;

import com.norralix.brand2019.adapter.AttendeeAdapter;
import com.norralix.brand2019.api.PreferencesNorralix;
import com.norralix.brand2019.dao.AttendeeDAOImplem;
import com.norralix.brand2019.dao.DAOFactory;
import com.norralix.brand2019.model.Attendee;
import com.norralix.brand2019.sqlite.EventDatabase;

import java.util.ArrayList;

public class MapSpeakersFragment extends Fragment{
    /**
     * speakers is the same list object the adapter draws, so it is only cleared and refilled,
     * never reassigned; auxSpeakers keeps every loaded speaker so a filter can be undone.
     */
    private ArrayList<Attendee> speakers, auxSpeakers;
    private ListView listViewSpeakers;
    private EventDatabase eventDatabase;
    private AttendeeAdapter attendeeAdapter;
    private int indexAttendee;
    DAOFactory daoFactory;
    AttendeeDAOImplem attendeeDAO;
    private LinearLayout noSpeakers;

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        // Without this flag onPrepareOptionsMenu is never called for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onPrepareOptionsMenu(final Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Clearing first drops items put there by the host or an earlier fragment, leaving only
        // the search menu.
        menu.clear();
        getActivity().getMenuInflater().inflate(R.menu.menu_search, menu);

        SearchView searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.action_search));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                searchView.clearFocus();
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Runs on every keystroke. If this happens before load_speakers finishes,
                // auxSpeakers is still empty and nothing is listed until the load completes.
                speakers.clear();

                String text = SearchActivity.removeDiacriticalMarks(newText);

                // Both query and fields go through SearchActivity.removeDiacriticalMarks and
                // lowercase, so the match is a case-insensitive substring test on full name,
                // company or position; for example "ana" matches a speaker named "Mariana Ruiz".
                // An empty query restores the full list.
                if (!text.equals("")) {
                    for (Attendee at : auxSpeakers) {
                        if (SearchActivity.removeDiacriticalMarks(at.getName_search()+ " " + at.getLast_name_search()).toLowerCase().contains(text.toLowerCase()) ||
                                SearchActivity.removeDiacriticalMarks(at.getCompany_search()).toLowerCase().contains(text.toLowerCase()) ||
                                SearchActivity.removeDiacriticalMarks(at.getPosition_search()).toLowerCase().contains(text.toLowerCase())) {

                            speakers.add(at);

                        }
                    }
                } else {
                    speakers.addAll(auxSpeakers);
                }

                attendeeAdapter.notifyDataSetChanged();

                return true;
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_map_speakers,container,false);

        daoFactory = new DAOFactory();
        attendeeDAO = daoFactory.createAttendeeDAO();

        noSpeakers = (LinearLayout) v.findViewById(R.id.no_speakers);
        noSpeakers.setVisibility(View.GONE);

        eventDatabase = EventDatabase.getInstance(getActivity());

        listViewSpeakers = (ListView) v.findViewById(R.id.listMapSpeakers);

        speakers = new ArrayList<>();
        auxSpeakers = new ArrayList<>();
        attendeeAdapter = new AttendeeAdapter(getActivity(),speakers,R.layout.item_listview_attendee, getActivity());
        listViewSpeakers.setAdapter(attendeeAdapter);

        listViewSpeakers.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps do nothing unless PreferencesNorralix.getPermsMessages returns true.
                if(!PreferencesNorralix.getPermsMessages(getActivity())) return;

                int clickedId = ((Attendee)parent.getItemAtPosition(position)).getId();

                // Finds the tapped attendee's index in speakers by id; if no id matches,
                // indexAttendee keeps its previous value.
                for(int i = 0; i < speakers.size(); ++i){
                    if(speakers.get(i).getId() == clickedId) {
                        indexAttendee = i;
                        break;
                    }
                }

                // Open the attendee detail with the current list and the clicked position
                Intent intent = new Intent(getActivity(), DetailAttendeeActivity.class);

                Bundle bundleanimation = new Bundle();

                // The filtered list is sent, so the detail screen only pages through the current
                // matches, starting at indexAttendee.
                intent.putExtra("listaAttendees",speakers);
                intent.putExtra("indexAttendee",indexAttendee);
                intent.putExtras(bundleanimation);

                startActivity(intent);
            }
        });

        // The database read runs off the main thread; onPostExecute then updates the views on the
        // main thread.
        new load_speakers().execute();

        return v;
    }

    private class load_speakers extends AsyncTask<String, String, ArrayList<Attendee>> {

        @Override
        protected ArrayList<Attendee> doInBackground(String... params) {
            return attendeeDAO.speakers(eventDatabase);

        }

        @Override
        protected void onPostExecute(ArrayList<Attendee> at) {
            super.onPostExecute(at);

            // Both lists are replaced with the result, so any filter typed earlier is dropped
            // until the query text changes again.
            auxSpeakers.clear();
            auxSpeakers.addAll(at);
            speakers.clear();
            speakers.addAll(at);

            // The placeholder is shown only when the database returned no speakers.
            if(speakers.size() == 0){
                noSpeakers.setVisibility(View.VISIBLE);
            }else{
                noSpeakers.setVisibility(View.GONE);
            }

            attendeeAdapter.notifyDataSetChanged();
        }
    }
}
