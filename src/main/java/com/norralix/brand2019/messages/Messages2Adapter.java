/*
 * Shows a chat conversation in a RecyclerView, picking one of four row layouts from each Message's
 * type value: text, image, pdf and section header. getItemViewType hands the type to RecyclerView,
 * which passes it to onCreateViewHolder to inflate the matching holder and later to
 * onBindViewHolder to fill it, so the type numbers in these three methods must stay in step. Text
 * and image rows carry an own-side and an other-side layout in the same view, and binding fills
 * both but shows only one, picked by whether the sender equals "me". Taps go to the listener given
 * at construction: onItemClick for image and pdf rows, and onMessageClick for an own text bubble
 * whose send flag is 0.
 */
package com.norralix.brand2019.messages;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norralix.brand2019.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class Messages2Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Backing list, read by position in every callback; the adapter holds the caller's list
     * itself, so later changes to it reach the screen only after the caller notifies the adapter.
     */
    private ArrayList<Message> messageArrayList;

    /**
     * Passed to getDateLocal when formatting hours and used to fetch the pending and check
     * drawables.
     */
    private Context mContext;
    private final OnItemClickListener listener;

    /**
     * onItemClick is raised by image and pdf rows, and onMessageClick by the own-side bubble of a
     * text message whose send flag is 0.
     */
    public interface OnItemClickListener {
        void onItemClick(Message item);

        void onMessageClick(Message message);
    }

    @Override
    public int getItemViewType(int position) {
        // The message type is returned unchanged, so a type other than 0, 1, 2 or 8 falls to the
        // default branches: it gets a header layout that is never filled.
        return messageArrayList.get(position).getType();
    }

    public Messages2Adapter(ArrayList<Message> messages, Context context, OnItemClickListener listener) {
        this.messageArrayList = messages;
        this.mContext = context;
        this.listener = listener;
    }

    @Override
    public long getItemId(int position) {
        return messageArrayList.get(position).getId();
    }

    /**
     * One view holds the own bubble, the other-side bubble and the check icon; binding toggles
     * which of the two containers is visible.
     */
    public class MyViewHolderMessage extends RecyclerView.ViewHolder {

        public TextView message_me, hour_me;
        public TextView message_other, hour_other;
        public LinearLayout item_me, item_others;
        public ImageView check;

        public MyViewHolderMessage(View itemView) {
            super(itemView);
            message_me = itemView.findViewById(R.id.item_message_me_text);
            hour_me = itemView.findViewById(R.id.item_message_me_hour);
            message_other = itemView.findViewById(R.id.item_message_others_text);
            hour_other = itemView.findViewById(R.id.item_message_others_hour);
            item_me = itemView.findViewById(R.id.item_message_me);
            item_others = itemView.findViewById(R.id.item_message_others);
            check = itemView.findViewById(R.id.item_check_message);
        }
    }

    /**
     * Pdf rows bind nothing but a click handler that reports the message through onItemClick.
     */
    public class MyViewHolderPdf extends RecyclerView.ViewHolder {

        public TextView title;

        public MyViewHolderPdf(View itemView) {
            super(itemView);
        }

        public void bind(final Message message, final OnItemClickListener listener) {
            // A new listener is set on every bind, replacing the one left from the row this view
            // showed before it was recycled.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(message);
                }
            });
        }
    }

    /**
     * Like the text holder, the own and other layouts live in one view and binding shows one of
     * them.
     */
    public class MyViewHolderImage extends RecyclerView.ViewHolder {

        public ImageView image_me, image_others;
        public TextView hour_me, hour_other;
        public LinearLayout item_me, item_others;
        public ImageView check;

        public MyViewHolderImage(View itemView) {
            super(itemView);
            image_me = itemView.findViewById(R.id.item_message_image_image_me);
            image_others = itemView.findViewById(R.id.item_message_image_image_others);
            hour_me = itemView.findViewById(R.id.item_message_image_hour_me);
            hour_other = itemView.findViewById(R.id.item_message_image_hour_others);
            item_me = itemView.findViewById(R.id.item_message_image_me);
            item_others = itemView.findViewById(R.id.item_message_image_others);
        }

        public void bind(final Message message, final OnItemClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(message);
                }
            });
        }
    }

    public class MyViewHolderHeader extends RecyclerView.ViewHolder {

        public TextView title;

        public MyViewHolderHeader(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.headerMessage);
        }
    }


    // View types: 0 text message, 1 image, 2 pdf, 8 section header
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        switch (viewType) {
            case 0:
                View messageView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_message, parent, false);
                return new MyViewHolderMessage(messageView);

            case 1:
                View imageView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_message_image, parent, false);
                return new MyViewHolderImage(imageView);

            case 2:
                View pdfView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_message_pdf, parent, false);
                return new MyViewHolderPdf(pdfView);

            case 8:
                View sectionView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_header_message, parent, false);
                return new MyViewHolderHeader(sectionView);

            // Unknown types still get a header holder so a holder is always returned;
            // onBindViewHolder's default branch leaves it as inflated.
            default:
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_header_message, parent, false);
                return new MyViewHolderHeader(view);
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // Dispatches on the holder's view type, which came from getItemViewType for this position,
        // so each cast below matches the holder built in onCreateViewHolder.
        final Message message = messageArrayList.get(position);
        switch (holder.getItemViewType()) {
            case 0:
                MyViewHolderMessage messageHolder = (MyViewHolderMessage) holder;

                // Both bubbles get the same trimmed text, so whichever side is shown below never
                // keeps text from a previous row.
                messageHolder.message_me.setText(message.getMessage().trim());
                messageHolder.message_other.setText(message.getMessage().trim());
                messageHolder.message_me.setBackgroundResource(R.drawable.rounded_rect_user);
                messageHolder.message_other.setBackgroundResource(R.drawable.rounded_rect);

                messageHolder.message_me.setHasTransientState(true);
                messageHolder.message_other.setHasTransientState(true);

                // The hour is cut from the local date: its second space-separated token is split
                // on colons and the first two parts are joined, so a token 14:05:33 shows as "14 :
                // 05". An empty date clears both hour views so a recycled row keeps no stale time.
                if (!message.getDateLocal(mContext).equals("")) {
                    String[] hourInfo = message.getDateLocal(mContext).split(" ");
                    String[] h = hourInfo[1].split(":");
                    String hour = h[0] + " : " + h[1];

                    messageHolder.hour_me.setText(hour);
                    messageHolder.hour_other.setText(hour);
                } else {
                    messageHolder.hour_me.setText("");
                    messageHolder.hour_other.setText("");
                }

                // A send value of 0, the same flag the DAOs use to select unsent rows, makes the
                // own bubble clickable toward onMessageClick and picks the pending icon; otherwise
                // the listener is removed so a recycled holder keeps no tap handler from an
                // earlier unsent row.
                if (message.getSend() == 0) {
                    messageHolder.message_me.setFocusable(false);
                    messageHolder.message_me.setClickable(true);

                    messageHolder.message_me.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            listener.onMessageClick(message);
                        }
                    });

                    messageHolder.check.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_pending_message));
                } else {
                    messageHolder.message_me.setOnClickListener(null);
                    messageHolder.check.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_check));
                }

                messageHolder.check.setVisibility(View.GONE);

                // An exact, case-sensitive match on "me" selects the own-side container; any other
                // sender shows the other side.
                if (message.getSender().equals("me")) {
                    messageHolder.item_me.setVisibility(View.VISIBLE);
                    messageHolder.item_others.setVisibility(View.GONE);
                } else {
                    messageHolder.item_me.setVisibility(View.GONE);
                    messageHolder.item_others.setVisibility(View.VISIBLE);
                }
                break;

            case 1:
                MyViewHolderImage imageHolder = (MyViewHolderImage) holder;

                imageHolder.bind(message, listener);

                // Cancelling pending loads and clearing both images first stops a recycled holder
                // from showing the previous row's picture or receiving a late result meant for it.
                Picasso.get().cancelRequest(imageHolder.image_others);
                Picasso.get().cancelRequest(imageHolder.image_me);
                imageHolder.image_others.setImageBitmap(null);
                imageHolder.image_me.setImageBitmap(null);

                if (message.getSender().equals("me")) {
                    imageHolder.item_me.setVisibility(View.VISIBLE);
                    imageHolder.item_others.setVisibility(View.GONE);
                } else {
                    imageHolder.item_me.setVisibility(View.GONE);
                    imageHolder.item_others.setVisibility(View.VISIBLE);
                }

                if (!message.getDateLocal(mContext).equals("")) {
                    String[] hourInfo = message.getDateLocal(mContext).split(" ");
                    String[] h = hourInfo[1].split(":");
                    // Image rows join hour and minute with a plain colon, so 14:05:33 shows as
                    // "14:05", unlike the spaced form used in text rows.
                    String hour = h[0] + ":" + h[1];

                    imageHolder.hour_me.setText(hour);
                    imageHolder.hour_other.setText(hour);
                } else {
                    imageHolder.hour_me.setText("");
                    imageHolder.hour_other.setText("");
                }

                // Both image views load the same file with a placeholder even though only one is
                // visible; with an empty file both stay blank from the reset above.
                if (!message.getFile().equals("")) {
                    Picasso.get().load(message.getFile()).placeholder(R.drawable.ic_image_placeholder).into(imageHolder.image_me);
                    Picasso.get().load(message.getFile()).placeholder(R.drawable.ic_image_placeholder).into(imageHolder.image_others);
                }
                break;

            case 2:
                MyViewHolderPdf pdfHolder = (MyViewHolderPdf) holder;
                pdfHolder.bind(message, listener);

                break;

            case 8:
                MyViewHolderHeader headerHolder = (MyViewHolderHeader) holder;

                // Header rows show the message text as stored, without the trim applied to text
                // rows.
                headerHolder.title.setText(message.getMessage());
                break;

            default:
                break;
        }
    }

    @Override
    public int getItemCount() {
        return messageArrayList.size();
    }
}
