/*
 * Binds the event's social networks to a RecyclerView, one row per network with its logo and name.
 * onBindViewHolder fills the row and calls bind. bind replaces the row's click listener on every
 * bind, so a tap reports the network currently shown even after the holder is recycled.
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
import com.norralix.brand2019.model.SocialNetwork;

import java.util.ArrayList;

/**
 * Grid of the event's social network links: logo and network name. A tap reports the network.
 */
public class SocialNetowrkAdapter extends RecyclerView.Adapter<SocialNetowrkAdapter.MyViewHolder> {

    private Context mContext;
    private ArrayList<SocialNetwork> socialNetworkArrayList;
    /**
     * Shared by all holders; it receives the SocialNetwork whose row was tapped.
     */
    private final OnItemClickListener listener;

    public SocialNetowrkAdapter(Context mContext, ArrayList<SocialNetwork> socialNetworkArrayList, OnItemClickListener listener) {
        this.mContext = mContext;
        this.socialNetworkArrayList = socialNetworkArrayList;
        this.listener = listener;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public ImageView icon;
        public TextView name;

        public MyViewHolder(View view) {
            super(view);
            icon = view.findViewById(R.id.item_social_network_icon);
            name = view.findViewById(R.id.item_social_network_name);
        }

        /**
         * The listener captures this network, so it must be reset on each bind for recycled rows
         * to report the right item.
         */
        public void bind(final SocialNetwork socialNetwork, final OnItemClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(socialNetwork);
                }
            });
        }
    }

    public interface OnItemClickListener {
        void onItemClick(SocialNetwork socialNetwork);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recycler_social_network, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        SocialNetwork socialNetwork = socialNetworkArrayList.get(position);
        holder.bind(socialNetwork, listener);

        // getIcon is used as a drawable resource id, so the model must hold a valid resource for
        // each network.
        holder.icon.setImageResource(socialNetwork.getIcon());
        holder.name.setText(socialNetwork.getName());
    }

    @Override
    public int getItemCount() {
        // The count is read straight from the list, so changes to it need a notify call on the
        // adapter.
        return socialNetworkArrayList.size();
    }
}
