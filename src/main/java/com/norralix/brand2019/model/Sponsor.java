/*
 * Record of one sponsor, built either empty for setters or from one item of the sponsor list
 * together with that item's position. The constructor copies every JSON field except favorite. It
 * takes sort from the given index instead of the JSON, so sort records whatever position the
 * caller passes. getFavorite(Context) works out the favourite state from the comma-separated ids
 * in PreferencesFavs on each call and never writes the favorite field.
 */
package com.norralix.brand2019.model;

import android.content.Context;
import com.norralix.brand2019.favorites.PreferencesFavs;

import java.io.Serializable;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A sponsor of the event (table sponsor), shown under its category; exhibitor is the id of its
 * exhibitor, 0 if none.
 */
public class Sponsor implements Serializable {
    /**
     * id is the key that favourites are stored under, so getFavorite(Context) depends on it.
     */
    private int id = 0;
    private String name = "";
    private String web = "";
    private String phone = "";
    private String mail = "";
    private String linkedin = "";
    private String twitter = "";
    private String facebook = "";
    private String instagram = "";
    private String youtube = "";
    private int hidden = 0;
    private int category = 0;
    private String logo = "";
    private int sort = 0;
    private String description = "";
    private int favorite = 0;
    private int exhibitor = 0;

    public Sponsor() {
    }

    /** From an item of sponsor_get_all; index is its position there, kept as the sort. */
    public Sponsor(JSONObject item, int index) throws JSONException {
        id = item.getInt("id");
        name = item.getString("name");
        web = item.getString("web");
        phone = item.getString("phone");
        mail = item.getString("mail");
        linkedin = item.getString("linkedin");
        twitter = item.getString("twitter");
        facebook = item.getString("facebook");
        instagram = item.getString("instagram");
        youtube = item.getString("youtube");
        // hidden and category are read as ints and stored without checks; nothing in this class
        // filters on hidden.
        hidden = item.getInt("hidden");
        category = item.getInt("category");
        logo = item.getString("logo");
        sort = index;
        description = item.getString("description");
        // exhibitor is read last; a missing key here still discards the whole item, because the
        // exception leaves the constructor before any object is returned.
        exhibitor = item.getInt("exhibitor");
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

    public String getWeb() {
        return web;
    }

    public void setWeb(String web) {
        this.web = web;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getMail() {
        return mail;
    }

    public void setMail(String mail) {
        this.mail = mail;
    }

    public String getLinkedin() {
        return linkedin;
    }

    public void setLinkedin(String linkedin) {
        this.linkedin = linkedin;
    }

    public String getTwitter() {
        return twitter;
    }

    public void setTwitter(String twitter) {
        this.twitter = twitter;
    }

    public String getFacebook() {
        return facebook;
    }

    public void setFacebook(String facebook) {
        this.facebook = facebook;
    }

    public String getInstagram() {
        return instagram;
    }

    public void setInstagram(String instagram) {
        this.instagram = instagram;
    }

    public String getYoutube() {
        return youtube;
    }

    public void setYoutube(String youtube) {
        this.youtube = youtube;
    }

    public int getHidden() {
        return hidden;
    }

    public void setHidden(int hidden) {
        this.hidden = hidden;
    }

    public int getCategory() {
        return category;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Returns the stored field, which starts at 0 and changes only through setFavorite; it is not
     * the preference-derived value.
     */
    public int getFavorite() {
        return favorite;
    }

    public void setFavorite(int favorite) {
        this.favorite = favorite;
    }

    public int getExhibitor() {
        return exhibitor;
    }

    public void setExhibitor(int exhibitor) {
        this.exhibitor = exhibitor;
    }

    /** 1 when the id is in the favourite sponsors preference, else 0. */
    public int getFavorite(Context context) {
        // Whole-token match on the comma split: with "5,15" stored, id 15 gives 1 and id 1 gives
        // 0. An empty preference becomes one empty token and matches no id, and a space around an
        // id stops it matching.
        return Arrays.asList(PreferencesFavs.getFavsponsors(context).split(",")).contains(String.valueOf(id)) ? 1 : 0;
    }
}
