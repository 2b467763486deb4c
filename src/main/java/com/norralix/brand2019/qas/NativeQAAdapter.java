/*
 * Renders QANative rows in a RecyclerView, choosing a header or question layout for each row by
 * its state. Question rows get their author, like count, like toggle and highlight. Taps are only
 * reported through OnItemClickListener; the adapter never changes the list, so a like shows only
 * after the caller updates the row and notifies the adapter.
 */
package com.norralix.brand2019.qas;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norralix.brand2019.R;
import com.norralix.brand2019.api.PreferencesNorralix;

import java.util.ArrayList;

/**
 * Lists Q&A questions with their author, likes and a like toggle. Rows with state 20 are section
 * headers ("Live", "My") whose title is the row's name. The question on screen (play 1) is
 * highlighted in the event colour. Only live questions (state 1) can be liked.
 */
public class NativeQAAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_HEADER = 0;
    private static final int TYPE_QUESTION = 1;

    /**
     * Only compared with 1, in onBindViewHolder, where it hides the like button and count.
     */
    private final int type;
    /**
     * Held by reference, so changes the caller makes to the list show after a notify call.
     */
    private final ArrayList<QANative> qaArrayList;
    private final Context mContext;
    private final OnItemClickListener listener;

    /**
     * onItemClick is set on the whole question row and likeMessage on the heart; header rows get
     * neither.
     */
    public interface OnItemClickListener {
        void onItemClick(QANative qa);

        void likeMessage(QANative qa);
    }

    public NativeQAAdapter(int type, ArrayList<QANative> qaArrayList, Context context, OnItemClickListener listener) {
        this.type = type;
        this.qaArrayList = qaArrayList;
        this.mContext = context;
        this.listener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        // Example: a row with state 20 becomes TYPE_HEADER; state 1, or any other value, becomes
        // TYPE_QUESTION.
        return qaArrayList.get(position).getState() == 20 ? TYPE_HEADER : TYPE_QUESTION;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == TYPE_HEADER) {
            return new HeaderHolder(inflater.inflate(R.layout.item_qa_header, parent, false));
        }
        return new QAHolder(inflater.inflate(R.layout.item_recycler_qa, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        final QANative qa = qaArrayList.get(position);
        // Header rows only show their name in the event colour and get no listeners.
        if (viewHolder instanceof HeaderHolder) {
            HeaderHolder header = (HeaderHolder) viewHolder;
            header.title.setText(qa.getName());
            header.title.setTextColor(PreferencesNorralix.getColor(mContext));
            return;
        }

        QAHolder holder = (QAHolder) viewHolder;
        // Listeners are set on every bind because holders are reused for other rows; each lambda
        // captures this row's qa.
        holder.itemView.setOnClickListener(v -> listener.onItemClick(qa));
        holder.question.setText(qa.getQuestion());
        // Shows the anonymous string when anonymous is 1 or the name is null or empty.
        holder.name.setText(qa.getAnonymous() == 1 || qa.getName() == null || qa.getName().equals("")
                ? mContext.getString(R.string.anonymous) : qa.getName());
        holder.likes.setText(String.valueOf(qa.getLikes()));

        // Live questions can be liked (type 1 lists only the user's own questions).
        boolean likeable = qa.getState() == 1 && type != 1;
        // INVISIBLE rather than GONE keeps the row's layout the same whether or not likes are
        // shown.
        holder.like.setVisibility(likeable ? View.VISIBLE : View.INVISIBLE);
        holder.likes.setVisibility(likeable ? View.VISIBLE : View.INVISIBLE);
        // The icon follows my_like even while hidden, so it is already correct when the row
        // becomes likeable.
        holder.like.setImageResource(qa.getMy_like() == 1 ? R.drawable.ic_like_board : R.drawable.ic_favorite_border_black_24dp);
        holder.like.setColorFilter(PreferencesNorralix.getColor(mContext));
        holder.like.setOnClickListener(v -> listener.likeMessage(qa));

        // Example: an event colour with red 200, green 30 and blue 60 gives argb(40, 200, 30, 60),
        // a faint tint. Every other row is reset to white, because a reused holder may still carry
        // another row's tint.
        if (qa.getPlay() == 1) {
            int color = PreferencesNorralix.getColor(mContext);
            holder.itemView.setBackgroundColor(Color.argb(40, Color.red(color), Color.green(color), Color.blue(color)));
        } else {
            holder.itemView.setBackgroundColor(Color.WHITE);
        }
    }

    @Override
    public int getItemCount() {
        return qaArrayList.size();
    }

    /**
     * Looks up the title view once per holder, so binding does not search the layout again.
     */
    static class HeaderHolder extends RecyclerView.ViewHolder {
        final TextView title;

        HeaderHolder(View view) {
            super(view);
            title = view.findViewById(R.id.item_qa_header_title);
        }
    }

    /**
     * Looks up the four views once per holder; onBindViewHolder sets them again for each row it
     * shows.
     */
    static class QAHolder extends RecyclerView.ViewHolder {
        final TextView name, question, likes;
        final ImageView like;

        QAHolder(View view) {
            super(view);
            name = view.findViewById(R.id.item_qa_name);
            question = view.findViewById(R.id.item_qa_question);
            likes = view.findViewById(R.id.item_qa_likes);
            like = view.findViewById(R.id.item_qa_like);
        }
    }
}
