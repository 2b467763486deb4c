/*
 * Binds a list of photos to square grid cells, loading each cell's picture with Picasso and
 * passing the tapped photo to a listener given at construction. The list is kept by reference, so
 * the caller's later changes appear only after it notifies the adapter.
 */
package com.norralix.brand2019.gallery;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.norralix.brand2019.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * The square-grid view of a gallery: one square thumbnail per photo. A tap hands the photo to the
 * listener.
 */
public class PhotosGalleryAdapterCuadrado extends RecyclerView.Adapter<PhotosGalleryAdapterCuadrado.MyViewHolder> {

    private final ArrayList<Photo> photoArrayList;
    private final OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(Photo item);
    }

    public PhotosGalleryAdapterCuadrado(Context context, ArrayList<Photo> photoArrayList, OnItemClickListener listener) {
        // Stored as given, not copied.
        this.photoArrayList = photoArrayList;
        this.listener = listener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_listview_image, parent, false));
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        final Photo photo = photoArrayList.get(position);
        // Set on every bind because holders are reused; the lambda captures this position's photo,
        // not the holder.
        holder.itemView.setOnClickListener(v -> listener.onItemClick(photo));

        // The thumbnail is enough for a grid cell; the full image is the fallback.
        String url = photo.getThumb() != null && !photo.getThumb().equals("") ? photo.getThumb() : photo.getImage();
        // A thumbnail that is null or empty falls back to image; if that is empty too, no load is
        // made.
        if (url != null && !url.equals("")) {
            Picasso.get().load(url).into(holder.imagePhoto);
        } else {
            // Cancelling the pending load stops a recycled cell from later receiving the previous
            // photo's picture; the drawable is cleared and a light grey background fills the cell.
            Picasso.get().cancelRequest(holder.imagePhoto);
            holder.imagePhoto.setImageDrawable(null);
            holder.imagePhoto.setBackgroundColor(Color.parseColor("#f8f8f8"));
        }
    }

    @Override
    public int getItemCount() {
        return photoArrayList.size();
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder {
        final ImageView imagePhoto;

        MyViewHolder(View view) {
            super(view);
            imagePhoto = view.findViewById(R.id.adapter_image);
        }
    }
}
