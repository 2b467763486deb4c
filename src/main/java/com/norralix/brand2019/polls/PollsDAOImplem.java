/*
 * Stores polls in the poll table of an EventDatabase and rebuilds them through parsePoll, which
 * maps fourteen named columns onto Poll setters. select and selectBySession return lists sorted
 * with the highest play value first, and selectPoll returns one poll by id. insert writes every
 * field with replace and delete empties the table. Each write returns false only when
 * getWritableDatabase returns null.
 */
package com.norralix.brand2019.polls;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norralix.brand2019.dao.GenericDAO;
import com.norralix.brand2019.sqlite.EventDatabase;

import java.util.ArrayList;

public class PollsDAOImplem implements GenericDAO<Poll> {

    @Override
    public ArrayList<Poll> select(EventDatabase eventDatabase) {

        SQLiteDatabase database = eventDatabase.getReadableDatabase();
        ArrayList<Poll> items = new ArrayList<>();

        // play DESC puts rows with play 1 ahead of rows with 0. The order among equal play values
        // is left to SQLite.
        String mQuery = "SELECT * FROM poll ORDER BY play DESC";
        Cursor cursor = database.rawQuery(mQuery, null);
        if (cursor.moveToFirst()) {
            do {
                items.add(parsePoll(cursor));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return items;
    }

    public ArrayList<Poll> selectBySession(EventDatabase eventDatabase, int sessionId) {

        SQLiteDatabase database = eventDatabase.getReadableDatabase();
        ArrayList<Poll> items = new ArrayList<>();

        // sessionId is an int, so concatenating it adds only digits to the query. Rows come back
        // in the same play-first order as select.
        String mQuery = "SELECT * FROM poll WHERE session = " + sessionId + " ORDER BY play DESC";
        Cursor cursor = database.rawQuery(mQuery, null);
        if (cursor.moveToFirst()) {
            do {
                items.add(parsePoll(cursor));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return items;
    }

    public Poll selectPoll(EventDatabase eventDatabase, int pollId) {

        SQLiteDatabase database = eventDatabase.getReadableDatabase();
        // When no row has this id, a fresh Poll is returned rather than null. If several rows
        // matched, the loop would keep the last one.
        Poll pollReturn = new Poll();

        String mQuery = "SELECT * FROM poll WHERE id = " + pollId;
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
    public boolean insert(Poll item, EventDatabase eventDatabase) {

        // The result of replace is not checked, so true means only that a writable handle existed.
        if (eventDatabase.getWritableDatabase() != null) {
            SQLiteDatabase database = eventDatabase.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("id", item.getId());
            values.put("question", item.getQuestion());
            values.put("screen", item.getScreen());
            values.put("results", item.getResults());
            values.put("closed", item.getClosed());
            values.put("state", item.getState());
            values.put("play", item.getPlay());
            // The total vote count is stored in the votes column, and parsePoll reads it back into
            // setTotal_votes.
            values.put("votes", item.getTotal_votes());
            values.put("my_vote", item.getMy_vote());
            values.put("answers", item.getAnswers());
            values.put("one_vote", item.getOne_vote());
            values.put("poll_order", item.getOrder());
            values.put("session", item.getSession());
            values.put("hidden", item.getHidden());
            // INSERT OR REPLACE makes a row that clashes with an existing one on a unique or
            // primary key constraint overwrite it, so refreshing polls does not fail on repeats.
            database.replace("poll", null, values);
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean delete(EventDatabase eventDatabase) {
        if (eventDatabase.getWritableDatabase() != null) {
            SQLiteDatabase database = eventDatabase.getWritableDatabase();
            // Removes every row and keeps the table itself.
            database.execSQL("DELETE FROM poll");
            return true;
        } else {
            return false;
        }
    }

    /**
     * Expects the cursor to sit on a row. getInt returns 0 for NULL columns, so an unset closed,
     * play or my_vote reads as 0 and takes the non-closed, default-colour and not-voted paths in
     * PollsAdapter.
     */
    private Poll parsePoll(Cursor cursor) {
        Poll poll = new Poll();
        int id = cursor.getInt(cursor.getColumnIndex("id"));
        String question = cursor.getString(cursor.getColumnIndex("question"));
        int screen = cursor.getInt(cursor.getColumnIndex("screen"));
        int results = cursor.getInt(cursor.getColumnIndex("results"));
        int closed = cursor.getInt(cursor.getColumnIndex("closed"));
        int state = cursor.getInt(cursor.getColumnIndex("state"));
        int play = cursor.getInt(cursor.getColumnIndex("play"));
        int votes = cursor.getInt(cursor.getColumnIndex("votes"));
        int my_vote = cursor.getInt(cursor.getColumnIndex("my_vote"));
        String answers = cursor.getString(cursor.getColumnIndex("answers"));
        int one_vote = cursor.getInt(cursor.getColumnIndex("one_vote"));
        int order = cursor.getInt(cursor.getColumnIndex("poll_order"));
        int session = cursor.getInt(cursor.getColumnIndex("session"));
        int hidden = cursor.getInt(cursor.getColumnIndex("hidden"));

        poll.setId(id);
        poll.setQuestion(question);
        poll.setScreen(screen);
        poll.setResults(results);
        poll.setClosed(closed);
        poll.setState(state);
        poll.setPlay(play);
        poll.setTotal_votes(votes);
        poll.setMy_vote(my_vote);
        poll.setAnswers(answers);
        poll.setOne_vote(one_vote);
        poll.setOrder(order);
        poll.setSession(session);
        poll.setHidden(hidden);
        return poll;
    }
}
