/*
 * Maps rows of the Ticket table, reached through the EventDatabase helper, to Ticket objects and
 * back. select and singleTicket read the same six columns (id, subject, message, date, state,
 * rate) through a cursor, and insert writes those same six. updateRate and updateState each
 * rewrite one column of the row whose id matches the ticket's, and delete empties the table. Every
 * method takes the database helper as an argument, so the DAO keeps no state between calls.
 */
package com.norralix.brand2019.Tickets;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norralix.brand2019.dao.GenericDAO;
import com.norralix.brand2019.sqlite.EventDatabase;

import java.util.ArrayList;

public class TicketsDAOImplem implements GenericDAO<Ticket> {

    public TicketsDAOImplem() {
    }

    /**
     * Returns one Ticket per row in whatever order SQLite yields, since the query has no ORDER BY;
     * an empty table gives an empty list rather than null.
     */
    @Override
    public ArrayList<Ticket> select(EventDatabase eventDatabase) {
        SQLiteDatabase db = eventDatabase.getReadableDatabase();
        ArrayList<Ticket> oPojos = new ArrayList<Ticket>();
        String selectQuery = "SELECT * FROM Ticket";
        Ticket oPojo;
        Cursor cursor = db.rawQuery(selectQuery, null);

        // moveToFirst returns false when there are no rows, which skips the do-while entirely;
        // without it the first column read would run on a cursor positioned before any row.
        if (cursor.moveToFirst()) {
            do {
                oPojo = new Ticket();
                oPojo.setId(cursor.getInt(cursor.getColumnIndex("id")));
                oPojo.setSubject(cursor.getString(cursor.getColumnIndex("subject")));
                oPojo.setMessage(cursor.getString(cursor.getColumnIndex("message")));
                oPojo.setDate(cursor.getString(cursor.getColumnIndex("date")));
                oPojo.setState(cursor.getInt(cursor.getColumnIndex("state")));
                oPojo.setRate(cursor.getInt(cursor.getColumnIndex("rate")));
                oPojos.add(oPojo);

            } while (cursor.moveToNext());
        }
        // The list is fully built before this point, so closing the cursor here releases it
        // without losing data.
        cursor.close();
        return oPojos;
    }

    /**
     * Writes the ticket under its own id; the result of SQLiteDatabase.insert is not checked, so
     * true only means a writable database was obtained, not that a row was added.
     */
    @Override
    public boolean insert(Ticket oPojo, EventDatabase eventDatabase) {

        if (eventDatabase.getWritableDatabase() != null) {
            SQLiteDatabase db = eventDatabase.getWritableDatabase();
            ContentValues initialValues = new ContentValues();
            initialValues.put("id", oPojo.getId());
            initialValues.put("subject", oPojo.getSubject());
            initialValues.put("message", oPojo.getMessage());
            initialValues.put("date", oPojo.getDate());
            initialValues.put("state", oPojo.getState());
            initialValues.put("rate", oPojo.getRate());

            db.insert("Ticket", null, initialValues);

            return true;
        }
        return false;
    }

    @Override
    public boolean delete(EventDatabase eventDatabase) {
        if (eventDatabase.getWritableDatabase() != null) {
            eventDatabase.getWritableDatabase().execSQL("DELETE FROM Ticket");
            return true;
        }
        return false;
    }

    /**
     * If no row has this id the fresh Ticket built above is returned with its default fields
     * rather than null. If several rows match, each pass overwrites the same object, so the last
     * row wins.
     */
    public Ticket singleTicket(EventDatabase eventDatabase, int ticket_id){
        SQLiteDatabase db = eventDatabase.getReadableDatabase();
        String selectQuery = "SELECT * FROM Ticket WHERE id = " + ticket_id;
        Ticket oPojo = new Ticket();
        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor.moveToFirst()) {
            do {
                oPojo.setId(cursor.getInt(cursor.getColumnIndex("id")));
                oPojo.setSubject(cursor.getString(cursor.getColumnIndex("subject")));
                oPojo.setMessage(cursor.getString(cursor.getColumnIndex("message")));
                oPojo.setDate(cursor.getString(cursor.getColumnIndex("date")));
                oPojo.setState(cursor.getInt(cursor.getColumnIndex("state")));
                oPojo.setRate(cursor.getInt(cursor.getColumnIndex("rate")));

            } while (cursor.moveToNext());
        }
        cursor.close();
        return oPojo;
    }

    /**
     * Both values are concatenated into the SQL text; for rate 4 and id 12 the statement is
     * "update Ticket set rate = 4 where id = 12". It returns true even when no row has that id.
     */
    public boolean updateRate(EventDatabase eventDatabase, Ticket oPojo) {
        if(eventDatabase.getWritableDatabase()!=null) {
            String strSQL = "update Ticket set rate = "+oPojo.getRate()+" where id = " +oPojo.getId()+ "";
            eventDatabase.getWritableDatabase().execSQL(strSQL);
            return true;
        }
        return false;
    }

    /**
     * Same shape as updateRate but for the state column; for state 2 and id 12 the statement is
     * "update Ticket set state = 2 where id = 12".
     */
    public boolean updateState(EventDatabase eventDatabase, Ticket oPojo) {
        if(eventDatabase.getWritableDatabase()!=null) {
            String strSQL = "update Ticket set state = "+oPojo.getState()+" where id = " +oPojo.getId()+ "";
            eventDatabase.getWritableDatabase().execSQL(strSQL);
            return true;
        }
        return false;
    }
}
