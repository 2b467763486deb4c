/*
 * Keeps slots, each with an id, a date, a start and end time and a location, in the slot table.
 * select reads every row back as a Slot in no set order, insert adds one row and delete clears the
 * table. All three open the database through the EventDatabase passed in.
 */
package com.norralix.brand2019.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norralix.brand2019.model.Slot;
import com.norralix.brand2019.sqlite.EventDatabase;

import java.util.ArrayList;

public class SlotsDAOImplem implements GenericDAO<Slot> {

    /**
     * Date and time columns are read as strings and passed on unchanged; an empty table gives an
     * empty list.
     */
    @Override
    public ArrayList<Slot> select(EventDatabase dt) {
        SQLiteDatabase db = dt.getReadableDatabase();
        ArrayList<Slot> slots = new ArrayList<>();

        String selectQuery = "SELECT * FROM slot";

        Cursor c = db.rawQuery(selectQuery, null);

        // looping through all rows and adding to list
        if (c.moveToFirst()) {
            do {
                Slot slot = new Slot();

                int id = c.getInt(c.getColumnIndex("id"));
                String date = c.getString(c.getColumnIndex("date"));
                String time_start = c.getString(c.getColumnIndex("time_start"));
                String time_end = c.getString(c.getColumnIndex("time_end"));
                String location = c.getString(c.getColumnIndex("location"));

                slot.setId(id);
                slot.setDate(date);
                slot.setTime_end(time_end);
                slot.setTime_start(time_start);
                slot.setLocation(location);

                slots.add(slot);
            } while (c.moveToNext());
        }

        c.close();
        return slots;
    }

    /**
     * Plain insert whose return value is ignored, so true means a writable database was returned,
     * not that the row was stored. A clashing id is not replaced.
     */
    @Override
    public boolean insert(Slot o, EventDatabase dt) {
        boolean resp = false;

        if(dt.getWritableDatabase() != null){
            SQLiteDatabase db = dt.getWritableDatabase();
            // create ContentValues to add key "column"/value
            ContentValues values = new ContentValues();

            values.put("id", o.getId());
            values.put("date", o.getDate());
            values.put("time_start", o.getTime_start());
            values.put("time_end", o.getTime_end());
            values.put("location", o.getLocation());

            // insert row
            db.insert("slot", null, values);
            resp = true;
        }

        return resp;
    }

    /**
     * Removes all slots in one statement; returns false only when no writable database comes back.
     */
    @Override
    public boolean delete(EventDatabase dt) {
        boolean resp = false ;

        if(dt.getWritableDatabase() != null){
            SQLiteDatabase db = dt.getWritableDatabase();
            db.execSQL("DELETE FROM slot");
            resp = true;
        }

        return resp;
    }
}
