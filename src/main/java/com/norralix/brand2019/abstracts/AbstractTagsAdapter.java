/*
 * Shows a list of CatAbstract items as rounded, bordered tag labels in a RecyclerView and reports
 * taps through OnItemClickListener. onCreateViewHolder inflates each row and keeps its label view;
 * onBindViewHolder sets the text, the click handler and a new border drawable whose colours depend
 * on whether the item's id is 0. The single_line flag given to the constructor limits labels to
 * one line.
 */
package com.norralix.brand2019.abstracts;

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

public class AbstractTagsAdapter extends RecyclerView.Adapter<AbstractTagsAdapter.MyViewHolder> {

    private Context mContext;
    private List<CatAbstract> videoTagList;
    private final OnItemClickListener listener;
    /**
     * When true, each bound label gets setMaxLines(1).
     */
    private boolean single_line = false;


    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView name;

        public MyViewHolder(View view) {
            super(view);
            name = (TextView) view.findViewById(R.id.item_recycler_video_tag_name);
        }

        /**
         * Called on every bind, so a recycled row's click handler is replaced and reports the item
         * bound to it now, not the one it showed before.
         */
        public void bind(final CatAbstract videoTag, final OnItemClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(videoTag);
                }
            });
        }
    }


    public AbstractTagsAdapter(Context mContext, List<CatAbstract> videoTagList, boolean single_line, final OnItemClickListener listener) {
        this.mContext = mContext;
        this.videoTagList = videoTagList;
        this.listener = listener;
        this.single_line = single_line;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_recycler_video_tag, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        final CatAbstract videoTag = videoTagList.get(position);
        holder.bind(videoTag, listener);
        holder.name.setText(videoTag.getName());
        // A new drawable per bind keeps rows from sharing one background whose stroke is changed
        // below.
        GradientDrawable border = new GradientDrawable();
        // Items with id 0 get a light border (#e8e7e7) and mid-grey text; all others get a darker
        // border (#888888) and dark text (#333333). The stroke is 4 pixels in both cases.
        if (videoTag.getId() == 0) {
            border.setStroke(4, Color.parseColor("#e8e7e7"));
            holder.name.setTextColor(Color.parseColor("#888888"));
        } else {
            border.setStroke(4, Color.parseColor("#888888"));
            holder.name.setTextColor(Color.parseColor("#333333"));
        }
        if (this.single_line)
            holder.name.setMaxLines(1);
        // A 100-pixel radius rounds the ends of the label.
        border.setCornerRadius(100);
        border.setColor(Color.WHITE); //white background
        holder.name.setBackground(border);

    }

    @Override
    public int getItemCount() {

        // A null list counts as empty, so RecyclerView never asks to bind a row.
        if (videoTagList == null) {
            return 0;
        } else {
            return videoTagList.size();
        }
    }

    public interface OnItemClickListener {
        void onItemClick(CatAbstract item);
    }
}
