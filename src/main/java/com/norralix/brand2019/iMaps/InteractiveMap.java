package com.norralix.brand2019.iMaps;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;

/**
 * An interactive map (row of interactive_map): its image, its name (desc), its place among the
 * maps (order) and its points, kept as the JSON text of the server's "points" array
 * (pointsArray). idPoint, number, type, x and y are the table's single-point columns, which the
 * maps loaded by MapPageriMapFragment leave at 0 and "".
 */
public class InteractiveMap {

    private int id;
    private String image = "";
    private int idPoint;
    private String desc = "";
    private String number = "";
    private int type;
    private int x;
    private int y;
    private int order;
    private String pointsArray = "[]";

    public InteractiveMap() {
    }

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }

    public String getImage() { return image; }
    public void setImage(String image) { this.image = image; }

    public int getIdPoint() { return idPoint; }
    public void setIdPoint(int idPoint) { this.idPoint = idPoint; }

    public String getDesc() { return desc; }
    public void setDesc(String desc) { this.desc = desc; }

    public String getNumber() { return number; }
    public void setNumber(String number) { this.number = number; }

    public int getType() { return type; }
    public void setType(int type) { this.type = type; }

    public int getX() { return x; }
    public void setX(int x) { this.x = x; }

    public int getY() { return y; }
    public void setY(int y) { this.y = y; }

    public int getOrder() { return order; }
    public void setOrder(int order) { this.order = order; }

    public String getPointsArray() { return pointsArray; }
    public void setPointsArray(String pointsArray) { this.pointsArray = pointsArray; }

    /** The points parsed from pointsArray; empty when it is missing or not valid JSON. */
    public ArrayList<PointMap> getPointMapArrayList() {
        ArrayList<PointMap> points = new ArrayList<>();
        if (pointsArray == null) {
            return points;
        }
        try {
            JSONArray array = new JSONArray(pointsArray);
            for (int i = 0; i < array.length(); i++) {
                points.add(new PointMap(array.getJSONObject(i)));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return points;
    }
}
