/*
 * Stores news items in the noticia table and reads them back as News objects. insert writes with
 * replace and delete clears the table. select lists the visible rows in display order, and
 * selectNews fetches one item by id. Both readers map rows through parseNews.
 */
package com.norralix.brand2019.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norralix.brand2019.model.News;
import com.norralix.brand2019.sqlite.EventDatabase;

import java.util.ArrayList;

public class NewsDAOImplem implements GenericDAO<News> {

    /**
     * Only rows with hidden equal to 0 are returned, sorted by order_news.
     */
    @Override
    public ArrayList<News> select(EventDatabase dt) {
        SQLiteDatabase db = dt.getReadableDatabase();
        ArrayList<News> news = new ArrayList<>();

        String selectQuery = "SELECT * FROM noticia WHERE hidden = 0 ORDER BY order_news";

        Cursor c = db.rawQuery(selectQuery, null);

        // looping through all rows and adding to list
        if (c.moveToFirst()) {
            do {
                News item = parseNews(c);
                news.add(item);
            } while (c.moveToNext());
        }

        c.close();
        return news;
    }

    /**
     * Uses replace, so a row that clashes with an existing key replaces it instead of failing. The
     * result of replace is not checked: true means only that a writable database was returned.
     */
    @Override
    public boolean insert(News o, EventDatabase dt) {
        boolean resp = false;

        if(dt.getWritableDatabase() != null){
            SQLiteDatabase db = dt.getWritableDatabase();
            // create ContentValues to add key "column"/value
            ContentValues values = new ContentValues();

            values.put("id", o.getId());
            values.put("title", o.getTitle());
            values.put("body", o.getBody());
            values.put("date", o.getDate());
            values.put("hidden", o.getHidden());
            values.put("image_array", o.getImage_array());
            values.put("order_news", o.getOrder());

            // insert or replace row
            db.replace("noticia", null, values);
            resp = true;
        }

        return resp;
    }

    @Override
    public boolean delete(EventDatabase dt) {
        boolean resp = false ;

        if(dt.getWritableDatabase() != null){
            SQLiteDatabase db = dt.getWritableDatabase();
            db.execSQL("DELETE FROM noticia");
            resp = true;
        }

        return resp;
    }

    /**
     * The id is appended into the query text. When no row has that id the method returns a blank
     * News from the default constructor, not null.
     */
    public News selectNews(EventDatabase dt, int id) {
        SQLiteDatabase db = dt.getReadableDatabase();
        String selectQuery = "SELECT * FROM noticia WHERE id = " + id;
        News newa = new News();

        Cursor c = db.rawQuery(selectQuery, null);

        // keep the last matching row
        if (c.moveToFirst()) {
            do {
                News item = parseNews(c);
                newa = item;
            } while (c.moveToNext());
        }

        c.close();
        return newa;
    }

    /**
     * Maps one cursor row to a News by column name; the cursor must be on a row that has all seven
     * columns.
     */
    public News parseNews(Cursor c) {
        News nvo = new News();

        int id = c.getInt(c.getColumnIndex("id"));
        String title = c.getString(c.getColumnIndex("title"));
        String body = c.getString(c.getColumnIndex("body"));
        String date = c.getString(c.getColumnIndex("date"));
        int hidden = c.getInt(c.getColumnIndex("hidden"));
        String image_array = c.getString(c.getColumnIndex("image_array"));
        int order = c.getInt(c.getColumnIndex("order_news"));

        nvo.setId(id);
        nvo.setTitle(title);
        nvo.setBody(body);
        nvo.setDate(date);
        nvo.setHidden(hidden);
        nvo.setImage_array(image_array);
        nvo.setOrder(order);

        return nvo;
    }
}
