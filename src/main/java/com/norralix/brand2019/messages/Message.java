/*
 * Holds one chat message and names the columns of the "messages" SQLite table. The COLUMN_
 * constants and getTableName give the table layout, while the fields carry a row's values through
 * plain getters and setters. It is Serializable, so a message can be put in an Intent or Bundle.
 */
package com.norralix.brand2019.messages;

import android.content.Context;

import com.norralix.brand2019.api.ParseLocalTime;

import java.io.Serializable;

public class Message implements Serializable {

    public static final String TABLE_NAME = "messages";

    /**
     * Column names for the "messages" table; each one matches the field of the same name below.
     */
    public static final String COLUMN_ID = "id";
    public static final String COLUMN_ID_EVENT = "id_event";
    public static final String COLUMN_SENDER = "sender";
    public static final String COLUMN_READED = "readed";
    public static final String COLUMN_MESSAGE = "message";
    public static final String COLUMN_DATE = "date";
    public static final String COLUMN_CHAT_TO = "chat_to";
    public static final String COLUMN_FILE = "file";
    public static final String COLUMN_REF = "ref";
    public static final String COLUMN_SEND = "send";
    public static final String COLUMN_TYPE = "type";
    public static final String COLUMN_UTC = "utc";

    public static final String COLUMN_USER_CHAT = "user_chat";

    private int id;
    private int id_event;
    private int chat_to;
    /**
     * Strings start empty rather than null, so unset text fields read back as empty.
     */
    private String sender = "";
    private int readed;
    private String message= "";
    private String date= "";

    private String file = "";

    /**
     * ref starts at 0, send at 1 and user_chat at 0 unless a setter changes them.
     */
    private int ref = 0;
    private int send = 1;
    private int user_chat = 0;

    private int type;
    private int utc;



    public int getUser_chat() {
        return user_chat;
    }

    public void setUser_chat(int user_chat) {
        this.user_chat = user_chat;
    }

    public int getRef() {
        return ref;
    }

    public void setRef(int ref) {
        this.ref = ref;
    }

    public int getSend() {
        return send;
    }

    public void setSend(int send) {
        this.send = send;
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

    public int getUtc() {
        return utc;
    }

    public void setUtc(int utc) {
        this.utc = utc;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getChat_to() {
        return chat_to;
    }

    public void setChat_to(int chat_to) {
        this.chat_to = chat_to;
    }

    public String getSender() {
        return sender;
    }

    public void setSender(String sender) {this.sender = sender;    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getReaded() {
        return readed;
    }

    public void setReaded(int readed) {
        this.readed = readed;
    }

    /**
     * Equality uses only id, so two messages with the same id count as equal even if their text or
     * date differ.
     */
    @Override
    public boolean equals(Object o) {
        return o != null && (o instanceof Message) && this.id == (((Message) o).id);
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    /**
     * Converts the stored date string to local time through ParseLocalTime.changeDateToLocal2,
     * using the given context.
     */
    public String getDateLocal(Context context) {
        return ParseLocalTime.changeDateToLocal2(context, getDate());
    }

    public static String getTableName() {
        return TABLE_NAME;
    }

    /**
     * Shows only chat_to, sender and ref, not the message text.
     */
    @Override
    public String toString() {
        return "Message{" +
                "chat_to=" + chat_to +
                ", sender='" + sender + '\'' +
                ", ref=" + ref +
                '}';
    }
}
