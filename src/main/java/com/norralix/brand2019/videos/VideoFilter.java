package com.norralix.brand2019.videos;

/**
 * One choice of a filter row: its label and the value it stands for.
 */
public class VideoFilter {

    private String name;
    private int type;

    public VideoFilter(String name, int type) {
        this.name = name;
        this.type = type;
    }

    public String getName() { return name; }

    public int getType() { return type; }
}
