/*
 * A plain bean for one scanned lead: the attendee id with name, last name, position, company and
 * image address. A lead built without calling the setters gives "" rather than null for each
 * string.
 */
package com.norralix.brand2019.Leads;

/**
 * An attendee whose badge was scanned as a lead (row of the Lead table).
 */
public class Lead {

    /**
     * The attendee id; MapLeadsFragment looks the lead up in the local attendee table by it.
     */
    private int id;
    private String name = "";
    private String last_name = "";
    private String position = "";
    private String company = "";
    private String img = "";

    public Lead() {
    }

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }

    public String getLast_name() { return last_name; }
    public void setLast_name(String last_name) { this.last_name = last_name; }

    public String getPosition() { return position; }
    public void setPosition(String position) { this.position = position; }

    public String getCompany() { return company; }
    public void setCompany(String company) { this.company = company; }

    public String getImg() { return img; }
    public void setImg(String img) { this.img = img; }
}
