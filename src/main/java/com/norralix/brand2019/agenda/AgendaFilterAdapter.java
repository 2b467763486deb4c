/*
 * Lists CatAgenda categories as outlined labels in a RecyclerView and passes a tap on any part of
 * a row to the OnItemClickListener. Each bind draws the label's border from the category's
 * selected flag. After the caller changes flags and notifies the adapter, the outlines follow.
 */
package com.norralix.brand2019.agenda;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norralix.brand2019.R;
import com.norralix.brand2019.model.CatAgenda;

import java.util.List;

public class AgendaFilterAdapter extends RecyclerView.Adapter<AgendaFilterAdapter.MyViewHolder> {

    private int type=0;
    private Context mContext;
    private List<CatAgenda> catAgendaList ;
    private final OnItemClickListener listener;

    public AgendaFilterAdapter(Context mContext, List<CatAgenda> catAgendaList,final OnItemClickListener listener ) {
        this.mContext = mContext;
        this.catAgendaList = catAgendaList;
        this.listener = listener;
    }

    /**
     * Stores type and calls notifyDataSetChanged, which rebinds every visible row.
     */
    void setType(int type) {
        this.type = type;
        notifyDataSetChanged();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView name;

        public MyViewHolder(View view) {
            super(view);
            name = (TextView) view.findViewById(R.id.item_recycler_video_filter_name);
        }

        public void bind(final CatAgenda item, final  OnItemClickListener listener) {
            // The whole row view takes the click, not just the label. Rebinding swaps in a
            // listener for the current item.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onItemClick(item);
                }
            });
        }
    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_recycler_video_filter, parent, false);

        return new MyViewHolder(itemView);

    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {

        final CatAgenda listing = catAgendaList.get(position);

        holder.bind(listing, listener);
        holder.name.setText(catAgendaList.get(position).getName());
        // Only selected == 1 counts as selected; any other value, including 0, gets the second
        // stroke colour. Both branches build a new white drawable with a 10 px corner radius and a
        // 4 px stroke, and differ only in stroke colour.
        if(catAgendaList.get(position).getSelected()==1){
            GradientDrawable sd = new GradientDrawable();
            sd.setCornerRadius(10);
            sd.setStroke(4, Color.parseColor("#333333"));
            sd.setColor(Color.WHITE);
            holder.name.setBackground(sd);
        }else{

            GradientDrawable sd = new GradientDrawable();
            sd.setCornerRadius(10);
            sd.setStroke(4, Color.parseColor("#e8e7e7"));
            sd.setColor(Color.WHITE);
            holder.name.setBackground(sd);
        }
    }

    @Override
    public int getItemCount() {
        // A null list reports zero rows, so RecyclerView never calls onBindViewHolder on it.
        if (catAgendaList == null) return 0;
        return catAgendaList.size();
    }



    public interface OnItemClickListener {
        void onItemClick(CatAgenda catAgenda);
    }
}
