/*
 * Persists Event records in the Event table and reads them back with the latest start date first.
 * select and parseEvent map each row to an Event, while selectEventById builds the same fields
 * inline for one id. insert writes all sixteen columns, delete clears the table, and
 * setEventJoined sets the joined flag of one row to 1. Every method takes its database handle from
 * the EventDatabase argument, so instances hold no state.
 */
package com.norralix.brand2019.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norralix.brand2019.model.Event;
import com.norralix.brand2019.sqlite.EventDatabase;

import java.util.ArrayList;

public class EventsDAOImplem implements GenericDAO<Event> {
    @Override
    public ArrayList<Event> select(EventDatabase database) {
        SQLiteDatabase db = database.getReadableDatabase();
        ArrayList<Event> events = new ArrayList<Event>();
        // Descending date_start puts the latest-starting event first. date_start is read back as a
        // string, so the order follows SQLite's comparison of the stored values and matches date
        // order only for a sortable format such as year-month-day.
        Cursor cursor = db.rawQuery("SELECT * FROM Event ORDER BY date_start desc", null);

        if (cursor.moveToFirst()) {
            do{
                // parseEvent reads only the current row, so the do-while loop advances the cursor,
                // and an empty table returns an empty list.
                Event currentEvent = parseEvent(cursor);

                events.add(currentEvent);

            }while (cursor.moveToNext());
        }

        cursor.close();

        return events;
    }

    @Override
    public boolean insert(Event object, EventDatabase database) {
        if( database.getWritableDatabase() != null) {
            SQLiteDatabase db = database.getWritableDatabase();

            ContentValues values = new ContentValues();

            values.put("id",object.getId());
            values.put("name",object.getName());
            values.put("logo",object.getLogo());
            values.put("date_start",object.getDate_start());
            values.put("date_end",object.getDate_end());
            values.put("ubicacion",object.getUbicacion());
            values.put("joined",object.getJoined());
            values.put("event_code",object.getEvent_code());
            values.put("access_code",object.getAccess_code());
            // perms_access_code and access_code are separate columns: the first is read back as an
            // int and the second as a string.
            values.put("perms_access_code", object.getPerms_access_code());
            values.put("main_image",object.getMain_image());
            values.put("eb_type", object.getEb_type());
            values.put("background", object.getBackground());
            // The model's forceUpdate maps to the column force_update_android, and parseEvent and
            // selectEventById read that same column name.
            values.put("force_update_android", object.getForceUpdate());
            values.put("hub", object.getHub());
            values.put("categories", object.getCategories());

            db.insert("Event",null,values);
            // Reaching here only means a writable handle existed, because the result of db.insert,
            // a row id or -1, is ignored.
            return true;
        }
        return false;
    }

    @Override
    public boolean delete(EventDatabase database) {
        if(database.getWritableDatabase() != null){
            SQLiteDatabase db = database.getWritableDatabase();

            db.execSQL("DELETE FROM Event");
            return true;
        }

        return false;
    }

    /**
     * With no matching row the Event stays as freshly constructed, so callers never get null and
     * must check its fields. With several matches the last row's values win. For example, event_id
     * 12 runs SELECT * FROM Event WHERE id = 12.
     */
    public Event selectEventById(EventDatabase database, int event_id) {
        SQLiteDatabase db = database.getReadableDatabase();
        String selectQuery = "SELECT * FROM Event WHERE id = " + event_id;
        Event event = new Event();
        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor.moveToFirst()) {
            do {
                // These setters mirror parseEvent field for field, so a column added to insert
                // must also be read here and in parseEvent.
                event.setId(cursor.getInt(cursor.getColumnIndex("id")));
                event.setName(cursor.getString(cursor.getColumnIndex("name")));
                event.setLogo(cursor.getString(cursor.getColumnIndex("logo")));
                event.setDate_start(cursor.getString(cursor.getColumnIndex("date_start")));
                event.setDate_end(cursor.getString(cursor.getColumnIndex("date_end")));
                event.setUbicacion(cursor.getString(cursor.getColumnIndex("ubicacion")));
                event.setJoined(cursor.getInt(cursor.getColumnIndex("joined")));
                event.setEvent_code(cursor.getInt(cursor.getColumnIndex("event_code")));
                event.setPerms_access_code(cursor.getInt(cursor.getColumnIndex("perms_access_code")));
                event.setAccess_code(cursor.getString(cursor.getColumnIndex("access_code")));
                event.setMain_image(cursor.getString(cursor.getColumnIndex("main_image")));
                event.setEb_type(cursor.getInt(cursor.getColumnIndex("eb_type")));
                event.setBackground(cursor.getString(cursor.getColumnIndex("background")));
                event.setForceUpdate(cursor.getString(cursor.getColumnIndex("force_update_android")));
                event.setHub(cursor.getInt(cursor.getColumnIndex("hub")));
                event.setCategories(cursor.getString(cursor.getColumnIndex("categories")));

            } while (cursor.moveToNext());
        }
        cursor.close();

        return event;
    }

    /**
     * An id with no matching row changes nothing, yet the method still returns true, because
     * execSQL reports no count of affected rows.
     */
    public boolean setEventJoined(EventDatabase database, int event_id) {
        if(database.getWritableDatabase() != null){
            String updateQuery = "update Event set joined = 1 where id = "+event_id;
            database.getWritableDatabase().execSQL(updateQuery);

            return true;
        }
        return false;
    }

    /**
     * Public, so any caller with a cursor over Event rows can map the current row. The cursor is
     * not moved.
     */
    public Event parseEvent(Cursor cursor){
        Event event = new Event();

        int id_event = cursor.getInt(cursor.getColumnIndex("id"));
        String name = cursor.getString(cursor.getColumnIndex("name"));
        String logo = cursor.getString(cursor.getColumnIndex("logo"));
        String date_start = cursor.getString(cursor.getColumnIndex("date_start"));
        String date_end = cursor.getString(cursor.getColumnIndex("date_end"));
        String ubicacion = cursor.getString(cursor.getColumnIndex("ubicacion"));
        int joined = cursor.getInt(cursor.getColumnIndex("joined"));
        int event_code = cursor.getInt(cursor.getColumnIndex("event_code"));
        String access_code = cursor.getString(cursor.getColumnIndex("access_code"));
        int perms_access_code = cursor.getInt(cursor.getColumnIndex("perms_access_code"));
        String main_image = cursor.getString(cursor.getColumnIndex("main_image"));
        int eb_type = cursor.getInt(cursor.getColumnIndex("eb_type"));
        String background = cursor.getString(cursor.getColumnIndex("background"));
        String forceUpdate = cursor.getString(cursor.getColumnIndex("force_update_android"));
        String categories = cursor.getString(cursor.getColumnIndex("categories"));
        int hub = cursor.getInt(cursor.getColumnIndex("hub"));

        event.setId(id_event);
        event.setName(name);
        event.setLogo(logo);
        event.setDate_start(date_start);
        event.setDate_end(date_end);
        event.setUbicacion(ubicacion);
        event.setJoined(joined);
        event.setEvent_code(event_code);
        event.setAccess_code(access_code);
        event.setPerms_access_code(perms_access_code);
        event.setMain_image(main_image);
        event.setEb_type(eb_type);
        event.setBackground(background);
        event.setForceUpdate(forceUpdate);
        event.setHub(hub);
        event.setCategories(categories);

        return event;
    }
}
