/*
 * Presents home menu tiles in a RecyclerView, each showing a drawable resource and a name from its
 * DynamicMenu entry. Every icon is tinted with the colour stored in preferences. A tap hands that
 * row's entry to the listener given at construction.
 */
package com.norralix.brand2019.home;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norralix.brand2019.R;
import com.norralix.brand2019.api.PreferencesNorralix;
import com.norralix.brand2019.model.DynamicMenu;

import java.util.ArrayList;

public class HomeAdapter extends RecyclerView.Adapter<HomeAdapter.MyViewHolder> {

    private ArrayList<DynamicMenu> dynamicMenuArrayList;
    private Context mContext;
    private final OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(DynamicMenu dynamicMenuAd);
    }

    public HomeAdapter(Context context, ArrayList<DynamicMenu> dynamicMenuArrayList, final OnItemClickListener listener) {
        this.mContext = context;
        this.dynamicMenuArrayList = dynamicMenuArrayList;
        this.listener = listener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_listview_home, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        DynamicMenu dynamicMenu = this.dynamicMenuArrayList.get(position);
        // Wiring the click on each bind replaces the listener of a reused holder, so a tap reports
        // the entry currently shown rather than an earlier one.
        holder.bind(dynamicMenu, listener);
        // The filter is set on the ImageView itself, so it also tints the drawable assigned on the
        // next line.
        holder.icon.setColorFilter(PreferencesNorralix.getColor(mContext));
        // getIcon() must hold a drawable resource id; any other value fails the resource lookup.
        holder.icon.setImageDrawable(mContext.getResources().getDrawable(dynamicMenu.getIcon()));
        holder.name.setText(dynamicMenu.getName());
    }

    @Override
    public int getItemCount() {
        return dynamicMenuArrayList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public ImageView icon;
        private TextView name;
        public MyViewHolder(View view) {
            super(view);
            icon = (ImageView) view.findViewById(R.id.item_home_icon);
            name = (TextView) view.findViewById(R.id.item_home_name);
        }

        /**
         * The entry is captured as final so the anonymous listener can report it after bind
         * returns.
         */
        public void bind(final DynamicMenu dynamicMenu, final OnItemClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onItemClick(dynamicMenu);
                }
            });
        }
    }
}
