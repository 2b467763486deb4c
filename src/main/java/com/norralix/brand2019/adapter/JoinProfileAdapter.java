/*
 * Renders JoinProfile entries as rows with a title, a text, an optional icon chosen by the entry's
 * ref string, and a separator between rows. Entries of type 10 show their text inside the pdf
 * layout instead of the plain text view. A row is clickable only when its entry has a non-empty
 * link or is of type 10, and a tap passes that entry to the OnItemClickListener. Each visibility
 * is set in both directions on every bind because RecyclerView reuses holders across entries.
 */
package com.norralix.brand2019.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norralix.brand2019.R;
import com.norralix.brand2019.model.JoinProfile;

import java.util.ArrayList;

public class JoinProfileAdapter extends RecyclerView.Adapter<JoinProfileAdapter.MyViewHolder> {

    private ArrayList<JoinProfile> joinProfileArrayList;
    private Context mContext;
    private final OnItemClickListener listener;

    public class MyViewHolder extends RecyclerView.ViewHolder {

        public TextView title, textView;
        public ImageView icon;
        public View separatorPerfil;
        private LinearLayout pdf_layout;
        private TextView pdf_text;

        public MyViewHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.join_text_title);
            textView = (TextView) view.findViewById(R.id.join_text_fill);
            separatorPerfil = view.findViewById(R.id.separatorPerfil);
            icon = (ImageView) view.findViewById(R.id.join_image_media);

            pdf_layout = (LinearLayout) view.findViewById(R.id.join_pdf_layout);
            pdf_text = view.findViewById(R.id.join_pdf_text);
        }

        public void bind(final JoinProfile joinProfile, final OnItemClickListener listener) {
            // The else branch has to clear the listener, or a recycled row that earlier held a
            // clickable entry would keep reporting that old entry. getLink must not return null,
            // since equals is called on its result.
            if (!joinProfile.getLink().equals("") || joinProfile.getType() == 10) {
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onItemClick(joinProfile);
                    }
                });
            } else {
                itemView.setOnClickListener(null);
            }
        }
    }


    public JoinProfileAdapter(Context mContext, ArrayList<JoinProfile> joinProfileArrayList, final OnItemClickListener listener) {
        this.mContext = mContext;
        this.joinProfileArrayList = joinProfileArrayList;
        this.listener = listener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_recycler_join_text_view, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        final JoinProfile joinProfile = joinProfileArrayList.get(position);
        holder.bind(joinProfile, listener);
        // A String switch calls hashCode on its value, so getRef must not be null. Matching is
        // exact and case-sensitive: nine known refs show an icon, and any other value, including
        // an empty string, hides the icon with GONE so it takes no space.
        switch (joinProfile.getRef()) {
            case "twitter":
                holder.icon.setVisibility(View.VISIBLE);
                holder.icon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_network_twitter));
                break;
            case "linkedin":
                holder.icon.setVisibility(View.VISIBLE);
                holder.icon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_network_linkedin));
                break;
            case "web":
                holder.icon.setVisibility(View.VISIBLE);
                holder.icon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_info_web));
                break;
            case "facebook":
                holder.icon.setVisibility(View.VISIBLE);
                holder.icon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_network_facebook));
                break;
            case "instagram":
                holder.icon.setVisibility(View.VISIBLE);
                holder.icon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_network_instagram));
                break;
            case "youtube":
                holder.icon.setVisibility(View.VISIBLE);
                holder.icon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_network_youtube));
                break;
            case "contactmail":
                holder.icon.setVisibility(View.VISIBLE);
                // Unlike the cases above, contactmail, soundcloud and behance load their icons
                // from mipmap resources rather than drawable ones.
                holder.icon.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.ic_mail_detail));
                break;
            case "soundcloud":
                holder.icon.setVisibility(View.VISIBLE);
                holder.icon.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.ic_soundcloud_detail));
                break;
            case "behance":
                holder.icon.setVisibility(View.VISIBLE);
                holder.icon.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.ic_behance_detail));
                break;
            default:
                holder.icon.setVisibility(View.GONE);
                break;
        }
        holder.title.setText(joinProfile.getTitle());
        holder.textView.setText(joinProfile.getText());

        // Only the last row hides its separator. With three entries, positions 0 and 1 show it and
        // position 2 hides it.
        if(position==(joinProfileArrayList.size()-1)){
            holder.separatorPerfil.setVisibility(View.GONE);
        }else {
            holder.separatorPerfil.setVisibility(View.VISIBLE);
        }

        // Type 10 hides the plain text view and copies the same text into pdf_text, leaving the
        // title and icon as set above. The else branch restores the plain layout for holders
        // recycled from a type 10 entry.
        if (joinProfile.getType() == 10) {
            holder.textView.setVisibility(View.GONE);
            holder.pdf_layout.setVisibility(View.VISIBLE);
            holder.pdf_text.setText(joinProfile.getText());
        } else {
            holder.textView.setVisibility(View.VISIBLE);
            holder.pdf_layout.setVisibility(View.GONE);
        }
    }

    /**
     * Called only from rows that bind made clickable.
     */
    public interface OnItemClickListener {
        void onItemClick(JoinProfile joinProfile);
    }

    @Override
    public int getItemCount() {
        return joinProfileArrayList.size();
    }

}
