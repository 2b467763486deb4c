/*
 * Renders each Event in an ArrayList as a card with a background image or an empty placeholder, a
 * name, and a date or date range. The adapter inflates recycler_event_cardview_layout for every
 * position and hands all binding to EventosViewHolder.bindInscritos, which also wires the tap to
 * the listener given at construction. Dates go through parseFecha, which needs the adapter's
 * context to read the localized R.string.of text placed between day and month.
 */
package com.norralix.brand2019.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norralix.brand2019.R;
import com.norralix.brand2019.model.Event;
import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class EventsAdapterNewDesign extends RecyclerView.Adapter<EventsAdapterNewDesign.EventosViewHolder> {

    private final EventsAdapterNewDesign.OnItemClickListener listener;
    private ArrayList<Event> datos;
    private Context context;

    public EventsAdapterNewDesign(ArrayList<Event> datos, Context context, OnItemClickListener itemClickListener) {
        this.datos = datos;
        this.context = context;
        this.listener = itemClickListener;
    }

    @Override
    public EventosViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_event_cardview_layout, parent, false);
        return new EventosViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final EventosViewHolder holder, int position) {
        // The adapter's context and listener are passed in on each bind rather than stored in the
        // holder.
        holder.bindInscritos(datos.get(position), context, listener);
    }

    @Override
    public int getItemCount() {
        return datos.size();
    }

    public interface OnItemClickListener {
        void onItemClick(Event item);
    }

    public class EventosViewHolder extends RecyclerView.ViewHolder {
        private ImageView logo;
        private ImageView emptyImage;
        private TextView title;
        private TextView date;

        public EventosViewHolder(View itemView) {
            super(itemView);

            logo = itemView.findViewById(R.id.item_event_image);
            emptyImage = itemView.findViewById(R.id.empty_event_image);
            title = itemView.findViewById(R.id.item_event_title);
            date = itemView.findViewById(R.id.item_event_day);
        }

        public void bindInscritos(final Event item_event, Context context, final EventsAdapterNewDesign.OnItemClickListener listener) {

            // A null entry is skipped entirely, so a recycled holder keeps the image, text and
            // click handler of the item it showed before.
            if (item_event != null) {
                // getBackground must not return null here, since equals is called on it. An empty
                // string hides the image and shows the placeholder; setting visibility both ways
                // keeps recycled cards consistent.
                if (!item_event.getBackground().equals("")) {
                    emptyImage.setVisibility(View.GONE);
                    logo.setVisibility(View.VISIBLE);
                    Picasso.get().load(item_event.getBackground()).into(logo);
                } else {
                    logo.setVisibility(View.GONE);
                    emptyImage.setVisibility(View.VISIBLE);
                }

                // A non-empty end date gives a range such as "22 X Jul 2019 - 24 X Jul 2019",
                // where X is the R.string.of text; an empty one shows only the start. If either
                // date fails to parse, the text is left as it was and may still hold a recycled
                // card's dates.
                if (!item_event.getDate_end().equals("")) {
                    try {
                        String date_start = parseFecha(item_event.getDate_start());
                        String date_end = parseFecha(item_event.getDate_end());

                        date.setText(date_start + " - " + date_end);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        String date_start = parseFecha(item_event.getDate_start());

                        date.setText(date_start);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }

                title.setText(item_event.getName());


                // The lambda captures item_event, so a tap reports the Event this card was last
                // bound to.
                itemView.setOnClickListener(view -> {
                    listener.onItemClick(item_event);
                });
            }
        }
    }

    /**
     * Builds the text from day, the R.string.of text, abbreviated month and year. Calendar.DATE
     * gives the day without a leading zero, so "2019-07-05 09:00:00" yields 5, then the
     * default-locale month, then 2019. Input that does not match the pattern throws ParseException
     * to the caller.
     */
    private String parseFecha(String fecha) throws ParseException {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date fecha_old = simpleDateFormat.parse(fecha);
        Calendar cal = Calendar.getInstance();
        cal.setTime(fecha_old);


        String custom_date = cal.get(Calendar.DATE) + " " + context.getString(R.string.of) + " " + new SimpleDateFormat("MMM").format(cal.getTime()) + " " + cal.get(Calendar.YEAR);


        return custom_date;
    }


}
