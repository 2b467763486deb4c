/*
 * Shows the leaderboard of the quiz passed in the intent extra "quiz". onCreate tints the screen
 * with the event colour, gives LeaderboardAdapter an empty list and calls getLeaderBoards.
 * getLeaderBoards POSTs the quiz, event and token through the shared Volley queue. A successful
 * response goes to the parseLeaderBoards task: it parses off the main thread, then on the main
 * thread hides the progress bar and adds the rows to the adapter's list. Tapping a row opens
 * DetailAttendeeActivity for that attendee, but only when the messages permission preference is
 * on.
 */
package com.norralix.brand2019.quiz;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.norralix.brand2019.DetailAttendeeActivity;
import com.norralix.brand2019.R;
import com.norralix.brand2019.api.PreferencesNorralix;
import com.norralix.brand2019.dao.AttendeeDAOImplem;
import com.norralix.brand2019.dao.DAOFactory;
import com.norralix.brand2019.model.Attendee;
import com.norralix.brand2019.quiz.model.LeaderBoard;
import com.norralix.brand2019.quiz.model.Quiz;
import com.norralix.brand2019.singleton.VolleySingleton;
import com.norralix.brand2019.sqlite.EventDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuizLeaderboardActivity extends AppCompatActivity {

    private TextView title;
    private ProgressBar progressBar;
    private RecyclerView recyclerView;
    private LeaderboardAdapter leaderboardAdapter;
    private LinearLayoutManager linearLayoutManager;
    private ArrayList<LeaderBoard> leaderBoardArrayList;
    private ImageView closeBtn;
    private Quiz quiz;
    private EventDatabase eventDatabase;
    private DAOFactory daoFactory;
    private AttendeeDAOImplem attendeeDAOImplem;


    /**
     * The action bar's up arrow closes the screen, the same as the close button.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quiz_leaderboard);
        if(getSupportActionBar() != null){
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(PreferencesNorralix.getColor(QuizLeaderboardActivity.this)));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        }
        setTitle("Leaderboard");

        // Read once here; getParams later sends quiz.getId(), so the request depends on this
        // extra.
        quiz = (Quiz) getIntent().getSerializableExtra("quiz");

        // The click listener and the background parser both use this database and attendee DAO to
        // look attendees up by user id.
        eventDatabase = new EventDatabase(this);
        daoFactory = new DAOFactory();
        attendeeDAOImplem = daoFactory.createAttendeeDAO();

        ConstraintLayout constraintLayout = findViewById(R.id.leader_background);
        constraintLayout.setBackgroundColor(PreferencesNorralix.getColor(getApplicationContext()));

        ConstraintLayout constraintLayoutParent = findViewById(R.id.leader_background_parent);
        constraintLayoutParent.setBackgroundColor(PreferencesNorralix.getColor(getApplicationContext()));

        closeBtn = findViewById(R.id.leader_close);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        progressBar = findViewById(R.id.progress_bar_quiz_leaderboards);
        linearLayoutManager = new LinearLayoutManager(this);
        // The adapter holds this same list instance, and the parse task only adds to it and then
        // notifies. Assigning a new list to this field would leave the adapter showing the old
        // one.
        leaderBoardArrayList = new ArrayList<>();
        recyclerView = findViewById(R.id.recycler_view_quiz_leaderboard);
        leaderboardAdapter = new LeaderboardAdapter(leaderBoardArrayList, QuizLeaderboardActivity.this, new LeaderboardAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(LeaderBoard item) {
                // Rows ignore taps when the getPermsMessages preference is false.
                if(!PreferencesNorralix.getPermsMessages(getApplicationContext())){
                    return;
                }

                // The attendee is looked up again by user id. An Attendee with id 0 is treated as
                // not found, and then the tap does nothing.
                Attendee attendee = attendeeDAOImplem.selectAttendee(eventDatabase, item.getUser());
                if(attendee.getId() != 0){
                    final ArrayList<Attendee> attendeeArrayList = new ArrayList<>();
                    attendeeArrayList.clear();
                    attendeeArrayList.add(attendee);
                    Intent intent = new Intent(getApplicationContext(), DetailAttendeeActivity.class);
                    Bundle bundle = new Bundle();

                    // DetailAttendeeActivity gets a one-element list, index 0 and a "single" flag
                    // of 1.
                    intent.putExtra("indexAttendee", 0);
                    intent.putExtra("listaAttendees", attendeeArrayList);
                    intent.putExtra("single", 1);

                    intent.putExtras(bundle);
                    startActivity(intent);
                }

            }
        });
        recyclerView.setAdapter(leaderboardAdapter);
        recyclerView.setLayoutManager(linearLayoutManager);
        // The list is still empty here; rows appear only after the network response is parsed.
        leaderboardAdapter.notifyDataSetChanged();

        getLeaderBoards();
    }

    private void getLeaderBoards(){

        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://eventapp.example/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        // Volley delivers this callback on the main thread after the request ends,
                        // possibly after the user has left. isFinishing() stops the work for a
                        // closing activity.
                        if(isFinishing()){
                            return;
                        }
                        Log.d("uuuuuuuuuuuuuuuuu", ""+response);

                        // Parsing runs in an AsyncTask because each result row also triggers a
                        // local database query.
                        new QuizLeaderboardActivity.parseLeaderBoards().execute(response);

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        if(isFinishing()){
                            return;
                        }

                       // On failure the spinner is hidden and a toast is shown; the list stays as
                       // it was.
                       progressBar.setVisibility(View.GONE);
                        Toast.makeText(getApplicationContext(), "Error internet", Toast.LENGTH_SHORT).show();

                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("action", "quiz_get_leaderboard");

                params.put("event", "" + PreferencesNorralix.getIdEvent(getApplicationContext()));
                params.put("token", PreferencesNorralix.getToken(getApplicationContext()));

                params.put("quiz", String.valueOf(quiz.getId()));
                params.put("os", "android");
                // Sends the device's ISO language code, e.g. "en".
                params.put("lang", Locale.getDefault().getLanguage());

                return params;
            }
        };

        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);
    }


    /**
     * Parses the rows in the background, then adds them to leaderBoardArrayList and refreshes the
     * list on completion.
     */
    private class parseLeaderBoards extends AsyncTask<String, String, String> {
        /**
         * Filled on the background thread and read only in onPostExecute. So in the shown code the
         * shared leaderBoardArrayList is changed only on the main thread.
         */
        private final ArrayList<LeaderBoard> rows = new ArrayList<>();

        protected String doInBackground(String... response) {

            try {
                // A malformed response is only logged, and onPostExecute still runs. rows then
                // holds whatever was parsed before the exception, possibly nothing.
                parseJSONgetLeaderBoards(response[0], rows);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return null;
        }


        @Override
        protected void onPostExecute(String aString) {
            super.onPostExecute(aString);

            if(isFinishing()){
                return;
            }

           progressBar.setVisibility(View.GONE);
            leaderBoardArrayList.addAll(rows);
            leaderboardAdapter.notifyDataSetChanged();
        }
    }


    /**
     * Appends to rows, which onPostExecute adds to leaderBoardArrayList without clearing it first,
     * so each call adds on top of earlier rows.
     */
    private void parseJSONgetLeaderBoards(String response, ArrayList<LeaderBoard> rows)throws JSONException{
        JSONObject object = new JSONObject(response);
        // Both keys must be present, or a JSONException ends parsing. A nonzero error yields no
        // rows.
        int error = object.getInt("error");
        String error_name = object.getString("error_name");

        if(error == 0){
            JSONArray jsonArray = object.getJSONArray("results");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                LeaderBoard leaderBoard = new LeaderBoard();

                // Each result needs integer user, correct and time fields. A missing one throws,
                // and parsing stops with only the earlier rows kept.
                int user = jsonObject.getInt("user");
                int correct = jsonObject.getInt("correct");
                int time = jsonObject.getInt("time");

                leaderBoard.setUser(user);
                leaderBoard.setCorrect(correct);
                leaderBoard.setTime(time);

                Attendee attendee = attendeeDAOImplem.selectAttendee(eventDatabase, user);

                // Only users found locally are kept. For example, results for users 5, 9 and 12,
                // where 9 comes back with id 0, give two rows. Every added row therefore carries
                // an attendee.
                if(attendee.getId() != 0){
                    leaderBoard.setAttendee(attendee);
                    rows.add(leaderBoard);
                }

            }
        }
    }
}
