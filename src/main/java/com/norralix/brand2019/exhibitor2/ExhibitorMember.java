package com.norralix.brand2019.exhibitor2;

import java.io.Serializable;

/**
 * A member of an exhibitor's team, decoded with Gson from the exhibitor's members text. user is
 * the attendee id as text; meeting 1 means the member takes meeting requests.
 */
public class ExhibitorMember implements Serializable {
    private String user = "0";
    private String name = "";
    private String position = "";
    private String image = "";
    private int meeting = 0;

    public String getUser() {
        return user;
    }

    public String getName() {
        return name;
    }

    public String getPosition() {
        return position;
    }

    public String getImage() {
        return image;
    }

    public int getMeeting() {
        return meeting;
    }
}
