/*
 * Shows a list of Document names in a RecyclerView and reports taps to the caller.
 * onCreateViewHolder inflates one row layout per holder. onBindViewHolder fills the title,
 * attaches the click handler through bind and toggles the bottom separator. Taps go to the
 * OnItemClickListener given at construction.
 */
package com.norralix.brand2019.agenda;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norralix.brand2019.R;
import com.norralix.brand2019.documents.doc.Document;

import java.util.ArrayList;

public class AgendaDocumentsAdapter extends RecyclerView.Adapter<AgendaDocumentsAdapter.MyViewHolder> {

    private Context mContext;
    private ArrayList<Document> documentArrayList;
    private final OnItemClickListener listener;

    public AgendaDocumentsAdapter(Context mContext, ArrayList<Document> documentArrayList,final OnItemClickListener listener ) {
        this.mContext = mContext;
        this.documentArrayList = documentArrayList;
        this.listener = listener;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView title ;
        public View separator;

        public MyViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.detail_agenda_document);
            separator = view.findViewById(R.id.separatorDocAgenda);
        }

        /**
         * Only the title view is clickable, not the whole row. The handler is replaced on every
         * bind, so a recycled holder reports the document now at its position.
         */
        public void bind(final Document item, final OnItemClickListener listener) {
            title.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onItemClick(item);
                }
            });
        }
    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_listview_agenda_document, parent, false);
        return new MyViewHolder(itemView);

    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        holder.bind(documentArrayList.get(position), listener);
        holder.title.setText(documentArrayList.get(position).getName());
        // The last row hides its separator, and INVISIBLE keeps the space it takes. The else
        // branch is needed because holders are recycled: a holder that once showed the last row
        // would otherwise keep its separator hidden.
        if(position==documentArrayList.size()-1){
            holder.separator.setVisibility(View.INVISIBLE);
        } else {
            holder.separator.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return documentArrayList.size();
    }

    public interface OnItemClickListener {
        void onItemClick(Document item);
    }
}
