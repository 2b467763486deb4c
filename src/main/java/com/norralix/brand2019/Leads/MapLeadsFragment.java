/*
 * Lists the leads stored on this device and opens either the scanner or a lead's profile.
 * onCreateView builds the DAOs, the adapter over leadArrayList and the scan button. onResume
 * reloads the Lead table on a background task and refills that same list, so the adapter sees new
 * rows without being replaced. A tap looks up every listed lead in the attendee table. Only the
 * leads found there go to LeadProfileActivity, with the tapped lead's position among them.
 */
package com.norralix.brand2019.Leads;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.app.ActivityOptionsCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.norralix.brand2019.CustomView.SimpleDividerItemDecoration;
import com.norralix.brand2019.R;
import com.norralix.brand2019.adapter.LeadsAdapter;
import com.norralix.brand2019.api.PreferencesNorralix;
import com.norralix.brand2019.dao.AttendeeDAOImplem;
import com.norralix.brand2019.dao.DAOFactory;
import com.norralix.brand2019.model.Attendee;
import com.norralix.brand2019.sqlite.EventDatabase;

import java.util.ArrayList;

import de.hdodenhof.circleimageview.CircleImageView;
import pelvovio.norralix.com.emptypage.EmptyPage;

/**
 * The leads scanned on this device (table Lead). The button opens the badge scanner; a lead, or
 * its note button, opens its profile with the private note, among the leads known as attendees.
 */
public class MapLeadsFragment extends Fragment {

    /**
     * The DAOs and database are set in onCreateView; the tap handler and the load task use them,
     * so both depend on the view having been created.
     */
    private EventDatabase eventDatabase;
    private LeadsDAOImplem leadsDAOImplem;
    private AttendeeDAOImplem attendeeDAOImplem;

    /** Given to the adapter; refilled in place. */
    private ArrayList<Lead> leadArrayList = new ArrayList<>();
    private LeadsAdapter leadsAdapter;
    private EmptyPage emptyPage;

    public MapLeadsFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        setHasOptionsMenu(true);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        menu.clear();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_map_leads, container, false);

        eventDatabase = EventDatabase.getInstance(getActivity());
        DAOFactory daoFactory = new DAOFactory();
        leadsDAOImplem = daoFactory.createLeadsDAOImplem();
        attendeeDAOImplem = daoFactory.createAttendeeDAO();

        emptyPage = view.findViewById(R.id.no_leads);

        RecyclerView recyclerView = view.findViewById(R.id.recycler_leads);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.addItemDecoration(new SimpleDividerItemDecoration(getActivity()));
        // A row tap and its note button open the same profile. Only a row tap passes the photo for
        // the shared-element transition.
        leadsAdapter = new LeadsAdapter(getActivity(), leadArrayList, new LeadsAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(Lead lead, CircleImageView imageView) {
                openProfile(lead, imageView);
            }

            @Override
            public void addNote(Lead lead) {
                openProfile(lead, null);
            }
        });
        recyclerView.setAdapter(leadsAdapter);

        FloatingActionButton scan = view.findViewById(R.id.scan_leads_button);
        scan.setBackgroundTintList(ColorStateList.valueOf(PreferencesNorralix.getColor(getActivity())));
        scan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No result is awaited; onResume refreshes the list when the scanner closes.
                startActivity(new Intent(getActivity(), NewAddLeadActivity.class));
            }
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Also shows the leads added by the scanner on the way back.
        new loadLeads().execute();
    }

    /**
     * Opens LeadProfileActivity with the leads that are local attendees, at the tapped one. A lead
     * not in the local attendee table has no profile to show.
     */
    private void openProfile(Lead lead, View sharedView) {
        // Runs one attendee query per listed lead, on the calling thread.
        ArrayList<Attendee> attendees = new ArrayList<>();
        int index = -1;
        for (Lead item : leadArrayList) {
            Attendee attendee = attendeeDAOImplem.selectAttendee(eventDatabase, item.getId());
            // A lookup that gives id 0 counts as not stored locally, and such leads are left out
            // of the list sent on, so positions can differ from the lead list. With leads [7, 9,
            // 12] where 9 is unknown, tapping 12 sends attendees [7, 12] with index 1.
            if (attendee.getId() != 0) {
                if (item.getId() == lead.getId()) {
                    index = attendees.size();
                }
                attendees.add(attendee);
            }
        }
        // The tapped lead itself was not found, so nothing opens.
        if (index == -1) {
            return;
        }

        Intent intent = new Intent(getActivity(), LeadProfileActivity.class);
        intent.putExtra("listaAttendees", attendees);
        // The profile screen gets the whole list and the start position, so it can page through
        // the other known leads.
        intent.putExtra("indexAttendee", index);
        if (sharedView != null) {
            // "profile" must match the transition name of the shared view in the profile screen
            // for the animation to pair up.
            ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity(), sharedView, "profile");
            startActivity(intent, options.toBundle());
        } else {
            startActivity(intent);
        }
    }

    private class loadLeads extends AsyncTask<String, String, ArrayList<Lead>> {

        @Override
        protected ArrayList<Lead> doInBackground(String... strings) {
            return leadsDAOImplem.select(eventDatabase);
        }

        @Override
        protected void onPostExecute(ArrayList<Lead> leads) {
            // The task may finish after the fragment is detached; its views are then left alone.
            if (isAdded() && getActivity() != null) {
                leadArrayList.clear();
                leadArrayList.addAll(leads);
                leadsAdapter.notifyDataSetChanged();
                emptyPage.setVisibility(leadArrayList.size() == 0 ? View.VISIBLE : View.GONE);
            }
        }
    }
}
