/*
 * Binds a list of Agenda entries to rows that show a name and a "date · hours" line, and passes
 * row taps to a listener supplied by the caller. onCreateViewHolder inflates the row layout and
 * the holder keeps its two TextViews. onBindViewHolder fills them from the item at the position
 * and rebinds the tap handler so it reports the item now shown. The constructor keeps the caller's
 * list itself, not a copy, so the caller must notify the adapter after changing it.
 */
package com.norralix.brand2019.exhibitor2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norralix.brand2019.R;
import com.norralix.brand2019.agenda.Agenda;
import com.norralix.brand2019.api.ParseLocalTime;

import java.util.List;

public class ExhibitorAgendaAdapter extends RecyclerView.Adapter<ExhibitorAgendaAdapter.AnimeViewHolder> {

    private List<Agenda> items;
    private Context context;

    /**
     * Shared by every row; taps call it with no null check, so it must be non-null.
     */
    private final ExhibitorAgendaAdapter.OnItemClickListener listener;
    public interface OnItemClickListener {
        void onItemClick(Agenda item);
    }


    public ExhibitorAgendaAdapter(List<Agenda> items, Context context, final ExhibitorAgendaAdapter.OnItemClickListener listener) {
        this.items = items;
        this.context = context;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public ExhibitorAgendaAdapter.AnimeViewHolder onCreateViewHolder(ViewGroup viewGroup, final int itemType) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_listview_exhibitor_agenda, viewGroup, false);
        return new ExhibitorAgendaAdapter.AnimeViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ExhibitorAgendaAdapter.AnimeViewHolder viewHolder, int i) {
        final Agenda item = items.get(i);

        // Holders are recycled, so the click handler is replaced on each bind; otherwise a reused
        // row would report the item it showed before.
        viewHolder.bind(item, listener);

        viewHolder.name.setText(item.getName());

        String date = ParseLocalTime.getStyleDayMonth(item.getDateLocal(context));
        String hour = "";

        // Only a value of 1 drops the end time; any other value gives "start - end", e.g. "09:30 -
        // 10:15".
        if(item.getNo_end_time() == 1){

            hour = parseDateStart(item.getTimeStartLocal(context));

        }else{

            hour = parseDateStart(item.getTimeStartLocal(context)) + " - " + parseDateStart(item.getTimeEndLocal(context));
        }

        // Joins the formatted day and the hours, e.g. "<day> · 09:30 - 10:15".
        viewHolder.date.setText(date + " · " + hour);


    }

    // Keeps only the "HH:mm" part of a "HH:mm:ss" time
    private String parseDateStart(String timeStart){

        String time =  "";

        // "09:30:00" splits into "09", "30" and "00", giving "09:30"; the input needs at least one
        // colon or reading index 1 throws ArrayIndexOutOfBoundsException.
        String time2[] = timeStart.split(":");
        time = time2[0] + ":" + time2[1] ;

        return time;

    }

    public class AnimeViewHolder extends RecyclerView.ViewHolder {
        public TextView name;
        public TextView date;

        public AnimeViewHolder(View v) {
            super(v);

            name = v.findViewById(R.id.agenda_exhibitor_name);
            date = v.findViewById(R.id.agenda_exhibitor_date);
        }

        public void bind(final Agenda item, final ExhibitorAgendaAdapter.OnItemClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(item);
                }
            });
        }
    }

}
