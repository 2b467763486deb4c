/*
 * Lists the attendees returned by the DAO's notes query, reloaded from the local database on each
 * resume. onResume starts load_delegates, which runs the query off the UI thread and copies the
 * result into the static notes list wrapped by the adapter. Tapping a row opens
 * DetailAttendeeActivity with the whole list and that row's index, but only when the messages
 * permission in preferences is set.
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

import androidx.fragment.app.Fragment;

import com.norralix.brand2019.adapter.NotesAdapter;
import com.norralix.brand2019.api.PreferencesNorralix;
import com.norralix.brand2019.dao.AttendeeDAOImplem;
import com.norralix.brand2019.dao.DAOFactory;
import com.norralix.brand2019.model.Attendee;
import com.norralix.brand2019.sqlite.EventDatabase;

import java.util.ArrayList;

public class MapNotesFragment extends Fragment {

    private EventDatabase eventDatabase;
    private ListView listViewNotes;
    private LinearLayout noNotes;

    /**
     * Set by the click handler to the tapped attendee's position in notes.
     */
    private int indexAttendee;

    DAOFactory daoFactory;
    AttendeeDAOImplem attendeeDAO;

    /**
     * Reassigned in each onCreateView and wrapped by the adapter, so each load refills it in
     * place.
     */
    public static ArrayList<Attendee> notes;

    public NotesAdapter notesAdapter;


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        setHasOptionsMenu(true);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu)
    {
        super.onPrepareOptionsMenu(menu);
        menu.clear();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_map_notes, container, false);

        daoFactory = new DAOFactory();
        attendeeDAO = daoFactory.createAttendeeDAO();

        eventDatabase = EventDatabase.getInstance(getActivity());

        noNotes = view.findViewById(R.id.no_notes);
        // Stays hidden until a load returns an empty result.
        noNotes.setVisibility(View.GONE);

        listViewNotes = view.findViewById(R.id.listMapNotes);

        notes = new ArrayList<>();

        notesAdapter = new NotesAdapter(getActivity(), notes, R.layout.item_listview_notes, getActivity());
        listViewNotes.setAdapter(notesAdapter);

        listViewNotes.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Without the messages permission, taps do nothing.
                if (!PreferencesNorralix.getPermsMessages(getActivity())) {
                    return;
                }

                int idItem = ((Attendee) parent.getItemAtPosition(position)).getId();

                // Finds the position by id; if ids repeat, the last match wins, and with no match
                // the previous index is kept.
                for (int i = 0; i < notes.size(); i++) {
                    if (notes.get(i).getId() == idItem) {
                        indexAttendee = i;
                    }
                }

                Intent intent = new Intent(getActivity(), DetailAttendeeActivity.class);
                Bundle b = new Bundle();
                // The whole list goes as a Serializable extra, together with the index of the
                // tapped row.
                intent.putExtra("listaAttendees", notes);
                intent.putExtra("indexAttendee", indexAttendee);
                intent.putExtras(b);
                startActivity(intent);

            }
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, not only on creation, so the list matches the database each time
        // the screen comes back.
        new load_delegates().execute();

    }

    private class load_delegates extends AsyncTask<String, String, ArrayList<Attendee>> {

        @Override
        protected ArrayList<Attendee> doInBackground(String... strings) {
            return attendeeDAO.notes(eventDatabase);
        }

        @Override
        protected void onPostExecute(ArrayList<Attendee> attendees) {
            super.onPostExecute(attendees);

            // The query can finish after the fragment is gone; its results are then dropped.
            if(isAdded() && getActivity()!=null) {
                notes.clear();
                notes.addAll(attendees);
                notesAdapter.notifyDataSetChanged();

                if (notes.size() == 0) {
                    noNotes.setVisibility(View.VISIBLE);
                } else {
                    noNotes.setVisibility(View.GONE);
                }
            }
        }
    }
}
