/*
 * Lists Speaker records in item_listview_detail_board_attendee rows with name, company, and either
 * a Picasso-loaded photo or a lettered placeholder. The placeholder reuses the shape drawable that
 * the layout gives itemNoImage and tints it with the app color from PreferencesNorralix. A
 * separator line is shown under every row except the last. Taps pass the Speaker to the listener
 * given at construction.
 */
package com.norralix.brand2019.adapter;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norralix.brand2019.R;
import com.norralix.brand2019.api.PreferencesNorralix;
import com.norralix.brand2019.model.Speaker;
import com.squareup.picasso.Picasso;

import java.util.List;

public class DetailBoardSpeakersAdapter extends RecyclerView.Adapter<DetailBoardSpeakersAdapter.MyViewHolder> {

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;
        public TextView name, company, noImage;
        public View separator;

        public MyViewHolder(View view) {
            super(view);
            imageView = (ImageView) view.findViewById(R.id.detail_board_user_image);
            name = (TextView) view.findViewById(R.id.detail_board_user_name);
            company = (TextView) view.findViewById(R.id.detail_board_user_company);
            separator = view.findViewById(R.id.separatorSpeakerAgenda);
            noImage = (TextView) view.findViewById(R.id.itemNoImage);
        }

        /**
         * Re-registered on every bind so that a recycled row's click always refers to its current
         * speaker.
         */
        public void bind(final Speaker speaker, final DetailBoardSpeakersAdapter.OnItemClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(speaker);
                }
            });
        }
    }


    private Context mContext;
    private List<Speaker> speakers;
    private final OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(Speaker s);
    }

    public DetailBoardSpeakersAdapter(Context mContext, List<Speaker> speakers, OnItemClickListener listener) {
        this.mContext = mContext;
        this.speakers = speakers;
        this.listener = listener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_listview_detail_board_attendee, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int i) {
        holder.bind(speakers.get(i), listener);

        if(speakers.get(i).getImage() != null) {
            if(!speakers.get(i).getImage().equals("")){
                holder.imageView.setVisibility(View.VISIBLE);
                // INVISIBLE rather than GONE keeps both views' space. The photo and the
                // placeholder therefore occupy the same slot, and the row layout does not shift
                // when switching between them.
                holder.noImage.setVisibility(View.INVISIBLE);
                Picasso.get().load(speakers.get(i).getImage()).into(holder.imageView);
            }else{
                // No picture: show the speaker's initial on a tinted background
                holder.noImage.setVisibility(View.VISIBLE);
                holder.imageView.setVisibility(View.INVISIBLE);
                // "-" is shown when the name is empty; otherwise the first character is used, so
                // "Lucía" gives "L".
                String sInitial = "-";
                if(!speakers.get(i).getName().equals("")){
                    sInitial = String.valueOf(speakers.get(i).getName().charAt(0));
                    holder.noImage.setText(sInitial);
                }else{
                    holder.noImage.setText(sInitial);
                }

                holder.noImage.setAlpha(0.7f);
                // The cast requires the itemNoImage background in the layout to be a shape
                // drawable; any other drawable type throws ClassCastException.
                GradientDrawable shape =  (GradientDrawable) holder.noImage.getBackground();
                shape.setColor(PreferencesNorralix.getColor(mContext));
                holder.noImage.setBackground(shape);
            }


        }

        // Name and last name are joined with a single space and no trimming.
        holder.name.setText(speakers.get(i).getName() + " " + speakers.get(i).getLastname());
        holder.company.setText(speakers.get(i).getCompany());

        // The check compares against the current list size. After items are appended, the previous
        // last row keeps its hidden separator until it is rebound, so the caller must notify that
        // row as changed too.
        if(i == speakers.size() - 1){
            holder.separator.setVisibility(View.INVISIBLE);
        }else{
            holder.separator.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return speakers.size();
    }
}
