/*
 * Draws category names as bold tags in a RecyclerView, one item_listview_tags row per entry.
 * onBindViewHolder gives the status and color views rounded backgrounds of one fixed color, gives
 * the row layout a plain drawable, and pads each name with two spaces on each side.
 */
package com.norralix.brand2019.abstracts;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.norralix.brand2019.R;

import java.util.List;

public class TagsAbstractAdapter extends RecyclerView.Adapter<TagsAbstractAdapter.AnimeViewHolder> {
    private List<CatAbstract> items;
    private Context context;

    /**
     * The list is kept as given, so later changes to it appear only after the caller notifies the
     * adapter.
     */
    public TagsAbstractAdapter(List<CatAbstract> items, Context context) {
        this.items = items;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class AnimeViewHolder extends RecyclerView.ViewHolder {
        public TextView textView;
        public ConstraintLayout layout;
        public View status, color;

        public AnimeViewHolder(View view) {
            super(view);
            textView = view.findViewById(R.id.agendaCategoria);
            status = view.findViewById(R.id.agenda_tag_status);
            color = view.findViewById(R.id.agenda_tag_color);
            layout = view.findViewById(R.id.agenda_tag_layout);
        }
    }

    @Override
    public AnimeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_listview_tags, parent, false);
        return new AnimeViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final AnimeViewHolder holder, int position) {
        // New drawables on each bind keep rows from sharing one mutable background; the corner
        // radius of 8 is in pixels, not dp.
        GradientDrawable gradientDrawable = new GradientDrawable();
        GradientDrawable gradientDrawable2 = new GradientDrawable();
        GradientDrawable gradientDrawable3 = new GradientDrawable();

        int colorHexa = Color.parseColor("#434343");
        gradientDrawable.setColor(colorHexa);
        gradientDrawable2.setColor(colorHexa);
        gradientDrawable.setCornerRadius(8);
        gradientDrawable2.setCornerRadius(8);

        holder.color.setBackground(gradientDrawable2);
        holder.status.setBackground(gradientDrawable);
        // gradientDrawable3 has no color set, so the row layout's earlier background is replaced
        // by an empty one.
        holder.layout.setBackground(gradientDrawable3);

        holder.textView.setTypeface(holder.textView.getTypeface(), Typeface.BOLD);
        // The added spaces widen the tag around the name; for "Oncology" the text becomes "
        // Oncology  ".
        holder.textView.setText("  " + items.get(position).getName() + "  ");
    }
}
