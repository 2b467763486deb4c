/*
 * Stores Attendee rows in the Attendee_messages table of the app's SQLite database. select reads
 * every row into Attendee objects, dynamicInsert adds one attendee, delete empties the table, and
 * setReaded sets one attendee's noRead to 0 by id. Each method gets the EventDatabase helper from
 * its caller and opens the database through it, and none of them closes the database. The column
 * sets differ: select reads event, which dynamicInsert never writes, and dynamicInsert writes
 * deactivated, is_organizer, perms_leads and qr_public, which select never reads.
 */
package com.norralix.brand2019.messages;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norralix.brand2019.model.Attendee;
import com.norralix.brand2019.sqlite.EventDatabase;

import java.util.ArrayList;

public class AttendeeChatsDAOImplem{

    /**
     * Returns an empty list, not null, when the table has no rows. Rows arrive in whatever order
     * SQLite returns them, since the query has no ORDER BY.
     */
    public ArrayList<Attendee> select(EventDatabase eventDatabase) {


        SQLiteDatabase db = eventDatabase.getReadableDatabase();

        ArrayList<Attendee> attendeesList = new ArrayList<Attendee>();

        String query = "SELECT * FROM Attendee_messages";

        Cursor c = db.rawQuery(query, null);


        // moveToFirst is false for an empty result, which skips the do-while that would otherwise
        // read from an invalid cursor position.
        if(c.moveToFirst()) {
            do{
                // Each row becomes a new Attendee. Columns are found by name, so their order in
                // the table does not matter.
                Attendee attendee = new Attendee();

                attendee.setId(c.getInt(c.getColumnIndex("id")));
                // dynamicInsert never sets event, so rows it creates hold whatever the column
                // defaults to.
                attendee.setEvent(c.getInt(c.getColumnIndex("event")));
                attendee.setName(c.getString(c.getColumnIndex("name")));
                attendee.setLastname(c.getString(c.getColumnIndex("lastname")));
                attendee.setPosition(c.getString(c.getColumnIndex("position")));
                attendee.setCompany(c.getString(c.getColumnIndex("company")));
                attendee.setImg(c.getString(c.getColumnIndex("img")));
                attendee.setRole(c.getInt(c.getColumnIndex("role")));
                attendee.setDescription(c.getString(c.getColumnIndex("description")));
                attendee.setWeb(c.getString(c.getColumnIndex("web")));
                attendee.setLinkedin(c.getString(c.getColumnIndex("linkedin")));
                attendee.setTwitter(c.getString(c.getColumnIndex("twitter")));
                attendee.setFacebook(c.getString(c.getColumnIndex("facebook")));
                attendee.setBehance(c.getString(c.getColumnIndex("behance")));
                attendee.setYoutube(c.getString(c.getColumnIndex("youtube")));
                attendee.setContactmail(c.getString(c.getColumnIndex("contactmail")));
                attendee.setInstagram(c.getString(c.getColumnIndex("instagram")));
                attendee.setVip(c.getInt(c.getColumnIndex("is_vip")));
                attendee.setSponsor(c.getInt(c.getColumnIndex("is_sponsor")));
                attendee.setSpeaker(c.getInt(c.getColumnIndex("is_speaker")));
                attendee.setExhibitor(c.getInt(c.getColumnIndex("is_exhibitor")));
                attendee.setFavorite(c.getInt(c.getColumnIndex("is_favorite")));
                attendee.setNote(c.getString(c.getColumnIndex("note")));
                attendee.setScore(c.getInt(c.getColumnIndex("score")));
                // The orderTime column fills the attendee's order value, the same pairing
                // dynamicInsert writes.
                attendee.setOrder(c.getInt(c.getColumnIndex("orderTime")));
                attendee.setSubroles(c.getString(c.getColumnIndex("subroles")));
                // noRead is the count ChatAdapter shows as a badge, and setReaded resets it to 0.
                attendee.setNoRead(c.getInt(c.getColumnIndex("noRead")));
                attendee.setSoundCloud(c.getString(c.getColumnIndex("soundcloud")));
                attendee.setFields(c.getString(c.getColumnIndex("dynamic_fields")));

                attendeesList.add(attendee);
            }while(c.moveToNext());
        }

        // Only the cursor is closed; the database stays open for later calls.
        c.close();

        return attendeesList;
    }

