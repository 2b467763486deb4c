package com.norralix.brand2019.model;

/**
 * A bubble size of the attendee map (assets/ranges.json): size applies while the attendees are
 * fewer than maxAttendees.
 */
public class Range {
    private int id = 0;
    private int size = 0;
    private int maxAttendees = 0;

    public Range(int id, int size, int maxAttendees) {
        this.id = id;
        this.size = size;
        this.maxAttendees = maxAttendees;
    }

    public int getId() {
        return id;
    }

    public int getSize() {
        return size;
    }

    public int getMaxAttendees() {
        return maxAttendees;
    }
}
