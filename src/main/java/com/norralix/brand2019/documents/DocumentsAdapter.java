/*
 * Binds a list of Document rows into a RecyclerView. onCreateViewHolder inflates one item layout
 * per holder, and onBindViewHolder fills in the title, the description and a format icon on a
 * tinted rounded background. Taps are forwarded through OnItemClickListener with the row's
 * Document. setDocuments replaces the whole list reference and then redraws every row.
 */
package com.norralix.brand2019.documents;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norralix.brand2019.R;
import com.norralix.brand2019.documents.doc.Document;

import java.util.List;

public class DocumentsAdapter
        extends RecyclerView.Adapter<DocumentsAdapter.MyViewHolder> {
    /**
     * Used only to look up drawables and colours for the format icon.
     */
    private Context mContext;
    private List<Document> documentArrayList;
    /**
     * Given once at construction and handed to every holder on each bind.
     */
    private final OnItemClickListener listener;

    /**
     * Swaps in the new list by reference and rebinds all rows. A null list is accepted and shows
     * nothing, because getItemCount treats it as empty.
     */
    void setDocuments(List<Document> documents){
        documentArrayList = documents;
        notifyDataSetChanged();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public TextView desc;
        public ImageView image;

        public MyViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.documents_title);
            desc = view.findViewById(R.id.documents_desc);
            image = view.findViewById(R.id.documents_image);
        }

        /**
         * A fresh listener is attached on each bind, so a recycled row reports the document it
         * currently shows, not the one it was first bound to.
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

    public interface OnItemClickListener {
        void onItemClick(Document document);
    }

    public DocumentsAdapter(Context mContext, List<Document> documentArrayList, final OnItemClickListener listener) {
        this.mContext = mContext;
        this.documentArrayList = documentArrayList;
        this.listener = listener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_listview_document, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        holder.bind(documentArrayList.get(position), listener);
        holder.desc.setText(documentArrayList.get(position).getDesc());
        holder.title.setText(documentArrayList.get(position).getName());

        // Recycled holders keep their last visibility, so both branches are needed. An empty
        // description collapses the view, and any other text must make it visible again.
        if(documentArrayList.get(position).getDesc().equals(""))
            holder.desc.setVisibility(View.GONE);
        else
            holder.desc.setVisibility(View.VISIBLE);

        // The format string picks the icon and the background colour. "pdf" and "image" each get
        // their own pair, and any other value falls back to the generic documents icon on the
        // gris_inputs_focus colour.
        switch (documentArrayList.get(position).getFormat()){
            case "pdf":
                holder.image.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_doc_pdf));
                GradientDrawable shapePDF = new GradientDrawable();
                shapePDF.setColor(mContext.getResources().getColor(R.color.red_scanner));
                // A 100-pixel corner radius is clamped to half the view's shorter side, so on an
                // icon-sized square image the background becomes a circular disc.
                shapePDF.setCornerRadius(100f);
                holder.image.setBackground(shapePDF);
                break;
            case "image":
                holder.image.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_doc_image));
                GradientDrawable shape = new GradientDrawable();
                shape.setColor(mContext.getResources().getColor(R.color.colorNorralix));
                shape.setCornerRadius(100f);
                holder.image.setBackground(shape);
                break;
            default:
                holder.image.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_documents));
                GradientDrawable shapeDefault = new GradientDrawable();
                shapeDefault.setColor(mContext.getResources().getColor(R.color.gris_inputs_focus));
                shapeDefault.setCornerRadius(100f);
                holder.image.setBackground(shapeDefault);
                break;
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows instead of throwing.
        if(documentArrayList == null){
            return 0;
        }
        return documentArrayList.size();
    }
}
