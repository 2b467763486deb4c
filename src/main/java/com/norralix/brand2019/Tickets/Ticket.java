package com.norralix.brand2019.Tickets;

/**
 * A support ticket of the user (row of the Ticket table). state is 0 while open and 1 once the
 * organizers close it; rate is the user's rating of the answer, 0 when not rated.
 */
public class Ticket {

    private int id;
    private String subject = "";
    private String message = "";
    private String date = "";
    private int state;
    private int rate;

    public Ticket() {
    }

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }

    public String getSubject() { return subject; }
    public void setSubject(String subject) { this.subject = subject; }

    public String getMessage() { return message; }
    public void setMessage(String message) { this.message = message; }

    public String getDate() { return date; }
    public void setDate(String date) { this.date = date; }

    public int getState() { return state; }
    public void setState(int state) { this.state = state; }

    public int getRate() { return rate; }
    public void setRate(int rate) { this.rate = rate; }
}
