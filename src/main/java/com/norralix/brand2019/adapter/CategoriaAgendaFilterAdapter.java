/*
 * Binds a list of CatAgenda categories into item_listview_tags rows. Each row shows the category
 * name beside two rounded markers tinted with the category's color. The adapter only reads the
 * list it was given by position, so a caller that changes the list must notify the adapter to keep
 * getItemCount and binding in step. Every bind builds fresh drawables, so no background state
 * carries over between rows.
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

public class CategoriaAgendaFilterAdapter extends RecyclerView.Adapter<CategoriaAgendaFilterAdapter.AnimeViewHolder> {

    /**
     * Holds the four views looked up once per inflated row, so binding never searches the view
     * hierarchy again.
     */
    public class AnimeViewHolder extends RecyclerView.ViewHolder {

        public TextView textView;
        public ConstraintLayout layout;
        public View color, status;

        public AnimeViewHolder(View v) {
            super(v);
            textView = (TextView) v.findViewById(R.id.agendaCategoria);
            status = v.findViewById(R.id.agenda_tag_status);
            color = v.findViewById(R.id.agenda_tag_color);
            layout = (ConstraintLayout) v.findViewById(R.id.agenda_tag_layout);
        }
    }

    private List<CatAgenda> items;
    /**
     * Read only for the PreferencesNorralix fallback color in onBindViewHolder.
     */
    private Context context;

    public CategoriaAgendaFilterAdapter(List<CatAgenda> items, Context context) {
        this.items = items;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public AnimeViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_listview_tags, viewGroup, false);

        return new AnimeViewHolder(v);
    }

    @Override
    public void onBindViewHolder(AnimeViewHolder viewHolder, int i) {

        // Each view needs its own drawable instance, because one drawable set on two views would
        // share its state. shape3 gets no color or radius, so it replaces whatever background the
        // layout declared with an empty one.
        GradientDrawable shape =  new GradientDrawable();
        GradientDrawable shape2 = new GradientDrawable();
        GradientDrawable shape3 = new GradientDrawable();

        // An empty color string falls back to the app color from PreferencesNorralix; any other
        // value must be accepted by Color.parseColor, such as "#RRGGBB".
        if(!items.get(i).getColor().equals("")){
            int color = Color.parseColor(items.get(i).getColor());
            shape.setColor(color);
            shape2.setColor(color);
        }else{
            shape.setColor(PreferencesNorralix.getColor(context));
            shape2.setColor(PreferencesNorralix.getColor(context));
        }

        // GradientDrawable takes the radius in pixels, not dp, so an 8 px corner looks smaller on
        // denser screens.
        shape.setCornerRadius(8);
        shape2.setCornerRadius(8);

        viewHolder.color.setBackground(shape2);
        viewHolder.status.setBackground(shape);
        viewHolder.layout.setBackground(shape3);

        // The name is set on every bind, so a recycled row never keeps the previous category's
        // label.
        viewHolder.textView.setText(items.get(i).getName());


    }
}
