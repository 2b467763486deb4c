/*
 * Shows CatAbstract items as rows with a name label and two colour marks filled with the item's
 * colour. When the item's colour string is empty, a colour resource is used instead. Each bind
 * builds new rounded drawables for the marks and the row background. The adapter sets no click
 * handling.
 */
package com.norralix.brand2019.abstracts;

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

public class CategoriaAbstractFilterAdapter extends RecyclerView.Adapter<CategoriaAbstractFilterAdapter.AnimeViewHolder> {

    private List<CatAbstract> items;
    /**
     * Used only to resolve the fallback colour resource.
     */
    private Context context;

    public class AnimeViewHolder extends RecyclerView.ViewHolder {
        public TextView textView;
        public View status;
        public ConstraintLayout layout;
        public View color;

        public AnimeViewHolder(View v) {
            super(v);
            textView = (TextView) v.findViewById(R.id.agendaCategoria);
            status = v.findViewById(R.id.agenda_tag_status);
            color = v.findViewById(R.id.agenda_tag_color);
            layout = (ConstraintLayout) v.findViewById(R.id.agenda_tag_layout);
        }
    }

    public CategoriaAbstractFilterAdapter(List<CatAbstract> items, Context context) {
        this.items = items;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        // The list must not be null; its size is the number of rows.
        return items.size();
    }


    @Override
    public AnimeViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

        // attachToRoot is false because RecyclerView attaches the row itself.
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_listview_tags, viewGroup, false);
        CategoriaAbstractFilterAdapter.AnimeViewHolder pvh = new CategoriaAbstractFilterAdapter.AnimeViewHolder(v);

        return pvh;
    }

    @Override
    public void onBindViewHolder(AnimeViewHolder viewHolder, int i) {
        // The status and colour views get separate drawables even though they share a colour,
        // because a drawable holds one set of bounds and can only be sized for one view at a time.
        GradientDrawable shape = new GradientDrawable();
        GradientDrawable espaco = new GradientDrawable();
        // No fill or stroke is ever set on this drawable, so it replaces any background the layout
        // had with one that draws nothing.
        GradientDrawable layout = new GradientDrawable();

        // An empty string falls back to colorNorralix. Any other value must be a form
        // Color.parseColor accepts, such as "#RRGGBB", or the bind throws
        // IllegalArgumentException.
        if (!items.get(i).getColor().equals("")) {
            int color = Color.parseColor(items.get(i).getColor());
            shape.setColor(color);
            espaco.setColor(color);
        } else {
            shape.setColor(context.getResources().getColor(R.color.colorNorralix));
            espaco.setColor(context.getResources().getColor(R.color.colorNorralix));
        }
        // The radius is in pixels, so the rounding looks smaller on denser screens.
        shape.setCornerRadius(8f);
        espaco.setCornerRadius(8f);

        viewHolder.color.setBackground(espaco);
        viewHolder.status.setBackground(shape);
        viewHolder.layout.setBackground(layout);

        viewHolder.textView.setText(items.get(i).getName());

    }

}
