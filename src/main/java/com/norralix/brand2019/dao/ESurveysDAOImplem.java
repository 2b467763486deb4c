/*
 * Stores and loads ESurvey records in the esurveys table. select returns all rows sorted by
 * esurvey_order, insert writes one survey, delete clears the table, and selectESurvey fetches one
 * row by id through parseESurvey. Reads and writes use the same column names, including clsoed for
 * the closed flag, so the table's schema must use that exact spelling.
 */
package com.norralix.brand2019.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norralix.brand2019.model.ESurvey;
import com.norralix.brand2019.sqlite.EventDatabase;

import java.util.ArrayList;

public class ESurveysDAOImplem implements GenericDAO<ESurvey> {
    @Override
    public ArrayList<ESurvey> select(EventDatabase database) {
        SQLiteDatabase db = database.getReadableDatabase();
        ArrayList<ESurvey> esurvey = new ArrayList<>();
        // Sorting is done in SQL on esurvey_order, so the list arrives in that order without
        // sorting in Java. An empty table gives an empty list.
        Cursor cursor = db.rawQuery("SELECT * FROM esurveys ORDER BY esurvey_order", null);

        if (cursor.moveToFirst()) {
            do{
                ESurvey currentESurvey = new ESurvey();

                int id = cursor.getInt(cursor.getColumnIndex("id"));
                String name = cursor.getString(cursor.getColumnIndex("name"));
                String desc = cursor.getString(cursor.getColumnIndex("desc")); //text
                // The closed flag lives in the column spelled clsoed. insert and parseESurvey use
                // the same key, so changing one without the others breaks the round trip.
                int closed = cursor.getInt(cursor.getColumnIndex("clsoed"));
                int done = cursor.getInt(cursor.getColumnIndex("done"));
                int order = cursor.getInt(cursor.getColumnIndex("esurvey_order"));

                currentESurvey.setId(id);
                currentESurvey.setName(name);
                currentESurvey.setDesc(desc);
                currentESurvey.setClosed(closed);
                currentESurvey.setDone(done);
                currentESurvey.setOrder(order);

                esurvey.add(currentESurvey);

            }while (cursor.moveToNext());
        }

        cursor.close();

        return esurvey;
    }

    @Override
    public boolean insert(ESurvey object, EventDatabase database) {
        if( database.getWritableDatabase() != null) {
            SQLiteDatabase db = database.getWritableDatabase();

            ContentValues values = new ContentValues();

            values.put("id", object.getId());
            values.put("name", object.getName());
            values.put("desc", object.getDesc());
            values.put("clsoed", object.getClosed());
            values.put("done", object.getDone());
            values.put("esurvey_order", object.getOrder());

            db.insert("esurveys", null, values);
            return true;
        }
        return false;
    }

    @Override
    public boolean delete(EventDatabase database) {
        if(database.getWritableDatabase() != null){
            SQLiteDatabase db = database.getWritableDatabase();

            // Clears every survey row, since this class has no delete by id.
            db.execSQL("DELETE FROM esurveys");
            return true;
        }

        return false;
    }


    /**
     * Returns a blank ESurvey from the default constructor when no row has that id, so callers
     * never get null. For example, id 7 runs SELECT * FROM esurveys WHERE id = 7.
     */
    public ESurvey selectESurvey(EventDatabase database, int esurvey_id) {
        SQLiteDatabase db = database.getReadableDatabase();
        String selectQuery = "SELECT * FROM esurveys WHERE id = " + esurvey_id;
        ESurvey survey = new ESurvey();
        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor.moveToFirst()) {
            do {
                // If several rows shared an id, each pass would overwrite survey, so the last row
                // read wins.
                survey = parseESurvey(cursor);
            } while (cursor.moveToNext());
        }
        cursor.close();

        return survey;
    }


    /**
     * Reads only the current cursor row and does not move the cursor. Its field mapping matches
     * the one inside select.
     */
    private ESurvey parseESurvey(Cursor cursor){
        ESurvey survey = new ESurvey();

        int id = cursor.getInt(cursor.getColumnIndex("id"));
        String name = cursor.getString(cursor.getColumnIndex("name"));
        String desc = cursor.getString(cursor.getColumnIndex("desc")); //text
        int closed = cursor.getInt(cursor.getColumnIndex("clsoed"));
        int done = cursor.getInt(cursor.getColumnIndex("done"));
        int order = cursor.getInt(cursor.getColumnIndex("esurvey_order"));


        survey.setId(id);
        survey.setName(name);
        survey.setDesc(desc);
        survey.setClosed(closed);
        survey.setDone(done);
        survey.setOrder(order);

        return survey;
    }
}
