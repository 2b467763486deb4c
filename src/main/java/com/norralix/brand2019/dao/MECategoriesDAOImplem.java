package com.norralix.brand2019.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norralix.brand2019.model.MECategory;
import com.norralix.brand2019.sqlite.EventDatabase;

import java.util.ArrayList;

/**
 * Maps MECategory objects to the me_category table, which holds an id and a name.
 */
public class MECategoriesDAOImplem implements GenericDAO<MECategory> {

    @Override
    public ArrayList<MECategory> select(EventDatabase database) {
        SQLiteDatabase db = database.getReadableDatabase();
        ArrayList<MECategory> list = new ArrayList<>();
        // The query is unordered, so the list follows whatever order SQLite returns.
        String query = "SELECT * FROM me_category";

        Cursor cursor = db.rawQuery(query, null); //gets the data repository in a cursor

        if (cursor.moveToFirst()) { //if it is not empty
            do {
                list.add(parseMECategory(cursor));
            } while (cursor.moveToNext()); //jumps to the next line
        }
        cursor.close();
        return list;
    }


    @Override
    public boolean insert(MECategory entidade, EventDatabase database) {
        if(database.getWritableDatabase() != null) {
            SQLiteDatabase db = database.getWritableDatabase();//creates a database able to write
            ContentValues content = new ContentValues(); //creates the list to be filled

            //fills the list
            content.put("id", entidade.getId());
            content.put("name", entidade.getName());

            // A second insert with the same id replaces the earlier row instead of adding another.
            db.replace("me_category", null, content); //inserts or updates the fields that has no conflicts
            // true only reports that a writable handle existed; the outcome of replace is not
            // checked.
            return true;
        }
        else return false;
    }

    @Override
    public boolean delete(EventDatabase database) {
        if(database.getWritableDatabase() != null) {
            SQLiteDatabase db = database.getWritableDatabase();
            String query = "DELETE FROM me_category";
            db.execSQL(query);
            return true;
        }
        else return false;
    }

    public MECategory selectMECategoryById(EventDatabase database, int id){
        SQLiteDatabase db = database.getReadableDatabase();
        // With id 3 the query becomes "SELECT * FROM me_category WHERE id = 3".
        String query = "SELECT * FROM me_category WHERE id = "+id;
        //query select
        MECategory category = new MECategory();
        Cursor cursor = db.rawQuery(query, null); //gets the data repository in a cursor
        if (cursor.moveToFirst()) { //if it is not empty
            do {
                // With several matches, the last row read is the one kept. With none, the blank
                // category is returned as is.
                category = parseMECategory(cursor);
            } while (cursor.moveToNext()); //jumps to the next line
        }
        cursor.close();
        return category;
    }

    //builds a category from the current cursor row
    public MECategory parseMECategory(Cursor cursor){
        // The caller owns the cursor and must have moved it onto a row first.
        MECategory category = new MECategory();
        int id = cursor.getInt(cursor.getColumnIndex("id"));
        String name = cursor.getString(cursor.getColumnIndex("name"));
        category.setId(id);
        category.setName(name);
        return category;
    }
}
