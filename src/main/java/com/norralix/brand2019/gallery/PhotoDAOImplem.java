/*
 * Reads and writes the Photo table of EventDatabase. Every select runs a query, turns each cursor
 * row into a Photo through parsePhoto, and closes the cursor before returning. insert writes the
 * same column names that parsePhoto reads. delete empties the table, and likePhoto changes only
 * the my_like column of one row.
 */
package com.norralix.brand2019.gallery;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norralix.brand2019.dao.GenericDAO;
import com.norralix.brand2019.sqlite.EventDatabase;

import java.util.ArrayList;

public class PhotoDAOImplem implements GenericDAO<Photo> {

    @Override
    public ArrayList<Photo> select(EventDatabase eventDatabase) {
        // gets access to database
        SQLiteDatabase sqLiteDatabase = eventDatabase.getReadableDatabase();

        ArrayList<Photo> listPhotos = new ArrayList<>();

        // No ORDER BY, so rows come back in whatever order SQLite returns them.
        Cursor cursor = sqLiteDatabase.rawQuery("SELECT * FROM Photo", null);

        if (cursor.moveToFirst()) {
            do {
                Photo photos = parsePhoto(cursor);
                listPhotos.add(photos);
            } while (cursor.moveToNext());
        }
        cursor.close();

        return listPhotos;
    }

    public ArrayList<Photo> selectByGalley(EventDatabase eventDatabase, int idGallery) {
        // gets access to database
        SQLiteDatabase sqLiteDatabase = eventDatabase.getReadableDatabase();

        // Matches photos whose gallery column equals idGallery; an id with no photos gives an
        // empty list.
        String selectQuery = "SELECT * FROM Photo WHERE gallery = " + idGallery;

        ArrayList<Photo> listPhotos = new ArrayList<>();

        Cursor cursor = sqLiteDatabase.rawQuery(selectQuery, null);

        if (cursor.moveToFirst()) {
            do {
                Photo photos = parsePhoto(cursor);
                listPhotos.add(photos);
            } while (cursor.moveToNext());
        }
        cursor.close();

        return listPhotos;
    }

    /**
     * Always returns exactly 4 photos: up to 4 stored rows for the gallery, then blank Photo
     * objects to fill the rest. One stored photo gives 1 row plus 3 blanks; none gives 4 blanks.
     */
    public ArrayList<Photo> selectByGalleyLimit(EventDatabase eventDatabase, int idGallery) {
        // gets access to database
        SQLiteDatabase sqLiteDatabase = eventDatabase.getReadableDatabase();

        String selectQuery = "SELECT * FROM Photo WHERE gallery = " + idGallery + " LIMIT 4";

        ArrayList<Photo> listPhotos = new ArrayList<>();

        Cursor cursor = sqLiteDatabase.rawQuery(selectQuery, null);

        if(cursor.getCount() != 0){

            if (cursor.moveToFirst()) {
                do {
                    Photo photos = parsePhoto(cursor);
                    listPhotos.add(photos);
                } while (cursor.moveToNext());
            }

            // The size check comes before the do-while, so a full list of 4 gets no extra blank.
            if(listPhotos.size() < 4){
                do {
                    Photo photo = new Photo();
                    listPhotos.add(photo);
                } while (listPhotos.size() < 4);
            }

        }else{
            // The list is still empty here, so this branch always adds 4 blank photos.
            if(listPhotos.size() < 4){
                do {
                    Photo photo = new Photo();
                    listPhotos.add(photo);
                } while (listPhotos.size() < 4);
            }
        }

        cursor.close();

        return listPhotos;
    }

    @Override
    public boolean insert(Photo model, EventDatabase eventDatabase) {

        boolean result = false;

        if(eventDatabase.getWritableDatabase() != null){

            SQLiteDatabase sqLiteDatabase = eventDatabase.getWritableDatabase();

            ContentValues values = new ContentValues();
            values.put("id", model.getId());
            values.put("user", model.getUser());
            values.put("image", model.getImage());
            values.put("thumb", model.getThumb());
            values.put("desc", model.getDesc());
            values.put("likes", model.getLikes());
            values.put("my_like", model.getMy_like());
            values.put("gallery", model.getGallery());
            values.put("photo_order", model.getOrder());

            // replace inserts the row, or swaps out any existing row whose unique key conflicts
            // with it.
            sqLiteDatabase.replace("Photo", null, values);

            // true only means a writable database was obtained; the return value of replace is not
            // checked.
            result = true;

        }

        return result;
    }

    public ArrayList<Photo> getPhotosOrderByLikes(EventDatabase eventDatabase) {

        // gets access to database
        SQLiteDatabase sqLiteDatabase = eventDatabase.getReadableDatabase();

        // The most-liked photos come first.
        String selectQuery = "SELECT * FROM Photo ORDER BY likes DESC";

        ArrayList<Photo> listPhotos = new ArrayList<>();

        Cursor cursor = sqLiteDatabase.rawQuery(selectQuery, null);

        if (cursor.moveToFirst()) {
            do {
                Photo photos = parsePhoto(cursor);
                listPhotos.add(photos);
            } while (cursor.moveToNext());
        }
        cursor.close();

        return listPhotos;
    }


    @Override
    public boolean delete(EventDatabase eventDatabase) {
        boolean result = false;

        if(eventDatabase.getWritableDatabase() != null){
            SQLiteDatabase sqLiteDatabase = eventDatabase.getWritableDatabase();
            String deleteQuery = "DELETE FROM Photo";
            // Removes every photo of every gallery, not just one gallery's.
            sqLiteDatabase.execSQL(deleteQuery);
            result = true;
        }

        return result;
    }

    public boolean likePhoto(EventDatabase eventDatabase, int id, int myLike) {
        boolean result = false;

        if(eventDatabase.getWritableDatabase() != null){
            SQLiteDatabase sqLiteDatabase = eventDatabase.getWritableDatabase();
            // Sets only my_like for the photo with this id; the stored likes count is left
            // unchanged.
            String updateQuery = "update Photo set my_like = " + myLike + " where id = " + id;
            sqLiteDatabase.execSQL(updateQuery);
            result = true;
        }

        return result;
    }

    //Parse
    private Photo parsePhoto(Cursor cursor) {
        Photo photo = new Photo();

        int id = cursor.getInt(cursor.getColumnIndex("id"));
        int user = cursor.getInt(cursor.getColumnIndex("user"));
        int likes = cursor.getInt(cursor.getColumnIndex("likes"));
        int my_like = cursor.getInt(cursor.getColumnIndex("my_like"));
        int gallery = cursor.getInt(cursor.getColumnIndex("gallery"));
        int order = cursor.getInt(cursor.getColumnIndex("photo_order"));

        String imageUrl = cursor.getString(cursor.getColumnIndex("image"));
        String thumb = cursor.getString(cursor.getColumnIndex("thumb"));
        String desc = cursor.getString(cursor.getColumnIndex("desc"));

        photo.setId(id);
        photo.setUser(user);
        photo.setImage(imageUrl);
        photo.setThumb(thumb);
        photo.setDesc(desc);
        photo.setLikes(likes);
        photo.setMy_like(my_like);
        photo.setGallery(gallery);
        photo.setOrder(order);

        return photo;
    }

}
