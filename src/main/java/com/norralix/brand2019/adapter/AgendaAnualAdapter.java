/*
 * Binds a list of agenda entries to RecyclerView rows, grouping them under month-and-year headers
 * and showing each entry's time range, name, location, a bookmark star, and speaker and moderator
 * names. onBindViewHolder formats the row at once. It then starts two background tasks per row
 * that load speakers and moderators through the shared EventDatabase and SpeakersDAOImplem, and
 * those tasks fill in the text when they finish. Before a task starts, its text view is tagged
 * with its agenda, so a result that arrives after the row was reused for another entry is dropped.
 * A header appears only where the month changes from the row above, so entries of one month must
 * be adjacent to share one header.
 */
package com.norralix.brand2019.adapter;

import android.content.Context;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.norralix.brand2019.R;
import com.norralix.brand2019.agenda.Agenda;
import com.norralix.brand2019.api.PreferencesNorralix;
import com.norralix.brand2019.dao.SpeakersDAOImplem;
import com.norralix.brand2019.model.Speaker;
import com.norralix.brand2019.sqlite.EventDatabase;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class AgendaAnualAdapter extends RecyclerView.Adapter<AgendaAnualAdapter.MyViewHolder> {

    /**
     * Held by reference and indexed by adapter position; getItemCount and the previous-row header
     * comparison read it directly, so changes to it need a matching notify call.
     */
    private ArrayList<Agenda> agendaArrayList;
    /**
     * Passed into every speaker and moderator lookup, which runs on the thread pool rather than
     * the main thread.
     */
    private EventDatabase eventDatabase;
    private Context mContext;
    private final OnItemClickListener listener;
    private SpeakersDAOImplem speakersDAOImplem;

    public AgendaAnualAdapter(Context mContext, ArrayList<Agenda> agendaArrayList, EventDatabase eventDatabase, SpeakersDAOImplem speakersDAOImplem, final OnItemClickListener listener) {
        this.mContext = mContext;
        this.agendaArrayList = agendaArrayList;
        this.listener = listener;
        this.eventDatabase = eventDatabase;
        this.speakersDAOImplem = speakersDAOImplem;
    }

    /**
     * Looks up the row's views once per inflated item so binding does no lookups; the header and
     * the linear layouts are toggled per row rather than removed.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView name, hour, location, speakers, moderators, titleHeader;
        public ConstraintLayout header;
        public View status, color;
        public LinearLayout linearLayoutSpeakers, linearLayoutModerators, linearLayoutHour, linearLayoutLocation;
        public ImageView bookmark;

        public MyViewHolder(View view) {
            super(view);
            titleHeader = (TextView) view.findViewById(R.id.agenda_month);
            header = (ConstraintLayout) view.findViewById(R.id.headerAgenda);
            name = (TextView) view.findViewById(R.id.agendaName);
            hour = (TextView) view.findViewById(R.id.agendaHour);
            speakers = (TextView) view.findViewById(R.id.agendaSpeaker);
            moderators = (TextView) view.findViewById(R.id.agendaModerator);
            location = (TextView) view.findViewById(R.id.agendaLocation);
            bookmark = (ImageView) view.findViewById(R.id.agendaMy);
            linearLayoutSpeakers = (LinearLayout) view.findViewById(R.id.layoutSpeakerAgenda);
            linearLayoutModerators = (LinearLayout) view.findViewById(R.id.layoutModeratorAgenda);
            linearLayoutLocation = (LinearLayout) view.findViewById(R.id.layoutLocationAgenda);
            linearLayoutHour = (LinearLayout) view.findViewById(R.id.layoutHourAgenda);
            status = view.findViewById(R.id.status_agenda);
            color = view.findViewById(R.id.agenda_color);
        }

        /**
         * Routes taps anywhere on the row to onItemClick with the given entry, replacing any
         * listener set by an earlier bind of this holder.
         */
        public void bind(final Agenda Agenda, final OnItemClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(Agenda);
                }
            });
        }
    }

    /**
     * Callbacks to the host: onItemClick for a row tap, onBookmarkClick for the star, which exists
     * only on entries whose slot and limited are both zero.
     */
    public interface OnItemClickListener {
        void onItemClick(Agenda item);
        void onBookmarkClick(Agenda item);
    }

    @Override
    public AgendaAnualAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_listview_agenda_anual, parent, false);

        return new AgendaAnualAdapter.MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final AgendaAnualAdapter.MyViewHolder holder, int position) {
        final Agenda agenda = agendaArrayList.get(position);

        holder.color.setBackgroundColor(PreferencesNorralix.getColor(mContext));

        // Date and start time are joined so one pattern can parse both, e.g. "2019-03-05" and
        // "09:30:00" become "2019-03-05 09:30:00", read as 5 March 2019.
        String date = agenda.getDateLocal(mContext);
        String time_start = agenda.getTimeStartLocal(mContext);

        String datetime = date + " " + time_start;
        SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // MMMM gives the full month name in the device's default locale, and that name may come
        // back lower-case, hence the capitalising step below.
        SimpleDateFormat outputFormat = new SimpleDateFormat("MMMM");
        SimpleDateFormat yearFormat = new SimpleDateFormat("yyyy");

        Date date_conv;
        String date_string = "";
        // On a parse failure the header keeps whatever text it had and date_string stays empty,
        // which then matches only a previous row whose month string is also empty.
        try {
            date_conv = inputFormat.parse(datetime);
            date_string = outputFormat.format(date_conv);
            // Upper-cases only the first character, e.g. "marzo" becomes "Marzo", and the header
            // reads "Marzo, 2019".
            date_string = date_string.substring(0, 1).toUpperCase() + date_string.substring(1);
            String year = yearFormat.format(date_conv);
            holder.titleHeader.setText(date_string + ", " + year);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // The first row always shows its header; later rows show it only when their month name
        // differs from the row above.
        if (position > 0){

            String before_datetime = agendaArrayList.get(position-1).getDateLocal(mContext)+ " " + agendaArrayList.get(position - 1).getTimeStartLocal(mContext);

            String date_string_before = "";
            try {
                Date date_conv_before = inputFormat.parse(before_datetime);
                date_string_before = outputFormat.format(date_conv_before);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // Ignores case because date_string was capitalised above while date_string_before was
            // not.
            if (date_string.equalsIgnoreCase(date_string_before)) {
                holder.header.setVisibility(View.GONE);
            }
            else {
                holder.header.setVisibility(View.VISIBLE);
            }

        }
        else {
            holder.header.setVisibility(View.VISIBLE);
        }


        holder.status.setBackgroundColor(PreferencesNorralix.getColor(mContext));

        // Only entries with slot and limited both zero can be bookmarked; otherwise the star is
        // set to GONE explicitly, because a reused row may still have it visible.
        if (agenda.getSlot() == 0 && agenda.getLimited() == 0) {
            // A getMy value of 1 shows the filled star; any other value shows the outline.
            if (agenda.getMy(mContext) == 1)
                holder.bookmark.setImageResource(R.drawable.ic_star_new);
            else
                holder.bookmark.setImageResource(R.drawable.ic_star_new_empty);

            // SRC_IN paints the star in the theme colour from preferences, keeping only its shape.
            holder.bookmark.setColorFilter(PreferencesNorralix.getColor(mContext), android.graphics.PorterDuff.Mode.SRC_IN);
            holder.bookmark.setVisibility(View.VISIBLE);

            holder.bookmark.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onBookmarkClick(agenda);
                }
            });

        }
        else {
            holder.bookmark.setVisibility(View.GONE);
        }


        // Drops the seconds from start and end, e.g. "09:30:00" and "10:15:00" give "09:30 -
        // 10:15".
        String parsedText = parseDateStart(agenda.getTimeStartLocal(mContext));
        parsedText += " - ";
        parsedText += parseDateStart(agenda.getTimeEndLocal(mContext));

        holder.hour.setText(parsedText);

        holder.name.setText(agenda.getName());

        // The text is cleared and the view tagged with this entry before the task starts, so a
        // reused row never shows the previous entry's names and a late result can be recognised as
        // stale.
        holder.speakers.setText("");
        holder.speakers.setTag(agenda);
        select_speakers select_speakers = new select_speakers(holder.speakers, agenda, holder.linearLayoutSpeakers);
        select_speakers.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        holder.moderators.setText("");
        holder.moderators.setTag(agenda);
        select_moderators select_moderators = new select_moderators(holder.moderators, agenda, holder.linearLayoutModerators);
        select_moderators.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        // An empty location hides the whole location layout rather than only its text.
        if (agenda.getLocation().equals("")) {
            holder.linearLayoutLocation.setVisibility(View.GONE);
        }
        else {
            holder.linearLayoutLocation.setVisibility(View.VISIBLE);
            holder.location.setText(agenda.getLocation());
        }

    }

    @Override
    public int getItemCount() {
        return agendaArrayList.size();
    }

    /**
     * Keeps the first two colon-separated fields, e.g. "09:30:00" becomes "09:30"; a string
     * without any colon throws ArrayIndexOutOfBoundsException.
     */
    private String parseDateStart(String date) {
        String[] parts = date.split(":");
        String part1 = parts[0]; String part2 = parts[1];

        return part1 + ":" + part2;
    }

    /**
     * Drops one trailing comma, e.g. "Ana Ruiz, Luis Paz," becomes "Ana Ruiz, Luis Paz"; null,
     * empty and comma-free strings come back unchanged.
     */
    public String removeLastChar(String str) {
        String ret = null;
        if (str != null && str.length() > 0 && str.charAt(str.length() - 1) == ',') {
            ret = str.substring(0, str.length() - 1);
        }
        else
            ret = str;
        return ret;
    }

    /**
     * Loads an entry's speakers off the main thread and, on completion, writes the joined names
     * into the row views it was given.
     */
    private class select_speakers extends AsyncTask<Integer, String, ArrayList<Speaker>> {

        private TextView speakers;
        private Agenda agenda;
        private LinearLayout linearLayout;


        public select_speakers(TextView speakers, Agenda agenda, LinearLayout linearLayout) {
            this.speakers = speakers;
            this.agenda = agenda;
            this.linearLayout = linearLayout;
        }

        @Override
        protected ArrayList<Speaker> doInBackground(Integer... params) {
            return agenda.getArrayListSpeakers(eventDatabase, speakersDAOImplem);
        }

        @Override
        protected void onPostExecute(ArrayList<Speaker> speaker) {
            super.onPostExecute(speaker);
            // Reference comparison: if the row has since been bound to another entry, its tag
            // differs and this result is discarded.
            if (this.speakers.getTag() != agenda)
                return;

            String speakersNames = agenda.getSpeakers();
            String final_speaker = "";

            // A non-empty speakers string on the entry takes precedence and is shown verbatim; the
            // loaded list is used only when that string is empty.
            if (speakersNames.equals("")) {
                if (speaker.size() == 0) {
                    final_speaker = "";
                    linearLayout.setVisibility(View.GONE);
                } else {
                    linearLayout.setVisibility(View.VISIBLE);
                    for (Speaker i : speaker) {
                        // Speakers with id 0 are skipped, so the layout can be visible with empty
                        // text when every loaded speaker has id 0.
                        if (i.getId() != 0)
                            final_speaker += i.getName() + " " + i.getLastname() + ", ";
                    }
                }
                // Trim removes the space after the final comma so that removeLastChar can then
                // drop the comma itself.
                final_speaker = final_speaker.trim();

                final_speaker = removeLastChar(final_speaker);

                this.speakers.setText(final_speaker);
            }
            else {
                linearLayout.setVisibility(View.VISIBLE);
                this.speakers.setText(agenda.getSpeakers());
            }
        }
    }

    /**
     * Same flow as select_speakers, but for moderators and with no text override on the entry: the
     * loaded list alone decides visibility and text.
     */
    private class select_moderators extends AsyncTask<Integer, String, ArrayList<Speaker>> {

        private TextView moderators;
        private Agenda agenda;
        private LinearLayout linearLayout;

        public select_moderators(TextView moderators, Agenda agenda, LinearLayout linearLayout) {
            this.moderators = moderators;
            this.agenda = agenda;
            this.linearLayout = linearLayout;
        }

        @Override
        protected ArrayList<Speaker> doInBackground(Integer... params) {
            return agenda.getArrayListModerators(eventDatabase, speakersDAOImplem);
        }

        @Override
        protected void onPostExecute(ArrayList<Speaker> moderator) {
            super.onPostExecute(moderator);
            if (this.moderators.getTag() != agenda)
                return;

            String final_moderator = "";
            if (moderator.size() == 0) {
                final_moderator = "";
                linearLayout.setVisibility(View.GONE);
            } else {
                linearLayout.setVisibility(View.VISIBLE);
                for (Speaker i : moderator) {
                    if (i.getId() != 0)
                        final_moderator += i.getName() + " " + i.getLastname() + ", ";
                }
            }

            // e.g. "Eva Sol, Leo Paz, " trims to "Eva Sol, Leo Paz," and then loses the comma.
            final_moderator = removeLastChar(final_moderator.trim());

            this.moderators.setText(final_moderator);
        }
    }

}
