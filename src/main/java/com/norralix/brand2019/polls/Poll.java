/*
 * Holds one poll as the app stores it: the table and column names for the poll table, the poll's
 * integer flags and counters, and its answers kept as one JSON string. It is built either from a
 * server JSON object through the first constructor, or empty through the no-argument one and then
 * filled by setters. getAnswersArrayList decodes the answers string back into PollAnswer objects.
 * Implementing Serializable lets a Poll be put into an Intent or Bundle.
 */
package com.norralix.brand2019.polls;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norralix.brand2019.singleton.GsonSingleton;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Poll implements Serializable {

    public static final String TABLE_NAME = "poll";

    public static final String COLUMN_ID = "id";
    public static final String COLUMN_QUESTION = "question";
    public static final String COLUMN_SCREEN = "screen";
    public static final String COLUMN_RESULTS = "results";
    public static final String COLUMN_CLOSED = "closed";
    public static final String COLUMN_STATE = "state";
    public static final String COLUMN_PLAY = "play";
    /**
     * The total_votes field maps to the column named votes, not total_votes.
     */
    public static final String COLUMN_TOTAL_VOTES = "votes";
    public static final String COLUMN_MY_VOTE = "my_vote";
    public static final String COLUMN_ANSWERS = "answers";
    public static final String COLUMN_ONE_VOTE = "one_vote";
    public static final String COLUMN_SESSION = "session";
    /**
     * The column is named poll_order; a column called order would collide with the SQL keyword
     * ORDER.
     */
    public static final String COLUMN_ORDER = "poll_order";
    public static final String COLUMN_HIDDEN = "hidden";

    private int id;
    private String question;
    private int screen;
    private int results;
    private int closed;
    private int state;
    private int play;
    private int total_votes;
    private int my_vote;
    /**
     * JSON array text of PollAnswer objects, decoded on demand by getAnswersArrayList.
     */
    private String answers;
    private int one_vote;

    private int order;
    private int session;
    private int hidden;

    /**
     * Required keys are read with getInt or getString, which throw JSONException when missing, so
     * no Poll is created; screen, my_vote and hidden are optional and keep 0 when absent. order
     * and session never come from the JSON and stay 0 until set.
     */
    public Poll(JSONObject poll, Gson gson) throws JSONException {
        // Defaults are set first so that fields the JSON leaves out still end with defined values.
        id = 0;
        question = "";
        screen = 0;
        results = 0;
        closed = 0;
        state = 0;
        play = 0;
        total_votes = 0;
        my_vote = 0;
        answers = "";
        one_vote = 0;
        order = 0;
        session = 0;
        hidden = 0;

        // These locals shadow the fields of the same name; they are copied into the fields only at
        // the end, after every required key and all answers have been read.
        int id = poll.getInt("id");
        String question = poll.getString("question");
        if (poll.has("screen"))
            screen = poll.getInt("screen");
        int results = poll.getInt("results");
        int closed = poll.getInt("closed");
        int state = poll.getInt("state");
        int play = poll.getInt("play");
        int total_votes = poll.getInt("total_votes");
        if (poll.has("my_vote"))
            my_vote = poll.getInt("my_vote");
        if (poll.has("hidden"))
            hidden = poll.getInt("hidden");
        int one_vote = poll.getInt("one_vote");

        ArrayList<PollAnswer> pollAnswerArrayList = new ArrayList<>();

        JSONArray jsonArray = poll.getJSONArray("answers");
        for (int k=0; k<jsonArray.length(); k++) {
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

        // The answers from the JSON are re-encoded with the passed Gson into the same list format
        // that getAnswersArrayList decodes.
        String answers = gson.toJson(pollAnswerArrayList);

        this.answers = answers;
        this.id = id;
        this.question = question;
        this.results = results;
        this.closed = closed;
        this.state = state;
        this.play = play;
        this.total_votes = total_votes;
        this.one_vote = one_vote;
    }

    public Poll() {
        id = 0;
        question = "";
        screen = 0;
        results = 0;
        closed = 0;
        state = 0;
        play = 0;
        total_votes = 0;
        my_vote = 0;
        answers = "";
        one_vote = 0;
        order = 0;
        session = 0;
        hidden = 0;
    }

    public int getHidden() {
        return hidden;
    }

    public void setHidden(int hidden) {
        this.hidden = hidden;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public int getOne_vote() {
        return one_vote;
    }

    public void setOne_vote(int one_vote) {
        this.one_vote = one_vote;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public int getScreen() {
        return screen;
    }

    public void setScreen(int screen) {
        this.screen = screen;
    }

    public int getResults() {
        return results;
    }

    public void setResults(int results) {
        this.results = results;
    }

    public int getClosed() {
        return closed;
    }

    public void setClosed(int closed) {
        this.closed = closed;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getPlay() {
        return play;
    }

    public void setPlay(int play) {
        this.play = play;
    }

    public int getTotal_votes() {
        return total_votes;
    }

    public void setTotal_votes(int total_votes) {
        this.total_votes = total_votes;
    }

    public int getMy_vote() {
        return my_vote;
    }

    public void setMy_vote(int my_vote) {
        this.my_vote = my_vote;
    }

    public String getAnswers() {
        return answers;
    }

    public void setAnswers(String answers) {
        this.answers = answers;
    }

    public ArrayList<PollAnswer> getAnswersArrayList() {

        // Decodes the answers string on every call and returns a new list, so editing the returned
        // list does not change the stored string; setAnswers is needed to keep changes.
        Type listTypeAnswers = new TypeToken<ArrayList<PollAnswer>>(){}.getType();
        ArrayList<PollAnswer> pollAnswerArrayList = GsonSingleton.getInstance().fromJson(this.getAnswers(), listTypeAnswers);
        return pollAnswerArrayList;
    }

    public int getSession() {
        return session;
    }

    public void setSession(int session) {
        this.session = session;
    }
}
