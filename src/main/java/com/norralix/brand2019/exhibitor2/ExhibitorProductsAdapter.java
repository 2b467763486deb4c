/*
 * Shows ExhibitorProduct items as white rounded cards with a name, a description and the first
 * image, and passes taps to a caller-supplied listener. The adapter keeps a reference to the
 * caller's list rather than a copy, so the caller must notify the adapter after changing it.
 */
package com.norralix.brand2019.exhibitor2;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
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

public class ExhibitorProductsAdapter extends RecyclerView.Adapter<ExhibitorProductsAdapter.MyViewHolder> {

    private Context mContext;
    private ArrayList<ExhibitorProduct> productArrayList;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView name, desc;
        public LinearLayout container;
        public ImageView imageView;

        public MyViewHolder(View view) {
            super(view);
            name = (TextView) view.findViewById(R.id.product_name);
            desc = (TextView) view.findViewById(R.id.product_desc);
            container = view.findViewById(R.id.product_container);
            imageView = view.findViewById(R.id.product_image);
        }

        /**
         * Sets the click listener again on every bind, so a recycled holder reports the product it
         * shows now, not the one it showed before.
         */
        public void bind(final ExhibitorProduct product, final OnItemClickListener listener){
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(product);
                }
            });
        }
    }

    private final OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(ExhibitorProduct item);
    }

    public ExhibitorProductsAdapter(Context context, ArrayList<ExhibitorProduct> productArrayList, OnItemClickListener listener) {
        this.mContext = context;
        this.productArrayList = productArrayList;
        this.listener = listener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_layout_exhibitor_product, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {

        // position indexes straight into the shared list, so the list size must match what
        // getItemCount last reported.
        final ExhibitorProduct product = productArrayList.get(position);
        holder.bind(product, listener);

        // A new drawable is built for each bind: 16px corners, a 1px gray border and a white fill.
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setCornerRadius(16);
        gradientDrawable.setStroke(1, mContext.getResources().getColor(R.color.gris_inputs_focus));
        gradientDrawable.setColor(Color.WHITE);
        holder.container.setBackground(gradientDrawable);

        holder.name.setText(product.getName());
        holder.desc.setText(product.getDescription());

        ArrayList<ExhibitorProductImage> images = product.getImagesArrayList();
        // Only the first image is used. With no images or a blank URL, the else branch runs.
        String url = "";
        if(images.size() >= 1) {
            url = images.get(0).getUrl();
        }

        if(!url.isEmpty()){
            Picasso.get().load(url).into(holder.imageView);
        } else {
            Picasso.get().cancelRequest(holder.imageView);
            holder.imageView.setImageDrawable(null);
        }
    }

    @Override
    public int getItemCount() {
        return productArrayList.size();
    }
}
