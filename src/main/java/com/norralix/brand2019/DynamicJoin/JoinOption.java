package com.norralix.brand2019.DynamicJoin;

import java.io.Serializable;

/**
 * One option of a Join field (id, shown value, optional "#hex" colour). selected (1 or 0) is only
 * screen state of the selectors and is not stored.
 */
public class JoinOption implements Serializable {

    private int id;
    private String value = "";
    private String color = "";
    private int selected = 0;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public int getSelected() {
        return selected;
    }

    public void setSelected(int selected) {
        this.selected = selected;
    }
}
