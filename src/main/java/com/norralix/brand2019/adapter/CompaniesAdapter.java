/*
 * Shows company names in item_listview_companies rows with alphabetical section headers. It also
 * gives FastScroller the letter to display while dragging. A row shows a header only when its
 * accent-stripped first letter differs from the previous row's, so the list must arrive sorted for
 * the headers to group correctly. Names that start with neither an ASCII letter nor a digit are
 * grouped under one "#" header. A click passes the tapped name to the OnItemClickListener given at
 * construction.
 */
package com.norralix.brand2019.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.l4digital.fastscroll.FastScroller;
import com.norralix.brand2019.R;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.regex.Pattern;

public class CompaniesAdapter extends RecyclerView.Adapter<CompaniesAdapter.MyViewHolder> implements FastScroller.SectionIndexer{

    @Override
    public CharSequence getSectionText(int position) {
        return String.valueOf(stringArrayList.get(position).charAt(0));
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView company;
        public TextView header;

        public MyViewHolder(View view) {
            super(view);
            company = (TextView) view.findViewById(R.id.item_companies_name);
            header = (TextView) view.findViewById(R.id.item_companies_header);
        }

        /**
         * Called on every bind so that a recycled row's click handler always refers to its current
         * name.
         */
        public void bind(final String c, final OnItemClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(c);
                }
            });
        }
    }


    private Context mContext;
    private ArrayList<String> stringArrayList;
    private final OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(String c);
    }

    public CompaniesAdapter(Context mContext, ArrayList<String> stringArrayList, OnItemClickListener listener) {
        this.mContext = mContext;
        this.stringArrayList = stringArrayList;
        this.listener = listener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_listview_companies, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {

        holder.bind(stringArrayList.get(position), listener);

        // NFD splits an accented letter into its base letter and combining marks, and the
        // replaceAll then drops the marks. For example, "É" becomes "E", so "Émile" after "Eva"
        // gets no new header.
        String letterMain = Normalizer.normalize(String.valueOf(stringArrayList.get(position).charAt(0)), Normalizer.Form.NFD);
        letterMain = letterMain.replaceAll("\\p{InCombiningDiacriticalMarks}+", "");

        if(position > 0){
            String letterOld = Normalizer.normalize(String.valueOf(stringArrayList.get(position - 1).charAt(0)), Normalizer.Form.NFD);
            letterOld = letterOld.replaceAll("\\p{InCombiningDiacriticalMarks}+", "");
            // The comparison ignores case, so "acme" after "Alfa" stays under the "A" header with
            // no new heading.
            if(letterMain.equalsIgnoreCase(letterOld)){
                holder.header.setVisibility(View.GONE);
            }else{
                // Only ASCII letters and digits start a lettered section. A letter that NFD does
                // not decompose, such as "Ø", falls through to the "#" branch.
                if(Pattern.matches("[a-zA-Z0-9]+", String.valueOf(letterMain.charAt(0)))) {
                    holder.header.setVisibility(View.VISIBLE);
                    holder.header.setText(letterMain.toUpperCase());
                }else{
                    // Only the first symbol-led row after an alphanumeric row gets the "#" header.
                    // Consecutive names such as "&Co" then "(Lab)" share that one heading even
                    // though their first characters differ.
                    if(Pattern.matches("[a-zA-Z0-9]+", String.valueOf(letterOld.charAt(0)))) {
                        holder.header.setVisibility(View.VISIBLE);
                        holder.header.setText("#");
                    }else{
                        holder.header.setVisibility(View.GONE);
                    }
                }
            }
        }else{
            // The first row always shows a header with its own uppercased first character. So a
            // list that begins with "&Co" is headed "&" rather than "#".
            holder.header.setVisibility(View.VISIBLE);
            holder.header.setText(letterMain.toUpperCase());
        }

        holder.company.setText(stringArrayList.get(position));
    }

    @Override
    public int getItemCount() {
        return stringArrayList.size();
    }
}
