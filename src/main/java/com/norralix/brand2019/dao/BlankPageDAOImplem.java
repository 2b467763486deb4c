/*
 * Stores and reads rows of the SQLite blankPage table for an EventDatabase, implementing
 * GenericDAO's select, insert and delete for BlankPage. A row holds id, title, icon, type, content
 * and a to2 column, which maps to the model's to property both ways. The two read methods build
 * BlankPage objects with the same column mapping. selectBlankPages adds a filter on type, and
 * select returns every row in SQLite's natural order.
 */
package com.norralix.brand2019.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norralix.brand2019.model.BlankPage;
import com.norralix.brand2019.sqlite.EventDatabase;

import java.util.ArrayList;

public class BlankPageDAOImplem implements GenericDAO<BlankPage> {

    @Override
    public ArrayList<BlankPage> select(EventDatabase database) {
        SQLiteDatabase db = database.getReadableDatabase();
        ArrayList<BlankPage> blankPages = new ArrayList<BlankPage>();
        Cursor cursor = db.rawQuery("SELECT * FROM blankPage", null);
        if (cursor.moveToFirst()) {
            do {
                BlankPage blankPage = new BlankPage();
                blankPage.setId(cursor.getInt(cursor.getColumnIndex("id")));
                blankPage.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                blankPage.setIcon(cursor.getInt(cursor.getColumnIndex("icon")));
                blankPage.setType(cursor.getInt(cursor.getColumnIndex("type")));
                blankPage.setContent(cursor.getString(cursor.getColumnIndex("content")));
                // The table column is named to2, while the model property is to. Any new query
                // must keep this name mapping.
                blankPage.setTo(cursor.getInt(cursor.getColumnIndex("to2")));
                blankPages.add(blankPage);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return blankPages;
    }

    @Override
    public boolean insert(BlankPage blankPage, EventDatabase database) {
        if (database.getWritableDatabase() != null) {
            SQLiteDatabase db = database.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("id", blankPage.getId());
            values.put("title", blankPage.getTitle());
            values.put("icon", blankPage.getIcon());
            values.put("type", blankPage.getType());
            values.put("content", blankPage.getContent());
            values.put("to2", blankPage.getTo());
            db.insert("blankPage", null, values);
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean delete(EventDatabase database) {
        if (database.getWritableDatabase() != null) {
            database.getWritableDatabase().execSQL("DELETE FROM blankPage");
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns only pages whose type equals the given value, or an empty list when none match.
     */
    public ArrayList<BlankPage> selectBlankPages(EventDatabase database, int type) {
        SQLiteDatabase db = database.getReadableDatabase();
        String sql = "SELECT * FROM blankPage WHERE type = " + type;
        ArrayList<BlankPage> blankPages = new ArrayList<BlankPage>();
        Cursor cursor = db.rawQuery(sql, null);
        if (cursor.moveToFirst()) {
            do {
                BlankPage blankPage = new BlankPage();
                blankPage.setId(cursor.getInt(cursor.getColumnIndex("id")));
                blankPage.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                blankPage.setIcon(cursor.getInt(cursor.getColumnIndex("icon")));
                blankPage.setType(cursor.getInt(cursor.getColumnIndex("type")));
                blankPage.setContent(cursor.getString(cursor.getColumnIndex("content")));
                blankPage.setTo(cursor.getInt(cursor.getColumnIndex("to2")));
                blankPages.add(blankPage);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return blankPages;
    }
}
