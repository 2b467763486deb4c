/*
 * Lists Lead entries as rows showing full name, position, an optional company, an avatar and an
 * add-note button. Each row reports two actions to the OnItemClickListener: a tap on the row,
 * which also passes the avatar view, and a tap on the add-note area. On every bind, the icon tint
 * and the id used to hide the note button are read from PreferencesNorralix through the adapter's
 * Context.
 */
package com.norralix.brand2019.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norralix.brand2019.Leads.Lead;
import com.norralix.brand2019.R;
import com.norralix.brand2019.api.PreferencesNorralix;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class LeadsAdapter extends RecyclerView.Adapter<LeadsAdapter.MyViewHolder> {
    private ArrayList<Lead> leadNMArrayList;
    private Context mContext;
    private final OnItemClickListener listener;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView name, position, company;
        public CircleImageView circleImageView;
        public ImageView imageView;
        public ImageView noteIcon;

        public RelativeLayout add_note;

        public MyViewHolder(View view) {
            super(view);
            name = (TextView) view.findViewById(R.id.item_scan_name);
            position = (TextView) view.findViewById(R.id.item_scan_position);
            company = (TextView) view.findViewById(R.id.item_scan_company);
            imageView = (ImageView) view.findViewById(R.id.item_scan_image);
            circleImageView = (CircleImageView) view.findViewById(R.id.item_photo_scanner);
            add_note = (RelativeLayout) view.findViewById(R.id.item_scan_add_note);
            noteIcon=(ImageView)view.findViewById(R.id.detailNote);
        }

        /**
         * Both listeners are replaced on every bind, so a recycled row never reports the lead it
         * showed earlier.
         */
        public void bind(final Lead leadNM, final OnItemClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The row's CircleImageView is passed along with the lead, so the receiver
                    // gets the exact view that holds this row's avatar.
                    listener.onItemClick(leadNM, circleImageView);
                }
            });
            add_note.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.addNote(leadNM);
                }
            });
        }
    }


    public LeadsAdapter(Context mContext, ArrayList<Lead> leadNMArrayList, final OnItemClickListener listener) {
        this.mContext = mContext;
        this.leadNMArrayList = leadNMArrayList;
        this.listener = listener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_listview_scanner, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        Lead leadNM = leadNMArrayList.get(position);
        holder.bind(leadNM, listener);

        // Both icons are tinted with the colour from PreferencesNorralix on every bind.
        holder.imageView.setColorFilter(PreferencesNorralix.getColor(mContext));
        // Joins first and last name with one space, so "Ana" and "Ruiz" give "Ana Ruiz"; an empty
        // last name leaves a trailing space.
        holder.name.setText(leadNM.getName()+" "+leadNM.getLast_name());
        holder.position.setText(leadNM.getPosition());
        holder.company.setText(leadNM.getCompany());
        // getCompany must not be null because equals is called on it. The VISIBLE branch restores
        // the view on rows recycled from a lead that had no company.
        if(leadNM.getCompany().equals("")){
            holder.company.setVisibility(View.GONE);
        }else{
            holder.company.setVisibility(View.VISIBLE);
        }
        holder.noteIcon.setColorFilter(PreferencesNorralix.getColor(mContext));
        // The add-note button is hidden for the lead whose id equals the id stored in
        // PreferencesNorralix. Integer.valueOf throws NumberFormatException if that stored id is
        // not numeric.
        if(leadNM.getId()== Integer.valueOf(PreferencesNorralix.getId(mContext))){
            holder.add_note.setVisibility(View.GONE);
        }else{
            holder.add_note.setVisibility(View.VISIBLE);
        }

        // A non-empty img is loaded asynchronously by Picasso into the avatar. Otherwise the
        // pending request for this view is cancelled first, so a load started for a previous lead
        // on this recycled holder cannot finish later and overwrite the placeholder avatar.
        if (!leadNM.getImg().equals("")) {
            Picasso.get().load(leadNM.getImg()).into(holder.circleImageView);
        } else {
            Picasso.get().cancelRequest(holder.circleImageView);
            holder.circleImageView.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.ic_flat_avatar));
        }
    }

    @Override
    public int getItemCount() {
        return leadNMArrayList.size();
    }

    /**
     * addNote is reached only from rows whose add-note area is visible, that is, leads whose id
     * differs from the stored one.
     */
    public interface OnItemClickListener {
        void onItemClick(Lead leadNM, CircleImageView imageView);
        void addNote(Lead leadNM);
    }
}
