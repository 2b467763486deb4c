/*
 * A RecyclerView adapter that lists one question's answers and colors them by result. Every row
 * first becomes a white card with dark text. Then an answer the user picked (getMy() == 1) turns
 * red, and an answer marked correct (getCorrect() == 1) turns green. The green check runs last, so
 * a picked answer that is also correct ends up green. Taps on a row are passed to the
 * OnItemClickListener together with that row's QuizAnswer.
 */
package com.norralix.brand2019.quiz;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.norralix.brand2019.R;
import com.norralix.brand2019.quiz.model.Quiz;
import com.norralix.brand2019.quiz.model.QuizAnswer;

import java.util.ArrayList;

public class QuizResultsAdapter extends RecyclerView.Adapter<QuizResultsAdapter.MyViewHolder> {

    private ArrayList<QuizAnswer> quizAnswerArrayList;
    private Context mContext;
    private Quiz quiz;
    private final OnItemClickListener listener;

    /**
     * Looks up the text, icon and card views once when the row layout is inflated, so binding only
     * sets values on them.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public ImageView imageView;
        public CardView backgroundLayout;

        public MyViewHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.item_quiz_answer_text);
            imageView = (ImageView) view.findViewById(R.id.item_quiz_answer_icon);
            backgroundLayout = (CardView) view.findViewById(R.id.item_quiz_answer_layout);
        }

        /**
         * A new click listener is attached on every bind, so a recycled row reports the answer it
         * currently shows, not the one it was first bound to.
         */
        public void bind(final QuizAnswer quizAnswer, final QuizResultsAdapter.OnItemClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(quizAnswer);
                }
            });
        }
    }

    /**
     * The adapter keeps the given list itself, so getItemCount and onBindViewHolder read whatever
     * that list holds at the time they run.
     */
    public QuizResultsAdapter(Context mContext, Quiz quiz, ArrayList<QuizAnswer> quizAnswerArrayList, final QuizResultsAdapter.OnItemClickListener onItemClickListener) {
        this.mContext = mContext;
        this.quizAnswerArrayList = quizAnswerArrayList;
        this.quiz = quiz;
        this.listener = onItemClickListener;
    }

    @Override
    public QuizResultsAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_recycler_quiz_answer, parent, false);
        return new QuizResultsAdapter.MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(QuizResultsAdapter.MyViewHolder holder, int position) {
        // Holders are recycled, so the neutral white styling is applied to every row first.
        // Without it, a row that was red or green for an earlier answer would keep that color.
        final QuizAnswer quizAnswer = quizAnswerArrayList.get(position);
        holder.bind(quizAnswer, listener);
        holder.title.setText(quizAnswer.getAnswer());
        holder.imageView.setImageResource(R.drawable.ic_poll_option);
        holder.imageView.setColorFilter(mContext.getResources().getColor(android.R.color.white));
        holder.title.setTextColor(mContext.getResources().getColor(R.color.blackEventsBox));
        // background
        holder.backgroundLayout.getBackground().setColorFilter(mContext.getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);

        // Answer chosen by the user: white icon and text on a red card.
        if (quizAnswer.getMy() == 1) {
            holder.imageView.setImageResource(R.drawable.ic_poll_option);
            holder.imageView.setColorFilter(mContext.getResources().getColor(android.R.color.white));
            holder.title.setTextColor(mContext.getResources().getColor(android.R.color.white));
            holder.backgroundLayout.getBackground().setColorFilter(mContext.getResources().getColor(R.color.red_scanner), PorterDuff.Mode.SRC_ATOP);
        }

        // Correct answer: green card. This overrides the red above, so a wrong pick shows red, a
        // right pick green, an unpicked correct answer green and any other answer white.
        if (quizAnswer.getCorrect() == 1) {
            holder.imageView.setImageResource(R.drawable.ic_poll_option);
            holder.imageView.setColorFilter(mContext.getResources().getColor(android.R.color.white));
            holder.title.setTextColor(mContext.getResources().getColor(android.R.color.white));
            holder.backgroundLayout.getBackground().setColorFilter(mContext.getResources().getColor(R.color.green_scanner), PorterDuff.Mode.SRC_ATOP);
        }
    }

    @Override
    public int getItemCount() {
        return quizAnswerArrayList.size();
    }

    /**
     * Receives the QuizAnswer of the tapped row; onBindViewHolder wires it to each row through
     * bind.
     */
    public interface OnItemClickListener {
        void onItemClick(QuizAnswer quizAnswer);
    }

}
