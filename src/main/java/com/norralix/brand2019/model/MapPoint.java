/*
 * Value holder for one map point's name, address and coordinates. The four-argument constructor
 * fills every field at once, while the empty one leaves empty strings and 0,0 for later setters.
 */
package com.norralix.brand2019.model;

import java.io.Serializable;

/**
 * A point of the event map: name, address and position.
 */
public class MapPoint implements Serializable {
    private String name = "";
    private String address = "";
    private double lat = 0;
    private double lng = 0;

    public MapPoint() {
    }

    /**
     * Arguments go straight into the fields with no checks, so null names or out-of-range latitude
     * and longitude are kept exactly as passed.
     */
    public MapPoint(String name, String address, double lat, double lng) {
        this.name = name;
        this.address = address;
        this.lat = lat;
        this.lng = lng;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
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
}
