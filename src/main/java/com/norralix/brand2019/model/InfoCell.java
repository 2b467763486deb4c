package com.norralix.brand2019.model;

/**
 * A row of the event info screen (dates, hours, address...); a row with a position (lat/lng) opens
 * the map. type tells how the row is drawn.
 */
public class InfoCell {
    private int id = 0;
    private String title = "";
    private String value = "";
    private double lat = 0;
    private double lng = 0;
    private int selected = 0;
    private int type = 0;

    public InfoCell() {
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

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public int getSelected() {
        return selected;
    }

    public void setSelected(int selected) {
        this.selected = selected;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
