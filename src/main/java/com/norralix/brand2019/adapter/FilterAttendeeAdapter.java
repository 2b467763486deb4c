/*
 * Shows one spinner row per Join in the supplied list, each spinner listing the join's title
 * followed by its option values. Rows are inflated from item_filter_attendee, and a tap on the row
 * reports its Join to the OnItemClickListener; no selection listener is set on the spinner here.
 */
package com.norralix.brand2019.adapter;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.norralix.brand2019.DynamicJoin.JoinOption;
import com.norralix.brand2019.R;

import java.util.ArrayList;

public class FilterAttendeeAdapter extends RecyclerView.Adapter<FilterAttendeeAdapter.MyViewHolder> {

    private ArrayList<com.norralix.brand2019.DynamicJoin.Join> joinArrayList;
    private Context mContext;
    private final OnItemClickListener listener;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private Spinner spinner;

        public MyViewHolder(View view) {
            super(view);

            spinner = (Spinner) view.findViewById(R.id.filterRolItem);
        }

        /**
         * Sets a new click listener on every bind, replacing the one a recycled row held, so a tap
         * reports the Join currently shown.
         */
        public void bind(final com.norralix.brand2019.DynamicJoin.Join join, final OnItemClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(join);
                }
            });
        }
    }


    public FilterAttendeeAdapter(Context mContext, ArrayList<com.norralix.brand2019.DynamicJoin.Join> joinArrayList, final OnItemClickListener listener) {
        this.mContext = mContext;
        this.joinArrayList = joinArrayList;
        this.listener = listener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_filter_attendee, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        holder.bind(joinArrayList.get(position), listener);

        // SRC_ATOP keeps the shape of the spinner's background drawable and replaces only its
        // colour with blanco.
        holder.spinner.getBackground().setColorFilter(mContext.getResources().getColor(R.color.blanco), PorterDuff.Mode.SRC_ATOP);

        //Creating the ArrayAdapter instance with the join title followed by its options
        ArrayList<JoinOption> joinOptions = joinArrayList.get(position).getJoinOptions();
        // Holds one more slot than there are options because index 0 is the title entry; title
        // "Role" with options "Guest" and "Staff" gives {"Role ...", "Guest", "Staff"}, and a join
        // with no options still shows its title.
        String [] values = new String[joinOptions.size()+1];
        int i = 0;
        values[i] = joinArrayList.get(position).getTitle() + " ...";
        for (i = 0; i < joinOptions.size(); i++) {
            values[i+1] = joinOptions.get(i).getValue();
        }
        // A new adapter is built on every bind, so a rebound row starts again from the title
        // entry.
        ArrayAdapter aa = new ArrayAdapter(mContext,R.layout.item_spinner_filter,values);
        aa.setDropDownViewResource(R.layout.item_spinner_filter_content);
        //Setting the ArrayAdapter data on the Spinner
        holder.spinner.setAdapter(aa);
    }

    public interface OnItemClickListener {
        void onItemClick(com.norralix.brand2019.DynamicJoin.Join join);
    }

    @Override
    public int getItemCount() {
        return joinArrayList.size();
    }
}
