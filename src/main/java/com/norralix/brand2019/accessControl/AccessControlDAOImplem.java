/*
 * Reads and writes the local access table, which holds one row per recorded entry with a user id
 * and a date string. The list screen wipes the table with delete and refills it with insert after
 * each server reply. select reloads it for display when the request fails or when the screen is
 * shown again.
 */
package com.norralix.brand2019.accessControl;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norralix.brand2019.dao.GenericDAO;
import com.norralix.brand2019.sqlite.EventDatabase;

import java.util.ArrayList;

public class AccessControlDAOImplem implements GenericDAO<AccessControl> {

    @Override
    public ArrayList<AccessControl> select(EventDatabase eventDatabase) {
        SQLiteDatabase db = eventDatabase.getReadableDatabase();
        ArrayList<AccessControl> accessControlArrayList = new ArrayList<>();
        String l_query = "SELECT * FROM access";

        AccessControl accessControl;
        Cursor cursor = db.rawQuery(l_query, null);
        // moveToFirst is false on an empty table, so an empty list is returned without reading
        // from an invalid cursor position.
        if (cursor.moveToFirst()) {
            do {
                accessControl = new AccessControl();

                accessControl.setUser(cursor.getInt(cursor.getColumnIndex("user")));
                accessControl.setDate(cursor.getString(cursor.getColumnIndex("date")));
                accessControlArrayList.add(accessControl);
            } while (cursor.moveToNext());
        }

        cursor.close();

        return accessControlArrayList;
    }

    /**
     * Matches rows whose id column equals the given record's user value. If several rows match,
     * each overwrites the previous one, so the last row's values are returned. With no match, the
     * result is a fresh AccessControl with default fields.
     */
    public  AccessControl selectAccessControl(EventDatabase eventDatabase, AccessControl accessControl) {
        SQLiteDatabase db = eventDatabase.getReadableDatabase();
        String l_query = "SELECT * FROM access where id = " + accessControl.getUser();

        AccessControl new_accessControl = new AccessControl();
        Cursor cursor = db.rawQuery(l_query, null);
        if (cursor.moveToFirst()) {
            do {

                new_accessControl.setUser(cursor.getInt(cursor.getColumnIndex("user")));
                new_accessControl.setDate(cursor.getString(cursor.getColumnIndex("date")));

            } while (cursor.moveToNext());
        }

        cursor.close();

        return new_accessControl;
    }

    @Override
    public boolean insert(AccessControl accessControl, EventDatabase eventDatabase) {
        // A true result means a writable handle was obtained; the row id that insert returns is
        // not checked.
        if(eventDatabase.getWritableDatabase() != null){
            SQLiteDatabase l_db = eventDatabase.getWritableDatabase();


            ContentValues l_cv = new ContentValues();

            l_cv.put("user", accessControl.getUser());
            l_cv.put("date", accessControl.getDate());
            l_db.insert("access", null, l_cv);
            return true;

        }

        return false;
    }

    @Override
    public boolean delete(EventDatabase eventDatabase) {
        // Removes every row of the table at once; callers insert the new contents afterwards.
        if(eventDatabase.getWritableDatabase() != null){
            SQLiteDatabase db = eventDatabase.getWritableDatabase();
            String l_query = "DELETE FROM access";
            db.execSQL(l_query);
            return true;
        }

        return false;
    }
}
