/*
 * Stores speakers in the speaker table of the SQLite database reached through EventDatabase, and
 * reads them back. Each read method runs a raw query, walks the cursor row by row and passes every
 * row to parseSpeaker, which copies the columns by name into a new Speaker. The one write path
 * packs a Speaker into ContentValues and calls replace. Stored rows always start with favorite 0,
 * and the favourites list is chosen by ids from PreferencesFavs rather than by that column.
 */
package com.norralix.brand2019.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.norralix.brand2019.favorites.PreferencesFavs;
import com.norralix.brand2019.model.Speaker;
import com.norralix.brand2019.sqlite.EventDatabase;

import java.util.ArrayList;

public class SpeakersDAOImplem implements GenericDAO<Speaker> {
    /**
     * Returns all speaker rows with no ORDER BY, so they come back in whatever order SQLite yields
     * them. On an empty result moveToFirst returns false, the do-while is skipped and the list
     * stays empty; otherwise the loop body runs once per row until moveToNext fails.
     */
    @Override
    public ArrayList<Speaker> select(EventDatabase eventDatabase) {
        SQLiteDatabase db = eventDatabase.getReadableDatabase();
        ArrayList<Speaker> speakersArrayList = new ArrayList<>();

        Cursor cursorSpeakers = db.rawQuery("SELECT * FROM speaker", null);
        if (cursorSpeakers.moveToFirst()) {
            do {
                Speaker speaker = parseSpeaker(cursorSpeakers);
                speakersArrayList.add(speaker);
            } while (cursorSpeakers.moveToNext());
        }
        cursorSpeakers.close();
        return speakersArrayList;
    }

    @Override
    public boolean insert(Speaker speaker, EventDatabase eventDatabase) {
        // The boolean result says only whether a writable database could be obtained.
        if (eventDatabase.getWritableDatabase() != null) {
            SQLiteDatabase db = eventDatabase.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("id", speaker.getId());
            values.put("name", speaker.getName());
            values.put("lastname", speaker.getLastname());
            values.put("company", speaker.getCompany());
            values.put("position", speaker.getPosition());
            values.put("email", speaker.getEmail());
            values.put("web", speaker.getWeb());
            values.put("city", speaker.getCity());
            values.put("country", speaker.getCountry());

            values.put("description", speaker.getDescription());

            values.put("linkedin", speaker.getLinkedin());
            values.put("twitter", speaker.getTwitter());
            values.put("facebook", speaker.getFacebook());
            values.put("instagram", speaker.getInstagram());
            values.put("sort", speaker.getSort());

            values.put("image", speaker.getImage());
            // favorite is forced to 0 whatever the Speaker holds, so replacing an existing row
            // resets that column.
            values.put("favorite", 0);
            values.put("user", speaker.getUser());

            // replace runs INSERT OR REPLACE: a row that clashes with an existing one on a unique
            // or primary key takes its place instead of failing. If the table is keyed on id,
            // importing the same speaker twice leaves one row.
            db.replace("speaker",null,values);
            return true;
        }
        return false;
    }

