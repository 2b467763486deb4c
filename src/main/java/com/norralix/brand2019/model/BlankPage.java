package com.norralix.brand2019.model;

import java.io.Serializable;

/**
 * A blank (web) page of the event, listed on the info screen and opened embedded by its id.
 * icon is a drawable resource id; to is the server's "to" value (column to2).
 */
public class BlankPage implements Serializable {
    private int id = 0;
    private String title = "";
    private int icon = 0;
    private int type = 0;
    private String content = "";
    private int to = 0;

    public BlankPage() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getTo() {
        return to;
    }

    public void setTo(int to) {
        this.to = to;
    }
}
