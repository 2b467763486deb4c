/*
 * Binds news items to cards that show a title, a formatted local date and an optional first
 * picture, and passes the tapped item to the listener given at construction. The adapter holds the
 * caller's list by reference, so the caller must notify the adapter after changing the list.
 */
package com.norralix.brand2019.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norralix.brand2019.R;
import com.norralix.brand2019.api.ParseLocalTime;
import com.norralix.brand2019.model.ImageNews;
import com.norralix.brand2019.model.News;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * News cards: first picture, title and date. A tap reports the news item.
 */
public class NewsAdapter extends RecyclerView.Adapter<NewsAdapter.MyViewHolder> {

    /**
     * Needed to compute each item's local date when it is bound.
     */
    private Context mContext;
    private ArrayList<News> newsArrayList;
    private final OnItemClickListener listener;

    public NewsAdapter(Context mContext, ArrayList<News> newsArrayList, OnItemClickListener listener) {
        this.mContext = mContext;
        this.newsArrayList = newsArrayList;
        this.listener = listener;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public ImageView image;
        public TextView title, date;

        public MyViewHolder(View view) {
            super(view);
            image = view.findViewById(R.id.item_news_image);
            title = view.findViewById(R.id.item_news_title);
            date = view.findViewById(R.id.item_news_date);
        }

        /**
         * Runs again on each bind because holders are recycled, so a tap reports the item at the
         * current position.
         */
        public void bind(final News news, final OnItemClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(news);
                }
            });
        }
    }

    public interface OnItemClickListener {
        void onItemClick(News item);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_listview_news, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        News news = newsArrayList.get(position);
        holder.bind(news, listener);

        holder.title.setText(news.getTitle());
        // getDateLocal takes the context, and ParseLocalTime.getNewsDate then formats the result
        // for the card.
        holder.date.setText(ParseLocalTime.getNewsDate(news.getDateLocal(mContext)));

        // The card shows the first picture; news without one show no picture.
        ArrayList<ImageNews> images = news.getImageArrayList();
        // A first image with empty text counts as no picture, and later images are never checked.
        // A list whose first image is "" shows nothing even if the second has a URL.
        if (images.size() > 0 && !images.get(0).getImage().equals("")) {
            // Visibility is set in both branches because a recycled card may come from an item
            // whose picture was hidden.
            holder.image.setVisibility(View.VISIBLE);
            // The placeholder shows while Picasso loads the picture into this card.
            Picasso.get().load(images.get(0).getImage()).placeholder(R.drawable.ic_image_placeholder).into(holder.image);
        } else {
            // The view is hidden rather than cleared, so a bitmap left from an earlier item is not
            // shown.
            holder.image.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return newsArrayList.size();
    }
}
