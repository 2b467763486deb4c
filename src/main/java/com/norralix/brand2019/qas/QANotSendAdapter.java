/*
 * RecyclerView adapter that shows the name and question text of each QANotSend in the list it was
 * given. It keeps a reference to that list, so later changes to the list appear only once the
 * caller notifies the adapter.
 */
package com.norralix.brand2019.qas;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norralix.brand2019.R;

import java.util.ArrayList;

public class QANotSendAdapter extends RecyclerView.Adapter<QANotSendAdapter.QAViewHolder> {
    private ArrayList<QANotSend> datos;
    private Context context;

    public QANotSendAdapter(ArrayList<QANotSend> datos, Context context) {
        this.datos = datos;
        this.context = context;
    }


    @Override
    public QAViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row view to the parent itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_qa_not_send, parent, false);
        return new QAViewHolder(v);
    }

    @Override
    public void onBindViewHolder(QAViewHolder holder, int position) {
        holder.bindInscritos(datos.get(position), context);
    }

    @Override
    public int getItemCount() {
        return datos.size();
    }

    public class QAViewHolder extends RecyclerView.ViewHolder {

        private TextView name, question;

        public QAViewHolder(View itemView) {
            super(itemView);
            // The two TextViews are looked up once per holder and reused each time the holder is
            // bound to another item.
            name = (TextView) itemView.findViewById(R.id.itemNameNotSend);
            question = (TextView) itemView.findViewById(R.id.itemTextNotSend);

        }

        public void bindInscritos(final QANotSend qa, final Context context) {

            // Both fields are set on every bind, so a recycled row never keeps text from an
            // earlier item.
            name.setText(qa.getName());
            question.setText(qa.getQuestion());
        }
    }
}
