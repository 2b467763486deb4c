/*
 * RecyclerView adapter that shows photo images in square cells from item_listview_image, loads
 * them with Picasso and passes taps to the listener given to the constructor. It keeps a reference
 * to the caller's list and shows only the first entries, up to the cap in getItemCount.
 */
package com.norralix.brand2019.gallery;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.norralix.brand2019.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class GallerySquareAdapter extends RecyclerView.Adapter<GallerySquareAdapter.MyViewHolder> {

    private Activity mActivity;
    private ArrayList<Photo> photoArrayList;
    private int size;
    private final OnItemClickListener listener;

    public class MyViewHolder extends RecyclerView.ViewHolder {

        ImageView imagePhoto;

        public MyViewHolder(View view) {
            super(view);

            imagePhoto = view.findViewById(R.id.adapter_image);
        }

        /**
         * The click listener is set on every bind, so a recycled row always reports the photo it
         * currently shows.
         */
        public void bind(final Photo photo) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(photo);
                }
            });
        }
    }

    public interface OnItemClickListener {
        void onItemClick(Photo item);
    }

    public GallerySquareAdapter(int size, Activity activity, ArrayList<Photo> photosArrayList, final OnItemClickListener listener) {
        this.mActivity = activity;
        this.photoArrayList = photosArrayList;
        this.size = size;
        this.listener = listener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_listview_image, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        holder.bind(photoArrayList.get(position));

        Photo photo = photoArrayList.get(position);

        holder.imagePhoto.setVisibility(View.VISIBLE);
        // A non-empty image URL is loaded into the cell, and an empty one gets a fixed background
        // colour instead; getImage must not return null.
        if (!photo.getImage().equals("")) {
            Picasso.get().load(photo.getImage()).into(holder.imagePhoto);
        } else {
            holder.imagePhoto.setBackgroundColor(Color.parseColor("#f8f8f8"));
        }
    }

    // Shows at most the first four photos.
    @Override
    public int getItemCount() {
        // With six photos this returns 4, and with two it returns 2.
        if (photoArrayList.size() > 4)
            return 4;
        else
            return photoArrayList.size();


    }



}
