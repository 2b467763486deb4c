/*
 * Renders one field's options as pill-shaped tags and changes the selected flag directly on the
 * given JoinOption objects, so the holder of the Join sees the new selection without copying it
 * back. Binding attaches the tap handler, shows language codes by their names for the "lang"
 * field, and colours each tag from its current state. A tap updates the state, rebinds every row,
 * then informs the listener.
 */
package com.norralix.brand2019.dynamicFilter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norralix.brand2019.DynamicJoin.Join;
import com.norralix.brand2019.DynamicJoin.JoinOption;
import com.norralix.brand2019.R;
import com.norralix.brand2019.api.PreferencesNorralix;

import java.util.List;

/**
 * The options of one Join as selectable tags. A tap toggles the option: a type 6 field (multiple
 * choice) keeps every selected option, any other field keeps at most one. Selected tags are filled
 * with the option's colour (or the event colour), the others are outlined. The listener gets the
 * Join and the tapped option after the change.
 */
public class JoinOptionTagAdapter extends RecyclerView.Adapter<JoinOptionTagAdapter.MyViewHolder> {

    /**
     * Supplies the type that decides single or multiple choice and the ref that triggers language
     * names. Its options are expected in items.
     */
    private Join join;
    private List<JoinOption> items;
    private Context context;
    private final OnItemClickListener listener;

    public interface OnItemClickListener {
        void onClick(Join item, JoinOption selected);
    }

    public JoinOptionTagAdapter(Join join, List<JoinOption> items, Context context, OnItemClickListener listener) {
        this.join = join;
        this.items = items;
        this.context = context;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_listview_join_tag, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        JoinOption joinOption = items.get(position);
        holder.bind(joinOption);

        String text = joinOption.getValue();
        // Language codes are shown by their localized names.
        if (join.getRef().equals("lang")) {
            switch (text.trim()) {
                case "ca": text = context.getString(R.string.ca); break;
                case "en": text = context.getString(R.string.en); break;
                case "es": text = context.getString(R.string.es); break;
                case "pt": text = context.getString(R.string.pt); break;
            }
        }
        holder.textView.setText(text);

        // A null or empty colour falls back to the event colour. Any other value goes to
        // Color.parseColor, which throws on a string it cannot read.
        int color = joinOption.getColor() == null || joinOption.getColor().equals("")
                ? PreferencesNorralix.getColor(context) : Color.parseColor(joinOption.getColor());
        GradientDrawable shape = new GradientDrawable();
        // A radius far larger than the tag's height gives fully rounded ends at any text length.
        shape.setCornerRadius(400f);
        shape.setStroke(2, color);
        if (joinOption.getSelected() == 1) {
            shape.setColor(color);
            holder.textView.setTextColor(Color.WHITE);
        } else {
            shape.setColor(Color.WHITE);
            holder.textView.setTextColor(color);
        }
        holder.layout.setBackground(shape);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView textView;
        public LinearLayout layout;

        public MyViewHolder(View v) {
            super(v);
            textView = (TextView) v.findViewById(R.id.joinOptionFilter);
            layout = (LinearLayout) v.findViewById(R.id.layoutFilterJoin);
        }

        public void bind(final JoinOption joinOption) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The new state is computed before the loop below clears the options.
                    // Otherwise, in a single-choice field a selected option would be cleared and
                    // then reselected, and a second tap could never deselect it. For example,
                    // selected 1 gives 0, the loop clears all, and the option ends at 0.
                    int selected = joinOption.getSelected() == 1 ? 0 : 1;
                    if (join.getType() != 6) {
                        for (JoinOption option : items) {
                            option.setSelected(0);
                        }
                    }
                    joinOption.setSelected(selected);
                    // A full refresh is needed because in a single-choice field a tap also clears
                    // another row's tag.
                    notifyDataSetChanged();
                    listener.onClick(join, joinOption);
                }
            });
        }
    }
}
