/*
 * Reads and writes the screen table, which holds only an id and a name per row. select returns
 * every row as a Screen, insert adds one row, and delete empties the table.
 */
package com.norralix.brand2019.qas;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norralix.brand2019.dao.GenericDAO;
import com.norralix.brand2019.sqlite.EventDatabase;

import java.util.ArrayList;

public class ScreenDAOImplem implements GenericDAO<Screen> {

    @Override
    public ArrayList<Screen> select(EventDatabase eventDatabase) {
        SQLiteDatabase db = eventDatabase.getReadableDatabase();
        ArrayList<Screen> list = new ArrayList<>();
        String script = "SELECT * FROM screen";

        Cursor c = db.rawQuery(script, null);
        if (c.moveToFirst()) {
            do {
                // Only id and name are read, so any other column in the table is ignored.
                Screen room = new Screen();
                room.setId(c.getInt(c.getColumnIndex("id")));
                room.setName(c.getString(c.getColumnIndex("name")));
                list.add(room);
            } while (c.moveToNext());
        }
        c.close();
        return list;
    }

    @Override
    public boolean insert(Screen room, EventDatabase eventDatabase) {
        if (eventDatabase.getWritableDatabase() != null) {
            SQLiteDatabase db = eventDatabase.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("id", room.getId());
            values.put("name", room.getName());

            // This is a plain insert, not replace. A row that breaks a unique constraint makes
            // insert log the error and return -1 without writing, and the method still returns
            // true.
            db.insert("screen", null, values);
            return true;
        }
        return false;
    }

    @Override
    public boolean delete(EventDatabase eventDatabase) {
        if (eventDatabase.getWritableDatabase() != null) {
            SQLiteDatabase db = eventDatabase.getWritableDatabase();
            // Removes every row, so reloading the table means calling delete and then insert for
            // each Screen.
            db.execSQL("DELETE FROM screen");
            return true;

        }
        return false;
    }
}
