/*
 * Plain record of one notification with its raw server date, message text, user id, unread flag
 * and order; getDateLocal converts the date only when called and leaves the stored field
 * unchanged.
 */
package com.norralix.brand2019.model;

import android.content.Context;

import com.norralix.brand2019.api.ParseLocalTime;

import java.io.Serializable;

/**
 * A notification sent to the attendees (table notifications); newNoti is 1 while unread.
 */
public class Notification implements Serializable {
    private int id = 0;
    private String date = "";
    private String message = "";
    private int user = 0;
    /**
     * newNoti defaults to 0, so a freshly built instance reads as already read until setNewNoti(1)
     * is called.
     */
    private int newNoti = 0;
    /**
     * order is stored as given; nothing in this class sorts by it.
     */
    private int order = 0;

    public Notification() {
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

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getUser() {
        return user;
    }

    public void setUser(int user) {
        this.user = user;
    }

    public int getNewNoti() {
        return newNoti;
    }

    public void setNewNoti(int newNoti) {
        this.newNoti = newNoti;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    /** The date shifted from server to device time ("yyyy-MM-dd HH:mm:ss"). */
    public String getDateLocal(Context context) {
        return ParseLocalTime.changeDateToLocal(context, date);
    }
}
