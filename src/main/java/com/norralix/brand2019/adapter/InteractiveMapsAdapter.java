/*
 * Supplies one row per InteractiveMap in the list passed to the constructor, inflating
 * item_listview_interactive_map for each row. The adapter keeps the caller's list reference, so
 * the row count follows that list's current size, and callers must notify the adapter after
 * changing the list.
 */
package com.norralix.brand2019.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.norralix.brand2019.R;
import com.norralix.brand2019.iMaps.InteractiveMap;

import java.util.ArrayList;

public class InteractiveMapsAdapter extends RecyclerView.Adapter<InteractiveMapsAdapter.MyViewHolder> {

    private ArrayList<InteractiveMap> interactiveMapsArrayList;
    private Context mContext;
    private final OnItemClickListener listener;

    public class MyViewHolder extends RecyclerView.ViewHolder {

        public TextView title, date, hour;
        public View separator;
        public ConstraintLayout header;

        public MyViewHolder(View view) {
            super(view);

        }

        /**
         * Sets a row click listener that hands this row's InteractiveMap to the listener. Calling
         * it again on a recycled row replaces the earlier listener, so a tap never reports a map
         * the row showed before.
         */
        public void bind(final InteractiveMap interactiveMap, final OnItemClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(interactiveMap);
                }
            });
        }
    }


    public InteractiveMapsAdapter(Context mContext, ArrayList<InteractiveMap> interactiveMapsArrayList, final OnItemClickListener listener) {
        this.mContext = mContext;
        this.interactiveMapsArrayList = interactiveMapsArrayList;
        this.listener = listener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_listview_interactive_map, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        InteractiveMap interactiveMap = interactiveMapsArrayList.get(position);
    }

    /**
     * Callback that bind reports row taps to, receiving the InteractiveMap shown in the tapped
     * row.
     */
    public interface OnItemClickListener {
        void onItemClick(InteractiveMap interactiveMap);
    }

    @Override
    public int getItemCount() {
        // Throws NullPointerException if the constructor was given a null list.
        return interactiveMapsArrayList.size();
    }

}
