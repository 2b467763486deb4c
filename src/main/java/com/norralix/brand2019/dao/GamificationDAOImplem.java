/*
 * Stores gamification entries in the local SQLite table gamification and reads them back as
 * Gamification objects, one object per row. select reads every row sorted by gamif_order, insert
 * writes one object with replace, and delete empties the table. GenericDAO.replaceAll chains
 * delete and then insert to refresh the whole table. Each call takes its own handle from the
 * EventDatabase passed in, so the class keeps no state between calls.
 */
package com.norralix.brand2019.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norralix.brand2019.gamification.Gamification;
import com.norralix.brand2019.sqlite.EventDatabase;

import java.util.ArrayList;

public class GamificationDAOImplem implements GenericDAO<Gamification> {

    @Override
    public ArrayList<Gamification> select(EventDatabase database) {
        SQLiteDatabase db = database.getReadableDatabase();
        ArrayList<Gamification> list = new ArrayList<>();
        // Rows come back sorted by gamif_order, not by the order they were written, so items
        // stored with orders 3, 1, 2 are listed as 1, 2, 3.
        String query = "SELECT * FROM gamification ORDER BY gamif_order";
        Cursor cursor = db.rawQuery(query, null); //gets the data repository in a cursor
        // An empty table makes moveToFirst return false, so the loop is skipped and an empty list,
        // not null, is returned.
        if (cursor.moveToFirst()) { //if it is not empty
            do {
                Gamification item = new Gamification();
                int id = cursor.getInt(cursor.getColumnIndex("id"));
                String title = cursor.getString(cursor.getColumnIndex("title"));
                String desc = cursor.getString(cursor.getColumnIndex("desc"));
                int tasks = cursor.getInt(cursor.getColumnIndex("tasks"));
                String task_array = cursor.getString(cursor.getColumnIndex("task_array"));
                int module = cursor.getInt(cursor.getColumnIndex("module"));
                int order = cursor.getInt(cursor.getColumnIndex("gamif_order"));

                item.setId(id);
                item.setTitle(title);
                item.setDesc(desc);
                item.setTasks(tasks);
                item.setTask_array(task_array);
                item.setModule(module);
                item.setOrder(order);
                list.add(item);
            } while (cursor.moveToNext()); //jump to the next line
        }
        cursor.close();
        return list;
    }


    @Override
    public boolean insert(Gamification item, EventDatabase database) {
        if(database.getWritableDatabase() != null) {
            SQLiteDatabase db = database.getWritableDatabase();//creaes a database able to write
            ContentValues content = new ContentValues(); //creates the list to be filled

            //fills the list
            content.put("id", item.getId());
            content.put("title", item.getTitle());
            content.put("desc", item.getDesc());
            content.put("tasks", item.getTasks());
            content.put("task_array", item.getTask_array());
            content.put("module", item.getModule());
            content.put("gamif_order", item.getOrder());

            // replace runs INSERT OR REPLACE, so a row whose key clashes with a stored one removes
            // that row and takes its place instead of failing.
            db.replace("gamification", null, content); //inserts or updates the fields that has no conflicts
            return true;
        }
        else return false;
    }

    @Override
    public boolean delete(EventDatabase database) {
        if(database.getWritableDatabase() != null) {
            SQLiteDatabase db = database.getWritableDatabase();
            // Removes every row but keeps the table, which is why replaceAll calls it first: old
            // entries cannot survive a refresh.
            String query = "DELETE FROM gamification";
            db.execSQL(query);
            return true;
        }
        else return false;
    }
}
