package com.norralix.brand2019.SpeedMeetings;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.text.HtmlCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.github.ybq.android.spinkit.SpinKitView;
import com.norralix.brand2019.MeetingSlots.MeetingChooseDateAdapter;
import com.norralix.brand2019.R;
import com.norralix.brand2019.api.PreferencesNorralix;
import com.norralix.brand2019.dao.DAOFactory;
import com.norralix.brand2019.model.Attendee;
import com.norralix.brand2019.model.Slot;
import com.norralix.brand2019.singleton.VolleySingleton;
import com.norralix.brand2019.sqlite.EventDatabase;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks "user" for a 1:1 meeting in "session": the user picks one of the session's slots (those the
 * other attendee locked are greyed out) and may add a comment. "type_exhiibtor" 1 marks a meeting
 * at an exhibitor's stand. Returns RESULT_OK once the server has taken the request.
 */
public class SendSPRequestActivity extends AppCompatActivity {

    private SPSession session;
    private int user, typeExhibitor;

    private RecyclerView recyclerView;
    private MeetingChooseDateAdapter adapter;
    private ArrayList<Slot> slotsArrayList;
    private Slot selected;

    private EditText comment;
    private Button sendButton;
    private SpinKitView spinKitView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_sp_request);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(PreferencesNorralix.getColor(this)));
            getSupportActionBar().setTitle(getString(R.string.sm_request_meeting));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        session = (SPSession) getIntent().getSerializableExtra("session");
        user = getIntent().getIntExtra("user", 0);
        typeExhibitor = getIntent().getIntExtra("type_exhiibtor", 0);

        // Callers from an exhibitor's stand send no name: it comes from the local attendee row.
        String name = getIntent().getStringExtra("name");
        if (name == null) {
            Attendee attendee = new DAOFactory().createAttendeeDAO().selectAttendee(EventDatabase.getInstance(getApplicationContext()), user);
            name = attendee.getName(this) + " " + attendee.getLastName(this);
        }
        ((TextView) findViewById(R.id.send_sp_name)).setText(name);
        ((TextView) findViewById(R.id.send_sp_session)).setText(session.getName());

        TextView instructions = findViewById(R.id.send_sp_instructions);
        String text = PreferencesNorralix.getSMInstructionsDetail(this);
        if (text.equals("")) {
            instructions.setVisibility(View.GONE);
        } else {
            instructions.setText(HtmlCompat.fromHtml(text, HtmlCompat.FROM_HTML_MODE_LEGACY));
        }

        comment = findViewById(R.id.send_sp_comment);
        final TextView counter = findViewById(R.id.send_sp_counter);
        comment.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                counter.setText(comment.getText().length() + " / 250");
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        spinKitView = findViewById(R.id.send_sp_spin);
        sendButton = findViewById(R.id.send_sp_button);
        sendButton.setBackgroundColor(PreferencesNorralix.getColor(this));
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selected == null) {
                    Toast.makeText(getApplicationContext(), getString(R.string.sm_select_slot), Toast.LENGTH_SHORT).show();
                    return;
                }
                sendButton.setVisibility(View.GONE);
                spinKitView.setVisibility(View.VISIBLE);
                sendRequest();
            }
        });

        slotsArrayList = buildSlots();
        recyclerView = findViewById(R.id.send_sp_recycler_slots);
        adapter = new MeetingChooseDateAdapter(getApplicationContext(), slotsArrayList, new MeetingChooseDateAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(Slot item) {
                // Headers and unavailable slots (id 0) cannot be chosen; one slot at a time.
                if (item.getHeader() == 1 || item.getId() == 0) return;
                for (Slot slot : slotsArrayList) {
                    slot.setSelected(slot == item ? 1 : 0);
                }
                selected = item;
                adapter.notifyDataSetChanged();
            }
        });
        GridLayoutManager manager = new GridLayoutManager(getApplicationContext(), 3);
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return adapter.getItemViewType(position) == 1 ? 3 : 1;
            }
        });
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(adapter);

        recyclerView.setVisibility(View.GONE);
        spinKitView.setVisibility(View.VISIBLE);
        getLockedSlots();
    }

    /**
     * The session's slots in server time (time_meeting long, pause between them), each day led by
     * a header slot.
     */
    private ArrayList<Slot> buildSlots() {
        ArrayList<Slot> slots = new ArrayList<>();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            long meeting = session.getTime_meeting() * 60 * 1000L;
            long pause = session.getPause() * 60 * 1000L;
            long time = sdf.parse(session.getDate() + " " + session.getTime_start()).getTime();
            long end = sdf.parse(session.getDate() + " " + session.getTime_end()).getTime();
            String day = "";
            int i = 1;
            while (meeting > 0 && time + meeting <= end) {
                String[] start = sdf.format(new Date(time)).split(" ");
                if (!start[0].equals(day)) {
                    day = start[0];
                    Slot header = new Slot();
                    header.setDate(day);
                    header.setTime_start(start[1]);
                    header.setHeader(1);
                    slots.add(header);
                }
                Slot slot = new Slot();
                slot.setId(i++);
                slot.setDate(start[0]);
                slot.setTime_start(start[1]);
                slot.setTime_end(sdf.format(new Date(time + meeting)).split(" ")[1]);
                slots.add(slot);
                time += meeting + pause;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return slots;
    }

    /**
     * mm_get_locked_slots for the other attendee; their locked slots become unavailable.
     */
    private void getLockedSlots() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://events-api.example/api/index.php",
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (isFinishing()) return;
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            int error = jsonObject.getInt("error");
                            jsonObject.getString("error_name");
                            if (error == 0) {
                                JSONArray results = jsonObject.getJSONArray("results");
                                for (int i = 0; i < results.length(); i++) {
                                    String start = results.getJSONObject(i).getString("time_start");
                                    for (Slot slot : slotsArrayList) {
                                        if (slot.getHeader() == 0 && (slot.getDate() + " " + slot.getTime_start()).equals(start))
                                            slot.setId(0);
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        showSlots();
                    }
                }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (isFinishing()) return;
                showSlots();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("action", "mm_get_locked_slots");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getApplicationContext())));
                params.put("token", PreferencesNorralix.getToken(getApplicationContext()));
                params.put("session", String.valueOf(session.getId()));
                params.put("user", String.valueOf(user));
                return params;
            }
        };

        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);
    }

    private void showSlots() {
        spinKitView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
        adapter.notifyDataSetChanged();
    }

    /**
     * mm_request: the chosen slot and the comment. Another answer than error 0 shows its
     * error_name and lets the user choose again.
     */
    private void sendRequest() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://events-api.example/api/index.php",
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (isFinishing()) return;
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            int error = jsonObject.getInt("error");
                            String error_name = jsonObject.getString("error_name");
                            if (error == 0) {
                                setResult(RESULT_OK);
                                finish();
                                return;
                            }
                            Toast.makeText(getApplicationContext(), error_name, Toast.LENGTH_SHORT).show();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(getApplicationContext(), getString(R.string.generic_message_desc), Toast.LENGTH_SHORT).show();
                        }
                        spinKitView.setVisibility(View.GONE);
                        sendButton.setVisibility(View.VISIBLE);
                    }
                }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (isFinishing()) return;
                Toast.makeText(getApplicationContext(), getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                spinKitView.setVisibility(View.GONE);
                sendButton.setVisibility(View.VISIBLE);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("action", "mm_request");
                params.put("os", "android");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getApplicationContext())));
                params.put("token", PreferencesNorralix.getToken(getApplicationContext()));
                params.put("session", String.valueOf(session.getId()));
                params.put("user", String.valueOf(user));
                params.put("exhibitor", String.valueOf(typeExhibitor));
                params.put("date", selected.getDate());
                params.put("time_start", selected.getTime_start());
                params.put("time_end", selected.getTime_end());
                params.put("comment", comment.getText().toString().trim());
                return params;
            }
        };

        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
