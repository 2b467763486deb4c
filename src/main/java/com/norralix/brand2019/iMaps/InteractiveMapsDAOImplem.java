/*
 * Stores and reads interactive map rows in the local interactive_map table of the event database.
 * insert writes each InteractiveMap field to a named column with replace. select and selectMap
 * read rows back in imap_order order through parseIMap, which maps the same column names onto a
 * new object. delete empties the table.
 */
package com.norralix.brand2019.iMaps;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norralix.brand2019.dao.GenericDAO;
import com.norralix.brand2019.sqlite.EventDatabase;

import java.util.ArrayList;

/**
 * Each method opens the database from the given helper, so callers pass the same EventDatabase
 * they use elsewhere.
 */
public class InteractiveMapsDAOImplem implements GenericDAO<InteractiveMap> {

    @Override
    public ArrayList<InteractiveMap> select(EventDatabase dbHelper) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        ArrayList<InteractiveMap> mapList = new ArrayList<>();
        // Rows come back sorted by imap_order; an empty table yields an empty list, never null.
        String query ="SELECT * FROM interactive_map ORDER BY imap_order";

        Cursor cursor  = db.rawQuery(query, null);
        if (cursor.moveToFirst()){
            do {

                InteractiveMap map = parseIMap(cursor);
                mapList.add(map);
            } while(cursor.moveToNext());
        }

        cursor.close();
        return mapList;
    }


    @Override
    public boolean insert(InteractiveMap map, EventDatabase dbHelper) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        ContentValues cv = new ContentValues();
        cv.put("id", map.getId());
        cv.put("image", map.getImage());
        cv.put("idPoint", map.getIdPoint());
        cv.put("desc", map.getDesc());
        cv.put("number", map.getNumber());
        cv.put("type", map.getType());
        cv.put("x", map.getX());
        cv.put("y", map.getY());
        cv.put("imap_order", map.getOrder());
        cv.put("array_points", map.getPointsArray());

        // replace inserts the row or, when it conflicts with a unique constraint on an existing
        // row, deletes that row and writes this one. The result of replace is not checked, and
        // true is returned in every case.
        db.replace("interactive_map", null, cv);

        return true;
    }

    @Override
    public boolean delete(EventDatabase dbHelper) {

        // Every row is removed in one statement; false is returned only when no writable database
        // is obtained.
        if (dbHelper.getWritableDatabase() != null) {
            dbHelper.getWritableDatabase().execSQL("DELETE FROM interactive_map");
            return true;
        } else {
            return false;
        }

    }

    public InteractiveMap selectMap(EventDatabase dbHelper, int id){
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // The int id is placed directly into the SQL text, so no binding arguments are needed.
        String query ="SELECT * FROM interactive_map WHERE id = "+id+" ORDER BY imap_order";

        Cursor cursor  = db.rawQuery(query, null);
        InteractiveMap map = new InteractiveMap();
        // Each matching row overwrites map, so with several rows for one id the last in imap_order
        // wins. With none, the blank InteractiveMap created above is returned.
        if (cursor.moveToFirst()){
            do {
                map = parseIMap(cursor);

            } while(cursor.moveToNext());
        }

        cursor.close();
        return map;
    }

    /**
     * Columns are looked up by name, so each of the ten columns must exist in the cursor's result;
     * the SELECT * queries above supply them.
     */
    private InteractiveMap parseIMap(Cursor cursor){
        InteractiveMap map = new InteractiveMap();
        int id = cursor.getInt(cursor.getColumnIndex("id"));
        String image = cursor.getString(cursor.getColumnIndex("image"));
        int idPoint = cursor.getInt(cursor.getColumnIndex("idPoint"));
        String desc = cursor.getString(cursor.getColumnIndex("desc"));
        String number = cursor.getString(cursor.getColumnIndex("number"));
        int type = cursor.getInt(cursor.getColumnIndex("type"));
        int x = cursor.getInt(cursor.getColumnIndex("x"));
        int y = cursor.getInt(cursor.getColumnIndex("y"));
        int order = cursor.getInt(cursor.getColumnIndex("imap_order"));
        String pointsArray = cursor.getString(cursor.getColumnIndex("array_points"));

        map.setId(id);
        map.setImage(image);
        map.setIdPoint(idPoint);
        map.setDesc(desc);
        map.setNumber(number);
        map.setType(type);
        map.setX(x);
        map.setY(y);
        map.setOrder(order);
        map.setPointsArray(pointsArray);

        return map;
    }


}
