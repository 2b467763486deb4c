/*
 * Stores messages in the local SQLite table messages_not_send and maps them to MessageNotSend
 * objects. insert writes ten fields with replace; updateSend sets send to 1 for a ref, after which
 * selectNotSend, which keeps only rows with send 0, no longer returns that row;
 * deleteMessageNotSend and delete remove rows by ref or all at once. Reading methods walk the
 * cursor from the first row, build one object per row and close the cursor, returning an empty
 * list when nothing matches. Unlike the messages table mapping, no id or user_chat column is read
 * or written here.
 */
package com.norralix.brand2019.messages;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norralix.brand2019.dao.GenericDAO;
import com.norralix.brand2019.sqlite.EventDatabase;

import java.util.ArrayList;

public class MessagesNotSendDAOImplem implements GenericDAO<MessageNotSend> {

    @Override
    public ArrayList<MessageNotSend> select(EventDatabase eventDatabase) {
        SQLiteDatabase database = eventDatabase.getReadableDatabase();
        ArrayList<MessageNotSend> messages = new ArrayList<>();

        // Returns every row, sent or not, with no ordering.
        Cursor cursor = database.rawQuery("SELECT * FROM messages_not_send", null);

        if (cursor.moveToFirst()) {
            do {
                // Builds the object inline from the same ten columns parseMessageNotSend reads, as
                // selectMessageNotSends also does, so a change to the mapping has to be made in
                // all three places.
                MessageNotSend message = new MessageNotSend();

                int chat_to = cursor.getInt(cursor.getColumnIndex("chat_to"));
                String sender = cursor.getString(cursor.getColumnIndex("sender"));
                String msssg = cursor.getString(cursor.getColumnIndex("message"));
                String date = cursor.getString(cursor.getColumnIndex("date"));
                int readed = cursor.getInt(cursor.getColumnIndex("readed"));
                int utc = cursor.getInt(cursor.getColumnIndex("utc"));
                int type = cursor.getInt(cursor.getColumnIndex("type"));
                int ref = cursor.getInt(cursor.getColumnIndex("ref"));
                int send = cursor.getInt(cursor.getColumnIndex("send"));
                String img = cursor.getString(cursor.getColumnIndex("file"));

                message.setChat_to(chat_to);
                message.setSender(sender);
                message.setMessage(msssg);
                message.setDate(date);
                message.setReaded(readed);
                message.setUtc(utc);
                message.setType(type);
                message.setFile(img);
                message.setRef(ref);
                message.setSend(send);

                messages.add(message);
            } while (cursor.moveToNext());
        }

        cursor.close();

        return messages;
    }

