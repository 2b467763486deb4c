/*
 * Static fields hold the last applied filter, so each new instance of this screen starts from it:
 * onCreate restores the role spinner from rolePosition, the subrole spinners from subrolesPosition
 * after a short delay, and the sort buttons from suggestedSelectedFinal. The sort buttons change
 * only suggestedSelected, so leaving through the home button drops that change. The filter menu
 * action runs getSpiners. It maps the chosen names back to role and subrole IDs, filters attendees
 * read from the local database, sorts them, fills the map activity's shared att_filter list, sets
 * the result, finishes and then queues the log request from addInteraccion.
 */
package com.norralix.brand2019.dynamicFilter;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.norralix.brand2019.MapNorralixActivity;
import com.norralix.brand2019.R;
import com.norralix.brand2019.SplashScreenActivity;
import com.norralix.brand2019.adapter.SubrolesFilterAdapter;
import com.norralix.brand2019.api.PreferencesNorralix;
import com.norralix.brand2019.dao.AttendeeDAOImplem;
import com.norralix.brand2019.dao.DAOFactory;
import com.norralix.brand2019.dao.RolesDAOImplem;
import com.norralix.brand2019.model.Attendee;
import com.norralix.brand2019.model.Roles;
import com.norralix.brand2019.model.Sort.SortOrder;
import com.norralix.brand2019.model.Sort.SortScore;
import com.norralix.brand2019.model.Subrole;
import com.norralix.brand2019.singleton.VolleySingleton;
import com.norralix.brand2019.sqlite.EventDatabase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Lets the user pick a role, subrole values and a sort order. Applying the choice replaces
 * MapNorralixActivity.att_filter with the matching non-sponsor attendees and posts a log of the
 * filter.
 */
public class FilterAttendeeActivity extends AppCompatActivity {

    private boolean existRoles = true, existSubroles = true;
    private ArrayList<Roles> rolesArrayList, rolesSelectedList;
    private Spinner spinnerRol;
    private DAOFactory daoFactory;
    private RolesDAOImplem rolesDAOImplem;
    private ArrayList<Subrole> subroleArrayList;
    private ListView listViewSubrole;
    private SubrolesFilterAdapter subrolesAdapter;
    private ArrayList<String> arrayListIdSubroles;
    private ArrayList<Attendee> allAttendees, finalAttendees, attendeesFilter;
    private AttendeeDAOImplem attendeeDAOImplem;
    private Button buttonSuggest, buttonLast;
    private EventDatabase eventDatabase;
    /**
     * roleSelected holds the ID of the last role whose name matches the spinner text;
     * totalAttendee counts attendees kept by the subrole match.
     */
    private int roleSelected, totalAttendee = 0;
    /**
     * Two parallel log strings, one with IDs and one with names. With Suggested on, role 3 named
     * "Speaker" and subrole "Design" with ID 12, getSpiners builds "S:3:12," and
     * "S:Speaker:Design,".
     */
    private String filterSelected = "", filterSelectedStrings = "";
    /**
     * Spinner positions from the last apply, static so they outlive the activity; subrolesPosition
     * is indexed by subrole group.
     */
    public static int[] subrolesPosition;
    public static int rolePosition;
    /**
     * suggestedSelected is the choice on screen; suggestedSelectedFinal is the one last applied,
     * and onCreate copies it back.
     */
    public static boolean suggestedSelected, suggestedSelectedFinal;

