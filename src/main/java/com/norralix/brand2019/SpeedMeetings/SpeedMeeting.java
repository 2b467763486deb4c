package com.norralix.brand2019.SpeedMeetings;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.norralix.brand2019.api.ParseLocalTime;

import java.io.Serializable;

/**
 * A 1:1 meeting of a speed-meeting session (status 0 pending, 1 accepted, 2 cancelled; sender "me"
 * or "he"). The speed-meeting menus reuse it as a menu entry (id, title, drawable, instructions),
 * and the meeting list uses status 8 / 9 rows as headers / days with their text in comment.
 * date and times are server times; the *Local getters shift them to the device.
 */
public class SpeedMeeting implements Serializable {

    private int id;
    private int status;
    private int user;
    private int session;
    private int feedback;
    private int feedback_done;
    private String title = "";
    private String instructions = "";
    private String comment = "";
    private String sender = "";
    private String table = "";
    private String date = "";
    private String time_start = "";
    private String time_end = "";
    private transient Drawable drawable;

    public SpeedMeeting() {
    }

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }

    public int getStatus() { return status; }
    public void setStatus(int status) { this.status = status; }

    public int getUser() { return user; }
    public void setUser(int user) { this.user = user; }

    public int getSession() { return session; }
    public void setSession(int session) { this.session = session; }

    public int getFeedback() { return feedback; }
    public void setFeedback(int feedback) { this.feedback = feedback; }

    public int getFeedback_done() { return feedback_done; }
    public void setFeedback_done(int feedback_done) { this.feedback_done = feedback_done; }

    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }

    public String getInstructions() { return instructions; }
    public void setInstructions(String instructions) { this.instructions = instructions; }

    public String getComment() { return comment; }
    public void setComment(String comment) { this.comment = comment; }

    public String getSender() { return sender; }
    public void setSender(String sender) { this.sender = sender; }

    public String getTable() { return table; }
    public void setTable(String table) { this.table = table; }

    public void setDate(String date) { this.date = date; }
    public void setTime_start(String time_start) { this.time_start = time_start; }
    public void setTime_end(String time_end) { this.time_end = time_end; }

    public Drawable getDrawable() { return drawable; }
    public void setDrawable(Drawable drawable) { this.drawable = drawable; }

    /** Local date "yyyy-MM-dd" of the start. */
    public String getDateLocal(Context context) {
        return ParseLocalTime.changeDateToLocal(context, date + " " + time_start).split(" ")[0];
    }

    /** Local "HH:mm:ss" of the start. */
    public String getTimeStartLocal(Context context) {
        return ParseLocalTime.changeDateToLocal(context, date + " " + time_start).split(" ")[1];
    }

    /** Local "HH:mm:ss" of the end, taken on the start's date. */
    public String getTimeEndLocal(Context context) {
        return ParseLocalTime.changeDateToLocal(context, date + " " + time_end).split(" ")[1];
    }
}
