/*
 * Serializable row of an agenda session with polls, made of plain fields with getters and setters.
 * Three helpers join the date with a time, pass the result to ParseLocalTime.changeDateToLocal and
 * keep one half of the converted string, split on the space.
 */
package com.norralix.brand2019.polls;

import android.content.Context;

import com.norralix.brand2019.api.ParseLocalTime;

import java.io.Serializable;

/**
 * An agenda session with polls (row of poll_session). Travels as the "session" extra. Date is
 * "yyyy-MM-dd", times "HH:mm:ss", in server time; the *Local getters convert them.
 */
public class PollSession implements Serializable {

    private int id;
    private String name = "";
    /**
     * Joined with time_start or time_end as "date time"; the Local getters need the converted
     * string to keep that space-separated form.
     */
    private String date = "";
    private String location = "";
    private String streaming_content = "";
    private String streaming_platform = "";
    private String time_start = "";
    private String time_end = "";
    private int order;

    public PollSession() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getStreaming_content() {
        return streaming_content;
    }

    public void setStreaming_content(String streaming_content) {
        this.streaming_content = streaming_content;
    }

    public String getStreaming_platform() {
        return streaming_platform;
    }

    public void setStreaming_platform(String streaming_platform) {
        this.streaming_platform = streaming_platform;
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

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    /** Local date "yyyy-MM-dd" of the session start. */
    public String getDateLocal(Context context) {
        // Takes the part before the space of the converted start, so a start near midnight in
        // server time can fall on a different local day than date.
        return ParseLocalTime.changeDateToLocal(context, getDate() + " " + getTime_start()).split(" ")[0];
    }

    public String getTimeStartLocal(Context context) {
        // Index 1 needs a space in the converted string; without one this throws
        // ArrayIndexOutOfBoundsException.
        return ParseLocalTime.changeDateToLocal(context, getDate() + " " + getTime_start()).split(" ")[1];
    }

    public String getTimeEndLocal(Context context) {
        // Pairs the session's date with the end time, so an end past midnight is still converted
        // with the start date.
        return ParseLocalTime.changeDateToLocal(context, getDate() + " " + getTime_end()).split(" ")[1];
    }
}
