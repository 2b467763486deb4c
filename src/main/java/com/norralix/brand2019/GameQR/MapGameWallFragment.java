/*
 * Shows the game's wall: attendees whose ids the server returns for the ranking call. getWall
 * posts the request. parseWall empties the game_wall table and stores each returned uid, then runs
 * loadWall. loadWall looks each stored id up in the attendee table and puts the matches into the
 * static attendeeArrayList that the adapter shows. onResume and a failed request reload from the
 * table without changing it. Tapping an attendee opens the detail screen when messaging is
 * permitted.
 */
package com.norralix.brand2019.GameQR;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.norralix.brand2019.DetailAttendeeActivity;
import com.norralix.brand2019.R;
import com.norralix.brand2019.adapter.AttendeeAdapter;
import com.norralix.brand2019.api.PreferencesNorralix;
import com.norralix.brand2019.dao.AttendeeDAOImplem;
import com.norralix.brand2019.dao.DAOFactory;
import com.norralix.brand2019.model.Attendee;
import com.norralix.brand2019.singleton.VolleySingleton;
import com.norralix.brand2019.sqlite.EventDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MapGameWallFragment extends Fragment {

    private DAOFactory daoFactory;
    private GameWallDAOImplem gameWallDAOImplem;
    private AttendeeDAOImplem attendeeDAOImplem;
    private EventDatabase eventDatabase;

    /**
     * Static, so one list is shared by every instance of this fragment. Each onCreateView replaces
     * it with a new list handed to a new adapter, and loadWall then refills that list in place.
     */
    public static ArrayList<Attendee> attendeeArrayList;
    private LinearLayout linearLayout;
    private ListView listView;
    private AttendeeAdapter attendeeAdapter;


    public MapGameWallFragment() {

    }


    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View vi = inflater.inflate(R.layout.fragment_map_game_wall, container, false);
        eventDatabase = EventDatabase.getInstance(getActivity());
        daoFactory = new DAOFactory();
        attendeeDAOImplem = daoFactory.createAttendeeDAO();
        gameWallDAOImplem = daoFactory.createGameWallDAOImplem();


        attendeeArrayList = new ArrayList<>();

        // Placeholder shown when the wall ends up with no attendees.
        linearLayout = (LinearLayout) vi.findViewById(R.id.no_game_qr_ranking);

        listView = (ListView) vi.findViewById(R.id.list_view_wall);
        attendeeAdapter = new AttendeeAdapter(getActivity(), MapGameWallFragment.attendeeArrayList, R.layout.item_listview_contacts, getActivity());

        listView.setAdapter(attendeeAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Taps are ignored while the messaging permission preference is off.
                if (!PreferencesNorralix.getPermsMessages(getActivity())) {
                    return;
                }

                Attendee currentAttendee = (Attendee) parent.getItemAtPosition(position);

                // A new one-element list, shadowing the static field, is sent with index 0
                // pointing at its only entry and single set to 1.
                ArrayList<Attendee> attendeeArrayList = new ArrayList<>();
                attendeeArrayList.clear();
                attendeeArrayList.add(currentAttendee);

                Intent intent = new Intent(getActivity(), DetailAttendeeActivity.class);
                Bundle mBundle = new Bundle();
                intent.putExtra("indexAttendee", 0);
                intent.putExtra("listaAttendees",attendeeArrayList);
                intent.putExtra("single", 1);
                intent.putExtras(mBundle);
                startActivity(intent);

            }
        });

        // One server fetch per view creation; meanwhile onResume shows the wall already stored.
        getWall();


        return vi;
    }

    @Override
    public void onResume() {
        super.onResume();
        new loadWall().execute();
    }

    private void getWall() {

        StringRequest strRequest = new StringRequest(Request.Method.POST, "https://norralix.com/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Skips the parse and reload if the fragment was detached while the
                        // request was in flight.
                        if(getActivity()!=null && isAdded()) {
                            new parseWall().execute(response);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On failure the wall is rebuilt from the table as it stood. No dialog is
                        // shown even when the table is empty; the placeholder covers that case.
                        if(getActivity()!=null && isAdded()) {
                            new loadWall().execute();
                        }
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                // Same fields as the QR list request except that no os field is sent.
                Map<String, String> params = new HashMap<String, String>();
                params.put("action", "qr_object_ranking_completeds");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getActivity())));
                params.put("token", PreferencesNorralix.getToken(getActivity()));
                params.put("lang", Locale.getDefault().getLanguage());
                return params;
            }
        };
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(strRequest);
    }

    /**
     * Runs in parseWall's background thread after the table has been emptied. Only an error value
     * of 0 stores rows, and each result is written as soon as it is read.
     */
    private void parseJSONgetWall(String response) throws JSONException {
        JSONObject responseJSON = new JSONObject(response);
        int status = responseJSON.getInt("error");
        String status_msg = responseJSON.getString("error_name");

        if (status == 0) {
            JSONArray data = responseJSON.getJSONArray("results");

            for (int i = 0; i < data.length(); i++) {
                JSONObject jsonObject = data.getJSONObject(i);
                final GameWall gameWall = new GameWall();
                // Each uid becomes a wall row id, which loadWall later uses as an attendee id.
                final int id = jsonObject.getInt("uid");

                gameWall.setId(id);

                gameWallDAOImplem.insert(gameWall, eventDatabase);
            }

        }
    }

    private class loadWall extends AsyncTask<String, String, String> {

        /**
         * Every execute creates a new task object, so this list starts empty each time and
         * overlapping loads keep separate results until their onPostExecute.
         */
        private final ArrayList<Attendee> loadedAttendees = new ArrayList<>();

        @Override
        protected String doInBackground(String... params) {

            // Each stored id is looked up in the attendee table one at a time. Lookups that return
            // an attendee with id 0 are dropped. The rest keep the order in which the table
            // returned the ids.
            ArrayList<GameWall> gameWalls = gameWallDAOImplem.select(eventDatabase);

            for( GameWall i : gameWalls){
               Attendee attendee = attendeeDAOImplem.selectAttendee(eventDatabase, i.getId());
               if( attendee.getId() != 0) {
                   loadedAttendees.add(attendee);
               }
            }

            return null;
        }

        @Override
        protected void onPostExecute(String string) {
            super.onPostExecute(string);

            // Unlike the QR list, nothing is touched while detached. The shared list is refilled
            // in place, and the placeholder shows only when the list ends up empty.
            if(getActivity()!=null && isAdded()) {
                MapGameWallFragment.attendeeArrayList.clear();
                MapGameWallFragment.attendeeArrayList.addAll(loadedAttendees);
                attendeeAdapter.notifyDataSetChanged();
                if(MapGameWallFragment.attendeeArrayList.size()>0) {
                    linearLayout.setVisibility(View.GONE);
                } else {
                    linearLayout.setVisibility(View.VISIBLE);
                }
            }

        }
    }

    private class parseWall extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params){

            try {
                // The table is emptied before parsing. After a JSONException it holds only the
                // uids inserted before the failing entry, possibly none, and the reload shows just
                // those.
                gameWallDAOImplem.delete(eventDatabase);
                parseJSONgetWall(params[0]);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String string) {
            super.onPostExecute(string);

            // A reload is started only while attached; loadWall itself also checks before changing
            // the view.
            if(getActivity()!=null && isAdded()) {
                new loadWall().execute();
            }

        }
    }

}
