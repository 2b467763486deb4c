/*
 * Hosts the QR game as a two-tab pager: the QR objects to find, then the wall. The page fragments
 * and their tab titles sit in two parallel arrays read by position, so both arrays must keep the
 * same length and order. The tab strip takes the event colour and is bound to the pager, so swipes
 * and tab taps stay in step.
 */
package com.norralix.brand2019.GameQR;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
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
 * The QR game module: the QR objects to find (MapGameQRFragment) and the wall of those who found
 * them all (MapGameWallFragment), as two tabs.
 */
public class MapGameFragment extends Fragment {

    public MapGameFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Lets onPrepareOptionsMenu run, where the host's menu items are removed.
        setHasOptionsMenu(true);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // No menu is shown while the game is open.
        menu.clear();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_map_game, container, false);

        final Fragment[] pages = {new MapGameQRFragment(), new MapGameWallFragment()};
        final String[] titles = {getString(R.string.game_qr_tab_objects), getString(R.string.game_qr_tab_wall)};

        ViewPager viewPager = view.findViewById(R.id.game_pager);
        // The child fragment manager is used because the pages live inside this fragment. With
        // BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT only the visible tab reaches the resumed state.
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

        TabLayout tabLayout = view.findViewById(R.id.game_tabs);
        tabLayout.setBackgroundColor(PreferencesNorralix.getColor(getActivity()));
        tabLayout.setupWithViewPager(viewPager);
        return view;
    }
}
