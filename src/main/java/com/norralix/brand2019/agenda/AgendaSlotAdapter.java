/*
 * Shows one row per agenda slot with its local start and end time, the places left, and exactly
 * one of three states: already booked, full, or open to book. Tapping the open-state view or the
 * booked-state view passes the slot to the OnItemClickListener given to the constructor, which
 * decides how to book or cancel. The adapter itself changes no data; it only reads each AgendaSlot
 * and sets visibility, text and colours on the holder.
 */
package com.norralix.brand2019.agenda;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norralix.brand2019.R;
import com.norralix.brand2019.model.AgendaSlot;

import java.util.ArrayList;

public class AgendaSlotAdapter extends RecyclerView.Adapter<AgendaSlotAdapter.MyViewHolder> {
    /**
     * The backing list is used as given, and each RecyclerView position indexes straight into it.
     */
    private ArrayList<AgendaSlot> agendaSlotArrayList;
    private Context context;
    private Agenda agenda;
    private final OnItemClickListener listener;


    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView time, left;
        public LinearLayout full, registered;
        public RelativeLayout register;

        /**
         * Runs on every bind, so a recycled holder's click handlers are replaced and refer to the
         * slot now shown rather than the one it showed before.
         */
        public void bind(final AgendaSlot agendaSlot, final OnItemClickListener listener) {
            register.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.setAgendaSlot(agendaSlot);
                }
            });

            registered.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.unsetAgendaSlot(agendaSlot);
                }
            });

        }

        public MyViewHolder(View view) {
            super(view);

            time = (TextView) view.findViewById(R.id.agenda_slot_time);
            left = (TextView) view.findViewById(R.id.agenda_slot_left);
            full = (LinearLayout) view.findViewById(R.id.agenda_slot_layout_full);
            registered = (LinearLayout) view.findViewById(R.id.agenda_slot_layout_registered);
            register = (RelativeLayout) view.findViewById(R.id.agenda_slot_layout_register);
        }
    }

    /**
     * Two callbacks: setAgendaSlot comes from the register view and unsetAgendaSlot from the
     * registered view.
     */
    public interface OnItemClickListener {
        void setAgendaSlot(AgendaSlot agendaSlot);
        void unsetAgendaSlot(AgendaSlot agendaSlot);
    }

    public AgendaSlotAdapter(ArrayList<AgendaSlot> agendaSlotArrayList, Agenda agenda, Context context, OnItemClickListener listener) {
        this.agendaSlotArrayList = agendaSlotArrayList;
        this.context = context;
        this.agenda = agenda;
        this.listener = listener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_listview_agenda_slot, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        final AgendaSlot agendaSlot = agendaSlotArrayList.get(position);
        holder.bind(agendaSlot, listener);


        // A slot with my == 1 shows only the registered view, whatever its remaining capacity.
        // Otherwise the places left decide between the full view and the register view.
        if (agendaSlot.getMy() == 1){

           holder.full.setVisibility(View.GONE);
           holder.register.setVisibility(View.GONE);
           holder.registered.setVisibility(View.VISIBLE);

       }
       else{
           // Zero or fewer places left counts as full, for example capacity 30 with assistance 30
           // or 31.
           if ((agendaSlot.getCapacity()-agendaSlot.getAssistance()) <= 0){
               holder.full.setVisibility(View.VISIBLE);
               holder.register.setVisibility(View.GONE);
               holder.registered.setVisibility(View.GONE);

           }
           else{

               holder.full.setVisibility(View.GONE);
               holder.register.setVisibility(View.VISIBLE);
               holder.registered.setVisibility(View.GONE);

               // A 1 px outline in the register green, built on each bind, frames the register
               // view. The time and places-left texts take the same green in plain type.
               GradientDrawable shape = new GradientDrawable();
               shape.setStroke(1, context.getResources().getColor(R.color.green_agenda_register));
               holder.register.setBackground(shape);

               holder.time.setTypeface(Typeface.DEFAULT);
               holder.left.setTypeface(Typeface.DEFAULT);


               holder.time.setTextColor(context.getResources().getColor(R.color.green_agenda_register));
               holder.left.setTextColor(context.getResources().getColor(R.color.green_agenda_register));


           }

       }


        // Start and end must each contain at least one colon, since index 1 is read. For example
        // "09:30:00" and "10:15:00" become "09:30 - 10:15".
        String[] parts_start = agendaSlot.getTimeStartLocal(context).split(":");
        String[] parts_end = agendaSlot.getTimeEndLocal(context).split(":");

        String date = "";

        // Keep only hours and minutes
        String part1_start= parts_start[0]+":"+parts_start[1];
        String part1_end= parts_end[0]+":"+parts_end[1];

        date = part1_start + " - "+part1_end;

        holder.time.setText(date);

        // This is the same difference the full check uses, so a full slot shows 0 or a negative
        // number here. A count of 1 takes the singular string and any other value the plural one:
        // capacity 20 with assistance 19 gives "1 " followed by left_singular.
        int left = (agendaSlot.getCapacity()-agendaSlot.getAssistance());

        if (left == 1) {
            holder.left.setText(left + " " + context.getString(R.string.left_singular));
        } else {
            holder.left.setText(left + " " + context.getString(R.string.left));
        }
    }

    @Override
    public int getItemCount() {
        return agendaSlotArrayList.size();
    }


}
