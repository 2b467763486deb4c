/*
 * Binds CatAgenda categories into item_listview_categories rows as name labels. Each label sits on
 * a rounded, gray-outlined pill filled with the category color. Every bind builds a new
 * GradientDrawable, so rows never share a background. The caller owns the list and must notify the
 * adapter after changing it.
 */
package com.norralix.brand2019.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norralix.brand2019.R;
import com.norralix.brand2019.model.CatAgenda;

import java.util.List;

public class CategoriaSelectedAdapter extends RecyclerView.Adapter<CategoriaSelectedAdapter.AnimeViewHolder> {

    public class AnimeViewHolder extends RecyclerView.ViewHolder {

        public TextView textView;

        public AnimeViewHolder(View v) {
            super(v);
            textView = (TextView) v.findViewById(R.id.agendaCategoria);

        }
    }

    private List<CatAgenda> items;
    /**
     * Used only to resolve the colorNorralix fallback resource.
     */
    private Context context;

    public CategoriaSelectedAdapter(List<CatAgenda> items, Context context) {
        this.items = items;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public AnimeViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_listview_categories, viewGroup, false);

        return new AnimeViewHolder(v);
    }

    @Override
    public void onBindViewHolder(AnimeViewHolder viewHolder, int i) {

        GradientDrawable shape =  new GradientDrawable();

        // An empty color falls back to the colorNorralix resource, not the PreferencesNorralix
        // color used by CategoriaAgendaFilterAdapter.
        if(!items.get(i).getColor().equals("")){
            // A non-empty value that Color.parseColor cannot read throws IllegalArgumentException
            // out of the bind. CategoriaCircleAdapter catches this case instead.
            shape.setColor(Color.parseColor(items.get(i).getColor()));
        }else{
            shape.setColor(context.getResources().getColor(R.color.colorNorralix));
        }

        // Both values are in pixels: a 7 px corner and a 1 px border in the fixed gray "#626262".
        shape.setCornerRadius(7);
        shape.setStroke(1, Color.parseColor("#626262"));

        viewHolder.textView.setBackgroundDrawable(shape);

        viewHolder.textView.setText(items.get(i).getName());

    }
}
