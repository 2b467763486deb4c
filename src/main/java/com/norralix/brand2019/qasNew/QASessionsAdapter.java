/*
 * Shows QASession items in a RecyclerView with their name, location and a formatted day and time
 * range. Each bind also sets a click handler that passes the bound session to the listener from
 * the constructor. The date line is built from the session's local date and time strings, which it
 * gets using the stored Context.
 */
package com.norralix.brand2019.qasNew;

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

public class QASessionsAdapter extends RecyclerView.Adapter<QASessionsAdapter.MyViewHolder> {

    private Context mContext;
    private ArrayList<QASession> qaSessionArrayList;
    /**
     * Set once in the constructor and handed to every holder on each bind.
     */
    private final OnItemClickListener listener;

    public QASessionsAdapter(Context mContext, ArrayList<QASession> qaSessionArrayList,
                             final OnItemClickListener listener) {
        this.mContext = mContext;
        this.qaSessionArrayList = qaSessionArrayList;
        this.listener = listener;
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
         * Sets a fresh click handler on each bind, so a recycled row reports the session it now
         * shows, not the one it showed before.
         */
        public void bind(final QASession qaSession, final OnItemClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(qaSession);
                }
            });
        }
    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_recycler_qa_sessions, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        QASession qaSession = qaSessionArrayList.get(position);
        holder.bind(qaSessionArrayList.get(position), listener);
        holder.name.setText(qaSession.getName());
        holder.location.setText(qaSession.getLocation());
        // Cleared first so that if parsing fails below, the row shows an empty date instead of the
        // previous item's text.
        holder.date.setText("");
        // The location must be non-null, because equals is called on it. An empty string hides the
        // view.
        if (qaSession.getLocation().equals("")) {
            holder.location.setVisibility(View.GONE);
        } else {
            // recycled holders may still be hidden from a previous item
            holder.location.setVisibility(View.VISIBLE);
        }

        try {
            // Expects the local date as yyyy-MM-dd, for example "2019-05-14". Other text throws
            // ParseException, which the catch below handles.
            Date date = new SimpleDateFormat("yyyy-MM-dd").parse(qaSession.getDateLocal(mContext));
            // EEEE gives the full weekday name in the default locale and dd a two-digit day, for
            // example "tuesday 14".
            SimpleDateFormat formatter = new SimpleDateFormat("EEEE dd");
            String day = formatter.format(date);
            // Uppercases the first character and lowercases the rest, so "tuesday 14" becomes
            // "Tuesday 14". An empty day string would throw here.
            day = day.substring(0, 1).toUpperCase() + day.substring(1).toLowerCase();
            // Each local time must contain at least one colon. Without one, index 1 below throws,
            // and that is not caught here.
            String[] time_start = qaSession.getTimeStartLocal(mContext).split(":");
            String[] time_end = qaSession.getTimeEndLocal(mContext).split(":");
            // Keeps only hours and minutes, so "09:30:00" and "11:00:00" give "09:30 - 11:00".
            String time = time_start[0] + ":" + time_start[1] + " - " +
                    time_end[0] + ":" + time_end[1];

            // For example, the row then reads "Tuesday 14, 09:30 - 11:00".
            holder.date.setText(day + ", " + time);

        } catch (ParseException e) {
            // On a parse failure the date view stays empty, as cleared above.
            e.printStackTrace();
        }

    }

    @Override
    public int getItemCount() {
        return qaSessionArrayList.size();
    }


    /**
     * The caller receives the tapped row's QASession object rather than its position.
     */
    public interface OnItemClickListener {
        void onItemClick(QASession qaSession);
    }
}
