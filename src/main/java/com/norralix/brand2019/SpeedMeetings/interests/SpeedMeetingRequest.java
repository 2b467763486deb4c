/*
 * Holds one entry of mm_get_requests, with the other attendee's fields flattened from its nested
 * "user" object. It is Serializable so that screens can pass it as an intent extra. Its accessors
 * are plain get and set pairs with no checks.
 */
package com.norralix.brand2019.SpeedMeetings.interests;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An interest between me and another attendee in an interests session (mm_get_requests). setter 1:
 * I marked the other user; is_match 1: both did; accepted 1: the one marked has accepted. user_*
 * describe the other attendee.
 */
public class SpeedMeetingRequest implements Serializable {

    /**
     * Screens compare accepted with 1 and setter with 0. The no-arg constructor leaves every int 0
     * and every string empty.
     */
    private int id, status, session, accepted, setter, is_match, user_id;
    private String comment = "", date = "", time_start = "", time_end = "";
    private String user_name = "", user_email = "", user_company = "";

    public SpeedMeetingRequest() {
    }

    /** One entry of mm_get_requests' results; "user" is the other attendee. */
    public SpeedMeetingRequest(JSONObject item) throws JSONException {
        id = item.getInt("id");
        status = item.getInt("status");
        session = item.getInt("session");
        accepted = item.getInt("accepted");
        comment = item.getString("comment");
        setter = item.getInt("setter");
        is_match = item.getInt("is_match");
        date = item.getString("date");
        time_start = item.getString("time_start");
        time_end = item.getString("time_end");
        // The nested user's id becomes user_id, which screens use to look the attendee up in the
        // local database.
        JSONObject user = item.getJSONObject("user");
        user_id = user.getInt("id");
        user_name = user.getString("name");
        user_email = user.getString("email");
        user_company = user.getString("company");
    }

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }

    public int getStatus() { return status; }
    public void setStatus(int status) { this.status = status; }

    public int getSession() { return session; }
    public void setSession(int session) { this.session = session; }

    public int getAccepted() { return accepted; }
    public void setAccepted(int accepted) { this.accepted = accepted; }

    public int getSetter() { return setter; }
    public void setSetter(int setter) { this.setter = setter; }

    public int getIs_match() { return is_match; }
    public void setIs_match(int is_match) { this.is_match = is_match; }

    public int getUser_id() { return user_id; }
    public void setUser_id(int user_id) { this.user_id = user_id; }

    public void setComment(String comment) { this.comment = comment; }
    public void setDate(String date) { this.date = date; }
    public void setTime_start(String time_start) { this.time_start = time_start; }
    public void setTime_end(String time_end) { this.time_end = time_end; }

    public String getUser_name() { return user_name; }
    public void setUser_name(String user_name) { this.user_name = user_name; }

    public void setUser_email(String user_email) { this.user_email = user_email; }

    public String getUser_company() { return user_company; }
    public void setUser_company(String user_company) { this.user_company = user_company; }
}
