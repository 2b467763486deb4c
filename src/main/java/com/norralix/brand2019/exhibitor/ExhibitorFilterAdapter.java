/*
 * Shows exhibitor categories as selectable filter chips and marks the one whose id equals the
 * selected type with a darker border. A tap only reports the CatExhibitor through
 * OnItemClickListener; the highlight moves only when setType is called.
 */
package com.norralix.brand2019.exhibitor;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norralix.brand2019.R;

import java.util.List;

public class ExhibitorFilterAdapter extends RecyclerView.Adapter<ExhibitorFilterAdapter.MyViewHolder> {

    private Context mContext;
    private List<CatExhibitor> catExhibitorList;
    private final OnItemClickListener listener;
    /**
     * Id of the highlighted category; it starts at 0, so no chip is highlighted unless a category
     * has id 0.
     */
    private int type = 0;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView name;

        public MyViewHolder(View view) {
            super(view);
            name = (TextView) view.findViewById(R.id.item_recycler_video_filter_name);
        }

        /**
         * Rebound on each bind so a recycled chip reports its current category.
         */
        public void bind(final CatExhibitor catExhibitor, final OnItemClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(catExhibitor);
                }
            });
        }

    }


    public ExhibitorFilterAdapter(Context mContext, List<CatExhibitor> catExhibitorList, final OnItemClickListener listener) {
        this.mContext = mContext;
        this.catExhibitorList = catExhibitorList;
        this.listener = listener;
    }

    public void setType(int type) {
        this.type = type;
        // Every row is rebound because both the previously highlighted chip and the newly
        // highlighted one change their border.
        notifyDataSetChanged();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_recycler_video_filter, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {

        CatExhibitor catExhibitor = catExhibitorList.get(position);
        holder.bind(catExhibitor, listener);

        holder.name.setText(catExhibitor.getName());

        // Selection is by id, not by position: after setType(5), the chip whose CatExhibitor id is
        // 5 gets the #333333 stroke and all others get #e8e7e7, both 4 px wide on a white fill
        // with radius 10.
        if(catExhibitor.getId() == type) {
            GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setCornerRadius(10);
            gradientDrawable.setStroke(4, Color.parseColor("#333333"));
            gradientDrawable.setColor(Color.WHITE);
            holder.name.setBackground(gradientDrawable);
        } else {
            GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setCornerRadius(10);
            gradientDrawable.setStroke(4, Color.parseColor("#e8e7e7"));
            gradientDrawable.setColor(Color.WHITE);
            holder.name.setBackground(gradientDrawable);
        }

    }

    @Override
    public int getItemCount() {
        // A null list is reported as zero items instead of throwing.
        if(catExhibitorList == null){
            return 0;
        }
        return catExhibitorList.size();
    }

    public interface OnItemClickListener {
        void onItemClick(CatExhibitor catExhibitor);
    }

}
