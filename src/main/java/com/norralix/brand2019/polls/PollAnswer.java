package com.norralix.brand2019.polls;

/**
 * One answer of a poll. Polls keep their answers as a Gson JSON list of these.
 */
public class PollAnswer {

    private int id;
    private String answer = "";
    private int votes;

    public PollAnswer() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public int getVotes() {
        return votes;
    }

    public void setVotes(int votes) {
        this.votes = votes;
    }
}
