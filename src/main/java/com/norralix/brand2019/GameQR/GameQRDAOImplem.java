/*
 * Maps GameQR objects to rows of the SQLite table game_qr, which has the columns id, title, code,
 * scanned and url, through the EventDatabase helper. The list queries build each element with
 * parseObject. The two single-row lookups return a new GameQR whose fields keep their defaults
 * when no row matches, which is why callers check getId() != 0. insert uses replace, so writing a
 * GameQR whose row already exists overwrites that row. The scan screen relies on this to mark a
 * code as scanned. Every query closes its cursor before returning.
 */
package com.norralix.brand2019.GameQR;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norralix.brand2019.dao.GenericDAO;
import com.norralix.brand2019.sqlite.EventDatabase;

import java.util.ArrayList;

public class GameQRDAOImplem implements GenericDAO<GameQR> {
    @Override
    public ArrayList<GameQR> select(EventDatabase eventDatabase) {
        SQLiteDatabase db = eventDatabase.getReadableDatabase();

        ArrayList<GameQR> gameQRArrayList = new ArrayList<>();

        final Cursor c = db.rawQuery("SELECT * FROM game_qr", null);
        // An empty table skips the loop and returns an empty list, never null.
        if (c.moveToFirst()) {
            do {

                gameQRArrayList.add(parseObject(c));

            } while (c.moveToNext());
        }
        if (!c.isClosed()) {
            c.close();
        }

        return gameQRArrayList;
    }

    @Override
    public boolean insert(GameQR gameQR, EventDatabase eventDatabase) {
        if(eventDatabase.getWritableDatabase() != null) {

            SQLiteDatabase database = eventDatabase.getWritableDatabase();

            ContentValues cv = new ContentValues();

            cv.put("id", gameQR.getId());
            cv.put("title", gameQR.getTitle());
            cv.put("code", gameQR.getCode());
            cv.put("scanned", gameQR.getScanned());
            cv.put("url", gameQR.getUrl());

            // SQLite's replace deletes any row that conflicts on a unique key and then inserts the
            // new values, so the same method serves both for new rows and for updates.
            database.replace("game_qr", null, cv);

            return true;
        }
        // false is returned only when the helper gives no writable database.
        return false;
    }

    @Override
    public boolean delete(EventDatabase eventDatabase) {
        if(eventDatabase.getWritableDatabase() != null){

            // Removes every row, for example before a fresh set of codes is stored.
            eventDatabase.getWritableDatabase().execSQL("DELETE FROM game_qr");

            return true;
        }else
            return false;
    }

    /**
     * Returns an empty GameQR (id left at its default) when nothing matches. If several rows
     * match, each pass overwrites the fields, so the last row read wins.
     */
    public GameQR selectIdGameQR(EventDatabase eventDatabase, int idQr){

        SQLiteDatabase db = eventDatabase.getReadableDatabase();

        String select = "SELECT * FROM game_qr WHERE id = '"+idQr+"'";

        GameQR gameQR = new GameQR();

        final Cursor c = db.rawQuery(select, null);
        if (c.moveToFirst()) {
            do {
                int id = c.getInt(c.getColumnIndex("id"));

                String title = c.getString(c.getColumnIndex("title"));

                String code = c.getString(c.getColumnIndex("code"));

                int scanned = c.getInt(c.getColumnIndex("scanned"));

                String url = c.getString(c.getColumnIndex("url"));

                gameQR.setId(id);
                gameQR.setTitle(title);
                gameQR.setCode(code);
                gameQR.setScanned(scanned);
                gameQR.setUrl(url);

            } while (c.moveToNext());
        }
        if (!c.isClosed()) {
            c.close();
        }
        return gameQR;
    }

    public GameQR selectGameQR(EventDatabase eventDatabase, String code){

        SQLiteDatabase db = eventDatabase.getReadableDatabase();

        // The code comes from a scanned QR, so it is bound as an argument
        String select = "SELECT * FROM game_qr WHERE code = ?";

        GameQR gameQR = new GameQR();

        // String.valueOf on a null code produces the text "null", which is then bound and compared
        // as that literal text.
        final Cursor c = db.rawQuery(select, new String[]{String.valueOf(code)});
        // As with the id lookup, no match leaves the object at its defaults, and with duplicate
        // codes the last row read wins.
        if (c.moveToFirst()) {
            do {
                int id = c.getInt(c.getColumnIndex("id"));

                String title = c.getString(c.getColumnIndex("title"));

                String code1 = c.getString(c.getColumnIndex("code"));

                int scanned = c.getInt(c.getColumnIndex("scanned"));

                String url = c.getString(c.getColumnIndex("url"));

                gameQR.setId(id);
                gameQR.setTitle(title);
                gameQR.setCode(code1);
                gameQR.setScanned(scanned);
                gameQR.setUrl(url);

            } while (c.moveToNext());
        }
        if (!c.isClosed()) {
            c.close();
        }
        return gameQR;
    }

    public ArrayList<GameQR> selectCompleted(EventDatabase eventDatabase) {
        SQLiteDatabase db = eventDatabase.getReadableDatabase();

        ArrayList<GameQR> gameQRArrayList = new ArrayList<>();

        // Only rows whose scanned value is exactly 1 count as completed. The scan screen compares
        // this count with the full select to tell when every code is done.
        final Cursor c = db.rawQuery("SELECT * FROM game_qr WHERE scanned = 1", null);
        if (c.moveToFirst()) {
            do {
                    gameQRArrayList.add(parseObject(c));

            } while (c.moveToNext());
        }
        if (!c.isClosed()) {
            c.close();
        }

        return gameQRArrayList;
    }

    /**
     * Reads the cursor's current row by column name and does not move the cursor, so the caller's
     * loop controls iteration.
     */
    private GameQR parseObject(Cursor c){
        GameQR gameQR = new GameQR();
        int id = c.getInt(c.getColumnIndex("id"));

        String title = c.getString(c.getColumnIndex("title"));

        String code = c.getString(c.getColumnIndex("code"));

        int scanned = c.getInt(c.getColumnIndex("scanned"));

        String url = c.getString(c.getColumnIndex("url"));

        gameQR.setId(id);
        gameQR.setTitle(title);
        gameQR.setCode(code);
        gameQR.setScanned(scanned);
        gameQR.setUrl(url);

        return gameQR;
    }
}
