/*
 * Describes a message kept in the "messages_not_send" SQLite table, whose column constants and
 * fields match those of Message minus id, id_event and user_chat. It has only getters and setters;
 * unlike Message it is not Serializable and keeps Object's identity equality.
 */
package com.norralix.brand2019.messages;

public class MessageNotSend {

    public static final String TABLE_NAME = "messages_not_send";

    /**
     * No column for id, id_event or user_chat is declared here.
     */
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

    private int chat_to;
    private String sender = "";
    private int readed;
    private String message= "";
    private String date= "";

    private String file = "";

    /**
     * Same defaults as Message: ref 0, send 1 and empty text fields.
     */
    private int ref = 0;
    private int send = 1;

    private int type;
    private int utc;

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

    public static String getTableName() {
        return TABLE_NAME;
    }

    /**
     * Unlike Message.toString, this includes the message text.
     */
    @Override
    public String toString() {
        return "MessageNotSend{" +
                "chat_to=" + chat_to +
                ", sender='" + sender + '\'' +
                ", message='" + message + '\'' +
                ", ref=" + ref +
                '}';
    }
}
