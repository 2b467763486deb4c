package com.norralix.brand2019.exhibitor;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * An exhibitor category, stored in the catExhibitor table. Serializable because it travels back
 * from the filter screen as "catSelected".
 */
public class CatExhibitor implements Serializable {
    private int id = 0;
    private String name = "";
    private String color = "";
    private int order = 0;

    public CatExhibitor() {
    }

    /**
     * One item of the "categories" array of exhibitor_get_all. index is its 0-based position; the
     * order is 1-based.
     */
    public CatExhibitor(JSONObject category, int index) throws JSONException {
        id = category.getInt("id");
        name = category.getString("name");
        color = category.getString("color");
        order = index + 1;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }
}
