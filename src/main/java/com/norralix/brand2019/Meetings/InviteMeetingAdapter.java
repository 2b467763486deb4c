/*
 * Binds a list of Attendee objects to rows of the scanner item layout, showing name, position,
 * company and photo, with one icon tinted in the event colour. Each bind attaches two click
 * handlers: tapping the row calls onItemClick with the attendee and its photo view, and tapping
 * the add-note area calls addNote. The list is held by reference, so the caller must notify the
 * adapter after changing it.
 */
package com.norralix.brand2019.Meetings;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.norralix.brand2019.R;
import com.norralix.brand2019.api.PreferencesNorralix;
import com.norralix.brand2019.model.Attendee;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class InviteMeetingAdapter extends RecyclerView.Adapter<InviteMeetingAdapter.MyViewHolder> {

    /**
     * Shared by all rows; called for both row taps and add-note taps.
     */
    private final OnItemClickListener listener;
    private Context mContext;
    private ArrayList<Attendee> attendeeArrayList;

    public InviteMeetingAdapter(Context context, ArrayList<Attendee> attendeeArrayList, OnItemClickListener listener) {
        this.mContext = context;
        this.attendeeArrayList = attendeeArrayList;
        this.listener = listener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int i) {

        // Every row uses the same layout; the view type argument is ignored.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_listview_scanner, parent, false);

        MyViewHolder holder = new MyViewHolder(v);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        Attendee attendee = attendeeArrayList.get(position);
        holder.bind(attendee, listener);
        // Tints the row icon with the event colour on every bind.
        holder.imageView.setColorFilter(PreferencesNorralix.getColor(mContext));
        holder.name.setText(attendee.getName(mContext) + " " + attendee.getLastName(mContext));
        holder.position.setText(attendee.getPosition(mContext));
        holder.company.setText(attendee.getCompany(mContext));
        // Rows are recycled, so the avatar branch first cancels any Picasso load still pending for
        // this view; otherwise an earlier attendee's photo could replace the default avatar after
        // it is set.
        if (!attendee.getImg(mContext).equals("")) {
            Picasso.get().load(attendee.getImg(mContext)).into(holder.circleImageView);
        } else {
            Picasso.get().cancelRequest(holder.circleImageView);
            holder.circleImageView.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.ic_flat_avatar));
        }

    }

    @Override
    public int getItemCount() {
        return attendeeArrayList.size();
    }

    public interface OnItemClickListener {
        /**
         * Passes the row's photo view along with the attendee, so the receiver gets the exact view
         * that shows that photo.
         */
        void onItemClick(Attendee attendee, CircleImageView circleImageView);

        void addNote(Attendee attendee);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;
        public CircleImageView circleImageView;
        public TextView name;
        public TextView position;
        public TextView company;
        public RelativeLayout add_note;
        public ImageView noteIcon;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.item_scan_name);
            position = itemView.findViewById(R.id.item_scan_position);
            company = itemView.findViewById(R.id.item_scan_company);
            imageView = itemView.findViewById(R.id.item_scan_image);
            circleImageView = itemView.findViewById(R.id.item_photo_scanner);
            add_note = itemView.findViewById(R.id.item_scan_add_note);
            noteIcon = itemView.findViewById(R.id.detailNote);
        }

        /**
         * Runs on every bind and replaces both listeners, so a recycled row always reports the
         * attendee it now shows.
         */
        public void bind(final Attendee attendee, final OnItemClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(attendee, circleImageView);
                }
            });

            add_note.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.addNote(attendee);
                }
            });
        }
    }
}
