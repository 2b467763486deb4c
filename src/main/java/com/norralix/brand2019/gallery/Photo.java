/*
 * Holds one photo's ids, image and thumbnail addresses, description and like counts, with plain
 * getters and setters and no logic of its own.
 */
package com.norralix.brand2019.gallery;

import java.io.Serializable;

/**
 * A photo of a gallery. Galleries keep their photos as a Gson JSON list of these, and photos
 * travel between screens as Serializable extras.
 */
public class Photo implements Serializable {

    private int id;
    private int user;
    private String image = "";
    private String thumb = "";
    private String desc = "";
    private int likes;
    private int my_like;
    private int gallery;
    private int order;

    /**
     * Gson uses this no-argument constructor, so keys missing from the JSON leave the strings as
     * "" and the ints as 0.
     */
    public Photo() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getUser() {
        return user;
    }

    public void setUser(int user) {
        this.user = user;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public int getLikes() {
        return likes;
    }

    public void setLikes(int likes) {
        this.likes = likes;
    }

    public int getMy_like() {
        return my_like;
    }

    public void setMy_like(int my_like) {
        this.my_like = my_like;
    }

    public int getGallery() {
        return gallery;
    }

    public void setGallery(int gallery) {
        this.gallery = gallery;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }
}
