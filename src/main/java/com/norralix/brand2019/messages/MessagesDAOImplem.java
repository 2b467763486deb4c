/*
 * Stores chat messages in the local SQLite table messages and reads them back as Message objects.
 * Every query method runs raw SQL, walks the cursor from first to last row, turns each row into a
 * Message through parseMessage and closes the cursor before returning, so a query with no matches
 * yields an empty list. Writes go through the writable database: insert maps each Message field to
 * the column of the same name, while the two delete methods remove either all rows or those
 * sharing one ref.
 */
package com.norralix.brand2019.messages;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norralix.brand2019.dao.GenericDAO;
import com.norralix.brand2019.sqlite.EventDatabase;

import java.util.ArrayList;

public class MessagesDAOImplem implements GenericDAO<Message> {

    @Override
    public ArrayList<Message> select(EventDatabase eventDatabase) {
        SQLiteDatabase database = eventDatabase.getReadableDatabase();
        ArrayList<Message> messages = new ArrayList<>();

        // Rows come back in ascending order of the date column as stored.
        Cursor cursor = database.rawQuery("SELECT * FROM messages ORDER BY date", null);

        // moveToFirst is false when no row matched, which skips the do-while that would otherwise
        // try to parse a row that is not there.
        if (cursor.moveToFirst()) {
            do {
                messages.add(parseMessage(cursor));
            } while (cursor.moveToNext());
        }

        cursor.close();

        return messages;
    }

    @Override
    public boolean insert(Message message, EventDatabase eventDatabase) {
        // Returns false only when no writable database is obtained; otherwise it returns true once
        // the write is issued.
        if (eventDatabase.getWritableDatabase() != null) {
            SQLiteDatabase database = eventDatabase.getWritableDatabase();

            ContentValues values = new ContentValues();
            values.put("id", message.getId());
            values.put("chat_to", message.getChat_to());
            values.put("sender", message.getSender());
            values.put("message", message.getMessage());
            values.put("date", message.getDate());
            values.put("readed", message.getReaded());
            values.put("utc", message.getUtc());
            values.put("type", message.getType());
            values.put("file", message.getFile());
            values.put("ref", message.getRef());
            values.put("send", message.getSend());
            values.put("user_chat", message.getUser_chat());

            // replace inserts the row or, when its values hit a uniqueness constraint, removes the
            // conflicting row and writes this one, so storing the same message again overwrites
            // instead of failing.
            database.replace("messages", null, values);

            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean delete(EventDatabase eventDatabase) {
        if (eventDatabase.getWritableDatabase() != null) {
            SQLiteDatabase database = eventDatabase.getWritableDatabase();
            String sql = "DELETE FROM messages";
            database.execSQL(sql);

            return true;
        } else {
            return false;
        }
    }

    /**
     * Removes every row with this ref, which may be several, and returns true whether or not any
     * matched.
     */
    public boolean deleteMessage(int ref, EventDatabase eventDatabase) {
        if (eventDatabase.getWritableDatabase() != null) {
            SQLiteDatabase database = eventDatabase.getWritableDatabase();
            String sql = "DELETE FROM messages WHERE ref = " + ref;
            database.execSQL(sql);

            return true;
        } else {
            return false;
        }
    }

    public ArrayList<Message> messageNotSend(EventDatabase eventDatabase) {
        SQLiteDatabase database = eventDatabase.getReadableDatabase();
        ArrayList<Message> messages = new ArrayList<>();

        // No ORDER BY here, so rows arrive in whatever order SQLite returns them.
        Cursor cursor = database.rawQuery("SELECT * FROM messages WHERE send = 0", null);

        if (cursor.moveToFirst()) {
            do {
                messages.add(parseMessage(cursor));
            } while (cursor.moveToNext());
        }

        cursor.close();

        return messages;
    }

    public ArrayList<Message> selectAll(EventDatabase eventDatabase, int user) {
        SQLiteDatabase database = eventDatabase.getReadableDatabase();
        // All messages of one user_chat, newest date first.
        String query = "SELECT * FROM messages WHERE user_chat = " + user + " ORDER BY date DESC";
        ArrayList<Message> messages = new ArrayList<>();

        Cursor cursor = database.rawQuery(query, null);

        if (cursor.moveToFirst()) {
            do {
                messages.add(parseMessage(cursor));
            } while (cursor.moveToNext());
        }

        cursor.close();

        return messages;
    }

    public ArrayList<Message> selectNotReaded(EventDatabase eventDatabase, int my_user, int chat_to) {
        SQLiteDatabase database = eventDatabase.getReadableDatabase();
        // Unread rows (readed = 0) for one user_chat and one chat_to, newest first;
        // selectAllNotReaded below is the same query without the chat_to filter.
        String query = "SELECT * FROM messages WHERE user_chat = " + my_user + " AND chat_to = " + chat_to + " AND readed = 0 ORDER BY date DESC";
        ArrayList<Message> messages = new ArrayList<>();

        Cursor cursor = database.rawQuery(query, null);

        if (cursor.moveToFirst()) {
            do {
                messages.add(parseMessage(cursor));
            } while (cursor.moveToNext());
        }

        cursor.close();

        return messages;
    }

    public ArrayList<Message> selectAllNotReaded(EventDatabase eventDatabase, int my_user) {
        SQLiteDatabase database = eventDatabase.getReadableDatabase();
        String query = "SELECT * FROM messages WHERE user_chat = " + my_user + " AND readed = 0 ORDER BY date DESC";
        ArrayList<Message> messages = new ArrayList<>();

        Cursor cursor = database.rawQuery(query, null);

        if (cursor.moveToFirst()) {
            do {
                messages.add(parseMessage(cursor));
            } while (cursor.moveToNext());
        }

        cursor.close();

        return messages;
    }

    public ArrayList<Message> selectMessages(EventDatabase eventDatabase, int idUser) {
        SQLiteDatabase database = eventDatabase.getReadableDatabase();
        // Filters on chat_to only, not user_chat, and applies no ordering.
        String query = "SELECT * FROM messages WHERE chat_to = " + idUser;
        ArrayList<Message> messages = new ArrayList<>();

        Cursor cursor = database.rawQuery(query, null);

        if (cursor.moveToFirst()) {
            do {
                messages.add(parseMessage(cursor));
            } while (cursor.moveToNext());
        }

        cursor.close();

        return messages;
    }

    /**
     * Reads the current row by column name, so column order in the table does not matter, but all
     * twelve names must be present in the result, which the callers' SELECT * supplies.
     */
    public Message parseMessage(Cursor cursor) {
        Message message = new Message();

        message.setId(cursor.getInt(cursor.getColumnIndex("id")));
        message.setChat_to(cursor.getInt(cursor.getColumnIndex("chat_to")));
        message.setSender(cursor.getString(cursor.getColumnIndex("sender")));
        message.setMessage(cursor.getString(cursor.getColumnIndex("message")));
        message.setDate(cursor.getString(cursor.getColumnIndex("date")));
        message.setReaded(cursor.getInt(cursor.getColumnIndex("readed")));
        message.setUtc(cursor.getInt(cursor.getColumnIndex("utc")));
        message.setType(cursor.getInt(cursor.getColumnIndex("type")));
        message.setFile(cursor.getString(cursor.getColumnIndex("file")));
        message.setRef(cursor.getInt(cursor.getColumnIndex("ref")));
        message.setSend(cursor.getInt(cursor.getColumnIndex("send")));
        message.setUser_chat(cursor.getInt(cursor.getColumnIndex("user_chat")));

        return message;
    }
}
