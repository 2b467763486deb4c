/*
 * Fills leaderboard rows from a list of LeaderBoard entries: each row shows the attendee's full
 * name, company, either a remote photo or a tinted initial, a score and an mm:ss time.
 * onCreateViewHolder inflates a row, and MyViewHolder looks up its views once. onBindViewHolder
 * then writes one entry into the row and attaches a click listener that hands the entry back
 * through OnItemClickListener. The score, the time and the initial's background all take their
 * colour from PreferencesNorralix.getColor.
 */
package com.norralix.brand2019.quiz;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norralix.brand2019.R;
import com.norralix.brand2019.api.PreferencesNorralix;
import com.norralix.brand2019.quiz.model.LeaderBoard;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * The list is kept by reference, so changes the caller makes to it show up after a notify call.
 * The context is passed to the attendee getters and to the theme colour lookup.
 */
public class LeaderboardAdapter extends RecyclerView.Adapter<LeaderboardAdapter.MyViewHolder> {
    private ArrayList<LeaderBoard> leaderBoardArrayList;
    private Context context;
    private final OnItemClickListener listener;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView name, points, company, time, noImage;
        public ImageView imageView;

        public MyViewHolder(View view) {
            super(view);
            name = view.findViewById(R.id.leader_name);
            points = view.findViewById(R.id.leader_points);
            imageView = view.findViewById(R.id.leader_image);
            time = view.findViewById(R.id.leader_time);
            company = view.findViewById(R.id.loader_company);
            noImage = view.findViewById(R.id.noImage);
        }


        /**
         * Called on every bind. setOnClickListener replaces the previous listener, so a recycled
         * row reports the entry it currently shows.
         */
        public void bind(final LeaderBoard leaderBoard, final OnItemClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(leaderBoard);
                }
            });
        }
    }

    public LeaderboardAdapter(ArrayList<LeaderBoard> leaderBoardArrayList, Context context, OnItemClickListener listener) {
        this.leaderBoardArrayList = leaderBoardArrayList;
        this.context = context;
        this.listener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(LeaderBoard leaderBoard);
    }

    @Override
    public int getItemCount() {
        return leaderBoardArrayList.size();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_recycler_leaderboard, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        LeaderBoard leaderBoard = leaderBoardArrayList.get(position);
        holder.bind(leaderBoard, listener);

        // Name, company and picture are written only when the entry has an attendee.
        if(leaderBoard.getAttendee() != null) {
            holder.name.setText(leaderBoard.getAttendee().getName(context) + " " + leaderBoard.getAttendee().getLastName(context));
            holder.company.setText(leaderBoard.getAttendee().getCompany(context));
            // A non-empty image string is loaded asynchronously by Picasso. An empty one hides the
            // ImageView and shows the noImage text view in its place.
            if (!leaderBoard.getAttendee().getImg(context).equals("")) {
                holder.imageView.setVisibility(View.VISIBLE);
                holder.noImage.setVisibility(View.INVISIBLE);
                Picasso.get().load(leaderBoard.getAttendee().getImg(context)).into(holder.imageView);
            } else {
                holder.imageView.setVisibility(View.INVISIBLE);
                holder.noImage.setVisibility(View.VISIBLE);

                String initial;
                if (!leaderBoard.getAttendee().getName(context).equals("")) {
                    // Uses the first character of the first name, so "Ana" gives "A". An empty
                    // name shows "-".
                    initial = String.valueOf(leaderBoard.getAttendee().getName(context).charAt(0));
                    holder.noImage.setText(initial);
                } else {
                    holder.noImage.setText("-");
                }
                holder.noImage.setAlpha((float) 0.7);


                // Assumes the noImage background in the row layout is a GradientDrawable; any
                // other drawable type makes this cast throw. Its fill is set to the theme colour.
                GradientDrawable noPhoto = (GradientDrawable) holder.noImage.getBackground();
                noPhoto.setColor(PreferencesNorralix.getColor(context));
                holder.noImage.setBackground(noPhoto);
            }
        }

        // Time is taken in seconds and hours are dropped. For example, 3725 gives 3725 % 3600 / 60
        // = 2 minutes and 3725 % 60 = 5 seconds, shown as "02:05".
        int minutes = (leaderBoard.getTime() % 3600 / 60);
        int seconds = (leaderBoard.getTime() % 60);

        String timeString = String.format("%02d:%02d", minutes, seconds);

        holder.points.setText(leaderBoard.getCorrect() + " pts");
        holder.time.setText(timeString);
        holder.points.setTextColor(PreferencesNorralix.getColor(context));
        holder.time.setTextColor(PreferencesNorralix.getColor(context));
    }
}
