/*
 * Keeps agenda categories in the local SQLite "catAgenda" table: it reads all rows sorted by
 * cat_age_order into CatAgenda objects, adds one row at a time, and clears the table. Column names
 * are read by name, and cat_age_order pairs with the order property.
 */
package com.norralix.brand2019.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norralix.brand2019.model.CatAgenda;
import com.norralix.brand2019.sqlite.EventDatabase;

import java.util.ArrayList;

public class CatAgendaDAOImplem implements GenericDAO<CatAgenda> {
    @Override
    public ArrayList<CatAgenda> select(EventDatabase database) {
        SQLiteDatabase db = database.getReadableDatabase();
        ArrayList<CatAgenda> catAgendas = new ArrayList<>();

        // Categories are returned sorted by cat_age_order, ascending; a NULL integer reads as 0
        // and NULL text as null.
        String select = "SELECT * FROM catAgenda ORDER BY cat_age_order";

        Cursor cursor = db.rawQuery(select, null);

        if (cursor.moveToFirst()) {
            do {
                CatAgenda cat = new CatAgenda();

                int id = cursor.getInt(cursor.getColumnIndex("id"));
                int id_event = cursor.getInt(cursor.getColumnIndex("id_event"));
                String name = cursor.getString(cursor.getColumnIndex("name"));
                String color = cursor.getString(cursor.getColumnIndex("color"));
                int order = cursor.getInt(cursor.getColumnIndex("cat_age_order"));

                cat.setId(id);
                cat.setId_event(id_event);
                cat.setName(name);
                cat.setColor(color);
                cat.setOrder(order);

                catAgendas.add(cat);
            } while (cursor.moveToNext());
        }

        cursor.close();

        return catAgendas;
    }

    /**
     * Uses plain insert, not replace, so an existing row is never overwritten. If a constraint
     * rejects the row, SQLiteDatabase.insert returns -1, which is ignored here, and true is still
     * returned.
     */
    @Override
    public boolean insert(CatAgenda catAgenda, EventDatabase database) {
        if (database.getWritableDatabase() != null) {
            SQLiteDatabase db = database.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("id", catAgenda.getId());
            values.put("id_event", catAgenda.getId_event());
            values.put("name", catAgenda.getName());
            values.put("color", catAgenda.getColor());
            values.put("cat_age_order", catAgenda.getOrder());

            db.insert("catAgenda", null, values);
            return true;
        }

        return false;
    }

    /**
     * Removes every category row; callers that refill the table call this before insert so the
     * rows are not rejected as duplicates.
     */
    @Override
    public boolean delete(EventDatabase database) {
        if (database.getWritableDatabase() != null) {
            SQLiteDatabase db = database.getWritableDatabase();
            String delete = "DELETE FROM catAgenda";
            db.execSQL(delete);
            return true;
        }
        return false;
    }
}
