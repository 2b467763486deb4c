/*
 * Shows the options of one Join as coloured, pill-shaped tags with no selection state; a tap only
 * passes the option to the listener. Each tag takes its fill from the option's color, or from
 * PreferencesNorralix when that is empty. Language codes are shown by name when the Join's ref is
 * lang.
 */
package com.norralix.brand2019.DynamicJoin;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norralix.brand2019.R;
import com.norralix.brand2019.api.PreferencesNorralix;

import java.util.List;

public class JoinTagsAdapter extends RecyclerView.Adapter<JoinTagsAdapter.AnimeViewHolder> {

    private Join join;


    private List<JoinOption> items;
    private Context context;
    private final OnItemClickListener listener;

    public JoinTagsAdapter(Join join, List<JoinOption> items, Context context, OnItemClickListener listener) {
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
                .inflate(R.layout.item_listview_join_tag, parent, false);
        return new AnimeViewHolder(view);
    }

    @Override
    public void onBindViewHolder(AnimeViewHolder holder, int position) {
        JoinOption joinOption = items.get(position);
        // The click handler goes on the whole item view through bind, not on the inner layout as
        // the other adapters in this package do.
        holder.bind(joinOption, listener);
        int strokeColor = Color.WHITE;
        holder.textView.setTextColor(Color.WHITE);
        holder.textView.setText(joinOption.getValue());

        GradientDrawable shape =  new GradientDrawable();
        float cornerRadius =  context.getResources().getDimension(R.dimen.margin_10);
        // The radius from the dimension is replaced by the next call, so every tag ends with a
        // 400-pixel radius. That rounds its ends fully for any tag up to 800 pixels high.
        shape.setCornerRadius(convertDpToPixels(cornerRadius,context));
        shape.setCornerRadius(400f);
        shape.setStroke(1, strokeColor);
        // An empty color falls back to the PreferencesNorralix colour. Otherwise the text must be
        // a format Color.parseColor accepts, e.g. "#FF0000" or "#80FF0000"; anything else makes it
        // throw IllegalArgumentException.
        if(joinOption.getColor().equals("")) {
            shape.setColor(PreferencesNorralix.getColor(context));
        } else {
            shape.setColor(Color.parseColor(joinOption.getColor()));
        }
        holder.layout.setBackground(shape);

        String languajetr;
        // Uses the same mapping as JoinOptionAdapter: ca, en, es and pt show their string resource
        // after trimming, and other values are kept. An empty resource leaves the value already
        // set.
        if(join.getRef().equals("lang")) {
            String language = joinOption.getValue().trim();
            switch (language) {
                case "ca": languajetr = context.getResources().getString(R.string.ca); break;
                case "en": languajetr = context.getResources().getString(R.string.en); break;
                case "es": languajetr = context.getResources().getString(R.string.es); break;
                case "pt": languajetr = context.getResources().getString(R.string.pt); break;
                default: languajetr = joinOption.getValue(); break;
            }
            if(!languajetr.equals("")) {
                holder.textView.setText(languajetr);
            }

        }
    }

    public class AnimeViewHolder extends RecyclerView.ViewHolder {
        public TextView textView;
        public LinearLayout layout;
        public AnimeViewHolder(View v) {
            super(v);
            textView = (TextView)v.findViewById(R.id.joinOptionFilter);
            layout = (LinearLayout)v.findViewById(R.id.layoutFilterJoin);
        }

        /**
         * Captures the option and listener for this binding. Because onBindViewHolder calls it on
         * every bind, a reused holder reports the option it shows now.
         */
        public void bind(final JoinOption joinOption, final OnItemClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onClick(joinOption);
                }
            });
        }
    }

    /**
     * Scales dp by the display density and truncates toward zero. For example, 10 dp at density
     * 2.75 gives 27.5, returned as 27.
     */
    public static int convertDpToPixels(float dp, Context context) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

}
