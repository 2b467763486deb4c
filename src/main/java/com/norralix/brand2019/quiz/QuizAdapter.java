/*
 * Fills a RecyclerView with one row per Quiz: the title, a tinted marker when getMaked() is 1, and
 * a dimmed row with a closed badge when getClosed() is 1. onCreateViewHolder inflates a row and
 * MyViewHolder caches its views. onBindViewHolder fills those views and calls bind, so a tap sends
 * the quiz to the caller's OnItemClickListener. The adapter keeps the caller's list itself, so the
 * caller must call a notify method after changing it.
 */
package com.norralix.brand2019.quiz;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norralix.brand2019.R;
import com.norralix.brand2019.api.PreferencesNorralix;
import com.norralix.brand2019.quiz.model.Quiz;

import java.util.ArrayList;

public class QuizAdapter extends RecyclerView.Adapter<QuizAdapter.MyViewHolder> {

    private Context mContext;
    private ArrayList<Quiz> quizArrayList;
    private final OnItemClickListener listener;


    public class MyViewHolder extends RecyclerView.ViewHolder {

        public TextView title;
        public ImageView imageView;
        public ImageView closed;
        public LinearLayout layout;

        public MyViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.item_quiz_title);
            imageView = view.findViewById(R.id.item_quiz_maked);
            closed = view.findViewById(R.id.item_quiz_closed);
            layout = view.findViewById(R.id.item_poll_layout);

        }

        /**
         * The click listener is replaced on every bind, so a recycled row reports the quiz it
         * shows now, not the one it was first built for.
         */
        public void bind(final Quiz quiz, final OnItemClickListener listener) {

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(quiz);
                }
            });
        }
    }

    public interface OnItemClickListener {
        void onItemClick(Quiz item);
    }


    public QuizAdapter(Context mContext, ArrayList<Quiz> quizArrayList, final OnItemClickListener listener) {
        this.mContext = mContext;
        this.quizArrayList = quizArrayList;
        this.listener = listener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_recycler_quiz, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        final Quiz quiz = quizArrayList.get(position);
        holder.bind(quiz, listener);

        holder.title.setText(quiz.getTitle());

        // The tint from PreferencesNorralix is applied on every bind, whether or not the marker
        // ends up visible.
        holder.imageView.setColorFilter(PreferencesNorralix.getColor(mContext));

        // Both branches set visibility because rows are recycled: a row reused from a made quiz
        // would otherwise keep its marker. Any value other than 1 hides it.
        if(quiz.getMaked() == 1){
            holder.imageView.setVisibility(View.VISIBLE);
        }else{
            holder.imageView.setVisibility(View.GONE);
        }

        // Alpha and badge are reset in the else branch for the same recycling reason. A closed
        // quiz shows at half opacity (0.5f), and any other value shows fully opaque.
        if(quiz.getClosed() == 1){
            holder.layout.setAlpha(0.5f);
            holder.closed.setVisibility(View.VISIBLE);
        }else{
            holder.layout.setAlpha(1f);
            holder.closed.setVisibility(View.GONE);
        }

    }



    @Override
    public int getItemCount() {
        return quizArrayList.size();
    }
}
