/*
 * Shows agenda entries as RecyclerView rows, each with a start–end time cut to hours and minutes,
 * a name, an optional location and a day header. onBindViewHolder fills a recycled
 * MyViewHolderAgenda from the entry at its position, using parseDateStart for the times and
 * parseFecha for the header. The header is shown only when an entry's date differs from the
 * previous entry's, so entries of one day must sit next to each other in the list. Each bind also
 * sets the row's click handler, which passes the entry to the OnItemClickListener.
 */
package com.norralix.brand2019.agenda;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norralix.brand2019.R;
import com.norralix.brand2019.api.PreferencesNorralix;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class AgendaListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;
    private final OnItemClickListener listener;
    private ArrayList<Agenda> agendaArrayList;

    /**
     * The list is kept by reference, not copied, so updateData changes the caller's list too.
     */
    public AgendaListAdapter(ArrayList<Agenda> agendaArrays, Context context, final OnItemClickListener listener) {
        agendaArrayList = agendaArrays;
        mContext = context;
        this.listener = listener;
    }

    // Create new views (invoked by the layout manager)
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Create a new view, which defines the UI of the list item
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_listview_agenda_list, viewGroup, false);

        return new MyViewHolderAgenda(view);
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {

        // The row is tinted with the color stored in PreferencesNorralix, which is read again on
        // every bind.
        Agenda agenda = agendaArrayList.get(position);

        MyViewHolderAgenda holder = (MyViewHolderAgenda) viewHolder;

        holder.status.setBackgroundColor(PreferencesNorralix.getColor(mContext));

        // Both times go through parseDateStart, so "09:30:00" and "10:15:00" give "09:30 - 10:15".
        holder.hour.setText(parseDateStart(agenda.getTimeStartLocal(mContext)) + " - " + parseDateStart(agenda.getTimeEndLocal(mContext)));

        holder.name.setText(agenda.getName());

        // Holders are recycled, so both branches must set visibility; otherwise a row would keep
        // the hidden or shown state of the entry it showed before.
        if(agenda.getLocation().equals(""))
            holder.linearLayoutLocation.setVisibility(View.GONE);
        else {
            holder.linearLayoutLocation.setVisibility(View.VISIBLE);
            holder.location.setText(agenda.getLocation());
        }

        agenda.getDateLocal(mContext);
        agenda.getTimeStartLocal(mContext);

        // If the date cannot be parsed, the stack trace is printed and the header keeps whatever
        // text it had before.
        try {
            holder.header.setText(parseFecha(agenda.getDateLocal(mContext)));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Show the day header only on the first item of each day
        String[] parts = agenda.getDateLocal(mContext).split("\\s+");

        // Only the date part before the first whitespace is compared, so "2019-05-14 09:00" and
        // "2019-05-14 11:00" count as one day and the second row hides its header. The first row
        // always shows its header.
        if (position > 0) {

            String[] parts2 = agendaArrayList.get(position-1).getDateLocal(mContext).split("\\s+");

            if (parts[0].equalsIgnoreCase(parts2[0])) {
                holder.header.setVisibility(View.GONE);
            }
            else {
                holder.header.setVisibility(View.VISIBLE);
            }
        }
        else {
            holder.header.setVisibility(View.VISIBLE);
        }

        // The listener is set again on every bind, so a recycled row reports the entry it now
        // shows.
        holder.bind(agendaArrayList.get(position), listener);
    }

    /**
     * The parse reads from the start of the string and ignores trailing text, so a date-time value
     * works. For example, "2019-05-14" gives "14", the "of" string resource, the month name in the
     * default locale, and ", 2019".
     */
    private String parseFecha(String fecha) throws ParseException {
        final String INPUT_FORMAT = "yyyy-MM-dd";
        SimpleDateFormat inputFormat = new SimpleDateFormat(INPUT_FORMAT);
        Date date = inputFormat.parse(fecha);
        Calendar cal= Calendar.getInstance();
        cal.setTime(date);

        int day= cal.get(Calendar.DAY_OF_MONTH);
        int year=cal.get(Calendar.YEAR);

        return day + " " + mContext.getString(R.string.of) + " " + new SimpleDateFormat("MMMM").format(cal.getTime()) + ", " + year;
    }

    /**
     * The input needs at least one colon; with none, parts[1] is out of range. Any seconds after
     * the second colon are dropped.
     */
    private String parseDateStart(String dateStart) {
        String parts[] = dateStart.split(":");

        return parts[0] + ":" + parts[1];
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return agendaArrayList.size();
    }

    /**
     * The held list is cleared and refilled rather than replaced, and then every row is redrawn.
     */
    public void updateData(ArrayList<Agenda> agendaArrayList) {
        this.agendaArrayList.clear();
        this.agendaArrayList.addAll(agendaArrayList);
        notifyDataSetChanged();
    }

    /**
     * Looks up the row's child views once, when the holder is created, so that binding does not
     * search the view tree again.
     */
    public class MyViewHolderAgenda extends RecyclerView.ViewHolder {
        public View status;
        public TextView hour;
        public TextView name;
        public TextView location;
        public TextView speakers;
        public TextView moderators;
        public TextView header;
        public LinearLayout linearLayoutSpeakers;
        public LinearLayout linearLayoutModerators;
        public LinearLayout linearLayoutLocation;
        public LinearLayout linearLayoutHour;

        public MyViewHolderAgenda(View view) {
            super(view);
            name = (TextView) view.findViewById(R.id.agendaNameList);
            hour = (TextView) view.findViewById(R.id.agendaHourList);
            location = (TextView) view.findViewById(R.id.agendaLocationList);
            linearLayoutSpeakers = (LinearLayout) view.findViewById(R.id.layoutSpeakerAgendaList);
            linearLayoutModerators = (LinearLayout) view.findViewById(R.id.layoutModeratorAgendaList);
            linearLayoutLocation = (LinearLayout) view.findViewById(R.id.layoutLocationAgendaList);
            linearLayoutHour = (LinearLayout) view.findViewById(R.id.layoutHourAgendaList);
            status = view.findViewById(R.id.status_agenda_list);
            speakers = (TextView) view.findViewById(R.id.agendaSpeakerList);
            moderators = (TextView) view.findViewById(R.id.agendaModeratorList);
            header = (TextView) view.findViewById(R.id.itemHeaderAgenda);
        }

        public void bind(final Agenda agenda, final OnItemClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(agenda);
                }
            });
        }
    }

    public interface OnItemClickListener {
        void onItemClick(Agenda agenda);
    }
}
