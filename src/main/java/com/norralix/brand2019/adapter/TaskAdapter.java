/*
 * Lists Task items with a title, a points score and a tick icon, and forwards taps to the caller's
 * OnItemClickListener. The module value given to the constructor changes only how the score of a
 * finished task is written. PreferencesNorralix supplies the tint for both the score text and the
 * icon.
 */
package com.norralix.brand2019.adapter;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norralix.brand2019.R;
import com.norralix.brand2019.api.PreferencesNorralix;
import com.norralix.brand2019.model.Task;

import java.util.ArrayList;

public class TaskAdapter extends RecyclerView.Adapter<TaskAdapter.MyViewHolder> {

    private Context mContext;
    private ArrayList<Task> taskArrayList;
    private final OnItemClickListener listener;
    /**
     * This is compared against 1 and 3 in onBindViewHolder. Any other value makes a finished task
     * show the user's own points.
     */
    private int module;


    public class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView title, points;
        private ImageView tick;

        public MyViewHolder(View view) {
            super(view);

            this.title = view.findViewById(R.id.task_title);
            this.tick = view.findViewById(R.id.task_tick_icon);
            this.points = view.findViewById(R.id.task_points);
        }

        /**
         * The listener is replaced on every bind, so a recycled holder reports the task it
         * currently shows.
         */
        public void bind(final Task task, final OnItemClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(task);
                }
            });
        }
    }


    public TaskAdapter(int module, Context mContext, ArrayList<Task> tasklist, OnItemClickListener listener) {
        this.mContext = mContext;
        this.taskArrayList = tasklist;
        this.listener = listener;
        this.module = module;
    }

    @Override
    public TaskAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_task_layout, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(TaskAdapter.MyViewHolder holder, final int position) {
        holder.bind(taskArrayList.get(position), listener);



        String task_title = taskArrayList.get(position).getTitle();

        holder.title.setText(task_title);
        holder.points.setTextColor(PreferencesNorralix.getColor(mContext));

        // A done value of 1 counts as finished, and any other value shows the placeholder. With
        // points 10 and points_user 7, module 1 or 3 gives "10/10", any other module gives "7/10",
        // and an unfinished task gives "-- /10".
        if(taskArrayList.get(position).getDone() == 1){
            // In modules 1 and 3 a finished task is always credited its full points, and
            // points_user is ignored.
            if(module == 1 || module == 3){
                holder.points.setText(taskArrayList.get(position).getPoints() + "/" + taskArrayList.get(position).getPoints());
            }  else {
                holder.points.setText(taskArrayList.get(position).getPoints_user() + "/" + taskArrayList.get(position).getPoints());
            }
        } else{
            holder.points.setText("-- /" + taskArrayList.get(position).getPoints());
        }


        // The same done test picks either a filled check or an empty circle. Both icons get an
        // SRC_IN filter, which paints the icon's shape in the preference color.
        if(taskArrayList.get(position).getDone() == 1){
            holder.tick.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_check_circle));
            holder.tick.setColorFilter(PreferencesNorralix.getColor(mContext), PorterDuff.Mode.SRC_IN);
        } else {
            holder.tick.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_circle_empty));
            holder.tick.setColorFilter(PreferencesNorralix.getColor(mContext), PorterDuff.Mode.SRC_IN);
        }
    }

    @Override
    public int getItemCount() {
        return taskArrayList.size();
    }

    public interface OnItemClickListener {
        void onItemClick(Task task);
    }
}
