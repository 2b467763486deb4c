package com.norralix.brand2019.videos.tags;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * A video category, shown as a tag on the videos that carry its id.
 */
public class VideoTag implements Serializable {

    private int id;
    private String name = "";

    public VideoTag(JSONObject item) throws JSONException {
        id = item.getInt("id");
        name = item.getString("name");
    }

    public int getId() { return id; }

    public String getName() { return name; }
}
