/*
 * Reads and writes rows of the subroles table, each holding an id, a name and a num_items count,
 * and empties that table on delete.
 */
package com.norralix.brand2019.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norralix.brand2019.model.Subrole;
import com.norralix.brand2019.sqlite.EventDatabase;

import java.util.ArrayList;

public class SubRolesDAOImplem implements GenericDAO<Subrole> {
    @Override
    public ArrayList<Subrole> select(EventDatabase eventDatabase) {
        SQLiteDatabase db = eventDatabase.getReadableDatabase();
        ArrayList<Subrole> subrolesArrayList = new ArrayList<>();

        Cursor cursor = db.rawQuery("SELECT * FROM subroles", null);
        if (cursor.moveToFirst()){
            do {
                Subrole subrole = new Subrole();

                int id = cursor.getInt(cursor.getColumnIndex("id"));
                String name = cursor.getString(cursor.getColumnIndex("name"));
                int num_items = cursor.getInt(cursor.getColumnIndex("num_items"));
                cursor.getString(cursor.getColumnIndex("items"));

                subrole.setId(id);
                subrole.setName(name);
                subrole.setNum_items(num_items);

                subrolesArrayList.add(subrole);
            }while (cursor.moveToNext());
        }
        cursor.close();
        return subrolesArrayList;
    }

    @Override
    public boolean insert(Subrole subrole, EventDatabase eventDatabase) {
        if (eventDatabase.getWritableDatabase() != null){
            SQLiteDatabase db = eventDatabase.getWritableDatabase();

            ContentValues values = new ContentValues();
            values.put("id",subrole.getId());
            values.put("name",subrole.getName());
            values.put("num_items",subrole.getNum_items());

            // Only id, name and num_items are written. insert leaves any row that conflicts on a
            // unique key in place and returns -1, which is not used, so the method returns true
            // whenever a writable database exists.
            db.insert("subroles",null,values);
            return true;
        }
        return false;
    }

    @Override
    public boolean delete(EventDatabase eventDatabase) {
        if (eventDatabase.getWritableDatabase() != null){
            SQLiteDatabase db = eventDatabase.getWritableDatabase();
            db.execSQL("DELETE FROM subroles");
            return true;
        }
        return false;
    }
}
