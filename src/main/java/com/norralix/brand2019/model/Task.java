/*
 * Serializable bean for a gamification task row: its id, the gamification it belongs to, a title,
 * a point value, a done flag, a source and the user's earned points. All are plain fields with
 * getters and setters and zero or empty defaults.
 */
package com.norralix.brand2019.model;

import java.io.Serializable;

/**
 * A gamification task (table task); points_user are the points the user has earned on it.
 */
public class Task implements Serializable {
    private int id = 0;
    private int gamification = 0;
    private String title = "";
    private int points = 0;
    /**
     * An int rather than a boolean; this class gives its values no meaning and stores any number.
     */
    private int done = 0;
    private int source = 0;
    /**
     * Kept apart from points, the task's own value; nothing here limits it to points or links the
     * two.
     */
    private int points_user = 0;

    public Task() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getGamification() {
        return gamification;
    }

    public void setGamification(int gamification) {
        this.gamification = gamification;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getPoints() {
        return points;
    }

    public void setPoints(int points) {
        this.points = points;
    }

    public int getDone() {
        return done;
    }

    public void setDone(int done) {
        this.done = done;
    }

    public int getSource() {
        return source;
    }

    public void setSource(int source) {
        this.source = source;
    }

    public int getPoints_user() {
        return points_user;
    }

    public void setPoints_user(int points_user) {
        this.points_user = points_user;
    }
}
