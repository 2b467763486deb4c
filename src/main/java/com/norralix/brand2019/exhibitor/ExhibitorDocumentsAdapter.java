/*
 * Lists an exhibitor's documents, with each row showing a name, an optional description and an
 * icon chosen from the document's format. A tap on the title text, not on the whole row, is
 * reported through OnItemClickListener with that row's Document. The separator under each row is
 * hidden on the last row only.
 */
package com.norralix.brand2019.exhibitor;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norralix.brand2019.R;
import com.norralix.brand2019.documents.doc.Document;

import java.util.ArrayList;

public class ExhibitorDocumentsAdapter extends RecyclerView.Adapter<ExhibitorDocumentsAdapter.MyViewHolder> {

    private Context mContext;
    private ArrayList<Document> documentArrayList;
    private final OnItemClickListener listener;

    public ExhibitorDocumentsAdapter(Context mContext, ArrayList<Document> documentArrayList,final OnItemClickListener listener) {
        this.mContext = mContext;
        this.documentArrayList = documentArrayList;
        this.listener = listener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_listview_exhibitor_document, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {

        Document document = documentArrayList.get(position);
        holder.bind(document, listener);
        holder.title.setText(document.getName());

        // The format selects the icon: "pdf" gets the PDF icon tinted #e02020, "image" gets the
        // image icon tinted #0091ff, and any other value falls back to the PDF icon and tint. An
        // exact, case-sensitive match is required, so "PDF" takes the fallback.
        if(document.getFormat().equals("pdf")) {

            holder.imageView.setImageResource(R.drawable.ic_file_pdf);
            // setImageTintList exists only from API 21 (Lollipop), so older devices show the icon
            // without a tint.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                holder.imageView.setImageTintList(ColorStateList.valueOf(Color.parseColor("#e02020")));
            }
        } else if(document.getFormat().equals("image")) {
            holder.imageView.setImageResource(R.drawable.ic_file_image);
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                holder.imageView.setImageTintList(ColorStateList.valueOf(Color.parseColor("#0091ff")));
            }
        } else {
            holder.imageView.setImageResource(R.drawable.ic_file_pdf);
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                holder.imageView.setImageTintList(ColorStateList.valueOf(Color.parseColor("#e02020")));
            }
        }

        // Both branches set visibility because rows are recycled: a row that hid an empty
        // description must show it again for a document that has one.
        if(document.getDesc().equals("")) {
            holder.desc.setVisibility(View.GONE);
        }
        else {
            holder.desc.setVisibility(View.VISIBLE);
            holder.desc.setText(document.getDesc());
        }

        // INVISIBLE rather than GONE keeps the last row's height equal to the others; with three
        // documents, only position 2 loses its separator.
        if(position == documentArrayList.size() - 1) {
            holder.separator.setVisibility(View.INVISIBLE);
        } else {
            holder.separator.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return documentArrayList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView title, desc;
        private ImageView imageView;
        public View separator;

        public MyViewHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.detail_exhibitor_document);
            desc = (TextView) view.findViewById(R.id.detail_exhibitor_document_desc);
            imageView = (ImageView) view.findViewById(R.id.detail_exhibitor_document_image);
            separator = view.findViewById(R.id.separatorDocAgenda);
        }

        /**
         * The listener is attached to the title only, so taps elsewhere on the row do nothing;
         * rebinding replaces the handler so it reports the current document.
         */
        public void bind(final Document document, final OnItemClickListener listener) {
            title.setOnClickListener(new View.OnClickListener() {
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
}
