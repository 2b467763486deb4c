package com.norralix.brand2019.DynamicJoin;

import java.io.Serializable;

/**
 * An attendee's value of the event's main dynamic field, with the colour of its option ("" when
 * none), shown as a tag or a bubble border.
 */
public class JoinMain implements Serializable {
    private String value = "";
    private String color = "";

    public JoinMain(String value, String color) {
        this.value = value;
        this.color = color;
    }

    public String getValue() {
        return value;
    }

    public String getColor() {
        return color;
    }
}
