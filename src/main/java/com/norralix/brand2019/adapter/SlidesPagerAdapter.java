/*
 * Supplies the three onboarding slides to a ViewPager, one fragment per page, with the page count
 * read from the static totalPage.
 */
package com.norralix.brand2019.adapter;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.norralix.brand2019.SlideFragment1;
import com.norralix.brand2019.SlideFragment2;
import com.norralix.brand2019.SlideFragment3;

public class SlidesPagerAdapter extends FragmentPagerAdapter {

    /**
     * Public, static and mutable; getCount returns it, so a value above 3 adds pages that get a
     * plain Fragment.
     */
    public static int totalPage = 3;
    private Context context;

    public SlidesPagerAdapter(Context applicationContext, FragmentManager supportFragmentManager) {
        super(supportFragmentManager);
    }

    @Override
    public Fragment getItem(int i) {
        // Any index other than 0 to 2 gets this empty Fragment.
        Fragment fragment = new Fragment();
        switch(i) {
            case 0 :
                fragment = new SlideFragment1();
                break;
            case 1 :
                fragment = new SlideFragment2();
                break;
            case 2 :
                fragment = new SlideFragment3();
                break;
        }
        return fragment;
    }

    @Override
    public int getCount() {
        return totalPage;
    }
}
