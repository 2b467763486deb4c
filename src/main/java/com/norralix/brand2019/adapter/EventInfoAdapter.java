/*
 * Binds a list of InfoCell items into RecyclerView rows built from item_recycler_info, each
 * showing a title, a value and a round icon. onCreateViewHolder inflates the row, and MyViewHolder
 * looks up its three views once. onBindViewHolder then takes the item at the position, attaches a
 * click handler that passes that item to the OnItemClickListener given at construction, and picks
 * the icon from the item's selected flag. The list is kept by reference, so the rows follow what
 * the caller later puts in it once the adapter is notified.
 */
package com.norralix.brand2019.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.norralix.brand2019.R;
import com.norralix.brand2019.api.PreferencesNorralix;
import com.norralix.brand2019.model.InfoCell;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

/**
 * Adaptador que muestra los <b>items</b> de la información de un evento.
 * Cada item se marca como seleccionado o no seleccionado.
 */
public class EventInfoAdapter extends RecyclerView.Adapter<EventInfoAdapter.MyViewHolder> {

    /**
     * Receives the InfoCell of a tapped row; it is handed to every holder on bind and is called
     * directly on click, so it must not be null by then.
     */
    private final OnItemClickListener listener;
    private List<InfoCell> userChatArrayList;
    private Context mContext;

    public EventInfoAdapter(List<InfoCell> userChatArrayList, Context mContext, OnItemClickListener listener) {
        this.userChatArrayList = userChatArrayList;
        this.mContext = mContext;
        this.listener = listener;
    }

    @NonNull
    @Override
    public EventInfoAdapter.MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // attachToRoot is false because RecyclerView attaches the row itself; the parent is still
        // passed so the layout's params are resolved against it.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recycler_info, parent, false);

        return new EventInfoAdapter.MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull EventInfoAdapter.MyViewHolder holder, int position) {

        InfoCell infoCell = userChatArrayList.get(position);
        // The click handler is replaced on every bind, so a recycled row reports the item now at
        // its position rather than the one it first showed.
        holder.bind(infoCell, listener);

        infoCell.getType();

        // Only a selected value of exactly 1 counts as selected; 0 or any other value takes the
        // empty-circle branch. The selected icon is tinted with the PreferencesNorralix colour and
        // the other with blackEventsBox. Both branches set the drawable and the filter, so a
        // recycled row does not keep the look of its previous state.
        if(infoCell.getSelected() == 1){
            holder.icon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_selected));
            holder.icon.setColorFilter(PreferencesNorralix.getColor(mContext), android.graphics.PorterDuff.Mode.SRC_IN);
        }else{
            holder.icon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_circle_empty));
            holder.icon.setColorFilter(ContextCompat.getColor(mContext,R.color.blackEventsBox), android.graphics.PorterDuff.Mode.SRC_IN);
        }
        holder.title.setText(infoCell.getTitle());
        holder.value.setText(infoCell.getValue());
    }

    @Override
    public int getItemCount() {
        return userChatArrayList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        public CircleImageView icon;
        public TextView title;
        public TextView value;

        public MyViewHolder(@NonNull View view) {
            super(view);
            icon = view.findViewById(R.id.info_icon);
            title = view.findViewById(R.id.info_title);
            value = view.findViewById(R.id.info_value);
        }

        /**
         * The InfoCell is captured in the closure, so the listener gets that object rather than an
         * adapter position.
         */
        public void bind(final InfoCell infoCell, final OnItemClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(infoCell);
                }
            });
        }

    }

    /**
     * Callback fired from a row click with the InfoCell bound to that row.
     */
    public interface OnItemClickListener {
        void onItemClick(InfoCell item);
    }

}
