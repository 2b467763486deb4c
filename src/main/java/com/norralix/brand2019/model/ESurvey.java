/*
 * Holds one survey as plain fields, each starting at 0 or an empty string, with getters and
 * setters that store values unchecked. Being Serializable with only int and String fields, it can
 * go whole through Java serialization.
 */
package com.norralix.brand2019.model;

import java.io.Serializable;

/**
 * An event survey (table esurveys), opened in DetailESurveyActivity as a web form.
 */
public class ESurvey implements Serializable {
    private int id = 0;
    private String name = "";
    private String desc = "";
    /**
     * closed and done are independent ints; setting one never changes the other.
     */
    private int closed = 0;
    private int done = 0;
    private int order = 0;

    public ESurvey() {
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

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public int getClosed() {
        return closed;
    }

    public void setClosed(int closed) {
        this.closed = closed;
    }

    public int getDone() {
        return done;
    }

    public void setDone(int done) {
        this.done = done;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }
}
