/*
 * Stores and reads agenda sessions in the SQLite table Agenda of an EventDatabase. insert and the
 * query methods mirror each other: insert maps each Agenda getter to a column, and each query
 * walks its cursor and hands every row to parseAgenda, which reads the same column names back into
 * a fresh Agenda. Reads use the readable handle and writes the writable one. Each query method
 * closes its cursor before returning. delete empties the table, and updateRate rewrites only the
 * three rating columns of one row.
 */
package com.norralix.brand2019.agenda;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.norralix.brand2019.dao.GenericDAO;
import com.norralix.brand2019.favorites.PreferencesFavs;
import com.norralix.brand2019.sqlite.EventDatabase;

import java.util.ArrayList;

/**
 * Implements GenericDAO for Agenda. Beyond the interface's select, insert and delete, it adds
 * rating updates and lookups by id, by favourites, by speaker, by moderator and by map point.
 */
public class AgendaDAOImplem implements GenericDAO<Agenda> {
    @Override
    public ArrayList<Agenda> select(EventDatabase db) {
        SQLiteDatabase database = db.getReadableDatabase();
        ArrayList<Agenda> agendaList = new ArrayList<>();
        // Rows are sorted by agenda_order ascending, not by date or time_start.
        String itemSelectQuery = "SELECT * FROM Agenda ORDER BY agenda_order";
        Cursor cursor = database.rawQuery(itemSelectQuery, null);
        // moveToFirst is false on an empty result, so an empty table yields an empty list. The
        // do-while then visits each row exactly once.
        if (cursor.moveToFirst()) {
            do {
                Agenda agenda = parseAgenda(cursor);
                agendaList.add(agenda);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return agendaList;
    }
    @Override
    public boolean insert(Agenda agenda, EventDatabase db) {
        // true reports only that a writable handle was obtained; the row id that replace returns
        // is not inspected.
        if (db.getWritableDatabase() != null) {
            SQLiteDatabase database = db.getWritableDatabase();
            ContentValues values = new ContentValues();
            // These column names must stay in step with the names parseAgenda reads. Several
            // differ from the getters: getMy_rate goes to my_rated, getOrder to agenda_order and
            // getImap to imap_point.
            values.put("id", agenda.getId());
            values.put("id_event", agenda.getId_event());
            values.put("name", agenda.getName());
            values.put("desc", agenda.getDesc());
            values.put("location", agenda.getLocation());
            values.put("speakers", agenda.getSpeakers());
            values.put("date", agenda.getDate());
            values.put("time_start", agenda.getTime_start());
            values.put("time_end", agenda.getTime_end());
            // my is always written as 0, whatever the incoming Agenda holds.
            values.put("my", 0);
            values.put("categories", agenda.getCategories());
            values.put("rated", agenda.getRated());
            values.put("times_rated", agenda.getTimes_rated());
            values.put("my_rated", agenda.getMy_rate());
            values.put("url", agenda.getUrl());
            values.put("list_speakers", agenda.getList_speakers());
            values.put("limited", agenda.getLimited());
            values.put("capacity", agenda.getCapacity());
            values.put("assistants", agenda.getAssistants());
            values.put("list_moderators", agenda.getList_moderators());
            values.put("slot", agenda.getSlot());
            values.put("queue", agenda.getQueue());
            values.put("in_queue", agenda.getIn_queue());
            values.put("agenda_order", agenda.getOrder());
            values.put("hidden", agenda.getHidden());
            values.put("imap_point", agenda.getImap());
            values.put("streaming_activated", agenda.getStreaming_activated());
            values.put("streaming_content", agenda.getStreaming_content());
            values.put("streaming_platform", agenda.getStreaming_platform());
            values.put("qa_session", agenda.getQa_session());
            values.put("qa_activated", agenda.getQa_activated());
            values.put("poll_session", agenda.getPoll_session());
            values.put("poll_activated", agenda.getPoll_activated());
            values.put("no_end_time", agenda.getNo_end_time());
            values.put("channel", agenda.getChannel());
            values.put("channel_activated", agenda.getChannel_activated());
            values.put("list_sponsors", agenda.getList_sponsors());
            values.put("room", agenda.getRoom());
            values.put("price", agenda.getPrice());
            values.put("event_available", agenda.getEvent_available());
            values.put("inscription", agenda.getInscription());
            values.put("url_out", agenda.getUrl_out());
            values.put("url_out_activated", agenda.getUrl_out_activated());
            // SQLiteDatabase.replace performs INSERT OR REPLACE. If the values clash with a unique
            // key, the old row is removed and the new one inserted, which also resets its my
            // column to 0.
            database.replace("Agenda", null, values);
            return true;
        } else {
            return false;
        }
    }
    @Override
    public boolean delete(EventDatabase db) {
        if (db.getWritableDatabase() != null) {
            SQLiteDatabase database = db.getWritableDatabase();
            // There is no WHERE clause, so every session row is removed.
            database.execSQL("DELETE FROM Agenda");
            return true;
        }
        return false;
    }
    /**
     * Writes the rating figures held in inAgenda into the row with the same id, with the numbers
     * spliced into the SQL text. For example, rated 4.5, 12 votes and own rate 4 on id 7 gives set
     * rated = 4.5, times_rated = 12, my_rated = 4 where id = 7. If no row has that id, nothing
     * changes and the method still returns true.
     */
    public boolean updateRate(EventDatabase db,Agenda inAgenda) {
        if (db.getWritableDatabase() != null) {
            SQLiteDatabase database = db.getWritableDatabase();
            String rate = "update Agenda"
                    + " set rated = "+inAgenda.getRated()+", "+
                    "times_rated = "+inAgenda.getTimes_rated()+", "+
                    "my_rated = "+inAgenda.getMy_rate()+" where "+
                    "id = "+inAgenda.getId();
            database.execSQL(rate);
            return true;
        }
        return false;
    }
    /**
     * If no row has this id, the method returns a default-constructed Agenda rather than null, so
     * callers must check its fields. If several rows matched, the loop would keep the last one.
     */
    public Agenda selectAgenda(EventDatabase db,int id) {
        SQLiteDatabase database = db.getReadableDatabase();
        String itemSelectQuery = "SELECT * FROM Agenda WHERE id = " + id;
        Agenda agenda = new Agenda();
        Cursor cursor = database.rawQuery(itemSelectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                agenda = parseAgenda(cursor);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return agenda;
    }
    public ArrayList<Agenda> selectFavorites(EventDatabase db, Context context) {
        ArrayList<Agenda> agendas = new ArrayList<>();
        SQLiteDatabase database = db.getReadableDatabase();
        // The favourite ids from PreferencesFavs are inserted verbatim between IN ( and ), so that
        // string must already be a comma-separated id list such as 3,7. There is no ORDER BY, so
        // row order is whatever SQLite returns.
        String itemSelectQuery = "SELECT * FROM Agenda WHERE id" +
                 " IN (" + PreferencesFavs.getFavSessions(context) + ")";
        Cursor cursor = database.rawQuery(itemSelectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                Agenda agenda = parseAgenda(cursor);
                agendas.add(agenda);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return agendas;
    }
    /**
     * Returns sessions whose list_speakers text contains id with no digit directly before or after
     * it, via GLOB. id is passed as a bind argument, so quotes in it cannot break the statement.
     */
    public ArrayList<Agenda> selectSpeakerAgenda(EventDatabase db, String id) {
        SQLiteDatabase database = db.getReadableDatabase();
        // Padding with spaces gives an id at either end of the list a non-digit neighbour. With
        // list_speakers 12,5, id 5 matches ' 12,5 ' through ',' and ' ', while id 2 fails because
        // the digit 1 sits before it. A NULL list_speakers makes the concatenation NULL, so that
        // row never matches.
        String itemSelectQuery = "SELECT * FROM Agenda WHERE (' ' || list_speakers || ' ') GLOB ?";
        // Logs only the SQL text, not the bound pattern, at error level.
        Log.e("querypercntage", "selectSpeakerAgenda 2: "+itemSelectQuery );
        ArrayList<Agenda> agendaArrayList = new ArrayList<>();
        // id becomes part of the GLOB pattern, so the match is case-sensitive and any *, ? or [ in
        // id acts as pattern syntax.
        Cursor cursor = database.rawQuery(itemSelectQuery, new String[]{"*[^0-9]" + id + "[^0-9]*"});
        if (cursor.moveToFirst()) {
            do {
                Agenda agenda = parseAgenda(cursor);
                agendaArrayList.add(agenda);

            } while (cursor.moveToNext());
        }
        cursor.close();
        return agendaArrayList;
    }
    /**
     * Returns the sessions tied to one interactive map point, in agenda_order. id is an int, so
     * the spliced text is always a plain number comparison.
     */
    public ArrayList<Agenda> selectMapAgenda(EventDatabase db,int id ) {
        SQLiteDatabase database = db.getReadableDatabase();
        String itemSelectQuery = "SELECT * FROM Agenda WHERE imap_point = " + id + " ORDER BY agenda_order";
        ArrayList<Agenda> agendaArrayList = new ArrayList<>();
        Cursor cursor = database.rawQuery(itemSelectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                Agenda agenda = parseAgenda(cursor);
                agendaArrayList.add(agenda);

            } while (cursor.moveToNext());
        }
        cursor.close();
        return agendaArrayList;
    }
    /**
     * Uses the same digit-bounded GLOB match as selectSpeakerAgenda, but on list_moderators. An id
     * listed only there is found here and not by selectSpeakerAgenda.
     */
    public ArrayList<Agenda> selectSpeakerAgendaModerator(EventDatabase db, String id) {
        SQLiteDatabase database = db.getReadableDatabase();
        String itemSelectQuery = "SELECT * FROM Agenda WHERE (' ' || list_moderators || ' ') GLOB ?";
        Log.e("querypercntage", "selectSpeakerAgenda 3: "+itemSelectQuery );
        ArrayList<Agenda> agendaArrayList = new ArrayList<>();
        Cursor cursor = database.rawQuery(itemSelectQuery, new String[]{"*[^0-9]" + id + "[^0-9]*"});
        if (cursor.moveToFirst()) {
            do {
                Agenda agenda = parseAgenda(cursor);
                agendaArrayList.add(agenda);

            } while (cursor.moveToNext());
        }
        cursor.close();
        return agendaArrayList;
    }
    /**
     * Looks up each column by name, so it relies on the query returning every listed column. A
     * missing name makes getColumnIndex return -1, and the following get call fails. Values are
     * read by column type: rated as float, price as double, text columns as String, and flags and
     * counts as int.
     */
    private Agenda parseAgenda(Cursor cursor) {
        Agenda agenda = new Agenda();
        int id = cursor.getInt(cursor.getColumnIndex("id"));
        int id_event = cursor.getInt(cursor.getColumnIndex("id_event"));
        String name = cursor.getString(cursor.getColumnIndex("name"));
        String desc = cursor.getString(cursor.getColumnIndex("desc"));
        String location = cursor.getString(cursor.getColumnIndex("location"));
        String speakers = cursor.getString(cursor.getColumnIndex("speakers"));
        String date = cursor.getString(cursor.getColumnIndex("date"));
        String time_start = cursor.getString(cursor.getColumnIndex("time_start"));
        String time_end = cursor.getString(cursor.getColumnIndex("time_end"));
        int my = cursor.getInt(cursor.getColumnIndex("my"));
        String categories = cursor.getString(cursor.getColumnIndex("categories"));
        float rated = cursor.getFloat(cursor.getColumnIndex("rated"));
        int times_rated = cursor.getInt(cursor.getColumnIndex("times_rated"));
        int my_rate = cursor.getInt(cursor.getColumnIndex("my_rated"));
        String url = cursor.getString(cursor.getColumnIndex("url"));
        String list_speakers = cursor.getString(cursor.getColumnIndex("list_speakers"));
        String list_moderators = cursor.getString(cursor.getColumnIndex("list_moderators"));
        int limited = cursor.getInt(cursor.getColumnIndex("limited"));
        int capacity = cursor.getInt(cursor.getColumnIndex("capacity"));
        int assistants = cursor.getInt(cursor.getColumnIndex("assistants"));
        int order = cursor.getInt(cursor.getColumnIndex("agenda_order"));
        int hidden = cursor.getInt(cursor.getColumnIndex("hidden"));
        int imap = cursor.getInt(cursor.getColumnIndex("imap_point"));
        int streaming_activated = cursor.getInt(cursor.getColumnIndex("streaming_activated"));
        String streaming_platform = cursor.getString(cursor.getColumnIndex("streaming_platform"));
        String streaming_content = cursor.getString(cursor.getColumnIndex("streaming_content"));
        int qa_session = cursor.getInt(cursor.getColumnIndex("qa_session"));
        int qa_activated = cursor.getInt(cursor.getColumnIndex("qa_activated"));
        int poll_session = cursor.getInt(cursor.getColumnIndex("poll_session"));
        int poll_activated = cursor.getInt(cursor.getColumnIndex("poll_activated"));
        int no_end_time = cursor.getInt(cursor.getColumnIndex("no_end_time"));
        int channel = cursor.getInt(cursor.getColumnIndex("channel"));
        int channel_activated = cursor.getInt(cursor.getColumnIndex("channel_activated"));
        String list_sponsors = cursor.getString(cursor.getColumnIndex("list_sponsors"));
        int room = cursor.getInt(cursor.getColumnIndex("room"));
        double price = cursor.getDouble(cursor.getColumnIndex("price"));
        int event_available = cursor.getInt(cursor.getColumnIndex("event_available"));
        int inscription = cursor.getInt(cursor.getColumnIndex("inscription"));
        int url_out_activated = cursor.getInt(cursor.getColumnIndex("url_out_activated"));
        String url_out = cursor.getString(cursor.getColumnIndex("url_out"));

        // All values are read before any setter runs, so the order of the setters does not affect
        // the result.
        agenda.setId(id);
        agenda.setId_event(id_event);
        agenda.setName(name);
        agenda.setDesc(desc);
        agenda.setLocation(location);
        agenda.setSpeakers(speakers);
        agenda.setDate(date);
        agenda.setTime_start(time_start);
        agenda.setTime_end(time_end);
        agenda.setMy(my);
        agenda.setCategories(categories);
        agenda.setRated(rated);
        agenda.setTimes_rated(times_rated);
        agenda.setMy_rate(my_rate);
        agenda.setUrl(url);
        agenda.setList_speakers(list_speakers);
        agenda.setLimited(limited);
        agenda.setCapacity(capacity);
        agenda.setAssistants(assistants);
        agenda.setList_moderators(list_moderators);
        agenda.setOrder(order);
        agenda.setHidden(hidden);
        agenda.setImap(imap);
        agenda.setStreaming_activated(streaming_activated);
        agenda.setStreaming_content(streaming_content);
        agenda.setStreaming_platform(streaming_platform);
        agenda.setQa_session(qa_session);
        agenda.setQa_activated(qa_activated);
        agenda.setPoll_session(poll_session);
        agenda.setPoll_activated(poll_activated);
        agenda.setNo_end_time(no_end_time);
        agenda.setChannel(channel);
        agenda.setChannel_activated(channel_activated);
        agenda.setList_sponsors(list_sponsors);
        agenda.setUrl_out_activated(url_out_activated);
        agenda.setUrl_out(url_out);
        agenda.setRoom(room);
        agenda.setPrice(price);
        agenda.setEvent_available(event_available);
        agenda.setInscription(inscription);
        return agenda;
    }
}
