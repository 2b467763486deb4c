package com.norralix.brand2019.model;

/**
 * A social network link shown on the social networks screen: its url, icon (drawable id) and name.
 */
public class SocialNetwork {
    private String url = "";
    private int icon = 0;
    private String name = "";

    public SocialNetwork(String url, int icon, String name) {
        this.url = url;
        this.icon = icon;
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public int getIcon() {
        return icon;
    }

    public String getName() {
        return name;
    }
}
