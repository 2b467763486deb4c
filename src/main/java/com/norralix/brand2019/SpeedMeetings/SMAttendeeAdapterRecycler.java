/*
 * Binds attendee rows for one session: the name, the company, a photo or an initial-letter circle,
 * and a status icon. The icon depends on the attendee's me and available flags. For an available
 * attendee who is not the user, it also depends on whether MapNorralixActivity.my_meetings holds a
 * meeting in this adapter's session with that attendee. A tap passes the attendee and its avatar
 * view to the listener, and each avatar gets a position-based shared-element transition name.
 */
package com.norralix.brand2019.SpeedMeetings;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norralix.brand2019.CustomView.RoundedBitmap;
import com.norralix.brand2019.MapNorralixActivity;
import com.norralix.brand2019.R;
import com.norralix.brand2019.api.PreferencesNorralix;
import com.norralix.brand2019.model.Attendee;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class SMAttendeeAdapterRecycler extends RecyclerView.Adapter<SMAttendeeAdapterRecycler.MyViewHolder> {

    /**
     * Held by reference, so the count and the rows are read straight from the caller's list, and
     * the caller must notify the adapter after changing it.
     */
    private ArrayList<Attendee> attendeeArrayList;
    private final OnItemClickListener listener;
    private Context mContext;
    private Activity mActivity;
    /**
     * Its id is matched against each meeting's session to decide the status icon.
     */
    private SPSession spSession;

    public class MyViewHolder extends RecyclerView.ViewHolder {

        TextView nameAttendee;
        TextView companyAttendee;
        CircleImageView imageAttendee;
        TextView noImageAttendee;
        ImageView already;
        RelativeLayout relativeLayout;

        public MyViewHolder(View view){
            super(view);

            imageAttendee = (CircleImageView) view.findViewById(R.id.itemImageContactAdapter);
            nameAttendee = (TextView) view.findViewById(R.id.itemNameContactAttendee);
            companyAttendee = (TextView) view.findViewById(R.id.itemCompanyContact);
            already = (ImageView) view.findViewById(R.id.itemMeetingAlready);
            relativeLayout = (RelativeLayout) view.findViewById(R.id.itemAllItem);
            noImageAttendee = (TextView) view.findViewById(R.id.itemNoImageExplore);

        }

        public void bind(final Attendee exhibitor, final OnItemClickListener listener) {
            // Set again on every bind, so a recycled view reports the attendee currently bound to
            // it.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //Normal click
                    listener.onItemClick(exhibitor, imageAttendee);
                }

            });


        }
    }

    @Override
    public SMAttendeeAdapterRecycler.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_listview_attendee, parent, false);

        return new SMAttendeeAdapterRecycler.MyViewHolder(v);
    }

    public interface OnItemClickListener {
        void onItemClick(Attendee item, CircleImageView imageView);
    }

    public SMAttendeeAdapterRecycler(Activity activity, Context context, SPSession spSession, ArrayList<Attendee> attendeeArrayList, final OnItemClickListener listener) {
        this.mContext = context;
        this.mActivity = activity;
        this.attendeeArrayList = attendeeArrayList;
        this.listener = listener;
        this.spSession = spSession;
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {

        holder.bind(attendeeArrayList.get(position), listener);

        Attendee attendee = attendeeArrayList.get(position);

        // First and last names are trimmed separately and joined with one space, so an empty last
        // name leaves a trailing space.
        holder.nameAttendee.setText((attendeeArrayList.get(position).getName(mContext)).trim() + " " + attendeeArrayList.get(position).getLastName(mContext).trim());

        // Both branches set visibility because recycled views keep their previous state.
        if (attendeeArrayList.get(position).getCompany(mContext).equals("")) {
            holder.companyAttendee.setVisibility(View.GONE);
        } else {
            holder.companyAttendee.setVisibility(View.VISIBLE);
            holder.companyAttendee.setText(attendeeArrayList.get(position).getCompany(mContext));
        }
        if (!attendeeArrayList.get(position).getImg(mContext).equals("")) {
            // A non-empty image string is loaded by Picasso with the rounded transform, and the
            // letter placeholder is hidden.
            Picasso.get().load(attendeeArrayList.get(position).getImg(mContext)).transform(new RoundedBitmap.BitmapTransform())
                    .into(holder.imageAttendee);
            holder.noImageAttendee.setVisibility(View.GONE);
            holder.imageAttendee.setVisibility(View.VISIBLE);
        } else {

            holder.noImageAttendee.setVisibility(View.VISIBLE);
            // INVISIBLE keeps the image view's space in the layout.
            holder.imageAttendee.setVisibility(View.INVISIBLE);

            if (!attendeeArrayList.get(position).getName(mContext).equals("")) {
                // charAt(0) uses the untrimmed name, so a leading space would show as a blank
                // letter.
                String firstLetter = String.valueOf(attendeeArrayList.get(position).getName(mContext).charAt(0));
                holder.noImageAttendee.setText(firstLetter);

            } else {
                holder.noImageAttendee.setText("-");
            }

            holder.noImageAttendee.setAlpha(0.7f);

            //Color it with the configured color
            GradientDrawable drawable = (GradientDrawable) holder.noImageAttendee.getBackground();
            drawable.setColor(PreferencesNorralix.getColor(mContext));
            holder.noImageAttendee.setBackground(drawable);

        }


        // Rows whose complete flag is 1 are dimmed to 0.8; every other row is reset to full
        // opacity.
        if (attendee.getComplete() == 1) {
            holder.relativeLayout.setAlpha(0.8f);
        } else {
            holder.relativeLayout.setAlpha(1f);
        }

        holder.already.setVisibility(View.VISIBLE);

        // Priority: the user's own row gets a green check, then an unavailable attendee gets a red
        // dot, and only otherwise are existing meetings checked.
        if (attendee.getMe() == 1) {
            holder.already.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_check));
            holder.already.setColorFilter(mContext.getResources().getColor(R.color.green_scanner));
        } else if (attendee.getAvailable() == 0) {
            holder.already.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_mini_circle));
            holder.already.setColorFilter(mContext.getResources().getColor(R.color.red_scanner));

        } else {
            boolean is_meeting = false;

            // Example: with spSession id 5 and attendee id 12, any meeting with session 5 and user
            // 12 gives a green check. Without one the dot is tinted verde.
            for (SpeedMeeting sp : MapNorralixActivity.my_meetings) {
                if (sp.getSession() == spSession.getId() && sp.getUser() == attendee.getId()) {
                    is_meeting = true;
                }
            }
            if (is_meeting){
                holder.already.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_check));
                holder.already.setColorFilter(mContext.getResources().getColor(R.color.green_scanner));
            }else{
                holder.already.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_mini_circle));
                holder.already.setColorFilter(mContext.getResources().getColor(R.color.verde));
            }

        }



        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Names such as "profile3" are unique per position, and they are only set on API 21
            // and later, where transitions exist.
            holder.imageAttendee.setTransitionName("profile" + (position));
        }


    }

    @Override
    public int getItemCount() {

        return attendeeArrayList.size();
    }
}
