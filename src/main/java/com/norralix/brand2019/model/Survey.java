/*
 * Serializable bean for a survey entry: an id, a name, a description, a uri and a sort value, each
 * with a getter and setter. Defaults are empty strings and zero, so a new instance returns no null
 * until a setter is given one.
 */
package com.norralix.brand2019.model;

import java.io.Serializable;

/**
 * A survey of the event (table surveys), opened by its uri.
 */
public class Survey implements Serializable {
    private int id = 0;
    private String name = "";
    private String desc = "";
    /**
     * Stored as given; nothing here checks or builds it.
     */
    private String uri = "";
    private int sort = 0;

    public Survey() {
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

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }
}
