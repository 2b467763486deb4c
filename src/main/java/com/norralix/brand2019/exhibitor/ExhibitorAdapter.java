/*
 * Lists exhibitors as rows showing a stand label and a logo, and reports a tap on a row through
 * OnItemClickListener with that row's Exhibitor. Logos are loaded with Picasso from the logo
 * string, and a bundled avatar is shown when the string is empty.
 */
package com.norralix.brand2019.exhibitor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norralix.brand2019.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class ExhibitorAdapter extends RecyclerView.Adapter<ExhibitorAdapter.MyViewHolder> {

    private Context mContext;
    private ArrayList<Exhibitor> exhibitorArrayList;
    private final OnItemClickListener listener;


    public class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView imageExhibitor;
        TextView nameExhibitor;

        public MyViewHolder(View view) {
            super(view);
            imageExhibitor = view.findViewById(R.id.item_exhibitor_image);
            nameExhibitor = view.findViewById(R.id.item_exhibitor_name);
        }

        /**
         * Called on every bind, so a recycled row's click handler is replaced and always reports
         * the exhibitor now shown in it.
         */
        public void bind(final Exhibitor exhibitor, final OnItemClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(exhibitor);
                }
            });
        }
    }


    public ExhibitorAdapter(Context mContext, ArrayList<Exhibitor> exhibitorArrayList, final OnItemClickListener listener) {
        this.mContext = mContext;
        this.exhibitorArrayList = exhibitorArrayList;
        this.listener = listener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_adapter_exhibitor, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        holder.bind(exhibitorArrayList.get(position), listener);

        Exhibitor exhibitor = exhibitorArrayList.get(position);
        // An empty stand shows a dash so the label is never blank; other values are trimmed of
        // surrounding whitespace, e.g. " A12 " shows as "A12".
        if(exhibitor.getStand().equals("")) {
            holder.nameExhibitor.setText("-");
        } else {
            holder.nameExhibitor.setText(exhibitor.getStand().trim());
        }

        if(!exhibitor.getLogo().equals("")) {
            Picasso.get().load(exhibitor.getLogo()).into(holder.imageExhibitor);
        } else {
            // Cancelling first keeps a load still pending for this recycled ImageView from
            // finishing later and covering the placeholder with another exhibitor's logo.
            Picasso.get().cancelRequest(holder.imageExhibitor);
            holder.imageExhibitor.setImageResource(R.mipmap.ic_flat_avatar);
        }
    }

    @Override
    public int getItemCount() {
        return exhibitorArrayList.size();
    }

    /**
     * Receives the Exhibitor bound to the tapped row.
     */
    public interface OnItemClickListener {
        void onItemClick(Exhibitor exhibitor);
    }
}
