/*
 * Shows a scrolling list of distinct company names taken from the attendees stored in the local
 * event database. onCreateView builds the RecyclerView and adapter around an empty list, then
 * starts load_companies. That task reads the attendees off the main thread, strips accents, drops
 * duplicates and orders the names so those beginning with a letter or digit come before the rest.
 * The result is copied into the adapter's list on the main thread, and the adapter is told to
 * redraw. The fragment also empties the host's options menu.
 */
package com.norralix.brand2019;

import android.app.Activity;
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
import com.norralix.brand2019.adapter.CompaniesAdapter;
import com.norralix.brand2019.dao.AttendeeDAOImplem;
import com.norralix.brand2019.dao.DAOFactory;
import com.norralix.brand2019.model.Attendee;
import com.norralix.brand2019.model.Sort.SortStrings;
import com.norralix.brand2019.sqlite.EventDatabase;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.regex.Pattern;

public class MapCompaniesFragment extends Fragment {
    private RecyclerView.LayoutManager lManager;
    private RecyclerView recyclerView;

    private CompaniesAdapter companiesAdapter;
    /**
     * The list object handed to the adapter's constructor; onPostExecute refills it in place and
     * never replaces it with a new list.
     */
    private ArrayList<String> companiesArrayList;

    private DAOFactory daoFactory;

    private AttendeeDAOImplem attendeeDAOImplem;
    private EventDatabase eventDatabase;

    private ArrayList<Attendee> attendeeArrayList;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Without this call, onPrepareOptionsMenu below would not be invoked for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu)
    {
        super.onPrepareOptionsMenu(menu);
        // Removes every item the host activity placed in the menu, so this screen shows no
        // options.
        menu.clear();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_map_companies, container, false);

        eventDatabase = EventDatabase.getInstance(getActivity());
        daoFactory = new DAOFactory();
        attendeeDAOImplem = daoFactory.createAttendeeDAO();

        // Both lists start empty so the adapter can be attached before loading finishes.
        companiesArrayList = new ArrayList<>();
        attendeeArrayList = new ArrayList<>();

        recyclerView = (RecyclerView) v.findViewById(R.id.recycler_companies);
        lManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(lManager);

        companiesAdapter = new CompaniesAdapter(getActivity(), companiesArrayList, new CompaniesAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(String item) {

            }
        });
        recyclerView.addItemDecoration(new SimpleDividerItemDecoration(getActivity()));
        recyclerView.setAdapter(companiesAdapter);

        // Loading runs in the background, so the list stays empty on screen until onPostExecute
        // fills it.
        new load_companies().execute();

        return v;
    }

    /**
     * Database reading and sorting run in doInBackground on a worker thread; only onPostExecute,
     * which runs on the main thread, touches the adapter's list.
     */
    private class load_companies extends AsyncTask<String, String, ArrayList<String>> {

        @Override
        protected ArrayList<String> doInBackground(String... params) {
            ArrayList<Attendee> attendees = attendeeDAOImplem.select(eventDatabase);

            ArrayList<String> arrayList = new ArrayList<>();
            ArrayList<String> otherArrayList = new ArrayList<>();

            ArrayList<String> companiesList = new ArrayList<>();
            for(Attendee a : attendees) {
                // Names that are blank after trimming are skipped.
                if(!a.getCompany_search().trim().equals("") && !companiesList.contains(a.getCompany_search().trim())) {
                    // NFD splits an accented letter into a base letter plus combining marks, and
                    // the regex then removes those marks: "Émile" becomes "Emile". Names that
                    // differ only by accents therefore collapse into one entry.
                    String strNormalized = Normalizer.normalize(a.getCompany_search(), Normalizer.Form.NFD);
                    String strWithoutCombinedDiacritics = strNormalized.replaceAll("\\p{InCombiningDiacriticalMarks}+", "");
                    if(!companiesList.contains(strWithoutCombinedDiacritics)) {
                        companiesList.add(strWithoutCombinedDiacritics);
                    }
                }
            }

            // The full list is sorted first, so the split below keeps this order inside the
            // letter-or-digit group.
            Collections.sort(companiesList, new SortStrings());

            // Companies starting with a letter or digit first, the rest after
            for(String a : companiesList) {

                String strNormalized = Normalizer.normalize(a, Normalizer.Form.NFD);
                String strWithoutCombinedDiacritics = strNormalized.replaceAll("\\p{InCombiningDiacriticalMarks}+", "");

                // Only the first character decides the group, and the class is ASCII only. "3M"
                // and "acme" go to arrayList, while "&Co" or a name starting with a Greek letter
                // goes to otherArrayList.
                if (Pattern.matches("[a-zA-Z0-9]+", String.valueOf(strWithoutCombinedDiacritics.charAt(0)))) {
                    arrayList.add(a);
                } else {
                    otherArrayList.add(a);
                }
            }

            Collections.sort(otherArrayList, new SortStrings());
            // Appending the other group after the letter-or-digit group puts names that start with
            // symbols or non-Latin letters at the end.
            arrayList.addAll(otherArrayList);

            return arrayList;

        }

        @Override
        protected void onPostExecute(ArrayList<String> strings) {
            super.onPostExecute(strings);

            // Refilling the shared list in place and then calling notifyDataSetChanged makes the
            // RecyclerView redraw with the new names.
            companiesArrayList.clear();
            companiesArrayList.addAll(strings);

            companiesAdapter.notifyDataSetChanged();
        }
    }
}
