/*
 * Shows a list of country names as chips in a RecyclerView and tracks which one is selected.
 * Tapping a chip makes it the selection, rebinds every row so only that chip is highlighted, and
 * then hands the name to the listener.
 */
package com.norralix.brand2019.DynamicJoin;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norralix.brand2019.R;
import com.norralix.brand2019.api.PreferencesNorralix;

import java.util.List;

public class JoinCountryAdapter extends RecyclerView.Adapter<JoinCountryAdapter.AnimeViewHolder> {


    /**
     * Compared with equals against each item, so it matches by text. If it is null or not in
     * items, no chip is highlighted. A tap inside onBindViewHolder changes it.
     */
    private String country_selected;
    private List<String> items;
    private Context context;
    private final OnItemClickListener listener;

    public JoinCountryAdapter(String country_selected,List<String> items, Context context, OnItemClickListener listener) {
        this.country_selected = country_selected;
        this.items = items;
        this.context = context;
        this.listener = listener;
    }

    public interface OnItemClickListener {
        void onClick(String item);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public AnimeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_listview_filter_tag_item, parent, false);
        return new AnimeViewHolder(view);
    }

    @Override
    public void onBindViewHolder(AnimeViewHolder holder, int position) {
        String item = items.get(position);
        GradientDrawable shape =  new GradientDrawable();
        float cornerRadius =  8f;
        int strokeWidth = 1;
        int strokeColor = Color.WHITE;
        // The selected chip gets a white fill with fondo_filter text. The others get the colour
        // from PreferencesNorralix with white text.
        if(item.equals(country_selected)) {
            shape.setCornerRadius(cornerRadius);
            shape.setStroke(strokeWidth, strokeColor);
            shape.setColor(Color.WHITE);
            holder.textView.setTextColor(context.getResources().getColor(R.color.fondo_filter));
        } else {
            shape.setCornerRadius(cornerRadius);
            shape.setStroke(strokeWidth, strokeColor);
            shape.setColor(PreferencesNorralix.getColor(context));
            holder.textView.setTextColor(Color.WHITE);
        }
        // The click handler below captures this local copy, so each row reports the name it was
        // bound with.
        String country = item;
        holder.textView.setText(country);
        holder.layout.setBackground(shape);
        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selection is stored before notifyDataSetChanged so the rebind highlights the
                // new chip and clears the old one. The listener runs last, once the adapter state
                // is already updated.
                country_selected = country;
                notifyDataSetChanged();
                listener.onClick(country);
            }
        });
    }

    /**
     * Holds the chip's text view and the layout that receives the rounded background and the click
     * handler.
     */
    public class AnimeViewHolder extends RecyclerView.ViewHolder {
        public TextView textView;
        public LinearLayout layout;
        public AnimeViewHolder(View v) {
            super(v);
            textView = (TextView)v.findViewById(R.id.joinOptionFilter);
            layout = (LinearLayout)v.findViewById(R.id.layoutFilterJoin);
        }
    }

}
