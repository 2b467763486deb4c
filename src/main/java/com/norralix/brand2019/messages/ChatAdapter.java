/*
 * Binds Attendee objects to chat-list rows in a RecyclerView and reports taps through
 * OnItemClickListener. For each position, onBindViewHolder sets the name and company and shows a
 * red rounded badge with the unread count when noRead is non-zero. It loads the avatar with
 * Picasso, or falls back to a tinted circle showing the first letter of the name. MyViewHolder
 * looks up the row views once, and bind attaches a click handler that passes the attendee and its
 * image view to the listener. The adapter keeps the caller's list itself, not a copy.
 */
package com.norralix.brand2019.messages;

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
import com.norralix.brand2019.model.Attendee;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class ChatAdapter extends RecyclerView.Adapter<ChatAdapter.MyViewHolder> {

    /**
     * This context is used for resources, the context-taking Attendee getters and the preference
     * colour during binding.
     */
    private Context mContext;
    private ArrayList<Attendee> attendeeArrayList;
    private final OnItemClickListener listener;

    public ChatAdapter(Context mContext, ArrayList<Attendee> itemList, OnItemClickListener listener) {
        this.mContext = mContext;
        attendeeArrayList = itemList;
        this.listener = listener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Inflating with attachToRoot false leaves adding the row to RecyclerView.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_listview_chats, viewGroup, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ChatAdapter.MyViewHolder myViewHolder, int i) {

        final Attendee currentAttendee = attendeeArrayList.get(i);

        // The click handler is re-attached on every bind, so a recycled row always reports the
        // attendee it now shows.
        myViewHolder.bind(currentAttendee,listener);

        // Name and last name are joined with one space, so an empty last name leaves a trailing
        // space.
        myViewHolder.nameAttendee.setText(currentAttendee.getName(mContext)+" "+attendeeArrayList.get(i).getLastName(mContext));
        myViewHolder.companyAttendee.setText(attendeeArrayList.get(i).getCompany(mContext));

        // An empty company hides the line and any other value shows it again, because a recycled
        // row may have hidden it earlier.
        if(attendeeArrayList.get(i).getCompany(mContext).equals("")){
            myViewHolder.companyAttendee.setVisibility(View.GONE);
        }else{
            myViewHolder.companyAttendee.setVisibility(View.VISIBLE);
        }

        // INVISIBLE keeps the badge's space, so the row layout is the same with or without unread
        // messages.
        if(attendeeArrayList.get(i).getNoRead()==0){
            myViewHolder.chatAttendee.setVisibility(View.INVISIBLE);
        }else{
            // A fresh drawable is built on each bind; radius 100 rounds the badge, and a count of
            // 3 shows as "3".
            GradientDrawable drawable = new GradientDrawable();
            drawable.setColor(mContext.getResources().getColor(R.color.red_scanner));
            drawable.setCornerRadius(100);
            myViewHolder.chatAttendee.setBackground(drawable);
            myViewHolder.chatAttendee.setVisibility(View.VISIBLE);
            myViewHolder.chatAttendee.setText(String.valueOf(attendeeArrayList.get(i).getNoRead()));
        }

        if(!attendeeArrayList.get(i).getImg(mContext).equals("")){
            // Picasso loads the URL off the main thread and applies RoundedBitmap.BitmapTransform
            // before setting the image.
            Picasso.get().load(attendeeArrayList.get(i).getImg(mContext)).transform(new RoundedBitmap.BitmapTransform()).into(myViewHolder.imageAttendee);
            myViewHolder.imageAttendee.setVisibility(View.VISIBLE);
            myViewHolder.noImage.setVisibility(View.GONE);
        }else{
            myViewHolder.imageAttendee.setVisibility(View.INVISIBLE);
            myViewHolder.noImage.setVisibility(View.VISIBLE);
            // For the fallback letter, a name "Ana" shows "A" and an empty name shows "-".
            String aux="";
            if(!currentAttendee.getName(mContext).equals("")){
                aux= String.valueOf(currentAttendee.getName(mContext).charAt(0));
                myViewHolder.noImage.setText(aux);
            }else{
                aux="-";
                myViewHolder.noImage.setText(aux);
            }
            myViewHolder.noImage.setAlpha((float) 0.7);
            // The cast needs noImage's background to be a GradientDrawable, which is then
            // recoloured with the preference colour on each bind.
            GradientDrawable drawable=(GradientDrawable) myViewHolder.noImage.getBackground();
            drawable.setColor(PreferencesNorralix.getColor(mContext));
            myViewHolder.noImage.setBackground(drawable);
        }

    }

    @Override
    public int getItemCount() {
        // The row count follows the held list, so the caller must notify the adapter after
        // changing it.
        return attendeeArrayList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder{

        CircleImageView imageAttendee;
        TextView nameAttendee, companyAttendee, chatAttendee, noImage;

        public MyViewHolder (View itemView){
            super(itemView);
            imageAttendee = itemView.findViewById(R.id.itemImageChat);
            nameAttendee = itemView.findViewById(R.id.itemNameChat);
            companyAttendee = itemView.findViewById(R.id.itemCompanyChat);
            chatAttendee = itemView.findViewById(R.id.readedChat);
            noImage = itemView.findViewById(R.id.itemNoImageChat);
        }

        /**
         * item and listener are final so that the anonymous click handler can capture them.
         */
        public void  bind(final Attendee item, final OnItemClickListener listener) {

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(item, imageAttendee);
                }
            });

        }
    }

    /**
     * Implementers receive the tapped attendee together with its avatar view.
     */
    public interface OnItemClickListener{
        void onItemClick(Attendee item, CircleImageView view);
    }
}
