/*
 * Binds access records to RecyclerView rows, each showing a name and a time, and reports row taps
 * to the owner through OnItemClickListener. The adapter keeps the caller's list itself rather than
 * a copy. The owner therefore changes rows by editing that list in place and then calling
 * notifyDataSetChanged.
 */
package com.norralix.brand2019.accessControl;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norralix.brand2019.R;

import java.util.ArrayList;

public class AccessControlAdapter extends RecyclerView.Adapter<AccessControlAdapter.MyViewHolder> {

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView name, hour;

        public MyViewHolder(View view) {
            super(view);
            name = view.findViewById(R.id.access_control_name);


            hour = view.findViewById(R.id.access_control_hour);
        }

        /**
         * Replaces the row's click listener on every bind. A recycled view then reports the record
         * it currently shows rather than the one it was created for.
         */
        public void bind(final AccessControlInfo accessControlInfo, final OnItemClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(accessControlInfo);
                }
            });
        }
    }


    private Context mContext;
    private ArrayList<AccessControlInfo> accessControlInfos;
    private final OnItemClickListener listener;

    public AccessControlAdapter(Context mContext, ArrayList<AccessControlInfo> accessControlInfos, final OnItemClickListener listener) {
        this.mContext = mContext;
        this.accessControlInfos = accessControlInfos;
        this.listener = listener;
    }

    @Override
    public AccessControlAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row view to the parent itself. The
        // parent is still passed so that the layout's own parameters apply.
        View l_view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_recycler_access_control, parent, false);

        return new AccessControlAdapter.MyViewHolder(l_view);
    }

    @Override
    public void onBindViewHolder(final AccessControlAdapter.MyViewHolder holder, int position) {
        holder.bind(accessControlInfos.get(position), listener);
        AccessControlInfo al_item = accessControlInfos.get(position);
        holder.name.setText(al_item.getName());
        holder.hour.setText(al_item.getDate());

    }

    @Override
    public int getItemCount() {
        // The count comes from the shared list, so it changes as soon as the owner clears or
        // refills that list.
        return accessControlInfos.size();
    }

    public interface OnItemClickListener {
        void onItemClick(AccessControlInfo email);
    }
}
