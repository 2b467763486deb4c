/*
 * Shows one sponsor logo per row of a RecyclerView and passes taps to an OnItemClickListener with
 * the tapped Sponsor. onCreateViewHolder inflates a single image row, onBindViewHolder loads the
 * logo URL with Picasso or hides the image, and MyViewHolder.bind swaps in a click handler for the
 * current Sponsor. The caller's list is read directly for the count and for each bind.
 */
package com.norralix.brand2019.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.norralix.brand2019.R;
import com.norralix.brand2019.model.Sponsor;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class Sponsor2Adapter extends RecyclerView.Adapter<Sponsor2Adapter.MyViewHolder> {

    private Context mContext;
    private ArrayList<Sponsor> sponsorArrayList;
    private final OnItemClickListener listener;

    public Sponsor2Adapter(Context mContext, ArrayList<Sponsor> sponsorArrayList, final OnItemClickListener listener) {
        this.mContext = mContext;
        this.sponsorArrayList = sponsorArrayList;
        this.listener = listener;
    }

    /**
     * Delegates to the base class, which returns 0 for every position, so all rows share one view
     * type and one layout.
     */
    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_listview_sponsor3, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        Sponsor sponsor = sponsorArrayList.get(position);
        // The click handler is replaced on each bind so that a recycled row reports the sponsor it
        // now shows.
        holder.bind(sponsor, listener);

        // An empty logo string hides the image with GONE. Otherwise the image is made visible
        // again, since a recycled holder may have been hidden, and Picasso loads the logo
        // asynchronously into it. getLogo must not return null.
        if (!sponsor.getLogo().equals("")){
            holder.imageSponsor.setVisibility(View.VISIBLE);
            Picasso.get().load(sponsorArrayList.get(position).getLogo()).into(holder.imageSponsor);
        } else {
            holder.imageSponsor.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return sponsorArrayList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        public ImageView imageSponsor;

        public MyViewHolder(View view) {
            super(view);
            imageSponsor = (ImageView) view.findViewById(R.id.itemImageSponsor);
        }

        public void bind(final Sponsor sponsor, final OnItemClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(sponsor);
                }
            });
        }
    }

    public interface OnItemClickListener {
        void onItemClick(Sponsor item);
    }
}
