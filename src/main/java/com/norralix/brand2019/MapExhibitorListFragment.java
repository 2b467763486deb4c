/*
 * Lists the event's exhibitors from the local database in a RecyclerView, with a search box that
 * filters them as the user types. onCreateView builds the adapter over the exhibitor list and
 * starts a background task that reads exhibitors through the DAO. When that task finishes, it
 * fills both the shown list and the auxExhibitor copy. Each search keystroke rebuilds the shown
 * list from that copy. Tapping a row opens the detail screen with the shown list and the tapped
 * position, but only when the messages permission in preferences is on.
 */
package com.norralix.brand2019;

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
import android.widget.LinearLayout;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norralix.brand2019.adapter.ExhibitorsAdapter;
import com.norralix.brand2019.api.PreferencesNorralix;
import com.norralix.brand2019.dao.AttendeeDAOImplem;
import com.norralix.brand2019.dao.DAOFactory;
import com.norralix.brand2019.model.Attendee;
import com.norralix.brand2019.sqlite.EventDatabase;

import java.util.ArrayList;

public class MapExhibitorListFragment extends Fragment{

    private RecyclerView listViewExhibitor;

    /**
     * exhibitor is the list the adapter draws; auxExhibitor holds every loaded row and is the only
     * source the search filters from.
     */
    private ArrayList<Attendee> exhibitor, auxExhibitor;
    private ExhibitorsAdapter exhibitorAdapter;

    /**
     * Position of the tapped row within the shown list, passed to the detail screen.
     */
    private int indexAttendee;

    private LinearLayout noExhibitor;

    private EventDatabase eventDatabase;
    private AttendeeDAOImplem attendeeDAO;
    private DAOFactory daoFactory;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        setHasOptionsMenu(true);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        menu.clear();
        // The menu is cleared and inflated again on each prepare, so the search item is added once
        // per call.
        getActivity().getMenuInflater().inflate(R.menu.menu_search, menu);
        final SearchView searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.action_search));

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                searchView.clearFocus();
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Rebuilds the shown list from the full copy on every change; an empty query
                // restores every row.
                exhibitor.clear();
                newText = SearchActivity.removeDiacriticalMarks(newText);
                if(newText.equals("")){
                    exhibitor.addAll(auxExhibitor);
                } else {
                    for(Attendee attendee : auxExhibitor){
                        // First and last name are joined with a space, so a query such as "ana lo"
                        // matches "Ana Lopez"; company and position are also checked, all
                        // lowercased after the same mark removal as the query.
                        if(SearchActivity.removeDiacriticalMarks(attendee.getName_search() + " "+ attendee.getLast_name_search()).toLowerCase().contains(newText.toLowerCase()) ||
                                SearchActivity.removeDiacriticalMarks(attendee.getCompany_search()).toLowerCase().contains(newText.toLowerCase())||
                                SearchActivity.removeDiacriticalMarks(attendee.getPosition_search()).toLowerCase().contains(newText.toLowerCase())){
                            exhibitor.add(attendee);
                        }
                    }
                }
                exhibitorAdapter.notifyDataSetChanged();
                return true;
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_map_exhibitor_list, container, false);

        daoFactory = new DAOFactory();
        attendeeDAO = daoFactory.createAttendeeDAO();

        noExhibitor = (LinearLayout)view.findViewById(R.id.no_exhibitor);
        noExhibitor.setVisibility(View.GONE);

        eventDatabase = EventDatabase.getInstance(getActivity());

        listViewExhibitor = (RecyclerView) view.findViewById(R.id.listMapExhibitor);

        exhibitor = new ArrayList<>();
        auxExhibitor = new ArrayList<>();
        exhibitorAdapter = new ExhibitorsAdapter(getContext(), exhibitor, new ExhibitorsAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(Attendee item) {
                // With the messages permission off, taps do nothing.
                if (!PreferencesNorralix.getPermsMessages(getActivity())) {
                    return;
                }
                int id = item.getId();
                // Scans the whole shown list by id, so with duplicate ids the last match wins.
                for (int i = 0; i < exhibitor.size(); i++) {
                    if (exhibitor.get(i).getId() == id) {
                        indexAttendee = i;
                    }
                }

                Intent intent = new Intent(getActivity(), DetailAttendeeActivity.class);

                Bundle sendBundle = new Bundle();
                // Sends the shown list, which may be filtered, and the index refers to that
                // filtered list.
                intent.putExtra("listaAttendees", exhibitor);
                intent.putExtra("indexAttendee", indexAttendee);

                intent.putExtras(sendBundle);
                startActivity(intent);

            }
        });

        LinearLayoutManager llm = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);

        listViewExhibitor.setLayoutManager(llm);
        listViewExhibitor.setAdapter(exhibitorAdapter);

        // The database read runs off the main thread; results reach the lists in onPostExecute.
        load_exhibitors load_speakers = new load_exhibitors();
        load_speakers.execute();

        return view;
    }


    /* ASYNCTASK */

    private class load_exhibitors extends AsyncTask<String, String, ArrayList<Attendee>> {

        @Override
        protected ArrayList<Attendee> doInBackground(String... params) {
            return attendeeDAO.exhibitors(eventDatabase);
        }

        @Override
        protected void onPostExecute(ArrayList<Attendee> speakers) {
            super.onPostExecute(speakers);
            exhibitor.clear();
            exhibitor.addAll(speakers);
            auxExhibitor.clear();
            auxExhibitor.addAll(speakers);
            exhibitorAdapter.notifyDataSetChanged();
            if(exhibitor.size() == 0){
                noExhibitor.setVisibility(View.VISIBLE);
            } else {
                noExhibitor.setVisibility(View.GONE);
            }
        }

    }

    private void runLayoutAnimation(final RecyclerView recyclerView) {
        final Context context = recyclerView.getContext();
        final LayoutAnimationController controller =
                AnimationUtils.loadLayoutAnimation(context, R.anim.layout_animation_fall_down);

        recyclerView.setLayoutAnimation(controller);
        recyclerView.getAdapter().notifyDataSetChanged();
        recyclerView.scheduleLayoutAnimation();
    }
}
