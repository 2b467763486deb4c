/*
 * Reads and writes exhibitor categories in the catExhibitor table of the event's SQLite database.
 * select loads every row ordered by cat_exhi_order, selectCategory loads the row for one id,
 * insert upserts one category and delete empties the table. Each read maps columns to CatExhibitor
 * fields by column name, so the table's column order does not matter.
 */
package com.norralix.brand2019.exhibitor;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norralix.brand2019.dao.GenericDAO;
import com.norralix.brand2019.sqlite.EventDatabase;

import java.util.ArrayList;

public class CatExhibitorDAOImplem implements GenericDAO<CatExhibitor> {
    @Override
    public ArrayList<CatExhibitor> select(EventDatabase eventDatabase) {
        SQLiteDatabase db = eventDatabase.getReadableDatabase();
        ArrayList<CatExhibitor> catExhibitors = new ArrayList<>();
        // Rows come back sorted by cat_exhi_order, so the list order is the display order; an
        // empty table skips the loop and yields an empty list.
        Cursor cursor = db.rawQuery("SELECT * FROM catExhibitor order by cat_exhi_order", null);
        if (cursor.moveToFirst()) {
            do {
                CatExhibitor catExhibitor = new CatExhibitor();
                int id = cursor.getInt(cursor.getColumnIndex("id"));
                String name = cursor.getString(cursor.getColumnIndex("name"));
                String color = cursor.getString(cursor.getColumnIndex("color"));
                int order = cursor.getInt(cursor.getColumnIndex("cat_exhi_order"));
                catExhibitor.setId(id);
                catExhibitor.setName(name);
                catExhibitor.setColor(color);
                catExhibitor.setOrder(order);
                catExhibitors.add(catExhibitor);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return catExhibitors;
    }

    @Override
    public boolean insert(CatExhibitor object, EventDatabase eventDatabase) {
        if (eventDatabase.getWritableDatabase() != null) {
            SQLiteDatabase db = eventDatabase.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("id", object.getId());
            values.put("name", object.getName());
            values.put("color", object.getColor());
            values.put("cat_exhi_order", object.getOrder());
            // replace runs INSERT OR REPLACE, so a row that clashes with an existing one on a
            // unique or primary key replaces it instead of failing; its result is not checked, so
            // true only means a writable database was obtained.
            db.replace("catExhibitor", null, values);
            return true;
        }
        return false;
    }

    @Override
    public boolean delete(EventDatabase eventDatabase) {
        if (eventDatabase.getWritableDatabase() != null) {
            // Removes every category row in one statement; the table itself remains.
            eventDatabase.getWritableDatabase().execSQL("DELETE FROM catExhibitor");
            return true;
        }
        return false;
    }

    public CatExhibitor selectCategory(EventDatabase eventDatabase, int id) {
        SQLiteDatabase db = eventDatabase.getReadableDatabase();
        String query = "SELECT * FROM catExhibitor WHERE id = " + id;
        // Created before the query, so when no row matches, the caller gets a CatExhibitor whose
        // fields were never set rather than null; if several rows matched, the loop would leave
        // the last row's values in it.
        CatExhibitor catExhibitor = new CatExhibitor();
        Cursor cursor = db.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            do {
                int idCat = cursor.getInt(cursor.getColumnIndex("id"));
                String color = cursor.getString(cursor.getColumnIndex("color"));
                String name = cursor.getString(cursor.getColumnIndex("name"));
                int order = cursor.getInt(cursor.getColumnIndex("cat_exhi_order"));
                catExhibitor.setId(idCat);
                catExhibitor.setColor(color);
                catExhibitor.setName(name);
                catExhibitor.setOrder(order);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return catExhibitor;
    }
}
