package com.norralix.brand2019.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norralix.brand2019.model.ImageNews;
import com.norralix.brand2019.sqlite.EventDatabase;

import java.util.ArrayList;

public class ImageNewsDAOImplem implements GenericDAO<ImageNews> {

    @Override
    public ArrayList<ImageNews> select(EventDatabase database) {
        SQLiteDatabase db = database.getReadableDatabase();
        ArrayList<ImageNews> list = new ArrayList<>();
        // There is no ORDER BY, so the list order is whatever order SQLite returns.
        String query = "SELECT * FROM imagenews";

        Cursor cursor = db.rawQuery(query, null); //gets the data repository in a cursor

        if (cursor.moveToFirst()) { //if it is not empty
            do {
                list.add(parseImageNews(cursor));
            } while (cursor.moveToNext()); //jump to the next line
        }
        cursor.close();
        return list;
    }

    @Override
    public boolean insert(ImageNews imageNews, EventDatabase database) {
        if(database.getWritableDatabase() != null) {
            SQLiteDatabase db = database.getWritableDatabase();//creaes a database able to write
            ContentValues content = new ContentValues(); //creates the list to be filled

            //fills the list
            content.put("id", imageNews.getId());
            content.put("description", imageNews.getDescription());
            content.put("image", imageNews.getImage());

            // replace overwrites a row that clashes on a key, so inserting an existing id updates
            // it rather than duplicating it.
            db.replace("imagenews", null, content); //inserts or updates the fields that has no conflicts
            return true;
        }
        else return false;
    }

    @Override
    public boolean delete(EventDatabase database) {
        if(database.getWritableDatabase() != null) {
            SQLiteDatabase db = database.getWritableDatabase();
            String query = "DELETE FROM imagenews";
            // Clears the whole table; there is no per-row delete here.
            db.execSQL(query);
            return true;
        }
        else return false;
    }


    //Method that selects an imageNews by ID
    public ImageNews selectImageNews(EventDatabase database, int id){
        // With id 5 the query becomes "SELECT * FROM imagenews WHERE id = 5".
        SQLiteDatabase db = database.getReadableDatabase();
        String query = "SELECT * FROM imagenews WHERE id = " + id;
        // If no row matches, this blank ImageNews is returned rather than null.
        ImageNews imageNews = new ImageNews();
        Cursor cursor = db.rawQuery(query, null); //gets the data repository in a cursor

        if (cursor.moveToFirst()) { //if it is not empty
            do {
                // Should several rows match, each one overwrites the previous and the last wins.
                imageNews = parseImageNews(cursor);
            } while (cursor.moveToNext()); //jump
        }
        cursor.close();
        return imageNews;
    }

    /**
     * Reads the row the cursor currently points at; the caller positions and closes the cursor.
     */
    public ImageNews parseImageNews(Cursor cursor){
        ImageNews imageNews = new ImageNews();
        imageNews.setId(cursor.getInt(cursor.getColumnIndex("id")));
        imageNews.setDescription(cursor.getString(cursor.getColumnIndex("description")));
        imageNews.setImage(cursor.getString(cursor.getColumnIndex("image")));
        return imageNews;
    }
}
