/*
 * Lets the user mark slots of one speed-meeting session as blocked and save them to the server.
 * onCreate builds every slot locally from the session's date, start and end times, meeting length
 * and pause, and groups them under one header row per date in hoursArrayList, which the grid
 * adapter displays. It then hides the grid and asks the server for slots already locked; matching
 * slots come back preselected and the grid is shown. Only after that can the accept button send
 * the current selection, and a successful reply closes the screen. A failure while loading closes
 * the screen through a dialog, while a failure while saving only shows a dialog.
 */
package com.norralix.brand2019.SpeedMeetings;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.norralix.brand2019.MeetingSlots.MeetingChooseDateAdapter;
import com.norralix.brand2019.R;
import com.norralix.brand2019.api.PreferencesNorralix;
import com.norralix.brand2019.model.Slot;
import com.norralix.brand2019.singleton.VolleySingleton;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SMBlockSlotsActivity extends AppCompatActivity {

    private TextView accept_button, cancel_button;

    private RecyclerView recyclerView;
    private MeetingChooseDateAdapter adapter;
    /**
     * Generated slots in time order, without header rows; only used to build hoursArrayList.
     */
    private ArrayList<Slot> slotsArrayList;
    /**
     * Rows shown by the grid: header rows interleaved with slots. The click handler, the
     * locked-slot parser and blockSlots all read or change the selected flag of these same
     * objects.
     */
    private ArrayList<Slot> hoursArrayList;
    /**
     * Session passed in the "session" extra; supplies the timing used to build slots and the id
     * sent with both requests.
     */
    private SPSession spSession;
    private ProgressBar progressBar;

    /**
     * Non-cancelable dialog shown from the start of blockSlots until its reply or error arrives.
     */
    private ProgressDialog PD;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The action bar's up arrow closes the screen the same way the cancel button does.
        if (id == android.R.id.home) {

            finish();

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_smblock_slots);

        if (getSupportActionBar() !=null) {

            // The action bar takes its background color from the stored preferences.
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(PreferencesNorralix.getColor(SMBlockSlotsActivity.this)));
            getSupportActionBar().setTitle(getResources().getString(R.string.block_slots));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        PD = new ProgressDialog(this);
        PD.setTitle(getResources().getString(R.string.app_name));
        PD.setMessage("Saving...");
        PD.setCancelable(false);

        spSession = (SPSession) getIntent().getSerializableExtra("session");

        slotsArrayList = new ArrayList<>();
        hoursArrayList = new ArrayList<>();

        accept_button = findViewById(R.id.dialog_meeting_select_button);
        cancel_button = findViewById(R.id.dialog_meeting_cancel_button);
        progressBar = findViewById(R.id.progress_bar_block_slots);

        recyclerView = (RecyclerView) findViewById(R.id.dialog_meeting_recycler_slots);

        cancel_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        accept_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The grid becomes visible only after the locked slots load successfully, so this
                // keeps a save from being sent before the server's selection is known.
                if (recyclerView.getVisibility() != View.VISIBLE) return;
                blockSlots();
            }
        });

        adapter = new MeetingChooseDateAdapter(getApplicationContext(), hoursArrayList, new MeetingChooseDateAdapter.OnItemClickListener() {

            @Override
            public void onItemClick(Slot item)
            {
                // Header rows (header == 1) cannot be selected.
                if (item.getHeader() == 1) return;

                // Toggles the selected flag between 0 and 1 on the slot with the clicked id;
                // generated ids are unique, so one slot changes per click.
                for (Slot slot : hoursArrayList)
                {
                    if (slot.getId() == item.getId())
                    {
                        if (slot.getSelected() == 0)
                            slot.setSelected(1);
                        else
                            slot.setSelected(0);
                    }
                }
                adapter.notifyDataSetChanged();
            }
        });

        // Three columns: each slot takes one cell and a header takes the full row of three.
        GridLayoutManager manager = new GridLayoutManager(getApplicationContext(), 3);
        // Headers (view type 1) span the whole row
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (adapter.getItemViewType(position) != 1) return 1;
                return 3;
            }
        });

        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(adapter);

        // This one pattern both parses the session strings and formats each slot, so splitting a
        // formatted value on the space gives "yyyy-MM-dd" and "HH:mm:ss".
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {

            // Minutes are converted to milliseconds, e.g. 20 minutes gives 20 * 60 * 1000 =
            // 1200000.
            long mills_meeting_time = spSession.getTime_meeting() * 60 * 1000;
            long mills_meeting_pause = spSession.getPause() * 60 * 1000;
            Long timeA = sdf.parse(spSession.getDate() + " " + spSession.getTime_start()).getTime();
            Long timeB = sdf.parse(spSession.getDate() + " " + spSession.getTime_start()).getTime();
            Long timeF = sdf.parse(spSession.getDate() + " " + spSession.getTime_end()).getTime();
            int i = 1;
            // Only a slot's start is checked against the session end, so the last slot can end
            // after it. Example: start 10:00, end 11:00, meeting 20, pause 10 gives 10:00-10:20
            // and 10:30-10:50; the next start, 11:00, is not before the end, so the loop stops.
            while (timeA < timeF) {

                Slot slot = new Slot();
                // Ids count up from 1 in slot order; the click handler matches rows by this id.
                slot.setId(i);
                i++;

                Date date_start = new Date(timeA);
                String formatted_start = sdf.format(date_start);

                Date dateB = new Date(timeA + mills_meeting_time);
                String formattedB = sdf.format(dateB);

                slot.setDate(formatted_start.split(" ")[0]);
                slot.setTime_start(formatted_start.split(" ")[1]);
                slot.setTime_end(formattedB.split(" ")[1]);

                slotsArrayList.add(slot);

                // The next start is the previous start plus meeting length plus pause.
                timeA += mills_meeting_time;
                timeA += mills_meeting_pause;
                if (timeA > timeF) break;
            }

            // A header with only the date is inserted before the first slot of each date. Slots
            // are in time order, so slots of one date stay together, e.g. [header, 10:00, 10:30].
            hoursArrayList.clear();
            for (Slot slot : slotsArrayList)
            {
                boolean check = false;
                for (Slot slot_hours : hoursArrayList)
                {
                    if (slot_hours.getDate().equals(slot.getDate()))
                        check = true;
                }

                if (check == false)
                {
                    Slot header = new Slot();
                    header.setDate(slot.getDate());
                    header.setHeader(1);
                    String head = slot.getDate();
                    String head1 = slot.getTime_start();
                    hoursArrayList.add(header);
                }

                hoursArrayList.add(slot);
            }

        } catch (ParseException e) {
            // On a parse failure the rows built so far, possibly none, are kept and loading
            // continues.
            e.printStackTrace();
        }

        // Hidden until getLockedSlots succeeds; the progress bar is shown meanwhile.
        recyclerView.setVisibility(View.GONE);

        getLockedSlots();

    }

    /**
     * POSTs the event, token, session and user ids; a parsed reply shows the grid, while a network
     * error or a JSON error leads to errorGetLockedSlots, which closes the screen.
     */
    private void getLockedSlots() {

        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.example/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        // Skips the reply if the screen is already closing, so views and dialogs
                        // are not touched after finish.
                        if (isFinishing()) return;

                        progressBar.setVisibility(View.GONE);

                        try {
                            parseJSONgetLockedSlots(response);
                            recyclerView.setVisibility(View.VISIBLE);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            errorGetLockedSlots();
                        }

                    }
                },

                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        if (isFinishing()) return;

                        progressBar.setVisibility(View.GONE);
                        errorGetLockedSlots();

                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("action", "mm_get_locked_slots");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getApplicationContext())));
                params.put("token", PreferencesNorralix.getToken(getApplicationContext()));
                params.put("session", String.valueOf(spSession.getId()));
                params.put("user", String.valueOf(PreferencesNorralix.getId(getApplicationContext())));
                return params;
            }
        };

        //Adding the string request to the queue
        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);

    }

    /**
     * Reads "error" and "error_name"; a missing key throws a JSONException, which also ends in the
     * error dialog.
     */
    private void parseJSONgetLockedSlots(String json) throws JSONException {

        JSONObject obj = new JSONObject(json);
        int error = obj.getInt("error");
        obj.getString("error_name");


        // On a non-zero error the parse fails, so the screen is closed through the error dialog.
        if (error != 0)
            throw new JSONException("Locked slots not available: " + error);
        if (error == 0)
        {
            //GET THE JSON ARRAY
            JSONArray jsonArray = obj.getJSONArray("results");
            for (int i = 0; i < jsonArray.length(); i++) {

                JSONObject jsonObject = jsonArray.getJSONObject(i);

                // The server's times are compared as text with "date time_start" and "date
                // time_end" built from each row, so they must match the "yyyy-MM-dd HH:mm:ss" form
                // exactly to preselect a slot.
                String time_start_db = jsonObject.getString("time_start");
                String time_end_db = jsonObject.getString("time_end");

                for (Slot slot : hoursArrayList)
                {
                    String time_start = slot.getDate() + " " + slot.getTime_start();
                    String time_end = slot.getDate() + " " + slot.getTime_end();
                    if (time_start.equals(time_start_db) && time_end.equals(time_end_db))
                    {
                        slot.setSelected(1);
                        // Only the first matching row is marked for each result.
                        break;
                    }
                }
            }
            adapter.notifyDataSetChanged();
        }

    }

    /**
     * The dialog cannot be dismissed by back or by touching outside; its OK button closes the
     * whole screen.
     */
    void errorGetLockedSlots()
    {

        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.generic_message_title))
                .setMessage(getString(R.string.generic_message_desc))
                .setCancelable(false)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                        SMBlockSlotsActivity.this.finish();

                    }
                }).show();

    }

    /**
     * Sends every selected slot, including those preselected from the server's reply, as the
     * "content" parameter.
     */
    public void blockSlots()
    {

        PD.show();
        final JSONArray jsonArray = new JSONArray();
        for (Slot slot : hoursArrayList)
        {
            if (slot.getSelected() == 1)
            {
                // Seconds are dropped, e.g. "10:30:00" becomes "10:30", so each entry holds the
                // date plus " 10:30".
                String time_start = slot.getTime_start().split(":")[0]+":"+slot.getTime_start().split(":")[1];
                String time_end = slot.getTime_end().split(":")[0]+":"+slot.getTime_end().split(":")[1];
                try {
                    JSONObject jsonObject = new JSONObject();

                    jsonObject.put("time_start", slot.getDate() + " " + time_start);
                    jsonObject.put("time_end", slot.getDate() + " " + time_end);

                    jsonArray.put(jsonObject);
                } catch (JSONException e) {
                    // A slot whose entry fails to build is only logged and left out of the array.
                    e.printStackTrace();
                }
            }
        }

        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.example/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        if (isFinishing()) return;

                        // The progress dialog is dismissed before parsing, so it closes whether or
                        // not parsing succeeds.
                        PD.dismiss();
                        try {
                            parseJSONBlockSlots(response);
                        } catch (JSONException e) {
                            // A reply that fails to parse is only logged and the screen stays open
                            // with the same selection.
                            e.printStackTrace();
                        }

                    }
                },

                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        if (isFinishing()) return;

                        PD.dismiss();
                        errorSetLockedSlots();

                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("action", "mm_set_locked_slots");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getApplicationContext())));
                params.put("token", PreferencesNorralix.getToken(getApplicationContext()));
                params.put("session", String.valueOf(spSession.getId()));
                // The array is sent as its JSON text.
                params.put("content", String.valueOf(jsonArray));
                Log.d("slotssssssss", "getParams: " + String.valueOf(jsonArray));
                return params;
            }
        };

        //Adding the string request to the queue
        VolleySingleton.getInstance(this).addToRequestQueue(stringRequest);

    }

    /**
     * Closes the screen once the reply has both keys and a zero error value; a non-zero error shows
     * the error dialog, and a missing key throws and leaves the screen open.
     */
    private void parseJSONBlockSlots(String json) throws JSONException {

        JSONObject obj = new JSONObject(json);
        int error = obj.getInt("error");
        obj.getString("error_name");

        if (error != 0)
        {
            errorSetLockedSlots();
            return;
        }

        finish();

    }

    /**
     * Unlike errorGetLockedSlots, OK only dismisses the dialog, so the screen and selection remain
     * for another try.
     */
    void errorSetLockedSlots()
    {

        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.generic_message_title))
                .setMessage(getString(R.string.generic_message_desc))
                .setCancelable(false)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                }).show();

    }

}
