package com.norralix.brand2019.gallery;

import com.google.gson.reflect.TypeToken;
import com.norralix.brand2019.singleton.GsonSingleton;

import java.util.ArrayList;

/**
 * A photo gallery (row of the Gallery table). Its photos are kept as a JSON list in photos.
 */
public class Gallery {

    private int id;
    private String name = "";
    private String image = "";
    private String thumb = "";
    private String date = "";
    private int total;
    private int order;
    private String photos = "[]";

    public Gallery() {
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

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public String getPhotos() {
        return photos;
    }

    public void setPhotos(String photos) {
        this.photos = photos;
    }

    /** Parses photos on every call; an empty or null value gives an empty list. */
    public ArrayList<Photo> getPhotosArraylist() {
        ArrayList<Photo> list = GsonSingleton.getInstance().fromJson(photos, new TypeToken<ArrayList<Photo>>(){}.getType());
        return list == null ? new ArrayList<>() : list;
    }

    /** The first four photos at most, for the gallery preview. */
    public ArrayList<Photo> getPhotosLimitArraylist() {
        ArrayList<Photo> list = getPhotosArraylist();
        return list.size() > 4 ? new ArrayList<>(list.subList(0, 4)) : list;
    }
}
