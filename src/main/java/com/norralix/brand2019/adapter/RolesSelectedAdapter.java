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
import com.norralix.brand2019.model.Roles;

import java.util.List;

/**
 * Shows a list of Roles as colored, rounded labels. Each label takes its background color from the
 * role, and names that are the language codes pt, es, en or ca are swapped for their localized
 * string resources.
 */
public class RolesSelectedAdapter extends RecyclerView.Adapter<RolesSelectedAdapter.AnimeViewHolder> {

    private List<Roles> items;
    private Context context;

    /**
     * Holds the single label view of an item_listview_subroles_selected row.
     */
    public class AnimeViewHolder extends RecyclerView.ViewHolder {

        public TextView textView;


        public AnimeViewHolder(View v) {
            super(v);

            textView = v.findViewById(R.id.listSubrole);

        }
    }

    public RolesSelectedAdapter(List<Roles> anime, Context context) {
        items = anime;
        this.context = context;

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RolesSelectedAdapter.AnimeViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_listview_subroles_selected, viewGroup, false);
        return new AnimeViewHolder(v);

    }

    @Override
    public void onBindViewHolder(RolesSelectedAdapter.AnimeViewHolder viewHolder, int i) {

        // A fresh shape is built per bind, so each label gets its own color and no drawable is
        // shared between rows. Color.parseColor throws IllegalArgumentException for a color string
        // it cannot read. The corner radius is in pixels.
        GradientDrawable shape =  new GradientDrawable();
        shape.setColor(Color.parseColor(items.get(i).getColor()));
        shape.setCornerRadius(7);
        viewHolder.textView.setBackgroundDrawable(shape);

        viewHolder.textView.setText(items.get(i).getName());
        String name ;

        // language codes are shown with their localized names
        switch (items.get(i).getName().trim()){
            case "pt":
                name = context.getResources().getString(R.string.pt);
                break;
            case "es":
                name = context.getResources().getString(R.string.es);
                break;
            case "en":
                name = context.getResources().getString(R.string.en);
                break;
            case "ca":
                name = context.getResources().getString(R.string.ca);
                break;
            default:
                name = items.get(i).getName();
        }

        // An empty name keeps the text already set above.
        if (!name.equals("")){
            viewHolder.textView.setText(name);
        }

    }


}
