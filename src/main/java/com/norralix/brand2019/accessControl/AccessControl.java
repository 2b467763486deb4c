package com.norralix.brand2019.accessControl;

/**
 * One check-in (row of the access table): the attendee id and the time "yyyy-MM-dd HH:mm:ss".
 */
public class AccessControl {

    private int user;
    private String date = "";

    public AccessControl() {
    }

    public int getUser() { return user; }
    public void setUser(int user) { this.user = user; }

    public String getDate() { return date; }
    public void setDate(String date) { this.date = date; }
}
