package com.norralix.brand2019.videos;

import android.content.Context;

import com.norralix.brand2019.api.ParseLocalTime;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A video of the event. platform is "youtube" or "vimeo" (url holds the video id) or anything else
 * (url is the player address); date is server time "yyyy-MM-dd HH:mm:ss"; categories holds the ids
 * of its tags as text.
 */
public class Video implements Serializable {

    private int id;
    private String name;
    private String desc;
    private String date;
    private String platform;
    private String url;
    private ArrayList<String> categories = new ArrayList<>();

    public Video(JSONObject item) throws JSONException {
        id = item.getInt("id");
        name = item.getString("name");
        desc = item.getString("description");
        date = item.getString("date");
        platform = item.getString("platform");
        url = item.getString("url");
        JSONArray cats = item.getJSONArray("categories");
        for (int i = 0; i < cats.length(); i++) {
            categories.add(cats.getString(i));
        }
    }

    public String getName() { return name; }

    public String getDesc() { return desc; }

    /** The date in the device's time, "yyyy-MM-dd HH:mm:ss". */
    public String getDateLocal(Context context) {
        return ParseLocalTime.changeDateToLocal(context, date);
    }

    public String getPlatform() { return platform; }

    public String getUrl() { return url; }

    public ArrayList<String> getCategories() { return categories; }
}
