package com.norralix.brand2019.documents.folder;

/**
 * A folder of event documents, stored in the event database's docFolders table. Documents point
 * to it through their folder id.
 */
public class DocumentFolder {
    private int id = 0;
    private String name = "";
    private int order = 0;
    private int event = 0;

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public int getOrder() { return order; }
    public void setOrder(int order) { this.order = order; }
    public int getEvent() { return event; }
    public void setEvent(int event) { this.event = event; }
}
