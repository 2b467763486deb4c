/*
 * Binds a list of agenda sessions to rows showing a title, a colored status strip and a time line
 * of the form "day month, HH:mm - HH:mm". Clicks on a row are passed to the OnItemClickListener
 * given at construction.
 */
package com.norralix.brand2019.iMaps;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norralix.brand2019.R;
import com.norralix.brand2019.agenda.Agenda;
import com.norralix.brand2019.api.ParseLocalTime;
import com.norralix.brand2019.api.PreferencesNorralix;

import java.util.ArrayList;

public class MapAgendaAdapter extends RecyclerView.Adapter<MapAgendaAdapter.MyViewHolder> {
    private Context mContext;
    private ArrayList<Agenda> AgendaArrayList;
    private final OnItemClickListener listener;
    private int width;

    /**
     * The list is stored as given, so changes the caller makes to it show up at the next bind and
     * count.
     */
    public MapAgendaAdapter(Context mContext, ArrayList<Agenda> exhibitorArrayList,int width, OnItemClickListener listener) {
        this.mContext = mContext;
        this.AgendaArrayList = exhibitorArrayList;
        this.listener = listener;
        this.width =width;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_map_agenda_adapter, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        Agenda ag = AgendaArrayList.get(position);
        holder.bind(ag, listener);
        // The status strip takes the application color from preferences on every bind, not from
        // the item.
        holder.status.setBackgroundColor(PreferencesNorralix.getColor(mContext));
        holder.titleAgenda.setText(ag.getName());

        // Date and both times come from the item's local-time getters. The date goes through
        // ParseLocalTime, and each time keeps only hours and minutes.
        String dateList = ParseLocalTime.parseDateDayMonth(ag.getDateLocal(mContext))+", "+parseDateStart(ag.getTimeStartLocal(mContext))+" - "+ parseDateStart(ag.getTimeEndLocal(mContext));
        holder.dateAgenda.setText(dateList);
    }

    /**
     * Keeps the first two colon-separated parts, so "09:30:00" becomes "09:30". The input needs at
     * least one colon, or parts2[1] throws ArrayIndexOutOfBoundsException.
     */
    private String parseDateStart(String time){
        String[] parts2 = time.split(":");
        String part = parts2[0] +":"+parts2[1];
        return part;
    }

    @Override
    public int getItemCount() {
        return AgendaArrayList.size();
    }

    public interface OnItemClickListener {
        void onItemClick(Agenda item);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView titleAgenda, dateAgenda;
        private View status;

        public MyViewHolder(View view) {
            super(view);
            status = view.findViewById(R.id.status_agenda);
            titleAgenda = (TextView) view.findViewById(R.id.agendaNameMap);
            dateAgenda = (TextView) view.findViewById(R.id.agendaLocationMap);
        }

        /**
         * A new click listener is set on each bind, so a recycled row always reports the item it
         * currently shows.
         */
        public void bind(final Agenda item, final OnItemClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(item);
                }
            });
        }
    }
}
