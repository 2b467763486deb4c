/*
 * Binds a list of section pages to a RecyclerView, one row per page. Each row shows an icon tinted
 * with the event colour and the page title. onBindViewHolder picks the icon from the page type and
 * calls bind, which replaces the row's click listener. As a result, a tap on a recycled row
 * reports the page currently bound to it.
 */
package com.norralix.brand2019.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norralix.brand2019.R;
import com.norralix.brand2019.api.PreferencesNorralix;
import com.norralix.brand2019.sections.SectionPage;

import java.util.ArrayList;

/**
 * The pages of a section: an icon for the kind of page (0 text page, 1 link, 2 file) and the
 * title. A tap reports the page.
 */
public class SectionAdapter extends RecyclerView.Adapter<SectionAdapter.MyViewHolder> {

    private Context mContext;
    private ArrayList<SectionPage> sectionPageArrayList;
    /**
     * Handed to every holder on bind and called with the tapped SectionPage.
     */
    private final OnItemClickListener listener;

    public SectionAdapter(Context mContext, ArrayList<SectionPage> sectionPageArrayList, OnItemClickListener listener) {
        this.mContext = mContext;
        this.sectionPageArrayList = sectionPageArrayList;
        this.listener = listener;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public ImageView icon;
        public TextView title;

        public MyViewHolder(View view) {
            super(view);
            icon = view.findViewById(R.id.item_section_icon);
            title = view.findViewById(R.id.item_section_title);
        }

        /**
         * A new click listener is set on every bind, capturing the page now shown rather than the
         * one first bound to this view.
         */
        public void bind(final SectionPage sectionPage, final OnItemClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(sectionPage);
                }
            });
        }
    }

    public interface OnItemClickListener {
        void onItemClick(SectionPage item);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_listview_section, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        SectionPage sectionPage = sectionPageArrayList.get(position);
        holder.bind(sectionPage, listener);

        // Type 1 gets the web icon and 2 the documents icon. Any other value, including 0, falls
        // to the info icon.
        switch (sectionPage.getType()) {
            case 1:
                holder.icon.setImageResource(R.drawable.ic_info_web);
                break;
            case 2:
                holder.icon.setImageResource(R.drawable.ic_documents);
                break;
            default:
                holder.icon.setImageResource(R.drawable.ic_menu_info);
                break;
        }
        // SRC_IN keeps each drawable's shape and fills it with the event colour, so all three
        // icons share one tint.
        holder.icon.setColorFilter(PreferencesNorralix.getColor(mContext), android.graphics.PorterDuff.Mode.SRC_IN);
        holder.title.setText(sectionPage.getTitle());
    }

    @Override
    public int getItemCount() {
        // The list is read on every call, so the caller must notify the adapter after changing it.
        return sectionPageArrayList.size();
    }
}
