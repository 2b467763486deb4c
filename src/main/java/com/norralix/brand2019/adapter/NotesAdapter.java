/*
 * Fills a ListView with one row per attendee in the given list. Each row shows the full name, the
 * note, the company when it is non-empty, and either a Picasso-loaded photo or a coloured initial.
 * getView reuses the row it is handed when there is one. It sets the visibility of the company,
 * photo and initial views on both branches, so a recycled row never keeps the previous attendee's
 * state.
 */
package com.norralix.brand2019.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norralix.brand2019.CustomView.RoundedBitmap;
import com.norralix.brand2019.R;
import com.norralix.brand2019.api.PreferencesNorralix;
import com.norralix.brand2019.model.Attendee;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

/**
 * ListView adapter for the attendees the user wrote a private note about: photo or initial,
 * name, company and the note.
 */
public class NotesAdapter extends BaseAdapter {

    private Activity activity;
    private ArrayList<Attendee> attendeeArrayList;
    private LayoutInflater inflater;
    /**
     * Layout resource inflated for each new row; it must contain every view id that getView looks
     * up.
     */
    private int item_layout;

    public NotesAdapter(Activity a, ArrayList<Attendee> attendeeArrayList, int item_layout, Context context) {
        activity = a;
        this.attendeeArrayList = attendeeArrayList;
        this.item_layout = item_layout;
        // The inflater is taken from the activity once and used for every row this adapter
        // creates.
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return attendeeArrayList.size();
    }

    @Override
    public Object getItem(int position) {
        return attendeeArrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow list order rather than the attendee.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // Rows are inflated only when the ListView has none to recycle; otherwise the old row is
        // rebound below.
        if (convertView == null)
            view = inflater.inflate(item_layout, parent, false);

        CircleImageView contactImage = view.findViewById(R.id.itemImageContactAdapter);
        TextView contactName = view.findViewById(R.id.itemNameContactAttendee);
        TextView contactCompany = view.findViewById(R.id.itemCompanyContact);
        TextView noImage = view.findViewById(R.id.itemNoImageExplore);
        TextView note = view.findViewById(R.id.itemNoteContact);

        Attendee attendee = attendeeArrayList.get(position);

        // Both parts are trimmed before joining, so "Ana " and " Ruiz" give "Ana Ruiz".
        contactName.setText(attendee.getName(activity).trim() + " " + attendee.getLastName(activity).trim());
        note.setText(attendee.getNote());

        if (attendee.getCompany(activity).equals("")) {
            contactCompany.setVisibility(View.GONE);
        } else {
            contactCompany.setVisibility(View.VISIBLE);
            contactCompany.setText(attendee.getCompany(activity));
        }

        // Without a photo, the first letter of the name stands on a circle in the event colour.
        if (!attendee.getImg(activity).equals("")) {
            Picasso.get().load(attendee.getImg(activity)).transform(new RoundedBitmap.BitmapTransform()).into(contactImage);
            noImage.setVisibility(View.GONE);
            contactImage.setVisibility(View.VISIBLE);
        } else {
            noImage.setVisibility(View.VISIBLE);
            contactImage.setVisibility(View.INVISIBLE);
            // An empty first name shows "-"; otherwise only its first character, e.g. "Marta"
            // gives "M".
            noImage.setText(attendee.getName(activity).equals("") ? "-" : String.valueOf(attendee.getName(activity).charAt(0)));
            noImage.setAlpha(0.7f);
            // The cast needs the layout to give this view a shape (GradientDrawable) background;
            // its fill is recoloured on every bind.
            GradientDrawable drawable = (GradientDrawable) noImage.getBackground();
            drawable.setColor(PreferencesNorralix.getColor(activity));
        }

        return view;
    }
}
