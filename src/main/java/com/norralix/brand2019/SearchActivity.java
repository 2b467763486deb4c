/*
 * Filters the stored attendees by a typed name and lists the matches; when the launching intent
 * carries a 'delegates' extra, only delegates are searched. Each text change rebuilds the static
 * arrayListSearch from attendeeArrayList and refreshes the adapter, which holds that same list
 * object. Tapping a match opens DetailAttendeeActivity with the match's index in arrayListSearch,
 * but only when the user has messaging permission.
 */
package com.norralix.brand2019;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.norralix.brand2019.adapter.AttendeeAdapter;
import com.norralix.brand2019.api.PreferencesNorralix;
import com.norralix.brand2019.dao.AttendeeDAOImplem;
import com.norralix.brand2019.dao.DAOFactory;
import com.norralix.brand2019.model.Attendee;
import com.norralix.brand2019.sqlite.EventDatabase;

import java.text.Normalizer;
import java.util.ArrayList;

public class SearchActivity extends AppCompatActivity {
    private EditText attendeeName;
    private ArrayList<Attendee> attendeeArrayList;
    private int indexAttendee;
    public AttendeeAdapter attendeeAdapter;
    /**
     * Static and public, so it is shared across instances; each onCreate replaces it with a new
     * empty list.
     */
    public static ArrayList<Attendee> arrayListSearch;
    private ListView listViewSearch;

    private ImageButton imageButton;
    private DAOFactory daoFactory;
    private AttendeeDAOImplem attendeeDAOImplem;
    private EventDatabase eventDatabase;

    private boolean from_delegates = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        //AQUI CAMBIAMOS COLOR DE LA ACTION BAR CON PREFERENCES
        if (getSupportActionBar() != null) {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(PreferencesNorralix.getColor(this)));
        }

        if (getIntent().hasExtra("delegates")) {
            from_delegates = true;
        } else {
            from_delegates = false;
        }

        //Base de datos
        eventDatabase = EventDatabase.getInstance(this);
        daoFactory = new DAOFactory();
        attendeeDAOImplem = daoFactory.createAttendeeDAO();

        attendeeName = findViewById(R.id.attendeeSearch);
        imageButton = findViewById(R.id.removeAttendeeSearch);
        listViewSearch = findViewById(R.id.listSearch);

        arrayListSearch = new ArrayList<>();

        if (from_delegates){
            attendeeArrayList = attendeeDAOImplem.getDelegates(eventDatabase);
        }else{
            attendeeArrayList = attendeeDAOImplem.onlyAttendees(eventDatabase,this);
        }

        // The adapter holds arrayListSearch itself, so clearing and refilling that list and then
        // calling notifyDataSetChanged updates the view in place; assigning a new list to the
        // field would leave the adapter on the old one.
        attendeeAdapter = new AttendeeAdapter(this, arrayListSearch, R.layout.item_listview_attendee, getApplicationContext());
        listViewSearch.setAdapter(attendeeAdapter);
        listViewSearch.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Taps do nothing unless messaging permission is stored as granted.
                if (!PreferencesNorralix.getPermsMessages(getApplicationContext())) {
                    return;
                }

                int get = ((Attendee) parent.getItemAtPosition(position)).getId();

                // PARA SABER EL NUMERO DE POSICION
                for (int i = 0; i < arrayListSearch.size(); i++) {
                    if (arrayListSearch.get(i).getId() == get) {
                        indexAttendee = i;
                    }
                }

                Intent intent = new Intent(getApplicationContext(), DetailAttendeeActivity.class);
                Bundle bundle = new Bundle();
                intent.putExtra("isSearch", 1);
                intent.putExtra("indexAttendee", indexAttendee);
                // The empty bundle adds no extras.
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });


        attendeeName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String searchT = attendeeName.getText().toString();
                // The query and the name_search fields are compared with their accents stripped.
                // Case folding uses the default locale.
                searchT = removeDiacriticalMarks(searchT);

                arrayListSearch.clear();

                for (Attendee attendee : attendeeArrayList) {


                    String name = removeDiacriticalMarks(attendee.getName_search());
                    String lastName = removeDiacriticalMarks(attendee.getLast_name_search());
                    // Matches when the query appears in the full name, the first name or the last
                    // name; for example, query 'jose ma' against José Martín gives 'jose martin',
                    // which contains it.
                    if ((name + " " + lastName).toLowerCase().contains(searchT.toLowerCase()) ||
                            name.toLowerCase().contains(searchT.toLowerCase()) ||
                            lastName.toLowerCase().contains(searchT.toLowerCase())) {
                        arrayListSearch.add(attendee);
                    }

                }

                attendeeAdapter.notifyDataSetChanged();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Setting the text fires onTextChanged, and an empty query is contained in every name, so
        // the list starts with all attendees.
        attendeeName.setText("");
        attendeeAdapter.notifyDataSetChanged();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        if (id == android.R.id.home) {
            this.finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Clearing the field reruns the filter through the watcher, which shows every attendee again.
     */
    public void clearText(View view) {
        attendeeName.setText("");
    }

    //method to remove diacritical marks
    public static String removeDiacriticalMarks(String string) {
        // NFD splits accented letters into a base letter plus combining marks, and the regex then
        // removes the marks; for example, Müller becomes Muller. A null argument throws.
        return Normalizer.normalize(string, Normalizer.Form.NFD)
                .replaceAll("\\p{InCombiningDiacriticalMarks}+", "");
    }
}
