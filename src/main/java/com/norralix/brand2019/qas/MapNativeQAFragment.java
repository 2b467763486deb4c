/*
 * Builds the Q&A screen. onCreateView loads the stored QANative rows once from EventDatabase and
 * passes the same list to two NativeQAItemFragment pages, with 0 and 1 as their second argument.
 * It shows the pages in a ViewPager tied to a tab strip coloured with the event colour.
 */
package com.norralix.brand2019.qas;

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
import com.norralix.brand2019.dao.DAOFactory;
import com.norralix.brand2019.sqlite.EventDatabase;

import java.util.ArrayList;

/**
 * The event's Q&A (when NEW_QA is off): a "Live" tab and a "My questions" tab, each a
 * NativeQAItemFragment started from the stored questions.
 */
public class MapNativeQAFragment extends Fragment {

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_map_native_qa, container, false);

        // Read once each time the view is created; both pages are handed this same list.
        ArrayList<QANative> qas = new DAOFactory().createQANativeDAOImplem().select(EventDatabase.getInstance(getActivity()));

        // pages and titles are indexed together, with position 0 Live and position 1 My, so their
        // orders must stay in step.
        final Fragment[] pages = {NativeQAItemFragment.newInstance(qas, 0), NativeQAItemFragment.newInstance(qas, 1)};
        final String[] titles = {getString(R.string.qa_tab_live), getString(R.string.qa_tab_my)};

        ViewPager viewPager = view.findViewById(R.id.native_qa_pager);
        // With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT only the visible page is resumed; the child
        // fragment manager ties the pages to this fragment's lifecycle.
        viewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @NonNull
            @Override
            public Fragment getItem(int position) {
                // Returns the prebuilt instance; FragmentPagerAdapter asks for it only when the
                // page is not already in the child fragment manager.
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

        TabLayout tabLayout = view.findViewById(R.id.native_qa_tabs);
        tabLayout.setBackgroundColor(PreferencesNorralix.getColor(getActivity()));
        // The tabs are built from getCount and getPageTitle, so titles needs as many entries as
        // pages.
        tabLayout.setupWithViewPager(viewPager);
        return view;
    }
}
