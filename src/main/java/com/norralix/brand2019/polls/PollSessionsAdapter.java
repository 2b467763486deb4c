/*
 * Binds a list of PollSession objects to item_recycler_qa_sessions rows showing name, location and
 * a day-and-time line. onBindViewHolder fills the views and, through bind, attaches a click
 * handler that passes the row's session to the OnItemClickListener. The date line is built from
 * the session's local date and start/end times and is left blank if the date fails to parse.
 */
package com.norralix.brand2019.polls;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norralix.brand2019.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class PollSessionsAdapter extends RecyclerView.Adapter<PollSessionsAdapter.MyViewHolder> {

    private ArrayList<PollSession> pollSessionArrayList;
    private Context mContext;
    private final OnItemClickListener listener;

    /**
     * The list is held as passed, so later changes to it show only after the caller notifies the
     * adapter.
     */
    public PollSessionsAdapter(Context context, ArrayList<PollSession> pollSessionArrayList, final OnItemClickListener listener) {
        this.mContext = context;
        this.pollSessionArrayList = pollSessionArrayList;
        this.listener = listener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_recycler_qa_sessions, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder viewHolder, int i) {
        PollSession session = pollSessionArrayList.get(i);
        viewHolder.bind(session, listener);
        viewHolder.name.setText(session.getName());
        viewHolder.location.setText(session.getLocation());
        // The date is cleared first so that a recycled row never keeps the previous session's text
        // when parsing below fails.
        viewHolder.date.setText("");

        // An empty location is set to GONE, so it takes no space, and every other value is made
        // visible again for recycled rows.
        if (session.getLocation().equals("")) {
            viewHolder.location.setVisibility(View.GONE);
        } else {
            viewHolder.location.setVisibility(View.VISIBLE);
        }


        try {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
            // The local date must be in yyyy-MM-dd form. Anything else throws ParseException and
            // the date line stays blank.
            Date mDate = simpleDateFormat.parse(session.getDateLocal(mContext));
            SimpleDateFormat day = new SimpleDateFormat("EEEE dd");
            String dayToPut = day.format(mDate);
            // EEEE dd yields a day name in the default locale, and this capitalises only its first
            // letter. For example, "friday 14" becomes "Friday 14".
            dayToPut = dayToPut.substring(0, 1).toUpperCase() + dayToPut.substring(1).toLowerCase();

            String mTimeStart = session.getTimeStartLocal(mContext);
            // Each time is split on ':' and only the first two parts are kept. For example,
            // "09:30:00" and "10:15:00" become "09:30 - 10:15". A value without a colon throws an
            // index exception, which this catch does not handle.
            String[] timeStartSplit = mTimeStart.split(":");
            String mTimeEnd = session.getTimeEndLocal(mContext);
            String[] timeEndSplit = mTimeEnd.split(":");
            String finalTimeHour = timeStartSplit[0] + ":" + timeStartSplit[1] + " - " + timeEndSplit[0] + ":" + timeEndSplit[1];

            // The result reads like "Friday 14, 09:30 - 10:15".
            viewHolder.date.setText(dayToPut + ", " + finalTimeHour);
        } catch (ParseException e) {
            e.printStackTrace();
        }


    }

    @Override
    public int getItemCount() {
        return pollSessionArrayList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView name, date, location;

        public MyViewHolder(View view) {
            super(view);
            name = view.findViewById(R.id.item_qa_session_name);
            date = view.findViewById(R.id.item_qa_session_date);
            location = view.findViewById(R.id.item_qa_session_location);
        }

        /**
         * Called on every bind, so the click handler always refers to the session now shown in
         * this recycled view.
         */
        public void bind(final PollSession pollSession, final OnItemClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(pollSession);
                }
            });
        }
    }


    public interface OnItemClickListener {
        void onItemClick(PollSession item);
    }
}
