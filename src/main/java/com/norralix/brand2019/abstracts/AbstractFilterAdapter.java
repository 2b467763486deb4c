/*
 * Shows category chips in a RecyclerView and outlines the chip whose id equals the selected type
 * with a darker stroke, and every other chip with a lighter one. setType changes the selection and
 * rebinds all rows. A click only passes the tapped CatAbstract to the listener; the chosen
 * highlight moves only when the caller then calls setType.
 */
package com.norralix.brand2019.abstracts;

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

public class AbstractFilterAdapter extends RecyclerView.Adapter<AbstractFilterAdapter.MyViewHolder> {

    private Context mContext;
    private List<CatAbstract> catExhibitorList;
    private final OnItemClickListener listener;
    /**
     * The selected category id. It starts at 0, so no chip is highlighted until setType is called,
     * unless some category has id 0.
     */
    private int type = 0;

    public interface OnItemClickListener {
        void onItemClick(CatAbstract item);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder{
        public TextView name;

        public MyViewHolder(View itemView) {
            super(itemView);
            name = (TextView)itemView.findViewById(R.id.item_recycler_video_filter_name);
        }
        public void bind(final CatAbstract item, final OnItemClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(item);
                }
            });
        }
    }


    public AbstractFilterAdapter(Context mContext, List<CatAbstract> catExhibitorList, final OnItemClickListener listener) {
        this.mContext = mContext;
        this.catExhibitorList = catExhibitorList;
        this.listener = listener;
    }

    /**
     * notifyDataSetChanged rebinds every visible row, which is needed because both the old and the
     * new selected chips change their outline.
     */
    public void setType(int id) {
        type = id;
        notifyDataSetChanged();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recycler_video_filter, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        final CatAbstract user = catExhibitorList.get(position);
        holder.bind(catExhibitorList.get(position), listener);
        holder.name.setText(user.getName());

        // Highlight the currently selected category with a dark border
        if (catExhibitorList.get(position).getId() == type){
            // A new drawable is built on every bind so that rows never share one mutable
            // background; corner radius 10 and stroke width 4 are in pixels.
            GradientDrawable shape = new GradientDrawable();
            shape.setCornerRadius(10);
            shape.setStroke(4, Color.parseColor("#333333"));
            shape.setColor(Color.WHITE);
            holder.name.setBackground(shape);
        }else {
            GradientDrawable shape = new GradientDrawable();
            shape.setCornerRadius(10);
            shape.setStroke(4, Color.parseColor("#e8e7e7"));
            shape.setColor(Color.WHITE);
            holder.name.setBackground(shape);
        }

    }

    @Override
    public int getItemCount() {
        // A null list is reported as zero items, so the adapter can be attached before the
        // categories are loaded.
        return (catExhibitorList == null) ? 0 : catExhibitorList.size();
    }
}
