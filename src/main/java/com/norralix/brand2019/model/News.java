/*
 * Plain record of a news item whose images are kept as one JSON string. getImageArrayList turns
 * that string back into ImageNews objects through the shared Gson instance, and getDateLocal hands
 * the raw date to ParseLocalTime for display. Neither helper changes the stored fields.
 */
package com.norralix.brand2019.model;

import android.content.Context;
import com.google.gson.reflect.TypeToken;
import com.norralix.brand2019.api.ParseLocalTime;
import com.norralix.brand2019.singleton.GsonSingleton;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A news item (table noticia). image_array holds its images as Gson JSON of an ArrayList<ImageNews>.
 */
public class News implements Serializable {
    private int id = 0;
    private String title = "";
    private String body = "";
    private String date = "";
    private int hidden = 0;
    private String image_array = "";
    private int order = 0;

    public News() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public int getHidden() {
        return hidden;
    }

    public void setHidden(int hidden) {
        this.hidden = hidden;
    }

    public String getImage_array() {
        return image_array;
    }

    public void setImage_array(String image_array) {
        this.image_array = image_array;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    /** The date shifted from server to device time ("yyyy-MM-dd HH:mm:ss"; a bare date stays as is). */
    public String getDateLocal(Context context) {
        return ParseLocalTime.changeDateToLocal(context, date);
    }

    public ArrayList<ImageNews> getImageArrayList() {
        ArrayList<ImageNews> images = null;
        // Only a non-empty string is parsed. The TypeToken keeps the ArrayList<ImageNews> element
        // type that erasure would otherwise drop, and malformed JSON lets Gson's
        // JsonSyntaxException propagate, because nothing here catches it.
        if (image_array != null && !image_array.equals(""))
            images = GsonSingleton.getInstance().fromJson(image_array, new TypeToken<ArrayList<ImageNews>>(){}.getType());
        // Gson returns null for the literal JSON null, so that case and the empty case both give a
        // new empty list; each call builds a fresh list, so edits to it never reach image_array.
        return images != null ? images : new ArrayList<ImageNews>();
    }
}
