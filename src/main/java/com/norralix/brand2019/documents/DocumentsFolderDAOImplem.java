/*
 * Stores and reads document folders in the SQLite table docFolders, where each row holds an id, a
 * name and a sort order. select builds one DocumentFolder per row, sorted by doc_fol_order. insert
 * writes one folder, and delete empties the table.
 */
package com.norralix.brand2019.documents;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norralix.brand2019.dao.GenericDAO;
import com.norralix.brand2019.documents.folder.DocumentFolder;
import com.norralix.brand2019.sqlite.EventDatabase;

import java.util.ArrayList;

public class DocumentsFolderDAOImplem implements GenericDAO<DocumentFolder> {
    @Override
    public ArrayList<DocumentFolder> select(EventDatabase db) {
        SQLiteDatabase dbEvent = db.getReadableDatabase();

        ArrayList<DocumentFolder> folders = new ArrayList<>();
        // An empty table makes moveToFirst false, so an empty list is returned and the cursor is
        // still closed.
        Cursor cursor = dbEvent.rawQuery("SELECT * FROM docFolders order by doc_fol_order", null);
        if(cursor.moveToFirst()) {
            do {
                DocumentFolder folder = new DocumentFolder();
                int id = cursor.getInt(cursor.getColumnIndex("id"));
                String name = cursor.getString(cursor.getColumnIndex("name"));
                int doc_fol_order = cursor.getInt(cursor.getColumnIndex("doc_fol_order"));
                folder.setId(id);
                folder.setName(name);
                folder.setOrder(doc_fol_order);
                folders.add(folder);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return folders;
    }

    @Override
    public boolean insert(DocumentFolder doc_fol, EventDatabase db) {
        // A true result only reports that a writable database was obtained. The value returned by
        // insert is not read.
        if (db.getWritableDatabase() != null) {
            SQLiteDatabase norralixDatabase = db.getWritableDatabase();

            ContentValues contentValues = new ContentValues();
            contentValues.put("id", doc_fol.getId());
            contentValues.put("name", doc_fol.getName());
            // The folder's order goes into doc_fol_order, the column select sorts on.
            contentValues.put("doc_fol_order", doc_fol.getOrder());
            norralixDatabase.insert("docFolders", null, contentValues);
            return true;
        }
        return false;
    }

    @Override
    public boolean delete(EventDatabase db) {
        if (db.getWritableDatabase() != null) {
            SQLiteDatabase norralixDatabase = db.getWritableDatabase();
            // Deletes all folder rows, since the statement has no condition.
            norralixDatabase.execSQL("DELETE FROM docFolders");
            return true;
        }
        return false;
    }
}
