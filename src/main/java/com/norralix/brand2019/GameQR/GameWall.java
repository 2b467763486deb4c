package com.norralix.brand2019.GameQR;

/**
 * One entry of the QR game wall: the id of an attendee who completed the game.
 */
public class GameWall {

    private int id;

    public GameWall() {
    }

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
}
