/*
 * Displays GamificationAction rows in a RecyclerView. Each row shows an icon tinted with the event
 * colour from preferences, a title, and a points label on a rounded background of the same colour.
 * The adapter keeps the caller's list by reference, so the owner adds items to that list and then
 * notifies the adapter. Row taps go to the owner's OnItemClickListener with the tapped item.
 */
package com.norralix.brand2019.gamification;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norralix.brand2019.R;
import com.norralix.brand2019.api.PreferencesNorralix;

import java.util.ArrayList;

public class GamificationActionAdapter extends RecyclerView.Adapter<GamificationActionAdapter.MyViewHolder> {

    /**
     * This is the caller's own list object; rows appear only after the owner changes it and calls
     * a notify method.
     */
    private ArrayList<GamificationAction> arrayList;
    private final GamificationActionAdapter.OnItemClickListener listener;
    private Context mContext;

    public interface OnItemClickListener {
        void onItemClick(GamificationAction item);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private ImageView icon = null;
        private TextView title = null;
        private TextView points = null;

        public MyViewHolder(final View view) {
            super(view);
            points = (TextView) view.findViewById(R.id.gamification_actions_points);
            title = (TextView) view.findViewById(R.id.gamification_actions_title);
            icon = (ImageView) view.findViewById(R.id.gamification_actions_icon);
        }

        /**
         * A new click listener is set on every bind, so a recycled holder reports the item it
         * currently shows, not the first one it was bound to.
         */
        public void bind(final GamificationAction item, final GamificationActionAdapter.OnItemClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(item);
                }
            });
        }
    }

    public GamificationActionAdapter(Context context, ArrayList<GamificationAction> arrayList, final GamificationActionAdapter.OnItemClickListener listener) {
        this.mContext = context;
        this.arrayList = arrayList;
        this.listener = listener;
    }

    @Override
    public GamificationActionAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_gamification_action, parent, false);
        return new GamificationActionAdapter.MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final GamificationActionAdapter.MyViewHolder holder, final int position) {

        holder.bind(arrayList.get(position), listener);

        GamificationAction gamificationAction = arrayList.get(position);
        holder.icon.setImageResource(gamificationAction.getIcon());
        // setImageTintList exists only from API 21, so on older devices the icon keeps its own
        // colours.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            holder.icon.setImageTintList(ColorStateList.valueOf(PreferencesNorralix.getColor(mContext)));
        }

        holder.title.setText(gamificationAction.getTitle());
        // getPoints is used as given, then a space and the localized points string are added; with
        // points "+ 10" the label reads "+ 10 " followed by that string.
        holder.points.setText(""+gamificationAction.getPoints()+" "+ mContext.getResources().getString(R.string.points));
        holder.points.setBackgroundColor(PreferencesNorralix.getColor(mContext));
        GradientDrawable gradientDrawable = new GradientDrawable();
        // The array holds x/y radius pairs for the top-left, top-right, bottom-right and
        // bottom-left corners in that order. The four leading zeros keep the top corners square,
        // and only the bottom corners are rounded by 5 scaled by density, which is 10 pixels at
        // density 2.0.
        gradientDrawable.setCornerRadii(new float[] {0, 0, 0, 0, toDp(5), toDp(5), toDp(5), toDp(5)});
        gradientDrawable.setColor(PreferencesNorralix.getColor(mContext));
        // This drawable replaces the plain background colour set just above, so the label ends up
        // with the rounded shape.
        holder.points.setBackground(gradientDrawable);
    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    /**
     * Treats the argument as density-independent units and returns pixels: the value times the
     * display density, truncated by the int cast, so 5 at density 2.625 gives 13.
     */
    public int toDp(int px) {
        android.util.DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
        return (int) (px * metrics.density);
    }

}
