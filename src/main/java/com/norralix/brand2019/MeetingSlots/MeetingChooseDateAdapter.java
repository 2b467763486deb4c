/*
 * Feeds a RecyclerView with one flat list of Slot objects in which day headers and time entries
 * are mixed. getItemViewType maps each slot's header flag to view type 1 (header) or 2 (time
 * chip), onCreateViewHolder inflates the matching layout, and onBindViewHolder casts the holder
 * back by that same number. Headers show the slot's local date through parseFecha, while time
 * chips show the local start time, styled by selection and greyed when the slot id is 0. A tap on
 * a time chip hands its Slot to the OnItemClickListener.
 */
package com.norralix.brand2019.MeetingSlots;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.norralix.brand2019.R;
import com.norralix.brand2019.api.PreferencesNorralix;
import com.norralix.brand2019.model.Slot;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class MeetingChooseDateAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Receives taps on time rows only; header rows never get a click handler.
     */
    private final OnItemClickListener listener;
    private Context mContext;
    /**
     * Held by reference, so changes the caller makes to the list appear only after the adapter is
     * notified.
     */
    private ArrayList<Slot> slotArrayList;

    public MeetingChooseDateAdapter(Context context, ArrayList<Slot> slotArrayList, OnItemClickListener listener) {
        this.mContext = context;
        this.slotArrayList = slotArrayList;
        this.listener = listener;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, final int i) {
        RecyclerView.ViewHolder viewHolder = null;
        View v;

        // The numbers here must match getItemViewType: 1 gets the header layout, any other value
        // the slot layout.
        if (i == 1) {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_listview_meeting_header_choose, parent, false);
            viewHolder = new MyViewHolderHeader(v);
        } else {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_listview_dialog_meeting_slots, parent, false);
            viewHolder = new MyViewHolder(v);
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, final int position) {

        // Switches on the holder's own view type, so each cast below matches the layout that was
        // created for it.
        switch (viewHolder.getItemViewType()) {
            case 1:
                final MyViewHolderHeader holder0 = (MyViewHolderHeader) viewHolder;
                final Slot slot0 = slotArrayList.get(position);

                // The header text is the day from getDateLocal; if that does not parse as
                // yyyy-MM-dd the exception is printed and the title is not updated.
                try {
                    holder0.title.setText(parseFecha(slot0.getDateLocal(mContext)));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                break;
            case 2:
                final MyViewHolder holder = (MyViewHolder) viewHolder;
                final Slot slot = slotArrayList.get(position);
                holder.bind(slot, listener);

                // Selected slots get a box filled with the event colour and white text; the others
                // get only a dark outline with grey text.
                if (slot.getSelected() == 1) {
                    GradientDrawable drawable = new GradientDrawable();
                    drawable.setCornerRadius(3);
                    drawable.setStroke(2, PreferencesNorralix.getColor(mContext));
                    drawable.setColor(PreferencesNorralix.getColor(mContext));
                    holder.date.setBackground(drawable);
                    holder.date.setTextColor(mContext.getResources().getColor(R.color.white));
                } else {
                    GradientDrawable drawable = new GradientDrawable();
                    drawable.setCornerRadius(3);
                    drawable.setStroke(2, mContext.getResources().getColor(R.color.blackEventsBox));
                    holder.date.setBackground(drawable);
                    holder.date.setTextColor(mContext.getResources().getColor(R.color.titulos_contactos_gris));
                }

                // Keeps hours and minutes of the local start time, so "09:30:00" shows as "09:30";
                // the string needs at least one colon.
                String[] firstSplit = slot.getTimeStartLocal(mContext).split(":");
                String timeParse = firstSplit[0] + ":" + firstSplit[1];
                holder.date.setText(timeParse);

                // Runs after the selection styling, so a slot with id 0 is shown with a grey fill
                // even when it is selected.
                if (slot.getId() == 0) {
                    GradientDrawable drawable = new GradientDrawable();
                    drawable.setCornerRadius(3);
                    drawable.setStroke(2, mContext.getResources().getColor(R.color.blackEventsBox));
                    drawable.setColor(Color.parseColor("#e2e2e2"));
                    holder.date.setBackground(drawable);
                    holder.date.setTextColor(mContext.getResources().getColor(R.color.titulos_contactos_gris));
                }
                break;
        }

    }

    @Override
    public int getItemViewType(int position) {
        // Only a header flag of exactly 1 makes a header; any other value is treated as a time
        // slot.
        if (slotArrayList.get(position).getHeader() == 1) {
            return 1;
        } else {
            return 2;
        }
    }

    @Override
    public int getItemCount() {
        return slotArrayList.size();
    }

    public interface OnItemClickListener {
        void onItemClick(Slot slot);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        public TextView date;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);

            date = itemView.findViewById(R.id.item_dialog_meeting_slots_date);
        }

        /**
         * Called on every bind and replaces the previous listener, so a recycled row reports the
         * slot it shows now.
         */
        public void bind(final Slot slot, final OnItemClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(slot);
                }
            });
        }
    }

    public class MyViewHolderHeader extends RecyclerView.ViewHolder {
        public TextView title;

        public MyViewHolderHeader(@NonNull View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.meeting_header_title_choose);
        }
    }

    /**
     * Turns a yyyy-MM-dd string into weekday name and day of month in the default locale, so a
     * Tuesday the 5th gives "Tuesday 5"; the first letter is upper-cased for locales whose weekday
     * names are lower case. Throws ParseException when the text does not start with that pattern.
     */
    private String parseFecha(String fechaInicial) throws ParseException
    {
        SimpleDateFormat formatoDelTexto = new SimpleDateFormat("yyyy-MM-dd");
        Date fecha = null;

        fecha = formatoDelTexto.parse(fechaInicial);

        SimpleDateFormat formatoFecha = new SimpleDateFormat("EEEE d");

        String dato1 = formatoFecha.format(fecha);
        dato1 = dato1.substring(0, 1).toUpperCase() + dato1.substring(1);
        return dato1;
    }
}
