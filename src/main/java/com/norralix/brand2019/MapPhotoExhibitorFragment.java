/*
 * Shows one exhibitor map image in a zoomable TouchImageView. newInstance stores the MapExhibitor
 * as a serializable argument. onCreate reads it back, and onCreateView loads the image address
 * through Picasso and sets the starting zoom.
 */
package com.norralix.brand2019;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.norralix.brand2019.CustomView.TouchImageView;
import com.norralix.brand2019.model.MapExhibitor;
import com.squareup.picasso.Picasso;

public class MapPhotoExhibitorFragment extends Fragment {

    private TouchImageView touchImageView;

    private MapExhibitor mapExhibitor;

    /**
     * @param mapExhibitor Mapa
     * @return A new instance of fragment MapPhotoExhibitorFragment.
     */
    public static MapPhotoExhibitorFragment newInstance(MapExhibitor mapExhibitor) {
        MapPhotoExhibitorFragment fragment = new MapPhotoExhibitorFragment();
        Bundle args = new Bundle();
        args.putSerializable("mapExhibitor", mapExhibitor);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The mapExhibitor argument is present only when the fragment was built through
        // newInstance. Because arguments survive recreation, this also works after a restore.
        mapExhibitor = (MapExhibitor)getArguments().getSerializable("mapExhibitor");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_photo_exhibition_map, container, false);
        touchImageView = (TouchImageView)v.findViewById(R.id.imageExhibitionMap);

        // An empty image string skips loading and leaves the view blank. getImage must not return
        // null, or equals throws.
        if(!mapExhibitor.getImage().equals("")) Picasso.get().load(mapExhibitor.getImage()).into(touchImageView);

        touchImageView.setZoom(0.99f);
        return v;
    }
}
