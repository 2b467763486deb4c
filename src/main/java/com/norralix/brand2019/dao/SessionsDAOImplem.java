/*
 * Stores a state number for each event in the Session table. insert and delete write rows, and
 * select and selectSession read them back as Session objects. updateState changes the state of the
 * event whose id is held in the app's preferences, and deleteSession removes the rows of one event
 * through a bound argument.
 */
package com.norralix.brand2019.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norralix.brand2019.api.PreferencesNorralix;
import com.norralix.brand2019.model.Session;
import com.norralix.brand2019.sqlite.EventDatabase;

import java.util.ArrayList;

public class SessionsDAOImplem implements GenericDAO<Session> {

    /**
     * Lists every event and state pair in no set order.
     */
    @Override
    public ArrayList<Session> select(EventDatabase dt) {
        SQLiteDatabase db = dt.getReadableDatabase();
        ArrayList<Session> sessions = new ArrayList<>();

        String selectQuery = "SELECT * FROM Session";

        Cursor c = db.rawQuery(selectQuery, null);

        // looping through all rows and adding to list
        if (c.moveToFirst()) {
            do {
                Session session = new Session();

                int event = c.getInt(c.getColumnIndex("event"));
                int state = c.getInt(c.getColumnIndex("state"));

                session.setEvent(event);
                session.setState(state);

                sessions.add(session);
            } while (c.moveToNext());
        }

        c.close();
        return sessions;
    }

    /**
     * Rows are matched on the event column, not on a separate id. If none matches, a blank Session
     * from the default constructor comes back.
     */
    public Session selectSession(EventDatabase dt, int id) {
        SQLiteDatabase db = dt.getReadableDatabase();
        String selectQuery = "SELECT * FROM Session WHERE event = " + id;
        Session sessions = new Session();

        Cursor c = db.rawQuery(selectQuery, null);

        // keep the last matching row
        if (c.moveToFirst()) {
            do {
                Session session = new Session();

                int event = c.getInt(c.getColumnIndex("event"));
                int idState = c.getInt(c.getColumnIndex("state"));

                session.setEvent(event);
                session.setState(idState);

                sessions = session;
            } while (c.moveToNext());
        }

        c.close();
        return sessions;
    }

    /**
     * Reads the current event id from PreferencesNorralix, so only rows of that event change. If
     * no row exists for it, the statement changes nothing and the method still returns true.
     */
    public boolean updateState(EventDatabase dt, Context con, int state) {
        int event = PreferencesNorralix.getIdEvent(con);

        if(dt.getWritableDatabase() != null){
            // The state is written as a quoted literal. For example, state 3 on event 12 gives
            // update Session set state = '3' where event = 12.
            String query = "update Session set state = '"+ state+"' where event = "+event;
            SQLiteDatabase db = dt.getWritableDatabase();
            db.execSQL(query);
            return true;
        }

        return false;
    }

    @Override
    public boolean insert(Session o, EventDatabase dt) {
        boolean resp = false;

        if(dt.getWritableDatabase() != null){
            SQLiteDatabase db = dt.getWritableDatabase();
            // create ContentValues to add key "column"/value
            ContentValues values = new ContentValues();

            values.put("event", o.getEvent());
            values.put("state", o.getState());

            // insert row
            db.insert("Session", null, values);
            resp = true;
        }

        return resp;
    }

    @Override
    public boolean delete(EventDatabase dt) {
        boolean resp = false ;

        if(dt.getWritableDatabase() != null){
            SQLiteDatabase db = dt.getWritableDatabase();
            db.execSQL("DELETE FROM Session");
            resp = true;
        }

        return resp;
    }

    /**
     * The event is bound as a string argument, and every row with that event is removed; true
     * means only that a writable database was returned.
     */
    public boolean deleteSession(EventDatabase dt,String event) {
        boolean resp = false ;

        if(dt.getWritableDatabase() != null){
            String query = "DELETE FROM Session where event = ?";
            SQLiteDatabase db = dt.getWritableDatabase();
            db.execSQL(query, new Object[]{event});
            resp = true;
        }

        return resp;
    }
}
