/*
 * Binds a list of Agenda entries into RecyclerView rows, each showing the entry's trimmed name,
 * its location, a start time or start–end range, and comma-joined speaker and moderator names.
 * onCreateViewHolder inflates the row and MyViewHolder looks up its views once. onBindViewHolder
 * then fills those views from the Agenda at the position and attaches a click handler that hands
 * that Agenda to the listener given to the constructor. Times pass through parseFecha to keep the
 * first two colon-separated fields, and name lists pass through removeLastChar to drop the
 * trailing comma. The caller's list is held by reference, and getItemCount and binding read it
 * directly.
 */
package com.norralix.brand2019.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norralix.brand2019.R;
import com.norralix.brand2019.agenda.Agenda;
import com.norralix.brand2019.api.PreferencesApp;
import com.norralix.brand2019.model.Speaker;

import java.util.ArrayList;

public class SpeakerAgendaAdapter extends RecyclerView.Adapter<SpeakerAgendaAdapter.MyViewHolder> {

    /**
     * Needed by Agenda to produce local start and end times, and by PreferencesApp for the time
     * tooltip.
     */
    private Context mContext;
    private ArrayList<Agenda> agendaArrayList;
    private final OnItemClickListener listener;

    public SpeakerAgendaAdapter(Context mContext, ArrayList<Agenda> agendaArrayList, final OnItemClickListener listener) {
        this.mContext = mContext;
        this.agendaArrayList = agendaArrayList;
        this.listener = listener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_listview_speaker_agenda, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // The click handler is reset on every bind because recycled holders still carry the
        // previous row's handler; the new one captures the Agenda now at this position.
        holder.bind(agendaArrayList.get(position), listener);

        Agenda agenda = agendaArrayList.get(position);

        holder.name.setText(agenda.getName().trim());

        // The location goes into the date views, and an empty location hides that whole layout.
        // getLocation must not return null, since equals is called on it.
        if(agenda.getLocation().equals("")){
            holder.date_layout.setVisibility(View.GONE);
        } else {
            holder.date_layout.setVisibility(View.VISIBLE);
            holder.date.setText(agenda.getLocation());
        }

        // A no_end_time flag of 1 shows only the start. Otherwise equal start and end show one
        // time, and different ones show a range: start "09:30:00" and end "10:15:00" give "09:30 -
        // 10:15".
        if (agenda.getNo_end_time() == 1) {
            holder.hour.setText(parseFecha(agenda.getTimeStartLocal(mContext)));
        } else {
            if (agenda.getTimeStartLocal(mContext).equals(agenda.getTimeEndLocal(mContext))) {
                holder.hour.setText(parseFecha(agenda.getTimeStartLocal(mContext)));
            } else {
                holder.hour.setText(parseFecha(agenda.getTimeStartLocal(mContext)) + " - " + parseFecha(agenda.getTimeEndLocal(mContext)));
            }
        }

        // An empty list hides the layout. Otherwise names are joined as "First Last, " per entry,
        // so two speakers build "A B, C D, ", which trim cuts to "A B, C D," and removeLastChar to
        // "A B, C D".
        if(agenda.getSpeakersArray().size() == 0){
            holder.speakers_layout.setVisibility(View.GONE);
        } else {
            holder.speakers_layout.setVisibility(View.VISIBLE);

            String speakers = "";
            for(Speaker speaker: agenda.getSpeakersArray()){
                // Entries with id 0 are left out of the text. If every entry has id 0 the text is
                // empty, but the layout stays visible because only the list size is checked.
                if(speaker.getId() != 0) {
                    speakers += speaker.getName() + " " + speaker.getLastname() + ", ";
                }
            }

            holder.speakers.setText(removeLastChar(speakers.trim()));
        }

        // The same joining rule as for speakers, applied to the moderators list and its own
        // layout.
        if(agenda.getModeratorsArray().size() == 0){
            holder.moderators_layout.setVisibility(View.GONE);
        } else {
            holder.moderators_layout.setVisibility(View.VISIBLE);

            String moderators = "";
            for(Speaker moderator: agenda.getModeratorsArray()){
                if(moderator.getId() != 0) {
                    moderators += moderator.getName() + " " + moderator.getLastname() + ", ";
                }
            }

            holder.moderators.setText(removeLastChar(moderators.trim()));
        }

        // Attaches the date tooltip to the time view after its text has been set for this row.
        PreferencesApp.showDateTooltip(holder.hour, mContext);

        // The last row hides its separator with INVISIBLE, so the row keeps its height. The else
        // branch is needed because a recycled holder may have been the last row before.
        if (position == agendaArrayList.size() - 1) {
            holder.separator.setVisibility(View.INVISIBLE);
        } else {
            holder.separator.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return agendaArrayList.size();
    }

    /**
     * Caches the row's views once per inflated layout, so binding does no findViewById lookups.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {

        TextView name, hour, date, speakers, moderators;
        LinearLayout speakers_layout, moderators_layout, date_layout;
        View separator;

        public MyViewHolder(View view) {
            super(view);
            date = (TextView) view.findViewById(R.id.item_speaker_agenda_date);
            date_layout = (LinearLayout) view.findViewById(R.id.item_speaker_agenda_date_layout);
            speakers = (TextView) view.findViewById(R.id.item_speaker_agenda_speakers);
            speakers_layout = (LinearLayout) view.findViewById(R.id.item_speaker_agenda_speakers_layout);
            moderators = (TextView) view.findViewById(R.id.item_speaker_agenda_moderators);
            moderators_layout = (LinearLayout) view.findViewById(R.id.item_speaker_agenda_moderators_layout);
            name = (TextView) view.findViewById(R.id.item_speaker_agenda_name);
            hour = (TextView) view.findViewById(R.id.item_speaker_agenda_hour);
            separator = view.findViewById(R.id.separatorSpeaker);
        }

        /**
         * Each call replaces any earlier click handler on the row view.
         */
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
        void onItemClick(Agenda item);
    }

    /**
     * Splits on ":" and rejoins the first two pieces, so "14:05:00" becomes "14:05". The input
     * must contain at least one colon, or reading fechaHora[1] throws
     * ArrayIndexOutOfBoundsException.
     */
    public String parseFecha(String fecha)
    {
        String[] fechaHora = fecha.split(":");
        String horaFormateada = fechaHora[0] + ":" + fechaHora[1];

        return horaFormateada;
    }

    /**
     * Null or empty input is returned unchanged. Otherwise the last character is removed only if
     * it is a comma, so "A B, C D," becomes "A B, C D" and "A B" stays as is.
     */
    public String removeLastChar(String s) {
        return (s == null || s.length() == 0)
                ? s : (s.charAt(s.length() - 1) == ',')
                ? s.substring(0, s.length() - 1) : s;
    }

}
