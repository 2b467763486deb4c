/*
 * Binds a list of SpeedMeeting entries for one SPSession into rows of item_listview_speedmeeting.
 * Each row shows a title and a tinted icon. A row click forwards its SpeedMeeting to the
 * OnItemClickListener given to the constructor. Rows for entries 3 and 4 can also carry a count
 * badge, totalled from the shared MapNorralixActivity.meeting_sessions_notis.
 */
package com.norralix.brand2019.SpeedMeetings;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.norralix.brand2019.MapNorralixActivity;
import com.norralix.brand2019.R;

import java.util.ArrayList;

public class SpeedMeetingAdapter extends RecyclerView.Adapter<SpeedMeetingAdapter.MyViewHolder> {

    private Context mContext;
    private ArrayList<SpeedMeeting> speedMeetingArrayList;
    private final OnItemClickListener listener;
    /**
     * Only its id is read. It selects which entries of meeting_sessions_notis count toward a row's
     * badge.
     */
    private SPSession spSession;

    public interface OnItemClickListener {
        void onItemClick(SpeedMeeting item);
    }

    public SpeedMeetingAdapter(Context mContext, SPSession spSession, ArrayList<SpeedMeeting> speedMeetingArrayList, final OnItemClickListener listener){
        this.mContext = mContext;
        this.speedMeetingArrayList = speedMeetingArrayList;
        this.listener = listener;
        this.spSession = spSession;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder{
        TextView title;
        ImageView imageView;
        LinearLayout speedmeetingLayout,sessionLayout, attendeeLayout;
        TextView notification;

        public MyViewHolder(View itemView){
            super(itemView);
            title = itemView.findViewById(R.id.item_speedmeeting_title);
            imageView = itemView.findViewById(R.id.item_speedmeeting_image);
            speedmeetingLayout = itemView.findViewById(R.id.layout_adapter_speedmeting);
            sessionLayout = itemView.findViewById(R.id.layout_adapter_spsession);
            attendeeLayout = itemView.findViewById(R.id.layout_adapter_sp_att);
            notification = itemView.findViewById(R.id.item_sp_noti);
        }

        /**
         * Called on every bind, so a recycled holder's click listener is replaced and always
         * reports the item now at this position.
         */
        public void bind(final SpeedMeeting item, final OnItemClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(item);
                }
            });
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_listview_speedmeeting, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        holder.bind(speedMeetingArrayList.get(position), listener);

        SpeedMeeting speedMeeting = speedMeetingArrayList.get(position);

        // The item layout has three sections. This adapter uses only the speed-meeting section, so
        // the session and attendee sections are hidden on every bind.
        holder.speedmeetingLayout.setVisibility(View.VISIBLE);
        holder.sessionLayout.setVisibility(View.GONE);
        holder.attendeeLayout.setVisibility(View.GONE);

        holder.title.setText(speedMeeting.getTitle());
        holder.imageView.setImageDrawable(speedMeeting.getDrawable());
        // MULTIPLY tints the entry's drawable with blackEventsBox.
        holder.imageView.setColorFilter(ContextCompat.getColor(mContext, R.color.blackEventsBox), PorterDuff.Mode.MULTIPLY);

        // Entries 3 and 4 show a badge with pending manage / feedback notifications of this session
        holder.notification.setVisibility(View.GONE);
        // The badge is hidden before either branch, so a recycled row that last showed a count is
        // cleared. Every notification entry whose id matches spSession adds to the total. For
        // example, two matching entries with notisManage 2 and 1 show "3" on entry 3. A total of 0
        // leaves the badge hidden.
        if (speedMeeting.getId() == 3){
            int total = 0;
            for (SPSession session : MapNorralixActivity.meeting_sessions_notis){
                if (session.getId() == spSession.getId()){
                    total += session.getNotisManage();
                }
            }
            if (total > 0){
                holder.notification.setVisibility(View.VISIBLE);
                holder.notification.setText(total + "");
            }
        } else if (speedMeeting.getId() == 4){
            int total = 0;
            for (SPSession session : MapNorralixActivity.meeting_sessions_notis){
                if (session.getId() == spSession.getId()){
                    total += session.getNotisFeedback();
                }
            }
            if (total > 0){
                holder.notification.setVisibility(View.VISIBLE);
                holder.notification.setText(total + "");
            }
        }


    }

    @Override
    public int getItemCount() {
        // One row per SpeedMeeting in the list given to the constructor.
        return speedMeetingArrayList.size();
    }
}
