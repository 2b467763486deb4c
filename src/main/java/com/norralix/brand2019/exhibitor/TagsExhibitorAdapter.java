/*
 * Draws each CatExhibitor as a tag chip: its name in bold, padded with spaces, beside two dark
 * grey rounded views. Each holder looks up its four views once, and every bind styles them afresh.
 */
package com.norralix.brand2019.exhibitor;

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

public class TagsExhibitorAdapter extends RecyclerView.Adapter<TagsExhibitorAdapter.AnimeViewHolder> {

    /**
     * Kept by reference from the constructor; getItemCount and binding read it directly.
     */
    private List<CatExhibitor> items;
    private Context context;

    public class AnimeViewHolder extends RecyclerView.ViewHolder {
        public TextView textView;
        public View status, color;
        public ConstraintLayout layout;

        public AnimeViewHolder(View v) {
            super(v);
            textView = (TextView) v.findViewById(R.id.agendaCategoria);
            status = v.findViewById(R.id.agenda_tag_status);
            color = v.findViewById(R.id.agenda_tag_color);
            layout = (ConstraintLayout) v.findViewById(R.id.agenda_tag_layout);
        }
    }

    public TagsExhibitorAdapter(List<CatExhibitor> myDataset, Context context) {
        items = myDataset;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public AnimeViewHolder onCreateViewHolder(ViewGroup parent, int i) {

        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_listview_tags, parent, false);

        AnimeViewHolder vh = new AnimeViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(AnimeViewHolder viewHolder, int i) {
        // New drawables on every bind keep recycled chips from sharing one drawable. The layout's
        // drawable has no fill set, so its background is transparent.
        GradientDrawable gradientDrawableStatus = new GradientDrawable();
        GradientDrawable gradientDrawableColor = new GradientDrawable();
        GradientDrawable gradientDrawableLayout = new GradientDrawable();
        // One dark grey is used for both the status and color views, with 8-pixel corners.
        int color = Color.parseColor("#434343");
        gradientDrawableStatus.setColor(color);
        gradientDrawableColor.setColor(color);
        gradientDrawableStatus.setCornerRadius(8f);
        gradientDrawableColor.setCornerRadius(8f);

        viewHolder.color.setBackground(gradientDrawableColor);
        viewHolder.status.setBackground(gradientDrawableStatus);
        viewHolder.layout.setBackground(gradientDrawableLayout);

        // Passing the current typeface with BOLD keeps its family and adds bold.
        viewHolder.textView.setTypeface(viewHolder.textView.getTypeface(), Typeface.BOLD);
        // Two spaces on each side pad the name inside the chip.
        viewHolder.textView.setText("  " + items.get(i).getName() + "  ");
    }
}
