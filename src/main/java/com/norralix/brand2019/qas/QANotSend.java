/*
 * Holds one queued user question as a plain mutable bean: fields are set one by one after the
 * no-argument constructor and read back through getters, with no checks on any value.
 */
package com.norralix.brand2019.qas;

/**
 * A question the user asked, queued in qaNotSend until the server accepts it (send 1).
 */
public class QANotSend {

    private int id;
    /**
     * name and question start as empty strings, so their getters return null only after a setter
     * is given null.
     */
    private String name = "";
    private String question = "";
    private int anonymous;
    private int screen;
    private int send;

    public QANotSend() {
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

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public int getAnonymous() {
        return anonymous;
    }

    public void setAnonymous(int anonymous) {
        this.anonymous = anonymous;
    }

    public int getScreen() {
        return screen;
    }

    public void setScreen(int screen) {
        this.screen = screen;
    }

    public int getSend() {
        return send;
    }

    public void setSend(int send) {
        this.send = send;
    }
}
