/*
 * Holds one menu entry as plain fields with unchecked getters and setters, every field starting at
 * 0 or an empty string. Unlike the other models it does not implement Serializable, so passing one
 * through Java serialization throws NotSerializableException.
 */
package com.norralix.brand2019.model;

/**
 * A server-defined menu entry (table MenuDynamic); icon is a drawable resource id.
 */
public class DynamicMenu {
    private int id = 0;
    private String name = "";
    /**
     * Kept as an int, while Board keeps its icon as a String, so a value from one cannot be passed
     * to the other's setter.
     */
    private int icon = 0;
    private String url = "";
    private int id_nav = 0;
    private int id_page = 0;
    private String content = "";

    public DynamicMenu() {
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

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getId_nav() {
        return id_nav;
    }

    public void setId_nav(int id_nav) {
        this.id_nav = id_nav;
    }

    public int getId_page() {
        return id_page;
    }

    public void setId_page(int id_page) {
        this.id_page = id_page;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
