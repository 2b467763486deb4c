/*
 * Maps rows of the MenuDynamic table to DynamicMenu objects and back through the GenericDAO
 * methods select, insert and delete. Each call opens its own handle from the EventDatabase
 * argument, so the object keeps no state. delete removes every row at once, and there is no
 * removal by id.
 */
package com.norralix.brand2019.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norralix.brand2019.model.DynamicMenu;
import com.norralix.brand2019.sqlite.EventDatabase;

import java.util.ArrayList;

public class DynamicMenuDAOImplem implements GenericDAO<DynamicMenu> {
    @Override
    public ArrayList<DynamicMenu> select(EventDatabase database) {
        SQLiteDatabase db = database.getReadableDatabase();
        ArrayList<DynamicMenu> menus = new ArrayList<>();
        Cursor cursor = db.rawQuery("SELECT * FROM MenuDynamic", null);

        // An empty table skips the loop and yields an empty list, never null, and the cursor is
        // closed on both paths.
        if (cursor.moveToFirst()) {
            do {
                DynamicMenu menu = new DynamicMenu();
                int id = cursor.getInt(cursor.getColumnIndex("id"));
                String name = cursor.getString(cursor.getColumnIndex("name"));
                int icon = cursor.getInt(cursor.getColumnIndex("icon"));
                String url = cursor.getString(cursor.getColumnIndex("url"));

                menu.setId(id);
                menu.setName(name);
                menu.setIcon(icon);
                menu.setUrl(url);

                menus.add(menu);
            } while (cursor.moveToNext());
        }
        cursor.close();

        return menus;
    }

    @Override
    public boolean insert(DynamicMenu object, EventDatabase database) {
        if (database.getWritableDatabase() != null) {
            SQLiteDatabase db = database.getWritableDatabase();

            ContentValues values = new ContentValues();

            // The id is written from the object, so rows keep the ids the model carries rather
            // than ones the table assigns.
            values.put("id",object.getId());
            values.put("name",object.getName());
            values.put("icon",object.getIcon());
            values.put("url",object.getUrl());

            db.insert("MenuDynamic",null,values);

            // True only means a writable handle was obtained, because the row id or -1 returned by
            // db.insert is not checked.
            return true;
        }

        return false;
    }

    @Override
    public boolean delete(EventDatabase database) {
        if (database.getWritableDatabase() != null) {
            SQLiteDatabase db = database.getWritableDatabase();

            db.execSQL("DELETE FROM MenuDynamic");
            return true;
        }
        return false;
    }
}
