/*
 * Maps rows of the qanative SQLite table to QANative objects and back. select reads every row with
 * the highest play value first and turns each row into an object through parseQANative. insert
 * upserts one object. delete, deleteLive and deleteMy remove rows, either all of them or by state
 * for one screen. likeMessage and totalMessagesLiked each rewrite one column of the row with a
 * given id. Every write method first checks that getWritableDatabase is non-null and returns false
 * only when it is null; true means the statement was issued, not that a row matched.
 */
package com.norralix.brand2019.qas;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norralix.brand2019.dao.GenericDAO;
import com.norralix.brand2019.sqlite.EventDatabase;

import java.util.ArrayList;

public class QANativeDAOImplem implements GenericDAO<QANative> {

    @Override
    public ArrayList<QANative> select(EventDatabase eventDatabase) {
        SQLiteDatabase dbPopulares = eventDatabase.getReadableDatabase();
        ArrayList<QANative> list = new ArrayList<>();
        // Rows come back sorted by play from highest to lowest, so the list order follows play.
        String qa_1_query = "SELECT * FROM qanative ORDER BY play DESC";

        Cursor c5 = dbPopulares.rawQuery(qa_1_query, null);
        // moveToFirst is false on an empty result, so an empty table gives an empty list rather
        // than a failed read.
        if (c5.moveToFirst()) {
            do {
                QANative qa = parseQANative(c5);
                list.add(qa);
            } while (c5.moveToNext());
        }
        // Each object copies its values out of the cursor, so the list stays usable after the
        // cursor is closed.
        c5.close();
        return list;
    }

    @Override
    public boolean insert(QANative qaNative, EventDatabase eventDatabase) {
        if (eventDatabase.getWritableDatabase() != null) {
            SQLiteDatabase db = eventDatabase.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("id", qaNative.getId());
            values.put("name", qaNative.getName());
            values.put("question", qaNative.getQuestion());
            values.put("user", qaNative.getUser());
            values.put("state", qaNative.getState());
            values.put("play", qaNative.getPlay());
            values.put("date_created", qaNative.getDate_created());
            values.put("date_accepted", qaNative.getDate_accepted());
            values.put("my_like", qaNative.getMy_like());
            values.put("likes", qaNative.getLikes());

            values.put("screen", qaNative.getScreen());
            values.put("anonymous", qaNative.getAnonymous());

            // replace runs INSERT OR REPLACE: a row that clashes on a unique constraint is removed
            // and the new values are written in its place. The returned row id is not checked.
            db.replace("qanative", null, values);
            return true;
        }
        return false;
    }


    @Override
    public boolean delete(EventDatabase eventDatabase) {
        if (eventDatabase.getWritableDatabase() != null) {
            SQLiteDatabase db = eventDatabase.getWritableDatabase();
            // No WHERE clause, so every row is removed whatever its state or screen.
            db.execSQL("DELETE FROM qanative");
            return true;

        }
        return false;
    }

    public boolean deleteLive(EventDatabase eventDatabase, int id) {
        if (eventDatabase.getWritableDatabase() != null) {
            SQLiteDatabase db = eventDatabase.getWritableDatabase();
            // Here id is a screen number, not a row id. For example, id 3 gives "... WHERE state =
            // 1 AND screen  = 3", which removes the state-1 rows of screen 3 only.
            String query = "DELETE FROM qanative WHERE state = 1 AND screen  = " + id;
            db.execSQL(query);
            return true;
        }
        return false;
    }

    public boolean deleteMy(EventDatabase eventDatabase, int id) {
        if (eventDatabase.getWritableDatabase() != null) {
            SQLiteDatabase db = eventDatabase.getWritableDatabase();
            // Together with deleteLive this covers both sides of state 1 for one screen. A row
            // whose state is NULL matches neither, because "!= 1" is not true for NULL.
            String query = "DELETE FROM qanative WHERE state != 1 AND screen  = " + id;
            db.execSQL(query);
            return true;
        }
        return false;
    }

    public boolean likeMessage(EventDatabase eventDatabase, int id_qa, int like) {
        if (eventDatabase.getWritableDatabase() != null) {
            SQLiteDatabase db = eventDatabase.getWritableDatabase();
            // For example, like 1 and id_qa 42 give "update qanative set my_like = 1 where id =
            // 42". If no row has that id, nothing changes and the method still returns true.
            String query = "update qanative set my_like = " + like + " where id = " + id_qa;
            db.execSQL(query);
            return true;
        }
        return false;
    }

    public boolean totalMessagesLiked(EventDatabase eventDatabase, QANative qaNative) {
        if (eventDatabase.getWritableDatabase() != null) {
            SQLiteDatabase db = eventDatabase.getWritableDatabase();
            // Only the likes column changes, and it takes whatever count the passed object holds
            // for the row with the same id.
            String query = "update qanative set likes = " + qaNative.getLikes() + " where id = " + qaNative.getId();
            db.execSQL(query);
            return true;
        }
        return false;
    }

    /**
     * Reads the row the cursor currently points at and does not move the cursor, so the caller
     * drives iteration. A column name missing from the result gives index -1, and the get call
     * then throws. A NULL stored in an int column comes back as 0.
     */
    private QANative parseQANative(Cursor c5) {
        QANative qanative = new QANative();
        int id = c5.getInt(c5.getColumnIndex("id"));
        String name = c5.getString(c5.getColumnIndex("name"));
        String question = c5.getString(c5.getColumnIndex("question"));
        int user = c5.getInt(c5.getColumnIndex("user"));
        int state = c5.getInt(c5.getColumnIndex("state"));
        int play = c5.getInt(c5.getColumnIndex("play"));
        String date_created = c5.getString(c5.getColumnIndex("date_created"));
        String date_accepted = c5.getString(c5.getColumnIndex("date_accepted"));
        int my_like = c5.getInt(c5.getColumnIndex("my_like"));
        int likes = c5.getInt(c5.getColumnIndex("likes"));
        int screen = c5.getInt(c5.getColumnIndex("screen"));
        int anonymous = c5.getInt(c5.getColumnIndex("anonymous"));

        qanative.setId(id);
        qanative.setName(name);
        qanative.setQuestion(question);
        qanative.setUser(user);
        qanative.setState(state);
        qanative.setPlay(play);
        qanative.setDate_created(date_created);
        qanative.setDate_accepted(date_accepted);
        qanative.setMy_like(my_like);
        qanative.setLikes(likes);
        qanative.setScreen(screen);
        qanative.setAnonymous(anonymous);
        return qanative;
    }
}
