/*
 * Supplies one ImageView page per entry of DetailNewsActivity's static imageArrayList, which it
 * reads both for the page count and for each page, so that list must be filled before the pager
 * asks for pages. Each page is inflated from the image layout, loaded by Picasso, added to the
 * container and returned as its own key. isViewFromObject then matches the page by identity, and
 * destroyItem removes it.
 */
package com.norralix.brand2019;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.norralix.brand2019.model.ImageNews;
import com.squareup.picasso.Picasso;

/**
 * Pages of the images of the news item DetailNewsActivity shows (DetailNewsActivity.imageArrayList).
 * An image without a URL shows the placeholder.
 */
public class MyPager extends PagerAdapter {

    private Context context;

    public MyPager(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return DetailNewsActivity.imageArrayList.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        ImageView imageView = (ImageView) LayoutInflater.from(context).inflate(R.layout.item_pager_image_news, container, false);
        ImageNews imageNews = DetailNewsActivity.imageArrayList.get(position);
        // With a null or empty URL no Picasso load starts, and the inflated view stays as the
        // layout defines it.
        if (imageNews.getImage() != null && !imageNews.getImage().equals("")) {
            Picasso.get().load(imageNews.getImage()).placeholder(R.drawable.ic_image_placeholder).into(imageView);
        }
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }
}
