/*
 * Shows the messages of a board channel in a RecyclerView, reading the caller's list by reference.
 * For each message it looks up the author in the local attendee table. It then fills the date,
 * text, file or photo, the like state and count, and a replies link. Every view whose state
 * depends on the message is reset on each bind, because holders are recycled. User actions
 * (profile tap, like, replies, reply, photo, delete) are forwarded to the OnItemClickListener,
 * which performs them and then refreshes the adapter.
 */
package com.norralix.brand2019.boards;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norralix.brand2019.R;
import com.norralix.brand2019.api.ParseLocalTime;
import com.norralix.brand2019.api.PreferencesNorralix;
import com.norralix.brand2019.dao.AttendeeDAOImplem;
import com.norralix.brand2019.model.Attendee;
import com.norralix.brand2019.model.MessageBoard;
import com.norralix.brand2019.sqlite.EventDatabase;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * Messages of a board channel: author, date, text or file, likes and the number of replies. The
 * list is held by reference (the caller changes it in place); each top-level message carries its
 * replies in getBoardsReply(). With chatDisable 1 nobody can write, so reply actions are hidden.
 */
public class BoardMessageAdapter extends RecyclerView.Adapter<BoardMessageAdapter.MyViewHolder> {

    private final Context mContext;
    /**
     * 1 means writing is off for this board; any other value allows replies.
     */
    private final int chatDisable;
    private final ArrayList<MessageBoard> messages;
    private final OnItemClickListener listener;
    /**
     * The DAO and database are used on every bind to look up each message's author by user id.
     */
    private final AttendeeDAOImplem attendeeDAOImplem;
    private final EventDatabase eventDatabase;

    public interface OnItemClickListener {
        void onItemClick(MessageBoard item);
        void deleteMessage(MessageBoard item);
        void likeMessage(MessageBoard item);
        void seeReplies(MessageBoard item);
        void replyMessage(MessageBoard item);
        void openPhoto(MessageBoard item, ImageView photo);
    }

    public BoardMessageAdapter(Context mContext, int chatDisable, ArrayList<MessageBoard> messages, OnItemClickListener listener,
                               AttendeeDAOImplem attendeeDAOImplem, EventDatabase eventDatabase) {
        this.mContext = mContext;
        this.chatDisable = chatDisable;
        this.messages = messages;
        this.listener = listener;
        this.attendeeDAOImplem = attendeeDAOImplem;
        this.eventDatabase = eventDatabase;
    }

