/*
 * Keeps sponsor categories in the local SQLite "catSponsor2" table. It reads them all sorted by
 * cat_spo_order or one by id into CatSponsor2 objects, stores each with INSERT OR REPLACE, and
 * clears the table. Both readers copy the same five columns, so a new column must be added to
 * select, selectCategory and insert alike.
 */
package com.norralix.brand2019.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norralix.brand2019.model.CatSponsor2;
import com.norralix.brand2019.sqlite.EventDatabase;

import java.util.ArrayList;

public class CatSponsor2DAOImplem implements GenericDAO<CatSponsor2> {
    @Override
    public ArrayList<CatSponsor2> select(EventDatabase database) {
        SQLiteDatabase db = database.getReadableDatabase();
        ArrayList<CatSponsor2> catSponsors = new ArrayList<>();

        // Sorted ascending by cat_spo_order; equal values come back in an order SQLite does not
        // define.
        String select = "SELECT * FROM catSponsor2 order by cat_spo_order";

        Cursor cursor = db.rawQuery(select, null);

        if (cursor.moveToFirst()) {
            do {
                CatSponsor2 cat = new CatSponsor2();

                int id = cursor.getInt(cursor.getColumnIndex("id"));
                String name = cursor.getString(cursor.getColumnIndex("name"));
                String color = cursor.getString(cursor.getColumnIndex("color"));
                // The columns value is stored and read as a plain integer; a NULL in the table
                // reads as 0.
                int columns = cursor.getInt(cursor.getColumnIndex("columns"));
                int order = cursor.getInt(cursor.getColumnIndex("cat_spo_order"));

                cat.setId(id);
                cat.setName(name);
                cat.setColor(color);
                cat.setColumns(columns);
                cat.setOrder(order);

                catSponsors.add(cat);
            } while (cursor.moveToNext());
        }

        cursor.close();

        return catSponsors;
    }

    /**
     * A row that clashes on a unique or primary key is replaced whole rather than rejected, so
     * inserting the same category twice keeps the last values; the -1 that replace returns on
     * failure is not checked.
     */
    @Override
    public boolean insert(CatSponsor2 catSponsor2, EventDatabase database) {
        if (database.getWritableDatabase() != null) {
            SQLiteDatabase db = database.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("id", catSponsor2.getId());
            values.put("name", catSponsor2.getName());
            values.put("color", catSponsor2.getColor());
            values.put("columns", catSponsor2.getColumns());
            values.put("cat_spo_order", catSponsor2.getOrder());

            db.replace("catSponsor2", null, values);
            return true;
        }

        return false;
    }

    /**
     * Clears all sponsor categories; the table itself stays.
     */
    @Override
    public boolean delete(EventDatabase database) {
        if (database.getWritableDatabase() != null) {
            SQLiteDatabase db = database.getWritableDatabase();
            String delete = "DELETE FROM catSponsor2";
            db.execSQL(delete);
            return true;
        }
        return false;
    }

    /**
     * Looks up one category by id, for example 4 gives "SELECT * FROM catSponsor2 WHERE id = 4".
     * When nothing matches, the freshly constructed CatSponsor2 is returned unchanged, so callers
     * cannot tell a missing category from one with default values. If several rows match, the last
     * one read wins.
     */
    public CatSponsor2 selectCategory(EventDatabase database, int id_category) {
        SQLiteDatabase db = database.getReadableDatabase();

        String select = "SELECT * FROM catSponsor2 WHERE id = " + id_category;

        CatSponsor2 cat = new CatSponsor2();

        Cursor cursor = db.rawQuery(select, null);

        if (cursor.moveToFirst()) {
            do {
                // Columns are fetched by name, so reading them in a different order from select
                // does not matter.
                int id = cursor.getInt(cursor.getColumnIndex("id"));
                String color = cursor.getString(cursor.getColumnIndex("color"));
                String name = cursor.getString(cursor.getColumnIndex("name"));
                int columns = cursor.getInt(cursor.getColumnIndex("columns"));
                int order = cursor.getInt(cursor.getColumnIndex("cat_spo_order"));

                cat.setId(id);
                cat.setColor(color);
                cat.setName(name);
                cat.setColumns(columns);
                cat.setOrder(order);

            } while (cursor.moveToNext());
        }

        cursor.close();

        return cat;
    }
}
