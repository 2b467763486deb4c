/*
 * Stores QASession objects in the qa_session table. select reads every row through parseQASession.
 * insert upserts a row by replace, and updateQASession rewrites only an existing row matched by
 * id. delete empties the table. Each object field maps to a column of the same name, except order,
 * which is stored in the order_qa column.
 */
package com.norralix.brand2019.qasNew;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norralix.brand2019.dao.GenericDAO;
import com.norralix.brand2019.sqlite.EventDatabase;

import java.util.ArrayList;

public class QASessionDAOImplem implements GenericDAO<QASession> {

    @Override
    public ArrayList<QASession> select(EventDatabase eventDatabase) {
        SQLiteDatabase db = eventDatabase.getReadableDatabase();
        ArrayList<QASession> list = new ArrayList<>();
        // There is no ORDER BY, so any ordering by order_qa is left to the caller.
        String script = "SELECT * FROM qa_session";

        Cursor c = db.rawQuery(script, null);
        if (c.moveToFirst()) {
            do {
                list.add(parseQASession(c));
            } while (c.moveToNext());
        }
        c.close();
        return list;
    }

    @Override
    public boolean insert(QASession qaSession, EventDatabase eventDatabase) {
        if (eventDatabase.getWritableDatabase() != null) {
            SQLiteDatabase db = eventDatabase.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("id", qaSession.getId());
            values.put("name", qaSession.getName());
            values.put("date", qaSession.getDate());
            values.put("location", qaSession.getLocation());
            values.put("streaming_content", qaSession.getStreaming_content());
            values.put("streaming_platform", qaSession.getStreaming_platform());
            values.put("time_start", qaSession.getTime_start());
            values.put("time_end", qaSession.getTime_end());
            // The field read by getOrder lives in the order_qa column, and parseQASession reads it
            // back from that same name.
            values.put("order_qa", qaSession.getOrder());

            // INSERT OR REPLACE: a row clashing on a unique constraint is replaced, so saving a
            // session that was loaded before overwrites it.
            db.replace("qa_session", null, values);

            return true;
        }
        return false;
    }


    @Override
    public boolean delete(EventDatabase eventDatabase) {
        if (eventDatabase.getWritableDatabase() != null) {
            SQLiteDatabase db = eventDatabase.getWritableDatabase();
            db.execSQL("DELETE FROM qa_session");
            return true;

        }
        return false;
    }

    /**
     * Unlike insert, this never creates a row. If no row has the session's id, update changes
     * nothing and the method still returns true.
     */
    public boolean updateQASession(QASession qaSession, EventDatabase eventDatabase) {
        if (eventDatabase.getWritableDatabase() != null) {
            SQLiteDatabase db = eventDatabase.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("id", qaSession.getId());
            values.put("name", qaSession.getName());
            values.put("date", qaSession.getDate());
            values.put("location", qaSession.getLocation());
            values.put("streaming_content", qaSession.getStreaming_content());
            values.put("streaming_platform", qaSession.getStreaming_platform());
            values.put("time_start", qaSession.getTime_start());
            values.put("time_end", qaSession.getTime_end());
            values.put("order_qa", qaSession.getOrder());

            // The id is bound as a separate argument instead of being joined into the SQL text.
            // For example, id 7 is bound as "7".
            String where = "id= ?";
            db.update("qa_session", values,
                    where, new String[]{String.valueOf(qaSession.getId())});
            return true;
        }
        return false;
    }

    /**
     * Reads the cursor's current row without moving it. A NULL in order_qa comes back as 0.
     */
    private QASession parseQASession(Cursor c) {
        QASession qaSession = new QASession();
        int id = c.getInt(c.getColumnIndex("id"));
        String name = c.getString(c.getColumnIndex("name"));
        String date = c.getString(c.getColumnIndex("date"));
        String location = c.getString(c.getColumnIndex("location"));
        String streamingContent = c.getString(c.getColumnIndex("streaming_content"));
        String streamingPlatform = c.getString(c.getColumnIndex("streaming_platform"));
        String timeStart = c.getString(c.getColumnIndex("time_start"));
        String timeEnd = c.getString(c.getColumnIndex("time_end"));
        int qaOrder = c.getInt(c.getColumnIndex("order_qa"));

        qaSession.setId(id);
        qaSession.setName(name);
        qaSession.setDate(date);
        qaSession.setLocation(location);
        qaSession.setStreaming_content(streamingContent);
        qaSession.setStreaming_platform(streamingPlatform);
        qaSession.setTime_start(timeStart);
        qaSession.setTime_end(timeEnd);
        qaSession.setOrder(qaOrder);
        return qaSession;

    }
}
