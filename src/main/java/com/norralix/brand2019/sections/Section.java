package com.norralix.brand2019.sections;

/**
 * A section of content pages (row of the section table).
 */
public class Section {

    private int id;
    private String title = "";
    private String desc = "";

    public Section() {
    }

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }

    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }

    public String getDesc() { return desc; }
    public void setDesc(String desc) { this.desc = desc; }
}
