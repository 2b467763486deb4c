/*
 * Reads and writes AgendaRoom rows in the local SQLite database through the GenericDAO contract.
 * select returns every room ordered by display order. selectAgenda fetches one room by id. insert
 * and delete write to the table. Both read paths turn each cursor row into an object through
 * parseRoom.
 */
package com.norralix.brand2019.agendaRooms;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norralix.brand2019.dao.GenericDAO;
import com.norralix.brand2019.sqlite.EventDatabase;

import java.util.ArrayList;

public class AgendaRoomDAOImplem implements GenericDAO<AgendaRoom> {
    @Override
    public ArrayList<AgendaRoom> select(EventDatabase eventDatabase) {
        SQLiteDatabase db = eventDatabase.getReadableDatabase();
        ArrayList<AgendaRoom> listItems = new ArrayList<>();
        // Sorting on order_room gives rooms in display order, for example orders 3, 1, 2 come back
        // as 1, 2, 3.
        String query = "SELECT * FROM " + AgendaRoom.TABLE_NAME +
                " ORDER BY " + AgendaRoom.COLUMN_ORDER;
        Cursor c = db.rawQuery(query, null);

        // moveToFirst is false on an empty result, so no rows give an empty list, not null.
        if (c.moveToFirst()) {
            do {
                AgendaRoom agendaRoom = parseRoom(c);
                listItems.add(agendaRoom);
            } while (c.moveToNext());
        }
        c.close();
        return listItems;
    }

    @Override
    public boolean insert(AgendaRoom agenda, EventDatabase eventDatabase) {
        // Returns true whenever a writable database is available. The row id returned by db.insert
        // is not checked.
        if (eventDatabase.getWritableDatabase() != null) {
            SQLiteDatabase db = eventDatabase.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put(AgendaRoom.COLUMN_ID, agenda.getId_room());
            values.put(AgendaRoom.COLUMN_NAME, agenda.getName());
            values.put(AgendaRoom.COLUMN_CAPACITY, agenda.getCapacity());
            values.put(AgendaRoom.COLUMN_STREAMING_CONTENT, agenda.getStreaming_content());
            values.put(AgendaRoom.COLUMN_IMAGE, agenda.getImage());
            values.put(AgendaRoom.COLUMN_ORDER, agenda.getOrder());
            db.insert(AgendaRoom.TABLE_NAME, null, values);
            return true;

        }
        return false;

    }

    @Override
    public boolean delete(EventDatabase eventDatabase) {
        if (eventDatabase.getWritableDatabase() != null) {
            // Removes every room with no condition, which is usually done before new rows are
            // inserted.
            eventDatabase.getWritableDatabase().execSQL("DELETE FROM " + AgendaRoom.TABLE_NAME);
            return true;
        }
        return false;
    }

    /**
     * When no row matches, a new default AgendaRoom is returned (id 0, empty strings). If several
     * rows matched, the last one read would win.
     */
    public AgendaRoom selectAgenda(EventDatabase eventDatabase, int idAgenda) {
        SQLiteDatabase db = eventDatabase.getReadableDatabase();
        String query = "SELECT * FROM " + AgendaRoom.TABLE_NAME +
                " WHERE " + AgendaRoom.COLUMN_ID + " = " + idAgenda;
        AgendaRoom agenda = new AgendaRoom();
        Cursor c = db.rawQuery(query, null);

        if (c.moveToFirst()) {
            do {
                agenda = parseRoom(c);
            } while (c.moveToNext());
        }
        c.close();
        return agenda;
    }

    /**
     * Maps the current cursor row by column name. live_session is not read, so it keeps its
     * default value.
     */
    private AgendaRoom parseRoom(Cursor c) {
        AgendaRoom agendaRoom = new AgendaRoom();

        int id_room = c.getInt(c.getColumnIndex(AgendaRoom.COLUMN_ID));
        String name = c.getString(c.getColumnIndex(AgendaRoom.COLUMN_NAME));
        int capacity = c.getInt(c.getColumnIndex(AgendaRoom.COLUMN_CAPACITY));
        String streaming_content = c.getString(c.getColumnIndex(AgendaRoom.COLUMN_STREAMING_CONTENT));
        String image = c.getString(c.getColumnIndex(AgendaRoom.COLUMN_IMAGE));
        int order_room = c.getInt(c.getColumnIndex(AgendaRoom.COLUMN_ORDER));

        agendaRoom.setId_room(id_room);
        agendaRoom.setName(name);
        agendaRoom.setCapacity(capacity);
        agendaRoom.setStreaming_content(streaming_content);
        agendaRoom.setImage(image);
        agendaRoom.setOrder(order_room);

        return agendaRoom;
    }
}
