/*
 * Keeps user roles, each an id, a name and a color, in the roles table. insert and delete write
 * the table, select lists every role in no set order, and selectRole returns one role by id. Each
 * reader maps rows field by field itself rather than through a shared parser.
 */
package com.norralix.brand2019.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norralix.brand2019.model.Roles;
import com.norralix.brand2019.sqlite.EventDatabase;

import java.util.ArrayList;

public class RolesDAOImplem implements GenericDAO<Roles> {

    /**
     * No ORDER BY, so list order is whatever SQLite returns; an empty table gives an empty list.
     */
    @Override
    public ArrayList<Roles> select(EventDatabase dt) {
        SQLiteDatabase db = dt.getReadableDatabase();
        ArrayList<Roles> roles = new ArrayList<>();

        String selectQuery = "SELECT * FROM roles";

        Cursor c = db.rawQuery(selectQuery, null);

        // looping through all rows and adding to list
        if (c.moveToFirst()) {
            do {
                Roles role = new Roles();

                int id = c.getInt(c.getColumnIndex("id"));
                String name = c.getString(c.getColumnIndex("name"));
                String color = c.getString(c.getColumnIndex("color"));


                role.setId(id);
                role.setName(name);
                role.setColor(color);

                roles.add(role);
            } while (c.moveToNext());
        }

        c.close();
        return roles;
    }

    /**
     * Plain insert, so a row that clashes with an existing key is not replaced. The value insert
     * returns is ignored, so the method reports true whenever a writable database is returned,
     * even if the row was not written.
     */
    @Override
    public boolean insert(Roles o, EventDatabase dt) {
        boolean resp = false;

        if(dt.getWritableDatabase() != null){
            SQLiteDatabase db = dt.getWritableDatabase();
            // create ContentValues to add key "column"/value
            ContentValues values = new ContentValues();

            values.put("id", o.getId());
            values.put("name", o.getName());
            values.put("color", o.getColor());

            // insert row
            db.insert("roles", null, values);
            resp = true;
        }

        return resp;
    }

    @Override
    public boolean delete(EventDatabase dt) {
        boolean resp = false ;

        if(dt.getWritableDatabase() != null){
            SQLiteDatabase db = dt.getWritableDatabase();
            db.execSQL("DELETE FROM roles");
            resp = true;
        }

        return resp;
    }

    /**
     * The id is appended into the query text. With no matching row the caller gets a blank Roles
     * from the default constructor rather than null.
     */
    public Roles selectRole(EventDatabase dt,int id_role) {
        SQLiteDatabase db = dt.getReadableDatabase();
        String selectQuery = "SELECT * FROM roles where id = " + id_role;
        Roles roles = new Roles();

        Cursor c = db.rawQuery(selectQuery, null);

        // keep the last matching row
        if (c.moveToFirst()) {
            do {
                Roles role = new Roles();

                int id = c.getInt(c.getColumnIndex("id"));
                String name = c.getString(c.getColumnIndex("name"));
                String color = c.getString(c.getColumnIndex("color"));



                role.setId(id);
                role.setName(name);
                role.setColor(color);

               roles = role;
            } while (c.moveToNext());
        }

        c.close();
        return roles;
    }

}
