/*
 * Plain data holder for one agenda room: an id, name, capacity, streaming content, image, display
 * order and a live-session flag. It is Serializable, so whole instances can be passed where Java
 * serialization is accepted. The static strings name the SQLite table and columns that the DAO
 * reads and writes.
 */
package com.norralix.brand2019.agendaRooms;

import java.io.Serializable;

public class AgendaRoom implements Serializable {
    /**
     * The DAO builds its SQL and ContentValues from these constants, so renaming one changes the
     * table layout it expects.
     */
    public static final String TABLE_NAME = "AgendaRoom";
    public static final String COLUMN_ID = "id_room";
    public static final String COLUMN_NAME = "name";
    public static final String COLUMN_CAPACITY = "capacity";
    public static final String COLUMN_STREAMING_CONTENT = "streaming_content";
    public static final String COLUMN_IMAGE = "image";
    /**
     * The column is named order_room even though the Java field is called order.
     */
    public static final String COLUMN_ORDER = "order_room";

    private int id_room = 0;
    private String name = "";
    private int capacity = 0;
    private String streaming_content = "";
    private String image = "";
    private int order = 0;
    /**
     * No column constant exists for this field, so rows read back from the table keep the default
     * 0 here.
     */
    private int live_session = 0;

    public int getLive_session() {
        return live_session;
    }

    public void setLive_session(int live_session) {
        this.live_session = live_session;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public int getId_room() {
        return id_room;
    }

    public void setId_room(int id_room) {
        this.id_room = id_room;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getCapacity() {
        return capacity;
    }

    public void setCapacity(int capacity) {
        this.capacity = capacity;
    }

    public String getStreaming_content() {
        return streaming_content;
    }

    public void setStreaming_content(String streaming_content) {
        this.streaming_content = streaming_content;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }
}
