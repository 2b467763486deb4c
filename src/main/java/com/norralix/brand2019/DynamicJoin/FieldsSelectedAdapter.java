/*
 * Shows a list of strings as rounded chips in the event colour, and turns four language codes into
 * their translated names. The adapter reads the list it was given on each bind, so the owner's
 * changes appear once the owner notifies it.
 */
package com.norralix.brand2019.DynamicJoin;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norralix.brand2019.R;
import com.norralix.brand2019.api.PreferencesNorralix;

import java.util.List;

/**
 * Chips of the dynamic-field option values chosen in the attendee filter (FilterAttendeeTags'
 * "fields"), in the event colour. Language codes show their localized names.
 */
public class FieldsSelectedAdapter extends RecyclerView.Adapter<FieldsSelectedAdapter.ViewHolder> {

    /**
     * The values shown, kept by reference rather than copied.
     */
    private List<String> items;
    private Context context;

    public FieldsSelectedAdapter(List<String> items, Context context) {
        this.items = items;
        this.context = context;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView textView;

        public ViewHolder(View v) {
            super(v);
            textView = v.findViewById(R.id.listSubrole);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new ViewHolder(LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_listview_subroles_selected, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {
        String value = items.get(i);
        GradientDrawable shape = new GradientDrawable();
        // The colour is read on every bind, so a changed event colour appears on the next bind.
        shape.setColor(PreferencesNorralix.getColor(context));
        shape.setCornerRadius(7);
        viewHolder.textView.setBackground(shape);

        String name;
        // The value is trimmed only for this match. For example, " es " shows the R.string.es
        // text, while "fr" or any other value is shown as given, untrimmed.
        switch (value.trim()) {
            case "pt": name = context.getResources().getString(R.string.pt); break;
            case "es": name = context.getResources().getString(R.string.es); break;
            case "en": name = context.getResources().getString(R.string.en); break;
            case "ca": name = context.getResources().getString(R.string.ca); break;
            default: name = value; break;
        }
        viewHolder.textView.setText(name);
    }
}
