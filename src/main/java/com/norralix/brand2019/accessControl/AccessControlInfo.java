package com.norralix.brand2019.accessControl;

/**
 * A check-in as listed: the attendee's full name and the time text shown beside it.
 */
public class AccessControlInfo {

    private String name = "";
    private String date = "";

    public AccessControlInfo() {
    }

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }

    public String getDate() { return date; }
    public void setDate(String date) { this.date = date; }
}
