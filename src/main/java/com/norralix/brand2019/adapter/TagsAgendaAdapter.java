/*
 * Renders CatAgenda categories as tag rows, each with a name and two rounded color swatches. The
 * swatch color comes from the category when it has one, and from the PreferencesNorralix color
 * otherwise. There is no click handling. The adapter reads the list it was given, so callers must
 * notify it after changing that list.
 */
package com.norralix.brand2019.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.norralix.brand2019.R;
import com.norralix.brand2019.api.PreferencesNorralix;
import com.norralix.brand2019.model.CatAgenda;

import java.util.List;

public class TagsAgendaAdapter extends RecyclerView.Adapter<TagsAgendaAdapter.AnimeViewHolder> {

    private List<CatAgenda> items;
    private Context context;

    public class AnimeViewHolder extends RecyclerView.ViewHolder {
        public TextView textView;
        public View status;
        public View color;
        public ConstraintLayout layout;

        public AnimeViewHolder(View v) {
            super(v);
            textView =  v.findViewById(R.id.agendaCategoria);
            status =  v.findViewById(R.id.agenda_tag_status);
            color = v.findViewById(R.id.agenda_tag_color);
            layout = v.findViewById(R.id.agenda_tag_layout);

        }
    }

    public TagsAgendaAdapter(List<CatAgenda> myDataset, Context context) {
        items = myDataset;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public AnimeViewHolder onCreateViewHolder(ViewGroup parent,
                                                   int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_listview_tags, parent, false);

        return new AnimeViewHolder(v);

    }

    @Override
    public void onBindViewHolder(AnimeViewHolder holder, int position) {


        GradientDrawable gradientDrawablePresentation = new GradientDrawable();
        GradientDrawable gradientDrawableButton = new GradientDrawable();
        // This drawable holds no color, so setting it on the layout replaces whatever background
        // the recycled row had with one that draws nothing.
        GradientDrawable layout = new GradientDrawable();

        // A non-empty color must be a string that Color.parseColor accepts, such as "#RRGGBB" or
        // "#AARRGGBB", or parsing throws IllegalArgumentException. An empty color falls back to
        // the preference color.
        if(!items.get(position).getColor().equals("")){

            int color = Color.parseColor(items.get(position).getColor());
            gradientDrawablePresentation.setColor(color);
            gradientDrawableButton.setColor(color);
            // The swatch's alpha depends on where its color came from: 0.85 for a category color,
            // 0.8 for the preference fallback.
            holder.color.setAlpha(0.85f);
        } else {
            gradientDrawablePresentation.setColor(PreferencesNorralix.getColor(context));
            gradientDrawableButton.setColor(PreferencesNorralix.getColor(context));
            holder.color.setAlpha(0.8f);
        }

        // The color and status views each get their own drawable, with the same fill and an 8px
        // radius.
        gradientDrawablePresentation.setCornerRadius(8);
        gradientDrawableButton.setCornerRadius(8);

        holder.color.setBackground(gradientDrawableButton);
        holder.status.setBackground(gradientDrawablePresentation);
        holder.layout.setBackground(layout);
        holder.textView.setText(items.get(position).getName());


    }

}
