/*
 * Binds a list of galleries to a RecyclerView in one of two layouts, chosen by the static
 * SplashScreenActivity.NEW_GALLERY flag. A value of 0 gives a row with a round cover, the name and
 * a photo count. Any other value gives a titled card with a two-column grid of preview photos. The
 * flag is read separately in onCreateViewHolder, in the view holder constructor and in
 * onBindViewHolder, so it must not change while the adapter is in use. Otherwise a holder would
 * lack the views its bind step touches. A tap on a row goes to the constructor's listener, while a
 * tap on a preview photo opens GalleryActivity for that gallery.
 */
package com.norralix.brand2019.gallery;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norralix.brand2019.R;
import com.norralix.brand2019.SplashScreenActivity;
import com.norralix.brand2019.api.AccesPageAPI;
import com.norralix.brand2019.api.PreferencesNorralix;
import com.norralix.brand2019.dao.DAOFactory;
import com.norralix.brand2019.sqlite.EventDatabase;
import com.norralix.brand2019.utils.Utils;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class Gallery2Adapter extends RecyclerView.Adapter<Gallery2Adapter.MyViewHolder> {

    /**
     * The caller's list is kept by reference, and getItemCount and every bind read it directly.
     */
    private ArrayList<Gallery> galleryArrayList;
    private Activity mActivity;
    private EventDatabase eventDatabase;
    private DAOFactory daoFactory;


    public interface OnItemClickListener {
        void onItemClick(Gallery item, View view);
    }

    private final Gallery2Adapter.OnItemClickListener listener;

    public Gallery2Adapter(Activity activity, ArrayList<Gallery> galleries, final Gallery2Adapter.OnItemClickListener listener) {
        this.mActivity = activity;
        this.galleryArrayList = galleries;
        this.listener = listener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView;

        if (SplashScreenActivity.NEW_GALLERY == 0)
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_listview_gallery, parent, false);
        else
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_listview_gallery_square, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final Gallery2Adapter.MyViewHolder holder, int position) {
        // bind sets the row click handler on every bind, so a recycled holder always reports the
        // gallery it currently shows.
        holder.bind(galleryArrayList.get(position), listener);
        Gallery gallery = galleryArrayList.get(position);
        if (SplashScreenActivity.NEW_GALLERY == 0) {
            holder.nameGallery.setText(gallery.getName());
            // The count comes from getTotal, not from the size of any photo list, and is drawn in
            // the event colour from preferences.
            holder.allPhotos.setText(gallery.getTotal()+" "+ mActivity.getString(R.string.photos));
            holder.allPhotos.setTextColor(PreferencesNorralix.getColor(mActivity));


            // A gallery with an empty image string shows the no-photo icon instead of loading
            // through Picasso.
            if (gallery.getImage().equals("")) {
                holder.imageGallery.setImageDrawable(mActivity.getResources().getDrawable(R.mipmap.ic_no_photo));
            } else {
                Picasso.get().load(gallery.getImage()).into(holder.imageGallery);
            }
        } else {
            eventDatabase = EventDatabase.getInstance(mActivity);
            daoFactory = new DAOFactory();
            // Only the limited preview list feeds the grid.
            ArrayList<Photo> photos = gallery.getPhotosLimitArraylist();

            holder.nameGallery.setText(gallery.getName());
            if (photos.size() > 0) {
                holder.imageEmpty.setVisibility(View.GONE);
                DisplayMetrics displaymetrics = new DisplayMetrics();
                mActivity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
                // Each preview cell is a quarter of the screen width. For example, 1080 pixels
                // gives (1080 / 2) / 2 = 270, and integer division drops any remainder.
                int height = ((displaymetrics.widthPixels / 2) / 2);

                GallerySquareAdapter mAdapter = new GallerySquareAdapter(height, mActivity, photos, new GallerySquareAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(Photo item) {
                        Utils.preventTwoClick(holder.itemView);

                        // Any preview photo logs an interaction with AccesPageAPI and opens
                        // GalleryActivity with the gallery's id and name. It opens the whole
                        // gallery, not the tapped photo.
                        AccesPageAPI accesPageAPI = new AccesPageAPI(mActivity, 18);
                        accesPageAPI.addInteraction();

                        Intent i = new Intent(mActivity, GalleryActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putInt("idGallery", gallery.getId());
                        bundle.putString("name", gallery.getName());
                        i.putExtras(bundle);
                        mActivity.startActivity(i);
                    }
                });

                // A new two-column GridLayoutManager and a new adapter are made on every bind. The
                // inner grid is set neither clickable nor focusable.
                holder.gridLayout.setLayoutManager(new GridLayoutManager(mActivity, 2));
                holder.gridLayout.setClickable(false);
                holder.gridLayout.setFocusable(false);
                holder.gridLayout.setAdapter(mAdapter);

            } else {
                // Clearing the adapter stops a recycled card from still showing the previous
                // gallery's photos.
                holder.imageEmpty.setVisibility(View.VISIBLE);
                holder.gridLayout.setAdapter(null);
            }
        }
    }


    @Override
    public int getItemCount() {
        return galleryArrayList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        CircleImageView imageGallery;
        TextView nameGallery, allPhotos;

        ImageView imageEmpty;
        RecyclerView gridLayout;


        public MyViewHolder(View itemView) {
            super(itemView);

            // Only the views of the chosen layout are looked up and the rest stay null, which is
            // why every use of them sits behind the same flag check.
            if (SplashScreenActivity.NEW_GALLERY == 0) {
                imageGallery = itemView.findViewById(R.id.imageBoardGallery);
                nameGallery = itemView.findViewById(R.id.itemNameBoardGallery);
                allPhotos = itemView.findViewById(R.id.totalPhotosGallery);
            } else {
                imageEmpty = itemView.findViewById(R.id.gallery_empty);
                nameGallery = itemView.findViewById(R.id.gallery_title);
                gridLayout = itemView.findViewById(R.id.recycler_gallery_grid);
            }

        }


        /**
         * The listener receives both the gallery and the row's item view.
         */
        public void bind(final Gallery gallery, final Gallery2Adapter.OnItemClickListener listener) {

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(gallery, itemView);
                }
            });
        }
    }
}
