/*
 * Keeps answers per poll in the pollNotSend table along with a send flag. select returns every
 * row, selectPollsNotSend only rows whose send is 0, and selectPoll the row for one poll. insert
 * writes the three columns with replace and delete empties the table. parsePoll turns each cursor
 * row into a PollNotSend.
 */
package com.norralix.brand2019.polls;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norralix.brand2019.dao.GenericDAO;
import com.norralix.brand2019.sqlite.EventDatabase;

import java.util.ArrayList;

public class PollsNotSendDAOImplem implements GenericDAO<PollNotSend> {

    @Override
    public ArrayList<PollNotSend> select(EventDatabase eventDatabase) {

        SQLiteDatabase database = eventDatabase.getReadableDatabase();
        ArrayList<PollNotSend> items = new ArrayList<>();

        // Returns rows whatever their send value is.
        String mQuery = "SELECT * FROM pollNotSend";
        Cursor cursor = database.rawQuery(mQuery, null);
        if (cursor.moveToFirst()) {
            do {
                items.add(parsePoll(cursor));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return items;
    }

    public ArrayList<PollNotSend> selectPollsNotSend(EventDatabase eventDatabase) {
        SQLiteDatabase database = eventDatabase.getReadableDatabase();
        ArrayList<PollNotSend> items = new ArrayList<>();

        // Only rows whose send equals 0 match. Rows with any other value are skipped, and so are
        // rows where send is NULL, because NULL = 0 is not true in SQL.
        String mQuery = "SELECT * FROM pollNotSend WHERE send = 0";
        Cursor cursor = database.rawQuery(mQuery, null);
        if (cursor.moveToFirst()) {
            do {
                items.add(parsePoll(cursor));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return items;
    }

    public PollNotSend selectPoll(EventDatabase eventDatabase, int pollId) {

        SQLiteDatabase database = eventDatabase.getReadableDatabase();
        // When no row matches, an empty PollNotSend is returned rather than null. With several
        // matches, the last one is kept.
        PollNotSend pollReturn = new PollNotSend();

        // Matches on the poll column, which holds the poll's id, not on a row id of this table.
        String mQuery = "SELECT * FROM pollNotSend WHERE poll = " + pollId;
        Cursor cursor = database.rawQuery(mQuery, null);
        if (cursor.moveToFirst()) {
            do {
                pollReturn = parsePoll(cursor);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return pollReturn;
    }

    @Override
    public boolean insert(PollNotSend item, EventDatabase eventDatabase) {

        // The result of replace is not checked, so true means only that a writable handle existed.
        if (eventDatabase.getWritableDatabase() != null) {
            SQLiteDatabase database = eventDatabase.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("poll", item.getPoll());
            values.put("answer", item.getAnswer());
            values.put("send", item.getSend());
            // INSERT OR REPLACE makes a row that clashes on a unique or primary key constraint
            // overwrite the existing one instead of being rejected.
            database.replace("pollNotSend", null, values);
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean delete(EventDatabase eventDatabase) {
        if (eventDatabase.getWritableDatabase() != null) {
            SQLiteDatabase database = eventDatabase.getWritableDatabase();
            // Removes every row, whether its send flag is set or not.
            database.execSQL("DELETE FROM pollNotSend");
            return true;
        } else {
            return false;
        }
    }

    /**
     * getInt returns 0 for NULL columns, so a row with an unset send reads back as 0 here, even
     * though selectPollsNotSend would not select it.
     */
    private PollNotSend parsePoll(Cursor cursor) {
        PollNotSend poll = new PollNotSend();
        int poll_id = cursor.getInt(cursor.getColumnIndex("poll"));
        int answer = cursor.getInt(cursor.getColumnIndex("answer"));
        int send = cursor.getInt(cursor.getColumnIndex("send"));

        poll.setPoll(poll_id);
        poll.setAnswer(answer);
        poll.setSend(send);

        return poll;
    }
}
