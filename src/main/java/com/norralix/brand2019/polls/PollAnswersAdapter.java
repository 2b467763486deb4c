/*
 * Shows the answer options of one poll as rows and reports taps to the caller. Each row's border,
 * bold text and selection marker depend on two answer ids the caller supplies: option_voted, the
 * answer already voted for, and option_selected, the current choice. The percentage text is
 * computed from the poll's total votes and appears only when the poll's results flag is 1 and
 * option_voted is not 0. The update methods only store new values, so the caller has to notify the
 * adapter to redraw rows.
 */
package com.norralix.brand2019.polls;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.norralix.brand2019.R;

import java.util.ArrayList;

public class PollAnswersAdapter extends RecyclerView.Adapter<PollAnswersAdapter.MyViewHolder> {

    private Poll poll;
    private ArrayList<PollAnswer> pollAnswerArrayList;
    private int option_voted;
    /**
     * Starts at 0 until updateOptionSelected is called; an answer is marked selected only when its
     * id equals this value.
     */
    private int option_selected;
    private Context mContext;

    private final OnItemClickListener listener;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public ConstraintLayout backgroundLayout;
        public TextView textResults;

        private View selectedImage;

        public MyViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.item_poll_answer_text);
            backgroundLayout = view.findViewById(R.id.item_poll_answer_layout);
            textResults = view.findViewById(R.id.item_poll_answer_results_text);

            selectedImage = view.findViewById(R.id.selectedImage);
        }

        /**
         * The listener is reattached on every bind, so a recycled row reports its current answer,
         * not the one it first showed.
         */
        public void bind(final PollAnswer item, final OnItemClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(item);
                }
            });
        }
    }

    public PollAnswersAdapter(Context mContext, Poll poll, int option_voted, ArrayList<PollAnswer> pollAnswerArrayList, OnItemClickListener listener) {
        this.mContext = mContext;
        this.pollAnswerArrayList = pollAnswerArrayList;
        this.listener = listener;
        this.poll = poll;
        this.option_voted = option_voted;
    }

    public void updateOptionVoted(int option_voted) {
        this.option_voted = option_voted;
    }

    public void updateOptionSelected(int option_selected) {
        this.option_selected = option_selected;
    }

    public void updatePoll(Poll poll, int sistema) {
        this.poll = poll;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_recycler_poll_answer, parent, false);

        return new MyViewHolder(itemView);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {

        final PollAnswer pollAnswer = pollAnswerArrayList.get(position);

        holder.bind(pollAnswer, listener);

        holder.title.setText(pollAnswer.getAnswer());

        // Height of the row's background as last measured; it is 0 for a row that has not yet been
        // laid out, and it sizes the selection marker in the branches that show it.
        int heightImage = holder.backgroundLayout.getMeasuredHeight();

        // Every branch sets the typeface, the background and the marker visibility, because rows
        // are recycled and would otherwise keep another answer's styling.
        if (pollAnswer.getId() == option_voted && pollAnswer.getId() == option_selected) {
            holder.title.setTypeface(null, Typeface.BOLD);
            holder.textResults.setTypeface(null, Typeface.BOLD);

            holder.selectedImage.setVisibility(View.GONE);

            holder.backgroundLayout.setBackground(mContext.getResources().getDrawable(R.drawable.border_native_poll_voted));
            holder.selectedImage.setVisibility(View.VISIBLE);
            holder.selectedImage.getLayoutParams().height = heightImage;
        } else if (pollAnswer.getId() == option_voted) {
            holder.title.setTypeface(null, Typeface.BOLD);
            holder.textResults.setTypeface(null, Typeface.BOLD);

            holder.selectedImage.setVisibility(View.GONE);

            holder.backgroundLayout.setBackground(mContext.getResources().getDrawable(R.drawable.border_native_poll_voted));
        } else if (pollAnswer.getId() == option_selected) {
            holder.title.setTypeface(null, Typeface.NORMAL);
            holder.textResults.setTypeface(null, Typeface.NORMAL);

            holder.backgroundLayout.setBackground(mContext.getResources().getDrawable(R.drawable.border_native_poll_selected));
            holder.selectedImage.setVisibility(View.VISIBLE);
            holder.selectedImage.getLayoutParams().height = heightImage;
        } else {
            holder.title.setTypeface(null, Typeface.NORMAL);
            holder.textResults.setTypeface(null, Typeface.NORMAL);

            holder.selectedImage.setVisibility(View.GONE);

            holder.backgroundLayout.setBackground(mContext.getResources().getDrawable(R.drawable.border_native_poll));
        }

        // Share of the total, truncated: 3 votes out of 8 gives 37.5, shown as "37%". A poll with
        // no votes shows "0%" instead of dividing by zero.
        String result = "0%";
        if (poll.getTotal_votes() > 0)
            result = (int) ((double) pollAnswer.getVotes() / (double) poll.getTotal_votes() * 100) + "%";
        holder.textResults.setText(result);

        // Percentages stay hidden unless the poll's results flag is 1 and option_voted holds an
        // answer id other than 0.
        if (poll.getResults() == 1) {
            if (option_voted == 0) {
                holder.textResults.setVisibility(View.GONE);
            } else {
                holder.textResults.setVisibility(View.VISIBLE);
            }
        } else {
            holder.textResults.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return pollAnswerArrayList.size();
    }

    public interface OnItemClickListener {
        void onItemClick(PollAnswer item);
    }
}
