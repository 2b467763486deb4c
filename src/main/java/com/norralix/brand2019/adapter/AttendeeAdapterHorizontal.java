/*
 * Binds attendees to small RecyclerView cards showing name, company and a rounded photo, and
 * reports a tap on a card to the caller's OnItemClickListener with that attendee. Each bind sets
 * the click listener, the texts and the image again, since holders are reused for other positions.
 */
package com.norralix.brand2019.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norralix.brand2019.CustomView.RoundedBitmap;
import com.norralix.brand2019.R;
import com.norralix.brand2019.model.Attendee;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class AttendeeAdapterHorizontal extends RecyclerView.Adapter<AttendeeAdapterHorizontal.MyViewHolder> {

    private ArrayList<Attendee> attendeeArrayList;
    private Context mContext;
    private final OnItemClickListener listener;

    public AttendeeAdapterHorizontal(Context mContext, ArrayList<Attendee> attendeeArrayList, final OnItemClickListener listener) {
        this.mContext = mContext;
        this.attendeeArrayList = attendeeArrayList;
        this.listener = listener;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        CircleImageView imageAttendee;
        TextView nameAttendee;
        TextView companyAttendee;

        public MyViewHolder(View view) {
            super(view);
            imageAttendee = (CircleImageView) view.findViewById(R.id.attendee_horizontal_image);
            nameAttendee = (TextView) view.findViewById(R.id.attendee_horizontal_name);
            companyAttendee = (TextView) view.findViewById(R.id.attendee_horizontal_company);
        }

        /**
         * Replaces the card's click listener on each bind, so a reused holder reports the attendee
         * it now shows rather than one bound earlier.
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

    @Override
    public AttendeeAdapterHorizontal.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_listview_new_attendees, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final AttendeeAdapterHorizontal.MyViewHolder holder, int position) {
        holder.bind(attendeeArrayList.get(position), listener);

        // Name and last name are trimmed separately and joined by one space, e.g. " Ana " and
        // "Ruiz " give "Ana Ruiz".
        holder.nameAttendee.setText(attendeeArrayList.get(position).getName(mContext).trim() + " " + attendeeArrayList.get(position).getLastName(mContext).trim());

        // Company text is hidden with GONE when empty and shown otherwise, because a reused holder
        // may carry the opposite state.
        if (attendeeArrayList.get(position).getCompany(mContext).equals("") == true) {
            holder.companyAttendee.setVisibility(View.GONE);
        } else {
            holder.companyAttendee.setVisibility(View.VISIBLE);
            holder.companyAttendee.setText(attendeeArrayList.get(position).getCompany(mContext));
        }
        if (attendeeArrayList.get(position).getImg(mContext).equals("") == false)
            Picasso.get().load(attendeeArrayList.get(position).getImg(mContext)).transform(new RoundedBitmap.BitmapTransform()).into(holder.imageAttendee);
        else {
            // Cancels any Picasso load still pending for this reused view, so a photo meant for
            // its earlier attendee cannot land on top of the default avatar set next.
            Picasso.get().cancelRequest(holder.imageAttendee);
            holder.imageAttendee.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.ic_flat_avatar));
        }

    }

    @Override
    public int getItemCount() {
        return attendeeArrayList.size();
    }
}
