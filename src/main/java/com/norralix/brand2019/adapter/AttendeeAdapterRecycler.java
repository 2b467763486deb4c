/*
 * Binds attendees to RecyclerView rows, using a phone layout or a wider tablet layout chosen by
 * PreferencesApp.isTablet. Both layouts show name, company, and a rounded photo or an
 * initial-letter placeholder. The tablet row adds a position line, a coloured tag taken from the
 * attendee's main join value, and a message button. Row taps pass the attendee and its image view
 * to the caller. On API 21 and later the image also gets a per-position transition name.
 */
package com.norralix.brand2019.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norralix.brand2019.CustomView.RoundedBitmap;
import com.norralix.brand2019.DynamicJoin.JoinMain;
import com.norralix.brand2019.R;
import com.norralix.brand2019.api.PreferencesApp;
import com.norralix.brand2019.api.PreferencesNorralix;
import com.norralix.brand2019.model.Attendee;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class AttendeeAdapterRecycler extends RecyclerView.Adapter<AttendeeAdapterRecycler.MyViewHolder> {

    private ArrayList<Attendee> attendeeArrayList;
    private Context mContext;
    private final OnItemClickListener listener;

    public AttendeeAdapterRecycler(Context mContext, ArrayList<Attendee> attendeeArrayList, final OnItemClickListener listener) {
        this.mContext = mContext;
        this.attendeeArrayList = attendeeArrayList;
        this.listener = listener;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        CircleImageView imageAttendee;
        /**
         * positionAttendee, tagAttendee and messageAttendee are looked up only on tablets and stay
         * null on phones, so every use of them sits behind the same isTablet check.
         */
        TextView nameAttendee, companyAttendee, positionAttendee, tagAttendee, noImageAttendee;
        LinearLayout messageAttendee;

        public MyViewHolder(View view) {
            super(view);
            imageAttendee = (CircleImageView) view.findViewById(R.id.itemImageContactAdapter);
            nameAttendee = (TextView) view.findViewById(R.id.itemNameContactAttendee);
            companyAttendee = (TextView) view.findViewById(R.id.itemCompanyContact);
            noImageAttendee = (TextView) view.findViewById(R.id.itemNoImageExplore);
            if (PreferencesApp.isTablet(mContext) == true) {
                positionAttendee = (TextView) view.findViewById(R.id.itemPositionContact);
                tagAttendee = (TextView) view.findViewById(R.id.itemTagContact);
                messageAttendee = (LinearLayout) view.findViewById(R.id.itemMessageContact);
            }
        }

        /**
         * Sends the image view along with the attendee; that view carries the transition name set
         * in onBindViewHolder.
         */
        public void bind(final Attendee attendee, final OnItemClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(attendee, imageAttendee);
                }
            });
        }
    }

    /**
     * openMessageAttendee fires only from the tablet message button.
     */
    public interface OnItemClickListener {
        void onItemClick(Attendee item, CircleImageView image);

        void openMessageAttendee(Attendee item);
    }

    @Override
    public AttendeeAdapterRecycler.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView;

        if (PreferencesApp.isTablet(mContext) == true) {
            itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_listview_attendee_tablet, parent, false);
        } else {
            itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_listview_attendee, parent, false);
        }

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final AttendeeAdapterRecycler.MyViewHolder holder, int position) {
        final Attendee attendee = attendeeArrayList.get(position);
        holder.bind(attendee, listener);

        holder.nameAttendee.setText(attendeeArrayList.get(position).getName(mContext).trim() + " " + attendeeArrayList.get(position).getLastName(mContext).trim());

        // The message button starts visible, and any of three checks can hide it: the attendee's
        // id equals the stored PreferencesNorralix id parsed as an integer, message permission is
        // off, or networking is 2 on either the attendee or the global setting. INVISIBLE keeps
        // the button's space in the row.
        if (PreferencesApp.isTablet(mContext) == true) {
            holder.messageAttendee.setVisibility(View.VISIBLE);
            if (attendeeArrayList.get(position).getId() == Integer.valueOf(PreferencesNorralix.getId(mContext))) {
                holder.messageAttendee.setVisibility(View.INVISIBLE);
            }

            if (!PreferencesNorralix.getPermsMessages(mContext)) {
                holder.messageAttendee.setVisibility(View.INVISIBLE);
            }

            if (attendee.getNetworking() == 2 || PreferencesNorralix.getNetworkingActivated(mContext) == 2) {
                holder.messageAttendee.setVisibility(View.INVISIBLE);
            }

            // The click listener is attached only when every check let the button stay visible.
            if (holder.messageAttendee.getVisibility() == View.VISIBLE) {
                holder.messageAttendee.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        listener.openMessageAttendee(attendee);
                    }
                });
            }

            if (attendeeArrayList.get(position).getPosition(mContext).equals("")) {
                holder.positionAttendee.setVisibility(View.INVISIBLE);
            } else {
                holder.positionAttendee.setVisibility(View.VISIBLE);
                holder.positionAttendee.setText(attendeeArrayList.get(position).getPosition(mContext));
            }

            // Hidden first, so a reused row drops an earlier tag; it is shown again only when
            // getMain returns non-null with a non-empty value.
            holder.tagAttendee.setVisibility(View.INVISIBLE);
            JoinMain main = attendeeArrayList.get(position).getMain(mContext);
            if (main != null) {
                if (!main.getValue().equals("")) {
                    holder.tagAttendee.setVisibility(View.VISIBLE);
                    holder.tagAttendee.setText(main.getValue());

                    GradientDrawable gradientDrawable = new GradientDrawable();
                    // An empty colour falls back to the theme colour; otherwise Color.parseColor
                    // reads the string and throws IllegalArgumentException if it cannot parse it.
                    // The radius of 50 is in pixels.
                    if (main.getColor().equals(""))
                        gradientDrawable.setColor(PreferencesNorralix.getColor(mContext));
                    else
                        gradientDrawable.setColor(Color.parseColor(main.getColor()));
                    gradientDrawable.setCornerRadius(50);
                    holder.tagAttendee.setBackground(gradientDrawable);
                    holder.tagAttendee.setTextColor(mContext.getResources().getColor(R.color.white));
                }

            }


        }

        // Without a company, phones remove the line (GONE) while tablets hide it but keep its
        // space (INVISIBLE).
        if (attendeeArrayList.get(position).getCompany(mContext).equals("") == true) {
            holder.companyAttendee.setVisibility(View.GONE);
            if (PreferencesApp.isTablet(mContext) == true) {
                holder.companyAttendee.setVisibility(View.INVISIBLE);
            }
        } else {
            holder.companyAttendee.setVisibility(View.VISIBLE);
            holder.companyAttendee.setText(attendeeArrayList.get(position).getCompany(mContext));
        }

        // Same photo rule as the list adapter: with a URL, Picasso loads a rounded image;
        // otherwise the placeholder shows the first letter, or "-" for an empty name, on a
        // theme-coloured background that must be a GradientDrawable for the cast.
        if (attendeeArrayList.get(position).getImg(mContext).equals("") == false) {
            Picasso.get().load(attendeeArrayList.get(position).getImg(mContext)).transform(new RoundedBitmap.BitmapTransform()).into(holder.imageAttendee);
            holder.noImageAttendee.setVisibility(View.GONE);
            holder.imageAttendee.setVisibility(View.VISIBLE);
        } else {
            holder.noImageAttendee.setVisibility(View.VISIBLE);
            holder.imageAttendee.setVisibility(View.INVISIBLE);

            String text = "-";
            if (!attendeeArrayList.get(position).getName(mContext).equals("")) {
                char c_firstLetter = attendeeArrayList.get(position).getName(mContext).charAt(0);
                String firstLetter = String.valueOf(c_firstLetter);
                text = firstLetter;
            }
            holder.noImageAttendee.setText(text);
            holder.noImageAttendee.setAlpha((float) 0.70);
            GradientDrawable gradientDrawable = (GradientDrawable) holder.noImageAttendee.getBackground();
            gradientDrawable.setColor(PreferencesNorralix.getColor(mContext));
            holder.noImageAttendee.setBackground(gradientDrawable);

            // Tablets use GONE instead of INVISIBLE for the missing photo, so it takes no space
            // there.
            if (PreferencesApp.isTablet(mContext) == true) {
                holder.imageAttendee.setVisibility(View.GONE);
            }
        }

        // Names such as "profile3" are unique per position, and setTransitionName exists only from
        // API 21.
        if (Build.VERSION.SDK_INT >= 21) {
            holder.imageAttendee.setTransitionName("profile" + position);
        }
    }

    @Override
    public int getItemCount() {
        return attendeeArrayList.size();
    }
}
