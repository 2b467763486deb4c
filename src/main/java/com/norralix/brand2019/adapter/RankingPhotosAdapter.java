/*
 * Shows ranked Photo items in a leaderboard RecyclerView. Each row shows the uploader's name and
 * company, the photo, and the like count as points. The uploader is looked up on every bind
 * through the given AttendeeDAOImplem against the EventDatabase instance, and taps are forwarded
 * to the OnItemClickListener through MyViewHolder.bind.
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
import com.norralix.brand2019.dao.AttendeeDAOImplem;
import com.norralix.brand2019.gallery.Photo;
import com.norralix.brand2019.model.Attendee;
import com.norralix.brand2019.sqlite.EventDatabase;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class RankingPhotosAdapter extends RecyclerView.Adapter<RankingPhotosAdapter.MyViewHolder> {

    private ArrayList<Photo> photoArrayList;
    private Context context;
    private final OnItemClickListener listener;
    /**
     * Used on each bind to look up the Attendee behind a photo's user id.
     */
    private AttendeeDAOImplem attendeeDAOImplem;
    /**
     * Filled on the first bind that has a user id, from EventDatabase.getInstance, and refreshed
     * on each such bind.
     */
    private EventDatabase eventDatabase;


    public RankingPhotosAdapter(ArrayList<Photo> photoArrayList, Context applicationContext, OnItemClickListener listener, AttendeeDAOImplem attendeeDAOImplem) {
        this.photoArrayList = photoArrayList;
        this.context = applicationContext;
        this.listener = listener;
        this.attendeeDAOImplem = attendeeDAOImplem;
    }

    @Override
    public int getItemCount() {
        return photoArrayList.size();
    }

    public interface OnItemClickListener {
        void onItemClick(Photo item);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView name, time, points, company;
        public ImageView imageView, likes;

        public MyViewHolder(View v) {
            super(v);
            name = v.findViewById(R.id.leader_name);
            points = v.findViewById(R.id.leader_points);
            imageView = v.findViewById(R.id.leader_image);
            time = v.findViewById(R.id.leader_time);
            company = v.findViewById(R.id.loader_company);
            likes = v.findViewById(R.id.leader_likes);

        }

        /**
         * Reattaches the row click listener with the current photo on every bind, so reused
         * holders report the right item.
         */
        public void bind(final Photo photo, final OnItemClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    listener.onItemClick(photo);
                }
            });
        }
    }

    @Override
    public RankingPhotosAdapter.MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // create a new view
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_recycler_leaderboard, viewGroup, false);

        return new RankingPhotosAdapter.MyViewHolder(v);

    }

    @Override
    public void onBindViewHolder(RankingPhotosAdapter.MyViewHolder viewHolder, int i) {


        Photo photo = photoArrayList.get(i);
        viewHolder.bind(photo, listener);

        // Cleared first so a reused row never keeps the previous photo's attendee when this photo
        // has no user, or its user is not found.
        viewHolder.name.setText("");
        viewHolder.company.setText("");
        // A user id of 0 means no uploader, so no lookup is made.
        if (photo.getUser() != 0){
            eventDatabase = EventDatabase.getInstance(context);
            Attendee attendee = attendeeDAOImplem.selectAttendee(eventDatabase, photo.getUser());
            // An id of 0 on the returned Attendee is treated as not found, and the row keeps empty
            // name and company.
            if (attendee.getId() != 0){
                viewHolder.name.setText(attendee.getName(context)+' '+attendee.getLastName(context));
                viewHolder.company.setText(attendee.getCompany(context));
            }
        }

        if (!photo.getImage().equals("")) {
            Picasso.get().load(photo.getImage()).into(viewHolder.imageView);
        } else {
            // Cancelling first stops a pending load started for an earlier photo in this reused
            // view from replacing the default avatar set next.
            Picasso.get().cancelRequest(viewHolder.imageView);
            viewHolder.imageView.setImageDrawable(context.getResources().getDrawable(R.mipmap.ic_flat_avatar));
        }

        // Points show the like count, and the time and likes views stay hidden in this list.
        viewHolder.points.setText(photo.getLikes()+"");
        viewHolder.time.setVisibility(View.GONE);
        viewHolder.likes.setVisibility(View.GONE);

        // Both texts take the event color from PreferencesNorralix.
        viewHolder.points.setTextColor(PreferencesNorralix.getColor(context));
        viewHolder.time.setTextColor(PreferencesNorralix.getColor(context));


    }

}
