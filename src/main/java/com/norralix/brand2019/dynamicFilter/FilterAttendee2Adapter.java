/*
 * Turns a list of Join filter questions into rows that show each title and its current answer.
 * Each bind first resets the row to a dimmed placeholder and then takes one of three cases: a Join
 * whose type is 6 shows every selected option as chips, a Join whose ref is "lang" shows the
 * selected language as localized text, and any other Join shows its selected options as chips. The
 * chips sit in a nested RecyclerView whose JoinTagsAdapter is rebuilt on every bind. A tap on the
 * row or on a chip reports the same Join to the OnItemClickListener.
 */
package com.norralix.brand2019.dynamicFilter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.android.flexbox.JustifyContent;
import com.norralix.brand2019.DynamicJoin.Join;
import com.norralix.brand2019.DynamicJoin.JoinOption;
import com.norralix.brand2019.DynamicJoin.JoinTagsAdapter;
import com.norralix.brand2019.R;

import java.util.ArrayList;
import java.util.List;

public class FilterAttendee2Adapter extends RecyclerView.Adapter<FilterAttendee2Adapter.AnimeViewHolder> {

    public interface OnItemClickListener {
        void onClick(Join item);
    }

    /**
     * Stored as given, not copied, so the caller's list decides getItemCount and what each
     * position binds.
     */
    private List<Join> joins;
    private Context context;
    private final OnItemClickListener listener;

    public FilterAttendee2Adapter(List<Join> p_joins, Context context, OnItemClickListener listener) {
        this.joins = p_joins;
        this.context = context;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return joins.size();
    }

    @Override
    public FilterAttendee2Adapter.AnimeViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_listview_filter_tag_2, viewGroup, false);
        return new FilterAttendee2Adapter.AnimeViewHolder(view);
    }


    @Override
    public void onBindViewHolder(FilterAttendee2Adapter.AnimeViewHolder viewHolder, int i) {

        Join join = joins.get(i);
        viewHolder.bind(joins.get(i), listener);
        viewHolder.title.setText(join.getTitle());
        // These defaults are set on every bind because rows are recycled; without them a row could
        // keep the previous Join's answer, full alpha or visible chips.
        viewHolder.option.setText(context.getResources().getString(R.string.select_option));

        viewHolder.option.setAlpha(0.7f);
        viewHolder.option.setVisibility(View.VISIBLE);
        viewHolder.recyclerView.setVisibility(View.GONE);


        ArrayList<JoinOption> filterTagObjects = new ArrayList<>();

        // Every option with getSelected() == 1 becomes a chip. The comma-joined text, such as
        // "Red, Blue", is set but the text view is then hidden. With no selection the placeholder
        // stays and the chip list stays hidden.
        if (join.getType() == 6 ) {
            ArrayList<String> selectedValues = new ArrayList<>();

            for (JoinOption joinOption: join.getJoinOptions()){
                if (joinOption.getSelected() == 1) {
                    selectedValues.add(joinOption.getValue());
                    filterTagObjects.add(joinOption);
                }
            }

            if (selectedValues.size() != 0) {
                viewHolder.option.setText(TextUtils.join(", ", selectedValues));
                viewHolder.option.setAlpha(1.0f);
                viewHolder.option.setVisibility(View.GONE);
                viewHolder.recyclerView.setVisibility(View.VISIBLE);
            }
        } else if (join.getRef().equals("lang")) {
            String language = "";
            // If several options are selected, the last one in list order wins.
            for (JoinOption joinOption: join.getJoinOptions()) {
                if (joinOption.getSelected() == 1)
                    language = joinOption.getValue();
            }

            // The value is trimmed only for the match: " en" shows the localized R.string.en text,
            // while an unknown code such as "fr" is shown as stored. No selection leaves "" and
            // keeps the placeholder.
            switch (language.trim()) {
                case "ca": language = context.getResources().getString(R.string.ca);
                    break;
                case "en": language = context.getResources().getString(R.string.en);
                    break;
                case "es": language = context.getResources().getString(R.string.es);
                    break;
                case "pt": language = context.getResources().getString(R.string.pt);
                    break;
            }

            if (!language.equals("")) {
                // This case adds nothing to filterTagObjects, so the nested adapter below gets an
                // empty list and its view stays hidden.
                viewHolder.option.setText(language);
                viewHolder.option.setAlpha(1.0f);
                viewHolder.option.setVisibility(View.VISIBLE);
                viewHolder.recyclerView.setVisibility(View.GONE);
            }

        } else {
            // Each selected option is added as a chip. The text view is overwritten each time but
            // hidden, so only the chip list shows the answer.
            for (JoinOption joinOption: join.getJoinOptions()){
                if (joinOption.getSelected() == 1) {
                    filterTagObjects.add(joinOption);
                    viewHolder.option.setText(joinOption.getValue());
                    viewHolder.option.setAlpha(1.0f);
                    viewHolder.option.setVisibility(View.GONE);
                    viewHolder.recyclerView.setVisibility(View.VISIBLE);
                }
            }
        }

        // A chip tap forwards the parent Join, not the tapped JoinOption, so chip and row taps
        // reach the same callback.
        JoinTagsAdapter adapter = new JoinTagsAdapter(join, filterTagObjects,  context, new JoinTagsAdapter.OnItemClickListener() {
            @Override
            public void onClick(JoinOption item) {
                listener.onClick(join);
            }
        }) ;
        // Chips flow left to right and wrap onto new lines.
        FlexboxLayoutManager flexboxLayoutManager = new FlexboxLayoutManager(context);
        flexboxLayoutManager.setFlexDirection(FlexDirection.ROW);
        flexboxLayoutManager.setJustifyContent(JustifyContent.FLEX_START);
        viewHolder.recyclerView.setLayoutManager(flexboxLayoutManager);
        viewHolder.recyclerView.setNestedScrollingEnabled(false);
        viewHolder.recyclerView.setAdapter(adapter);
    }

    public class AnimeViewHolder extends RecyclerView.ViewHolder {
        public TextView title, option;
        public RecyclerView recyclerView;

        public AnimeViewHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.filter_option_title);
            option = (TextView) view.findViewById(R.id.filter_option);
            recyclerView = (RecyclerView) view.findViewById(R.id.filter_recycler);
        }

        /**
         * Runs on every bind, so a recycled row's click listener is replaced and reports the Join
         * now at that position.
         */
        public void bind(final Join item, final FilterAttendee2Adapter.OnItemClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onClick(item);
                }
            });

        }
    }
}
