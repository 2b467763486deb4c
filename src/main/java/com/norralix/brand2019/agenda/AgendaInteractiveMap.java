/*
 * Opens the interactive map at the point a session is tied to. onCreate reads the point id from
 * the imap extra and searches every InteractiveMap from the database for a PointMap with that id.
 * If one is found, it adds a MapInteractiveMapFragment built from the map id and point id into
 * content_agenda_map. With no extra, or a point that no map holds, the screen shows only the
 * action bar, whose up button closes the activity.
 */
package com.norralix.brand2019.agenda;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import com.norralix.brand2019.R;
import com.norralix.brand2019.api.PreferencesNorralix;
import com.norralix.brand2019.dao.DAOFactory;
import com.norralix.brand2019.iMaps.InteractiveMap;
import com.norralix.brand2019.iMaps.InteractiveMapsDAOImplem;
import com.norralix.brand2019.iMaps.MapInteractiveMapFragment;
import com.norralix.brand2019.iMaps.PointMap;
import com.norralix.brand2019.sqlite.EventDatabase;

import java.util.ArrayList;

public class AgendaInteractiveMap extends AppCompatActivity {
    private EventDatabase eventDatabase;
    private DAOFactory daoFactory;
    private InteractiveMapsDAOImplem interactiveMapsDAOImplem;
    private int idPoint = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agenda_interactive_map);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            // The title is blanked and the bar is tinted with the colour from PreferencesNorralix.
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(PreferencesNorralix.getColor(AgendaInteractiveMap.this)));
        }
        eventDatabase = EventDatabase.getInstance(this.getApplication());
        daoFactory = new DAOFactory();
        interactiveMapsDAOImplem = daoFactory.createInteractiveMapsDAOImplem();
        Intent intent = getIntent();
        // 0 is the default when the extra is absent, and it is also treated as no point, which
        // skips the whole lookup.
        int idPoint = intent.getIntExtra("imap",0);
        int idMap = 0;
        if(idPoint != 0){
            ArrayList<InteractiveMap> interactiveMapArrayList = interactiveMapsDAOImplem.select(eventDatabase);
            // The scan does not stop at the first hit, so if the same point id appeared on several
            // maps, the last map in the list would win.
            for(int j=0; j<interactiveMapArrayList.size();j++){
                ArrayList<PointMap> pointMapArrayList = interactiveMapArrayList.get(j).getPointMapArrayList();
                for(int k=0; k< pointMapArrayList.size();k++){
                    if(idPoint==pointMapArrayList.get(k).getIdPoint()){
                        idMap =interactiveMapArrayList.get(j).getId();
                    }

                }
            }
            // After recreation the fragment manager restores the fragment itself. Adding it only
            // when savedInstanceState is null avoids a second copy, and idMap 0 means no map held
            // the point.
            if(savedInstanceState == null && idMap != 0 && idPoint!= 0){
                MapInteractiveMapFragment mapInteractiveMapFragment = new MapInteractiveMapFragment(idMap, idPoint);
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                ft.add(R.id.content_agenda_map, mapInteractiveMapFragment);
                ft.commit();
            }

        }

    }
    @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            int id = item.getItemId();
            // The action bar's up arrow simply finishes this activity.
            if (id == android.R.id.home) {
                finish();
                return true;
            }
            return super.onOptionsItemSelected(item);
        }
}
