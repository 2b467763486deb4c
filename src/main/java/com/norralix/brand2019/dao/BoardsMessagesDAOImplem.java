/*
 * Keeps board messages in the local SQLite "messageBoard" table and turns rows back into
 * MessageBoard objects. Three readers (all rows, rows of one board, and direct replies to one
 * message) each copy the same thirteen columns onto a new MessageBoard, so a column added to the
 * table must be added to all three loops and to insert. Writers store a whole message with INSERT
 * OR REPLACE, delete by message id, by board id or all at once, and overwrite the like fields.
 * Values go into SQL as concatenated int literals.
 */
package com.norralix.brand2019.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norralix.brand2019.model.MessageBoard;
import com.norralix.brand2019.sqlite.EventDatabase;

import java.util.ArrayList;

public class BoardsMessagesDAOImplem implements GenericDAO<MessageBoard> {
    /**
     * There is no ORDER BY, so the list follows whatever row order SQLite returns.
     */
    @Override
    public ArrayList<MessageBoard> select(EventDatabase database) {
        SQLiteDatabase db = database.getReadableDatabase();
        ArrayList<MessageBoard> notes = new ArrayList<>();

        String select = "SELECT * FROM messageBoard";

        Cursor cursor = db.rawQuery(select, null);

        if (cursor.moveToFirst()) {
            do {
                MessageBoard msgBoard = new MessageBoard();

                // The columns are looked up by name, so their position in the table does not
                // matter; a NULL integer reads as 0 and a NULL text column as null.
                int id = cursor.getInt(cursor.getColumnIndex("id"));
                int id_board = cursor.getInt(cursor.getColumnIndex("id_board"));
                int user = cursor.getInt(cursor.getColumnIndex("user"));
                String message = cursor.getString(cursor.getColumnIndex("message"));
                String date = cursor.getString(cursor.getColumnIndex("date"));
                int readed = cursor.getInt(cursor.getColumnIndex("readed"));
                int reply_of = cursor.getInt(cursor.getColumnIndex("reply_of"));
                int times_liked = cursor.getInt(cursor.getColumnIndex("times_liked"));
                int liked = cursor.getInt(cursor.getColumnIndex("liked"));
                int type = cursor.getInt(cursor.getColumnIndex("type"));
                String file = cursor.getString(cursor.getColumnIndex("file"));
                String thumb = cursor.getString(cursor.getColumnIndex("thumb"));
                // The message_format column maps to the format property, here and in insert.
                String format = cursor.getString(cursor.getColumnIndex("message_format"));

                msgBoard.setId(id);
                msgBoard.setId_board(id_board);
                msgBoard.setUser(user);
                msgBoard.setMessage(message);
                msgBoard.setDate(date);
                msgBoard.setReaded(readed);
                msgBoard.setReply_of(reply_of);
                msgBoard.setTimes_liked(times_liked);
                msgBoard.setLiked(liked);
                msgBoard.setFile(file);
                msgBoard.setType(type);
                msgBoard.setThumb(thumb);
                msgBoard.setFormat(format);
                notes.add(msgBoard);
            } while (cursor.moveToNext());
        }

        cursor.close();

        return notes;
    }

    @Override
    public boolean insert(MessageBoard msgBoard, EventDatabase database) {
        if(database.getWritableDatabase() != null) {
            SQLiteDatabase db = database.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("id", msgBoard.getId());
            values.put("id_board", msgBoard.getId_board());
            values.put("user", msgBoard.getUser());
            values.put("message", msgBoard.getMessage());
            values.put("date", msgBoard.getDate());
            values.put("readed", msgBoard.getReaded());
            values.put("reply_of", msgBoard.getReply_of());
            values.put("times_liked", msgBoard.getTimes_liked());
            values.put("liked", msgBoard.getLiked());
            values.put("type", msgBoard.getType());
            values.put("file", msgBoard.getFile());
            values.put("thumb", msgBoard.getThumb());
            values.put("message_format", msgBoard.getFormat());

            // The result of replace is not consulted, so true only means a writable handle was
            // obtained.
            db.replace("messageBoard", null, values);
            return true;
        }

        return false;
    }

    @Override
    public boolean delete(EventDatabase database) {
        if(database.getWritableDatabase() != null) {
            SQLiteDatabase db = database.getWritableDatabase();
            String delete = "DELETE FROM messageBoard";
            db.execSQL(delete);
            return true;
        }
        return false;
    }

    /**
     * Deletes only the row with this id; other rows whose reply_of points to it are left untouched
     * by this statement.
     */
    public boolean deleteMessage(EventDatabase database, int id){
        if(database.getWritableDatabase() != null) {
            SQLiteDatabase db = database.getWritableDatabase();
            String delete = "DELETE FROM messageBoard WHERE id = " + id;
            db.execSQL(delete);

            return true;
        }
        return false;
    }

