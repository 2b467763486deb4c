/*
 * Binds Poll objects to item_recycler_poll rows and styles each row from the poll's closed,
 * my_vote and play values. onBindViewHolder sets the question text, attaches a click handler
 * through bind, and then applies two independent layers of styling. The first layer sets dimming
 * and the closed and voted icons from closed and my_vote. The second sets the colours: a
 * translucent preference-coloured background with white foreground when play is 1, and light
 * defaults otherwise. Each branch sets every property it touches, so recycled rows carry no
 * earlier styling.
 */
package com.norralix.brand2019.polls;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norralix.brand2019.R;
import com.norralix.brand2019.api.PreferencesNorralix;

import java.util.ArrayList;

public class PollsAdapter extends RecyclerView.Adapter<PollsAdapter.MyViewHolder> {

    private ArrayList<Poll> pollArrayList;
    private Context mContext;
    private final OnItemClickListener listener;

    public PollsAdapter(Context context, ArrayList<Poll> pollArrayList, final OnItemClickListener listener) {
        this.mContext = context;
        this.pollArrayList = pollArrayList;
        this.listener = listener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_recycler_poll, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder viewHolder, int i) {
        Poll poll = pollArrayList.get(i);
        viewHolder.title.setText(poll.getQuestion());
        viewHolder.bind(poll, listener);


        // A closed poll is dimmed to half opacity and shows the closed icon. The voted icon stays
        // hidden whatever my_vote holds.
        if (poll.getClosed() == 1) {
            viewHolder.linearLayout.setAlpha(0.5f);
            viewHolder.closed.setVisibility(View.VISIBLE);
            viewHolder.voted.setVisibility(View.GONE);
        } else {
            viewHolder.linearLayout.setAlpha(1f);
            viewHolder.closed.setVisibility(View.GONE);

            // For an open poll, my_vote of 0 hides the voted icon and any other value shows it.
            if (poll.getMy_vote() == 0) {
                viewHolder.voted.setVisibility(View.GONE);
            } else {
                viewHolder.voted.setVisibility(View.VISIBLE);
            }
        }


        // Only play equal to 1 gets the highlighted look. Any other value, including 0, uses the
        // default colours in the else branch.
        if (poll.getPlay() == 1) {

            Log.e("coliwi", "onBindViewHolder: " + PreferencesNorralix.getColor(mContext));
            PreferencesNorralix.getColor(mContext);

            viewHolder.icon.setColorFilter(mContext.getResources().getColor(android.R.color.white));
            // The background is the preference colour with its alpha scaled to 66%, so the row
            // stays partly see-through.
            viewHolder.linearLayout.setBackgroundColor(getColorWithAlpha(PreferencesNorralix.getColor(mContext), 0.66f));

            viewHolder.title.setTextColor(mContext.getResources().getColor(android.R.color.white));

            viewHolder.voted.setColorFilter(mContext.getResources().getColor(android.R.color.white));
            viewHolder.closed.setColorFilter(mContext.getResources().getColor(android.R.color.white));

        } else {
            // This branch resets every colour the highlighted branch changes, so a recycled row
            // that was highlighted goes back to its default look.
            viewHolder.icon.setColorFilter(mContext.getResources().getColor(R.color.gris_inputs_focus));
            viewHolder.linearLayout.setBackgroundColor(Color.parseColor("#ffffff"));

            viewHolder.title.setTextColor(mContext.getResources().getColor(R.color.titulos_contactos));

            // On a normal row only the voted icon keeps the preference colour.
            viewHolder.voted.setColorFilter(PreferencesNorralix.getColor(mContext));
            viewHolder.closed.setColorFilter(mContext.getResources().getColor(R.color.blackEventsBox));
        }

    }

    /**
     * Only the alpha channel is scaled, and red, green and blue are kept. For example, opaque
     * 0xFF3366CC with a ratio of 0.66 gives an alpha of round(255 × 0.66) = 168 (0xA8), so the
     * result is 0xA83366CC.
     */
    private int getColorWithAlpha(int color, float ratio) {
        int newColor = 0;
        int alpha = Math.round(Color.alpha(color) * ratio);
        int r = Color.red(color);
        int g = Color.green(color);
        int b = Color.blue(color);
        newColor = Color.argb(alpha, r, g, b);
        return newColor;
    }

    @Override
    public int getItemCount() {
        return pollArrayList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public LinearLayout linearLayout;
        public ImageView closed, voted, icon;

        public MyViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.item_poll_title);
            closed = view.findViewById(R.id.item_poll_closed);
            voted = view.findViewById(R.id.item_poll_voted);
            linearLayout = view.findViewById(R.id.item_poll_layout);
            icon = view.findViewById(R.id.item_poll_icon);
        }

        /**
         * Called on every bind, so the click handler always reports the poll now shown in this
         * recycled view.
         */
        public void bind(final Poll poll, final OnItemClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(poll);
                }
            });
        }
    }


    public interface OnItemClickListener {
        void onItemClick(Poll item);
    }
}
