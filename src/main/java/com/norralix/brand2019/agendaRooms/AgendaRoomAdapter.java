/*
 * RecyclerView adapter that shows a list of Agenda sessions, one row each, with name, start and
 * end time, and an optional location. onCreateViewHolder inflates the row layout. onBindViewHolder
 * fills the views and calls MyViewHolder.bind to set or clear the row's click handler. Clicks on
 * visible sessions are passed to the OnItemClickListener supplied by the caller.
 */
package com.norralix.brand2019.agendaRooms;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.norralix.brand2019.R;
import com.norralix.brand2019.agenda.Agenda;

import java.util.ArrayList;

public class AgendaRoomAdapter extends RecyclerView.Adapter<AgendaRoomAdapter.MyViewHolder> {

    private ArrayList<Agenda> agendaArrayList;
    private Context context;
    /**
     * Given to each holder during binding, so it receives the Agenda of the row that was tapped.
     */
    private final OnItemClickListener listener;

    public AgendaRoomAdapter(ArrayList<Agenda> agendaArrayList, Context context, OnItemClickListener listener) {
        this.agendaArrayList = agendaArrayList;
        this.context = context;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // The list is shared by reference, so the caller must call a notify method on the adapter
        // after it changes.
        return this.agendaArrayList.size();
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_listview_agenda_room, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        Agenda agenda = agendaArrayList.get(position);
        // Runs on every bind because holders are reused for different positions, and the click
        // state must match the current agenda.
        holder.bind(agenda, listener);

        holder.name.setText(agenda.getName());
        // Needs a time with at least one colon: "09:30:00" splits into ["09","30","00"] and is
        // shown as "09:30", which drops the seconds.
        String[] start = agenda.getTimeStartLocal(context).split(":");
        String[] end = agenda.getTimeEndLocal(context).split(":");
        holder.start.setText(start[0] + ":" + start[1]);
        holder.end.setText(end[0] + ":" + end[1]);
        holder.location.setText(agenda.getLocation());
        // Both branches are needed. A recycled holder may have been hidden for an earlier row that
        // had no location.
        if (agenda.getLocation().isEmpty()) {
            holder.location_container.setVisibility(View.GONE);
        } else {
            holder.location_container.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Caches the row's views so findViewById runs only once per inflated row.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {

        public TextView name;
        public TextView start;
        public TextView end;
        public TextView location;
        public LinearLayout location_container;

        public MyViewHolder(View v) {
            super(v);

            name = v.findViewById(R.id.agenda_room_name);
            start = v.findViewById(R.id.agenda_room_date_start);
            end = v.findViewById(R.id.agenda_room_date_end);
            location = v.findViewById(R.id.agenda_room_location);
            location_container = v.findViewById(R.id.agenda_room_location_container);
        }

        public void bind(final Agenda agenda, final OnItemClickListener listener) {

            // Hidden sessions are not clickable
            if (agenda.getHidden() == 0) {
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onItemClick(agenda);
                    }
                });
            } else {
                // Clears any handler left over from a previous, clickable agenda that was bound to
                // this reused holder.
                itemView.setOnClickListener(null);
            }
        }
    }

    /**
     * Implemented by the screen that hosts the list, which receives the tapped Agenda.
     */
    public interface OnItemClickListener {
        void onItemClick(Agenda item);
    }

}
