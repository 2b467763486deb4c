/*
 * Shows a menu of speed-meeting options as a list and opens a screen for the option tapped.
 * onCreateView builds the list and its adapter, clears the stored 1to1 preference, shows a spinner
 * and posts a config request through the shared Volley queue. A successful response is parsed off
 * the main thread into rows that are appended to the list the adapter shares, and then either the
 * list or the empty page is shown. onResume adds up meeting notification counts from static
 * session data on MapNorralixActivity and updates that activity's badge and drawer icon.
 */
package com.norralix.brand2019.SpeedMeetings;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.github.ybq.android.spinkit.SpinKitView;
import com.norralix.brand2019.CustomView.SimpleDividerItemDecoration;
import com.norralix.brand2019.MapNorralixActivity;
import com.norralix.brand2019.R;
import com.norralix.brand2019.api.PreferencesNorralix;
import com.norralix.brand2019.interfaces.MenuHomeClicked;
import com.norralix.brand2019.singleton.VolleySingleton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import pelvovio.norralix.com.emptypage.EmptyPage;

public class MapSpeedMeetingsFragment extends Fragment{
    private  RecyclerView recyclerView;
    private SpeedMeetingAdapter adapter;
    /**
     * Same list instance the adapter holds, so rows must be appended to it rather than replacing
     * it, or the adapter keeps showing the old list; onCreateView makes a fresh one each time the
     * view is built.
     */
    private ArrayList<SpeedMeeting> speedMeetingArrayList;
    private EmptyPage emptyPage;
    private SpinKitView spinKitView;


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Without this the fragment never takes part in the options menu, so onPrepareOptionsMenu
        // below would not run to clear the host's items.
        setHasOptionsMenu(true);
    }
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        //Hide all menu items
        menu.clear();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_map_speed_meetings, container, false);
        emptyPage = (EmptyPage) v.findViewById(R.id.no_sp_options);
        emptyPage.setTextView1(getString(R.string.sm_empty_options));
        // The second line is blanked so only the one message shows when no options come back.
        emptyPage.setTextView2("");
        spinKitView = v.findViewById(R.id.speedmeeting_spin);

        speedMeetingArrayList = new ArrayList<>();
        recyclerView = (RecyclerView) v.findViewById(R.id.recycler_speedmeetings);




        // Rows are dispatched by the id that parseJSONgetSpeedMeetings gave them: 1 opens the
        // instructions, 2 the sessions, and 3 and 4 both open SPListMeetingsActivity with "screen"
        // set to 1 or 2. Any other id does nothing.
        adapter = new SpeedMeetingAdapter(getContext(), new SPSession(), speedMeetingArrayList, new SpeedMeetingAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(SpeedMeeting speedMeeting) {


                int id = speedMeeting.getId();

                Intent intent;

                switch (id){
                    case 1:
                        intent = new Intent(getContext(), SpeedMeetingInstructionsActivity.class);
                        // For id 1 this is the help text taken from preferences while parsing.
                        intent.putExtra("instructions", speedMeeting.getInstructions());
                        startActivity(intent);
                        break;
                    case 2:
                        intent = new Intent(getContext(), SpeedMeetingSessionsActivity.class);
                        startActivity(intent);
                        break;
                    case 3:
                       intent = new Intent(getContext(), SPListMeetingsActivity.class);
                        intent.putExtra("screen",1);
                        startActivity(intent);
                        break;
                    case 4:
                        intent = new Intent(getContext(), SPListMeetingsActivity.class);
                        intent.putExtra("screen",2);
                        startActivity(intent);
                        break;

                }
            }
        });

        //Reset the 1to1 preference
        PreferencesNorralix.set1to1("",getActivity());

        recyclerView.addItemDecoration(new SimpleDividerItemDecoration(getContext()));
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setAdapter(adapter);

        // Stays visible until onPostExecute or the error listener hides it.
        spinKitView.setVisibility(View.VISIBLE);
        getSpeedMetings();

        return v;
    }

    /**
     * Posts action, event id and token from preferences. A success hands the raw body to a
     * parseSpeedMeetings task, and a failure shows a blocking dialog whose Ok goes back to the
     * main menu.
     */
    private void getSpeedMetings(){
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.example/api/index.php" ,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The user may have left the screen while the request ran.
                        if (!isAdded() || getActivity() == null) {
                            return;
                        }

                        // A new task is made for each response, because an AsyncTask instance can
                        // be executed only once.
                        parseSpeedMeetings srd = new parseSpeedMeetings();
                        srd.execute(response);

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (!isAdded() || getActivity() == null) {
                            return;
                        }

                        // Not cancellable, so the user can leave only through Ok, which sends them
                        // to the main menu.
                        AlertDialog alertDialog = new AlertDialog.Builder(getContext())
                                .setTitle(getString(R.string.no_internet_popup_title))
                                .setMessage(getString(R.string.no_internet_popup_text))
                                .setCancelable(false)
                                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {

                                        // The host activity must implement MenuHomeClicked for
                                        // this cast to succeed.
                                        MenuHomeClicked activity = (MenuHomeClicked) getActivity();
                                        if (activity != null) {
                                            activity.clickMenuMain();
                                        }

                                    }
                                }).show();
                        spinKitView.setVisibility(View.GONE);

                    }
                }
        ){
            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<String, String>();

                params.put("action", "mm_get_config");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getContext())));
                params.put("token", PreferencesNorralix.getToken(getContext()));


                return params;
            }

        };

        VolleySingleton.getInstance(getContext()).addToRequestQueue(stringRequest);
    }

    /**
     * doInBackground fills the task's own rows, with the context taken when the task was made, so
     * leaving the screen meanwhile does not break it. onPostExecute moves the rows into the shared
     * list and refreshes the adapter and the views. A JSONException is only printed, so
     * onPostExecute still runs and shows whatever was added before the failure.
     */
    public class parseSpeedMeetings extends AsyncTask<String, String, String> {
        private final ArrayList<SpeedMeeting> rows = new ArrayList<>();
        /**
         * Taken when the task is constructed in onResponse, after the isAdded check, so it is the
         * attached fragment's context.
         */
        private final Context context = getContext();

        @Override
        protected String doInBackground(String... params) {
            try {

                // params[0] is the whole response body passed to execute.
                parseJSONgetSpeedMeetings(params[0], context, rows);



            } catch (JSONException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Runs on the main thread, so the shared list and the adapter are only changed here.
            speedMeetingArrayList.addAll(rows);

            if (adapter != null){
                adapter.notifyDataSetChanged();
            }

            // Example: if all four show_ flags are 0, or error is not 0, no rows are added, the
            // size is 0 and the empty page replaces the list.
            if (speedMeetingArrayList.size() == 0){
                recyclerView.setVisibility(View.GONE);
                emptyPage.setVisibility(View.VISIBLE);
            }else{
                recyclerView.setVisibility(View.VISIBLE);
                emptyPage.setVisibility(View.GONE);
            }

            spinKitView.setVisibility(View.GONE);

        }
    }

    /**
     * Builds menu rows from the config JSON. getInt and getString throw when a key is missing, so
     * a missing "error_name" stops parsing even when error is 0. Only a flag equal to 1 adds its
     * row.
     */
    private void parseJSONgetSpeedMeetings(String json, Context context, ArrayList<SpeedMeeting> rows) throws JSONException {

        JSONObject jsonObject = new JSONObject(json);

        int error = jsonObject.getInt("error");
        String errorName = jsonObject.getString("error_name");

        // Any non-zero error adds no rows, which leads to the empty page.
        if (error == 0){


            int showManage = jsonObject.getInt("show_manage");
            int showRequests = jsonObject.getInt("show_requests");
            int showAgenda = jsonObject.getInt("show_agenda");
            int showHelp = jsonObject.getInt("show_help");
            String instructions = jsonObject.getString("instructions");
            // The instructions row shows this stored help text.
            String instructions2 = PreferencesNorralix.getSMHelp(context);



            // Rows are always added in the order help (1), requests (2), manage (3), agenda (4).
            // For example, flags help 1, requests 0, manage 1, agenda 1 give rows with ids 1, 3,
            // 4.
            if (showHelp == 1){
                SpeedMeeting sp = new SpeedMeeting();
                sp.setId(1);
                sp.setTitle(context.getString(R.string.sm_title_instructions));
                Drawable dr = context.getResources().getDrawable(R.drawable.ic_question);
                sp.setDrawable(dr);
                sp.setInstructions(instructions2);

                rows.add(sp);

            }
            if (showRequests == 1){

                SpeedMeeting sp = new SpeedMeeting();
                sp.setId(2);
                sp.setTitle(context.getString(R.string.sm_title_request_meeting));
                Drawable dr = context.getResources().getDrawable(R.drawable.ic_menu_delegates);
                sp.setDrawable(dr);


                rows.add(sp);


            }
            if (showManage == 1){
                SpeedMeeting sp = new SpeedMeeting();
                sp.setId(3);
                sp.setTitle(context.getString(R.string.sm_title_my_requests));
                Drawable dr = context.getResources().getDrawable(R.drawable.ic_meeting);
                sp.setDrawable(dr);

                rows.add(sp);
            }
            if (showAgenda == 1){
                SpeedMeeting sp = new SpeedMeeting();
                sp.setId(4);
                sp.setTitle(context.getString(R.string.sm_title_meeting_calendar));
                Drawable dr = context.getResources().getDrawable(R.drawable.ic_agenda_meeting);
                sp.setDrawable(dr);

                rows.add(sp);
            }





        }



    }

    @Override
    public void onResume() {
        super.onResume();

        // The adapter was set in onCreateView, which runs before onResume, so it is not null here.
        adapter.notifyDataSetChanged();

        int notif = 0;
        int main = 0;
        // Example: two sessions with feedback counts 1 and 0 and manage counts 2 and 1 give
        // totalMeeting 4, shown as "4".
        for (SPSession speedMeeting : MapNorralixActivity.meeting_sessions_notis) {
            notif += speedMeeting.getNotisFeedback();
        }

        for (SPSession speedMeeting : MapNorralixActivity.meeting_sessions_notis) {
            main += speedMeeting.getNotisManage();
        }
        int totalNoti = PreferencesNorralix.getTotalNoRead(getActivity());

        int totalMeeting = notif + main;

        // A zero total clears the badge text instead of showing "0".
        if (totalMeeting == 0){
            MapNorralixActivity.textViewMeetings1to1.setText("");
        }else{
            MapNorralixActivity.textViewMeetings1to1.setText(""+totalMeeting);
        }

        // The drawer icon switches to the notification variant whenever the stored unread total is
        // not zero.
        if (totalNoti == 0){
            MapNorralixActivity.toggle.setHomeAsUpIndicator(R.mipmap.ic_menu_drawer);
        }else{
            MapNorralixActivity.toggle.setHomeAsUpIndicator(R.mipmap.ic_menu_drawer_noti);
        }
    }
}
