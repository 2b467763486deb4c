package com.norralix.brand2019.model;

import java.io.Serializable;

/**
 * One image of a news item; kept as JSON text in News.image_array (Gson) and in table imagenews.
 */
public class ImageNews implements Serializable {
    private int id = 0;
    private String description = "";
    private String image = "";

    public ImageNews() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }
}
