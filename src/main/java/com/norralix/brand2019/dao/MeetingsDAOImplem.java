/*
 * Saves meeting records in the meetings table and reads them back as Meeting objects with their
 * date, start and end times, comment, status, user columns, sender, location and meeting_order.
 * select builds one Meeting per row in meeting_order order, insert adds one row, and delete
 * empties the table. updateStatus rewrites the status column of the stored row that matches a
 * meeting's id. Each method takes its own handle from the EventDatabase it is given, so the class
 * has no fields.
 */
package com.norralix.brand2019.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norralix.brand2019.model.Meeting;
import com.norralix.brand2019.sqlite.EventDatabase;

import java.util.ArrayList;

public class MeetingsDAOImplem implements GenericDAO<Meeting> {

    @Override
    public ArrayList<Meeting> select(EventDatabase database) {
        SQLiteDatabase db = database.getReadableDatabase();
        ArrayList<Meeting> list = new ArrayList<>();
        // Rows are read in meeting_order order. An empty table leaves the list empty rather than
        // null.
        String query = "SELECT * FROM meetings ORDER BY meeting_order";
        Cursor cursor = db.rawQuery(query, null); //gets the data repository in a cursor
        if (cursor.moveToFirst()) { //if it is not empty
            do {
                Meeting item = new Meeting();
                int id = cursor.getInt(cursor.getColumnIndex("id"));
                String date = cursor.getString(cursor.getColumnIndex("date"));
                String timeStart = cursor.getString(cursor.getColumnIndex("time_start"));
                String timeEnd = cursor.getString(cursor.getColumnIndex("time_end"));
                String comment = cursor.getString(cursor.getColumnIndex("comment"));
                int status = cursor.getInt(cursor.getColumnIndex("status"));
                int user_get = cursor.getInt(cursor.getColumnIndex("user_get"));
                int user_set = cursor.getInt(cursor.getColumnIndex("user_set"));
                int user = cursor.getInt(cursor.getColumnIndex("user"));
                String sender = cursor.getString(cursor.getColumnIndex("sender"));
                String location = cursor.getString(cursor.getColumnIndex("location"));
                int order = cursor.getInt(cursor.getColumnIndex("meeting_order"));


                item.setId(id);
                item.setDate(date);
                item.setTime_end(timeEnd);
                item.setTime_start(timeStart);
                item.setComment(comment);
                item.setStatus(status);
                item.setUser_get(user_get);
                item.setUser_set(user_set);
                item.setUser(user);
                item.setSender(sender);
                item.setOrder(order);
                item.setLocation(location);
                list.add(item);
            } while (cursor.moveToNext()); //jump to the next line
        }
        cursor.close();
        return list;
    }

    @Override
    public boolean insert(Meeting item, EventDatabase database) {
        if (database.getWritableDatabase() != null) {
            SQLiteDatabase db = database.getWritableDatabase();//creaes a database able to write
            ContentValues content = new ContentValues(); //creates the list to be filled

            //fills the list
            content.put("id", item.getId());
            content.put("date", item.getDate());
            content.put("time_start", item.getTime_start());
            content.put("time_end", item.getTime_end());
            content.put("comment", item.getComment());
            content.put("status", item.getStatus());
            content.put("user_get", item.getUser_get());
            content.put("user_set", item.getUser_set());
            content.put("user", item.getUser());
            content.put("sender", item.getSender());
            content.put("meeting_order", item.getOrder());
            content.put("location", item.getLocation());

            // Unlike the replace used for other tables, insert does not overwrite a row that
            // clashes on a key: it returns -1 and keeps the stored row. That result is not read
            // here, so the method still returns true. replaceAll clears the table with delete
            // before inserting, so reloaded rows do not meet the old ones.
            db.insert("meetings", null, content); //inserts the fields
            return true;
        } else return false;
    }

    @Override
    public boolean delete(EventDatabase database) {
        if (database.getWritableDatabase() != null) {
            SQLiteDatabase db = database.getWritableDatabase();
            String query = "DELETE FROM meetings";
            db.execSQL(query);
            return true;
        } else return false;
    }

    //method that update the chosen meeting
    public boolean updateStatus(EventDatabase database, Meeting meeting, int status) {
        // Of the meeting object, only getId() is used, and the status argument is written as
        // given. The object's own status field is not changed here, so a caller that shows the
        // object has to update it separately. If no row has that id, nothing is updated and true
        // is still returned, because execSQL reports no row count.
        if (database.getWritableDatabase() != null) {
            //update query
            String query = "update meetings set status = " + status + " where id = " + meeting.getId();
            database.getWritableDatabase().execSQL(query);
            return true;
        } else return false;
    }
}
