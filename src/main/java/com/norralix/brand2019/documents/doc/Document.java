package com.norralix.brand2019.documents.doc;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * A document of the event: a Room row of norralix_my_documents, also decoded with Gson from the
 * documents text of exhibitors and products. folder 0 means no folder, session 0 no session, my 1
 * one of the user's own documents.
 */
@Entity(tableName = "norralix_my_documents")
public class Document {
    @PrimaryKey
    private int id = 0;
    private int event = 0;
    private String name = "";
    private String desc = "";
    private String file = "";
    private String format = "";
    private int session = 0;
    private int folder = 0;
    private int my = 0;
    private int order = 0;

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public int getEvent() { return event; }
    public void setEvent(int event) { this.event = event; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getDesc() { return desc; }
    public void setDesc(String desc) { this.desc = desc; }
    public String getFile() { return file; }
    public void setFile(String file) { this.file = file; }
    public String getFormat() { return format; }
    public void setFormat(String format) { this.format = format; }
    public int getSession() { return session; }
    public void setSession(int session) { this.session = session; }
    public int getFolder() { return folder; }
    public void setFolder(int folder) { this.folder = folder; }
    public int getMy() { return my; }
    public void setMy(int my) { this.my = my; }
    public int getOrder() { return order; }
    public void setOrder(int order) { this.order = order; }
}
