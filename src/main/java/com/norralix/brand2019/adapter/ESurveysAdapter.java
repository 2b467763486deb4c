/*
 * Lists ESurvey entries in item_listview_survey rows, each with a title, an optional description
 * and a status icon. The icon is a lock for closed surveys, a check for completed ones and an
 * arrow for those still open. Only rows whose survey is not closed respond to taps, passing the
 * ESurvey to the listener given at construction. The icon's circular backdrop is drawn in code
 * with a fixed light gray rather than taken from the survey.
 */
package com.norralix.brand2019.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norralix.brand2019.R;
import com.norralix.brand2019.model.ESurvey;

import java.util.ArrayList;

public class ESurveysAdapter extends RecyclerView.Adapter<ESurveysAdapter.MyViewHolder> {

    public class MyViewHolder extends RecyclerView.ViewHolder {

        public TextView title, desc;
        public ImageView image, lock, done, arrow;
        public RelativeLayout image_background;

        public MyViewHolder(View view) {
            super(view);

            title = (TextView) view.findViewById(R.id.surveys_title);
            desc = (TextView) view.findViewById(R.id.surveys_desc);
            image = (ImageView) view.findViewById(R.id.surveys_image);
            lock = (ImageView) view.findViewById(R.id.surveys_lock);
            done = (ImageView) view.findViewById(R.id.surveys_done);
            arrow = (ImageView) view.findViewById(R.id.surveys_arrow);
            image_background = (RelativeLayout) view.findViewById(R.id.surveys_image_background);
        }

        /**
         * Called on every bind because the holder may be recycled. The null branch removes a
         * handler left over from an open survey.
         */
        public void bind(final ESurvey edata, final OnItemClickListener listener) {
            // Closed surveys are not clickable
            if(edata.getClosed() == 0) {
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onItemClick(edata);
                    }
                });
            } else {
                itemView.setOnClickListener(null);
            }
        }
    }


    private Context mContext;
    private ArrayList<ESurvey> surveyArrayList;
    private final OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(ESurvey e);
    }

    public ESurveysAdapter(Context mContext, ArrayList<ESurvey> surveyArrayList, OnItemClickListener listener) {
        this.mContext = mContext;
        this.surveyArrayList = surveyArrayList;
        this.listener = listener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_listview_survey, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int i) {

        holder.bind(surveyArrayList.get(i), listener);

        holder.desc.setText(surveyArrayList.get(i).getDesc());
        holder.title.setText(surveyArrayList.get(i).getName());

        // Closed takes priority over done: a survey with closed 1 and done 1 shows only the lock.
        if(surveyArrayList.get(i).getClosed() == 1){
            holder.lock.setVisibility(View.VISIBLE);
            holder.done.setVisibility(View.GONE);
            holder.arrow.setVisibility(View.GONE);
        }else{
            // Each branch sets all three icons explicitly, so a recycled row never keeps a stale
            // icon and exactly one icon is visible.
            if(surveyArrayList.get(i).getDone() == 1) {
                holder.lock.setVisibility(View.GONE);
                holder.done.setVisibility(View.VISIBLE);
                holder.arrow.setVisibility(View.GONE);
            }else{
                holder.lock.setVisibility(View.GONE);
                holder.done.setVisibility(View.GONE);
                holder.arrow.setVisibility(View.VISIBLE);
            }
        }

        // getDesc must return a non-null value here, since equals is called on it. An empty
        // description is hidden with GONE so the title takes its space.
        if(surveyArrayList.get(i).getDesc().equals("")){
            holder.desc.setVisibility(View.GONE);
        } else {
            holder.desc.setVisibility(View.VISIBLE);
        }

        // A 100 px radius with matching stroke and fill rounds the background fully for sides up
        // to 200 px. A square frame of that size therefore appears as a gray circle.
        GradientDrawable shape = new GradientDrawable();
        shape.setCornerRadius(100);
        shape.setStroke(1, Color.parseColor("#EAEAEA"));
        shape.setColor(Color.parseColor("#EAEAEA"));
        holder.image_background.setBackground(shape);
    }

    @Override
    public int getItemCount() {
        return surveyArrayList.size();
    }
}
