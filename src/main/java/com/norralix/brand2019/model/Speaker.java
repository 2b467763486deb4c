/*
 * Record of one speaker, built either empty for setters or straight from a JSON object of the
 * speaker list call. The favourite state exists twice. One is the favorite field, which the JSON
 * constructor leaves at 0 and only setFavorite changes. The other is getFavorite(Context), which
 * works out 0 or 1 from the comma-separated id list in PreferencesFavs on each call. The two are
 * independent, and the Context version never writes the field.
 */
package com.norralix.brand2019.model;

import android.content.Context;
import com.norralix.brand2019.favorites.PreferencesFavs;

import java.io.Serializable;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A speaker of the event (table speaker); user is the id of the speaker's attendee, 0 if none.
 */
public class Speaker implements Serializable {
    /**
     * id is the key that favourites are stored under, so changing it changes what
     * getFavorite(Context) reports.
     */
    private int id = 0;
    private String name = "";
    private String lastname = "";
    private String company = "";
    private String position = "";
    private String email = "";
    private String web = "";
    private String city = "";
    private String country = "";
    private String description = "";
    private String linkedin = "";
    private String twitter = "";
    private String facebook = "";
    private String instagram = "";
    private int sort = 0;
    private String image = "";
    private int user = 0;
    private int favorite = 0;

    public Speaker() {
    }

    /** From an item of e_speaker_get_event. */
    public Speaker(JSONObject item) throws JSONException {
        id = item.getInt("id");
        name = item.getString("name");
        lastname = item.getString("lastname");
        company = item.getString("company");
        position = item.getString("position");
        email = item.getString("email");
        web = item.getString("web");
        city = item.getString("city");
        country = item.getString("country");
        description = item.getString("description");
        linkedin = item.getString("linkedin");
        twitter = item.getString("twitter");
        facebook = item.getString("facebook");
        instagram = item.getString("instagram");
        // sort comes from the JSON here, unlike Sponsor, whose constructor takes it from the list
        // index.
        sort = item.getInt("sort");
        image = item.getString("image");
        user = item.getInt("user");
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

    public String getLastname() {
        return lastname;
    }

    public void setLastname(String lastname) {
        this.lastname = lastname;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getWeb() {
        return web;
    }

    public void setWeb(String web) {
        this.web = web;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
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

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public int getUser() {
        return user;
    }

    public void setUser(int user) {
        this.user = user;
    }

    /**
     * Returns the stored field, not the preference state; use the Context overload to get the
     * saved favourite.
     */
    public int getFavorite() {
        return favorite;
    }

    public void setFavorite(int favorite) {
        this.favorite = favorite;
    }

    /** 1 when the id is in the favourite speakers preference, else 0. */
    public int getFavorite(Context context) {
        // Splits the stored list on commas and compares whole tokens with the id as text. Example:
        // with the list "3,12,40", id 12 gives 1, while id 1 gives 0 because "1" never equals
        // "12". An empty list splits into one empty token and matches nothing, and a token with a
        // space such as " 12" does not match.
        return Arrays.asList(PreferencesFavs.getFavSpeakers(context).split(",")).contains(String.valueOf(id)) ? 1 : 0;
    }
}