    @Override
    public boolean insert(MessageNotSend message, EventDatabase eventDatabase) {
        // Returns false only when getWritableDatabase yields null; otherwise true once the write
        // is issued.
        if (eventDatabase.getWritableDatabase() != null) {
            SQLiteDatabase database = eventDatabase.getWritableDatabase();

            ContentValues values = new ContentValues();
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

            // No id is written, so whether replace overwrites an earlier row depends on the
            // table's uniqueness constraints; without a conflict each call adds a new row.
            database.replace("messages_not_send", null, values);

            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean delete(EventDatabase eventDatabase) {
        if (eventDatabase.getWritableDatabase() != null) {
            SQLiteDatabase database = eventDatabase.getWritableDatabase();
            String sql = "DELETE FROM messages_not_send";
            database.execSQL(sql);

            return true;
        } else {
            return false;
        }
    }

    /**
     * Marks every row with this ref as sent; if no row matches nothing changes and it still
     * returns true.
     */
    public boolean updateSend(EventDatabase eventDatabase, int ref) {
        if (eventDatabase.getWritableDatabase() != null) {
            SQLiteDatabase database = eventDatabase.getWritableDatabase();
            String sql = "update messages_not_send set send = 1 where ref = " + ref;
            database.execSQL(sql);

            return true;
        } else {
            return false;
        }
    }

    /**
     * Removes all rows carrying the given ref, not just one.
     */
    public boolean deleteMessageNotSend(int ref, EventDatabase eventDatabase) {
        if (eventDatabase.getWritableDatabase() != null) {
            SQLiteDatabase database = eventDatabase.getWritableDatabase();
            String sql = "DELETE FROM messages_not_send WHERE ref = " + ref;
            database.execSQL(sql);

            return true;
        } else {
            return false;
        }
    }

    public ArrayList<MessageNotSend> selectNotSend(EventDatabase eventDatabase) {
        SQLiteDatabase database = eventDatabase.getReadableDatabase();
        ArrayList<MessageNotSend> messages = new ArrayList<>();

        // Only rows with send 0, so anything passed to updateSend drops out of this result.
        Cursor cursor = database.rawQuery("SELECT * FROM messages_not_send WHERE send = 0", null);

        if (cursor.moveToFirst()) {
            do {
                messages.add(parseMessageNotSend(cursor));

            } while (cursor.moveToNext());
        }

        cursor.close();

        return messages;
    }

    public ArrayList<MessageNotSend> selectMessageNotSends(EventDatabase eventDatabase, int idUser) {
        SQLiteDatabase database = eventDatabase.getReadableDatabase();
        // Filters by chat_to alone and applies no ordering.
        String query = "SELECT * FROM messages_not_send WHERE chat_to = " + idUser;
        ArrayList<MessageNotSend> messages = new ArrayList<>();

        Cursor cursor = database.rawQuery(query, null);

        if (cursor.moveToFirst()) {
            do {
                MessageNotSend message = new MessageNotSend();

                int chat_to = cursor.getInt(cursor.getColumnIndex("chat_to"));
                String sender = cursor.getString(cursor.getColumnIndex("sender"));
                String msssg = cursor.getString(cursor.getColumnIndex("message"));
                String date = cursor.getString(cursor.getColumnIndex("date"));
                int readed = cursor.getInt(cursor.getColumnIndex("readed"));
                int utc = cursor.getInt(cursor.getColumnIndex("utc"));
                int type = cursor.getInt(cursor.getColumnIndex("type"));
                String img = cursor.getString(cursor.getColumnIndex("file"));
                int ref = cursor.getInt(cursor.getColumnIndex("ref"));
                int send = cursor.getInt(cursor.getColumnIndex("send"));

                message.setChat_to(chat_to);
                message.setSender(sender);
                message.setMessage(msssg);
                message.setDate(date);
                message.setReaded(readed);
                message.setUtc(utc);
                message.setType(type);
                message.setFile(img);
                message.setRef(ref);
                message.setSend(send);

                messages.add(message);
            } while (cursor.moveToNext());
        }

        cursor.close();

        return messages;
    }

    /**
     * Reads the row the cursor is already on without moving it, so callers must position the
     * cursor first.
     */
    public MessageNotSend parseMessageNotSend(Cursor cursor) {
        MessageNotSend message = new MessageNotSend();

        int chat_to = cursor.getInt(cursor.getColumnIndex("chat_to"));
        String sender = cursor.getString(cursor.getColumnIndex("sender"));
        String msssg = cursor.getString(cursor.getColumnIndex("message"));
        String date = cursor.getString(cursor.getColumnIndex("date"));
        int readed = cursor.getInt(cursor.getColumnIndex("readed"));
        int utc = cursor.getInt(cursor.getColumnIndex("utc"));
        int type = cursor.getInt(cursor.getColumnIndex("type"));
        String img = cursor.getString(cursor.getColumnIndex("file"));
        int ref = cursor.getInt(cursor.getColumnIndex("ref"));
        int send = cursor.getInt(cursor.getColumnIndex("send"));

        message.setChat_to(chat_to);
        message.setSender(sender);
        message.setMessage(msssg);
        message.setDate(date);
        message.setReaded(readed);
        message.setUtc(utc);
        message.setType(type);
        message.setFile(img);
        message.setRef(ref);
        message.setSend(send);

        return message;
    }
}
