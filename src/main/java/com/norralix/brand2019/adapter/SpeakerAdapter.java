/*
 * Shows Speaker items in a RecyclerView with one of two row layouts, chosen by
 * PreferencesApp.isTablet. onCreateViewHolder inflates the tablet or phone layout, MyViewHolder
 * looks up the view ids of that layout, and onBindViewHolder fills them. All three must take the
 * same branch for a given context, or the fields used in binding would be null. Empty company,
 * position or country hide their views, images load through Picasso, and taps reach the
 * OnItemClickListener through bind.
 */
package com.norralix.brand2019.adapter;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norralix.brand2019.R;
import com.norralix.brand2019.api.PreferencesApp;
import com.norralix.brand2019.api.PreferencesNorralix;
import com.norralix.brand2019.model.Speaker;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class SpeakerAdapter extends RecyclerView.Adapter<SpeakerAdapter.MyViewHolder> {


    /**
     * Read by the inner holder too, so it must be set in the constructor before any holder is
     * created.
     */
    private Context mContext;
    private ArrayList<Speaker> speakerArrayList;
    private final OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(Speaker item);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {



        /**
         * Only the phone layout fills these; on a tablet they stay null.
         */
        LinearLayout positionLayout,companyLayout;
        TextView info_text, companyAttendee, positionAttendee, countryAttendee;
        CircleImageView imageAttendee;
        /**
         * Only the tablet layout fills imageAttendeeTablet, info_image and noImageAttendee;
         * imageView is set only on a phone.
         */
        ImageView imageAttendeeTablet;
        ImageView info_image;
        public TextView nameAttendee;
        public TextView noImageAttendee;
        public ImageView imageView;

        public MyViewHolder(View view) {
            super(view);


            // tablet and phone layouts use different view ids
            if (PreferencesApp.isTablet(mContext)){

                imageAttendeeTablet = view.findViewById(R.id.itemImageContactAdapter);
                positionAttendee = view.findViewById(R.id.itemPositionContact);
                countryAttendee = view.findViewById(R.id.itemCountryContact);
                info_text = view.findViewById(R.id.itemInfoContact);
                info_image = view.findViewById(R.id.itemInfoImageContact);
                nameAttendee = view.findViewById(R.id.itemNameContactAttendee);
                companyAttendee = view.findViewById(R.id.itemCompanyContact);
                noImageAttendee = view.findViewById(R.id.itemNoImageExplore);

            }else{

                imageView = view.findViewById(R.id.speaker_item_photo);
                nameAttendee = view.findViewById(R.id.speaker_item_name);
                companyAttendee = view.findViewById(R.id.speaker_item_company);
                positionAttendee = view.findViewById(R.id.speaker_item_position);

                companyLayout = view.findViewById(R.id.speaker_item_company_layout);
                positionLayout = view.findViewById(R.id.speaker_item_position_layout);

            }

        }

        /**
         * Replaces the row's click listener on every bind so it always reports the speaker now
         * shown.
         */
        public void bind(final Speaker speaker, final OnItemClickListener listener ) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(speaker);
                }
            });
        }
    }


    public SpeakerAdapter(Context context, ArrayList<Speaker> moviesList, OnItemClickListener listener) {
        mContext = context;
        speakerArrayList = moviesList;
        this.listener = listener;


    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view ;

        if (PreferencesApp.isTablet(mContext)) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_listview_speaker_tablet, parent, false);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_listview_speaker, parent, false);
        }

        return new MyViewHolder(view);

    }

    @Override
    public void onBindViewHolder( MyViewHolder holder,  int position) {

        holder.bind(speakerArrayList.get(position), listener);
        Speaker speaker = speakerArrayList.get(position);

        if (PreferencesApp.isTablet(mContext)) {

            // Name and last name are trimmed separately and joined by one space.
            holder.nameAttendee.setText(speaker.getName().trim() + " "+ speaker.getLastname().trim() );

            if (speaker.getCompany().equals("")) {
                holder.companyAttendee.setVisibility(View.GONE);
            } else {
                holder.companyAttendee.setVisibility(View.VISIBLE);
                holder.companyAttendee.setText(speaker.getCompany());
            }

            // The info label and icon take the event color from PreferencesNorralix on every bind.
            holder.info_text.setTextColor(PreferencesNorralix.getColor(mContext));
            holder.info_image.setColorFilter(PreferencesNorralix.getColor(mContext), PorterDuff.Mode.SRC_ATOP);

            if (speaker.getPosition().equals("")){
                holder.positionAttendee.setVisibility(View.GONE);
            }else{
                holder.positionAttendee.setVisibility(View.VISIBLE);
                holder.positionAttendee.setText(speaker.getPosition());
            }

            if (speaker.getCountry().equals("")){
                holder.countryAttendee.setVisibility(View.GONE);
            }else{
                holder.countryAttendee.setVisibility(View.VISIBLE);
                holder.countryAttendee.setText(speaker.getCountry());
            }

            // With an image, the letter placeholder is hidden and the photo view shown. Without
            // one, the photo view is made INVISIBLE rather than GONE, so it keeps its space under
            // the placeholder.
            if (!speaker.getImage().equals("")){
                Picasso.get().load(speaker.getImage()).into(holder.imageAttendeeTablet);
                holder.noImageAttendee.setVisibility(View.GONE);
                holder.imageAttendeeTablet.setVisibility(View.VISIBLE);
            }else{
                // no photo: show the first letter of the name on a tinted circle
                holder.noImageAttendee.setVisibility(View.VISIBLE);
                holder.imageAttendeeTablet.setVisibility(View.INVISIBLE);
                if (!speaker.getName().equals("")){
                    // Only the first character of the name is used. An empty name shows "-" so the
                    // placeholder is never blank.
                    String nickName= String.valueOf(speaker.getName().charAt(0));
                    holder.noImageAttendee.setText(nickName);

                }else{
                    holder.noImageAttendee.setText("-");
                }
                holder.noImageAttendee.setAlpha(0.7f);

                // The cast needs the placeholder's background in the tablet layout to be a
                // GradientDrawable, or this throws ClassCastException.
                GradientDrawable shape = (GradientDrawable) holder.noImageAttendee.getBackground();
                shape.setColor(PreferencesNorralix.getColor(mContext));
                holder.noImageAttendee.setBackground(shape);
            }

        }else{

            holder.nameAttendee.setText(speaker.getName().trim() + " "+ speaker.getLastname().trim());

            if (speaker.getCompany().equals("")) {
                // On a phone the whole company or position layout is hidden, not just its text.
                holder.companyLayout.setVisibility(View.GONE);
            } else {
                holder.companyLayout.setVisibility(View.VISIBLE);
                holder.companyAttendee.setText(speaker.getCompany());
            }

            if (speaker.getPosition().equals("")){
                holder.positionLayout.setVisibility(View.GONE);
            }else{
                holder.positionLayout.setVisibility(View.VISIBLE);
                holder.positionAttendee.setText(speaker.getPosition());
            }

            if (!speaker.getImage().equals("")){
                Picasso.get().load(speaker.getImage()).into(holder.imageView);
            }else{
                // Cancelling first stops an earlier Picasso load into this reused view from
                // replacing the default avatar.
                Picasso.get().cancelRequest(holder.imageView);
                holder.imageView.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.ic_flat_avatar));
            }
        }
    }

    @Override
    public int getItemCount() {
        return speakerArrayList.size();
    }
}
