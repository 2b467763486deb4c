/*
 * Shows speakers as RecyclerView rows, each with the full name, an optional company and either a
 * round photo or a letter placeholder. onBindViewHolder reads one Speaker per position, sets the
 * row's click handler to pass that speaker to the OnItemClickListener, then chooses the photo or
 * the placeholder by whether the image URL is empty. The placeholder shows the name's first
 * letter, or "-" if the name is empty, on a background tinted with the color from
 * PreferencesNorralix. A null list is shown as zero rows.
 */
package com.norralix.brand2019.agenda;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norralix.brand2019.CustomView.RoundedBitmap;
import com.norralix.brand2019.R;
import com.norralix.brand2019.api.PreferencesNorralix;
import com.norralix.brand2019.model.Speaker;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class AgendaListSpeakerAdapter extends RecyclerView.Adapter<AgendaListSpeakerAdapter.MyViewHolder> {

    private Context mContext;
    private ArrayList<Speaker> speakerArrayList;
    private final OnItemClickListener listener;

    public class MyViewHolder extends RecyclerView.ViewHolder {

        TextView nameAttendee, companyAttendee, noImageAttendee;
        CircleImageView imageAttendee;


        public MyViewHolder(View view) {
            super(view);
            nameAttendee = (TextView) view.findViewById(R.id.itemNameContactAttendee);
            companyAttendee = (TextView) view.findViewById(R.id.itemCompanyContact);
            noImageAttendee = (TextView) view.findViewById(R.id.itemNoImageExplore);
            imageAttendee = view.findViewById(R.id.itemImageContactAdapter);

        }

        public void bind(final Speaker speaker, final OnItemClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(speaker);
                }
            });
        }

    }


    /**
     * The list is kept by reference, so changes made by the caller appear only after a notify call
     * on this adapter.
     */
    public AgendaListSpeakerAdapter(Context mContext, ArrayList<Speaker> speakerArrayList, final OnItemClickListener listener) {
        this.mContext = mContext;
        this.speakerArrayList = speakerArrayList;
        this.listener = listener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_listview_agenda_speaker, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        Speaker item = speakerArrayList.get(position);

        holder.bind(item, listener);

        // Each part is trimmed before joining, so " Ana " and "Ruiz " give "Ana Ruiz".
        holder.nameAttendee.setText(item.getName().trim() + " " + item.getLastname().trim());


        // An empty company hides its view. Both branches set visibility because holders are
        // recycled.
        if(item.getCompany().equals("")){
            holder.companyAttendee.setVisibility(View.GONE);
        }
        else {
            holder.companyAttendee.setVisibility(View.VISIBLE);
            holder.companyAttendee.setText(item.getCompany());
        }

        if(!item.getImage().equals("")){
            // Picasso loads the image asynchronously and applies the rounding transform before
            // putting the result into the view.
            Picasso.get()
                    .load(item.getImage())
                    .transform(new RoundedBitmap.BitmapTransform())
                    .into(holder.imageAttendee);
            holder.noImageAttendee.setVisibility(View.GONE);
            holder.imageAttendee.setVisibility(View.VISIBLE);
        }
        else {
            // No picture: show the first letter of the name on a tinted background
            holder.noImageAttendee.setVisibility(View.VISIBLE);
            // INVISIBLE hides the photo but keeps its space in the layout, unlike GONE.
            holder.imageAttendee.setVisibility(View.INVISIBLE);
            if(!item.getName().equals(""))
                holder.noImageAttendee.setText(String.valueOf(item.getName().charAt(0)));
            else
                holder.noImageAttendee.setText("-");
            holder.noImageAttendee.setAlpha(0.7f);
            // The placeholder's background must be a GradientDrawable, or this cast throws. It is
            // tinted with the color from PreferencesNorralix.
            GradientDrawable gd = (GradientDrawable) holder.noImageAttendee.getBackground();
            gd.setColor(PreferencesNorralix.getColor(mContext));
            holder.noImageAttendee.setBackground(gd);

        }

    }

    @Override
    public int getItemCount() {
        // With a null list this returns 0, so onBindViewHolder is never asked to read from it.
        if(speakerArrayList == null)
            return 0;
        else
            return speakerArrayList.size();
    }

    public interface OnItemClickListener {
        void onItemClick(Speaker item);
    }
}
