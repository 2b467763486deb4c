/*
 * Shows a list of Event objects in which some entries are section headers and the rest are event
 * rows. getItemViewType uses each event's separator flag as the view type. onCreateViewHolder
 * turns 1 into a ViewHolderSeparator and any other value into a ViewHolder1. onBindViewHolder
 * switches on the holder's type and fills in either the header text or the event's name, date
 * line, background, logo and click handler. The date text comes from parseFecha, which turns a
 * start date in the yyyy-MM-dd HH:mm:ss pattern into a short month and day.
 */
package com.norralix.brand2019.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norralix.brand2019.R;
import com.norralix.brand2019.model.Event;
import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class EventsAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final EventsAdapter2.OnItemClickListener listener;
    private Context mContext;
    private List<Event> events;

    public EventsAdapter2(Context mContext, List<Event> events, EventsAdapter2.OnItemClickListener listener) {
        this.mContext = mContext;
        this.events = events;
        this.listener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        // The separator flag doubles as the view type, so it is expected to be 0 for an event row
        // or 1 for a header; RecyclerView then gives onBindViewHolder only holders created for
        // that type.
        return events.get(position).getIsSeparator();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view1 = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_listview_events, parent, false);
        View view2 = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_listview_events_separator, parent, false);

        // Any flag other than 1 gets the event-row holder.
        switch (viewType) {
            case 0:
                return new ViewHolder1(view1);
            case 1:
                return new ViewHolderSeparator(view2);
            default:
                return new ViewHolder1(view1);
        }

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Switching on the holder's own view type keeps each cast matching the class that
        // onCreateViewHolder built for that type.
        switch (holder.getItemViewType()) {
            case 0:

                final ViewHolder1 viewHolder1 = (ViewHolder1) holder;
                viewHolder1.nameEvent.setText(events.get(position).getName());
                try {
                    // With a parseable start date the line reads like "Jul, 22 · " followed by the
                    // location. If parsing fails, the location is shown alone.
                    viewHolder1.descEvent.setText(parseFecha(events.get(position).getDate_start()) + " · " + events.get(position).getUbicacion());
                } catch (ParseException e) {
                    e.printStackTrace();
                    viewHolder1.descEvent.setText(events.get(position).getUbicacion());
                }

                // Only an elevated value of 1 gets the shadowed border drawable; any other value
                // gets a plain blanco background. Setting one or the other on every bind clears
                // whatever a recycled row showed before.
                if (events.get(position).getIsElevated() == 1) {
                    viewHolder1.layout.setBackground(mContext.getResources().getDrawable(R.drawable.border_shadow_event));
                } else {
                    viewHolder1.layout.setBackgroundColor(mContext.getResources().getColor(R.color.blanco));
                }

                // An empty logo string skips loading and cancels any Picasso request still pending
                // for this ImageView. This stops a slow earlier request for a recycled row from
                // overwriting the default avatar set next.
                if (!events.get(position).getLogo().equals("")) {
                    Picasso.get().load(events.get(position).getLogo()).into(viewHolder1.imageEvent);
                } else {
                    Picasso.get().cancelRequest(viewHolder1.imageEvent);
                    viewHolder1.imageEvent.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.ic_flat_avatar));
                }

                // The handler is set on each bind, so the listener gets the Event shown now, not
                // one from before recycling.
                viewHolder1.bind(events.get(position), listener);
                break;
            case 1:
                ViewHolderSeparator vh2 = (ViewHolderSeparator) holder;
                // A header row shows the event's name as its section title.
                vh2.separatorEvent.setText(events.get(position).getName());
                break;
        }

    }

    @Override
    public int getItemCount() {
        return events.size();
    }

    /**
     * Método mediante el cual se parsea la fecha a un formato específico
     *
     * @param fecha String en formato yyyy-MM-dd HH:mm:ss
     * @return String con formato: MMM, dd Ejemplo. Jul, 22
     */
    private String parseFecha(String fecha) throws ParseException {
        // The input must match this pattern, or parse throws ParseException, which the caller
        // catches. Example: "2019-07-22 18:30:00" is parsed and then reformatted below as "Jul,
        // 22" in an English default locale; the time part is dropped.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date fecha_old = simpleDateFormat.parse(fecha);
        // MMM gives the abbreviated month name in the device's default locale, so this text
        // changes with the language setting.
        simpleDateFormat = new SimpleDateFormat("MMM, dd");
        String date = simpleDateFormat.format(fecha_old);
        return date;
    }

    class ViewHolderSeparator extends RecyclerView.ViewHolder {

        public TextView separatorEvent;
        public RelativeLayout layout;

        public ViewHolderSeparator(View itemView) {
            super(itemView);
            separatorEvent = itemView.findViewById(R.id.itemSeparatorEvent);
            layout = itemView.findViewById(R.id.layoutEventItem);
        }

    }

    class ViewHolder1 extends RecyclerView.ViewHolder {

        public ImageView imageEvent;
        public TextView nameEvent;
        public TextView descEvent;
        public RelativeLayout layout;

        public ViewHolder1(View itemView) {
            super(itemView);
            imageEvent = itemView.findViewById(R.id.itemImageEvent);
            nameEvent = itemView.findViewById(R.id.itemNameEvent);
            descEvent = itemView.findViewById(R.id.itemDescEvent);
            layout = itemView.findViewById(R.id.layoutEventItem);
        }

        public void bind(final Event event, final EventsAdapter2.OnItemClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(event);
                }
            });
        }

    }

    /**
     * Callback that receives the Event of a tapped event row; header rows get no click handler in
     * this adapter.
     */
    public interface OnItemClickListener {
        void onItemClick(Event item);
    }

}
