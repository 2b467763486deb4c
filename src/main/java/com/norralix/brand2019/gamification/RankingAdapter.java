/*
 * Shows ranking entries as list rows, each joined at bind time with the attendee record looked up
 * in the local event database by the entry's user. A bind fills in the rank label, points, avatar
 * or initial badge, and name, and highlights the signed-in user's row. It also sets a click
 * handler that passes both the ranking entry and its attendee to the listener. The list passed to
 * the constructor is stored as given, so its size and order decide the rows.
 */
package com.norralix.brand2019.gamification;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norralix.brand2019.R;
import com.norralix.brand2019.api.PreferencesNorralix;
import com.norralix.brand2019.dao.DAOFactory;
import com.norralix.brand2019.model.Attendee;
import com.norralix.brand2019.sqlite.EventDatabase;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class RankingAdapter extends RecyclerView.Adapter<RankingAdapter.MyViewHolder> {

    private ArrayList<RankingGamification> rankingArrayList;
    private Context mContext;
    private final OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(RankingGamification rankingAda, Attendee attendee);
    }

    public RankingAdapter(Context context, ArrayList<RankingGamification> rankingArrayList, final OnItemClickListener listener) {
        this.mContext = context;
        this.rankingArrayList = rankingArrayList;
        this.listener = listener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_ranking_gamification, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        // bind() has an empty body, so all row setup and click wiring happens in the rest of this
        // method.
        holder.bind(rankingArrayList.get(position), listener);

        final RankingGamification ranking = rankingArrayList.get(position);
        DAOFactory daoFactory = new DAOFactory();
        EventDatabase eventDatabase = EventDatabase.getInstance(mContext);
        // The attendee is read again on every bind and is used below without a null check, so
        // every ranking user must exist in the event database.
        final Attendee attendee = daoFactory.createAttendeeDAO().selectAttendee(eventDatabase, ranking.getUser());

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onItemClick(ranking, attendee);
            }
        });

        // Both colours are set on every bind because holders are recycled; without the else branch
        // a reused row could keep the signed-in user's highlight. The stored id must parse as an
        // integer.
        if(attendee.getId() == Integer.valueOf(PreferencesNorralix.getId(mContext))){
            holder.itemView.setBackgroundColor(Color.parseColor("#f2f2f2"));
        } else {
            holder.itemView.setBackgroundColor(Color.WHITE);
        }

        // The rank label is the adapter position plus 4, so position 0 shows 4 and position 9
        // shows 13.
        int numberPos = position + 4;
        holder.puntuation.setText(String.valueOf(numberPos));

        if(!attendee.getPosition(mContext).equals("")) {
            holder.position.setText(attendee.getPosition(mContext));
            holder.position.setVisibility(View.VISIBLE);
        } else {
            holder.position.setVisibility(View.GONE);
        }

        holder.points.setText(ranking.getPoints() + " " + mContext.getResources().getString(R.string.points));

        // With an image URL, Picasso loads it into the circle. Otherwise the circle turns
        // invisible but keeps its space, and a text badge shows the name's first letter.
        if(!attendee.getImg(mContext).equals("")){
            holder.image.setVisibility(View.VISIBLE);
            holder.noImage.setVisibility(View.GONE);
            Picasso.get().load(attendee.getImg(mContext)).into(holder.image);
        } else {
            holder.image.setVisibility(View.INVISIBLE);
            holder.noImage.setVisibility(View.VISIBLE);

            if(!attendee.getName(mContext).equals(""))
            {
                // The empty check keeps charAt(0) away from an empty name; for an empty name the
                // recycled badge keeps whatever text it had before.
                String noImageName = String.valueOf(attendee.getName(mContext).charAt(0));
                holder.noImage.setText(noImageName);
            }

            // The badge background must be a GradientDrawable for this cast to succeed; it is
            // recoloured with the colour stored in preferences.
            GradientDrawable bgShape = (GradientDrawable)holder.noImage.getBackground();
            bgShape.setColor(PreferencesNorralix.getColor(mContext));
            holder.noImage.setBackground(bgShape);
        }

        // An empty name is shown as the deleted-user string instead of a blank row.
        if(attendee.getName(mContext).equals("")){
            holder.name.setText(mContext.getResources().getString(R.string.user_deleted));
        } else {
            holder.name.setText(attendee.getName(mContext) + " " + attendee.getLastName(mContext));
        }

        // Whatever the branch above chose, the position label always ends hidden; only its text
        // stays set.
        holder.position.setVisibility(View.GONE);

    }

    @Override
    public int getItemCount() {
        return rankingArrayList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder{
        private TextView puntuation, name, points, position;
        private CircleImageView image;
        private TextView noImage;

        public MyViewHolder(View view) {
            super(view);
            puntuation = (TextView) view.findViewById(R.id.item_ranking_puntuation);
            name = (TextView) view.findViewById(R.id.item_ranking_name);
            position = (TextView) view.findViewById(R.id.item_ranking_position);
            points = (TextView) view.findViewById(R.id.item_ranking_points);
            image = (CircleImageView) view.findViewById(R.id.item_ranking_image);
            noImage = (TextView) view.findViewById(R.id.item_ranking_noimage);
        }

        public void bind(final RankingGamification rankingGamification, final OnItemClickListener listener) {
        }
    }
}
