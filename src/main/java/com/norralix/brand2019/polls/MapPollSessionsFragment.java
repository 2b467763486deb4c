/*
 * Downloads the poll sessions of the current event, stores them locally and lists them.
 * onCreateView builds the adapter over a shared list and then calls getPollSessions, which posts a
 * request through the Volley queue. A reply goes to the parsePollSessions task, which turns it
 * into PollSession and Poll rows and replaces both tables off the main thread. Whether the reply
 * parsed, failed to parse or the request failed, the flow ends in loadPollSessions, which reads
 * the sessions back from the database and refills the adapter's list. Every field is set in
 * onCreateView before the request starts, because each callback uses them.
 */
package com.norralix.brand2019.polls;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.github.ybq.android.spinkit.SpinKitView;
import com.google.gson.Gson;
import com.norralix.brand2019.CustomView.SimpleDividerItemDecoration;
import com.norralix.brand2019.R;
import com.norralix.brand2019.api.PreferencesNorralix;
import com.norralix.brand2019.dao.DAOFactory;
import com.norralix.brand2019.singleton.VolleySingleton;
import com.norralix.brand2019.sqlite.EventDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MapPollSessionsFragment extends Fragment {

    /**
     * Loading indicator; it is hidden as soon as the read from the database starts, whatever the
     * network outcome was.
     */
    private SpinKitView spinKitView;
    private RecyclerView recyclerView;
    /**
     * The list instance handed to the adapter in onCreateView; after that it is refilled in place,
     * so the adapter sees the new rows without being given a new list.
     */
    private ArrayList<PollSession> pollSessionArrayList;
    private PollSessionsAdapter pollSessionsAdapter;

    private EventDatabase eventDatabase;
    private PollSessionDAOImplem pollSessionDAOImplem;
    private PollsDAOImplem pollsDAOImplem;
    private DAOFactory daoFactory;

    /**
     * Opting in to the options menu here is what makes the system call onPrepareOptionsMenu below
     * for this fragment.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        setHasOptionsMenu(true);
    }

    /**
     * Removes every item from the menu while this fragment is shown, so the session list gets an
     * empty options menu.
     */
    @Override
    public void onPrepareOptionsMenu(@NonNull final Menu menu) {
        super.onPrepareOptionsMenu(menu);
        menu.clear();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_map_poll_sessions, container, false);

        spinKitView = view.findViewById(R.id.spin_kit_poll_sessions);
        recyclerView = view.findViewById(R.id.recycler_view_poll_sessions);

        pollSessionArrayList = new ArrayList<>();

        eventDatabase = EventDatabase.getInstance(getActivity());

        daoFactory = new DAOFactory();
        pollSessionDAOImplem = daoFactory.createPollSessionDAOImplem();
        pollsDAOImplem = daoFactory.createPollsDAOImplem();

        // Tapping a row opens the detail screen with the tapped PollSession as the "session"
        // extra, which needs PollSession to be Serializable or Parcelable for putExtra to accept
        // it.
        pollSessionsAdapter = new PollSessionsAdapter(getActivity(), pollSessionArrayList, new PollSessionsAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(PollSession item) {
                Intent intent = new Intent(getActivity(), PollSessionDetailActivity.class);
                intent.putExtra("session", item);
                startActivity(intent);
            }
        });

        recyclerView.setAdapter(pollSessionsAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.addItemDecoration(new SimpleDividerItemDecoration(getActivity()));

        // Started last, after the adapter is attached, because the callbacks end by refilling
        // pollSessionArrayList and notifying pollSessionsAdapter.
        getPollSessions();

        return view;
    }

    /**
     * Shared end point of every fetch outcome: it hides the spinner and reads the stored sessions
     * on a background task, so the list shows the last saved data even when the request failed.
     */
    private void loadPollSessions() {
        spinKitView.setVisibility(View.GONE);
        new parseLoadPollSessions().execute();
    }

    @SuppressWarnings("unchecked")
    private void getPollSessions() {
        // POST whose form fields come from getParams; the reply is read as a JSON object with
        // error, error_name and results keys.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://events-api.example/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(final String response) {
                        Log.d("pollllllllll", "onResponse: " + response);

                        // The body is parsed on a background task rather than here, since Volley
                        // calls this listener on the main thread and the parse also writes the
                        // database.
                        new parsePollSessions().execute(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The fragment may already be detached when the request fails; then
                        // getActivity() is null and neither the toast nor the reload runs.
                        if (isAdded() && getActivity() != null) {
                            Toast.makeText(getActivity(), "" + getActivity().getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();

                            loadPollSessions();
                        }
                    }
                }) {

            // Form fields: the event id and token saved in preferences, the device language code
            // (for example "en" for an English locale) and a fixed os value.
            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<>();

                params.put("action", "poll_get_sessions");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getActivity())));
                params.put("token", PreferencesNorralix.getToken(getActivity()));
                params.put("lang", Locale.getDefault().getLanguage());
                params.put("os", "android");

                return params;
            }
        };

        // Queued on the shared request queue; nothing changes on screen until one of the two
        // listeners fires.
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(stringRequest);
    }

    @SuppressWarnings("unchecked")
    private void parseJSONgetPollSessions(String responseStr) throws JSONException {

        // Any missing key or wrong type from here on throws JSONException, which abandons the
        // whole parse before either table is replaced; the exception is caught in
        // parsePollSessions.
        JSONObject response = new JSONObject(responseStr);

        Gson gson = new Gson();
        int error = response.getInt("error");
        String error_name = response.getString("error_name");

        // Only a response whose error value is 0 touches the database; any other value leaves the
        // stored sessions and polls as they were, and those are still shown afterwards.
        if (error == 0) {
            ArrayList<PollSession> pollSessionsToInsert = new ArrayList<>();
            ArrayList<Poll> pollsToInsert = new ArrayList<>();
            int id;
            String name;

            String date;
            String location;
            String streaming_content;
            String streaming_platform;

            String time_end;
            String time_start;

            JSONArray poll_sessions = response.getJSONArray("results");
            for (int i = 0; i < poll_sessions.length(); i++) {
                PollSession pollSession = new PollSession();

                JSONObject poll_session = poll_sessions.getJSONObject(i);

                // id is reused for each poll's id in the inner loop, so the session id is later
                // read back through pollSession.getId() rather than from this variable.
                id = poll_session.getInt("id");
                name = poll_session.getString("name");

                date = poll_session.getString("date");
                location = poll_session.getString("location");
                streaming_content = poll_session.getString("streaming_content");
                streaming_platform = poll_session.getString("streaming_platform");

                time_end = poll_session.getString("time_end");
                time_start = poll_session.getString("time_start");

                pollSession.setId(id);
                pollSession.setName(name);

                pollSession.setDate(date);
                pollSession.setLocation(location);
                pollSession.setStreaming_content(streaming_content);
                pollSession.setStreaming_platform(streaming_platform);
                pollSession.setTime_end(time_end);
                pollSession.setTime_start(time_start);
                // Position in the server's results array, starting at 1: the first session gets
                // order 1, the third gets 3.
                pollSession.setOrder(i + 1);

                // Session rows are inserted before their polls, which point to them by id.
                pollSessionsToInsert.add(pollSession);

                String question;
                int results, closed, state, play, total_votes, my_vote, one_vote;
                String answers;

                JSONArray polls = poll_session.getJSONArray("polls");

                for (int j = 0; j < polls.length(); j++) {
                    JSONObject poll = polls.getJSONObject(j);

                    Poll pollBD = new Poll();

                    id = poll.getInt("id");
                    question = poll.getString("question");
                    results = poll.getInt("results");
                    closed = poll.getInt("closed");
                    state = poll.getInt("state");
                    play = poll.getInt("play");
                    total_votes = poll.getInt("total_votes");
                    my_vote = poll.getInt("my_vote");
                    one_vote = poll.getInt("one_vote");

                    ArrayList<PollAnswer> pollAnswerArrayList = new ArrayList<>();

                    JSONArray jsonArray = poll.getJSONArray("answers");
                    for (int k = 0; k < jsonArray.length(); k++) {
                        JSONObject answer = jsonArray.getJSONObject(k);

                        PollAnswer pollAnswer = new PollAnswer();

                        int id_answer = answer.getInt("id");
                        String option = answer.getString("answer");
                        int votes = answer.getInt("votes");

                        pollAnswer.setId(id_answer);
                        pollAnswer.setAnswer(option);
                        pollAnswer.setVotes(votes);

                        pollAnswerArrayList.add(pollAnswer);
                    }

                    // All answers of one poll go into a single JSON array string in the poll's
                    // answers column; Poll.getAnswersArrayList turns it back into objects.
                    answers = gson.toJson(pollAnswerArrayList);

                    pollBD.setAnswers(answers);
                    pollBD.setId(id);
                    pollBD.setQuestion(question);
                    pollBD.setResults(results);
                    pollBD.setClosed(closed);
                    pollBD.setState(state);
                    pollBD.setPlay(play);
                    pollBD.setTotal_votes(total_votes);
                    pollBD.setMy_vote(my_vote);
                    pollBD.setOne_vote(one_vote);
                    pollBD.setOrder(i + 1);
                    // Links the poll to its session through the session's id.
                    pollBD.setSession(pollSession.getId());

                    pollsToInsert.add(pollBD);
                }
            }

            pollSessionDAOImplem.replaceAll(pollSessionsToInsert, eventDatabase);
            pollsDAOImplem.replaceAll(pollsToInsert, eventDatabase);
        }
    }

    /**
     * Runs the parse and the table replacement off the main thread, then starts the local reload
     * back on the main thread.
     */
    private class parsePollSessions extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... strings) {

            try {

                // Both tables are emptied only once a successful response has been fully parsed,
                // so the database then holds only sessions and polls from that response.
                parseJSONgetPollSessions(strings[0]);
            } catch (JSONException e) {
                // A parse failure is only printed; onPostExecute still runs and shows whatever the
                // database already held.
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            // Guards against the task finishing after the fragment has left its activity, when
            // getActivity() would be null.
            if (isAdded() && getActivity() != null) {
                loadPollSessions();
            }
        }
    }

    /**
     * Reads the stored sessions off the main thread and, once back on it, swaps them into the
     * adapter's list.
     */
    private class parseLoadPollSessions extends AsyncTask<String, String, String> {

        /**
         * Each task instance collects into its own list, so a reload always starts from an empty
         * list rather than appending to an earlier result.
         */
        private final ArrayList<PollSession> loadedPollSessions = new ArrayList<>();

        @Override
        protected String doInBackground(String... strings) {

            // Rows are read into a separate list; the adapter's shared list is refilled in place
            // on the main thread in onPostExecute.
            loadedPollSessions.addAll(pollSessionDAOImplem.select(eventDatabase));

            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            // If the fragment is no longer added, the loaded rows are simply discarded and the
            // list is left untouched.
            if (isAdded() && getActivity() != null) {
                pollSessionArrayList.clear();
                pollSessionArrayList.addAll(loadedPollSessions);
                // A full refresh is signalled because any row may have changed, been added or been
                // removed.
                pollSessionsAdapter.notifyDataSetChanged();
            }
        }
    }
}
