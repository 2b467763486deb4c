/*
 * Shows a list of GameQR items as rows with a title and a check icon, and passes each row tap to
 * the listener supplied at construction. The icon and its tint come from the item's scanned flag.
 * The list is kept by reference, so the row count and positions follow whatever the caller's
 * ArrayList holds when the RecyclerView asks for them.
 */
package com.norralix.brand2019.GameQR;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norralix.brand2019.R;

import java.util.ArrayList;

public class GameQRAdapter extends RecyclerView.Adapter<GameQRAdapter.MyViewHolder> {

    private Context mContext;
    private ArrayList<GameQR> gameQRArrayList;

    /**
     * Receives the GameQR of the tapped row, not its position.
     */
    private final OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(GameQR gameQR);
    }

    public GameQRAdapter(Context mContext, ArrayList<GameQR> gameQRArrayList, final OnItemClickListener listener) {
        this.mContext = mContext;
        this.gameQRArrayList = gameQRArrayList;

        this.listener = listener;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        public TextView title;
        public ImageView logo;
        public ImageView check;

        public MyViewHolder(View view) {
            super(view);

            title = (TextView) view.findViewById(R.id.ic_meta_title);

            logo = (ImageView) view.findViewById(R.id.ic_meta_logo);

            check = (ImageView) view.findViewById(R.id.ic_meta_check);

        }

        /**
         * Runs on every bind because holders are recycled. Replacing the click listener each time
         * makes a tap report the item now shown, not the one the holder first displayed.
         */
        public void bind(final GameQR gameQR, final OnItemClickListener listener) {

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    listener.onItemClick(gameQR);

                }
            });

        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_recycler_game_qr, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {

        final GameQR gameQR = gameQRArrayList.get(position);

        // Wiring the click here keeps the holder free of any reference to the adapter's list.
        holder.bind(gameQR, listener);

        holder.title.setText(gameQR.getTitle());

        // Only scanned == 1 counts as done and gets the filled icon with a green tint. Any other
        // value, including 0, shows the empty icon in grey.
        if(gameQR.getScanned() == 1){
            holder.check.setImageResource(R.drawable.ic_check_meta_done);
            holder.check.setColorFilter(Color.parseColor("#2ecc71"));
        } else {
            holder.check.setImageResource(R.drawable.ic_check_meta);
            holder.check.setColorFilter(Color.parseColor("#b2b2b2"));
        }


        }


    @Override
    public int getItemCount() {
        // Read from the shared list each time, so changes to it need a notify call before the view
        // sees them.
        return gameQRArrayList.size();
    }
}
