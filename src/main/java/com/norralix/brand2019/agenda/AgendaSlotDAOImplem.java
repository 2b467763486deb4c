/*
 * Reads and writes rows of the AgendaSlot table through the shared EventDatabase, mapping each
 * column to and from an AgendaSlot field. The three select methods share one cursor loop and
 * parseAgendaSlot, and differ only in their WHERE and ORDER BY clauses. Each closes its cursor and
 * returns an empty list when no row matches. insert upserts one slot, and delete clears the whole
 * table.
 */
package com.norralix.brand2019.agenda;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norralix.brand2019.dao.GenericDAO;
import com.norralix.brand2019.model.AgendaSlot;
import com.norralix.brand2019.sqlite.EventDatabase;

import java.util.ArrayList;

public class AgendaSlotDAOImplem implements GenericDAO<AgendaSlot> {

    public AgendaSlotDAOImplem() {
    }

    @Override
    public ArrayList<AgendaSlot> select(EventDatabase eventDatabase) {
        SQLiteDatabase readableDatabase = eventDatabase.getReadableDatabase();

        ArrayList<AgendaSlot> array = new ArrayList<>();
        // Fetches all rows, in whatever order SQLite returns them.
        Cursor cursor = readableDatabase.rawQuery("SELECT * FROM AgendaSlot", null);

        // moveToFirst is false on an empty result, so the do-while body never runs without a
        // current row.
        if (cursor.moveToFirst()) {
            do {

                AgendaSlot agendaSlot = parseAgendaSlot(cursor);

                array.add(agendaSlot);

            } while (cursor.moveToNext());
        }

        cursor.close();

        return array;
    }

    @Override
    public boolean insert(AgendaSlot item, EventDatabase eventDatabase) {
        SQLiteDatabase sqLiteDatabase = eventDatabase.getWritableDatabase();

        if (sqLiteDatabase != null) {
            sqLiteDatabase = eventDatabase.getWritableDatabase();

            // Writes all eight columns, including the my flag, so the user's booking state is
            // stored alongside the slot data.
            ContentValues cv = new ContentValues();
            cv.put("id", item.getId());
            cv.put("id_agenda", item.getId_agenda());
            cv.put("agenda_date", item.getAgenda_date());
            cv.put("time_start", item.getTime_start());
            cv.put("time_end", item.getTime_end());
            cv.put("capacity", item.getCapacity());
            cv.put("assistance", item.getAssistance());
            cv.put("my", item.getMy());

            // replace is SQLite's INSERT OR REPLACE. A row that clashes on a primary key or unique
            // column is deleted and written again instead of the call failing. The method returns
            // true whenever a writable database was obtained.
            sqLiteDatabase.replace("AgendaSlot", null, cv);
            return true;


        }
        return false;
    }

    @Override
    public boolean delete(EventDatabase eventDatabase) {

        SQLiteDatabase sqLiteDatabase = eventDatabase.getWritableDatabase();

        if (sqLiteDatabase != null) {

            // Removes every slot, not only those of one agenda.
            sqLiteDatabase.execSQL("DELETE FROM AgendaSlot");
            return true;

        } else {
            return false;
        }
    }

    public ArrayList<AgendaSlot> selectByAgenda(EventDatabase eventDatabase, int id_agenda) {
        SQLiteDatabase readableDatabase = eventDatabase.getReadableDatabase();

        // id_agenda is an int, so concatenating it yields a plain numeric literal in the SQL.
        final String sql_all_slots = "SELECT * FROM AgendaSlot WHERE id_agenda = " + id_agenda;

        ArrayList<AgendaSlot> array = new ArrayList<>();

        Cursor cursor = readableDatabase.rawQuery(sql_all_slots, null);

        if (cursor.moveToFirst()) {
            do {
                AgendaSlot agendaSlot = parseAgendaSlot(cursor);

                array.add(agendaSlot);

            } while (cursor.moveToNext());
        }

        cursor.close();

        return array;
    }

    public ArrayList<AgendaSlot> selectMySlots(EventDatabase eventDatabase) {
        SQLiteDatabase readableDatabase = eventDatabase.getReadableDatabase();

        // Returns only slots with my = 1, sorted by agenda_date and then by time_start within the
        // same date.
        String sql = "SELECT * FROM AgendaSlot WHERE my = 1 ORDER BY agenda_date, time_start";
        final ArrayList<AgendaSlot> arrayList = new ArrayList<>();
        Cursor cursor = readableDatabase.rawQuery(sql, null);

        if (cursor.moveToFirst()) {
            do {
                AgendaSlot agendaSlot = parseAgendaSlot(cursor);

                arrayList.add(agendaSlot);

            } while (cursor.moveToNext());
        }
        cursor.close();


        return arrayList;
    }

    /**
     * Looks up every column by name, so the mapping does not depend on column order in the table
     * or in SELECT *. It reads only the current row and leaves the cursor position for the
     * caller's loop.
     */
    private AgendaSlot parseAgendaSlot(Cursor cursor) {
        AgendaSlot agendaSlot = new AgendaSlot();

        int id = cursor.getInt(cursor.getColumnIndex("id"));
        int id_agenda = cursor.getInt(cursor.getColumnIndex("id_agenda"));
        String agenda_date = cursor.getString(cursor.getColumnIndex("agenda_date"));
        String time_start = cursor.getString(cursor.getColumnIndex("time_start"));
        String time_end = cursor.getString(cursor.getColumnIndex("time_end"));
        int capacity = cursor.getInt(cursor.getColumnIndex("capacity"));
        int assistance = cursor.getInt(cursor.getColumnIndex("assistance"));
        int my = cursor.getInt(cursor.getColumnIndex("my"));

        agendaSlot.setId(id);
        agendaSlot.setAgenda_date(agenda_date);
        agendaSlot.setId_agenda(id_agenda);
        agendaSlot.setTime_start(time_start);
        agendaSlot.setTime_end(time_end);
        agendaSlot.setCapacity(capacity);
        agendaSlot.setAssistance(assistance);
        agendaSlot.setMy(my);

        return agendaSlot;
    }
}