    @Override
    public boolean delete(EventDatabase eventDatabase) {
        if (eventDatabase.getWritableDatabase() != null) {
            SQLiteDatabase db = eventDatabase.getWritableDatabase();
            db.execSQL("DELETE FROM speaker");
            return true;
        }
        return false;
    }
    /**
     * Fetches one speaker by its int id, which is placed in the SQL as a plain number. With no
     * matching row, the blank Speaker created below is returned instead of null. If several rows
     * matched, the loop overwrites the result each time and keeps the last.
     */
    public Speaker selectSpeaker(EventDatabase eventDatabase,int id){
        SQLiteDatabase db = eventDatabase.getReadableDatabase();
        String query = "SELECT * FROM speaker WHERE id = " + id;
        Speaker speaker = new Speaker();
        Cursor cursorSpeakers = db.rawQuery(query, null);
        if (cursorSpeakers.moveToFirst()) {
            do {
                speaker = parseSpeaker(cursorSpeakers);
            } while (cursorSpeakers.moveToNext());
        }
        cursorSpeakers.close();
        return speaker;
    }
    public ArrayList<Speaker> speakersSorted(EventDatabase eventDatabase) {
        SQLiteDatabase db = eventDatabase.getReadableDatabase();
        ArrayList<Speaker> speakersArrayList = new ArrayList<>();
        // Sorts by sort ascending, then by name, then by lastname to break ties. For example, rows
        // (2, Bea), (1, Luis), (1, Ana) come back as Ana, Luis, Bea.
        Cursor cursorSpeakers = db.rawQuery("SELECT * FROM speaker ORDER BY sort ,name , lastname", null);
        // Logs the row count at error level under the tag cursorspik each time the sorted list is
        // read.
        Log.e("cursorspik", "select: " + cursorSpeakers.getCount());
        if (cursorSpeakers.moveToFirst()) {
            do {
                Speaker speaker = parseSpeaker(cursorSpeakers);
                speakersArrayList.add(speaker);
            } while (cursorSpeakers.moveToNext());
        }
        cursorSpeakers.close();
        return speakersArrayList;
    }
    /**
     * Reads the row at the cursor's current position, so the caller must already have moved the
     * cursor onto a valid row. Columns are found by name, so the column order of SELECT * does not
     * matter, but every name used here has to exist in the table.
     */
    private Speaker parseSpeaker(Cursor cursorSpeakers){
        Speaker speaker = new Speaker();
        int id = cursorSpeakers.getInt(cursorSpeakers.getColumnIndex("id"));
        String name = cursorSpeakers.getString(cursorSpeakers.getColumnIndex("name"));
        String lastname = cursorSpeakers.getString(cursorSpeakers.getColumnIndex("lastname"));
        String company = cursorSpeakers.getString(cursorSpeakers.getColumnIndex("company"));
        String position = cursorSpeakers.getString(cursorSpeakers.getColumnIndex("position"));
        String email = cursorSpeakers.getString(cursorSpeakers.getColumnIndex("email"));
        String web = cursorSpeakers.getString(cursorSpeakers.getColumnIndex("web"));
        String city = cursorSpeakers.getString(cursorSpeakers.getColumnIndex("city"));
        String country = cursorSpeakers.getString(cursorSpeakers.getColumnIndex("country"));

        String description = cursorSpeakers.getString(cursorSpeakers.getColumnIndex("description"));

        String linkedin = cursorSpeakers.getString(cursorSpeakers.getColumnIndex("linkedin"));
        String twitter = cursorSpeakers.getString(cursorSpeakers.getColumnIndex("twitter"));
        String facebook = cursorSpeakers.getString(cursorSpeakers.getColumnIndex("facebook"));
        String instagram = cursorSpeakers.getString(cursorSpeakers.getColumnIndex("instagram"));
        int sort = cursorSpeakers.getInt(cursorSpeakers.getColumnIndex("sort"));
        int user = cursorSpeakers.getInt(cursorSpeakers.getColumnIndex("user"));
        int favorite =cursorSpeakers.getInt(cursorSpeakers.getColumnIndex("favorite"));
        String image = cursorSpeakers.getString(cursorSpeakers.getColumnIndex("image"));

        speaker.setId(id);
        speaker.setName(name);
        speaker.setLastname(lastname);
        speaker.setCompany(company);
        speaker.setPosition(position);
        speaker.setEmail(email);
        speaker.setWeb(web);
        speaker.setCity(city);
        speaker.setCountry(country);

        speaker.setDescription(description);

        speaker.setLinkedin(linkedin);
        speaker.setTwitter(twitter);
        speaker.setFacebook(facebook);
        speaker.setInstagram(instagram);
        speaker.setSort(sort);

        speaker.setImage(image);
        speaker.setUser(user);
        speaker.setFavorite(favorite);

        return speaker;
    }
    public ArrayList<Speaker> getSpeakerFavorites(EventDatabase eventDatabase, Context context) {
        SQLiteDatabase db = eventDatabase.getReadableDatabase();
        // The preferences value is placed verbatim inside IN (...), so it has to be a
        // comma-separated list of ids for the statement to parse. Ids with no speaker row are
        // simply not returned, and there is no ORDER BY.
        String query = "SELECT * FROM speaker WHERE id IN (" + PreferencesFavs.getFavSpeakers(context) + ")";
        ArrayList<Speaker> speakersList = new ArrayList<>();
        Cursor cursorSpeakers = db.rawQuery(query, null);
        if (cursorSpeakers.moveToFirst()) {
            do {
                Speaker speaker = parseSpeaker(cursorSpeakers);
                speakersList.add(speaker);
            } while (cursorSpeakers.moveToNext());
        }
        cursorSpeakers.close();
        return speakersList;
    }
}
