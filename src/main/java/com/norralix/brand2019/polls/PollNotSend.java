/*
 * Holds three integers, a poll id, an answer id and a send value, together with the names of the
 * table and columns they map to.
 */
package com.norralix.brand2019.polls;

public class PollNotSend  {

    public static final String TABLE_NAME = "pollNotSend";

    public static final String COLUMN_POLL = "poll";
    public static final String COLUMN_ANSWER = "answer";
    public static final String COLUMN_SEND = "send";

    private int poll;
    private int answer;
    private int send;

    /**
     * All three values start at 0 until the setters fill them.
     */
    public PollNotSend() {
        poll = 0;
        answer = 0;
        send = 0;
    }

    public int getPoll() {
        return poll;
    }

    public void setPoll(int poll) {
        this.poll = poll;
    }

    public int getAnswer() {
        return answer;
    }

    public void setAnswer(int answer) {
        this.answer = answer;
    }

    public int getSend() {
        return send;
    }

    public void setSend(int send) {
        this.send = send;
    }

    /**
     * Renders all three values, for example PollNotSend{poll=3, answer=7, send=0}.
     */
    @Override
    public String toString() {
        return "PollNotSend{" +
                "poll=" + poll +
                ", answer=" + answer +
                ", send=" + send +
                '}';
    }
}
