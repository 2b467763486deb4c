/*
 * Plain holder of a category's id and name; a freshly built instance reads as id 0 and an empty
 * name rather than null.
 */
package com.norralix.brand2019.model;

/**
 * A category of the multi-event group (table me_category).
 */
public class MECategory {
    private int id = 0;
    private String name = "";

    public MECategory() {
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
}
