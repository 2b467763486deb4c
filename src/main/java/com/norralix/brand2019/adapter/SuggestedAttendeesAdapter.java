/*
 * Binds Attendee records into RecyclerView cards that show a photo or a one-letter placeholder,
 * the full name, company and position. Taps go to the caller's OnItemClickListener.
 * onCreateViewHolder inflates item_layout_suggested, MyViewHolder looks up its views once, and
 * onBindViewHolder fills them for each position from the shared attendeeArrayList. Every Attendee
 * text getter takes the Context, and the PreferencesNorralix color tints the placeholder.
 */
package com.norralix.brand2019.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.norralix.brand2019.CustomView.RoundedBitmap;
import com.norralix.brand2019.R;
import com.norralix.brand2019.api.PreferencesNorralix;
import com.norralix.brand2019.model.Attendee;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class SuggestedAttendeesAdapter extends RecyclerView.Adapter<SuggestedAttendeesAdapter.MyViewHolder> {

    private Context mContext;
    private ArrayList<Attendee> attendeeArrayList;
    /**
     * The same callback is passed to every holder in bind.
     */
    private final OnItemClickListener listener;


    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView name, company, position;
        public TextView noImage;
        public CircleImageView image;
        public ConstraintLayout container;



        public MyViewHolder(View view) {
            super(view);


            this.name = view.findViewById(R.id.suggested_layout_name);
            this.company = view.findViewById(R.id.suggested_layout_company);
            this.position = view.findViewById(R.id.suggested_layout_position);
            this.image = view.findViewById(R.id.suggested_layout_image);
            this.container = view.findViewById(R.id.suggested_layout_container);
            this.noImage = view.findViewById(R.id.suggested_layout_noImage);




        }

        /**
         * This runs on every bind and replaces the click listener, so a recycled holder reports
         * the attendee it now shows and not the one it held before.
         */
        public void bind(final Attendee attendee, final OnItemClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(attendee);
                }
            });
        }
    }


    public SuggestedAttendeesAdapter(Context mContext, ArrayList<Attendee> attendeeArrayList, OnItemClickListener listener) {
        this.mContext = mContext;
        this.attendeeArrayList = attendeeArrayList;
        this.listener=listener;
    }

    @Override
    public SuggestedAttendeesAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_layout_suggested, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(SuggestedAttendeesAdapter.MyViewHolder holder, final int position) {
        holder.bind(attendeeArrayList.get(position), listener);

        Attendee attendee = attendeeArrayList.get(position);



        // A non-empty image string is loaded through Picasso with RoundedBitmap.BitmapTransform.
        // Otherwise the photo is hidden and noImage shows the first letter of the name, so "Dana"
        // gives "D".
        if(!attendee.getImg(mContext).equals("")){

            Picasso.get().load(attendeeArrayList.get(position).getImg(mContext)).transform(new RoundedBitmap.BitmapTransform()).into(holder.image);
            // Both visibilities are set in each branch because holders are recycled. Without this,
            // a row that earlier showed the placeholder would keep showing it.
            holder.noImage.setVisibility(ConstraintLayout.GONE);
            holder.image.setVisibility(ConstraintLayout.VISIBLE);

        } else {

            // INVISIBLE keeps the photo's space in the layout, unlike the GONE used for noImage in
            // the other branch.
            holder.image.setVisibility(ConstraintLayout.INVISIBLE);
            holder.noImage.setVisibility(ConstraintLayout.VISIBLE);
            if(!attendee.getName(mContext).equals("")){
                String char1= String.valueOf(attendee.getName(mContext).charAt(0));
                holder.noImage.setText(char1);
            } else {
                holder.noImage.setText("");
            }
            holder.noImage.setAlpha(0.7f);

            // The cast requires noImage's background in item_layout_suggested to be a
            // GradientDrawable. Its fill is recolored with the preference color and then assigned
            // back.
            GradientDrawable gradientDrawable = (GradientDrawable) holder.noImage.getBackground();
            gradientDrawable.setColor(PreferencesNorralix.getColor(mContext));
            holder.noImage.setBackground(gradientDrawable);
        }

        // An empty first name is treated as a deleted user. The name shows the user_deleted
        // string, and company and position are cleared so text from a recycled row does not
        // linger.
        if(!attendee.getName(mContext).equals("")) {
            holder.name.setText(attendee.getName(mContext) + " " + attendee.getLastName(mContext));

            holder.company.setText(attendee.getCompany(mContext));
            holder.position.setText(attendee.getPosition(mContext));
        } else {
            holder.name.setText(mContext.getResources().getString(R.string.user_deleted));
            holder.company.setText("");
            holder.position.setText("");
        }

        // A new card background is built on every bind: white fill, 16px corner radius and a 1px
        // gris_inputs_focus stroke.
        GradientDrawable gradientDrawablePresentation = new GradientDrawable();
        gradientDrawablePresentation.setCornerRadius(16);
        gradientDrawablePresentation.setStroke(1, mContext.getResources().getColor(R.color.gris_inputs_focus));
        gradientDrawablePresentation.setColor(Color.WHITE);
        holder.container.setBackground(gradientDrawablePresentation);






    }

    @Override
    public int getItemCount() {
        return attendeeArrayList.size();
    }

    public interface OnItemClickListener {
        void onItemClick(Attendee attendee);
    }
}
