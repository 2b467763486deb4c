/*
 * Supplies agenda category views to an AdapterView through BaseAdapter, inflating the layout id
 * given at construction. getView reuses a passed-in view when there is one, finds
 * agendaCategoriaFilter in it, and styles it by the category's selected flag before setting its
 * name.
 */
package com.norralix.brand2019.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norralix.brand2019.R;
import com.norralix.brand2019.api.PreferencesNorralix;
import com.norralix.brand2019.model.CatAgenda;

import java.util.ArrayList;

/**
 * Adaptador que muestra las categorías de la agenda.
 *
 * @see CatAgenda
 */
public class FilterAgendaAdapter extends BaseAdapter {

    private Activity activity;
    private int item_layout;
    private LayoutInflater inflater;
    private ArrayList<CatAgenda> catAgendaArrayList;

    public FilterAgendaAdapter(Activity activity, ArrayList<CatAgenda> catAgendaArrayList, int item_layout){
        this.activity = activity;
        this.catAgendaArrayList = catAgendaArrayList;
        this.item_layout = item_layout;
        // The inflater is fetched once from the activity and reused for every new row.
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return catAgendaArrayList.size();
    }

    @Override
    public Object getItem(int position) {
        return catAgendaArrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so an id points to a different category once the list
        // changes order or size.
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        // A recycled view is reused as is and only a null one is inflated, so item_layout must
        // contain agendaCategoriaFilter.
        if(view == null){
            // With a null parent, layout params from the root of item_layout are not applied to
            // the row.
            view = inflater.inflate(item_layout, null);
        }

        TextView categoria = view.findViewById(R.id.agendaCategoriaFilter);

        // A selected value of 1 gets the selected border and the PreferencesNorralix colour for
        // its text; any other value gets the plain border and blanco text. Both branches reset the
        // background and colour, so reused views drop their old state.
        if(catAgendaArrayList.get(position).getSelected() == 1){
            categoria.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.border_filter_agenda_selected));
            categoria.setTextColor(PreferencesNorralix.getColor(activity));
        }else{
            categoria.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.border_filter_agenda));
            categoria.setTextColor(activity.getResources().getColor(R.color.blanco));
        }

        categoria.setText(catAgendaArrayList.get(position).getName());

        return view;
    }

}
