package com.norralix.brand2019.quiz.model;

import com.norralix.brand2019.model.Attendee;

/**
 * One leaderboard row: the user, their correct answers and the time taken (seconds), with the
 * local attendee when known.
 */
public class LeaderBoard {

    private int user;
    private int correct;
    private int time;
    private Attendee attendee;

    public LeaderBoard() {
    }

    public int getUser() {
        return user;
    }

    public void setUser(int user) {
        this.user = user;
    }

    public int getCorrect() {
        return correct;
    }

    public void setCorrect(int correct) {
        this.correct = correct;
    }

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public Attendee getAttendee() {
        return attendee;
    }

    public void setAttendee(Attendee attendee) {
        this.attendee = attendee;
    }
}
