package com.norralix.brand2019.model;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A sponsor category (table catSponsor2); columns is how many sponsors a row shows. sponsors is
 * filled by the screens that group sponsors by category.
 */
public class CatSponsor2 implements Serializable {
    private int id = 0;
    private String name = "";
    private String color = "";
    private int columns = 0;
    private int order = 0;
    private ArrayList<Sponsor> sponsors = new ArrayList<>();

    public CatSponsor2() {
    }

    /** From a category of sponsor_get_all; index is its position there, order is 1-based. */
    public CatSponsor2(JSONObject item, int index) throws JSONException {
        id = item.getInt("id");
        name = item.getString("name");
        color = item.getString("color");
        columns = item.getInt("columns");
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

    public int getColumns() {
        return columns;
    }

    public void setColumns(int columns) {
        this.columns = columns;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public ArrayList<Sponsor> getSponsors() {
        return sponsors;
    }
}
