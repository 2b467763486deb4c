/*
 * Reads and writes the SQLite Attendee table of an EventDatabase and holds no state of its own.
 * Every query builds its list by running one SQL statement and passing each cursor row to
 * parseAttendee, then closes the cursor before returning. Writes either build ContentValues from
 * an Attendee or run SQL text with the ids and values joined in. Each write method returns false
 * only when getWritableDatabase yields null. Otherwise it returns true without checking how many
 * rows changed or whether the statement found a row.
 */
package com.norralix.brand2019.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norralix.brand2019.api.PreferencesNorralix;
import com.norralix.brand2019.favorites.PreferencesFavs;
import com.norralix.brand2019.model.Attendee;
import com.norralix.brand2019.sqlite.EventDatabase;

import java.util.ArrayList;

public class AttendeeDAOImplem {

    public AttendeeDAOImplem( ) {}

    /**
     * Returns every attendee sorted by the stored orderAZ value (filled from getOrden on insert).
     * The list is empty, not null, when the table has no rows.
     */
    public ArrayList<Attendee> select(EventDatabase database ) {
        SQLiteDatabase db = database.getReadableDatabase();
        ArrayList<Attendee> attendeeList = new ArrayList<Attendee>();
        // moveToFirst returns false on an empty result, so the do-while only starts when at least
        // one row exists and never parses a cursor that is not on a row.
        Cursor cursor = db.rawQuery("SELECT * FROM Attendee ORDER BY orderAZ", null);
        if (cursor.moveToFirst()) {
            do {
                attendeeList.add(parseAttendee(cursor));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return attendeeList;
    }

    /**
     * Writes the whole Attendee as one row with SQLite INSERT OR REPLACE semantics. If the new row
     * clashes with an existing row on a primary key or unique column, the old row is removed and
     * this one takes its place. Localised text fields are read through getters that take the
     * Context, while flags and ids are read without it.
     */
    public boolean dynamicInsert(Attendee attendee, EventDatabase database, Context context) {

        if (database.getWritableDatabase() != null) {
            SQLiteDatabase db = database.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("name_search", attendee.getName_search());
            values.put("last_name_search", attendee.getLast_name_search());
            values.put("position_search", attendee.getPosition_search());
            values.put("company_search", attendee.getCompany_search());
            values.put("id", attendee.getId());
            values.put("event", attendee.getEvent());
            values.put("name", attendee.getName(context));
            values.put("deactivated", attendee.getDeactivated());
            values.put("lastname", attendee.getLastName(context));
            values.put("position", attendee.getPosition(context));
            values.put("company", attendee.getCompany(context));
            values.put("img", attendee.getImg(context));
            values.put("role", attendee.getRole());
            values.put("description", attendee.getDescription(context));
            values.put("web", attendee.getWeb(context));
            values.put("linkedin", attendee.getLinkedin(context));
            values.put("twitter", attendee.getTwitter(context));
            values.put("facebook", attendee.getFacebook(context));
            values.put("behance", attendee.getBehance(context));
            values.put("youtube", attendee.getYoutube(context));
            values.put("contactmail", attendee.getContactmail(context));
            values.put("instagram", attendee.getInstagram(context));
            values.put("is_vip", attendee.getVip());
            values.put("is_sponsor", attendee.getSponsor());
            values.put("is_speaker", attendee.getSpeaker());
            values.put("is_exhibitor", attendee.getExhibitor());
            // Always stored as 0, so re-inserting an attendee clears any favourite mark held in
            // this column.
            values.put("is_favorite", 0);
            values.put("note", attendee.getNote());
            values.put("soundcloud", attendee.getSoundCloud(context));
            // getOrder feeds orderTime and, below, getOrden feeds orderAZ. parseAttendee reads
            // them back the same way round, so swapping either pair would change which list orders
            // follow which value.
            values.put("orderTime", attendee.getOrder());
            values.put("score", attendee.getScore());
            values.put("subroles", attendee.getSubroles());
            values.put("sponsor_category", attendee.getSponsor_category());
            values.put("is_organizer", attendee.getIsOrganizer());
            values.put("perms_leads", attendee.getPerms_leads());
            values.put("qr_public", attendee.getQr_public());
            values.put("dynamic_fields", attendee.getFields());
            values.put("num_att", attendee.getNum_att());
            values.put("orderAZ", attendee.getOrden());
            values.put("networking", attendee.getNetworking());
            values.put("user_exhibitor", attendee.getUser_exhibitor());
            values.put("stand", attendee.getStand());
            values.put("phone", attendee.getPhone());
            values.put("dni", attendee.getDni());
            values.put("register_validated", attendee.getRegister_validated());
            values.put("status", attendee.getStatus());

            // The row id or -1 that replace reports is not used, so the true below only means a
            // writable database was available.
            db.replace("Attendee", null, values);

            return true;
        } else {
            return false;
        }
    }

    /**
     * Empties the whole Attendee table, including favourite flags and notes held in it.
     */
    public boolean delete(EventDatabase database) {
        if (database.getWritableDatabase() != null) {
            database.getWritableDatabase().execSQL("DELETE FROM Attendee");
            return true;
        } else {
            return false;
        }
    }

    /**
     * Deletes every row whose num_att equals the given value. That may be several rows or none.
     */
    public boolean deleteLast(EventDatabase database, int last) {
        if (database.getWritableDatabase() != null) {
            String sql = "DELETE FROM Attendee WHERE num_att = " + last;
            database.getWritableDatabase().execSQL(sql);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Starts from a new, empty Attendee, so a missing id returns that blank object rather than
     * null. If several rows share the id, each one overwrites the previous and the last row read
     * is returned.
     */
    public Attendee selectAttendee(EventDatabase database, int id) {
        SQLiteDatabase db = database.getReadableDatabase();
        String sql = "SELECT * FROM Attendee WHERE id = " + id;
        Attendee attendee = new Attendee();
        Cursor cursor = db.rawQuery(sql, null);
        if (cursor.moveToFirst()) {
            do {
                attendee = parseAttendee(cursor);
            } while (cursor.moveToNext());
        }
        cursor.close();

        return attendee;
    }

    /**
     * Returns at most five rows in a different random order on each call. Fewer rows come back
     * when the table holds fewer than five.
     */
    public ArrayList<Attendee> getRandomAttendees(EventDatabase database ) {
        SQLiteDatabase db = database.getReadableDatabase();
        ArrayList<Attendee> attendeeList = new ArrayList<Attendee>();
        Cursor cursor = db.rawQuery("SELECT * FROM Attendee ORDER BY RANDOM() LIMIT 5", null);
        if (cursor.moveToFirst()) {
            do {
                attendeeList.add(parseAttendee(cursor));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return attendeeList;
    }

    /**
     * Tests existence by the cursor's row count, so any number of matching rows above zero gives
     * true.
     */
    public boolean attendeeExists(EventDatabase database, int id) {
        SQLiteDatabase db = database.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM Attendee WHERE id = " + id, null);
        if (cursor.getCount() == 0) {
            cursor.close();
            return false;
        } else {
            cursor.close();
            return true;
        }
    }

    /**
     * Writes the given number unchanged into is_favorite for the row with this id. Nothing limits
     * it to 0 or 1.
     */
    public boolean setFavorite(EventDatabase database, int id, int favorite) {
        if (database.getWritableDatabase() != null) {
            String sql = "update Attendee set is_favorite = " + favorite + " where id = " + id;
            database.getWritableDatabase().execSQL(sql);
            return true;
        } else {
            return false;
        }
    }

    public boolean setNote(EventDatabase database, int id, String note) {
        if (database.getWritableDatabase() != null) {
            // Single quotes are stripped because the note is placed between single quotes in the
            // SQL text. For example, "it's" is stored as "its". A null note makes replace throw a
            // NullPointerException.
            note = note.replace("'", "");
            String sql = "update Attendee set note = '" + note + "' where id = " + id;
            database.getWritableDatabase().execSQL(sql);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Updates the existing row with the same id and leaves unmatched ids untouched. Unlike
     * dynamicInsert, it does not write the name, lastname, position, company, img, description,
     * social link, soundcloud or orderAZ columns, so those keep their stored values. is_favorite
     * is still reset to 0.
     */
    public boolean updateAttendee(Attendee attendee, EventDatabase database) {
        if (database.getWritableDatabase() != null) {
            SQLiteDatabase db = database.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("name_search", attendee.getName_search());
            values.put("last_name_search", attendee.getLast_name_search());
            values.put("position_search", attendee.getPosition_search());
            values.put("company_search", attendee.getCompany_search());
            values.put("id", attendee.getId());
            values.put("event", attendee.getEvent());
            values.put("deactivated", attendee.getDeactivated());
            values.put("role", attendee.getRole());
            values.put("is_vip", attendee.getVip());
            values.put("is_sponsor", attendee.getSponsor());
            values.put("is_speaker", attendee.getSpeaker());
            values.put("is_exhibitor", attendee.getExhibitor());
            values.put("is_favorite", 0);
            values.put("note", attendee.getNote());
            values.put("orderTime", attendee.getOrder());
            values.put("score", attendee.getScore());
            values.put("subroles", attendee.getSubroles());
            values.put("sponsor_category", attendee.getSponsor_category());
            values.put("is_organizer", attendee.getIsOrganizer());
            values.put("perms_leads", attendee.getPerms_leads());
            values.put("qr_public", attendee.getQr_public());
            values.put("dynamic_fields", attendee.getFields());
            values.put("num_att", attendee.getNum_att());
            values.put("networking", attendee.getNetworking());
            values.put("user_exhibitor", attendee.getUser_exhibitor());
            values.put("stand", attendee.getStand());
            values.put("phone", attendee.getPhone());
            values.put("dni", attendee.getDni());
            values.put("register_validated", attendee.getRegister_validated());
            values.put("status", attendee.getStatus());

            db.update("Attendee", values, "id= ?", new String[]{String.valueOf(attendee.getId())});

            return true;
        } else {
            return false;
        }
    }

    /**
     * The image is bound through the ? placeholder, so its text goes in as given. Only the id is
     * joined into the SQL.
     */
    public boolean setImage(EventDatabase database, int id, String image) {
        if (database.getWritableDatabase() != null) {
            String sql = "update Attendee set img = ? where id = " + id;
            database.getWritableDatabase().execSQL(sql, new Object[]{image});
            return true;
        } else {
            return false;
        }
    }

    /**
     * In SQL, a NULL note does not satisfy note != '', so rows with no note and rows with an empty
     * note are both left out.
     */
    public ArrayList<Attendee> notes(EventDatabase database) {
        SQLiteDatabase db = database.getReadableDatabase();
        ArrayList<Attendee> attendeeList = new ArrayList<Attendee>();
        Cursor cursor = db.rawQuery("SELECT * FROM Attendee WHERE note != '' ORDER BY orderAZ", null);
        if (cursor.moveToFirst()) {
            do {
                attendeeList.add(parseAttendee(cursor));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return attendeeList;
    }

    /**
     * Only rows whose is_speaker is exactly 1 match. Any other non-zero value is excluded.
     */
    public ArrayList<Attendee> speakers(EventDatabase database) {
        SQLiteDatabase db = database.getReadableDatabase();
        ArrayList<Attendee> attendeeList = new ArrayList<Attendee>();
        Cursor cursor = db.rawQuery("SELECT * FROM Attendee WHERE is_speaker = " + 1 + " ORDER BY orderAZ", null);
        if (cursor.moveToFirst()) {
            do {
                attendeeList.add(parseAttendee(cursor));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return attendeeList;
    }

    public ArrayList<Attendee> sponsors(EventDatabase database) {
        SQLiteDatabase db = database.getReadableDatabase();
        ArrayList<Attendee> attendeeList = new ArrayList<Attendee>();
        Cursor cursor = db.rawQuery("SELECT * FROM Attendee WHERE is_sponsor = " + 1 + " ORDER BY orderAZ", null);
        if (cursor.moveToFirst()) {
            do {
                attendeeList.add(parseAttendee(cursor));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return attendeeList;
    }

    public ArrayList<Attendee> exhibitors(EventDatabase database) {
        SQLiteDatabase db = database.getReadableDatabase();
        ArrayList<Attendee> attendeeList = new ArrayList<Attendee>();
        Cursor cursor = db.rawQuery("SELECT * FROM Attendee WHERE is_exhibitor = " + 1 + " ORDER BY orderAZ", null);
        if (cursor.moveToFirst()) {
            do {
                attendeeList.add(parseAttendee(cursor));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return attendeeList;
    }

    /**
     * Keeps rows where all three flags are 0 and sorts them by name, then lastname. Unlike
     * getDelegates, it does not require register_validated = 1.
     */
    public ArrayList<Attendee> delegates(EventDatabase database) {
        SQLiteDatabase db = database.getReadableDatabase();
        ArrayList<Attendee> attendeeList = new ArrayList<Attendee>();
        Cursor cursor = db.rawQuery("SELECT * FROM Attendee WHERE is_exhibitor = 0  and is_speaker = 0  and is_sponsor = 0 ORDER BY name, lastname", null);
        if (cursor.moveToFirst()) {
            do {
                attendeeList.add(parseAttendee(cursor));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return attendeeList;
    }

    /**
     * The preference chooses between two filters. When it is 1, only status 3 or 1 is checked. For
     * any other value, the row must also have is_vip 0, deactivated 0 and register_validated 1,
     * and status must be exactly 3. Both filters sort by orderTime.
     */
    public ArrayList<Attendee> onlyAttendees(EventDatabase database, Context context) {
        SQLiteDatabase db = database.getReadableDatabase();
        ArrayList<Attendee> attendeeList = new ArrayList<Attendee>();
        String query = "";
        if (PreferencesNorralix.getAttendeeStatusActive(context) == 1){
            query = "SELECT * FROM Attendee WHERE status = 3 OR status = 1 ORDER BY orderTime";
        } else {
            query = "SELECT * FROM Attendee WHERE is_vip = 0  and deactivated = 0 and register_validated = 1 and status = 3 ORDER BY orderTime";
        }

        Cursor cursor = db.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            do {
                attendeeList.add(parseAttendee(cursor));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return attendeeList;
    }

    /**
     * Same flag filter as delegates, but it also requires register_validated = 1 and sorts by
     * orderTime instead of by name.
     */
    public ArrayList<Attendee> getDelegates(EventDatabase database) {
        SQLiteDatabase db = database.getReadableDatabase();
        ArrayList<Attendee> attendeeList = new ArrayList<Attendee>();
        String query = "SELECT * FROM Attendee WHERE is_exhibitor = 0  AND is_sponsor = 0  AND is_speaker = 0  AND register_validated = 1 ORDER BY orderTime";
        Cursor cursor = db.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            do {
                attendeeList.add(parseAttendee(cursor));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return attendeeList;
    }

    /**
     * The favourite ids come from PreferencesFavs, not from the is_favorite column. The stored
     * text is pasted directly inside IN (...), so it must already be a comma-separated list of ids
     * in SQL syntax, for example 4,17,23. The result follows SQLite's natural row order because no
     * ORDER BY is given.
     */
    public ArrayList<Attendee> getAttendeeFavorites(EventDatabase database, Context context) {
        SQLiteDatabase db = database.getReadableDatabase();
        String query = "SELECT * FROM Attendee WHERE id IN (" + PreferencesFavs.getFavAttendees(context) + ")";
        ArrayList<Attendee> attendeeList = new ArrayList<Attendee>();
        Cursor cursor = db.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            do {
                attendeeList.add(parseAttendee(cursor));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return attendeeList;
    }

    public boolean deleteAttendee(EventDatabase database, int id) {
        if (database.getWritableDatabase() != null) {
            String sql = "DELETE FROM Attendee WHERE id = " + id;
            database.getWritableDatabase().execSQL(sql);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Reads each field by column name, so the table's column order does not matter. The cursor
     * must already be on a row, and every column named here must be in the result set, which is
     * why each caller selects *. Integer columns are read with getInt, so SQL NULL in them becomes
     * 0.
     */
    public Attendee parseAttendee(Cursor cursor) {
        Attendee attendee = new Attendee();
        attendee.setName_search(cursor.getString(cursor.getColumnIndex("name_search")));
        attendee.setLast_name_search(cursor.getString(cursor.getColumnIndex("last_name_search")));
        attendee.setPosition_search(cursor.getString(cursor.getColumnIndex("position_search")));
        attendee.setCompany_search(cursor.getString(cursor.getColumnIndex("company_search")));
        attendee.setId(cursor.getInt(cursor.getColumnIndex("id")));
        attendee.setEvent(cursor.getInt(cursor.getColumnIndex("event")));
        attendee.setDeactivated(cursor.getInt(cursor.getColumnIndex("deactivated")));
        attendee.setName(cursor.getString(cursor.getColumnIndex("name")));
        attendee.setLastname(cursor.getString(cursor.getColumnIndex("lastname")));
        attendee.setPosition(cursor.getString(cursor.getColumnIndex("position")));
        attendee.setCompany(cursor.getString(cursor.getColumnIndex("company")));
        attendee.setImg(cursor.getString(cursor.getColumnIndex("img")));
        attendee.setRole(cursor.getInt(cursor.getColumnIndex("role")));
        attendee.setDescription(cursor.getString(cursor.getColumnIndex("description")));
        attendee.setWeb(cursor.getString(cursor.getColumnIndex("web")));
        attendee.setLinkedin(cursor.getString(cursor.getColumnIndex("linkedin")));
        attendee.setTwitter(cursor.getString(cursor.getColumnIndex("twitter")));
        attendee.setFacebook(cursor.getString(cursor.getColumnIndex("facebook")));
        attendee.setBehance(cursor.getString(cursor.getColumnIndex("behance")));
        attendee.setYoutube(cursor.getString(cursor.getColumnIndex("youtube")));
        attendee.setContactmail(cursor.getString(cursor.getColumnIndex("contactmail")));
        attendee.setInstagram(cursor.getString(cursor.getColumnIndex("instagram")));
        attendee.setVip(cursor.getInt(cursor.getColumnIndex("is_vip")));
        attendee.setSponsor(cursor.getInt(cursor.getColumnIndex("is_sponsor")));
        attendee.setSpeaker(cursor.getInt(cursor.getColumnIndex("is_speaker")));
        attendee.setExhibitor(cursor.getInt(cursor.getColumnIndex("is_exhibitor")));
        attendee.setQr_public(cursor.getString(cursor.getColumnIndex("qr_public")));
        attendee.setIsOrganizer(cursor.getInt(cursor.getColumnIndex("is_organizer")));
        attendee.setPerms_leads(cursor.getInt(cursor.getColumnIndex("perms_leads")));
        attendee.setNum_att(cursor.getInt(cursor.getColumnIndex("num_att")));
        // is_favorite is read here, although dynamicInsert and updateAttendee always write it as
        // 0. Only setFavorite gives it any other value.
        attendee.setFavorite(cursor.getInt(cursor.getColumnIndex("is_favorite")));
        attendee.setNote(cursor.getString(cursor.getColumnIndex("note")));
        attendee.setScore(cursor.getInt(cursor.getColumnIndex("score")));
        attendee.setOrder(cursor.getInt(cursor.getColumnIndex("orderTime")));
        attendee.setSubroles(cursor.getString(cursor.getColumnIndex("subroles")));
        attendee.setSoundCloud(cursor.getString(cursor.getColumnIndex("soundcloud")));
        attendee.setSponsor_category(cursor.getInt(cursor.getColumnIndex("sponsor_category")));
        attendee.setFields(cursor.getString(cursor.getColumnIndex("dynamic_fields")));
        // orderAZ maps to setOrden and orderTime maps to setOrder, mirroring the pairing used in
        // dynamicInsert.
        attendee.setOrden(cursor.getInt(cursor.getColumnIndex("orderAZ")));
        attendee.setNetworking(cursor.getInt(cursor.getColumnIndex("networking")));
        attendee.setUser_exhibitor(cursor.getInt(cursor.getColumnIndex("user_exhibitor")));
        attendee.setStand(cursor.getString(cursor.getColumnIndex("stand")));
        attendee.setPhone(cursor.getString(cursor.getColumnIndex("phone")));
        attendee.setDni(cursor.getString(cursor.getColumnIndex("dni")));
        attendee.setRegister_validated(cursor.getInt(cursor.getColumnIndex("register_validated")));
        attendee.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
        return attendee;
    }

    /**
     * Clears the favourite flag on every row in one statement. The favourite list held by
     * PreferencesFavs is not touched.
     */
    public boolean removeFavorites(EventDatabase database) {
        if (database.getWritableDatabase() != null) {
            String sql = "update Attendee set is_favorite = 0";
            database.getWritableDatabase().execSQL(sql);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Sets every note to the empty string, so the notes query returns nothing afterwards.
     */
    public boolean removeNotes(EventDatabase database) {
        if (database.getWritableDatabase() != null) {
            String sql = "update Attendee set note = ''";
            database.getWritableDatabase().execSQL(sql);
            return true;
        } else {
            return false;
        }
    }
}
