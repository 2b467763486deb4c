/*
 * Lists Attendee entries as sponsor rows and reads the current event id from PreferencesNorralix
 * to choose between two row layouts. For event ids 5143 and 5144 the second layout is inflated and
 * only the picture is bound. For every other id the first layout is used and both the full name
 * and the picture are set. Pictures are loaded through Picasso, with a default avatar when an
 * attendee has no image, and a tap on a row passes the Attendee to the listener.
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
import com.norralix.brand2019.model.Attendee;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class SponsorAdapter extends RecyclerView.Adapter<SponsorAdapter.MyViewHolder> {

    private Context mContext;
    private ArrayList<Attendee> attendeeArrayList;
    private final OnItemClickListener listener;

    public SponsorAdapter(Context mContext, ArrayList<Attendee> attendeeArrayList, final OnItemClickListener listener) {
        this.mContext = mContext;
        this.attendeeArrayList = attendeeArrayList;
        this.listener = listener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView;

        // The condition holds when the event id is neither 5143 nor 5144. onBindViewHolder repeats
        // the same test, and both checks must match because only the first branch there writes to
        // nameAttendee.
        if (!(PreferencesNorralix.getIdEvent(mContext) == 5143) && !(PreferencesNorralix.getIdEvent(mContext) == 5144)) {
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_listview_sponsor, parent, false);
        } else {
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_listview_sponsor2, parent, false);
        }

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        Attendee attendee = attendeeArrayList.get(position);
        holder.bind(attendee, listener);

        if (!(PreferencesNorralix.getIdEvent(mContext) == 5143) && !(PreferencesNorralix.getIdEvent(mContext) == 5144)) {
            // The name shown is first name and last name separated by one space, both read with
            // the context.
            holder.nameAttendee.setText(attendee.getName(mContext) + " " + attendee.getLastName(mContext));

            // Picasso resizes the image to 150 pixels high, and the width of 0 lets Picasso keep
            // the aspect ratio. getImg must return non-null for the equals test.
            if (!attendee.getImg(mContext).equals("")){
                Picasso.get().load(attendeeArrayList.get(position).getImg(mContext)).resize(0,150).into(holder.imageAttendee);
            } else {
                // Cancelling first stops a load started when this recycled holder showed another
                // attendee from finishing later and covering the default avatar.
                Picasso.get().cancelRequest(holder.imageAttendee);
                holder.imageAttendee.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.ic_flat_avatar));
            }
        } else {
            // Same picture logic as above, but no name is set.
            if (!attendee.getImg(mContext).equals("")){
                Picasso.get().load(attendeeArrayList.get(position).getImg(mContext)).resize(0,150).into(holder.imageAttendee);
            } else {
                Picasso.get().cancelRequest(holder.imageAttendee);
                holder.imageAttendee.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.ic_flat_avatar));
            }
        }
    }

    @Override
    public int getItemCount() {
        return attendeeArrayList.size();
    }

    /**
     * Both layouts are searched with the same view ids, itemImageSponsor and itemNameSponsor.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {

        public TextView nameAttendee;
        public ImageView imageAttendee;

        public MyViewHolder(View view) {
            super(view);
            imageAttendee = (ImageView) view.findViewById(R.id.itemImageSponsor);
            nameAttendee = (TextView) view.findViewById(R.id.itemNameSponsor);
        }

        /**
         * Runs on every bind, replacing the previous click handler with one for the current
         * attendee.
         */
        public void bind(final Attendee attendee, final OnItemClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(attendee);
                }
            });
        }
    }

    public interface OnItemClickListener {
        void onItemClick(Attendee item);
    }
}
