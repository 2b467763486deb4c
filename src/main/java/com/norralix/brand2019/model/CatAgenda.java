/*
 * Holds one agenda category as plain fields, each starting at 0 or an empty string, with getters
 * and setters that store values unchecked.
 */
package com.norralix.brand2019.model;

import java.io.Serializable;

/**
 * An agenda category (table catAgenda); order follows the server list, 1-based.
 */
public class CatAgenda implements Serializable {
    private int id = 0;
    private int id_event = 0;
    private String name = "";
    private String color = "";
    /**
     * Unlike CatSponsor2, nothing here derives order from a list position. It stays 0 until
     * setOrder is called, so a category third in the server list needs setOrder(3).
     */
    private int order = 0;
    private int selected = 0;

    public CatAgenda() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getId_event() {
        return id_event;
    }

    public void setId_event(int id_event) {
        this.id_event = id_event;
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

    public int getSelected() {
        return selected;
    }

    public void setSelected(int selected) {
        this.selected = selected;
    }
}
