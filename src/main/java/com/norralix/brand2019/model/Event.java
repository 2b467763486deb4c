/*
 * Holds one event as plain fields and converts it to and from an Android Parcel. writeToParcel
 * writes all 18 fields in a fixed order, and the Parcel constructor, reached through CREATOR,
 * reads them back in that same order, so the two lists must change together. Every field starts at
 * 0 or an empty string, and the seven-argument constructor fills only the list-row fields, leaving
 * the rest at those defaults.
 */
package com.norralix.brand2019.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An event of the multi-event group (table Event). A list row with isSeparator 1 is a section title
 * (its name); isElevated marks the last event of a group. categories holds the group category ids
 * as "3,7,". Parcelable, as event lists travel in extras and fragment arguments.
 */
public class Event implements Parcelable {
    private int id = 0;
    private String name = "";
    private String logo = "";
    /**
     * Dates are kept as text exactly as given; nothing here parses or compares them.
     */
    private String date_start = "";
    private String date_end = "";
    private String ubicacion = "";
    private int joined = 0;
    private int event_code = 0;
    private String access_code = "";
    private int perms_access_code = 0;
    private String main_image = "";
    private int eb_type = 0;
    private String background = "";
    private String forceUpdate = "";
    private int hub = 0;
    private String categories = "";
    /**
     * Has a getter but no setter, so after construction it changes only by building a new Event,
     * through the seven-argument constructor or a parcel.
     */
    private int isSeparator = 0;
    private int isElevated = 0;

    /**
     * Leaves all 18 fields at their defaults, for callers that fill an event through the setters.
     */
    public Event() {
    }

    /** A row of the event list; isSeparator 1 makes it a section title showing name. */
    public Event(int id, String name, String logo, String date_start, String date_end, int isSeparator, int isElevated) {
        // Only these seven fields are set; ubicacion, joined, hub, categories and the rest keep 0
        // or empty. For example, Event(5, "Day 1", "", "", "", 1, 0) is a section title whose
        // getHub returns 0.
        this.id = id;
        this.name = name;
        this.logo = logo;
        this.date_start = date_start;
        this.date_end = date_end;
        this.isSeparator = isSeparator;
        this.isElevated = isElevated;
    }

    /**
     * Reads one readInt or readString per field, in exactly the order writeToParcel writes them.
     * Parcel data carries no names, so swapping two writes, say name and logo, would silently load
     * each into the other. A String written as null comes back null, not empty.
     */
    protected Event(Parcel in) {
        id = in.readInt();
        name = in.readString();
        logo = in.readString();
        date_start = in.readString();
        date_end = in.readString();
        ubicacion = in.readString();
        joined = in.readInt();
        event_code = in.readInt();
        access_code = in.readString();
        perms_access_code = in.readInt();
        main_image = in.readString();
        eb_type = in.readInt();
        background = in.readString();
        forceUpdate = in.readString();
        hub = in.readInt();
        categories = in.readString();
        isSeparator = in.readInt();
        isElevated = in.readInt();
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

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getDate_start() {
        return date_start;
    }

    public void setDate_start(String date_start) {
        this.date_start = date_start;
    }

    public String getDate_end() {
        return date_end;
    }

    public void setDate_end(String date_end) {
        this.date_end = date_end;
    }

    public String getUbicacion() {
        return ubicacion;
    }

    public void setUbicacion(String ubicacion) {
        this.ubicacion = ubicacion;
    }

    public int getJoined() {
        return joined;
    }

    public void setJoined(int joined) {
        this.joined = joined;
    }

    public int getEvent_code() {
        return event_code;
    }

    public void setEvent_code(int event_code) {
        this.event_code = event_code;
    }

    public String getAccess_code() {
        return access_code;
    }

    public void setAccess_code(String access_code) {
        this.access_code = access_code;
    }

    public int getPerms_access_code() {
        return perms_access_code;
    }

    public void setPerms_access_code(int perms_access_code) {
        this.perms_access_code = perms_access_code;
    }

    public String getMain_image() {
        return main_image;
    }

    public void setMain_image(String main_image) {
        this.main_image = main_image;
    }

    public int getEb_type() {
        return eb_type;
    }

    public void setEb_type(int eb_type) {
        this.eb_type = eb_type;
    }

    public String getBackground() {
        return background;
    }

    public void setBackground(String background) {
        this.background = background;
    }

    public String getForceUpdate() {
        return forceUpdate;
    }

    public void setForceUpdate(String forceUpdate) {
        this.forceUpdate = forceUpdate;
    }

    public int getHub() {
        return hub;
    }

    public void setHub(int hub) {
        this.hub = hub;
    }

    public String getCategories() {
        return categories;
    }

    public void setCategories(String categories) {
        this.categories = categories;
    }

    public int getIsSeparator() {
        return isSeparator;
    }

    public int getIsElevated() {
        return isElevated;
    }

    public void setIsElevated(int isElevated) {
        this.isElevated = isElevated;
    }

    @Override
    public int describeContents() {
        // 0 tells Android the parcel holds no file descriptors, which fits since every field is an
        // int or String.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order below is the layout the Parcel constructor reads back; a new field must be
        // added at the same place in both.
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(logo);
        dest.writeString(date_start);
        dest.writeString(date_end);
        dest.writeString(ubicacion);
        dest.writeInt(joined);
        dest.writeInt(event_code);
        dest.writeString(access_code);
        dest.writeInt(perms_access_code);
        dest.writeString(main_image);
        dest.writeInt(eb_type);
        dest.writeString(background);
        dest.writeString(forceUpdate);
        dest.writeInt(hub);
        dest.writeString(categories);
        dest.writeInt(isSeparator);
        dest.writeInt(isElevated);
    }

    /**
     * Android looks this field up by the exact name CREATOR, public and static, to rebuild Events
     * from a parcel; without it, reading an Event back fails.
     */
    public static final Creator<Event> CREATOR = new Creator<Event>() {
        @Override
        public Event createFromParcel(Parcel in) {
            return new Event(in);
        }

        @Override
        public Event[] newArray(int size) {
            // Lets the framework allocate typed arrays when a list of Events is read back. Its
            // slots start null and are filled by createFromParcel.
            return new Event[size];
        }
    };
}
