/*
 * Supplies one row per Subrole, and each row holds a Spinner. The spinner's choices are a prompt
 * built from the subrole's name, followed by the names of its Roles. Rows read the caller's
 * ArrayList directly, and every getView call builds a new ArrayAdapter for that row's spinner.
 */
package com.norralix.brand2019.adapter;

import android.app.Activity;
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

public class SubrolesJoinAdapter extends BaseAdapter {

    private ArrayList<Subrole> subroleArrayList;
    private Activity activity;
    private LayoutInflater inflater;
    private int item_layout;

    public SubrolesJoinAdapter(Activity activity, ArrayList<Subrole> subroleArrayList, int item_layout) {
        this.activity = activity;
        this.subroleArrayList = subroleArrayList;
        this.item_layout = item_layout;
        inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return subroleArrayList.size();
    }

    @Override
    public Object getItem(int i) {
        return subroleArrayList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so an id follows the slot in the list and not a
        // particular Subrole.
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        // A new row is inflated only when no recycled view is offered. With a null root, the
        // layout's root layout_* attributes get no parent to apply to.
        if (convertView == null)
            convertView = inflater.inflate(item_layout, null);

        Spinner mspinner = (Spinner) convertView.findViewById(R.id.filterRolItem);

        ArrayList<Roles> rolesArrayList = subroleArrayList.get(i).getItems();
        // The array has one slot more than there are roles. Index 0 holds the prompt and role j
        // sits at j + 1, so a subrole with 3 roles gives a 4-entry array. A subrole with no roles
        // leaves only the prompt.
        String data[] = new String[rolesArrayList.size() + 1];

        String chooseFirst = "Choose " + subroleArrayList.get(i).getName() +" ...";

        data[0] = chooseFirst;

        for (int j = 0; j < rolesArrayList.size(); j++) {
            data[j + 1] = rolesArrayList.get(j).getName();
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_dropdown_item, data);
        mspinner.setAdapter(adapter);

        return convertView;
    }
}
