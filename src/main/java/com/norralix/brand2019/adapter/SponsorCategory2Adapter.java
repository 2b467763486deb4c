/*
 * Shows sponsor categories as rows, each with a title and a nested grid of that category's
 * sponsors drawn by a new Sponsor2Adapter. Tapping a sponsor logo records an interaction through
 * AccesPageAPI. Unless the event id is 5143, the tap then opens DetailSponsorActivity with the
 * full sponsor list, the tapped sponsor's position in it, and the category name. A category with
 * id 0 gets two columns and is hidden when the other categories hold no sponsors at all. Any
 * category with no sponsors hides its whole row.
 */
package com.norralix.brand2019.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norralix.brand2019.DetailSponsorActivity;
import com.norralix.brand2019.R;
import com.norralix.brand2019.api.AccesPageAPI;
import com.norralix.brand2019.api.PreferencesNorralix;
import com.norralix.brand2019.model.CatSponsor2;
import com.norralix.brand2019.model.Sponsor;

import java.util.ArrayList;

public class SponsorCategory2Adapter extends RecyclerView.Adapter<SponsorCategory2Adapter.MyViewHolder> {

    private Context mContext;
    private ArrayList<CatSponsor2> catSponsorArrayList;
    private final OnItemClickListener listener;
    /**
     * The flat list of every sponsor. It is sent whole to the detail screen, and the tapped
     * sponsor's index is found in it rather than in the category's own list.
     */
    private ArrayList<Sponsor> allSponsors;

    public SponsorCategory2Adapter(Context mContext, ArrayList<Sponsor> allSponsors, ArrayList<CatSponsor2> catSponsorArrayList, final OnItemClickListener listener) {
        this.mContext = mContext;
        this.catSponsorArrayList = catSponsorArrayList;
        this.listener = listener;
        this.allSponsors = allSponsors;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView;

        itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_listview_sponsor_category, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        final CatSponsor2 catSponsor = catSponsorArrayList.get(position);
        holder.bind(catSponsor, listener);

        holder.title.setText(catSponsor.getName());

        // Category id 0 always uses a grid of 2 columns, while other categories take getColumns.
        // That value must be at least 1, as GridLayoutManager rejects smaller span counts. A new
        // layout manager is set on each bind.
        if (catSponsor.getId() == 0) {
            holder.recyclerView.setLayoutManager(new GridLayoutManager(mContext, 2));
        } else {
            holder.recyclerView.setLayoutManager(new GridLayoutManager(mContext, catSponsor.getColumns()));
        }

        // A fresh nested adapter is built per bind, and its click handler captures catSponsor so
        // the category name reaches the detail screen.
        Sponsor2Adapter sponsor2Adapter = new Sponsor2Adapter(mContext, catSponsor.getSponsors(), new Sponsor2Adapter.OnItemClickListener() {
            @Override
            public void onItemClick(Sponsor item) {

                // The interaction is recorded by sponsor id before the event check, so taps under
                // event 5143 are still recorded even though they open nothing.
                AccesPageAPI accesPageAPI = new AccesPageAPI(mContext,53);
                accesPageAPI.addInteractionContent(item.getId());

                int id_sponsor = item.getId();

                if (PreferencesNorralix.getIdEvent(mContext) == 5143) {
                    return;
                }

                // Linear search by id that keeps the last match, and it stays at 0 when no id
                // matches. With ids [7, 9, 7] and a tap on 7, indexSponsor is 2.
                int indexSponsor = 0;
                for (int i = 0; i < allSponsors.size(); i++) {

                    if (allSponsors.get(i).getId() == id_sponsor){
                        indexSponsor = i;
                    }
                }

                Intent intent = new Intent(mContext, DetailSponsorActivity.class);

                Bundle bundle = new Bundle();
                intent.putExtra("listaSponsors", allSponsors);
                intent.putExtra("indexSponsor", indexSponsor);
                intent.putExtra("category", catSponsor.getName());
                intent.putExtras(bundle);

                mContext.startActivity(intent);
            }
        });
        holder.recyclerView.setAdapter(sponsor2Adapter);

        // Sums the sponsors of every category whose id is not 0. With id 0 holding 3 sponsors and
        // ids 4 and 6 holding none, the sum is 0 and the id-0 category's view is hidden.
        if (catSponsor.getId() == 0) {
            int number_sponsors = 0;
            for (CatSponsor2 catSponsor2: catSponsorArrayList){
                if (catSponsor2.getId() != 0){
                    number_sponsors += catSponsor2.getSponsors().size();
                }
            }

            if (number_sponsors == 0){
                holder.viewCat.setVisibility(View.GONE);
            } else {
                holder.viewCat.setVisibility(View.VISIBLE);
            }
        } else {
            // Categories with other ids always show viewCat; whether the row appears at all is
            // decided by the size check below.
            holder.viewCat.setVisibility(View.VISIBLE);
        }

        // A category without sponsors sets its whole row to GONE. The else branch restores
        // visibility when the holder is reused.
        if (catSponsor.getSponsors().size() == 0) {
            holder.itemView.setVisibility(View.GONE);
        } else {
            holder.itemView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return catSponsorArrayList.size();
    }

    /**
     * Holds the category title, the nested sponsor grid, and the container whose visibility
     * depends on the id-0 rule.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {

        public TextView title;
        public RecyclerView recyclerView;
        public LinearLayout viewCat;

        public MyViewHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.item_sponsor_category_name);
            recyclerView = (RecyclerView) view.findViewById(R.id.item_sponsor_category_sponsors);
            viewCat = (LinearLayout) view.findViewById(R.id.item_sponsor_category);
        }

        /**
         * Sets a row-level click handler that reports the category to the outer listener.
         */
        public void bind(final CatSponsor2 catSponsor, final OnItemClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(catSponsor);
                }
            });
        }

        public void bindSponsor(final Sponsor sponsor, final OnItemClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onSponsorClick(sponsor);
                }
            });
        }
    }

    public interface OnItemClickListener {
        void onItemClick(CatSponsor2 item);
        void onSponsorClick(Sponsor item);
    }

}
