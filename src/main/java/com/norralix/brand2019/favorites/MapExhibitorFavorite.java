/*
 * Shows the user's favorite exhibitors in a two-column grid, read from the local event database
 * off the main thread. onCreateView sets up the DAO, the database, the adapter and the grid and
 * starts a load, and onStart starts another, so both run on first display. Each LoadFavorites task
 * fills a private list in the background, then on the main thread copies it into the list shared
 * with the adapter and sets the spinner and empty-state views. Tapping a tile opens the exhibitor
 * detail screen for a result with request code 5, handing it the whole list and the tapped
 * position.
 */
package com.norralix.brand2019.favorites;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.ybq.android.spinkit.SpinKitView;
import com.norralix.brand2019.R;
import com.norralix.brand2019.dao.DAOFactory;
import com.norralix.brand2019.exhibitor.Exhibitor;
import com.norralix.brand2019.exhibitor.ExhibitorAdapter;
import com.norralix.brand2019.exhibitor.ExhibitorDAOImplem;
import com.norralix.brand2019.exhibitor2.DetailExhibitor2Activity;
import com.norralix.brand2019.sqlite.EventDatabase;

import java.util.ArrayList;

public class MapExhibitorFavorite extends Fragment {

    /**
     * Shared with the adapter and refilled in place by each load; the detail screen receives this
     * list as an extra.
     */
    private ArrayList<Exhibitor> exhibitorArrayList = new ArrayList<>();
    private ExhibitorDAOImplem exhibitorDAOImplem;
    private RecyclerView recyclerView;
    private ExhibitorAdapter adapterRecycler;
    private LinearLayout emptyPage;
    private EventDatabase eventDatabase;
    private DAOFactory daoFactory;
    private SpinKitView spinKit;
    /**
     * Kept as a field across taps: it starts at 0, and if no id matches, it keeps the previous
     * tap's value.
     */
    private int indexExhibitor;

    public MapExhibitorFavorite() {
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
     * Passes the two values through the arguments bundle under "someInt" and "someTitle", which
     * the system keeps if it recreates the fragment.
     */
    public static MapExhibitorFavorite newInstance(int someInt, String someTitle) {
        MapExhibitorFavorite mapExhibitorFavorite = new MapExhibitorFavorite();
        Bundle args = new Bundle();
        args.putInt("someInt", someInt);
        args.putString("someTitle", someTitle);
        mapExhibitorFavorite.setArguments(args);
        return mapExhibitorFavorite;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_map_exhibitor_favorite, container, false);
        daoFactory = new DAOFactory();
        eventDatabase = EventDatabase.getInstance(getActivity());
        exhibitorDAOImplem = daoFactory.createExhibitorDAOImplem();
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerExhibitorFavorite);
        emptyPage = (LinearLayout) view.findViewById(R.id.no_exhibitor_favorite);
        spinKit = (SpinKitView) view.findViewById(R.id.spin_kit_exhibitor_favorite);
        // Shown until a load finishes while the fragment is still attached.
        spinKit.setVisibility(View.VISIBLE);
        adapterRecycler = new ExhibitorAdapter(getContext(), exhibitorArrayList, new ExhibitorAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(Exhibitor item) {
                int idStand =item.getId();
                // Stops at the first match, so with duplicate ids the earliest position is used;
                // for example, ids 4, 9, 9 with 9 tapped give index 1.
                for (int i=0; i<exhibitorArrayList.size();i++){
                    if (exhibitorArrayList.get(i).getId() == idStand){
                        indexExhibitor=i;
                        break;
                    }
                }
                Intent intent = new Intent(getActivity(), DetailExhibitor2Activity.class);
                Bundle bundle = new Bundle();
                intent.putExtra("listaExhibitors", exhibitorArrayList);
                intent.putExtra("indexExhibitor", indexExhibitor);
                intent.putExtras(bundle);
                // Request code 5 is the one onActivityResult checks for.
                startActivityForResult(intent, 5);
            }
        });
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setAdapter(adapterRecycler);
        // Two columns, so the list items are laid out in a grid of pairs.
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));
        new LoadFavorites().execute();
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reloads whenever the fragment starts again, including on return from the detail screen,
        // so the grid matches the database at that point.
        new LoadFavorites().execute();
    }

    /**
     * Only a RESULT_OK reply to request 5 reaches the case, and it just writes a log line; the
     * list itself is refreshed by onStart.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode== Activity.RESULT_OK) {
            switch (requestCode) {
                case 5:
                    Log.e("eyeyabdks", "onActivityResult: " );
            }
        }
    }
    private class LoadFavorites extends AsyncTask<String, String, String> {
        /**
         * One list per task, so overlapping loads never mix their results; the task that finishes
         * last sets the grid.
         */
        private final ArrayList<Exhibitor> loaded = new ArrayList<>();

        @Override
        protected String doInBackground(String... strings) {
            //On remplit une liste locale avec les favoris de la BDD
            loaded.addAll(exhibitorDAOImplem.getExhibitorFavorites(eventDatabase,getActivity()));
            // Always null. onPostExecute works from the loaded list, not from this value.
            return null;
        }

        /**
         * Runs on the main thread after doInBackground, so loaded is fully filled here; a task
         * that finishes after detach changes nothing.
         */
        @Override
        protected void onPostExecute(String arrayList) {
            super.onPostExecute(arrayList);
            //Si le fragment est ajouté à l'activité, alors on autorise la MaJ de la liste des stands
            if (isAdded() && getActivity() != null) {
                //On efface les données de la liste de stand puis on la remplit
                exhibitorArrayList.clear();
                // The grid is rebuilt from the whole list, hence the full notifyDataSetChanged on
                // the next line.
                exhibitorArrayList.addAll(loaded);
                adapterRecycler.notifyDataSetChanged();
                spinKit.setVisibility(View.GONE);
                if (exhibitorArrayList.size() == 0) {
                    // Zero favorites shows the empty-page view instead of an empty grid.
                    emptyPage.setVisibility(View.VISIBLE);
                } else {
                    emptyPage.setVisibility(View.GONE);
                }
            }
        }
    }
}
