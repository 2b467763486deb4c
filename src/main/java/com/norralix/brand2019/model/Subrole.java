/*
 * Holds a named group of roles as a plain serializable bean: an id, a name, a stored count and the
 * list of Roles, each with a getter and setter and non-null defaults.
 */
package com.norralix.brand2019.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A group of roles an attendee can pick from (table subroles); items are its roles.
 */
public class Subrole implements Serializable {
    private int id = 0;
    private String name = "";
    /**
     * Set separately from items; nothing here keeps it equal to items.size().
     */
    private int num_items = 0;
    /**
     * getItems returns this same list, so a caller that adds to it changes the bean.
     */
    private ArrayList<Roles> items = new ArrayList<>();

    public Subrole() {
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

    public int getNum_items() {
        return num_items;
    }

    public void setNum_items(int num_items) {
        this.num_items = num_items;
    }

    public ArrayList<Roles> getItems() {
        return items;
    }

    public void setItems(ArrayList<Roles> items) {
        this.items = items;
    }
}
