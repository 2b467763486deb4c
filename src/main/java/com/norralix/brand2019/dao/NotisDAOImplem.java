/*
 * Keeps notifications in the notifications table. select rebuilds each row into a Notification in
 * noti_order order, mapping the column named new to the newNoti field. insert writes with replace
 * so a clashing row is overwritten, and delete clears the table. getLastId reports the largest
 * stored id, or 0 when there is none.
 */
package com.norralix.brand2019.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norralix.brand2019.model.Notification;
import com.norralix.brand2019.sqlite.EventDatabase;

import java.util.ArrayList;

public class NotisDAOImplem implements GenericDAO<Notification> {

    /**
     * Returns all rows sorted by noti_order; an empty table gives an empty list.
     */
    @Override
    public ArrayList<Notification> select(EventDatabase dt) {
        SQLiteDatabase db = dt.getReadableDatabase();
        ArrayList<Notification> notis = new ArrayList<>();

        String selectQuery = "SELECT * FROM notifications ORDER BY noti_order";

        Cursor c = db.rawQuery(selectQuery, null);

        // looping through all rows and adding to list
        if (c.moveToFirst()) {
            do {
                Notification notification = new Notification();

                int id = c.getInt(c.getColumnIndex("id"));
                String date = c.getString(c.getColumnIndex("date"));
                String message = c.getString(c.getColumnIndex("message"));
                int user = c.getInt(c.getColumnIndex("user"));
                int new_noti = c.getInt(c.getColumnIndex("new"));
                int order = c.getInt(c.getColumnIndex("noti_order"));

                notification.setId(id);
                notification.setDate(date);
                notification.setMessage(message);
                notification.setUser(user);
                notification.setNewNoti(new_noti);
                notification.setOrder(order);

                notis.add(notification);
            } while (c.moveToNext());
        }

        c.close();
        return notis;
    }

    /**
     * Sorting by id descending with LIMIT 1 leaves at most one row, so the loop runs at most once.
     * Example: stored ids 3, 7 and 5 give 7.
     */
    public int getLastId(EventDatabase dt){
        SQLiteDatabase db = dt.getReadableDatabase();
        int id=0;
        String selectQuery = "SELECT * FROM notifications ORDER BY id DESC LIMIT 1 ";

        Cursor c = db.rawQuery(selectQuery, null);

        // read the highest id, 0 when the table is empty
        if (c.moveToFirst()) {
            do {
                id = c.getInt(c.getColumnIndex("id"));
            } while (c.moveToNext());
        }

        c.close();
        return id;
    }

    /**
     * replace overwrites a clashing row instead of failing; its return value is not read, so true
     * only means a writable database was returned.
     */
    @Override
    public boolean insert(Notification o, EventDatabase dt) {
        boolean resp = false;

        if(dt.getWritableDatabase() != null){
            SQLiteDatabase db = dt.getWritableDatabase();
            // create ContentValues to add key "column"/value
            ContentValues values = new ContentValues();

            values.put("id", o.getId());
            values.put("date", o.getDate());
            values.put("message", o.getMessage());
            values.put("user", o.getUser());
            values.put("new", o.getNewNoti());
            values.put("noti_order", o.getOrder());

            // insert or replace row
            db.replace("notifications", null, values);
            resp = true;
        }

        return resp;
    }

    /**
     * Removes every notification, so a later getLastId returns 0 until new rows are inserted.
     */
    @Override
    public boolean delete(EventDatabase dt) {
        boolean resp = false ;

        if(dt.getWritableDatabase() != null){
            SQLiteDatabase db = dt.getWritableDatabase();
            db.execSQL("DELETE FROM notifications");
            resp = true;
        }

        return resp;
    }
}
