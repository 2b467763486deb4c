package com.norralix.brand2019.model;

/**
 * A bubble place of the attendee map (assets/positions.json), in pixels of the map.
 */
public class Position {
    private int id = 0;
    private int x = 0;
    private int y = 0;

    public Position(int id, int y, int x) {
        this.id = id;
        this.y = y;
        this.x = x;
    }

    public int getId() {
        return id;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }
}
