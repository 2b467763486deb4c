/*
 * Shows the user's favorite sponsors grouped under their categories, with a fallback group for
 * sponsors whose category is not found. onCreateView creates the lists and DAO objects, hands
 * sponsors and catSponsorArrayListAux to a SponsorCategory2Adapter and starts a load_sponsors
 * task, and onStart starts another each time the fragment starts. The task fetches favorite
 * sponsors in the background. Then onPostExecute, on the main thread, reloads the categories,
 * sorts each sponsor into them, and refills the two adapter lists in place before notifying the
 * adapter.
 */
package com.norralix.brand2019.favorites;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.ybq.android.spinkit.SpinKitView;
import com.norralix.brand2019.R;
import com.norralix.brand2019.adapter.SponsorCategory2Adapter;
import com.norralix.brand2019.dao.CatSponsor2DAOImplem;
import com.norralix.brand2019.dao.DAOFactory;
import com.norralix.brand2019.dao.SponsorDAOImplem;
import com.norralix.brand2019.model.CatSponsor2;
import com.norralix.brand2019.model.Sponsor;
import com.norralix.brand2019.sqlite.EventDatabase;

import java.util.ArrayList;

public class MapSponsorFavorite extends Fragment {

    private RecyclerView recyclerView;
    private DAOFactory daoFactory;
    private SponsorDAOImplem sponsorDAOImplem;
    private EventDatabase eventDatabase;
    private CatSponsor2DAOImplem catSponsor2DAOImplem;
    private ArrayList<Sponsor> sponsorArrayList = new ArrayList<>();
    /**
     * catSponsorArrayList holds every category plus the fallback while grouping.
     * catSponsorArrayListAux keeps only the categories that received sponsors, and it is the one
     * passed to the adapter.
     */
    private ArrayList<CatSponsor2> catSponsorArrayList, catSponsorArrayListAux;
    /**
     * Favorites flattened in category order and passed to the adapter. The task's onPostExecute
     * parameter has the same name and hides this field.
     */
    private ArrayList<Sponsor> sponsors;
    private SponsorCategory2Adapter sponsorCategory2Adapter;
    private LinearLayout emptyPage;
    private SpinKitView spinKit;

    public MapSponsorFavorite() {
    }

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        this.setHasOptionsMenu(true);
    }

    @Override
    public void onPrepareOptionsMenu(final Menu menu) {
        super.onPrepareOptionsMenu(menu);
        menu.clear();
    }

    public static MapSponsorFavorite newInstance(int page, String title) {
        MapSponsorFavorite fragmentFirst = new MapSponsorFavorite();
        Bundle args = new Bundle();
        args.putInt("someInt", page);
        args.putString("someTitle", title);
        fragmentFirst.setArguments(args);
        return fragmentFirst;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_map_sponsor_favorite, container, false);

        catSponsorArrayListAux = new ArrayList<>();
        sponsors = new ArrayList<>();
        catSponsorArrayList = new ArrayList<>();
        daoFactory = new DAOFactory();
        eventDatabase = EventDatabase.getInstance(getActivity());
        sponsorDAOImplem = daoFactory.createSponsorDAOImplem();
        catSponsor2DAOImplem = daoFactory.createCatSponsor2DAOImplem();

        recyclerView = view.findViewById(R.id.recyclerSponsorFavorite);
        emptyPage = (LinearLayout) view.findViewById(R.id.no_sponsor_favorite);
        spinKit = (SpinKitView) view.findViewById(R.id.spin_kit_sponsor_favorite);
        spinKit.setVisibility(View.VISIBLE);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        sponsorCategory2Adapter = new SponsorCategory2Adapter(getActivity(), sponsors, catSponsorArrayListAux, new SponsorCategory2Adapter.OnItemClickListener() {
            @Override
            public void onItemClick(final CatSponsor2 catSponsor) {
            }

            @Override
            public void onSponsorClick(final Sponsor sponsor) {
            }

        });
        recyclerView.setAdapter(sponsorCategory2Adapter);
        new load_sponsors().execute();
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reloads on every start so favorites changed elsewhere appear. On first display it
        // follows the load from onCreateView.
        new load_sponsors().execute();
    }

    private class load_sponsors extends AsyncTask<String, String, ArrayList<Sponsor>> {
        @Override
        protected ArrayList<Sponsor> doInBackground(String... params) {
            // Only the sponsor query runs off the main thread; the category query runs later in
            // onPostExecute.
            return sponsorDAOImplem.getSponsorFavorites(eventDatabase, getActivity());
        }

        @Override
        protected void onPostExecute(ArrayList<Sponsor> sponsors) {
            super.onPostExecute(sponsors);
            // The user may have left the screen while the sponsors loaded.
            if (!isAdded() || getActivity() == null) {
                return;
            }
            // The field is reached through MapSponsorFavorite.this because the parameter shadows
            // it. The lists are cleared rather than replaced, so the references given to the
            // adapter stay valid.
            MapSponsorFavorite.this.sponsors.clear();
            catSponsorArrayListAux.clear();
            catSponsorArrayList.clear();
            // Categories are read again on every load, so grouping starts from the rows select
            // returns now.
            catSponsorArrayList.addAll(catSponsor2DAOImplem.select(eventDatabase));
            // Fallback category for sponsors without a known category
            CatSponsor2 catSponsor = new CatSponsor2();
            catSponsor.setId(0);
            catSponsor.setName(getResources().getString(R.string.others));
            // The fallback is appended last, so the unmatched case below finds it at size()-1.
            catSponsorArrayList.add(catSponsor);
            boolean cat = false;
            // A sponsor is added to every category whose id equals its category, and goes to the
            // fallback only if none matched; a sponsor with category 0 also matches the fallback
            // by id. For example, with categories A (1) and B (2), a sponsor of category 2 lands
            // under B and one of category 9 under the fallback.
            for(Sponsor sponsor : sponsors){
                cat = false;
                for (CatSponsor2 catSponsorList2 : catSponsorArrayList) {
                    if (sponsor.getCategory() == catSponsorList2.getId()) {
                        catSponsorList2.getSponsors().add(sponsor);
                        cat = true;
                    }
                }
                if(!cat){
                    catSponsorArrayList.get(catSponsorArrayList.size()-1).getSponsors().add(sponsor);
                }
            }
            // Only non-empty categories are shown, and the flat list follows category order. With
            // A holding s3, B holding s1 and the fallback holding s2, sponsors becomes [s3, s1,
            // s2].
            for (CatSponsor2 catSponsorList : catSponsorArrayList) {
                if(catSponsorList.getSponsors().size() > 0) {
                    catSponsorArrayListAux.add(catSponsorList);
                }
                MapSponsorFavorite.this.sponsors.addAll(catSponsorList.getSponsors());
            }
            sponsorCategory2Adapter.notifyDataSetChanged();
            spinKit.setVisibility(View.GONE);
            // The empty page shows only when no sponsor was placed in any category.
            if(MapSponsorFavorite.this.sponsors.size() == 0){
                emptyPage.setVisibility(View.VISIBLE);
            }
            else{
                emptyPage.setVisibility(View.GONE);
            }
        }
    }
}
