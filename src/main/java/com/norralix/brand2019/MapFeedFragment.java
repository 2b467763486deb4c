/*
 * Placeholder tab that only inflates the fragment_map_feed layout, with no data or behaviour of
 * its own.
 */
package com.norralix.brand2019;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

public class MapFeedFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater,ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_map_feed, container, false);
    }
}
