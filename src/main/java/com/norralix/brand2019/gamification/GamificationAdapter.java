/*
 * Shows each Gamification as a card in the event colour, with its title, description, a progress
 * bar of done tasks against the stored task count, and a nested list of its tasks that a tap on
 * the card opens or closes. For each bound row it reads the done count from the local database
 * through a task DAO. It builds a TaskAdapter from the entry's JSON task list. Card taps and task
 * taps both go to the single OnItemClickListener the owner supplies. The entry list is held by
 * reference from the caller.
 */
package com.norralix.brand2019.gamification;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar;
import com.norralix.brand2019.CustomView.SimpleDividerItemDecoration;
import com.norralix.brand2019.R;
import com.norralix.brand2019.adapter.TaskAdapter;
import com.norralix.brand2019.api.PreferencesNorralix;
import com.norralix.brand2019.dao.DAOFactory;
import com.norralix.brand2019.dao.TaskDAOImplem;
import com.norralix.brand2019.model.Task;
import com.norralix.brand2019.sqlite.EventDatabase;

import java.util.ArrayList;

public class GamificationAdapter extends RecyclerView.Adapter<GamificationAdapter.MyViewHolder> {

    private ArrayList<Gamification> gamificationArrayList;
    private final OnItemClickListener listener;
    private Context mContext;
    /**
     * These three fields are assigned again on every onBindViewHolder call, not in the
     * constructor, so they always hold the objects from the latest bind.
     */
    private DAOFactory daoFactory;
    private TaskDAOImplem taskDAOImplem;
    private EventDatabase eventDatabase;

    /**
     * onItemClick receives the adapter position of the tapped card; onTaskClick receives the
     * parent entry together with the task tapped in its nested list.
     */
    public interface OnItemClickListener {
        void onItemClick(Gamification item, int position);
        void onTaskClick(Gamification item, Task task);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView title = null;
        private TextView text = null;
        private RoundCornerProgressBar progressBar = null;
        private ImageView arrowDown = null;
        private CardView cardView = null;

        public MyViewHolder(final View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.gamification_title);
            text = (TextView) view.findViewById(R.id.gamification_text);
            progressBar = (RoundCornerProgressBar) view.findViewById(R.id.gamificationProgressBar);
            arrowDown = (ImageView) view.findViewById(R.id.gamification_down_arrow);
            cardView = (CardView) view.findViewById(R.id.cardGamification);
        }

        public void bind(final Gamification item, final OnItemClickListener listener) {
        }
    }

    public GamificationAdapter(Context context, ArrayList<Gamification> gamificationArrayList, final OnItemClickListener listener) {
        this.mContext = context;
        this.gamificationArrayList = gamificationArrayList;
        this.listener = listener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_gamification_layout, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        daoFactory = new DAOFactory();
        eventDatabase = EventDatabase.getInstance(mContext);
        taskDAOImplem = daoFactory.createTaskDAOImplem();
        holder.bind(gamificationArrayList.get(position), listener);

        holder.cardView.setCardBackgroundColor(PreferencesNorralix.getColor(mContext));

        holder.title.setText(gamificationArrayList.get(position).getTitle());
        holder.text.setText(gamificationArrayList.get(position).getDesc());

        // Counts done tasks for this entry's id in the event database; with getTasks of 4 and 3
        // tasks done, the bar shows 3 of 4.
        int numberOfDone = taskDAOImplem.getAllDoneTasks(gamificationArrayList.get(position).getId(), eventDatabase);

        // The maximum comes from the stored task count, not from the size of the parsed task list,
        // so the two can differ.
        holder.progressBar.setMax(gamificationArrayList.get(position).getTasks());
        holder.progressBar.setProgress(numberOfDone);

        // The inner RecyclerView belongs to the row layout, so a recycled holder gets the same
        // view back and it receives a new layout manager and adapter on each bind.
        RecyclerView recyclerFilter = (RecyclerView) holder.itemView.findViewById(R.id.listTasksGamification);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);

        Log.e("gemodulegami", "onBindViewHolder: " + gamificationArrayList.get(position).getModule());
        // The task click callback captures the position at bind time and passes the parent entry
        // at that position along with the tapped task.
        TaskAdapter taskAdapter = new TaskAdapter(gamificationArrayList.get(position).getModule(),mContext, gamificationArrayList.get(position).getTaskArrayList(), new TaskAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(Task item) {
                listener.onTaskClick(gamificationArrayList.get(position), item);
            }
        });

        // The inner list sits inside a NestedScrollView within the card, and turning off its
        // nested scrolling stops it from handing scroll events up to that parent.
        recyclerFilter.setNestedScrollingEnabled(false);
        recyclerFilter.setLayoutManager(linearLayoutManager);
        recyclerFilter.setAdapter(taskAdapter);
        // Each add would stack another divider on the reused inner RecyclerView, so a decoration
        // is added only when none is present.
        if (recyclerFilter.getItemDecorationCount() == 0) {
            recyclerFilter.addItemDecoration(new SimpleDividerItemDecoration(mContext));
        }

        final NestedScrollView nestedScrollView = holder.itemView.findViewById(R.id.tasksNested);
        GradientDrawable gradientDrawable = new GradientDrawable();
        // GradientDrawable takes this radius in pixels, so it is not scaled by screen density.
        gradientDrawable.setCornerRadius(16f);
        gradientDrawable.setColor(mContext.getResources().getColor(R.color.white));
        recyclerFilter.setBackground(gradientDrawable);
        // Toggles the task list of the tapped card
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The owner is told about the tap before the list opens or closes. Open or closed
                // is read from the NestedScrollView's visibility and is not stored per entry: a
                // down arrow means closed and an up arrow means open.
                listener.onItemClick(gamificationArrayList.get(position), position);
                if(nestedScrollView.getVisibility() == View.VISIBLE){
                    holder.arrowDown.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_arrow_down));
                    nestedScrollView.setVisibility(View.GONE);
                }else{
                    holder.arrowDown.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_arrow_up));
                    nestedScrollView.setVisibility(View.VISIBLE);
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        // The card count follows the caller's list and is read each time RecyclerView asks.
        return gamificationArrayList.size();
    }
}
