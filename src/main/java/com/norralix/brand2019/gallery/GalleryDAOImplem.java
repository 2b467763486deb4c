/*
 * Reads and writes rows of the local SQLite table Gallery through an EventDatabase helper. select
 * returns every row ordered by gallery_order, selectGallery returns one row by id, insert upserts
 * one gallery and delete empties the table. parseGallery maps the current cursor row onto a
 * Gallery, including the photos column that holds the cached photo JSON.
 */
package com.norralix.brand2019.gallery;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norralix.brand2019.dao.GenericDAO;
import com.norralix.brand2019.sqlite.EventDatabase;

import java.util.ArrayList;

public class GalleryDAOImplem implements GenericDAO<Gallery> {

    @Override
    public ArrayList<Gallery> select(EventDatabase eventDatabase) {
        SQLiteDatabase db = eventDatabase.getReadableDatabase();
        ArrayList<Gallery> data = new ArrayList<>();
        String query = "SELECT * FROM Gallery ORDER BY gallery_order";
        Cursor cursor = db.rawQuery(query, null);

        if (cursor.moveToFirst()) {
            do {
                Gallery gallery = parseGallery(cursor);
                data.add(gallery);
            } while (cursor.moveToNext());
        }

        cursor.close();

        return data;
    }

    public Gallery selectGallery(EventDatabase eventDatabase, int id) {
        SQLiteDatabase db = eventDatabase.getReadableDatabase();
        // The int id is joined into the query text. With no matching row the new empty Gallery is
        // returned, and if several rows matched, the last one read would win.
        String query = "SELECT * FROM Gallery WHERE id = " + id;
        Gallery gallery = new Gallery();
        Cursor cursor = db.rawQuery(query, null);

        if (cursor.moveToFirst()) {
            do {
                gallery = parseGallery(cursor);
            } while (cursor.moveToNext());
        }

        cursor.close();

        return gallery;
    }

    @Override
    public boolean insert(Gallery gallery, EventDatabase eventDatabase) {
        boolean isInserted;
        if ((eventDatabase.getWritableDatabase()) != null) {
            SQLiteDatabase db = eventDatabase.getWritableDatabase();
            ContentValues values = new ContentValues();

            values.put("id", gallery.getId());
            values.put("name", gallery.getName());
            values.put("image", gallery.getImage());
            values.put("thumb", gallery.getThumb());
            values.put("date", gallery.getDate());
            values.put("total", gallery.getTotal());
            values.put("gallery_order", gallery.getOrder());
            values.put("photos", gallery.getPhotos());

            // replace inserts the row, or replaces an existing row it conflicts with on a unique
            // or primary key. Its return value is not checked, so true only means a writable
            // database was obtained.
            db.replace("Gallery", null, values);


            isInserted = true;
        } else
            isInserted = false;

        return isInserted;

    }

    @Override
    public boolean delete(EventDatabase eventDatabase) {
        boolean isDeleted;
        if (eventDatabase.getWritableDatabase() != null) {

            SQLiteDatabase db = eventDatabase.getWritableDatabase();
            // Removes every gallery row, along with its cached photo JSON.
            db.execSQL("DELETE FROM Gallery");
            isDeleted = true;
        } else
            isDeleted = false;
        return isDeleted;
    }

    private Gallery parseGallery(Cursor cursor) {
        Gallery gallery = new Gallery();

        // Columns are looked up by name, so each one listed here must exist in the table;
        // getColumnIndex returns -1 for a missing column.
        int id = cursor.getInt(cursor.getColumnIndex("id"));
        String name = cursor.getString(cursor.getColumnIndex("name"));
        String image = cursor.getString(cursor.getColumnIndex("image"));
        String thumb = cursor.getString(cursor.getColumnIndex("thumb"));
        String date = cursor.getString(cursor.getColumnIndex("date"));
        int total = cursor.getInt(cursor.getColumnIndex("total"));
        int order = cursor.getInt(cursor.getColumnIndex("gallery_order"));
        String photos = cursor.getString(cursor.getColumnIndex("photos"));

        gallery.setId(id);
        gallery.setName(name);
        gallery.setImage(image);
        gallery.setThumb(thumb);
        gallery.setDate(date);
        gallery.setTotal(total);
        gallery.setOrder(order);
        gallery.setPhotos(photos);

        return gallery;
    }

}
