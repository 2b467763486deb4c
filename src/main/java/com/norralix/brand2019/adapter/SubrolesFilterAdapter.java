/*
 * Builds the rows for a list of subrole filters. Each row holds a Spinner whose first choice is a
 * "Choose <name> ..." prompt, followed by the names of that subrole's Roles. getView reuses a
 * passed-in row view when there is one, tints the spinner's background, and gives it a new
 * ArrayAdapter every time.
 */
package com.norralix.brand2019.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Spinner;

import com.norralix.brand2019.R;
import com.norralix.brand2019.model.Roles;
import com.norralix.brand2019.model.Subrole;

import java.util.ArrayList;

public class SubrolesFilterAdapter extends BaseAdapter {
    private Activity activity;
    private ArrayList<Subrole> subroleArrayList;
    private int item_layout;

    private LayoutInflater inflater = null;

    public SubrolesFilterAdapter(Activity activity, ArrayList<Subrole> items, int item_layout){
        this.activity = activity;
        this.subroleArrayList = items;
        this.item_layout = item_layout;

        // The inflater is fetched once from the activity and reused by every getView call.
        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return this.subroleArrayList.size();
    }

    @Override
    public Object getItem(int i) {
        return this.subroleArrayList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position itself serves as the item id.
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {

        // A new row is inflated only when there is no view to reuse. With a null parent, layout
        // parameters on the root of item_layout are not applied.
        if(view==null) {
            view = inflater.inflate(this.item_layout, null);
        }

        Spinner spinnerSubrol = (Spinner) view.findViewById(R.id.filterRolItem);

        //Bottom line spinner color
        spinnerSubrol.getBackground().setColorFilter(activity.getResources().getColor(R.color.blanco), PorterDuff.Mode.SRC_ATOP);

        ArrayList<Roles> items = subroleArrayList.get(i).getItems();
        String name_subrole = "Choose " + subroleArrayList.get(i).getName() + " ...";


        // One slot more than the roles: index 0 holds the prompt, and roles follow in list order.
        // A subrole named "Area" with two roles gives "Choose Area ...", then both role names.
        String[] array = new String[items.size() + 1];
        int contador = 0;


        array[contador] = name_subrole;

        contador ++;
        for(Roles roles: items){
            array[contador] = roles.getName();
            contador ++;
        }

        // Built again on every getView call, so a reused row's spinner always lists the choices
        // for the subrole at position i.
        ArrayAdapter aa = new ArrayAdapter(activity, R.layout.item_spinner_filter, array);
        aa.setDropDownViewResource(R.layout.item_spinner_filter_content);

        //Setting the ArrayAdapter data on the Spinner
        spinnerSubrol.setAdapter(aa);

        return view;
    }
}
