/*
 * Shows one row per Agenda entry, labelled with its month name and day, and highlights entries
 * whose selected flag is 1. The string from Agenda.getDateLocal goes through parseDate and
 * getMonth to become text such as "March 05". Taps go to the listener registered with
 * SetOnItemClickListener, which receives the view, the position and the Agenda. The adapter never
 * changes the selection itself, so the caller must update the selected flags and notify the
 * adapter to move the highlight.
 */
package com.norralix.brand2019.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norralix.brand2019.R;
import com.norralix.brand2019.agenda.Agenda;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class DateAgendaAdapter extends RecyclerView.Adapter<DateAgendaAdapter.AnimeViewHolder> {

    /**
     * Rows read this field at click time, so a listener set after binding still receives clicks.
     * Clicks that happen before any listener is set are ignored.
     */
    public void SetOnItemClickListener(final OnItemClickListener mItemClickListener) {
        this.mItemClickListener = mItemClickListener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public AnimeViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_listview_date, viewGroup, false);

        return new AnimeViewHolder(v);
    }

    @Override
    public void onBindViewHolder(AnimeViewHolder viewHolder, int i) {
        // Only exactly 1 counts as selected; any other value gets the dimmed style. The else
        // branch also clears the background, so a recycled selected row loses its tab drawable.
        if(items.get(i).getSelected() == 1){
            viewHolder.textView.setTextColor(Color.parseColor("#ffffff"));
            viewHolder.textView.setBackgroundResource(R.drawable.tabs_agenda);
        }else{
            viewHolder.textView.setTextColor(Color.parseColor("#80ffffff"));
            viewHolder.textView.setBackgroundResource(0);
        }

        String date = items.get(i).getDateLocal(context);
        date = parseDate(date);
        viewHolder.textView.setText(date);
    }

    public class AnimeViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        public TextView textView;

        public AnimeViewHolder(View v) {
            super(v);
            textView = (TextView) v.findViewById(R.id.dateAgendaType);
            v.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if(mItemClickListener != null)
            {
                // The Agenda is looked up by the holder's position at click time, not captured at
                // bind time.
                mItemClickListener.onItemCLick(v,getPosition(), items.get(getPosition()));
            }
        }
    }

    public interface OnItemClickListener{
        public void onItemCLick(View view, int position, Agenda filter);
    }
    private Context context;
    private List<Agenda> items;
    OnItemClickListener mItemClickListener;

    public DateAgendaAdapter(List<Agenda> items, Context context) {
        this.items = items;
        this.context = context;
    }

    // Expects a "yyyy-MM-dd"-style date
    public String parseDate(String date){
        // A value shaped like year-03-05 splits into three parts. parts[1] "03" becomes "March"
        // and parts[2] "05" is kept as is, giving "March 05" in an English locale. A string with
        // fewer than two dashes throws ArrayIndexOutOfBoundsException.
        String[] parts = date.split("-");
        String month = getMonth(parts[1]);
        return month + " " + parts[2];
    }

    /**
     * Parses the month number with pattern "MM" and formats it as the full month name in the
     * default locale. On a parse failure it returns an empty string.
     */
    public String getMonth(String stringDate){
        String day          = "";

        // SimpleDateFormat is lenient by default, so an out-of-range month rolls over. For
        // example, "13" parses as January of the following year and comes back as "January".
        SimpleDateFormat inFormat  = new SimpleDateFormat("MM");

        try {
            Date date = inFormat.parse(stringDate);
            SimpleDateFormat outFormat = new SimpleDateFormat("MMMM");
            day          = outFormat.format(date);

        } catch (ParseException e) {
            e.printStackTrace();
        }

        return day;
    }
}
