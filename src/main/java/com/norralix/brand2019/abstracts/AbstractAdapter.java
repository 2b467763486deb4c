/*
 * Binds a list of Abstract items to RecyclerView rows. Each row shows the item's name, up to two
 * of its category tags plus a "see more" chip, and the attached attendee's name, company and photo
 * or initial. The category list passed to the constructor serves as a lookup table: an item's
 * comma-separated categories string is matched against each CatAbstract id. A click on the row or
 * on any of its tag chips reaches the same OnItemClickListener with the row's Abstract.
 */
package com.norralix.brand2019.abstracts;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.android.flexbox.JustifyContent;
import com.norralix.brand2019.CustomView.RoundedBitmap;
import com.norralix.brand2019.R;
import com.norralix.brand2019.api.PreferencesApp;
import com.norralix.brand2019.api.PreferencesNorralix;
import com.norralix.brand2019.model.Attendee;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Arrays;

public class AbstractAdapter extends RecyclerView.Adapter<AbstractAdapter.MyViewHolder> {

    /**
     * Used for string resources, the theme colour lookup and the tablet check while binding.
     */
    private Context mContext;
    /**
     * The rows being shown: its size is the item count, and the position passed to
     * onBindViewHolder indexes into it.
     */
    private ArrayList<Abstract> exhibitorArrayList;
    /**
     * Every known category, walked in its own order for each row, so the tags shown are the first
     * matches in this list's order rather than in the order of the item's categories string.
     */
    private ArrayList<CatAbstract> catAbstractArrayList;
    private final OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(Abstract item);
    }

    /**
     * Holds the row's views, looked up once when the holder is created so that rebinding a
     * recycled row does not search the layout again.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder{
        private TextView nameExhibitor;
        private RecyclerView recyclerViewTags;
        private CircleImageView imageAttendee;
        private TextView nameAttendee;
        private TextView companyAttendee;
        private TextView noImageAttendee;
        private LinearLayout layout_att;

        public MyViewHolder(View itemView) {
            super(itemView);
            nameExhibitor = (TextView)itemView.findViewById(R.id.item_recycler_abstract_name);
            recyclerViewTags = (RecyclerView)itemView.findViewById(R.id.item_recycler_abstract_tags);
            imageAttendee = (CircleImageView)itemView.findViewById(R.id.itemImageContactAdapter);
            nameAttendee = (TextView)itemView.findViewById(R.id.itemNameContactAttendee);
            companyAttendee = (TextView)itemView.findViewById(R.id.itemCompanyContact);
            noImageAttendee = (TextView)itemView.findViewById(R.id.itemNoImageExplore);
            layout_att = (LinearLayout)itemView.findViewById(R.id.item_recycler_abstract_attendee);
        }
        /**
         * The click listener is replaced on every bind, so a recycled view reports the item now at
         * its position, not the one it showed before.
         */
        public void bind(final Abstract item, final OnItemClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(item);
                }
            });
        }
    }


    public AbstractAdapter(Context mContext, ArrayList<Abstract> exhibitorArrayList, ArrayList<CatAbstract> catAbstractArrayList, final OnItemClickListener listener) {
        this.mContext = mContext;
        this.exhibitorArrayList = exhibitorArrayList;
        this.listener = listener;
        this.catAbstractArrayList = catAbstractArrayList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_adapter_abstract, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        holder.bind(exhibitorArrayList.get(position), listener);

        final Abstract abs = exhibitorArrayList.get(position);

        holder.nameExhibitor.setText(abs.getName().trim());
        
        // At most two category tags, followed by a "see more" entry for the rest
        ArrayList<CatAbstract> tagsFinal = new ArrayList<>();
        // Example: categories "3,7,9,12" with ids 3, 7, 9 and 12 all in the list adds 3 and 7; on
        // 9 the size is already 2, so a see-more entry counting 4 - 2 = 2 is added and the loop
        // stops. That count comes from the number of entries in the string, whether or not each id
        // is in the list. The see-more entry appears only when a third match exists.
        for (CatAbstract cats: catAbstractArrayList){
            if (Arrays.asList(abs.getCategories().split(",")).contains(String.valueOf(cats.getId()))){
                if (tagsFinal.size() >= 2){
                    CatAbstract see = new CatAbstract();
                    // The see-more chip is a bare CatAbstract carrying only a name, built by
                    // replacing "%d" in the resource string with the remaining count.
                    see.setName(mContext.getResources().getString(R.string.see_x_more).replace("%d",""+(abs.getCategories().split(",").length-2)));
                    tagsFinal.add(see);
                    break;
                }else {
                    tagsFinal.add(cats);
                }
            }
        }

        // A tap on any tag chip, including see-more, is forwarded to the row listener with the
        // row's Abstract, so tags never open a category on their own.
        AbstractTagsAdapter simpleAdapter = new AbstractTagsAdapter(mContext, tagsFinal, true, new AbstractTagsAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(CatAbstract item) {
                listener.onItemClick(abs);
            }
        });
        holder.recyclerViewTags.setAdapter(simpleAdapter);

        // A new FlexboxLayoutManager is set on every bind, laying the chips out left to right and
        // wrapping them from the start edge.
        FlexboxLayoutManager layoutManager = new FlexboxLayoutManager(mContext);
        layoutManager.setFlexDirection(FlexDirection.ROW);
        layoutManager.setJustifyContent(JustifyContent.FLEX_START);
        holder.recyclerViewTags.setLayoutManager(layoutManager);

        // The tag list is collapsed when no category matched, so the row leaves no empty gap.
        if (tagsFinal.size() == 0){
            holder.recyclerViewTags.setVisibility(View.GONE);
        }else {
            holder.recyclerViewTags.setVisibility(View.VISIBLE);
        }

        Attendee attendee = abs.getAttendee();
        // An attendee id of 0 is treated as no attendee, and the whole attendee block is hidden.
        if (attendee.getId() == 0) {
            holder.layout_att.setVisibility(View.GONE);
        }else {
            holder.layout_att.setVisibility(View.VISIBLE);
            holder.nameAttendee.setText(attendee.getName(mContext).trim() + " " + attendee.getLastName(mContext).trim());
            // The company line is hidden when the company is empty, so no blank line appears under
            // the name.
            if (attendee.getCompany(mContext).equals("")) {
                holder.companyAttendee.setVisibility(View.GONE);
            } else {
                holder.companyAttendee.setVisibility(View.VISIBLE);
                holder.companyAttendee.setText(attendee.getCompany(mContext));
            }
            // With an image URL, Picasso loads it through the RoundedBitmap transform. Without
            // one, a placeholder shows the first letter of the name, or "-" when the name is
            // empty.
            if (!attendee.getImg(mContext).equals("")) {
                Picasso.get().load(attendee.getImg(mContext)).transform(new RoundedBitmap.BitmapTransform()).into(holder.imageAttendee);
                holder.noImageAttendee.setVisibility(View.GONE);
                holder.imageAttendee.setVisibility(View.VISIBLE);
            } else {
                holder.noImageAttendee.setVisibility(View.VISIBLE);
                holder.imageAttendee.setVisibility(View.GONE);
                if (!attendee.getName(mContext).equals("")) {
                    String letra = String.valueOf(attendee.getName(mContext).charAt(0));
                    holder.noImageAttendee.setText(letra);
                } else {
                    holder.noImageAttendee.setText("-");
                }
                holder.noImageAttendee.setAlpha((float) 0.7);
                // The placeholder's layout background is cast to GradientDrawable and tinted with
                // the configured colour; the cast throws unless the layout gives this view a shape
                // background.
                GradientDrawable shape = (GradientDrawable) holder.noImageAttendee.getBackground();
                shape.setColor(PreferencesNorralix.getColor(mContext));
                holder.noImageAttendee.setBackground(shape);
                if (PreferencesApp.isTablet(mContext)) {
                    holder.imageAttendee.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        return exhibitorArrayList.size();
    }
}
