/*
 * Supplies attendee rows to an AdapterView from a caller-chosen layout, showing full name,
 * company, and either a rounded photo loaded by Picasso or a tinted initial-letter placeholder.
 * getView reuses convertView when one is given and sets every field and visibility again, since a
 * reused view keeps the state of the attendee it showed before.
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

public class AttendeeAdapter extends BaseAdapter {

    private Activity activity;
    private ArrayList<Attendee> attendeeArrayList;
    private LayoutInflater inflater;
    /**
     * Layout resource for each row; it must contain the four view ids looked up in getView, and
     * the placeholder's background must be a GradientDrawable.
     */
    private int item_layout;

    public AttendeeAdapter(Activity a, ArrayList<Attendee> attendeeArrayList, int item_layout, Context context) {
        activity = a;
        this.attendeeArrayList = attendeeArrayList;
        this.item_layout = item_layout;

        inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
        // The position doubles as the id, so ids change whenever the list changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        View view = convertView;
        // Inflated with a null parent, so the root layout parameters of item_layout are not
        // applied during inflation.
        if (convertView == null)
            view = inflater.inflate(item_layout, null);

        CircleImageView contactImage = (CircleImageView) view.findViewById(R.id.itemImageContactAdapter);
        TextView contactName = (TextView) view.findViewById(R.id.itemNameContactAttendee);
        TextView contactCompany = (TextView) view.findViewById(R.id.itemCompanyContact);
        TextView noImage = (TextView) view.findViewById(R.id.itemNoImageExplore);

        contactName.setText(attendeeArrayList.get(position).getName(activity).trim() + " " + attendeeArrayList.get(position).getLastName(activity).trim());

        // An empty company removes the line with GONE; a non-empty one must show it again, because
        // a reused view may have it hidden.
        if (attendeeArrayList.get(position).getCompany(activity).equals("") == true) {
            contactCompany.setVisibility(View.GONE);
        } else {
            contactCompany.setVisibility(View.VISIBLE);
            contactCompany.setText(attendeeArrayList.get(position).getCompany(activity));
        }

        // With an image URL, Picasso loads it through RoundedBitmap.BitmapTransform and the
        // placeholder is hidden; otherwise the photo becomes INVISIBLE, keeping its space, and the
        // placeholder shows the name's first character, e.g. "Marta" gives "M", or "-" for an
        // empty name.
        if (attendeeArrayList.get(position).getImg(activity).equals("") == false) {
            Picasso.get().load(attendeeArrayList.get(position).getImg(activity)).transform(new RoundedBitmap.BitmapTransform()).into(contactImage);
            noImage.setVisibility(View.GONE);
            contactImage.setVisibility(View.VISIBLE);
        } else {
            noImage.setVisibility(View.VISIBLE);
            contactImage.setVisibility(View.INVISIBLE);

            if (!attendeeArrayList.get(position).getName(activity).equals("")) {
                char firstCharacter = attendeeArrayList.get(position).getName(activity).charAt(0);
                noImage.setText(String.valueOf(firstCharacter));
            } else {
                noImage.setText("-");
            }
            noImage.setAlpha((float) 0.70);
            // The cast fails unless the layout gives the placeholder a GradientDrawable
            // background; that drawable is recoloured with the theme colour from preferences.
            GradientDrawable drawable = (GradientDrawable) noImage.getBackground();
            drawable.setColor(PreferencesNorralix.getColor(activity));
            noImage.setBackground(drawable);
        }

        return view;
    }
}
