package com.norralix.brand2019.iMaps;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A point of an interactive map: its id (sessions name it in imap_point), its label, the number
 * shown on its marker, and its place on the map image, x and y in percent of the image's width and
 * height.
 */
public class PointMap {

    private int idPoint;
    private String desc;
    private String number;
    private int x;
    private int y;

    public PointMap(JSONObject item) throws JSONException {
        idPoint = item.getInt("id");
        desc = item.getString("desc");
        number = item.getString("number");
        x = item.getInt("x");
        y = item.getInt("y");
    }

    public int getIdPoint() { return idPoint; }

    public String getDesc() { return desc; }

    public String getNumber() { return number; }

    public int getX() { return x; }

    public int getY() { return y; }
}
