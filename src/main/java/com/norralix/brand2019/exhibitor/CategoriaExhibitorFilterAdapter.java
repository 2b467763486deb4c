/*
 * Shows exhibitor categories as tag rows in a RecyclerView. Each row inflates item_listview_tags,
 * and onBindViewHolder paints two views with rounded fills in the category's color and sets the
 * category name as the label. The list is held by reference, so the count and contents reflect
 * whatever the caller's list holds at bind time.
 */
package com.norralix.brand2019.exhibitor;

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

import java.util.List;

public class CategoriaExhibitorFilterAdapter extends RecyclerView.Adapter<CategoriaExhibitorFilterAdapter.AnimeViewHolder> {

    private List<CatExhibitor> items;

    /**
     * Used only to resolve the colorNorralix fallback color for categories that have an empty
     * color.
     */
    private Context context;

    public CategoriaExhibitorFilterAdapter(List<CatExhibitor> items, Context context) {
        this.items = items;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public AnimeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_listview_tags, parent, false);

        return new AnimeViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CategoriaExhibitorFilterAdapter.AnimeViewHolder holder, int position) {

        // Separate drawables back the status and color views because one Drawable instance keeps a
        // single set of bounds and a single callback and cannot serve two views at once; gdLayout
        // gets no color or radius, so it only replaces the row layout's previous background.
        GradientDrawable gdDrawable = new GradientDrawable();
        GradientDrawable gdLayout = new GradientDrawable();
        GradientDrawable gdDrawable2 = new GradientDrawable();

        // An empty color falls back to colorNorralix. Any other value goes to Color.parseColor,
        // which accepts forms such as "#RRGGBB" or "#AARRGGBB" and throws IllegalArgumentException
        // on anything it cannot parse.
        if(!items.get(position).getColor().equals("")) {
            gdDrawable.setColor(Color.parseColor(items.get(position).getColor()));
            gdDrawable2.setColor(Color.parseColor(items.get(position).getColor()));

        } else {
            gdDrawable.setColor(context.getResources().getColor(R.color.colorNorralix));
            gdDrawable2.setColor(context.getResources().getColor(R.color.colorNorralix));
        }

        // The radius is given in pixels, so the rounding does not scale with screen density.
        gdDrawable.setCornerRadius(8);
        gdDrawable2.setCornerRadius(8);
        holder.color.setBackground(gdDrawable2);
        holder.status.setBackground(gdDrawable);
        holder.layout.setBackground(gdLayout);
        holder.textView.setText(items.get(position).getName());
    }

    /**
     * Holds the label, the two colored tag views and the row layout, looked up once per inflated
     * row.
     */
    public class AnimeViewHolder extends RecyclerView.ViewHolder {

        public TextView textView;
        public View status;
        public View color;
        public ConstraintLayout layout;


        public AnimeViewHolder(View itemView) {
            super(itemView);
            textView = (TextView) itemView.findViewById(R.id.agendaCategoria);
            status = itemView.findViewById(R.id.agenda_tag_status);
            color = itemView.findViewById(R.id.agenda_tag_color);
            layout = itemView.findViewById(R.id.agenda_tag_layout);
        }
    }
}
