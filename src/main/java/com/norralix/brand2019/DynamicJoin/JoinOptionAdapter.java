/*
 * Draws the options of one Join as selectable chips and keeps the choice in each JoinOption's
 * selected flag, 1 for chosen and 0 otherwise. A tap toggles the tapped option. For a Join of type
 * 6, options toggle independently; for any other type, choosing one clears the rest through
 * updateState. The listener is told after the flags change and the list is then redrawn, so the
 * chips and the objects the caller holds stay in step.
 */
package com.norralix.brand2019.DynamicJoin;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norralix.brand2019.R;
import com.norralix.brand2019.api.PreferencesNorralix;

import java.util.List;

public class JoinOptionAdapter extends RecyclerView.Adapter<JoinOptionAdapter.AnimeViewHolder> {

    /**
     * Supplies the type that picks the selection rule and the ref that decides whether values are
     * shown as language names.
     */
    private Join join;


    private List<JoinOption> items;
    private Context context;
    private final OnItemClickListener listener;

    public JoinOptionAdapter(Join join, List<JoinOption> items, Context context, OnItemClickListener listener) {
        this.join = join;
        this.items = items;
        this.context = context;
        this.listener = listener;
    }

    public interface OnItemClickListener {
        void onClick(JoinOption item);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public AnimeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_listview_filter_tag_item, parent, false);
        return new AnimeViewHolder(view);
    }

    @Override
    public void onBindViewHolder(AnimeViewHolder holder, int position) {
        JoinOption joinOption = items.get(position);
        GradientDrawable shape =  new GradientDrawable();
        float cornerRadius =  8f;
        int strokeWidth = 1;
        int strokeColor = Color.WHITE;
        // The selected option gets a white fill with fondo_filter text. The others get the
        // PreferencesNorralix colour with white text.
        if(joinOption.getSelected() == 1) {
            shape.setCornerRadius(cornerRadius);
            shape.setStroke(strokeWidth, strokeColor);
            shape.setColor(Color.WHITE);
            holder.textView.setTextColor(context.getResources().getColor(R.color.fondo_filter));
        } else {
            shape.setCornerRadius(cornerRadius);
            shape.setStroke(strokeWidth, strokeColor);
            shape.setColor(PreferencesNorralix.getColor(context));
            holder.textView.setTextColor(Color.WHITE);
        }
        // The raw value is shown first, and the language branch below may replace it.
        String item = joinOption.getValue();
        holder.textView.setText(item);
        holder.layout.setBackground(shape);

        // For the lang field the trimmed value is a language code. The codes ca, en, es and pt
        // show their string resource, and any other value keeps its untrimmed text. An empty
        // resource string leaves the raw value on screen.
        if(join.getRef().equals("lang")) {
            String language = joinOption.getValue().trim();
            switch (language) {
                case "ca": item = context.getResources().getString(R.string.ca); break;
                case "en": item = context.getResources().getString(R.string.en); break;
                case "es": item = context.getResources().getString(R.string.es); break;
                case "pt": item = context.getResources().getString(R.string.pt); break;
                default: item = joinOption.getValue(); break;
            }
            if(!item.equals("")) {
                holder.textView.setText(item);
            }

        }

        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(join.getType() == 6) {

                    if(joinOption.getSelected() == 1) {
                        joinOption.setSelected(0);
                    } else {
                        joinOption.setSelected(1);
                    }


                } else {
                    // Single choice: tapping the chosen option clears it, while tapping another
                    // marks it and, through updateState, clears every other option.
                    if(joinOption.getSelected() == 1) {
                        joinOption.setSelected(0);
                        cancelSelection(joinOption.getId());
                    } else {
                        joinOption.setSelected(1);
                        updateState(joinOption.getId());
                    }
                }
                listener.onClick(joinOption);
                notifyDataSetChanged();
            }
        });
    }

    /**
     * Marks the option whose id equals current and clears all others. For example, ids 1, 2, 3
     * with 1 chosen and current 3 end as 0, 0, 1. Options sharing that id would all be marked.
     */
    void updateState(int current) {
        for(JoinOption joinOption: items) {
            if(joinOption.getId() == current) {
                joinOption.setSelected(1);
            } else {
                joinOption.setSelected(0);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Clears only the options with the given id and leaves the rest alone, so under single choice
     * nothing ends up selected.
     */
    void cancelSelection(int current) {
        for(JoinOption joinOption: items) {
            if(joinOption.getId() == current) {
                joinOption.setSelected(0);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Uses the same view ids as JoinCountryAdapter's holder: the text and the layout that takes
     * the background and the click handler.
     */
    public class AnimeViewHolder extends RecyclerView.ViewHolder {
        public TextView textView;
        public LinearLayout layout;
        public AnimeViewHolder(View v) {
            super(v);
            textView = (TextView)v.findViewById(R.id.joinOptionFilter);
            layout = (LinearLayout)v.findViewById(R.id.layoutFilterJoin);
        }
    }

}
