/*
 * Binds a list of information pages to rows that show a tinted icon and a title, and passes the
 * tapped page to the listener given at construction. The adapter holds the caller's list by
 * reference, so a caller that changes the list must notify the adapter before the rows match it.
 */
package com.norralix.brand2019.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norralix.brand2019.R;
import com.norralix.brand2019.api.PreferencesNorralix;
import com.norralix.brand2019.model.BlankPage;

import java.util.ArrayList;

/**
 * The event's extra information pages: icon and title. A tap reports the page.
 */
public class BlankPageAdapter extends RecyclerView.Adapter<BlankPageAdapter.MyViewHolder> {

    /**
     * Used only to read the event colour when a row is bound.
     */
    private Context mContext;
    private ArrayList<BlankPage> blankPageArrayList;
    private final OnItemClickListener listener;

    public BlankPageAdapter(Context mContext, ArrayList<BlankPage> blankPageArrayList, OnItemClickListener listener) {
        this.mContext = mContext;
        this.blankPageArrayList = blankPageArrayList;
        this.listener = listener;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public ImageView icon;
        public TextView title;

        public MyViewHolder(View view) {
            super(view);
            icon = view.findViewById(R.id.item_blank_page_icon);
            title = view.findViewById(R.id.item_blank_page_title);
        }

        /**
         * Runs on every bind because holders are recycled. The click listener is replaced each
         * time, so a tap reports the page now shown, not the page first bound.
         */
        public void bind(final BlankPage blankPage, final OnItemClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(blankPage);
                }
            });
        }
    }

    public interface OnItemClickListener {
        void onItemClick(BlankPage item);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_listview_blank_page, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        BlankPage blankPage = blankPageArrayList.get(position);
        holder.bind(blankPage, listener);

        // The icon is a drawable id chosen when the pages were loaded.
        holder.icon.setImageResource(blankPage.getIcon());
        // SRC_IN keeps the drawable's shape and replaces its colours with the event colour, so
        // every icon gets the same tint.
        holder.icon.setColorFilter(PreferencesNorralix.getColor(mContext), android.graphics.PorterDuff.Mode.SRC_IN);
        holder.title.setText(blankPage.getTitle());
    }

    @Override
    public int getItemCount() {
        // Reads the shared list on each call, so the count follows the caller's current contents.
        return blankPageArrayList.size();
    }
}