    /** Puts every message's replies in chronological (id) order after they changed. */
    public void updateReplies() {
        // Sorting by ascending id gives send order, e.g. replies 12, 9, 15 become 9, 12, 15.
        for (MessageBoard message : messages)
            Collections.sort(message.getBoardsReply(), (a, b) -> a.getId() - b.getId());
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        CircleImageView image;
        TextView name, date, text, file, likes, replies;
        ImageView photo, likeIcon;
        LinearLayout like;

        public MyViewHolder(View view) {
            super(view);
            image = view.findViewById(R.id.board_message_image);
            name = view.findViewById(R.id.board_message_name);
            date = view.findViewById(R.id.board_message_date);
            text = view.findViewById(R.id.board_message_text);
            file = view.findViewById(R.id.board_message_file);
            photo = view.findViewById(R.id.board_message_photo);
            like = view.findViewById(R.id.board_message_like);
            likeIcon = view.findViewById(R.id.board_message_like_icon);
            likes = view.findViewById(R.id.board_message_like_count);
            replies = view.findViewById(R.id.board_message_replies);
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_listview_board_message, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        final MessageBoard item = messages.get(position);
        int color = PreferencesNorralix.getColor(mContext);

        // A lookup result with id 0 is treated as an unknown author.
        Attendee attendee = attendeeDAOImplem.selectAttendee(eventDatabase, item.getUser());
        if (attendee.getId() != 0) {
            holder.name.setText(attendee.getName(mContext) + " " + attendee.getLastName(mContext));
            String img = attendee.getImg(mContext);
            // A null or empty image URL falls back to the default avatar.
            if (img != null && !img.equals(""))
                Picasso.get().load(img).into(holder.image);
            else
                holder.image.setImageResource(R.mipmap.ic_flat_avatar);
        } else {
            // Cleared explicitly so a recycled row does not keep the previous author's name.
            holder.name.setText("");
            holder.image.setImageResource(R.mipmap.ic_flat_avatar);
        }
        // Both the avatar and the name open the author's profile through the listener.
        holder.image.setOnClickListener(v -> listener.onItemClick(item));
        holder.name.setOnClickListener(v -> listener.onItemClick(item));

        // The stored date is first converted to local time and then formatted as day and hour.
        holder.date.setText(ParseLocalTime.parseDayHour(ParseLocalTime.changeDateToLocal(mContext, item.getDate())));

        holder.text.setText(item.getMessage());
        // Text is hidden when null or empty, e.g. for a photo sent without a caption.
        holder.text.setVisibility(item.getMessage() == null || item.getMessage().equals("") ? View.GONE : View.VISIBLE);

        // type 1 is a file: a photo (thumb when there is one) or a PDF opened by its link.
        holder.photo.setVisibility(View.GONE);
        // Both file views start hidden, and only the branch that matches the message shows one.
        holder.file.setVisibility(View.GONE);
        if (item.getType() == 1 && item.getFile() != null && !item.getFile().equals("")) {
            // Putting the literal first makes a null format fall through to the photo branch
            // instead of failing.
            if ("pdf".equals(item.getFormat())) {
                holder.file.setVisibility(View.VISIBLE);
                // The label is the URL's last path segment, e.g. a link ending in /docs/plan.pdf
                // shows "plan.pdf".
                holder.file.setText(Uri.parse(item.getFile()).getLastPathSegment());
                holder.file.setOnClickListener(v -> {
                    try {
                        // NEW_TASK is needed because mContext may not be an Activity.
                        mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(item.getFile())).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    } catch (Exception e) {
                    }
                });
            } else {
                holder.photo.setVisibility(View.VISIBLE);
                // The thumbnail is preferred when present; otherwise the full file URL is loaded
                // into the row.
                String url = item.getThumb() != null && !item.getThumb().equals("") ? item.getThumb() : item.getFile();
                Picasso.get().load(url).into(holder.photo);
                holder.photo.setOnClickListener(v -> listener.openPhoto(item, holder.photo));
            }
        }

        holder.likes.setText(String.valueOf(item.getTimes_liked()));
        // A liked message (liked 1) tints the icon with the event colour; any other value makes it
        // gray.
        holder.likeIcon.setColorFilter(item.getLiked() == 1 ? color : Color.GRAY);
        holder.like.setOnClickListener(v -> listener.likeMessage(item));

        // A top-level message links to its thread (where replies are written); a reply, shown in
        // the thread, offers to answer in it. Nothing to link when writing is off and no replies.
        int nReplies = item.getBoardsReply().size();
        holder.replies.setTextColor(color);
        if (item.getReply_of() == 0) {
            // For example, chat off with 0 replies hides the link, while 3 replies shows the
            // plural text "3 replies" and opens the thread.
            holder.replies.setVisibility(chatDisable == 1 && nReplies == 0 ? View.GONE : View.VISIBLE);
            holder.replies.setText(nReplies > 0
                    ? mContext.getResources().getQuantityString(R.plurals.board_replies, nReplies, nReplies)
                    : mContext.getString(R.string.board_reply));
            holder.replies.setOnClickListener(v -> listener.seeReplies(item));
        } else {
            // Replies can only be answered while writing is on.
            holder.replies.setVisibility(chatDisable == 1 ? View.GONE : View.VISIBLE);
            holder.replies.setText(mContext.getString(R.string.board_reply));
            holder.replies.setOnClickListener(v -> listener.replyMessage(item));
        }

        // Only the author may delete a message; a long press offers it.
        if (String.valueOf(item.getUser()).equals(PreferencesNorralix.getId(mContext))) {
            holder.itemView.setOnLongClickListener(v -> {
                listener.deleteMessage(item);
                return true;
            });
        } else {
            // The long-press listener is cleared so a recycled row cannot offer deletion of
            // someone else's message.
            holder.itemView.setOnLongClickListener(null);
        }
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows.
        return messages == null ? 0 : messages.size();
    }
}
