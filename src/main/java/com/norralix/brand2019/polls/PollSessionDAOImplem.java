/*
 * Persists poll sessions in the poll_session table of an EventDatabase and rebuilds them as
 * PollSession objects. select walks every row through parsePollSession, which reads each column by
 * name and copies it into a setter. insert and updatePollSession build the same nine-column
 * ContentValues; insert writes it with replace, and update matches on id. delete empties the
 * table. Each write reports false only when getWritableDatabase returns null.
 */
package com.norralix.brand2019.polls;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norralix.brand2019.dao.GenericDAO;
import com.norralix.brand2019.sqlite.EventDatabase;

import java.util.ArrayList;

public class PollSessionDAOImplem implements GenericDAO<PollSession> {

    @Override
    public ArrayList<PollSession> select(EventDatabase eventDatabase) {
        // Reads use the readable handle, and the result list starts empty.
        SQLiteDatabase database = eventDatabase.getReadableDatabase();
        ArrayList<PollSession> items = new ArrayList<>();

        String mQuery = "SELECT * FROM poll_session";
        Cursor cursor = database.rawQuery(mQuery, null);
        // moveToFirst is false on an empty cursor, so the do-while is skipped and an empty list
        // comes back instead of a list holding one unparsed row.
        if (cursor.moveToFirst()) {
            do {
                items.add(parsePollSession(cursor));
            } while (cursor.moveToNext());
        }
        // The cursor is closed after the last parse and before returning, since the parsed objects
        // no longer depend on it.
        cursor.close();
        return items;
    }

    @Override
    public boolean insert(PollSession item, EventDatabase eventDatabase) {
        // The result of replace is not checked, so true means only that a writable handle was
        // available, not that a row was stored.
        if (eventDatabase.getWritableDatabase() != null) {
            SQLiteDatabase database = eventDatabase.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("id", item.getId());
            values.put("name", item.getName());
            values.put("date", item.getDate());
            values.put("location", item.getLocation());
            values.put("streaming_content", item.getStreaming_content());
            values.put("streaming_platform", item.getStreaming_platform());
            values.put("time_start", item.getTime_start());
            values.put("time_end", item.getTime_end());
            // The column is order_poll while the getter is getOrder; parsePollSession reads the
            // same column name back.
            values.put("order_poll", item.getOrder());
            // replace runs INSERT OR REPLACE, so a row that clashes with an existing one on a
            // unique or primary key constraint overwrites it instead of failing.
            database.replace("poll_session", null, values);
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean delete(EventDatabase eventDatabase) {
        if (eventDatabase.getWritableDatabase() != null) {
            SQLiteDatabase database = eventDatabase.getWritableDatabase();
            database.execSQL("DELETE FROM poll_session");
            return true;
        } else {
            return false;
        }
    }

    /**
     * id is written into the values and also used in the WHERE clause, so the key is left
     * unchanged. If no row has this id, nothing is written and true is still returned.
     */
    public boolean updatePollSession(PollSession item, EventDatabase eventDatabase) {
        if (eventDatabase.getWritableDatabase() != null) {
            SQLiteDatabase database = eventDatabase.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("id", item.getId());
            values.put("name", item.getName());
            values.put("date", item.getDate());
            values.put("location", item.getLocation());
            values.put("streaming_content", item.getStreaming_content());
            values.put("streaming_platform", item.getStreaming_platform());
            values.put("time_start", item.getTime_start());
            values.put("time_end", item.getTime_end());
            values.put("order_poll", item.getOrder());
            database.update("poll_session", values, "id= ?", new String[]{String.valueOf(item.getId())});
            return true;
        } else {
            return false;
        }
    }

    /**
     * Expects the cursor to sit on a row. Looking columns up by name keeps the mapping independent
     * of the column order that SELECT * returns.
     */
    private PollSession parsePollSession(Cursor cursor) {
        PollSession pollSession = new PollSession();
        // getInt returns 0 for a NULL column, so a missing id or order reads as 0.
        int id = cursor.getInt(cursor.getColumnIndex("id"));
        String name = cursor.getString(cursor.getColumnIndex("name"));
        String date = cursor.getString(cursor.getColumnIndex("date"));
        String location = cursor.getString(cursor.getColumnIndex("location"));
        String streaming_content = cursor.getString(cursor.getColumnIndex("streaming_content"));
        String streaming_platform = cursor.getString(cursor.getColumnIndex("streaming_platform"));
        String timeStart = cursor.getString(cursor.getColumnIndex("time_start"));
        String timeEnd = cursor.getString(cursor.getColumnIndex("time_end"));
        int order = cursor.getInt(cursor.getColumnIndex("order_poll"));

        pollSession.setId(id);
        pollSession.setName(name);
        pollSession.setDate(date);
        pollSession.setLocation(location);
        pollSession.setStreaming_content(streaming_content);
        pollSession.setStreaming_platform(streaming_platform);
        pollSession.setTime_start(timeStart);
        pollSession.setTime_end(timeEnd);
        pollSession.setOrder(order);
        return pollSession;

    }

}
