/*
 * Shows a list of SPSession items as RecyclerView rows, each inflated from one shared layout where
 * only the session section is visible. Rows whose closed flag is 1 are dimmed and ignore taps,
 * while other rows pass taps to the listener given to the constructor. When show_notis is true,
 * each row shows a badge with the summed manage and feedback counts of the entries in the static
 * MapNorralixActivity.meeting_sessions_notis list that share the session's id.
 */
package com.norralix.brand2019.SpeedMeetings;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.norralix.brand2019.MapNorralixActivity;
import com.norralix.brand2019.R;

import java.util.ArrayList;

public class SPSessionAdapter extends RecyclerView.Adapter<SPSessionAdapter.MyViewHolder>{

    private Context mContext;
    private ArrayList<SPSession> sessionArrayList;
    private final OnItemClickListener listener;

    /**
     * Set once in the constructor and applied to every row: when false, no badge is counted or
     * shown.
     */
    boolean show_notis;

    public SPSessionAdapter(Context context, ArrayList<SPSession> sessionArrayList, boolean show_notis, final OnItemClickListener listener){
        this.mContext = context;
        this.sessionArrayList = sessionArrayList;
        this.listener = listener;
        this.show_notis = show_notis;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder{

        TextView title, notis;
        LinearLayout speedmeetingLayout, sessionLayout, attendeeLayout;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);

            title = itemView.findViewById(R.id.item_spsession_title);
            speedmeetingLayout = itemView.findViewById(R.id.layout_adapter_speedmeting);
            sessionLayout = itemView.findViewById(R.id.layout_adapter_spsession);
            attendeeLayout = itemView.findViewById(R.id.layout_adapter_sp_att);
            notis = itemView.findViewById(R.id.item_sp_noti_2);

        }

        public void bind(final SPSession spSession, final OnItemClickListener listener) {

            // Holders are recycled, so both branches reset alpha and the click listener. Without
            // this, a reused row could keep the dimming of a closed session or the tap handler of
            // an earlier one.
            if(spSession.getClosed() == 1){
                itemView.setAlpha(0.7f);
                itemView.setOnClickListener(null);
            }else{
                itemView.setAlpha(1f);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onItemClick(spSession);
                    }
                });
            }

        }
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_listview_speedmeeting, parent, false);

        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {

        holder.bind(sessionArrayList.get(position), listener);

        SPSession spSession = sessionArrayList.get(position);

        // The row layout holds three sections, and this adapter only uses the session one, so the
        // other two are hidden on every bind.
        holder.speedmeetingLayout.setVisibility(View.GONE);
        holder.sessionLayout.setVisibility(View.VISIBLE);
        holder.attendeeLayout.setVisibility(View.GONE);

        holder.title.setText(spSession.getName());

        if(show_notis){

            int notisCount = 0;
            // Every entry with a matching id adds to the total, so repeated ids are summed. For
            // example, entries with manage 2 and feedback 1, and manage 0 and feedback 3, give 6.
            for(SPSession sp : MapNorralixActivity.meeting_sessions_notis){
                if(sp.getId() == spSession.getId()){
                    notisCount = notisCount + sp.getNotisManage() + sp.getNotisFeedback();
                }
            }

            // A total of zero hides the badge, and a recycled row must also hide a badge left from
            // an earlier bind.
            if(notisCount > 0) {
                holder.notis.setVisibility(View.VISIBLE);
                // Concatenating with an empty string turns the count into text, because
                // TextView.setText with a bare int treats it as a resource id.
                holder.notis.setText("" + notisCount);
            }else{
                holder.notis.setVisibility(View.GONE);
            }

        }else{
            holder.notis.setVisibility(View.GONE);
        }

    }

    @Override
    public int getItemCount() {
        return sessionArrayList.size();
    }

    public interface OnItemClickListener {
        void onItemClick(SPSession spSession);
    }
}
