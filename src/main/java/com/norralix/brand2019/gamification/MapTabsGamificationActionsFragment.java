/*
 * Builds a two-tab pager inside the module's view, the ranking page and the actions page, under a
 * tab strip tinted in the event colour. Each onCreateView makes new page fragments and a new
 * adapter on the child fragment manager.
 */
package com.norralix.brand2019.gamification;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.norralix.brand2019.R;
import com.norralix.brand2019.api.PreferencesNorralix;

/**
 * The points-for-actions module: a ranking tab (MapRankingGamificationFragment type 2) and a tab
 * listing the points each action awards (MapGamificationActionsFragment).
 */
public class MapTabsGamificationActionsFragment extends Fragment {

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_map_tabs_gamification, container, false);

        // Index in pages matches index in titles; adding a page needs a title at the same
        // position, or getPageTitle throws.
        final Fragment[] pages = {MapRankingGamificationFragment.newInstance(2), new MapGamificationActionsFragment()};
        final String[] titles = {getString(R.string.gamification_ranking), getString(R.string.gamification_actions)};

        ViewPager viewPager = view.findViewById(R.id.gamification_pager);
        // FragmentPagerAdapter calls getItem only when the child manager holds no fragment for
        // that position yet, so after recreation the restored fragments are shown and these new
        // instances may go unused.
        viewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @NonNull
            @Override
            public Fragment getItem(int position) {
                return pages[position];
            }

            @Override
            public int getCount() {
                return pages.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles[position];
            }
        });

        TabLayout tabLayout = view.findViewById(R.id.gamification_tabs);
        tabLayout.setBackgroundColor(PreferencesNorralix.getColor(getActivity()));
        // Takes the tab labels from getPageTitle and keeps the selected tab and the shown page in
        // step.
        tabLayout.setupWithViewPager(viewPager);
        return view;
    }
}
