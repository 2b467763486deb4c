/*
 * Reads and writes rows of the catAbstract table in the app's SQLite database through
 * EventDatabase, mapping the columns id, name, color and cat_exhi_order onto CatAbstract fields.
 * select returns every row sorted by cat_exhi_order, and selectCategory returns the row for one
 * id. insert writes one entity with replace, and delete empties the table. Both read methods close
 * their cursor before returning.
 */
package com.norralix.brand2019.abstracts;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norralix.brand2019.dao.GenericDAO;
import com.norralix.brand2019.sqlite.EventDatabase;

import java.util.ArrayList;

public class CatAbstractDAOImplem implements GenericDAO<CatAbstract> {

    @Override
    public ArrayList<CatAbstract> select(EventDatabase eventDatabase) {
        SQLiteDatabase db = eventDatabase.getReadableDatabase();
        // The result is never null; an empty table gives an empty list.
        ArrayList<CatAbstract> categoriasAbstract = new ArrayList<>();

        CatAbstract catAbstract;
        // Rows come back in ascending cat_exhi_order; SQLite gives no set order among rows with
        // equal values.
        Cursor cursor = db.rawQuery("SELECT * FROM catAbstract order by cat_exhi_order", null);
        // moveToFirst returns false on an empty result, which skips the loop entirely.
        if (cursor.moveToFirst()) {

            do {

                // Columns are found by name, so the read does not depend on the column order that
                // SELECT * returns.
                int id = cursor.getInt(cursor.getColumnIndex("id"));
                String name = cursor.getString(cursor.getColumnIndex("name"));
                String color = cursor.getString(cursor.getColumnIndex("color"));
                int order = cursor.getInt(cursor.getColumnIndex("cat_exhi_order"));

                catAbstract = new CatAbstract();
                catAbstract.setId(id);
                catAbstract.setName(name);
                catAbstract.setColor(color);
                catAbstract.setOrder(order);

                categoriasAbstract.add(catAbstract);

            } while (cursor.moveToNext());
        }

        // Only the cursor is closed; the database object stays open for the helper's other
        // callers.
        cursor.close();

        return categoriasAbstract;
    }

    @Override
    public boolean insert(CatAbstract entity, EventDatabase eventDatabase) {

        if (eventDatabase.getWritableDatabase() != null) {

            SQLiteDatabase db = eventDatabase.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("id", entity.getId());
            values.put("name", entity.getName());
            values.put("color", entity.getColor());
            values.put("cat_exhi_order", entity.getOrder());
            // replace runs INSERT OR REPLACE, so a row that conflicts on a unique key is deleted
            // and the new values are written in its place.
            db.replace("catAbstract", null, values);
            return true;
        }
        return false;
    }

    @Override
    public boolean delete(EventDatabase eventDatabase) {

        if (eventDatabase.getWritableDatabase() != null) {

            SQLiteDatabase db = eventDatabase.getWritableDatabase();
            String sql = "DELETE FROM catAbstract";
            // Removes every row but keeps the table, so later inserts need no schema work.
            db.execSQL(sql);
            return true;
        }
        return false;
    }

    //VOLTA MODELO PREENCHIDO.
    //RECEBE ID CATEGORIA
    public CatAbstract selectCategory(EventDatabase eventDatabase, int id) {

        SQLiteDatabase db = eventDatabase.getReadableDatabase();
        String sql = "SELECT * FROM catAbstract WHERE id = " + id;
        // With no matching row, the caller gets this new CatAbstract with its default field
        // values, not null.
        CatAbstract categoriaAbstract = new CatAbstract();
        Cursor cursor = db.rawQuery(sql, null);

        if (cursor.moveToFirst()) {

            //Pega infos da categoria
            do {

                // If several rows match, each pass overwrites the same object, so the last row
                // read wins.
                int idCatAbstract = cursor.getInt(cursor.getColumnIndex("id"));
                String color = cursor.getString(cursor.getColumnIndex("color"));
                String name = cursor.getString(cursor.getColumnIndex("name"));
                int order = cursor.getInt(cursor.getColumnIndex("cat_exhi_order"));

                categoriaAbstract.setId(idCatAbstract);
                categoriaAbstract.setColor(color);
                categoriaAbstract.setName(name);
                categoriaAbstract.setOrder(order);

            } while (cursor.moveToNext());
        }

        cursor.close();

        return categoriaAbstract;
    }
}