    /**
     * Returns the messages of one board in no defined order; for example id_board 3 runs "SELECT *
     * FROM messageBoard WHERE id_board = 3". An unknown board id gives an empty list.
     */
    public ArrayList<MessageBoard> selectMessagesBoard(EventDatabase database, int id_board) {
        SQLiteDatabase db = database.getReadableDatabase();

        String select = "SELECT * FROM messageBoard WHERE id_board = " + id_board;

        ArrayList<MessageBoard> messages = new ArrayList<>();

        Cursor cursor = db.rawQuery(select, null);

        if (cursor.moveToFirst()) {
            do {
                MessageBoard msgBoard = new MessageBoard();

                int id = cursor.getInt(cursor.getColumnIndex("id"));
                // Named id_boards so it does not shadow the id_board parameter.
                int id_boards = cursor.getInt(cursor.getColumnIndex("id_board"));
                int user = cursor.getInt(cursor.getColumnIndex("user"));
                String message = cursor.getString(cursor.getColumnIndex("message"));
                String date = cursor.getString(cursor.getColumnIndex("date"));
                int readed = cursor.getInt(cursor.getColumnIndex("readed"));
                int reply_of = cursor.getInt(cursor.getColumnIndex("reply_of"));
                int times_liked = cursor.getInt(cursor.getColumnIndex("times_liked"));
                int liked = cursor.getInt(cursor.getColumnIndex("liked"));
                int type = cursor.getInt(cursor.getColumnIndex("type"));
                String file = cursor.getString(cursor.getColumnIndex("file"));
                String thumb = cursor.getString(cursor.getColumnIndex("thumb"));
                String format = cursor.getString(cursor.getColumnIndex("message_format"));


                msgBoard.setId(id);
                msgBoard.setId_board(id_boards);
                msgBoard.setUser(user);
                msgBoard.setMessage(message);
                msgBoard.setDate(date);
                msgBoard.setReaded(readed);
                msgBoard.setReply_of(reply_of);
                msgBoard.setTimes_liked(times_liked);
                msgBoard.setLiked(liked);
                msgBoard.setFile(file);
                msgBoard.setType(type);
                msgBoard.setThumb(thumb);
                msgBoard.setFormat(format);
                messages.add(msgBoard);


            } while (cursor.moveToNext());
        }

        cursor.close();

        return messages;
    }

    /**
     * Returns only direct replies, one level deep: rows whose reply_of equals the given message's
     * id. Replies to those replies are not included. The argument must not be null, since getId is
     * called on it.
     */
    public ArrayList<MessageBoard> selectReplies(EventDatabase database, MessageBoard board) {
        SQLiteDatabase db = database.getReadableDatabase();

        String select = "SELECT * FROM messageBoard WHERE reply_of = " + board.getId();

        ArrayList<MessageBoard> messages = new ArrayList<>();

        Cursor cursor = db.rawQuery(select, null);

        if (cursor.moveToFirst()) {
            do {
                MessageBoard msgBoard = new MessageBoard();

                int id = cursor.getInt(cursor.getColumnIndex("id"));
                int id_boards = cursor.getInt(cursor.getColumnIndex("id_board"));
                int user = cursor.getInt(cursor.getColumnIndex("user"));
                String message = cursor.getString(cursor.getColumnIndex("message"));
                String date = cursor.getString(cursor.getColumnIndex("date"));
                int readed = cursor.getInt(cursor.getColumnIndex("readed"));
                int reply_of = cursor.getInt(cursor.getColumnIndex("reply_of"));
                int times_liked = cursor.getInt(cursor.getColumnIndex("times_liked"));
                int liked = cursor.getInt(cursor.getColumnIndex("liked"));
                int type = cursor.getInt(cursor.getColumnIndex("type"));
                String file = cursor.getString(cursor.getColumnIndex("file"));
                String thumb = cursor.getString(cursor.getColumnIndex("thumb"));
                String format = cursor.getString(cursor.getColumnIndex("message_format"));


                msgBoard.setId(id);
                msgBoard.setId_board(id_boards);
                msgBoard.setUser(user);
                msgBoard.setMessage(message);
                msgBoard.setDate(date);
                msgBoard.setReaded(readed);
                msgBoard.setReply_of(reply_of);
                msgBoard.setTimes_liked(times_liked);
                msgBoard.setLiked(liked);
                msgBoard.setFile(file);
                msgBoard.setType(type);
                msgBoard.setThumb(thumb);
                msgBoard.setFormat(format);
                messages.add(msgBoard);


            } while (cursor.moveToNext());
        }

        cursor.close();

        return messages;
    }

    /**
     * Deletes every message of one board and returns true even when none existed.
     */
    public boolean deleteMessagesBoard(EventDatabase database, int id_board) {
        if(database.getWritableDatabase() != null) {
            SQLiteDatabase db = database.getWritableDatabase();
            String delete = "DELETE FROM messageBoard WHERE id_board = " + id_board;
            db.execSQL(delete);

            return true;
        }

        return false;
    }

    /**
     * Writes liked exactly as passed, with no range check, onto the row with the given id.
     */
    public boolean likeMessage(EventDatabase database, int id, int liked) {
        if (database.getWritableDatabase() != null) {
            String update = "update messageBoard set liked = " + liked + " where id = " + id;
            SQLiteDatabase db = database.getWritableDatabase();
            db.execSQL(update);
            return true;
        }
        return false;
    }

    /**
     * Copies the count the object already holds into the row; nothing is added in SQL. For example
     * times_liked 5 and id 12 give "update messageBoard set times_liked = 5 where id = 12", so the
     * caller must work out the new total beforehand.
     */
    public boolean totalMessagesLiked(EventDatabase database, MessageBoard board) {
        if (database.getWritableDatabase() != null) {
            String update = "update messageBoard set times_liked = " + board.getTimes_liked()
                    + " where id = " + board.getId();
            SQLiteDatabase db = database.getWritableDatabase();
            db.execSQL(update);
            return true;
        }
        return false;
    }

    /**
     * Writes both times_liked and liked from the object in one statement, so the two fields change
     * together on the row with the object's id.
     */
    public boolean updateBoard(EventDatabase database, MessageBoard board){
        if(database.getWritableDatabase() != null) {
            String update = "update messageBoard set times_liked = " + board.getTimes_liked()
                    + ", liked = " + board.getLiked()
                    + " where id = " + board.getId();
            SQLiteDatabase db = database.getWritableDatabase();
            db.execSQL(update);
            return true;
        }
        return false;
    }
}
