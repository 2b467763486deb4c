/*
 * Shows one poll and lets the user vote on it. onCreate reads the Poll from the intent, takes the
 * vote from the poll or from the not-sent queue, builds the answer list and listens for update
 * broadcasts. A tap on an answer sets optionSelected when canVote allows it. vote() stores a
 * PollNotSend with send 0 and posts it; on success it marks the entry sent and calls applyVote,
 * which recounts and saves the poll. optionVoted, optionSelected and sending are shared by the
 * receiver, the click handlers and the request callbacks, and showPoll redraws from them.
 */
package com.norralix.brand2019.polls;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.norralix.brand2019.R;
import com.norralix.brand2019.api.PreferencesNorralix;
import com.norralix.brand2019.dao.DAOFactory;
import com.norralix.brand2019.singleton.GsonSingleton;
import com.norralix.brand2019.singleton.VolleySingleton;
import com.norralix.brand2019.sqlite.EventDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One poll: its answers, the user's vote and, when the poll shows results, the share of votes.
 * The vote is queued in pollNotSend before it is sent, so MapNorralixActivity resends it if the
 * request fails. Live changes arrive as the local broadcast "update_poll_<id>".
 */
public class DetailPollActivity extends AppCompatActivity {

    /**
     * Every vote is posted to this one endpoint; the action parameter tells the server what the
     * request is.
     */
    private String REGISTER_URL = "https://events-api.example/api/index.php";

    private Poll poll;
    private int idPoll;
    /**
     * Answer id of the user's current vote, or 0 when there is none; it drives canVote and the
     * state text.
     */
    private int optionVoted = 0;
    /**
     * Answer id that is picked but not yet sent, or 0 when there is none. vote() refuses to send
     * 0, and showPoll clears it whenever voting is not allowed.
     */
    private int optionSelected = 0;
    /**
     * True while a vote request is in flight, so a second tap does not queue and send another
     * vote; both callbacks clear it.
     */
    private boolean sending = false;

    /**
     * The adapter gets this same list, so showPoll refills it in place instead of replacing it.
     */
    private final ArrayList<PollAnswer> pollAnswerArrayList = new ArrayList<>();
    private PollAnswersAdapter pollAnswersAdapter;
    private TextView questionText, stateText;
    private Button voteButton;

    private EventDatabase eventDatabase;
    private PollsDAOImplem pollsDAOImplem;
    private PollsNotSendDAOImplem pollsNotSendDAOImplem;

