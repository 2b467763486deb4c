/*
 * Saves meeting slots in the meetingsSlot table and turns each row back into a MeetingSlot with
 * the same fields as a meeting plus a meeting_slot_order value. select lists every row, insert
 * adds one row and reports whether SQLite accepted it, and delete empties the table. updateStatus
 * changes the status of the row that matches a slot's id. Each call takes a fresh handle from the
 * EventDatabase passed in, so calls share only the stored table.
 */
package com.norralix.brand2019.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norralix.brand2019.model.MeetingSlot;
import com.norralix.brand2019.sqlite.EventDatabase;

import java.util.ArrayList;

public class MeetingsSlotsDAOImplem implements GenericDAO<MeetingSlot> {

    @Override
    public ArrayList<MeetingSlot> select(EventDatabase database) {
        SQLiteDatabase db = database.getReadableDatabase();
        ArrayList<MeetingSlot> list = new ArrayList<>();
        // Rows are sorted by id, not by meeting_slot_order. The stored order value is read into
        // each slot but does not decide its place in the list, so ids 7, 2, 5 come back as 2, 5,
        // 7.
        String query = "SELECT * FROM meetingsSlot ORDER BY id";
        Cursor cursor = db.rawQuery(query, null); //gets the data repository in a cursor
        // An empty table skips the loop and yields an empty list.
        if (cursor.moveToFirst()) { //if it is not empty
            do {
                MeetingSlot item = new MeetingSlot();
                int id = cursor.getInt(cursor.getColumnIndex("id"));
                String date = cursor.getString(cursor.getColumnIndex("date"));
                String timeStart = cursor.getString(cursor.getColumnIndex("time_start"));
                String timeEnd = cursor.getString(cursor.getColumnIndex("time_end"));
                String comment = cursor.getString(cursor.getColumnIndex("comment"));
                String location = cursor.getString(cursor.getColumnIndex("location"));
                int status = cursor.getInt(cursor.getColumnIndex("status"));
                int user_get = cursor.getInt(cursor.getColumnIndex("user_get"));
                int user_set = cursor.getInt(cursor.getColumnIndex("user_set"));
                int user = cursor.getInt(cursor.getColumnIndex("user"));
                int order = cursor.getInt(cursor.getColumnIndex("meeting_slot_order"));
                String sender = cursor.getString(cursor.getColumnIndex("sender"));

                item.setId(id);
                item.setDate(date);
                item.setTime_end(timeEnd);
                item.setTime_start(timeStart);
                item.setComment(comment);

                item.setLocation(location);
                item.setStatus(status);
                item.setUser_get(user_get);
                item.setUser_set(user_set);
                item.setUser(user);
                item.setSender(sender);
                item.setOrder(order);

                list.add(item);
            } while (cursor.moveToNext()); //jump to the next line
        }
        cursor.close();
        return list;    }

    @Override
    public boolean insert(MeetingSlot meeting, EventDatabase database) {
        // A null writable handle gives false without touching the table. Through
        // GenericDAO.replaceAll this result, like a failed insert, is ignored and the next item is
        // still tried.
        if(database.getWritableDatabase() != null) {
            SQLiteDatabase db = database.getWritableDatabase();//creaes a database able to write
            ContentValues content = new ContentValues(); //creates the list to be filled

            //fills the list
            content.put("id", meeting.getId());
            content.put("date", meeting.getDate());
            content.put("time_start", meeting.getTime_start());
            content.put("time_end", meeting.getTime_end());
            content.put("comment", meeting.getComment());
            content.put("status", meeting.getStatus());
            content.put("user_get", meeting.getUser_get());
            content.put("user_set", meeting.getUser_set());
            content.put("user", meeting.getUser());
            content.put("sender", meeting.getSender());
            content.put("location", meeting.getLocation());
            content.put("meeting_slot_order", meeting.getOrder());

            // This uses insert, not replace. A row clashing on a key is kept, and insert returns
            // -1 for it. In that case the method returns false.
            return db.insert("meetingsSlot", null, content) != -1; //inserts the fields
        }
        else return false;
    }

    @Override
    public boolean delete(EventDatabase database) {
        if(database.getWritableDatabase() != null) {
            SQLiteDatabase db = database.getWritableDatabase();
            // Clears every slot row, so after delete and replaceAll's inserts, any key clash on
            // insert can only come from duplicates within the new list, never from old rows.
            String query = "DELETE FROM meetingsSlot";
            db.execSQL(query);
            return true;
        }
        else return false;
    }

    //Method theat updates the checked meeting
    public boolean updateStatus(EventDatabase database, MeetingSlot meeting, int status) {
        // The SQL is built from two ints, status and the slot's id, so every row with that id gets
        // the new status. The MeetingSlot object itself is not modified, and an id with no row
        // changes nothing yet still returns true.
        if (database.getWritableDatabase() != null) {
            //update query
            String query = "update meetingsSlot set status = " + status + " where id = " + meeting.getId();
            database.getWritableDatabase().execSQL(query);
            return true;
        }
        else return false;
    }
}
