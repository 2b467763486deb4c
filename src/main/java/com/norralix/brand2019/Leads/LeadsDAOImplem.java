/*
 * Reads and writes the Lead table of the app's SQLite database through an EventDatabase helper,
 * implementing the GenericDAO contract for Lead. select and selectLead map the same six columns
 * (id, name, last_name, position, company, img) into Lead objects. insert writes those columns
 * with replace semantics, and delete empties the table.
 */
package com.norralix.brand2019.Leads;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norralix.brand2019.dao.GenericDAO;
import com.norralix.brand2019.sqlite.EventDatabase;

import java.util.ArrayList;

public class LeadsDAOImplem implements GenericDAO<Lead> {

    /**
     * Returns every row as a new Lead in the order SQLite yields them; an empty table gives an
     * empty list, never null.
     */
    @Override
    public ArrayList<Lead> select(EventDatabase sesion) {

        SQLiteDatabase db = sesion.getReadableDatabase();
        ArrayList<Lead> list = new ArrayList<Lead>();
        Cursor c = db.rawQuery("SELECT * FROM Lead", null);
        // moveToFirst is false for an empty result, which skips the loop; otherwise the do-while
        // visits each row once.
        if (c.moveToFirst()) {
            do {
                Lead sqLiteInfoBBDD = new Lead();
                sqLiteInfoBBDD.setId(c.getInt(c.getColumnIndex("id")));
                sqLiteInfoBBDD.setName(c.getString(c.getColumnIndex("name")));
                sqLiteInfoBBDD.setLast_name(c.getString(c.getColumnIndex("last_name")));
                sqLiteInfoBBDD.setPosition(c.getString(c.getColumnIndex("position")));
                sqLiteInfoBBDD.setCompany(c.getString(c.getColumnIndex("company")));
                sqLiteInfoBBDD.setImg(c.getString(c.getColumnIndex("img")));

                // add it to list
                list.add(sqLiteInfoBBDD);
            } while (c.moveToNext());
        }
        c.close();
        return list;
    }

    @Override
    public boolean insert(Lead lead, EventDatabase sesion) {

        if (sesion.getWritableDatabase() != null ){

            SQLiteDatabase db = sesion.getWritableDatabase();

            ContentValues values = new ContentValues();

            values.put("id", lead.getId());
            values.put("name", lead.getName());
            values.put("last_name", lead.getLast_name());
            values.put("position", lead.getPosition());
            values.put("company", lead.getCompany());
            values.put("img", lead.getImg());

            // replace deletes any existing row that clashes on a primary or unique key before
            // inserting, so such a lead overwrites the old row instead of failing.
            db.replace("Lead", null, values);

            return true;
        }
        else{
            return false;
        }
    }

    @Override
    public boolean delete(EventDatabase sesion) {

        if (sesion.getWritableDatabase() != null ){
            SQLiteDatabase db = sesion.getWritableDatabase();
            // Removes every lead row while keeping the table itself.
            db.execSQL("DELETE FROM Lead");
            return true;
        }
        else{
            return false;
        }
    }

    /**
     * Looks up by lead.getId() only, ignoring the argument's other fields; with no matching row it
     * returns a fresh Lead with default fields, and if several rows matched the last one read
     * would win.
     */
    public Lead selectLead(EventDatabase sesion, Lead lead) {

        SQLiteDatabase db = sesion.getReadableDatabase();

        // The id is an int, so concatenating it yields plain numeric SQL; for id 42 the query ends
        // in where id = 42.
        String selectLead = "SELECT * FROM Lead where id = " + lead.getId();
        Lead leadSelect = new Lead();

        Cursor c = db.rawQuery(selectLead, null);
        if (c.moveToFirst()) {
            do {
                leadSelect.setId(c.getInt(c.getColumnIndex("id")));
                leadSelect.setName(c.getString(c.getColumnIndex("name")));
                leadSelect.setLast_name(c.getString(c.getColumnIndex("last_name")));
                leadSelect.setPosition(c.getString(c.getColumnIndex("position")));
                leadSelect.setCompany(c.getString(c.getColumnIndex("company")));
                leadSelect.setImg(c.getString(c.getColumnIndex("img")));

            } while (c.moveToNext());
        }
        c.close();
        return leadSelect;
    }
}
