/*
 * Reads and writes document rows in the SQLite table documents of an EventDatabase, turning each
 * row into a Document through parseDocument. select returns every row sorted by doc_order. The
 * four other queries return subsets filtered on the my, folder and session columns, in whatever
 * order SQLite yields, since they have no ORDER BY. insert writes one Document's nine fields, and
 * delete empties the whole table.
 */
package com.norralix.brand2019.documents;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norralix.brand2019.dao.GenericDAO;
import com.norralix.brand2019.documents.doc.Document;
import com.norralix.brand2019.sqlite.EventDatabase;

import java.util.ArrayList;

public class DocumentsDAOImplem implements GenericDAO<Document> {

    @Override
    public ArrayList<Document> select(EventDatabase db) {
        SQLiteDatabase eventDB = db.getReadableDatabase();

        ArrayList<Document> document = new ArrayList<>();
        Document doc;
        // Every query walks its cursor the same way. moveToFirst is false on an empty result, so
        // the loop is skipped and an empty list is returned, and the cursor is closed in both
        // cases.
        Cursor cursor = eventDB.rawQuery("SELECT * FROM documents ORDER BY doc_order", null);
        if (cursor.moveToFirst()) {
            do {
                doc = parseDocument(cursor);
                document.add(doc);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return document;
    }

    @Override
    public boolean insert(Document doc, EventDatabase db) {
        // A true result only tells that a writable database was obtained and the insert was
        // issued. The row id returned by SQLiteDatabase.insert is not read, so it does not confirm
        // the row was stored.
        if (db.getWritableDatabase() != null) {
            SQLiteDatabase norralixDatabase = db.getWritableDatabase();

            ContentValues contentValues = new ContentValues();
            contentValues.put("id", doc.getId());
            contentValues.put("name", doc.getName());
            contentValues.put("desc", doc.getDesc());
            contentValues.put("file", doc.getFile());
            contentValues.put("format", doc.getFormat());
            contentValues.put("session", doc.getSession());
            contentValues.put("folder", doc.getFolder());
            contentValues.put("my", doc.getMy());
            // The Document's order is stored under doc_order, the column that select sorts by.
            contentValues.put("doc_order", doc.getOrder());
            norralixDatabase.insert("documents", null, contentValues);
            return true;
        }
        return false;
    }

    @Override
    public boolean delete(EventDatabase db) {
        if (db.getWritableDatabase() != null) {
            SQLiteDatabase norralixDatabase = db.getWritableDatabase();
            // Removes every document row, since the statement has no condition.
            norralixDatabase.execSQL("DELETE FROM documents");
            return true;
        }
        return false;
    }

    public ArrayList<Document> selectDocumentsNoFolders(EventDatabase db) {
        SQLiteDatabase eventDB = db.getReadableDatabase();

        Document document;
        ArrayList<Document> documents = new ArrayList<Document>();

        // Matches only rows where all three columns are 0, so a row with any of my, folder or
        // session set is left out.
        Cursor cursor = eventDB.rawQuery("SELECT * FROM documents WHERE my = 0 AND folder = 0 AND session = 0", null);
        if (cursor.moveToFirst()) {
            do {
                document = parseDocument(cursor);
                documents.add(document);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return documents;
    }

    public ArrayList<Document> selectMyDocuments(EventDatabase db) {
        SQLiteDatabase eventDB = db.getReadableDatabase();

        Document document;
        ArrayList<Document> documents = new ArrayList<Document>();

        // Filters on my alone, so these rows may also carry a folder or session value.
        Cursor cursor = eventDB.rawQuery("SELECT * FROM documents WHERE my = 1", null);
        if (cursor.moveToFirst()) {
            do {
                document = parseDocument(cursor);
                documents.add(document);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return documents;
    }

    public ArrayList<Document> selectDocumentsWithFolders(EventDatabase db, int id_folder) {
        SQLiteDatabase eventDB = db.getReadableDatabase();

        Document document;
        // The folder id is concatenated into the SQL. For example, id_folder 3 gives "SELECT *
        // FROM documents WHERE folder = 3". Passing 0 returns every row with folder 0, including
        // rows that have my or session set.
        String getDocumentFolder = "SELECT * FROM documents WHERE folder = " + id_folder;
        ArrayList<Document> documents = new ArrayList<Document>();

        Cursor cursor = eventDB.rawQuery(getDocumentFolder, null);
        if (cursor.moveToFirst()) {
            do {
                document = parseDocument(cursor);
                documents.add(document);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return documents;
    }

    public ArrayList<Document> selectAgendaDocuments(EventDatabase db, int agenda){
        SQLiteDatabase eventDB = db.getReadableDatabase();

        Document document;
        // Same pattern as the folder query, matching the session column against agenda.
        String getDocumentFolder = "SELECT * FROM documents WHERE session = " + agenda;
        ArrayList<Document> documents = new ArrayList<Document>();

        Cursor cursor = eventDB.rawQuery(getDocumentFolder, null);
        if (cursor.moveToFirst()) {
            do {
                document = parseDocument(cursor);
                documents.add(document);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return documents;
    }


    /**
     * Reads the cursor's current row, so callers must already have positioned it. Columns are
     * looked up by name, so their order in the table does not matter, but all nine must be present
     * in the result.
     */
    private Document parseDocument(Cursor cursor) {
        Document doc = new Document();

        int id = cursor.getInt(cursor.getColumnIndex("id"));
        String name = cursor.getString(cursor.getColumnIndex("name"));
        String desc = cursor.getString(cursor.getColumnIndex("desc"));
        String file = cursor.getString(cursor.getColumnIndex("file"));
        String format = cursor.getString(cursor.getColumnIndex("format"));
        int session = cursor.getInt(cursor.getColumnIndex("session"));
        int folder = cursor.getInt(cursor.getColumnIndex("folder"));
        int my = cursor.getInt(cursor.getColumnIndex("my"));
        int docOrder = cursor.getInt(cursor.getColumnIndex("doc_order"));

        doc.setId(id);
        doc.setName(name);
        doc.setDesc(desc);
        doc.setFile(file);
        doc.setFormat(format);
        doc.setSession(session);
        doc.setFolder(folder);
        doc.setMy(my);
        doc.setOrder(docOrder);

        return doc;
    }
}
