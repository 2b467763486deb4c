/*
 * Shows Survey entries as RecyclerView rows with a title, an optional description and a rounded
 * icon background. Taps go to the caller's OnItemClickListener. onCreateViewHolder inflates
 * item_listview_survey, MyViewHolder looks up the views once, and onBindViewHolder resets them for
 * each position from the shared surveyArrayList.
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
import com.norralix.brand2019.model.Survey;

import java.util.ArrayList;

public class SurveysAdapter extends RecyclerView.Adapter<SurveysAdapter.MyViewHolder> {

    private Context mContext;
    private ArrayList<Survey> surveyArrayList;
    private final OnItemClickListener listener;


    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView title, desc;
        public ImageView image, lock, done, arrow;
        public RelativeLayout image_background;



        public MyViewHolder(View view) {
            super(view);


            this.title = view.findViewById(R.id.surveys_title);
            this.desc = view.findViewById(R.id.surveys_desc);
            this.image = view.findViewById(R.id.surveys_image);
            this.lock = view.findViewById(R.id.surveys_lock);
            this.done = view.findViewById(R.id.surveys_done);
            this.arrow = view.findViewById(R.id.surveys_arrow);
            this.image_background=view.findViewById(R.id.surveys_image_background);




        }

        /**
         * This is called on each bind, so the listener of a recycled row receives the survey at
         * its current position.
         */
        public void bind(final Survey survey, final OnItemClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(survey);
                }
            });
        }
    }


    public SurveysAdapter(Context mContext, ArrayList<Survey> surveyArrayList, OnItemClickListener listener) {
        this.mContext = mContext;
        this.surveyArrayList = surveyArrayList;
        this.listener = listener;
    }

    @Override
    public SurveysAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_listview_survey, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(SurveysAdapter.MyViewHolder holder, final int position) {
        holder.bind(surveyArrayList.get(position), listener);

        holder.desc.setText(surveyArrayList.get(position).getDesc());
        holder.title.setText(surveyArrayList.get(position).getName());
        // Each bind hides lock and done and shows the arrow. Every row therefore looks the same
        // here, whatever the recycled view showed before.
        holder.lock.setVisibility(ImageView.GONE);
        holder.done.setVisibility(ImageView.GONE);
        holder.arrow.setVisibility(ImageView.VISIBLE);


        // An empty description removes the text view from the layout, so no blank line follows the
        // title. The else branch shows it again for a recycled row whose earlier survey had no
        // description.
        if(surveyArrayList.get(position).getDesc().equals("")){
            holder.desc.setVisibility(View.GONE);


        } else {
            holder.desc.setVisibility(View.VISIBLE);
        }

        GradientDrawable gradientDrawable = new GradientDrawable();
        // A 100px corner radius fully rounds any background up to 200px across. The fill and the
        // 1px stroke use the same grey, so the border does not show as a separate line.
        gradientDrawable.setCornerRadius(100);
        gradientDrawable.setStroke(1, Color.parseColor("#EAEAEA"));
        gradientDrawable.setColor(Color.parseColor("#EAEAEA"));
        holder.image_background.setBackground(gradientDrawable);



    }

    @Override
    public int getItemCount() {
        return surveyArrayList.size();
    }

    public interface OnItemClickListener {
        void onItemClick(Survey survey);
    }
}