    /**
     * Takes the poll from the "poll" extra of an update broadcast and ignores the broadcast when
     * that extra is null. If the update has my_vote 0, optionVoted keeps its local value, so a
     * vote that is still queued is not wiped.
     */
    private final BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Poll updated = (Poll) intent.getSerializableExtra("poll");
            if (updated == null) return;
            poll = updated;
            if (poll.getMy_vote() != 0) optionVoted = poll.getMy_vote();
            showPoll();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_poll);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(PreferencesNorralix.getColor(this)));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        setTitle("");

        // The "poll" extra is required: without an "id" extra its id is used, so it is
        // dereferenced here.
        poll = (Poll) getIntent().getSerializableExtra("poll");
        idPoll = getIntent().getIntExtra("id", poll.getId());

        DAOFactory daoFactory = new DAOFactory();
        eventDatabase = EventDatabase.getInstance(this);
        pollsDAOImplem = daoFactory.createPollsDAOImplem();
        pollsNotSendDAOImplem = daoFactory.createPollsNotSendDAOImplem();

        // A vote still waiting in the queue counts as the user's vote.
        optionVoted = poll.getMy_vote() != 0 ? poll.getMy_vote()
                : pollsNotSendDAOImplem.selectPoll(eventDatabase, idPoll).getAnswer();

        questionText = findViewById(R.id.detail_poll_question);
        stateText = findViewById(R.id.detail_poll_state);
        voteButton = findViewById(R.id.detail_poll_vote);
        voteButton.getBackground().setColorFilter(PreferencesNorralix.getColor(this), PorterDuff.Mode.SRC_ATOP);
        voteButton.setOnClickListener(v -> vote());

        RecyclerView recyclerView = findViewById(R.id.detail_poll_answers);
        // Taps do nothing while canVote is false; otherwise the tapped answer becomes the
        // selection and the list redraws to mark it.
        pollAnswersAdapter = new PollAnswersAdapter(this, poll, optionVoted, pollAnswerArrayList, item -> {
            if (!canVote()) return;
            optionSelected = item.getId();
            pollAnswersAdapter.updateOptionSelected(optionSelected);
            pollAnswersAdapter.notifyDataSetChanged();
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setAdapter(pollAnswersAdapter);

        showPoll();

        // Registered after the views exist, because the receiver calls showPoll. The action
        // includes idPoll, so only this poll's updates arrive; onDestroy unregisters the receiver.
        LocalBroadcastManager.getInstance(this).registerReceiver(updateReceiver, new IntentFilter("update_poll_" + idPoll));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(updateReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** Open polls take a vote; a voted one_vote poll can't be changed. */
    private boolean canVote() {
        // Example: with closed 0, one_vote 1 and optionVoted 3 the result is false; the same poll
        // with one_vote 0 gives true, so the vote can be changed.
        return poll.getClosed() != 1 && (optionVoted == 0 || poll.getOne_vote() != 1);
    }

    private void showPoll() {
        questionText.setText(poll.getQuestion());
        pollAnswerArrayList.clear();
        pollAnswerArrayList.addAll(poll.getAnswersArrayList());
        // Drops a selection that can no longer be sent, for example after an update closes the
        // poll, so the adapter never marks it.
        if (!canVote()) optionSelected = 0;
        pollAnswersAdapter.updatePoll(poll, 0);
        pollAnswersAdapter.updateOptionVoted(optionVoted);
        pollAnswersAdapter.updateOptionSelected(optionSelected);
        pollAnswersAdapter.notifyDataSetChanged();

        voteButton.setVisibility(canVote() ? View.VISIBLE : View.GONE);
        if (poll.getClosed() == 1) {
            stateText.setText(R.string.poll_closed);
        } else if (optionVoted != 0) {
            stateText.setText(R.string.poll_voted);
        } else {
            stateText.setText("");
        }
    }

    private void vote() {
        // A tap while a request is pending does nothing.
        if (sending) return;
        if (optionSelected == 0) {
            Toast.makeText(this, R.string.poll_select_answer, Toast.LENGTH_SHORT).show();
            return;
        }
        sending = true;

        final PollNotSend pollNotSend = new PollNotSend();
        pollNotSend.setPoll(idPoll);
        pollNotSend.setAnswer(optionSelected);
        pollNotSend.setSend(0);
        // The entry is written before the request so the vote survives a failed request or a
        // closed screen; on success it is inserted again with send 1.
        pollsNotSendDAOImplem.insert(pollNotSend, eventDatabase);

        // In the reply, error 0 means the vote was accepted; any other value shows error_name. A
        // reply that is not JSON with both keys is only logged, and the entry keeps send 0.
        StringRequest request = new StringRequest(Request.Method.POST, REGISTER_URL, response -> {
            sending = false;
            // When the activity is finishing, the reply changes nothing, so the queue entry keeps
            // send 0 even after a success.
            if (isFinishing()) return;
            try {
                JSONObject json = new JSONObject(response);
                int error = json.getInt("error");
                String errorName = json.getString("error_name");
                if (error == 0) {
                    pollNotSend.setSend(1);
                    pollsNotSendDAOImplem.insert(pollNotSend, eventDatabase);
                    applyVote(pollNotSend.getAnswer());
                    Toast.makeText(this, R.string.poll_vote_sent, Toast.LENGTH_SHORT).show();
                } else {
                    // The rejected vote leaves the queue; the entry keeps only the accepted vote.
                    pollNotSend.setAnswer(poll.getMy_vote());
                    pollNotSend.setSend(1);
                    pollsNotSendDAOImplem.insert(pollNotSend, eventDatabase);
                    Toast.makeText(this, errorName, Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }, error -> {
            sending = false;
            if (isFinishing()) return;
            // The vote stays queued and is resent later.
            optionVoted = pollNotSend.getAnswer();
            optionSelected = 0;
            showPoll();
            Toast.makeText(this, R.string.no_internet, Toast.LENGTH_SHORT).show();
        }) {
            // The body is built from pollNotSend, so it carries the same poll and answer as the
            // queue entry.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("action", "poll_vote");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getApplicationContext())));
                params.put("token", PreferencesNorralix.getToken(getApplicationContext()));
                params.put("poll", String.valueOf(pollNotSend.getPoll()));
                params.put("answer", String.valueOf(pollNotSend.getAnswer()));
                params.put("os", "android");
                params.put("lang", Locale.getDefault().getLanguage());
                return params;
            }
        };
        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(request);
    }

    /** Counts the accepted vote locally (moving a changed vote) and stores the poll. */
    private void applyVote(int answer) {
        ArrayList<PollAnswer> answers = poll.getAnswersArrayList();
        // previous is the vote before this one, or 0 if there was none. Example: previous 2 and
        // answer 5 take answer 2 from 4 to 3 and answer 5 from 7 to 8, and total_votes stays the
        // same. With previous 0, only answer 5 rises and total_votes grows by one. Voting the same
        // answer again leaves its count unchanged.
        int previous = poll.getMy_vote();
        for (PollAnswer pollAnswer : answers) {
            if (pollAnswer.getId() == previous) pollAnswer.setVotes(Math.max(0, pollAnswer.getVotes() - 1));
            if (pollAnswer.getId() == answer) pollAnswer.setVotes(pollAnswer.getVotes() + 1);
        }
        if (previous == 0) poll.setTotal_votes(poll.getTotal_votes() + 1);
        // The answers are written back as the JSON list the poll stores, so the new counts are
        // kept when the poll is inserted.
        poll.setAnswers(GsonSingleton.getInstance().toJson(answers));
        poll.setMy_vote(answer);
        // Stores the updated poll, with its counts and my_vote, through pollsDAOImplem.
        pollsDAOImplem.insert(poll, eventDatabase);

        optionVoted = answer;
        optionSelected = 0;
        showPoll();
    }
}
