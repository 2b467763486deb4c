/*
 * Binds Event objects to cells from item_recycler_events_card, a single layout that holds both a
 * header block and a card. Each bind writes the name into both blocks, then shows only the header
 * when the event id is -1 and only the card otherwise. It also loads the main image with Picasso
 * and writes the start date as day, full month name and year. The separator flag is reported as
 * the view type, but one holder class and one layout serve every type, so the header-or-card
 * choice is made from the id at bind time.
 */
package com.norralix.brand2019.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.norralix.brand2019.R;
import com.norralix.brand2019.model.Event;
import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class EventsGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    private final EventsGridAdapter.OnItemClickListener listener;
    private Context mContext;
    private List<Event> events;

    public EventsGridAdapter(Context context, List<Event> events, EventsGridAdapter.OnItemClickListener listener){
        mContext = context;
        this.events = events;
        this.listener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the separator flag keeps holders with different flags in separate recycling
        // pools, even though onCreateViewHolder builds the same holder for each.
        return events.get(position).getIsSeparator();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recycler_events_card,parent, false);
        return new ViewHolder(view);

    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        // The cast holds for every position because onCreateViewHolder only returns ViewHolder.
        ViewHolder viewHolder = (ViewHolder) holder;
        Event event = events.get(position);
        viewHolder.title.setText(event.getName());
        // The name is set on both title views, so whichever block becomes visible below already
        // has its text.
        viewHolder.header_title.setText(event.getName());

        // Un evento con id -1 actúa como cabecera
        if(event.getId() == -1){
            viewHolder.header_view.setVisibility(View.VISIBLE);
            viewHolder.cardView.setVisibility(View.GONE);
        }else{
            viewHolder.header_view.setVisibility(View.GONE);
            viewHolder.cardView.setVisibility(View.VISIBLE);
        }

        // An empty main image cancels any pending Picasso load for this view and clears the
        // drawable. This keeps a recycled cell from showing, or later receiving, the previous
        // event's picture.
        if (!event.getMain_image().equals("")) {
            Picasso.get().load(event.getMain_image()).into(viewHolder.image);
        } else {
            Picasso.get().cancelRequest(viewHolder.image);
            viewHolder.image.setImageDrawable(null);
        }

        // Example: "2019-07-22 10:00:00" becomes "22 July, 2019" in an English default locale. dd
        // keeps a leading zero ("05") and MMMM gives the full month name.
        Date date = null;
        try {
            date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(event.getDate_start());
            SimpleDateFormat dia = new SimpleDateFormat("dd");
            SimpleDateFormat anio = new SimpleDateFormat("yyyy");
            SimpleDateFormat mes = new SimpleDateFormat("MMMM");
            String dia_curso = dia.format(date);
            String anio_curso = anio.format(date);
            String mes_curso = mes.format(date);

            String fecha_curso = dia_curso + " " + mes_curso + ", " + anio_curso;

            viewHolder.day.setText(fecha_curso);
        } catch (ParseException e) {
            e.printStackTrace();
            viewHolder.day.setText("");
        }

        viewHolder.bind(event, listener);
    }

    @Override
    public int getItemCount() {
        return events.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        public ImageView image;
        public TextView title;
        public TextView day;
        public CardView cardView;
        public TextView header_title;
        public LinearLayout header_view;


        public ViewHolder(View itemView){
            super(itemView);
            image =itemView.findViewById(R.id.item_event_image);
            title = itemView.findViewById(R.id.item_event_title);
            day = itemView.findViewById(R.id.item_event_day);
            cardView = itemView.findViewById(R.id.item_event_cardview);
            header_title = itemView.findViewById(R.id.itemHeaderEventTitle);
            header_view = itemView.findViewById(R.id.itemHeaderEvent);
        }

        /**
         * The handler is set on the whole item, so header cells with id -1 also report their Event
         * to the listener.
         */
        public void bind(final Event event, final EventsGridAdapter.OnItemClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(event);
                }
            });
        }

    }

    public interface OnItemClickListener{
        void onItemClick(Event item);
    }

}
