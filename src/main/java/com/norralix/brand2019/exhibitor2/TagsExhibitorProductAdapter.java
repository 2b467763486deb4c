/*
 * Shows a list of ExhibitorProductCat names as pill-shaped outlined tags. The border and text use
 * the event color saved in PreferencesNorralix, which is read again on each bind. The list is held
 * by reference, so the caller must notify the adapter after changing it.
 */
package com.norralix.brand2019.exhibitor2;

import android.content.Context;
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

public class TagsExhibitorProductAdapter extends RecyclerView.Adapter<TagsExhibitorProductAdapter.AnimeViewHolder> {

    private List<ExhibitorProductCat> items;
    private Context context;

    public class AnimeViewHolder extends RecyclerView.ViewHolder {
        public TextView textView;
        public LinearLayout layout;

        public AnimeViewHolder(View v) {
            super(v);
            textView = (TextView) v.findViewById(R.id.agendaCategoria);
            layout = (LinearLayout) v.findViewById(R.id.agenda_tag_layout);
        }
    }

    public TagsExhibitorProductAdapter(List<ExhibitorProductCat> items, Context context) {
        this.items = items;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public AnimeViewHolder onCreateViewHolder(final ViewGroup viewGroup, final int i) {
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_listview_tags_product, viewGroup, false);
        return new AnimeViewHolder(v);
    }

    @Override
    public void onBindViewHolder(AnimeViewHolder viewHolder, final int i) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        int color = PreferencesNorralix.getColor(context);
        // A radius of 100 is larger than half the height of a small tag, so the ends draw as full
        // semicircles and give the pill shape.
        gradientDrawable.setCornerRadius(100);
        gradientDrawable.setStroke(1, color);
        viewHolder.layout.setBackground(gradientDrawable);
        // The spaces on both sides pad the name inside the outlined border.
        viewHolder.textView.setText("  " + items.get(i).getName() + "  ");
        viewHolder.textView.setTextColor(color);
    }
}
