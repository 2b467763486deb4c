/*
 * Shows Document entries as rows of a feed built from item_feed_layout. The holder looks up an
 * author picture, post text, and like and comment views. Binding writes the document's name and
 * description into the name and position fields and attaches a click handler that forwards the
 * document to the listener.
 */
package com.norralix.brand2019.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.norralix.brand2019.R;
import com.norralix.brand2019.documents.doc.Document;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

/**
 * Adaptador que muestra el muro de publicaciones
 */
public class FeedAdapter extends RecyclerView.Adapter<FeedAdapter.MyViewHolder>{

    /**
     * Receives the Document of a tapped row; it is called directly on click, so it must not be
     * null by then.
     */
    private final FeedAdapter.OnItemClickListener listener;

    private ArrayList<Document> documentArrayList;
    private Context mContext;

    public FeedAdapter(Context mContext, ArrayList<Document> documentArrayList, OnItemClickListener listener){
        this.mContext = mContext;
        this.documentArrayList  = documentArrayList;
        this.listener = listener;
    }

    @NonNull
    @Override
    public FeedAdapter.MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_feed_layout, parent, false);
        return new MyViewHolder(view);

    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {

        // The click handler is reset on each bind, so a recycled row reports the document it shows
        // now.
        holder.bind(documentArrayList.get(position), listener);
        holder.name.setText(documentArrayList.get(position).getName());
        // The description goes into the view named position.
        holder.position.setText(documentArrayList.get(position).getDesc());


    }

    @Override
    public int getItemCount() {
        return documentArrayList.size();
    }

    /**
     * Each view is looked up once when the row is created, so later binds reuse the references
     * instead of searching the view tree again.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder{

        public TextView name;
        public TextView position;
        public TextView text;
        public TextView likeText;
        public TextView commentText;
        public CircleImageView image;
        private ImageView likes;
        private ImageView comments;

        public MyViewHolder(View view){
            super(view);
            name = view.findViewById(R.id.item_feed_name);
            position = view.findViewById(R.id.item_feed_position);
            text = view.findViewById(R.id.item_feed_text);
            likeText = view.findViewById(R.id.item_feed_like_text);
            commentText = view.findViewById(R.id.item_feed_comment_text);
            image = view.findViewById(R.id.item_feed_image);
            likes = view.findViewById(R.id.item_feed_like);
            comments = view.findViewById(R.id.item_feed_comment);
        }

        /**
         * The Document is captured in the closure, so the listener gets the object bound last
         * rather than a position.
         */
        public void bind(final Document document, final OnItemClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(document);
                }
            });
        }

    }

    public interface OnItemClickListener{
        void onItemClick(Document item);
    }
}
