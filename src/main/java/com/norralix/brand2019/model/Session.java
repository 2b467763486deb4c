package com.norralix.brand2019.model;

/**
 * The user's join state in an event (table Session): 0 none, 1 accepted, 2 pending, 3 to join,
 * 4 rejected.
 */
public class Session {
    private int event = 0;
    private int state = 0;

    public Session() {
    }

    public Session(int event, int state) {
        this.event = event;
        this.state = state;
    }

    public int getEvent() {
        return event;
    }

    public void setEvent(int event) {
        this.event = event;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}
