/*
 * Lists Attendee records in item_listview_delegates rows, each showing the full name, the company
 * and a circular photo loaded with Picasso. When no image is set, the row falls back to a bundled
 * avatar. Every Attendee getter used here takes the context, which the adapter stores for that
 * purpose and for resource lookups. Taps pass the Attendee to the listener given at construction.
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

public class DelegatesAdapter extends RecyclerView.Adapter<DelegatesAdapter.MyViewHolder> {

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView nameAttendee, companyAttendee;
        public CircleImageView imageAttendee;

        public MyViewHolder(View view) {
            super(view);
            nameAttendee = (TextView) view.findViewById(R.id.itemNameContactAttendee);
            companyAttendee = (TextView) view.findViewById(R.id.itemCompanyContact);
            imageAttendee = (CircleImageView) view.findViewById(R.id.itemImageContactAdapter);
        }

        /**
         * Re-registered on every bind so that a recycled row's click stays tied to its current
         * Attendee.
         */
        public void bind(final Attendee a, final OnItemClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(a);
                }
            });
        }
    }


    private Context mContext;
    private ArrayList<Attendee> attendeeArrayList;
    private final OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(Attendee a);
    }

    public DelegatesAdapter(Context mContext, ArrayList<Attendee> attendeeArrayList, OnItemClickListener listener) {
        this.mContext = mContext;
        this.attendeeArrayList = attendeeArrayList;
        this.listener = listener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_listview_delegates, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        holder.bind(attendeeArrayList.get(position), listener);

        // The name text is written only when both parts are non-null; otherwise the name view is
        // not touched in this bind.
        if(attendeeArrayList.get(position).getName(mContext) != null && attendeeArrayList.get(position).getLastName(mContext) != null){
            // Each part is trimmed before joining, so " Ana " and "Ruiz " give "Ana Ruiz" with a
            // single space.
            holder.nameAttendee.setText(attendeeArrayList.get(position).getName(mContext).trim() + " " + attendeeArrayList.get(position).getLastName(mContext).trim());
        }
        // GONE rather than INVISIBLE collapses the empty company line. The VISIBLE in the else
        // branch restores it for recycled rows.
        if(attendeeArrayList.get(position).getCompany(mContext).equals("")){
            holder.companyAttendee.setVisibility(View.GONE);
        }else{
            holder.companyAttendee.setVisibility(View.VISIBLE);
            holder.companyAttendee.setText(attendeeArrayList.get(position).getCompany(mContext));
        }

        if(!attendeeArrayList.get(position).getImg(mContext).equals("")) {
            // Picasso loads the image asynchronously and ties the request to this image view, so
            // the photo appears after the bind returns.
            Picasso.get().load(attendeeArrayList.get(position).getImg(mContext)).transform(new RoundedBitmap.BitmapTransform()).into(holder.imageAttendee);
        }else{
            // Cancelling first matters because a recycled view may still have a pending load from
            // its previous attendee. That load would otherwise finish later and replace the avatar
            // with the wrong photo.
            Picasso.get().cancelRequest(holder.imageAttendee);
            holder.imageAttendee.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.ic_flat_avatar));
        }
    }

    @Override
    public int getItemCount() {
        return attendeeArrayList.size();
    }
}
