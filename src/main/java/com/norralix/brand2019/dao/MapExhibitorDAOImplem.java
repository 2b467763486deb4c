/*
 * Keeps exhibitor map images in the exhibitor_map table, each row holding an id, an image string
 * and a map_order position. select turns every row into a MapExhibitor through parseMapExhibitor,
 * insert writes one item with replace, and delete clears the table. Calling delete and then insert
 * for each item, as GenericDAO.replaceAll does, swaps the stored set for a new one.
 */
package com.norralix.brand2019.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norralix.brand2019.model.MapExhibitor;
import com.norralix.brand2019.sqlite.EventDatabase;

import java.util.ArrayList;

public class MapExhibitorDAOImplem implements GenericDAO<MapExhibitor> {

    @Override
    public ArrayList<MapExhibitor> select(EventDatabase database) {
        SQLiteDatabase db = database.getReadableDatabase();
        ArrayList<MapExhibitor> list = new ArrayList<>();
        // Sorting by map_order puts the list in display position order, whatever order the rows
        // were written in.
        String query = "SELECT * FROM exhibitor_map ORDER BY map_order";
        Cursor cursor = db.rawQuery(query, null); //gets the data repository in a cursor
        if (cursor.moveToFirst()) { //if it is not empty
            do {
                list.add(parseMapExhibitor(cursor));
            } while (cursor.moveToNext()); //jump to the next line
        }
        cursor.close();
        return list;
    }

    @Override
    public boolean insert(MapExhibitor item, EventDatabase database) {
        if(database.getWritableDatabase() != null) {
            SQLiteDatabase db = database.getWritableDatabase();//creaes a database able to write
            ContentValues content = new ContentValues(); //creates the list to be filled

            //fills the list
            content.put("id", item.getId());
            content.put("image", item.getImage());
            content.put("map_order", item.getOrder());
            // A row whose key clashes with a stored one replaces it instead of failing, so writing
            // the same id twice leaves one row holding the later values.
            db.replace("exhibitor_map", null, content); //inserts or updates the fields that has no conflicts
            return true;
        }
        else return false;
    }

    @Override
    public boolean delete(EventDatabase database) {
        if(database.getWritableDatabase() != null) {
            SQLiteDatabase db = database.getWritableDatabase();
            String query = "DELETE FROM exhibitor_map";
            db.execSQL(query);
            return true;
        }
        else return false;
    }

    /**
     * Reads only the row the cursor currently points at, so the caller must first move the cursor
     * onto a row, as select does with moveToFirst and moveToNext.
     */
    private MapExhibitor parseMapExhibitor(Cursor cursor) {
        MapExhibitor item = new MapExhibitor();

        int id = cursor.getInt(cursor.getColumnIndex("id"));
        String image = cursor.getString(cursor.getColumnIndex("image"));
        int order = cursor.getInt(cursor.getColumnIndex("map_order"));

        item.setId(id);
        item.setImage(image);
        item.setOrder(order);

        return item;
    }
}
