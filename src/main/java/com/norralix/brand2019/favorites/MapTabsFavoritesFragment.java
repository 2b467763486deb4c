/*
 * Builds the favorites screen as a tab strip over a ViewPager, with one page per kind of favorite
 * listed in the database. onCreateView reads the favorite-tab menu rows, and for each known
 * content key it records that the key is present and which row supplies its title. Pages are then
 * added in a fixed order (explore, agenda, sponsors, exhibitors, speakers), whatever order the
 * rows came in. The pager adapter keeps fragments and titles in two parallel lists, and the
 * TabLayout reads its labels from them.
 */
package com.norralix.brand2019.favorites;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.norralix.brand2019.R;
import com.norralix.brand2019.api.PreferencesNorralix;
import com.norralix.brand2019.dao.DAOFactory;
import com.norralix.brand2019.dao.MenuDAOImplem;
import com.norralix.brand2019.model.Menu;
import com.norralix.brand2019.sqlite.EventDatabase;

import java.util.ArrayList;
import java.util.List;

public class MapTabsFavoritesFragment extends Fragment {
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private Menu menu_exhibitors, menu_agenda, menu_explore, menu_speakers, menu_sponsors;
    private DAOFactory daoFactory;
    private MenuDAOImplem menuDAOImplem;
    private EventDatabase eventDatabase;
    /**
     * These flags are set only by the switch in onCreateView. A flag left false means no page for
     * that kind.
     */
    private boolean explore = false, agenda = false, sponsors = false, exhibitors = false, speakers = false;
    private ArrayList<Menu> menuArrayList = new ArrayList<>();

    public MapTabsFavoritesFragment() {
    }

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        this.setHasOptionsMenu(true);
    }

    @Override
    public void onPrepareOptionsMenu(final android.view.Menu menu) {
        super.onPrepareOptionsMenu(menu);
        menu.clear();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_map_tabs_favorites, container, false);
        eventDatabase = EventDatabase.getInstance(getActivity());
        daoFactory = new DAOFactory();
        menuDAOImplem = daoFactory.createMenuDAOImplem();
        // menuArrayList is appended to, not cleared. A repeated content key only overwrites the
        // same flag and row, so each kind still yields at most one page.
        menuArrayList.addAll(menuDAOImplem.selectFavTabs(eventDatabase));
        for(Menu menu : menuArrayList){
            // Content values outside the five cases are ignored, and the last row with a given key
            // supplies the title.
            switch (menu.getContent()){
                case "explore":
                    explore = true;
                    menu_explore = menu;
                    break;
                case "agenda":
                    agenda = true;
                    menu_agenda = menu;
                    break;
                case "sponsors":
                    sponsors = true;
                    menu_sponsors = menu;
                    break;
                case "exhibitors":
                    exhibitors = true;
                    menu_exhibitors = menu;
                    break;
                case "speakers":
                    speakers = true;
                    menu_speakers = menu;
                    break;
            }
        }
        viewPager = (ViewPager) view.findViewById(R.id.viewpagerFavorite);
        tabLayout = (TabLayout) view.findViewById(R.id.tabs_Favorites);
        // The tabs are linked before the adapter exists. TabLayout follows the pager's adapter
        // changes, so the titles appear once setAdapter below runs.
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setBackgroundColor(PreferencesNorralix.getColor(getContext()));

        viewPager.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // The child fragment manager is used because the pages are nested inside this fragment.
        MyPagerAdapter adapter = new MyPagerAdapter(getChildFragmentManager());
        if(explore) {
            // The explore row opens MapAttendeeFavorite. Each page gets its row's title both as an
            // argument and as its tab label.
            adapter.addFragment(MapAttendeeFavorite.newInstance(0, menu_explore.getTitle()), menu_explore.getTitle());
        }
        if(agenda){
            adapter.addFragment(MapAgendaFavorite.newInstance(0, menu_agenda.getTitle()), menu_agenda.getTitle());
        }
        if(sponsors){
            adapter.addFragment(MapSponsorFavorite.newInstance(0, menu_sponsors.getTitle()), menu_sponsors.getTitle());
        }
        if(exhibitors){
            adapter.addFragment(MapExhibitorFavorite.newInstance(0, menu_exhibitors.getTitle()), menu_exhibitors.getTitle());
        }
        if(speakers){
            adapter.addFragment(MapSpeakerFavorite.newInstance(0, menu_speakers.getTitle()), menu_speakers.getTitle());
        }
        viewPager.setAdapter(adapter);

        return view;
    }

    /**
     * Index i in mFragmentList and mFragmentTitleList always describes the same page, because
     * addFragment is the only method that adds entries and it appends to both. All pages are added
     * before setAdapter is called.
     */
    public class MyPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();
        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
            if (fm.getFragments() != null) {
                fm.getFragments().clear();
            }
        }
        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }
        @Override
        public int getCount() {
            return mFragmentList.size();
        }
        public void addFragment(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }
        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }
}
