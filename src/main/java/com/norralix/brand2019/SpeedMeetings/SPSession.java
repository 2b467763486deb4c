package com.norralix.brand2019.SpeedMeetings;

import android.content.Context;

import com.norralix.brand2019.api.ParseLocalTime;
import com.norralix.brand2019.api.PreferencesApp;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A speed-meeting (1:1) session. type 0 works by requests, type 1 by interests. date, time_start
 * and time_end are server times ("yyyy-MM-dd", "HH:mm:ss"); time_meeting and pause are minutes.
 * The notis counters are filled by the main screen from the pending meetings.
 */
public class SPSession implements Serializable {

    private int id;
    private String name = "";
    private int type;
    private int show_requests, show_manage, show_agenda, bloq_slots;
    private int closed;
    private boolean finished;
    private String date = "", time_start = "", time_end = "";
    private int time_meeting, pause;
    private int videocall_activated;
    private int max_meetings_user;
    private int notisFeedback, notisManage;

    public SPSession() {
    }

    /**
     * finished is worked out here: the session has ended when the server's now is after its end.
     */
    public SPSession(JSONObject item, Context context) throws JSONException {
        id = item.getInt("id");
        name = item.getString("name");
        type = item.getInt("type");
        show_requests = item.getInt("show_requests");
        show_manage = item.getInt("show_manage");
        show_agenda = item.getInt("show_agenda");
        bloq_slots = item.getInt("bloq_slots");
        closed = item.getInt("closed");
        date = item.getString("date");
        time_start = item.getString("time_start");
        time_end = item.getString("time_end");
        time_meeting = item.getInt("time_meeting");
        pause = item.getInt("pause");
        videocall_activated = item.getInt("videocall_activated");
        max_meetings_user = item.getInt("max_meetings_user");

        try {
            String end = ParseLocalTime.changeDateToLocal(context, date + " " + time_end);
            finished = PreferencesApp.getServerDateDate(context).after(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(end));
        } catch (ParseException e) {
            finished = false;
        }
    }

    public int getId() { return id; }

    public String getName() { return name; }

    public int getType() { return type; }

    public int getShow_requests() { return show_requests; }
    public int getShow_manage() { return show_manage; }
    public int getShow_agenda() { return show_agenda; }
    public int getBloq_slots() { return bloq_slots; }

    public int getClosed() { return closed; }

    public boolean isFinished() { return finished; }

    public String getDate() { return date; }
    public String getTime_start() { return time_start; }
    public String getTime_end() { return time_end; }
    public int getTime_meeting() { return time_meeting; }
    public int getPause() { return pause; }

    public int getVideocall_activated() { return videocall_activated; }
    public int getMax_meetings_user() { return max_meetings_user; }

    public int getNotisFeedback() { return notisFeedback; }
    public void setNotisFeedback(int notisFeedback) { this.notisFeedback = notisFeedback; }

    public int getNotisManage() { return notisManage; }
    public void setNotisManage(int notisManage) { this.notisManage = notisManage; }
}
