/*
 * Holds one board as plain fields with getters and setters, and does no parsing or checking of its
 * own. Every field starts at 0 or an empty string, so a Board built with the no-arg constructor
 * and only partly filled still returns no nulls. Flags are ints rather than booleans, so callers
 * test them against 1. Because it is Serializable and has only int and String fields, a Board can
 * go whole through Java serialization.
 */
package com.norralix.brand2019.model;

import java.io.Serializable;

/**
 * A board (chat channel) of the event (table board). in_session is 1 for a session's own channel;
 * unableChat 1 means only reading; users holds the member ids as text.
 */
public class Board implements Serializable {
    private int id = 0;
    private String name = "";
    private String color = "";
    /**
     * Named privateBoard because private is a reserved word in Java; callers reach it only through
     * getPrivate and setPrivate.
     */
    private int privateBoard = 0;
    private int readed = 0;
    private String desc = "";
    private int unableChat = 0;
    private int n_messages = 0;
    private int n_users = 0;
    private String image = "";
    private String icon = "";
    private String userImage1 = "";
    private String userImage2 = "";
    private int n_news = 0;
    /**
     * Kept as one unparsed string; splitting it into ids is left to whoever reads it.
     */
    private String users = "";
    private int order = 0;
    private int chat_images = 0;
    private int chat_pdf = 0;
    private int in_session = 0;

    /**
     * Leaves every field at its default. Callers fill it through the setters in any order, since
     * no field depends on another.
     */
    public Board() {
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

    /**
     * Setters store the value as given with no check. Passing null replaces the empty default, and
     * getName then returns null; the same holds for every String setter here.
     */
    public void setName(String name) {
        this.name = name;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public int getPrivate() {
        return privateBoard;
    }

    public void setPrivate(int privateBoard) {
        this.privateBoard = privateBoard;
    }

    public int getReaded() {
        return readed;
    }

    public void setReaded(int readed) {
        this.readed = readed;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public int getUnableChat() {
        return unableChat;
    }

    public void setUnableChat(int unableChat) {
        this.unableChat = unableChat;
    }

    public int getN_messages() {
        return n_messages;
    }

    public void setN_messages(int n_messages) {
        this.n_messages = n_messages;
    }

    public int getN_users() {
        return n_users;
    }

    public void setN_users(int n_users) {
        this.n_users = n_users;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getUserImage1() {
        return userImage1;
    }

    public void setUserImage1(String userImage1) {
        this.userImage1 = userImage1;
    }

    public String getUserImage2() {
        return userImage2;
    }

    public void setUserImage2(String userImage2) {
        this.userImage2 = userImage2;
    }

    public int getN_news() {
        return n_news;
    }

    public void setN_news(int n_news) {
        this.n_news = n_news;
    }

    public String getUsers() {
        return users;
    }

    public void setUsers(String users) {
        this.users = users;
    }

    /**
     * Nothing here sorts by order or compares boards; the value is only carried for callers that
     * do.
     */
    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public int getChat_images() {
        return chat_images;
    }

    public void setChat_images(int chat_images) {
        this.chat_images = chat_images;
    }

    public int getChat_pdf() {
        return chat_pdf;
    }

    public void setChat_pdf(int chat_pdf) {
        this.chat_pdf = chat_pdf;
    }

    public int getIn_session() {
        return in_session;
    }

    public void setIn_session(int in_session) {
        this.in_session = in_session;
    }
}
