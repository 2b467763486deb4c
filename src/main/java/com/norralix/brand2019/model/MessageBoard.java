/*
 * Plain record of one board message, plus an in-memory list of its replies, so a thread can be
 * held as a parent with children. Identity is by id alone: equals and hashCode both use it, so
 * list operations find a message even when another instance with the same id carries different
 * content. Serialization covers the reply list too, since ArrayList is Serializable.
 */
package com.norralix.brand2019.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A message of a board/channel (table messageBoard); reply_of is the id of the message answered, 0 if none.
 */
public class MessageBoard implements Serializable {
    private int id = 0;
    private int id_board = 0;
    private int user = 0;
    private String message = "";
    private String date = "";
    private int readed = 0;
    /**
     * reply_of only holds a parent id; nothing here links it to boardsReply or checks that the two
     * agree.
     */
    private int reply_of = 0;
    private int times_liked = 0;
    private int liked = 0;
    private int type = 0;
    private String file = "";
    private String thumb = "";
    private String format = "";
    private int added = 0;
    /** Replies to this message, newest first; filled by the board screen. */
    private ArrayList<MessageBoard> boardsReply = new ArrayList<>();

    public MessageBoard() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getId_board() {
        return id_board;
    }

    public void setId_board(int id_board) {
        this.id_board = id_board;
    }

    public int getUser() {
        return user;
    }

    public void setUser(int user) {
        this.user = user;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public int getReaded() {
        return readed;
    }

    public void setReaded(int readed) {
        this.readed = readed;
    }

    public int getReply_of() {
        return reply_of;
    }

    public void setReply_of(int reply_of) {
        this.reply_of = reply_of;
    }

    public int getTimes_liked() {
        return times_liked;
    }

    public void setTimes_liked(int times_liked) {
        this.times_liked = times_liked;
    }

    public int getLiked() {
        return liked;
    }

    public void setLiked(int liked) {
        this.liked = liked;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getFile() {
        return file;
    }

    public void setFile(String file) {
        this.file = file;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public String getFormat() {
        return format;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public int getAdded() {
        return added;
    }

    public void setAdded(int added) {
        this.added = added;
    }

    /**
     * Returns the live list, not a copy, and there is no setter, so replies are added or removed
     * through this reference.
     */
    public ArrayList<MessageBoard> getBoardsReply() {
        return boardsReply;
    }

    /** Two messages are equal when their ids match; list lookups and removals rely on this. */
    @Override
    public boolean equals(Object obj) {
        // instanceof lets subclass instances compare equal too and gives false for null; two
        // messages that both still hold the default id 0 compare equal.
        return obj instanceof MessageBoard && ((MessageBoard) obj).id == id;
    }

    @Override
    public int hashCode() {
        // Returning the id keeps hashCode consistent with equals, as HashMap and HashSet require;
        // a later setId on an element already in such a set leaves it filed under its old hash.
        return id;
    }
}
