/*
 * Plain record of a time slot, plus two display helpers. Each helper joins the server date and
 * start time, passes the pair to ParseLocalTime and splits the converted text at the space.
 */
package com.norralix.brand2019.model;

import android.content.Context;

import com.norralix.brand2019.api.ParseLocalTime;

import java.io.Serializable;

/**
 * A time slot of a meeting session (table slot): date yyyy-MM-dd, times HH:mm:ss, in server time;
 * selected marks a chosen slot.
 */
public class Slot implements Serializable {
    private int id = 0;
    private String date = "";
    private String time_start = "";
    private String time_end = "";
    private String location = "";
    private int selected = 0;
    /** 1 for a date header row of the slot grid. */
    private int header = 0;

    public Slot() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getTime_start() {
        return time_start;
    }

    public void setTime_start(String time_start) {
        this.time_start = time_start;
    }

    public String getTime_end() {
        return time_end;
    }

    public void setTime_end(String time_end) {
        this.time_end = time_end;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public int getSelected() {
        return selected;
    }

    public void setSelected(int selected) {
        this.selected = selected;
    }

    public int getHeader() {
        return header;
    }

    public void setHeader(int header) {
        this.header = header;
    }

    /**
     * Takes the part before the first space, and returns the whole converted text if it has no
     * space; for "yyyy-MM-dd HH:mm:ss" output it returns the yyyy-MM-dd part.
     */
    public String getDateLocal(Context context) {
        return ParseLocalTime.changeDateToLocal(context, date + " " + time_start).split(" ")[0];
    }

    /**
     * Converts the same pair again on its own, so a caller that needs both date and time makes two
     * conversions; if the result has no space, it falls back to the unconverted time_start.
     */
    public String getTimeStartLocal(Context context) {
        String[] local = ParseLocalTime.changeDateToLocal(context, date + " " + time_start).split(" ");
        return local.length > 1 ? local[1] : time_start;
    }
}
