/*
 * Builds a three-column grid of social network links from the social menu entries stored in the
 * local event database. onCreateView reads the entries and maps each entry's menu icon resource to
 * a network icon and display name. Entries whose icon has no match are dropped. The rest go to the
 * adapter, and a tap opens the entry's content as a URL. When nothing remains, an empty-page
 * placeholder is shown instead of the grid. The options menu is cleared each time it is prepared,
 * so this fragment contributes no action items.
 */
package com.norralix.brand2019;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norralix.brand2019.adapter.SocialNetowrkAdapter;
import com.norralix.brand2019.api.PreferencesApp;
import com.norralix.brand2019.dao.DAOFactory;
import com.norralix.brand2019.dao.MeetmapDAOImplem;
import com.norralix.brand2019.dao.MenuDAOImplem;
import com.norralix.brand2019.model.Menu;
import com.norralix.brand2019.model.SocialNetwork;
import com.norralix.brand2019.sqlite.EventDatabase;

import java.util.ArrayList;

import pelvovio.norralix.com.emptypage.EmptyPage;

public class MapSocialNetworksFragment extends Fragment {

    private ArrayList<Menu> menuArrayList = new ArrayList<>();

    private ArrayList<SocialNetwork> socialNetworkArrayList;

    private MenuDAOImplem menuDAOImplem;
    private MeetmapDAOImplem meetmapDAOImplem;
    private DAOFactory daoFactory;
    private EventDatabase eventDatabase;
    private EmptyPage noSocialNetworks;

    private SocialNetowrkAdapter socialNetowrkAdapter;

    private RecyclerView.LayoutManager lManager;
    private RecyclerView recyclerNetwork;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_map_social_networks, container, false);

        noSocialNetworks = (EmptyPage) v.findViewById(R.id.no_social_networks);

        socialNetworkArrayList = new ArrayList<>();

        eventDatabase = EventDatabase.getInstance(getActivity());

        daoFactory = new DAOFactory();
        meetmapDAOImplem = daoFactory.createMeetmapDAO();
        menuDAOImplem = daoFactory.createMenuDAOImplem();
        // Entries are appended to a list created with the fragment instance rather than with the
        // view.
        menuArrayList.addAll(menuDAOImplem.selectSocial(eventDatabase));

        recyclerNetwork = (RecyclerView) v.findViewById(R.id.listNetworks);
        // Three columns: for example, five networks fill one row of three and a second row of two.
        lManager = new GridLayoutManager(getActivity(),3);
        recyclerNetwork.setLayoutManager(lManager);

        for(Menu moduleAdd : menuArrayList) {
            // Zero serves as the "no match" marker, because Android resource ids are never 0.
            int icone = 0;
            String nameSocialNetwork = "";
            // Switching on R.drawable values requires those ids to be compile-time constants. Any
            // icon not listed leaves icone at 0.
            switch(moduleAdd.getIcon()) {
                case R.drawable.ic_menu_instagram:
                    icone = R.drawable.ic_network_instagram;
                    nameSocialNetwork = "Instagram";
                    break;
                case R.drawable.ic_menu_linkedin:
                    icone = R.drawable.ic_network_linkedin;
                    nameSocialNetwork = "Linkedin";
                    break;
                case R.drawable.ic_menu_facebook:
                    icone = R.drawable.ic_network_facebook;
                    nameSocialNetwork = "Facebook";
                    break;
                case R.drawable.ic_menu_twitter:
                    icone = R.drawable.ic_network_twitter;
                    nameSocialNetwork = "Twitter";
                    break;
                case R.drawable.ic_menu_google_plus:
                    icone = R.drawable.ic_netowork_google_plus;
                    nameSocialNetwork = "Google+";
                    break;
                case R.drawable.ic_menu_youtube:
                    icone = R.drawable.ic_network_youtube;
                    nameSocialNetwork = "Youtube";
                    break;
                case R.drawable.ic_menu_periscope:
                    icone = R.drawable.ic_network_periscope;
                    nameSocialNetwork = "Periscope";
                    break;
            }

            // Menu entries without a known social network icon are skipped
            if(icone == 0) {
                continue;
            }

            // The entry's content becomes the network's URL, which the click handler later opens.
            socialNetworkArrayList.add(new SocialNetwork(moduleAdd.getContent(), icone,
                    nameSocialNetwork));
        }

        socialNetowrkAdapter = new SocialNetowrkAdapter(getActivity(),
                socialNetworkArrayList, new SocialNetowrkAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(SocialNetwork socialNetwork) {
                // The URL is passed as stored, with no check on its form here.
                PreferencesApp.openUrl(socialNetwork.getUrl(), getActivity());
            }
        });

        recyclerNetwork.setAdapter(socialNetowrkAdapter);

        // Only the non-empty branch makes the grid visible; the empty branch shows just the
        // placeholder.
        if(socialNetworkArrayList.size() == 0) {
            noSocialNetworks.setVisibility(View.VISIBLE);
        } else {
            noSocialNetworks.setVisibility(View.GONE);
            recyclerNetwork.setVisibility(View.VISIBLE);
        }

        return v;
    }

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        // Without this call, the fragment's onPrepareOptionsMenu would not be invoked.
        setHasOptionsMenu(true);
    }

    @Override
    public void onPrepareOptionsMenu(final android.view.Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Clearing removes every item already in the menu, including those the host activity
        // added, while this fragment is shown.
        menu.clear();
    }

}