    //Request to log the applied filter
    private String REGISTER_URL = "https://events.example/api/index.php";
    /**
     * The event ID and token are read from saved preferences in onCreate and are sent with the log
     * request.
     */
    private int EVENT_INT;
    private String tokenShared;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter_attendee);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(PreferencesNorralix.getColor(this)));
        }

        // One slot per subrole row, indexed like SplashScreenActivity.subroleArrayList. The array
        // is kept across creates and reallocated, filled with zeros, only when the row count changes.
        if (SplashScreenActivity.subroleArrayList != null){
            if (subrolesPosition == null || subrolesPosition.length != SplashScreenActivity.subroleArrayList.size()) {
                subrolesPosition = new int[SplashScreenActivity.subroleArrayList.size()];
            }
        } else {
            subrolesPosition = new int[0];
        }

        tokenShared = PreferencesNorralix.getToken(this);
        EVENT_INT = PreferencesNorralix.getIdEvent(this);

        buttonSuggest = (Button) findViewById(R.id.buttonSuggest);
        buttonLast = (Button) findViewById(R.id.buttonLast);

        spinnerRol = (Spinner) findViewById(R.id.filterRol);
        spinnerRol.getBackground().setColorFilter(getResources().getColor(R.color.blanco), PorterDuff.Mode.SRC_ATOP);

        // Start from the last applied sort; the button styling matches suggestes and lastest.
        suggestedSelected = suggestedSelectedFinal;
        if (suggestedSelectedFinal){
            buttonLast.setTextColor(getResources().getColor(R.color.color_text_sort));
            buttonSuggest.setTextColor(getResources().getColor(R.color.blanco));

            buttonSuggest.setCompoundDrawablesWithIntrinsicBounds( R.drawable.ic_suggested_white, 0, 0, 0);
            buttonLast.setCompoundDrawablesWithIntrinsicBounds( R.drawable.ic_time, 0, 0, 0);
        } else {
            buttonLast.setTextColor(getResources().getColor(R.color.blanco));
            buttonSuggest.setTextColor(getResources().getColor(R.color.color_text_sort));

            buttonSuggest.setCompoundDrawablesWithIntrinsicBounds( R.drawable.ic_suggested_gray, 0, 0, 0);
            buttonLast.setCompoundDrawablesWithIntrinsicBounds( R.drawable.ic_lastest_white, 0, 0, 0);

        }


        listViewSubrole = (ListView) findViewById(R.id.filterSubroles);

        attendeesFilter = new ArrayList<>();
        allAttendees = new ArrayList<>();
        arrayListIdSubroles = new ArrayList<>();
        finalAttendees = new ArrayList<>();
        rolesSelectedList = new ArrayList<>();

        daoFactory = new DAOFactory();
        eventDatabase = EventDatabase.getInstance(this);
        rolesDAOImplem = daoFactory.createRolesDAO();
        attendeeDAOImplem = daoFactory.createAttendeeDAO();

        // Both lists come from the local database; allAttendees is read once here and reused by
        // getSpiners.
        rolesArrayList = rolesDAOImplem.select(eventDatabase);
        allAttendees = attendeeDAOImplem.onlyAttendees(eventDatabase, this);
        // One slot longer than the roles: position 0 is the placeholder, so role i of
        // rolesArrayList sits at spinner position i + 1 and position 0 means no role filter.
        String[] rolesArray = new String[rolesArrayList.size() + 1];
        rolesArray[0] = "Choose Role ...";

        for (int i = 0; i < rolesArrayList.size(); i++) {
            rolesArray[i + 1] = rolesArrayList.get(i).getName();
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.item_spinner_filter, rolesArray);
        adapter.setDropDownViewResource(R.layout.item_spinner_filter_content);
        spinnerRol.setAdapter(adapter);

        subroleArrayList = new ArrayList<>();

        subroleArrayList.clear();
        // A null splash list leaves the subrole list empty, which matches the zero-length
        // subrolesPosition set above.
        if (SplashScreenActivity.subroleArrayList != null) subroleArrayList.addAll(SplashScreenActivity.subroleArrayList);
        subrolesAdapter = new SubrolesFilterAdapter(this, subroleArrayList, R.layout.item_listview_subroles);
        listViewSubrole.setAdapter(subrolesAdapter);

        // rolePosition is 0, the placeholder, until a filter has been applied.
        spinnerRol.setSelection(rolePosition);

        // Delayed 50 ms so the ListView has created its row views. getChildCount counts only
        // those, and child i reads slot i of subrolesPosition.
        android.os.Handler handler = new android.os.Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                for (int i = 0; i < listViewSubrole.getChildCount(); i++) {
                    Spinner spinner = (Spinner) listViewSubrole.getChildAt(i).findViewById(R.id.filterRolItem);
                    spinner.setSelection(subrolesPosition[i]);
                }
            }
        }, 50);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_filter_attendee, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            finish();
            return true;
        } else if (id == R.id.filter_attendee) {
            // Applying finishes the activity; the call then still falls through to the superclass.
            getSpiners();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Only marks the choice and restyles the buttons; the choice takes effect when the filter is
     * applied.
     */
    public void suggestes(View view) {
        buttonLast.setTextColor(getResources().getColor(R.color.color_text_sort));
        buttonSuggest.setTextColor(getResources().getColor(R.color.blanco));

        buttonSuggest.setCompoundDrawablesWithIntrinsicBounds( R.drawable.ic_suggested_white, 0, 0, 0);
        buttonLast.setCompoundDrawablesWithIntrinsicBounds( R.drawable.ic_time, 0, 0, 0);

        suggestedSelected = true;
    }

    public void lastest(View view) {
        buttonLast.setTextColor(getResources().getColor(R.color.blanco));
        buttonSuggest.setTextColor(getResources().getColor(R.color.color_text_sort));

        buttonSuggest.setCompoundDrawablesWithIntrinsicBounds( R.drawable.ic_suggested_gray, 0, 0, 0);
        buttonLast.setCompoundDrawablesWithIntrinsicBounds( R.drawable.ic_lastest_white, 0, 0, 0);

        suggestedSelected = false;
    }

    public void getSpiners() {

        // The log strings start with S when suggestedSelected is true, otherwise with L.
        if (suggestedSelected) {
            filterSelected += "S:";
            filterSelectedStrings += "S:";
        } else {
            filterSelected += "L:";
            filterSelectedStrings += "L:";
        }

        attendeesFilter.clear();
        String roleString = (String) spinnerRol.getSelectedItem();
        int roleInt = spinnerRol.getSelectedItemPosition();

        // Saved so the next opening restores this selection.
        rolePosition = spinnerRol.getSelectedItemPosition();

        // Roles are re-read and matched by display name. Every role with that name is added to
        // rolesSelectedList, and roleSelected ends as the ID of the last match.
        for (Roles roles : rolesDAOImplem.select(eventDatabase)) {
            if (roles.getName().equals(roleString)) {
                roleSelected = roles.getId();
                rolesSelectedList.add(roles);
            }
        }

        // The placeholder is logged as "0:" in both strings.
        if (spinnerRol.getSelectedItemPosition() == 0) {
            existRoles = false;
            filterSelected += "0:";
            filterSelectedStrings += "0:";
        } else {
            filterSelected += roleSelected + ":";
            filterSelectedStrings += roleString + ":";
        }

        List<String> strings = new ArrayList<>();
        for (int i = 0; i < listViewSubrole.getChildCount(); i++) {
            Spinner spinner = (Spinner) listViewSubrole.getChildAt(i).findViewById(R.id.filterRolItem);
            // Child i shows the subrole group at the first visible position plus i.
            int group = listViewSubrole.getFirstVisiblePosition() + i;
            // Stored under the group index so onCreate can restore it next time.
            subrolesPosition[group] = spinner.getSelectedItemPosition();

            // Position 0 of a subrole spinner counts as no choice for that group.
            if (spinner.getSelectedItemPosition() != 0) {
                String subrole = (String) spinner.getSelectedItem();
                strings.add(subrole);
                filterSelectedStrings += subrole + ",";

                // The option is found by its name in that group of
                // SplashScreenActivity.subroleArrayList.
                for (Roles roles : SplashScreenActivity.subroleArrayList.get(group).getItems()) {
                    // Each option with a matching name adds its ID to the required set, to the
                    // returned roles and to the ID log string.
                    if (roles.getName().equals(subrole)) {
                        arrayListIdSubroles.add(String.valueOf(roles.getId()));
                        rolesSelectedList.add(roles);
                        filterSelected += roles.getId() + ",";
                    }
                }

            }
        }

        if (strings.size() == 0) {
            existSubroles = false;
        }

        // Without a role, every attendee with getSponsor() == 0 passes; otherwise the role ID must
        // match as well.
        if (roleInt == 0) {
            for (Attendee attendee : allAttendees) {
                if (attendee.getSponsor() == 0) {
                    attendeesFilter.add(attendee);
                }
            }
        } else {
            for (Attendee attendee : allAttendees) {
                if (attendee.getRole() == roleSelected && attendee.getSponsor() == 0) {
                    attendeesFilter.add(attendee);
                }
            }
        }

        if (arrayListIdSubroles.size() != 0) {
            for (Attendee attendee : attendeesFilter) {
                int numRows = arrayListIdSubroles.size();
                // The stored list is stripped of brackets and split on commas, so "[3,7,12]" gives
                // "3", "7" and "12".
                String[] subroles = attendee.getSubroles().replace("[", "").replace("]", "").trim().split(",");
                int num = 0;
                for (String idSubroleRol : arrayListIdSubroles) {
                    for (String idSubrole : subroles) {
                        if (idSubroleRol.equals(idSubrole)) {
                            num += 1;
                        }
                    }
                }
                // An attendee is kept when the match count equals the number of required IDs. With
                // required IDs 3 and 12, "[3,7,12]" gives 2 of 2 and is kept, while "[3,7]" gives
                // 1 and is dropped.
                if (numRows == num) {
                    finalAttendees.add(attendee);
                    totalAttendee += 1;
                }
            }
        } else {
            // With no subrole chosen, the role filter alone decides.
            finalAttendees.addAll(attendeesFilter);
        }

        // The comparator follows the sort mode on screen, which is committed to
        // suggestedSelectedFinal below.
        if (suggestedSelected) {
            Collections.sort(finalAttendees, new SortScore());
        }else {
            Collections.sort(finalAttendees, new SortOrder());
        }

        Intent intent = new Intent();
        // Carries every Roles object matched above, the role first and then the subrole options.
        intent.putExtra("allRoles", rolesSelectedList);
        setResult(RESULT_OK, intent);

        // The shared list is cleared and refilled in place, so anything holding a reference to it
        // sees the new attendees.
        MapNorralixActivity.att_filter.clear();
        MapNorralixActivity.att_filter.addAll(finalAttendees);
        suggestedSelectedFinal = suggestedSelected;
        finish();

        // finish() does not end this method, so the log request is still queued after it.
        addInteraccion();
    }

    public void addInteraccion() {
        // POST with form fields from getParams; the response and any error are ignored.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, REGISTER_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                    }

                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                //Creating parameters
                Map<String, String> params = new HashMap<String, String>();

                //Adding parameters
                params.put("action", "add_log_filter");
                params.put("event", String.valueOf(EVENT_INT));
                params.put("device", "android");
                params.put("token", tokenShared);
                params.put("filter", filterSelected);
                params.put("filter_text", filterSelectedStrings);

                //returning parameters
                return params;
            }
        };

        // Queued with the application context, so the request is not tied to the finishing
        // activity.
        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);
    }

}
