/*
 * Binds a list of VideoTag objects to chip views. Each bind sets the tag's name, attaches a click
 * handler that passes that tag to the listener, and draws a new white pill with a grey outline.
 * The adapter keeps the caller's list and reads it at bind time, so a change to that list shows
 * only after the caller notifies the adapter.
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
import com.norralix.brand2019.videos.tags.VideoTag;

import java.util.List;

/**
 * Shows a video's tags as rounded, outlined chips; single_line limits each chip to one line. A tap
 * hands the tag to the listener.
 */
public class VideoDetailTagsAdapter extends RecyclerView.Adapter<VideoDetailTagsAdapter.MyViewHolder> {

    private Context mContext;
    private List<VideoTag> videoTagList;
    private final OnItemClickListener listener;
    private boolean single_line;

    /**
     * Implemented by the caller to react when a tag chip is tapped.
     */
    public interface OnItemClickListener {
        void onItemClick(VideoTag item);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView name;

        public MyViewHolder(View view) {
            super(view);
            name = (TextView) view.findViewById(R.id.item_recycler_video_tag_name);
        }

        /**
         * Replaces the view's click listener on every bind, so a recycled holder reports its new
         * tag and not the one it showed before.
         */
        public void bind(final VideoTag videoTag, final OnItemClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(videoTag);
                }
            });
        }
    }

    /**
     * single_line is fixed for the adapter's whole life and applies to every chip.
     */
    public VideoDetailTagsAdapter(Context mContext, List<VideoTag> videoTagList, boolean single_line, final OnItemClickListener listener) {
        this.mContext = mContext;
        this.videoTagList = videoTagList;
        this.single_line = single_line;
        this.listener = listener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_recycler_video_tag, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        VideoTag videoTag = videoTagList.get(position);
        holder.bind(videoTag, listener);
        holder.name.setText(videoTag.getName());
        // Line limiting is applied only when single_line is set. Otherwise the layout's own line
        // setting is kept.
        if (single_line)
            holder.name.setMaxLines(1);

        // A new drawable is made on each bind. A 4 px stroke with a 100 px corner radius turns
        // short chips into pills with fully round ends.
        GradientDrawable border = new GradientDrawable();
        border.setStroke(4, Color.parseColor("#888888"));
        border.setCornerRadius(100);
        border.setColor(Color.WHITE);
        holder.name.setBackground(border);
        holder.name.setTextColor(Color.parseColor("#333333"));
    }

    @Override
    public int getItemCount() {
        return videoTagList.size();
    }
}
