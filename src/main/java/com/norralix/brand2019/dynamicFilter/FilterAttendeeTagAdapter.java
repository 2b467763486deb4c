/*
 * Shows one row per Join: its title followed by "... ", then all of its options as wrapping tags
 * from a nested JoinOptionTagAdapter built on each bind. When from_meetings is true, the first row
 * hides its separator. Tapping a tag reports only the parent Join to the OnItemClickListener.
 */
package com.norralix.brand2019.dynamicFilter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.android.flexbox.JustifyContent;
import com.norralix.brand2019.DynamicJoin.Join;
import com.norralix.brand2019.DynamicJoin.JoinOption;
import com.norralix.brand2019.R;

import java.util.List;

public class FilterAttendeeTagAdapter extends RecyclerView.Adapter<FilterAttendeeTagAdapter.AnimeViewHolder> {

    public interface OnItemClickListener {
        void onClick(Join item);
    }

    private List<Join> joins;
    private Context context;
    /**
     * When true, row 0 hides its separator. Every other row shows it, and so does every row when
     * false.
     */
    private boolean from_meetings;
    private final OnItemClickListener listener;

    public FilterAttendeeTagAdapter(List<Join> p_joins, boolean from_meetings, Context context, OnItemClickListener listener) {
        this.joins = p_joins;
        this.context = context;
        this.listener = listener;
        this.from_meetings = from_meetings;
    }

    @Override
    public int getItemCount() {
        return joins.size();
    }

    @Override
    public AnimeViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_listview_filter_tag, viewGroup, false);
        return new AnimeViewHolder(view);
    }


    @Override
    public void onBindViewHolder(AnimeViewHolder viewHolder, int i) {

        // Both branches set visibility because rows are recycled, so a row that was once at
        // position 0 must show its separator again elsewhere.
        if (from_meetings && i == 0) {
            viewHolder.separator.setVisibility(View.GONE);
        } else {
            viewHolder.separator.setVisibility(View.VISIBLE);
        }

        // A title of "Language" is shown as "Language... ".
        viewHolder.textView.setText( joins.get(i).getTitle() + "... ");

        // All options of the Join are passed, not just the selected ones.
        JoinOptionTagAdapter adapter = new JoinOptionTagAdapter(joins.get(i), joins.get(i).getJoinOptions(),  context, new JoinOptionTagAdapter.OnItemClickListener() {
            @Override
            public void onClick(Join join, JoinOption item) {
                // The tapped JoinOption is dropped; the listener learns only which Join was
                // touched.
                listener.onClick(join);
            }
        }) ;
        FlexboxLayoutManager flexboxLayoutManager = new FlexboxLayoutManager(context);
        flexboxLayoutManager.setFlexDirection(FlexDirection.ROW);
        flexboxLayoutManager.setJustifyContent(JustifyContent.FLEX_START);
        viewHolder.recyclerView.setLayoutManager(flexboxLayoutManager);
        viewHolder.recyclerView.setNestedScrollingEnabled(false);
        viewHolder.recyclerView.setAdapter(adapter);
    }

    public class AnimeViewHolder extends RecyclerView.ViewHolder {
        public TextView textView;
        public RecyclerView recyclerView;
        private LinearLayout separator;

        public AnimeViewHolder(View view) {
            super(view);
            recyclerView = (RecyclerView) view.findViewById(R.id.recycler_filter_tag);
            textView = (TextView) view.findViewById(R.id.textview_filter_tag);
            separator = (LinearLayout) view.findViewById(R.id.filter_separator);
        }
    }
}
