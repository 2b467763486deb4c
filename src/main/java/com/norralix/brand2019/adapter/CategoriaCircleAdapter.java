/*
 * Binds CatAgenda categories into item_listview_cat_agenda_circle rows. Each row is drawn as a
 * small oval filled with the category color. Unlike the other category adapters, it sets no text.
 * The list belongs to the caller and is read by position on every bind.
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

public class CategoriaCircleAdapter extends RecyclerView.Adapter<CategoriaCircleAdapter.AnimeViewHolder> {

    public class AnimeViewHolder extends RecyclerView.ViewHolder {

        public TextView textView;

        public AnimeViewHolder(View v) {
            super(v);
            textView = (TextView) v.findViewById(R.id.agendaCatCircle);
        }
    }

    private List<CatAgenda> items;
    private Context context;

    public CategoriaCircleAdapter(List<CatAgenda> items, Context context) {
        this.items = items;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public AnimeViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_listview_cat_agenda_circle, viewGroup, false);

        return new AnimeViewHolder(v);
    }

    @Override
    public void onBindViewHolder(AnimeViewHolder viewHolder, int i) {

        GradientDrawable shape =  new GradientDrawable();
        // An invalid color string leaves the circle without a background
        try{
            shape.setColor(Color.parseColor(items.get(i).getColor()));
            // The size is in pixels, giving a 15 by 15 oval. It is only the drawable's intrinsic
            // size, so the TextView may stretch the background to its own bounds.
            int dimension= 15;
            shape.setSize(dimension, dimension);
            shape.setShape(GradientDrawable.OVAL);
            viewHolder.textView.setBackgroundDrawable(shape);
        }catch (Exception e){
            // Clearing the background matters because the holder may be recycled from a row that
            // had a valid color. Without this, that row's old circle would stay visible.
            viewHolder.textView.setBackgroundDrawable(null);

        }
    }
}
