/*
 * Shows exhibitor members as rows in one of three layouts, chosen per position by getItemViewType
 * from the member's meeting flag and from whether the meetings list holds one for that member's
 * user id. onCreateViewHolder builds the holder class for that type, and onBindViewHolder casts to
 * it and fills the avatar, name and position, tinting controls with the colour read from
 * preferences. For booked rows it finds the matching SpeedMeeting again and compares its start and
 * end with the server time to choose the cancel, join or feedback control. setMeetings replaces
 * the meetings and redraws every row, since a new booking can change a row's type. All taps go to
 * the one OnItemClickListener.
 */
package com.norralix.brand2019.exhibitor2;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norralix.brand2019.CustomView.RoundedBitmap;
import com.norralix.brand2019.R;
import com.norralix.brand2019.SpeedMeetings.SpeedMeeting;
import com.norralix.brand2019.api.PreferencesApp;
import com.norralix.brand2019.api.PreferencesNorralix;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ExhibitorMembersAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The caller's list itself, not a copy; getItemCount and both view methods read it directly.
     */
    private List<ExhibitorMember> items;
    private Context context;

    private final ExhibitorMembersAdapter.OnItemClickListener listener;
    /**
     * Member callbacks receive the ExhibitorMember of the row; the four meeting callbacks receive
     * the SpeedMeeting matched during onBindViewHolder.
     */
    public interface OnItemClickListener {
        void onItemClick(ExhibitorMember item);
        void onMessageClick(ExhibitorMember item);
        void requestMeeting(ExhibitorMember item);
        void myMeetings(ExhibitorMember item);
        void meetingCancel(SpeedMeeting item);
        void meetingCall(SpeedMeeting item);
        void meetingFeedback(SpeedMeeting item);
        void meetingDetail(SpeedMeeting item);
    }

    /**
     * Starts empty, so until setMeetings runs no member can match a meeting and members with a
     * meeting flag of 1 show as type 2.
     */
    private List<SpeedMeeting> meetings = new ArrayList<>();

    /**
     * Copies into a fresh list so later changes to the argument do not alter rows;
     * notifyDataSetChanged makes every row ask for its type again, which can move a member from
     * type 2 to type 3.
     */
    void setMeetings(ArrayList<SpeedMeeting> speedMeetings){

        this.meetings = new ArrayList<>();
        this.meetings.addAll(speedMeetings);
        this.notifyDataSetChanged();

    }

    public ExhibitorMembersAdapter(List<ExhibitorMember> items, Context context, final ExhibitorMembersAdapter.OnItemClickListener listener) {
        this.items = items;
        this.context = context;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    // 1: plain member, 2: member open to meetings, 3: member with a meeting already booked
    @Override
    public int getItemViewType(int position) {

        ExhibitorMember item = items.get(position);

        // Only a flag of exactly 1 checks the meetings list; any other value yields type 1 without
        // parsing the user id.
        if(item.getMeeting() == 1){

            for(SpeedMeeting item2 : meetings){

                // The member's user id is text parsed as an int, so a non-numeric id throws
                // NumberFormatException; e.g. "42" matches a meeting whose getUser() is 42, and
                // the first match returns 3.
                if(item2.getUser() == Integer.parseInt(item.getUser())){

                    return 3;

                }

            }

            return 2;

        }else{

            return 1;

        }



    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup,  int itemType) {

        RecyclerView.ViewHolder vh;

        // All three layouts are inflated on every call, and only the one matching itemType goes
        // into a holder.
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_listview_members, viewGroup, false);
        View v2 = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_listview_members_request_meeting, viewGroup, false);
        View v3 = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_listview_members_meeting, viewGroup, false);

        // Any type other than 2 or 3 falls back to the plain holder, which covers type 1.
        if(itemType == 2){
            vh = new ExhibitorMembersAdapter.MemberRequestMeetingViewHolder(v2);
        }else if(itemType == 3){
            vh = new ExhibitorMembersAdapter.MemberMeetingViewHolder(v3);
        }else{
            vh = new ExhibitorMembersAdapter.MemberViewHolder(v);
        }

        return vh;

    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, int i) {
        final ExhibitorMember item = items.get(i);

        // Each cast below holds because onCreateViewHolder built this holder class for the same
        // type value.
        if(viewHolder.getItemViewType() == 1){

            ExhibitorMembersAdapter.MemberViewHolder viewHolder2 = (ExhibitorMembersAdapter.MemberViewHolder) viewHolder;

            viewHolder2.bind(item, listener);

            // Both visibilities are set in each branch because a recycled holder may still carry
            // the state of another member; an empty image URL shows the name's first character
            // instead, e.g. a name starting with "M" shows "M".
            if(!item.getImage().equals("")){

                Picasso.get().load(item.getImage()).transform(new RoundedBitmap.BitmapTransform()).into(viewHolder2.image);

                viewHolder2.no_image.setVisibility(View.GONE);
                viewHolder2.image.setVisibility(View.VISIBLE);


            }else{

                viewHolder2.no_image.setVisibility(View.VISIBLE);
                viewHolder2.image.setVisibility(View.GONE);

                if(!item.getName().equals("")){

                    String firstLetter = String.valueOf(item.getName().charAt(0));
                    viewHolder2.no_image.setText(firstLetter);

                }else{
                    // An empty name shows "-", since charAt(0) on an empty string would throw.
                    viewHolder2.no_image.setText("-");
                }

                viewHolder2.no_image.setAlpha((float) 0.7);

                // The layout's background for the initial must be a GradientDrawable, or this cast
                // throws ClassCastException; only its fill colour changes.
                GradientDrawable shapeDrawable = (GradientDrawable) viewHolder2.no_image.getBackground();
                shapeDrawable.setColor(PreferencesNorralix.getColor(context));
                viewHolder2.no_image.setBackground(shapeDrawable);


            }

            viewHolder2.name.setText(item.getName());
            viewHolder2.position.setText(item.getPosition());

            // Hidden when empty and shown otherwise, so a reused row never keeps another member's
            // visibility.
            if(item.getPosition().equals("")){
                viewHolder2.position.setVisibility(View.GONE);
            }else{
                viewHolder2.position.setVisibility(View.VISIBLE);
            }

            // A new outline is built on each bind: radius 10, stroke width 2 in the preference
            // colour, no fill.
            GradientDrawable shapeDrawable = new GradientDrawable();
            shapeDrawable.setCornerRadius(10);
            shapeDrawable.setStroke(2, PreferencesNorralix.getColor(context));

            viewHolder2.chat_layout.setBackground(shapeDrawable);
            viewHolder2.chat_image.setColorFilter(PreferencesNorralix.getColor(context));


        }else if(viewHolder.getItemViewType() == 2){

            ExhibitorMembersAdapter.MemberRequestMeetingViewHolder viewHolder2 = (ExhibitorMembersAdapter.MemberRequestMeetingViewHolder) viewHolder;

            viewHolder2.bind(item, listener);

            if(!item.getImage().equals("")){

                // Same avatar and initial logic as the plain row.
                Picasso.get().load(item.getImage()).transform(new RoundedBitmap.BitmapTransform()).into(viewHolder2.image);

                viewHolder2.no_image.setVisibility(View.GONE);
                viewHolder2.image.setVisibility(View.VISIBLE);


            }else{

                viewHolder2.no_image.setVisibility(View.VISIBLE);
                viewHolder2.image.setVisibility(View.GONE);

                if(!item.getName().equals("")){

                    String firstLetter = String.valueOf(item.getName().charAt(0));
                    viewHolder2.no_image.setText(firstLetter);

                }else{
                    viewHolder2.no_image.setText("-");
                }

                viewHolder2.no_image.setAlpha((float) 0.7);

                GradientDrawable shapeDrawable = (GradientDrawable) viewHolder2.no_image.getBackground();
                shapeDrawable.setColor(PreferencesNorralix.getColor(context));
                viewHolder2.no_image.setBackground(shapeDrawable);


            }

            viewHolder2.name.setText(item.getName());
            viewHolder2.position.setText(item.getPosition());

            if(item.getPosition().equals("")){
                viewHolder2.position.setVisibility(View.GONE);
            }else{
                viewHolder2.position.setVisibility(View.VISIBLE);
            }

            // The message button gets a white fill with a coloured border; the second drawable,
            // solid in the preference colour, backs both the request button layout and the
            // my-meetings button.
            GradientDrawable shapeDrawable = new GradientDrawable();
            shapeDrawable.setStroke(2, PreferencesNorralix.getColor(context));
            shapeDrawable.setCornerRadius(3);
            shapeDrawable.setColor(Color.WHITE);

            viewHolder2.send_message_layout.setBackground(shapeDrawable);
            viewHolder2.send_message.setTextColor(PreferencesNorralix.getColor(context));

            GradientDrawable shapeDrawable2 = new GradientDrawable();
            shapeDrawable2.setStroke(2, PreferencesNorralix.getColor(context));
            shapeDrawable2.setCornerRadius(3);
            shapeDrawable2.setColor(PreferencesNorralix.getColor(context));

            viewHolder2.request_meeting_layout.setBackground(shapeDrawable2);
            viewHolder2.request_meeting.setTextColor(Color.WHITE);

            viewHolder2.my_meetings.setBackground(shapeDrawable2);
            viewHolder2.my_meetings.setTextColor(Color.WHITE);

            // The current user sees a link to their own meetings instead of message/request buttons
            if(item.getUser().equals(PreferencesNorralix.getId(context))){

                viewHolder2.send_message_layout.setVisibility(View.GONE);
                viewHolder2.request_meeting_layout.setVisibility(View.GONE);
                viewHolder2.my_meetings.setVisibility(View.VISIBLE);

            }else{

                viewHolder2.send_message_layout.setVisibility(View.VISIBLE);
                viewHolder2.request_meeting_layout.setVisibility(View.VISIBLE);
                viewHolder2.my_meetings.setVisibility(View.GONE);

            }

        }else if(viewHolder.getItemViewType() == 3){

            ExhibitorMembersAdapter.MemberMeetingViewHolder viewHolder2 = (ExhibitorMembersAdapter.MemberMeetingViewHolder) viewHolder;

            viewHolder2.bind(item, listener);

            // An empty SpeedMeeting is the default if no match is found; the loop does not stop,
            // so with several meetings for one user the last one wins, while getItemViewType stops
            // at the first.
            SpeedMeeting speedMeeting = new SpeedMeeting();

            for(SpeedMeeting item2 : meetings){

                if(item2.getUser() == Integer.parseInt(item.getUser())){

                    speedMeeting = item2;

                }

            }

            // Copied into a final local because the anonymous listeners below must capture an
            // effectively final value.
            final SpeedMeeting finalSpeedMeeting = speedMeeting;

            // Set on every bind, not in the holder's bind, so each button reports the meeting of
            // the member now shown.
            viewHolder2.my_meeting_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.meetingCancel(finalSpeedMeeting);
                }
            });

            viewHolder2.my_meeting_call.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.meetingCall(finalSpeedMeeting);
                }
            });

            viewHolder2.my_meeting_feedback.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.meetingFeedback(finalSpeedMeeting);
                }
            });

            viewHolder2.my_meeting_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.meetingDetail(finalSpeedMeeting);
                }
            });

            if(!item.getImage().equals("")){

                Picasso.get().load(item.getImage()).transform(new RoundedBitmap.BitmapTransform()).into(viewHolder2.image);

                viewHolder2.no_image.setVisibility(View.GONE);
                viewHolder2.image.setVisibility(View.VISIBLE);


            }else{

                viewHolder2.no_image.setVisibility(View.VISIBLE);
                viewHolder2.image.setVisibility(View.GONE);

                if(!item.getName().equals("")){

                    String firstLetter = String.valueOf(item.getName().charAt(0));
                    viewHolder2.no_image.setText(firstLetter);

                }else{
                    viewHolder2.no_image.setText("-");
                }

                viewHolder2.no_image.setAlpha((float) 0.7);

                GradientDrawable shapeDrawable = (GradientDrawable) viewHolder2.no_image.getBackground();
                shapeDrawable.setColor(PreferencesNorralix.getColor(context));
                viewHolder2.no_image.setBackground(shapeDrawable);


            }

            viewHolder2.name.setText(item.getName());
            viewHolder2.position.setText(item.getPosition());

            if(item.getPosition().equals("")){
                viewHolder2.position.setVisibility(View.GONE);
            }else{
                viewHolder2.position.setVisibility(View.VISIBLE);
            }

            // Solid button in the preference colour with white text, unlike the outlined message
            // button in type 2 rows.
            GradientDrawable shapeDrawable = new GradientDrawable();
            shapeDrawable.setStroke(2, PreferencesNorralix.getColor(context));
            shapeDrawable.setCornerRadius(3);
            shapeDrawable.setColor(PreferencesNorralix.getColor(context));

            viewHolder2.send_message.setBackground(shapeDrawable);
            viewHolder2.send_message.setTextColor(Color.WHITE);

            // All four status controls are hidden first; the time check below then shows exactly
            // one of cancel, join, feedback or feedback-done, so no state is left over from
            // recycling.
            viewHolder2.my_meeting_call.setVisibility(View.GONE);
            viewHolder2.my_meeting_cancel.setVisibility(View.GONE);
            viewHolder2.my_meeting_feedback.setVisibility(View.GONE);
            viewHolder2.my_meeting_feedback_done.setVisibility(View.GONE);

            // Both strings have the form "yyyy-MM-dd HH:mm:ss" built from the local date and time;
            // if either does not parse, the catch below shows only cancel.
            String end = finalSpeedMeeting.getDateLocal(context) + " " + finalSpeedMeeting.getTimeEndLocal(context);
            String start = finalSpeedMeeting.getDateLocal(context) + " " + finalSpeedMeeting.getTimeStartLocal(context);

            // Past meetings offer feedback, future ones can be cancelled, ongoing ones can be joined
            DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            try {
                Date date = dateFormat.parse(end);
                Date date2 = dateFormat.parse(start);
                // Compared against the server time, not the device clock; e.g. for a meeting from
                // 10:00 to 10:15, 10:20 takes the feedback path, 09:50 shows cancel and 10:05
                // shows join.
                Date date3 = PreferencesApp.getServerDateDate(context);

                // after and before are strict, so a server time exactly at the start or end falls
                // into the final join branch.
                if(date3.after(date)){

                    viewHolder2.my_meeting_cancel_2.setVisibility(View.GONE);

                    // A feedback value of 0 offers the feedback button; otherwise the done label
                    // reads meeting_not_completed when getFeedback_done() is 0 and complete_check
                    // for any other value.
                    if(finalSpeedMeeting.getFeedback() == 0){

                        viewHolder2.my_meeting_feedback.setVisibility(View.VISIBLE);

                    }else{

                        viewHolder2.my_meeting_feedback_done.setVisibility(View.VISIBLE);

                        if(finalSpeedMeeting.getFeedback_done() == 0){

                            viewHolder2.my_meeting_feedback_done.setText(context.getString(R.string.meeting_not_completed));
                        }else{
                            viewHolder2.my_meeting_feedback_done.setText(context.getString(R.string.complete_check));
                        }


                    }

                }else if(date3.before(date2)){

                    viewHolder2.my_meeting_cancel.setVisibility(View.VISIBLE);

                }else{
                    viewHolder2.my_meeting_call.setVisibility(View.VISIBLE);
                    viewHolder2.my_meeting_cancel_2.setVisibility(View.GONE);
                }

            } catch (ParseException e) {
                e.printStackTrace();

                // With unparseable times only the cancel control is offered.
                viewHolder2.my_meeting_cancel.setVisibility(View.VISIBLE);
            }

            viewHolder2.my_meeting_layout.setVisibility(View.VISIBLE);

            // Seconds are dropped, e.g. "10:00:00" becomes "10:00"; each time needs at least one
            // colon or index 1 throws.
            String[] hour_splits = finalSpeedMeeting.getTimeStartLocal(context).split(":");
            String start_hour = hour_splits[0] + ":" + hour_splits[1];
            String[] hour_splits2 = finalSpeedMeeting.getTimeEndLocal(context).split(":");
            String end_hour = hour_splits2[0] + ":" + hour_splits2[1];

            // The second check overwrites this text: equal start and end, e.g. both "10:00", show
            // only "10:00".
            viewHolder2.my_meeting_hour.setText(start_hour + " - " + end_hour);

            if(!start_hour.equals(end_hour)){
                viewHolder2.my_meeting_hour.setText(start_hour + " - " + end_hour);
            }else{
                viewHolder2.my_meeting_hour.setText(start_hour);
            }

            // Cleared first so that if parsing throws below, a recycled row shows nothing instead
            // of another meeting's date.
            viewHolder2.my_meeting_date.setText("");

            try {
                String fecha = finalSpeedMeeting.getDateLocal(context);
                Date date2 = new SimpleDateFormat("yyyy-MM-dd").parse(fecha);
                // "EEEE" gives the weekday name in the default locale; the first letter is
                // upper-cased for locales that write weekday names in lowercase.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("EEEE");
                String day = simpleDateFormat.format(date2);
                day = day.substring(0, 1).toUpperCase() + day.substring(1);
                simpleDateFormat = new SimpleDateFormat("MMMM");
                String month = simpleDateFormat.format(date2);

                // The day number is the third dash-separated part of the raw date, so its leading
                // zero stays, e.g. "05"; Spanish gets weekday, "05", "de", month, and other
                // languages get weekday, "05", month.
                if (Locale.getDefault().getLanguage().equals("es")) {
                    String[] arrayDate = finalSpeedMeeting.getDateLocal(context).split("-");
                    viewHolder2.my_meeting_date.setText(day + " " + arrayDate[2] + " de " + month);
                } else {
                    String[] arrayDate = finalSpeedMeeting.getDateLocal(context).split("-");
                    viewHolder2.my_meeting_date.setText(day + " " + arrayDate[2] + " " + month);
                }
            } catch (ParseException e2) {
                e2.printStackTrace();
            }

        }


    }

    /**
     * Holder for type 1 rows; its ids come from item_listview_members.
     */
    public class MemberViewHolder extends RecyclerView.ViewHolder {
        public TextView name;
        public TextView position;
        public TextView no_image;
        public RelativeLayout chat_layout;
        public ImageView chat_image;
        public CircleImageView image;


        public MemberViewHolder(View v) {
            super(v);

            name = v.findViewById(R.id.member_name);
            position = v.findViewById(R.id.member_position);
            no_image = v.findViewById(R.id.member_no_image);
            chat_layout = v.findViewById(R.id.member_chat_layout);
            chat_image = v.findViewById(R.id.member_chat_image);
            image = v.findViewById(R.id.member_image);
        }

        /**
         * A row tap reports the member; the chat layout reports a message request for the same
         * member.
         */
        public void bind(final ExhibitorMember item, final ExhibitorMembersAdapter.OnItemClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(item);
                }
            });
            chat_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onMessageClick(item);
                }
            });
        }
    }

    /**
     * Holder for type 2 rows; onBindViewHolder decides whether the message and request layouts or
     * the my-meetings button is shown.
     */
    public class MemberRequestMeetingViewHolder extends RecyclerView.ViewHolder {
        public TextView name;
        public TextView position;
        public TextView no_image;
        public TextView send_message;
        public CircleImageView image;
        public TextView request_meeting;
        public TextView my_meetings;
        public RelativeLayout send_message_layout;
        public RelativeLayout request_meeting_layout;


        public MemberRequestMeetingViewHolder(View v) {
            super(v);

            name = v.findViewById(R.id.member_name);
            position = v.findViewById(R.id.member_position);
            no_image = v.findViewById(R.id.member_no_image);
            send_message = v.findViewById(R.id.exhibitor_member_send_message);
            image = v.findViewById(R.id.member_image);
            send_message_layout = v.findViewById(R.id.exhibitor_member_send_message_layout);
            request_meeting = v.findViewById(R.id.exhibitor_member_request_meeting);
            request_meeting_layout = v.findViewById(R.id.exhibitor_member_request_meeting_layout);
            my_meetings = v.findViewById(R.id.exhibitor_member_my_meetings);

        }

        /**
         * Wires all four member callbacks; only the controls visible for the row can actually be
         * tapped.
         */
        public void bind(final ExhibitorMember item, final ExhibitorMembersAdapter.OnItemClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(item);
                }
            });
            send_message.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onMessageClick(item);
                }
            });
            request_meeting.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.requestMeeting(item);
                }
            });
            my_meetings.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.myMeetings(item);
                }
            });
        }
    }

    /**
     * Holder for type 3 rows; the meeting buttons are wired in onBindViewHolder because they need
     * the matched SpeedMeeting, which the holder does not receive.
     */
    public class MemberMeetingViewHolder extends RecyclerView.ViewHolder {
        public TextView name;
        public TextView position;
        public TextView no_image;
        public TextView send_message;
        public CircleImageView image;
        public TextView my_meeting_header;
        public TextView my_meeting_date;
        public TextView my_meeting_hour;
        public TextView my_meeting_cancel;
        public TextView my_meeting_call;
        public TextView my_meeting_feedback;
        public TextView my_meeting_cancel_2;
        public TextView my_meeting_feedback_done;
        public LinearLayout my_meeting_layout;
        public LinearLayout networking_layout;

        public MemberMeetingViewHolder(View v) {
            super(v);

            name = v.findViewById(R.id.member_name);
            position = v.findViewById(R.id.member_position);
            no_image = v.findViewById(R.id.member_no_image);
            send_message = v.findViewById(R.id.exhibitor_member_send_message);
            image = v.findViewById(R.id.member_image);
            my_meeting_feedback = v.findViewById(R.id.exhibitor_my_meeting_feedback);
            my_meeting_feedback_done = v.findViewById(R.id.exhibitor_my_meeting_feedback_done);
            my_meeting_cancel = v.findViewById(R.id.exhibitor_my_meeting_cancel);
            my_meeting_cancel_2 = v.findViewById(R.id.exhibitor_my_meeting_cancel_2);
            my_meeting_call = v.findViewById(R.id.exhibitor_my_meeting_call);
            my_meeting_header = v.findViewById(R.id.exhibitor_my_meeting_header);
            my_meeting_date = v.findViewById(R.id.exhibitor_my_meeting_date);
            my_meeting_hour = v.findViewById(R.id.exhibitor_my_meeting_hour);
            my_meeting_layout = v.findViewById(R.id.exhibitor_my_meeting_layout);
            networking_layout = v.findViewById(R.id.exhibitor_networking_layout);

        }

        /**
         * Wires only the row tap and the message button; the meeting controls get their listeners
         * on each bind.
         */
        public void bind(final ExhibitorMember item, final ExhibitorMembersAdapter.OnItemClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(item);
                }
            });
            send_message.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onMessageClick(item);
                }
            });
        }
    }

}
