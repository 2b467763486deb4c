/*
 * Lists Attendee entries as rows from item_listview_exhibitor, each with a full name and a
 * picture. Each bind reads the name, last name and image through getters that take the adapter's
 * context. The image is loaded with Picasso behind a placeholder, or a flat avatar is used when
 * the image string is empty. A click handler passes the attendee to the listener.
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
import com.norralix.brand2019.model.Attendee;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class ExhibitorsAdapter extends RecyclerView.Adapter<ExhibitorsAdapter.MyViewHolder> {

    private final ExhibitorsAdapter.OnItemClickListener listener;

    private ArrayList<Attendee> attendeeArrayList;
    private Context mContext;

    public ExhibitorsAdapter(Context mContext, ArrayList<Attendee> attendeeArrayList, OnItemClickListener listener){
        this.mContext = mContext;
        this.attendeeArrayList = attendeeArrayList;
        this.listener = listener;
    }

    @Override
    public ExhibitorsAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_listview_exhibitor, parent, false);

        return new ExhibitorsAdapter.MyViewHolder(view);

    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {

        Attendee attendee = attendeeArrayList.get(position);
        // The handler is replaced on each bind, so a recycled row reports the attendee it shows
        // now.
        holder.bind(attendee, listener);

        // The name and last name are joined by one space, which still appears if either part is
        // empty.
        holder.nameAttendee.setText(attendee.getName(mContext) + " " + attendee.getLastName(mContext));

        // getImg's result must not be null, since equals is called on it. While Picasso loads a
        // non-empty URL, the ic_image_placeholder drawable is shown.
        if(!attendee.getImg(mContext).equals("")) {
            Picasso.get()
                    .load(attendeeArrayList.get(position).getImg(mContext))
                    .placeholder(R.drawable.ic_image_placeholder)
                    .into(holder.imageAttendee);
        }else{
            holder.imageAttendee.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.ic_flat_avatar));
        }
    }

    @Override
    public int getItemCount() {
        return attendeeArrayList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder{

        public TextView nameAttendee;
        public ImageView imageAttendee;

        public MyViewHolder(View view){
            super(view);
            imageAttendee = view.findViewById(R.id.item_image_exhibitor);
            nameAttendee = view.findViewById(R.id.item_name_exhibitor);
        }

        public void bind(final Attendee attendee, final OnItemClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(attendee);
                }
            });
        }

    }

    /**
     * Callback that receives the Attendee of the tapped row.
     */
    public interface OnItemClickListener{
        void onItemClick(Attendee item);
    }

}
