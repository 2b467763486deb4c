package com.norralix.brand2019.gamification;

/**
 * One place of a gamification ranking: the user and their points.
 */
public class RankingGamification {

    private int user;
    private int points;

    public RankingGamification() {
    }

    public int getUser() {
        return user;
    }

    public void setUser(int user) {
        this.user = user;
    }

    public int getPoints() {
        return points;
    }

    public void setPoints(int points) {
        this.points = points;
    }
}
