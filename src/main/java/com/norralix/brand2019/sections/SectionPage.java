/*
 * Plain serializable bean for one section page, so it can travel in a Bundle or intent, as
 * MapSectionMenuFragment passes it.
 */
package com.norralix.brand2019.sections;

import java.io.Serializable;

/**
 * A page of a section (row of section_page). type 0 is shown in the app from body (HTML), 1 opens
 * url, 2 opens file.
 */
public class SectionPage implements Serializable {

    private int id;
    /**
     * The string fields start empty, so their getters return null only if a setter was given null.
     */
    private String title = "";
    private String body = "";
    private int type;
    private String url = "";
    private String file = "";
    private int section;

    public SectionPage() {
    }

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }

    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }

    public String getBody() { return body; }
    public void setBody(String body) { this.body = body; }

    public int getType() { return type; }
    public void setType(int type) { this.type = type; }

    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }

    public String getFile() { return file; }
    public void setFile(String file) { this.file = file; }

    public int getSection() { return section; }
    public void setSection(int section) { this.section = section; }
}
