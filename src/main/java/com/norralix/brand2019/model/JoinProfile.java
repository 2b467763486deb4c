package com.norralix.brand2019.model;

import java.io.Serializable;

/**
 * A dynamic field shown on an attendee's profile: its title, the attendee's text and, for links
 * and files, the link. ref is the field's ref (web, linkedin...), type its field type (10 = file).
 */
public class JoinProfile implements Serializable {
    private String title = "";
    private String text = "";
    private String ref = "";
    private int type = 0;
    private String link = "";

    public JoinProfile() {
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getRef() {
        return ref;
    }

    public void setRef(String ref) {
        this.ref = ref;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }
}
