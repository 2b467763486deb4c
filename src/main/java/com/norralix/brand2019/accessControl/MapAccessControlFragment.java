/*
 * Shows the current event's access records as a list of attendee names with entry times, and opens
 * the scanner from a floating button. On view creation it asks the server for the event's records.
 * parseAccessControl parses the reply on a background thread, replaces the local access table with
 * it and builds display rows, then swaps them into the lists on the main thread. If the request
 * fails, or the user returns to this screen, updateAccessControl rebuilds the same rows from the
 * local table instead. accessControlInfos is the very list the adapter holds, so it is only
 * cleared and refilled, never replaced.
 */
package com.norralix.brand2019.accessControl;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.github.ybq.android.spinkit.SpinKitView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.norralix.brand2019.CustomView.SimpleDividerItemDecoration;
import com.norralix.brand2019.R;
import com.norralix.brand2019.api.PreferencesNorralix;
import com.norralix.brand2019.dao.AttendeeDAOImplem;
import com.norralix.brand2019.dao.DAOFactory;
import com.norralix.brand2019.model.Attendee;
import com.norralix.brand2019.singleton.VolleySingleton;
import com.norralix.brand2019.sqlite.EventDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MapAccessControlFragment extends Fragment {

    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private AccessControlAdapter accessControlAdapter;
    private FloatingActionButton scan_access_control;
    private SpinKitView spinKitView;

    /**
     * Stays false until the first onResume after the view is built, so that resume does not reload
     * on top of the network fetch already started.
     */
    private boolean update;
    private ArrayList<AccessControl> accessControlArrayList;
    private ArrayList<AccessControlInfo> accessControlInfos;
    private DAOFactory daoFactory;
    private AccessControlDAOImplem accessControlDAOImplem;
    private AttendeeDAOImplem attendeeDAOImplem;
    private EventDatabase eventDatabase;

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        setHasOptionsMenu(true);
    }

    @Override
    public void onPrepareOptionsMenu(final Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Clearing the menu hides any items the host activity added while this fragment is shown.
        menu.clear();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_map_access_control, container, false);

        eventDatabase = EventDatabase.getInstance(getActivity());

        daoFactory = new DAOFactory();
        accessControlDAOImplem = daoFactory.createAccessControlDAOImplem();
        attendeeDAOImplem = daoFactory.createAttendeeDAO();

        scan_access_control = rootView.findViewById(R.id.scan_access_control_button);
        spinKitView = rootView.findViewById(R.id.spin_kit_access_control);

        accessControlArrayList = new ArrayList<>();
        accessControlInfos = new ArrayList<>();

        recyclerView = rootView.findViewById(R.id.recycler_access_Control);
        layoutManager = new LinearLayoutManager(getActivity());
        accessControlAdapter = new AccessControlAdapter(getActivity(), accessControlInfos, new AccessControlAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(AccessControlInfo accessControlInfo) {

            }
        });

        recyclerView.setAdapter(accessControlAdapter);
        recyclerView.setLayoutManager(layoutManager);
        RecyclerView.ItemDecoration dividerItemDecoration = new SimpleDividerItemDecoration(getActivity());
        recyclerView.addItemDecoration(dividerItemDecoration);


        // The button takes the event color stored in preferences.
        scan_access_control.setBackgroundTintList(ColorStateList.valueOf(PreferencesNorralix.getColor(getActivity())));
        scan_access_control.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The scanner inserts rows into the local table; they appear here when onResume
                // reloads on return.
                Intent i = new Intent(getActivity(), AddAccessControlActivity.class);
                startActivity(i);
            }
        });


        // Reset for each new view so that the resume which follows leaves loading to
        // getAccessControl.
        update = false;
        getAccessControl();

        return rootView;
    }



    private void getAccessControl() {

        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://events.example/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The table is wiped once the reply reports no error, so it ends up
                        // mirroring the server reply. If parsing stops partway, the table keeps
                        // only the rows read before that point.
                        parseAccessControl parseAccessControlChildMeetingEmploye = new parseAccessControl();
                        parseAccessControlChildMeetingEmploye.execute(response);


                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The fragment may be detached by the time the request fails; without a
                        // host there are no resources for the toast, so nothing else runs.
                        if (getActivity() == null) {
                            return;
                        }
                        Toast.makeText(getActivity(),
                                getActivity().getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT)
                                .show();

                        // Falls back to whatever the last successful fetch stored in the local
                        // table.
                        updateAccessControl updateAccessControl = new updateAccessControl();
                        updateAccessControl.execute();
                        spinKitView.setVisibility(View.GONE);
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("action", "access_control_get_event");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getActivity())));
                params.put("token", PreferencesNorralix.getToken(getActivity()));
                return params;
            }
        };

        VolleySingleton.getInstance(getActivity()).addToRequestQueue(stringRequest);
    }

    private void parseJSONgetAccessControl(String json, ArrayList<AccessControl> accessControlArrayList,
                                           ArrayList<AccessControlInfo> accessControlInfos) throws JSONException {
        JSONObject jsonMessage = new JSONObject(json);
        final int error = jsonMessage.getInt("error");
        final String errorName = jsonMessage.getString("error_name");

        // On a non-zero error the local table is left as it was. The task's lists stay empty,
        // though, so the screen is emptied when they are swapped in.
        if (error == 0) {
            int total = jsonMessage.getInt("total");
            JSONArray accessControls = jsonMessage.getJSONArray("results");
            // The whole table is deleted before any row is read, so the loop's inserts become its
            // only contents.
            accessControlDAOImplem.delete(eventDatabase);

            // The loop runs to the server's total, not to the array's length. If total is larger,
            // getJSONObject throws once the array runs out.
            for (int i = 0; i < total; i++) {
                AccessControl accessControl = new AccessControl();
                JSONObject data = accessControls.getJSONObject(i);

                accessControl.setUser(data.getInt("user"));
                accessControl.setDate(data.getString("date"));

                accessControlDAOImplem.insert(accessControl,eventDatabase);
                accessControlArrayList.add(accessControl);


                AccessControlInfo accessControlInfo = new AccessControlInfo();
                Attendee attendee = attendeeDAOImplem.selectAttendee(eventDatabase,accessControl.getUser());
                // Records whose user has no local attendee, signalled by id 0, are still stored
                // and kept in accessControlArrayList but get no display row. The displayed list
                // can therefore be shorter than the records.
                if(attendee.getId()!=0){
                    // Worked example: "yyyy-MM-dd 14:32:07" splits to "14:32:07", then to
                    // ["14","32","07"], and the row shows "14:32". A date with no space, or with
                    // fewer than two time parts, throws ArrayIndexOutOfBoundsException.
                    String arr[] = accessControl.getDate().split(" ");
                    String hour = arr[1];

                    String[] hours = hour.split(":");
                    hour = hours[0] +":"+ hours[1];

                    accessControlInfo.setName(attendee.getName(getActivity())+" "+attendee.getLastName(getActivity()));
                    accessControlInfo.setDate(hour);
                    accessControlInfos.add(accessControlInfo);
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();


        // Worked order: creation sets update to false, the first resume skips and sets it true,
        // and each later resume, such as returning from the scanner, reloads from the local table.
        if(update){
            updateAccessControl updateAccessControl = new updateAccessControl();
            updateAccessControl.execute();
        }

        update = true;
    }


    private class updateAccessControl extends AsyncTask<String, String, String> {

        /**
         * Filled on the background thread and read only in onPostExecute, so the fragment's own
         * lists are edited only on the main thread.
         */
        private final ArrayList<AccessControl> loadedAccessControls = new ArrayList<>();
        private final ArrayList<AccessControlInfo> loadedInfos = new ArrayList<>();

        @Override
        protected String doInBackground(String... strings) {
            // Rows are read into task-local lists here. onPostExecute clears and refills both
            // lists in place on the main thread, so the adapter's reference to
            // accessControlInfos stays valid.
            loadedAccessControls.addAll(accessControlDAOImplem.select(eventDatabase));
            for(AccessControl accessControl : loadedAccessControls){
                AccessControlInfo accessControlInfo = new AccessControlInfo();
                Attendee attendee = attendeeDAOImplem.selectAttendee(eventDatabase,accessControl.getUser());
                // Uses the same attendee filter and time formatting as parseJSONgetAccessControl,
                // so both load paths show identical rows.
                if(attendee.getId()!=0){
                    String arr[] = accessControl.getDate().split(" ");
                    String hour = arr[1];

                    String[] hours = hour.split(":");
                    hour = hours[0] +":"+ hours[1];

                    accessControlInfo.setName(attendee.getName(getActivity())+" "+attendee.getLastName(getActivity()));
                    accessControlInfo.setDate(hour);
                    loadedInfos.add(accessControlInfo);
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String string) {
            super.onPostExecute(string);
            accessControlArrayList.clear();
            accessControlArrayList.addAll(loadedAccessControls);
            accessControlInfos.clear();
            accessControlInfos.addAll(loadedInfos);
            if(accessControlAdapter!=null){
                accessControlAdapter.notifyDataSetChanged();
            }

        }
    }


    private class parseAccessControl extends AsyncTask<String, String, String> {

        /**
         * Passed to parseJSONgetAccessControl as its output lists; it fills them off the main
         * thread, and onPostExecute copies them across.
         */
        private final ArrayList<AccessControl> parsedAccessControls = new ArrayList<>();
        private final ArrayList<AccessControlInfo> parsedInfos = new ArrayList<>();

        @Override
        protected String doInBackground(String... strings) {

            try {
                // A JSONException is printed, and the rows parsed before it are still shown
                // because onPostExecute runs either way.
                parseJSONgetAccessControl(strings[0], parsedAccessControls, parsedInfos);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return null;

        }

        @Override
        protected void onPostExecute(String string) {
            super.onPostExecute(string);
            accessControlArrayList.clear();
            accessControlArrayList.addAll(parsedAccessControls);
            accessControlInfos.clear();
            accessControlInfos.addAll(parsedInfos);
            accessControlAdapter.notifyDataSetChanged();
            // The spinner is hidden only when the network path finishes, here or in the error
            // listener; updateAccessControl does not change it.
            spinKitView.setVisibility(View.GONE);
        }
    }




}
