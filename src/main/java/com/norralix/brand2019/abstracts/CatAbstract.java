/*
 * Holds one abstract category, read from a server JSON item together with a display order the
 * caller supplies.
 */
package com.norralix.brand2019.abstracts;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A category of abstracts. color is "" or a "#RRGGBB" string.
 */
public class CatAbstract implements Serializable {

    private int id;
    private String name = "";
    private String color = "";
    private int order;

    public CatAbstract() {
    }

    /**
     * id and name are required and throw JSONException when missing. A missing color stays "".
     */
    public CatAbstract(JSONObject item, int order) throws JSONException {
        this.id = item.getInt("id");
        this.name = item.getString("name");
        // For example, "FF8800" becomes "#FF8800", while "#FF8800" and "" are kept as they are.
        this.color = item.optString("color", "");
        // The server may send the colour without its "#".
        if (!color.equals("") && !color.startsWith("#"))
            color = "#" + color;
        // order is the caller's position, not a server value.
        this.order = order;
    }

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }

    public String getColor() { return color; }
    public void setColor(String color) { this.color = color; }

    public int getOrder() { return order; }
    public void setOrder(int order) { this.order = order; }
}
