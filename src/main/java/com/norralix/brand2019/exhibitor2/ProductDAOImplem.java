/*
 * Reads and writes ExhibitorProduct rows in the product table of EventDatabase for the GenericDAO
 * contract. Every read goes through parseExhibitor, which finds columns by name, so the order of
 * columns in SELECT * does not matter. Writes copy each field into a column of the same name,
 * including the JSON text fields, so reads and writes round-trip. delete empties the whole table,
 * and insert uses SQLite REPLACE, so rows are written one at a time through insert.
 */
package com.norralix.brand2019.exhibitor2;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norralix.brand2019.dao.GenericDAO;
import com.norralix.brand2019.sqlite.EventDatabase;

import java.util.ArrayList;

public class ProductDAOImplem implements GenericDAO<ExhibitorProduct> {
    @Override
    public ArrayList<ExhibitorProduct> select(EventDatabase eventDatabase) {
        SQLiteDatabase db = eventDatabase.getReadableDatabase();
        ArrayList<ExhibitorProduct> exhibitorProducts = new ArrayList<>();
        String selectQuery = "SELECT * FROM " + ExhibitorProduct.TABLE_NAME;
        Cursor c = db.rawQuery(selectQuery,null);
        // On an empty table, moveToFirst returns false and an empty list is returned.
        if(c.moveToFirst()) {
            do {
                ExhibitorProduct exhibitorProduct = parseExhibitor(c);
                exhibitorProducts.add(exhibitorProduct);
            } while (c.moveToNext());
        }
        c.close();
        return exhibitorProducts;
    }

    @Override
    public boolean insert(ExhibitorProduct obj, EventDatabase eventDatabase) {
        boolean succefull = false;
        // The writable database is opened again inside the block. SQLiteOpenHelper hands back the
        // same open database on later calls.
        if(eventDatabase.getWritableDatabase() != null) {
            SQLiteDatabase db = eventDatabase.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put(ExhibitorProduct.COLUMN_ID, obj.getId_product());
            values.put(ExhibitorProduct.COLUMN_VIDEO, obj.getVideo());
            values.put(ExhibitorProduct.COLUMN_LOCATION, obj.getLocation());
            values.put(ExhibitorProduct.COLUMN_CATEGORIES, obj.getCategories());
            values.put(ExhibitorProduct.COLUMN_MY_FAVORITE, obj.getMy_favorite());
            values.put(ExhibitorProduct.COLUMN_NAME, obj.getName());
            values.put(ExhibitorProduct.COLUMN_DESC, obj.getDescription());
            values.put(ExhibitorProduct.COLUMN_DOCUMENTS, obj.getDocuments());
            values.put(ExhibitorProduct.COLUMN_IMAGES, obj.getImages());
            values.put(ExhibitorProduct.COLUMN_ALL_CATEGORIES, obj.getAll_categories());

            // REPLACE inserts the row, or deletes and re-inserts it when it breaks a uniqueness
            // constraint on the table.
            db.replace(ExhibitorProduct.TABLE_NAME, null, values);

            // True here only means a writable database was obtained. The return value of replace,
            // which is -1 on failure, is not checked.
            succefull = true;
        }
        return succefull;
    }

    @Override
    public boolean delete(EventDatabase eventDatabase) {
        boolean succefull = false;
        if(eventDatabase.getWritableDatabase() != null) {
            // Removes every product row, with no WHERE clause.
            eventDatabase.getWritableDatabase().execSQL("DELETE FROM " + ExhibitorProduct.TABLE_NAME);
            succefull = true;
        }
        return succefull;
    }

    /**
     * Returns a default product with id 0 and empty strings when no row has this id. If several
     * rows match, the loop keeps the last one.
     */
    public ExhibitorProduct selectExhibitor(EventDatabase eventDatabase, int id) {
        SQLiteDatabase db = eventDatabase.getReadableDatabase();
        String selectQuery = "SELECT * FROM " + ExhibitorProduct.TABLE_NAME +" WHERE " + ExhibitorProduct.COLUMN_ID + " = " + id;
        ExhibitorProduct product = new ExhibitorProduct();
        Cursor c = db.rawQuery(selectQuery,null);
        if(c.moveToFirst()) {
            do {
                product = parseExhibitor(c);
            } while (c.moveToNext());
        }
        c.close();
        return product;
    }

    private ExhibitorProduct parseExhibitor(Cursor c) {
        ExhibitorProduct product = new ExhibitorProduct();

        // getColumnIndex returns -1 for a name missing from the result, and reading index -1
        // fails. The table must therefore hold every column listed here.
        int colId = c.getColumnIndex(ExhibitorProduct.COLUMN_ID);
        int colVideo = c.getColumnIndex(ExhibitorProduct.COLUMN_VIDEO);
        int colLocation = c.getColumnIndex(ExhibitorProduct.COLUMN_LOCATION);
        int colCategories = c.getColumnIndex(ExhibitorProduct.COLUMN_CATEGORIES);
        int colMyFavorite = c.getColumnIndex(ExhibitorProduct.COLUMN_MY_FAVORITE);
        int colName = c.getColumnIndex(ExhibitorProduct.COLUMN_NAME);
        int colDesc = c.getColumnIndex(ExhibitorProduct.COLUMN_DESC);
        int colDocuments = c.getColumnIndex(ExhibitorProduct.COLUMN_DOCUMENTS);
        int colImages = c.getColumnIndex(ExhibitorProduct.COLUMN_IMAGES);
        int colAllCategories = c.getColumnIndex(ExhibitorProduct.COLUMN_ALL_CATEGORIES);

        // getString gives null for SQL NULL, so these values can replace the constructor's
        // empty-string defaults with null.
        int id = c.getInt(colId);
        String video = c.getString(colVideo);
        String location = c.getString(colLocation);
        String categories = c.getString(colCategories);
        int myFavorite = c.getInt(colMyFavorite);
        String name = c.getString(colName);
        String description = c.getString(colDesc);
        String documents = c.getString(colDocuments);
        String images = c.getString(colImages);
        String allCategories = c.getString(colAllCategories);

        product.setId_product(id);
        product.setVideo(video);
        product.setLocation(location);
        product.setCategories(categories);
        product.setMy_favorite(myFavorite);
        product.setName(name);
        product.setDescription(description);
        product.setDocuments(documents);
        product.setImages(images);
        product.setAll_categories(allCategories);

        return product;
    }
}
