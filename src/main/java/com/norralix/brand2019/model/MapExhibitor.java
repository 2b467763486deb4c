/*
 * Holds one map image's id, image reference and order; it is Serializable and has only int and
 * String fields, so it can travel whole in a Bundle or Intent extra.
 */
package com.norralix.brand2019.model;

import java.io.Serializable;

/**
 * One exhibition map image (table exhibitor_map), shown zoomable one per page.
 */
public class MapExhibitor implements Serializable {
    private int id = 0;
    private String image = "";
    /**
     * order is stored as given; nothing in this class sorts by it.
     */
    private int order = 0;

    public MapExhibitor() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }
}
