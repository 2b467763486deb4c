/*
 * Moves survey records between Survey objects and the surveys table: select reads them in sort
 * order, insert adds one row, and delete removes them all.
 */
package com.norralix.brand2019.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norralix.brand2019.model.Survey;
import com.norralix.brand2019.sqlite.EventDatabase;

import java.util.ArrayList;

public class SurveysDAOImplem implements GenericDAO<Survey>{
    @Override
    public ArrayList<Survey> select(EventDatabase eventDatabase) {
        SQLiteDatabase db = eventDatabase.getReadableDatabase();
        ArrayList<Survey> SurveysArrayList = new ArrayList<>();

        // ORDER BY sort puts lower values first, so sorts 3, 1, 2 come back as 1, 2, 3. Ties keep
        // whatever order SQLite yields.
        Cursor cursor = db.rawQuery("SELECT * FROM surveys ORDER BY sort",null);

        if (cursor.moveToFirst()){
            do {
                Survey survey = new Survey();

                int id = cursor.getInt(cursor.getColumnIndex("id"));
                String name = cursor.getString(cursor.getColumnIndex("name"));
                // desc is read by the same column name that insert writes to, so renaming that
                // column has to change both places.
                String desc = cursor.getString(cursor.getColumnIndex("desc"));
                String uri = cursor.getString(cursor.getColumnIndex("uri"));
                int sort = cursor.getInt(cursor.getColumnIndex("sort"));

                survey.setId(id);
                survey.setName(name);
                survey.setDesc(desc);
                survey.setUri(uri);
                survey.setSort(sort);


                SurveysArrayList.add(survey);
            }while (cursor.moveToNext());
        }
        cursor.close();
        return SurveysArrayList;
    }

    @Override
    public boolean insert(Survey survey, EventDatabase eventDatabase) {
        if (eventDatabase.getWritableDatabase() != null){
            SQLiteDatabase db = eventDatabase.getWritableDatabase();

            ContentValues values = new ContentValues();

            values.put("id",survey.getId());
            values.put("name",survey.getName());
            values.put("desc",survey.getDesc());
            values.put("uri",survey.getUri());
            values.put("sort",survey.getSort());

            // insert, unlike replace, does not overwrite an existing row: a key conflict makes it
            // return -1, which is ignored. The method's result therefore only says that a writable
            // database was available.
            db.insert("surveys",null,values);
            return true;
        }
        return false;
    }

    @Override
    public boolean delete(EventDatabase eventDatabase) {
        if (eventDatabase.getWritableDatabase() != null){
            SQLiteDatabase db = eventDatabase.getWritableDatabase();
            // Clears every survey row; the table itself remains.
            db.execSQL("DELETE FROM surveys");
            return true;
        }
        return false;
    }
}
