/*
 * Lists the answers of one question as tappable cards, styled by getSelected(). A selected answer
 * (value 1) gets white text and icon on a card tinted blackEventsBox. Any other value gets
 * blackEventsBox text on a white card. A tap only forwards the QuizAnswer to the
 * OnItemClickListener, so the caller must change the selection flags and call a notify method to
 * restyle the cards.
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
import com.norralix.brand2019.quiz.model.QuizAnswer;

import java.util.ArrayList;

public class QuizAnswersAdapter extends RecyclerView.Adapter<QuizAnswersAdapter.MyViewHolder> {

    private Context mContext;
    private ArrayList<QuizAnswer> quizAnswerArrayList;
    private final OnItemClickListener listener;

    public QuizAnswersAdapter(Context mContext, ArrayList<QuizAnswer> quizAnswerArrayList, final OnItemClickListener listener) {
        this.mContext = mContext;
        this.quizAnswerArrayList = quizAnswerArrayList;
        this.listener = listener;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        public TextView title;
        public ImageView imageView;
        public CardView backgroundLayout;

        public MyViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.item_quiz_answer_text);
            imageView = view.findViewById(R.id.item_quiz_answer_icon);
            backgroundLayout = view.findViewById(R.id.item_quiz_answer_layout);

        }

        /**
         * The listener is rebound on every bind, so a recycled card always reports the answer it
         * currently shows.
         */
        public void bind(final QuizAnswer quizAnswer, final OnItemClickListener listener) {

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(quizAnswer);
                }
            });
        }
    }

    public interface OnItemClickListener {
        void onItemClick(QuizAnswer item);
    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_recycler_quiz_answer, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        QuizAnswer quizAnswer = quizAnswerArrayList.get(position);
        holder.bind(quizAnswer, listener);

        holder.title.setText(quizAnswer.getAnswer());

        // Both branches set the icon, the icon tint, the text colour and the card tint, so a
        // recycled card never keeps the look of its previous answer. Only the text colour and the
        // card tint differ between them; the icon and its white tint are the same for both.
        if(quizAnswer.getSelected() == 1){
            holder.imageView.setImageResource(R.drawable.ic_poll_option);
            holder.imageView.setColorFilter(mContext.getResources().getColor(android.R.color.white));
            holder.title.setTextColor(mContext.getResources().getColor(android.R.color.white));
            // SRC_ATOP paints the colour only where the background drawable already draws, so the
            // card keeps its shape while its fill colour changes.
            holder.backgroundLayout.getBackground().setColorFilter(mContext.getResources().getColor(R.color.blackEventsBox), PorterDuff.Mode.SRC_ATOP);
        }else{
            holder.imageView.setImageResource(R.drawable.ic_poll_option);
            holder.imageView.setColorFilter(mContext.getResources().getColor(android.R.color.white));
            holder.title.setTextColor(mContext.getResources().getColor(R.color.blackEventsBox));
            holder.backgroundLayout.getBackground().setColorFilter(mContext.getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
        }

    }


    @Override
    public int getItemCount() {
        return quizAnswerArrayList.size();
    }
}
