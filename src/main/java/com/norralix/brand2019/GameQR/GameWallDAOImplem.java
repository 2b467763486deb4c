/*
 * Keeps the wall as rows holding only an id in the game_wall table of the event database. select
 * reads every row back as a GameWall, insert writes one id, and delete empties the table. A full
 * refresh is therefore a delete followed by one insert per id.
 */
package com.norralix.brand2019.GameQR;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norralix.brand2019.dao.GenericDAO;
import com.norralix.brand2019.sqlite.EventDatabase;

import java.util.ArrayList;

public class GameWallDAOImplem implements GenericDAO<GameWall> {

    @Override
    public ArrayList<GameWall> select(EventDatabase eventDatabase) {
        SQLiteDatabase db = eventDatabase.getReadableDatabase();
        ArrayList<GameWall> listWall = new ArrayList<>();
        Cursor cursor = db.rawQuery("Select * from  game_wall", null);
        // With an empty table moveToFirst returns false, so the loop is skipped and an empty list
        // is returned.
        if (cursor.moveToFirst()) {
            do {
                listWall.add(parseObject(cursor));
            } while (cursor.moveToNext());
        }

        cursor.close();

        return listWall;
    }

    @Override
    public boolean insert(GameWall object, EventDatabase eventDatabase) {

        if (eventDatabase.getWritableDatabase() != null) {
            SQLiteDatabase dataBase = eventDatabase.getWritableDatabase();
            ContentValues cv = new ContentValues();
            cv.put("id", object.getId());
            // replace is SQLite's INSERT OR REPLACE, so a row that clashes on a key or unique
            // constraint overwrites the old one. The true result only means a writable handle was
            // obtained; the value replace returns is not read.
            dataBase.replace("game_wall", null, cv);
            return true;
        }

        return false;
    }

    @Override
    public boolean delete(EventDatabase eventDatabase) {
        if (eventDatabase.getWritableDatabase() != null) {
            SQLiteDatabase dataBase = eventDatabase.getWritableDatabase();
            dataBase.execSQL("DELETE FROM game_wall");
            return true;
        }

        return false;
    }

    private GameWall parseObject(Cursor cursor) {

        GameWall wall = new GameWall();
        // Only the id column is read into the object.
        wall.setId(cursor.getInt(cursor.getColumnIndex("id")));

        return wall;
    }
}