    /**
     * db.insert's return value is not inspected, so true only means a writable database was
     * available, not that the row was stored.
     */
    public boolean dynamicInsert(Attendee attendee, EventDatabase eventDatabase, Context context){

        boolean done=false;

        SQLiteDatabase db = null;
        // The helper is asked for the writable database twice, once for the check and once for
        // use.
        if (eventDatabase.getWritableDatabase() != null){

            db = eventDatabase.getWritableDatabase();

            ContentValues values = new ContentValues();
            values.put("id", attendee.getId());
            // Text fields use the getters that take a context, while ids, flags and counters use
            // plain getters.
            values.put("name",  attendee.getName(context));
            values.put("deactivated", attendee.getDeactivated());
            values.put("lastname", attendee.getLastName(context));
            values.put("position", attendee.getPosition(context));
            values.put("company", attendee.getCompany(context));
            values.put("img",  attendee.getImg(context));
            values.put("role", attendee.getRole());
            values.put("description",  attendee.getDescription(context));
            values.put("web",  attendee.getWeb(context));
            values.put("linkedin", attendee.getLinkedin(context));
            values.put("twitter", attendee.getTwitter(context));
            values.put("facebook",  attendee.getFacebook(context));
            values.put("behance",  attendee.getBehance(context));
            values.put("youtube",  attendee.getYoutube(context));
            values.put("contactmail",  attendee.getContactmail(context));
            values.put("instagram",  attendee.getInstagram(context));
            values.put("is_vip", attendee.getVip());
            values.put("is_sponsor", attendee.getSponsor());
            values.put("is_speaker", attendee.getSpeaker());
            values.put("is_exhibitor", attendee.getExhibitor());
            // is_favorite is always written as 0, whatever the attendee holds.
            values.put("is_favorite", 0);
            values.put("note", attendee.getNote());
            values.put("soundcloud", attendee.getSoundCloud(context));
            values.put("orderTime", attendee.getOrder());
            values.put("score", attendee.getScore());
            values.put("subroles", attendee.getSubroles());
            values.put("is_organizer", attendee.getIsOrganizer());
            values.put("perms_leads", attendee.getPerms_leads());
            values.put("qr_public", attendee.getQr_public());
            values.put("dynamic_fields", attendee.getFields());
            values.put("noRead", attendee.getNoRead());


            // No conflict algorithm is passed, so a duplicate id is rejected only if the table
            // declares a constraint on id.
            db.insert("Attendee_messages", null, values);

            done = true;

        }

        return done;

    }

    public boolean delete(EventDatabase eventDatabase){
        SQLiteDatabase db = null;
        if (eventDatabase.getWritableDatabase() != null){
            db = eventDatabase.getWritableDatabase();

            // One statement removes every row, and the table itself stays.
            db.execSQL("DELETE FROM Attendee_messages");

            return true;
        }else
            return false;
    }

    /**
     * Sets noRead to 0 on the row whose id equals id_att. An unknown id updates nothing, yet the
     * method still returns true.
     */
    public boolean setReaded(EventDatabase eventDatabase,int id_att){
        SQLiteDatabase db = null;
        if (eventDatabase.getWritableDatabase() != null){
            db = eventDatabase.getWritableDatabase();

            // id_att is an int, so the appended text is always a plain number in the comparison.
            String sql = "update Attendee_messages set noRead = 0 where id = "+id_att;


            db.execSQL(sql);

            return true;
        }else
            return false;
    }
}
