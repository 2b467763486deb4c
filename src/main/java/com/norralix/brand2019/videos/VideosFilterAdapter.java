/*
 * Draws a row of filter chips from a list of VideoFilter objects and keeps one selected value in
 * type. Each bind compares the chip's own type with the selected type to choose a dark or a light
 * outline. Taps only pass the filter to the listener. The selection changes only through setType,
 * which updates the value and rebinds every row.
 */
package com.norralix.brand2019.videos;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norralix.brand2019.R;

import java.util.List;

/**
 * Shows each VideoFilter as an outlined chip; the chip whose type was given to setType gets a dark
 * border. A tap hands the chip's filter to the listener.
 */
public class VideosFilterAdapter extends RecyclerView.Adapter<VideosFilterAdapter.MyViewHolder> {

    private Context mContext;
    private List<VideoFilter> videoFilterList;
    private final OnItemClickListener listener;
    /**
     * Starts at 0, so any filter whose type is 0 is drawn as selected until setType is called.
     */
    private int type = 0;

    public interface OnItemClickListener {
        void onItemClick(VideoFilter videoFilter);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView name;

        public MyViewHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.item_recycler_video_filter_name);
        }

        /**
         * Resets the click listener on every bind, so a recycled holder always reports the filter
         * it currently shows.
         */
        public void bind(final VideoFilter item, final OnItemClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(item);
                }
            });
        }
    }

    public VideosFilterAdapter(Context mContext, List<VideoFilter> videoFilterList, final OnItemClickListener listener) {
        this.mContext = mContext;
        this.videoFilterList = videoFilterList;
        this.listener = listener;
    }

    /** Marks the chip of this type as selected and redraws every chip. */
    public void setType(int type) {
        this.type = type;
        // Rebinds all rows, because both the previously selected chip and the newly selected one
        // must be redrawn and their positions are not tracked.
        notifyDataSetChanged();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recycler_video_filter, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        VideoFilter videoFilter = videoFilterList.get(position);
        holder.bind(videoFilter, listener);
        holder.name.setText(videoFilter.getName());

        GradientDrawable shape = new GradientDrawable();
        // A 10 px radius gives these chips slightly rounded corners, unlike the pill-shaped tag
        // chips.
        shape.setCornerRadius(10);
        // For example, after setType(2) every chip whose getType() is 2 gets the #333333 border
        // and all others get #e8e7e7. Several chips that share a type are all highlighted
        // together.
        shape.setStroke(4, Color.parseColor(videoFilter.getType() == type ? "#333333" : "#e8e7e7"));
        shape.setColor(Color.WHITE);
        holder.name.setBackground(shape);
    }

    @Override
    public int getItemCount() {
        // The row count always follows the size of the caller's list.
        return videoFilterList.size();
    }
}
