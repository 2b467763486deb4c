/*
 * Builds home menu tiles from DynamicMenu entries with the same click path as HomeAdapter, but
 * each icon sits untinted on a rounded light-grey backing. The static helpers derive colours from
 * an ARGB int. alpha() replaces the alpha; manipulateColor, lighten and darken change the RGB
 * channels and keep the original alpha.
 */
package com.norralix.brand2019.home;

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
import com.norralix.brand2019.model.DynamicMenu;

import java.util.ArrayList;

public class HomeLayoutAdapter extends RecyclerView.Adapter<HomeLayoutAdapter.MyViewHolder> {

    private ArrayList<DynamicMenu> dynamicMenuArrayList;
    private Context mContext;
    private final OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(DynamicMenu dynamicMenuAd);
    }

    public HomeLayoutAdapter(Context context, ArrayList<DynamicMenu> dynamicMenuArrayList, final OnItemClickListener listener) {
        this.mContext = context;
        this.dynamicMenuArrayList = dynamicMenuArrayList;
        this.listener = listener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_listview_home_layout_2, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        DynamicMenu dynamicMenu = this.dynamicMenuArrayList.get(position);
        holder.bind(dynamicMenu, listener);

        holder.icon.setImageDrawable(mContext.getResources().getDrawable(dynamicMenu.getIcon()));
        holder.name.setText(dynamicMenu.getName());

        // A fresh drawable is built on each bind. A corner radius of 1000 rounds the corners
        // fully, giving a circle on a square backing and a pill on a wider one.
        GradientDrawable bgShape = new GradientDrawable();
        bgShape.setColor(Color.parseColor("#E9EDEE"));
        bgShape.setCornerRadius(1000f);

        holder.icon_background.setBackground(bgShape);

    }

    @Override
    public int getItemCount() {
        return dynamicMenuArrayList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout background, icon_background;
        public ImageView icon;
        private TextView name;
        public MyViewHolder(View view) {
            super(view);
            background = (LinearLayout) view.findViewById(R.id.item_home_background);
            icon_background = (LinearLayout) view.findViewById(R.id.item_home_icon_background);
            icon = (ImageView) view.findViewById(R.id.item_home_icon);
            name = (TextView) view.findViewById(R.id.item_home_name);
        }

        public void bind(final DynamicMenu dynamicMenu, final OnItemClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onItemClick(dynamicMenu);
                }
            });
        }
    }

    /**
     * Keeps the RGB channels and swaps in the given alpha, so 0xFF336699 with alpha 128 gives
     * 0x80336699.
     */
    public static int alpha(int color, int alpha) {
        int r = Math.round(Color.red(color));
        int g = Math.round(Color.green(color));
        int b = Math.round(Color.blue(color));
        return Color.argb(alpha, Math.min(r,255),
                Math.min(g,255), Math.min(b,255));
    }

    /**
     * Multiplies each RGB channel by factor, rounds it, caps it at 255 and keeps the alpha. For
     * example, red 200 becomes 255 with factor 1.5 and 100 with factor 0.5.
     */
    public static int manipulateColor(int color, float factor) {
        int a = Color.alpha(color);
        int r = Math.round(Color.red(color) * factor);
        int g = Math.round(Color.green(color) * factor);
        int b = Math.round(Color.blue(color) * factor);
        return Color.argb(a,
                Math.min(r,255),
                Math.min(g,255),
                Math.min(b,255));
    }


    /**
     * Raises each channel by a share of its own value, so 100 with fraction 0.2 becomes 120, while
     * 0 stays 0. Results cap at 255.
     */
    public static int lighten(int color, double fraction) {
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);
        red = lightenColor(red, fraction);
        green = lightenColor(green, fraction);
        blue = lightenColor(blue, fraction);
        int alpha = Color.alpha(color);
        return Color.argb(alpha, red, green, blue);
    }

    /**
     * Lowers each channel by a share of its own value and truncates the result, so 101 with 0.25
     * gives 75. A fraction of 1 or more gives 0.
     */
    public static int darken(int color, double fraction) {

        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);
        red = darkenColor(red, fraction);
        green = darkenColor(green, fraction);
        blue = darkenColor(blue, fraction);
        int alpha = Color.alpha(color);

        return Color.argb(alpha, red, green, blue);
    }

    private static int darkenColor(int color, double fraction) {
        return (int) Math.max(color - (color * fraction), 0);
    }

    private static int lightenColor(int color, double fraction) {
        return (int) Math.min(color + (color * fraction), 255);
    }
}
