/*
 * Binds a session's sponsors to a horizontal-style RecyclerView of logos. onBindViewHolder loads
 * each logo with Picasso when its URL is non-empty and hides the image otherwise. bind sets a
 * click listener that reports the sponsor currently shown.
 */
package com.norralix.brand2019.agenda;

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

/**
 * Row of sponsor logos under a session (tablet agenda). A tap reports the Sponsor to the listener.
 */
public class AgendaListSponsorAdapter extends RecyclerView.Adapter<AgendaListSponsorAdapter.MyViewHolder> {

    private ArrayList<Sponsor> sponsorArrayList;
    private final OnItemClickListener listener;

    public class MyViewHolder extends RecyclerView.ViewHolder {

        ImageView imageSponsor;

        public MyViewHolder(View view) {
            super(view);
            imageSponsor = view.findViewById(R.id.itemImageSponsor);
        }

        public void bind(final Sponsor sponsor, final OnItemClickListener listener) {
            // The lambda captures this sponsor, so rebinding a recycled holder replaces it with
            // the new item.
            itemView.setOnClickListener(v -> listener.onItemClick(sponsor));
        }
    }

    /**
     * The context argument is not kept; views get their context from the parent in
     * onCreateViewHolder.
     */
    public AgendaListSponsorAdapter(Context mContext, ArrayList<Sponsor> sponsorArrayList, final OnItemClickListener listener) {
        this.sponsorArrayList = sponsorArrayList;
        this.listener = listener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_listview_agenda_sponsor, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        Sponsor item = sponsorArrayList.get(position);
        holder.bind(item, listener);

        // Visibility is set in both branches because holders are recycled.
        if (!item.getLogo().equals("")) {
            holder.imageSponsor.setVisibility(View.VISIBLE);
            // Picasso loads the logo asynchronously into the holder's ImageView.
            Picasso.get().load(item.getLogo()).into(holder.imageSponsor);
        } else {
            holder.imageSponsor.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty, giving zero rows instead of failing.
        return sponsorArrayList == null ? 0 : sponsorArrayList.size();
    }

    public interface OnItemClickListener {
        void onItemClick(Sponsor item);
    }
}
