/*
 * Plain record of a role's id, name and color; the color is kept as a raw string and never parsed
 * here, so its format is whatever the data source supplies.
 */
package com.norralix.brand2019.model;

import java.io.Serializable;

/**
 * An attendee role (table roles).
 */
public class Roles implements Serializable {
    private int id = 0;
    private String name = "";
    private String color = "";

    public Roles() {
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
}
