/*
 * Maps rows of the sponsor table to Sponsor objects and back through EventDatabase. Every read
 * method runs a raw query and turns each cursor row into a Sponsor with parseSponsor. insert
 * writes one Sponsor with SQLiteDatabase.insert and a favorite of 0. Favourite sponsors are chosen
 * by an id list kept in PreferencesFavs, and delete empties the whole table.
 */
package com.norralix.brand2019.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norralix.brand2019.favorites.PreferencesFavs;
import com.norralix.brand2019.model.Sponsor;
import com.norralix.brand2019.sqlite.EventDatabase;

import java.util.ArrayList;

public class SponsorDAOImplem implements GenericDAO<Sponsor> {
    @Override
    public ArrayList<Sponsor> select(EventDatabase eventDatabase) {
        SQLiteDatabase db = eventDatabase.getReadableDatabase();
        ArrayList<Sponsor> sponsorArrayList = new ArrayList<>();
        Cursor cursorSponsor = db.rawQuery("SELECT * FROM sponsor order by sort", null);
        if (cursorSponsor.moveToFirst()) {
            do {
                Sponsor sponsor = parseSponsor(cursorSponsor);
                sponsorArrayList.add(sponsor);
            } while (cursorSponsor.moveToNext());
        }
        cursorSponsor.close();
        return sponsorArrayList;
    }

    @Override
    public boolean insert(Sponsor sponsor, EventDatabase eventDatabase) {
        if (eventDatabase.getWritableDatabase() != null) {
            SQLiteDatabase db = eventDatabase.getWritableDatabase();

            ContentValues values = new ContentValues();
            values.put("id", sponsor.getId());

            values.put("name", sponsor.getName());
            values.put("web", sponsor.getWeb());

            values.put("phone", sponsor.getPhone());
            values.put("mail", sponsor.getMail());

            values.put("linkedin", sponsor.getLinkedin());
            values.put("twitter", sponsor.getTwitter());

            values.put("facebook", sponsor.getFacebook());
            values.put("instagram", sponsor.getInstagram());

            values.put("youtube", sponsor.getYoutube());

            // hidden, category and exhibitor are stored as the ints the Sponsor holds. Nothing in
            // this class filters on hidden, so select returns those rows too.
            values.put("hidden", sponsor.getHidden());
            values.put("category", sponsor.getCategory());
            values.put("logo", sponsor.getLogo());

            values.put("sort", sponsor.getSort());
            // The description goes into a column named desc, and parseSponsor reads the same name,
            // so renaming the column means changing both places.
            values.put("desc", sponsor.getDescription());

            values.put("favorite", 0);
            values.put("exhibitor", sponsor.getExhibitor());

            // insert, unlike replace, leaves an existing row that conflicts on a unique key in
            // place and returns -1 for the new one. That row id is not consulted, so the result
            // depends only on the writable handle.
            db.insert("sponsor", null,values);
            return true;
        }
        return false;
    }
    @Override
    public boolean delete(EventDatabase eventDatabase) {
        if (eventDatabase.getWritableDatabase() != null) {
            SQLiteDatabase db = eventDatabase.getWritableDatabase();
            db.execSQL("DELETE FROM sponsor");
            return true;
        }
        return false;
    }
    public  ArrayList<Sponsor> getSponsorFavorites(EventDatabase eventDatabase, Context context) {
        SQLiteDatabase db = eventDatabase.getReadableDatabase();
        // The id list from PreferencesFavs.getFavsponsors is placed verbatim inside IN (...), so
        // it must be comma-separated ids. Rows come back unordered, and ids with no sponsor row
        // are skipped.
        String query = "SELECT * FROM sponsor WHERE id IN (" + PreferencesFavs.getFavsponsors(context) + ")";
        ArrayList<Sponsor> sponsorsList = new ArrayList<>();
        Cursor cursorSponsors = db.rawQuery(query, null);
        if (cursorSponsors.moveToFirst()) {
            do {
                Sponsor sponsor = parseSponsor(cursorSponsors);
                sponsorsList.add(sponsor);
            } while (cursorSponsors.moveToNext());
        }
        cursorSponsors.close();
        return sponsorsList;
    }
    /**
     * Looks up a sponsor by its int id. With no match, the blank Sponsor made below is returned
     * instead of null; with several matches, the last one wins.
     */
    public Sponsor selectSponsor(EventDatabase eventDatabase,int id) {
        SQLiteDatabase db = eventDatabase.getReadableDatabase();
        String query = "SELECT * FROM sponsor WHERE id = " + id;
        Sponsor sponsor = new Sponsor();
        Cursor cursorSponsors = db.rawQuery(query, null);
        if (cursorSponsors.moveToFirst()) {
            do {
                sponsor = parseSponsor(cursorSponsors);
            } while (cursorSponsors.moveToNext());
        }
        cursorSponsors.close();
        return sponsor;
    }
    /**
     * Copies the row at the cursor's current position into a new Sponsor, finding each column by
     * name. Every name used here has to exist in the sponsor table, and the caller must have
     * placed the cursor on a row.
     */
    private Sponsor parseSponsor(Cursor cursorSponsor) {
        Sponsor sponsor = new Sponsor();
        int id = cursorSponsor.getInt(cursorSponsor.getColumnIndex("id"));
        String name = cursorSponsor.getString(cursorSponsor.getColumnIndex("name"));
        String web = cursorSponsor.getString(cursorSponsor.getColumnIndex("web"));
        String mail = cursorSponsor.getString(cursorSponsor.getColumnIndex("mail"));

        String phone = cursorSponsor.getString(cursorSponsor.getColumnIndex("phone"));
        String linkedin = cursorSponsor.getString(cursorSponsor.getColumnIndex("linkedin"));
        String twitter = cursorSponsor.getString(cursorSponsor.getColumnIndex("twitter"));

        String facebook = cursorSponsor.getString(cursorSponsor.getColumnIndex("facebook"));
        String instagram = cursorSponsor.getString(cursorSponsor.getColumnIndex("instagram"));

        String youtube = cursorSponsor.getString(cursorSponsor.getColumnIndex("youtube"));
        int hidden = cursorSponsor.getInt(cursorSponsor.getColumnIndex("hidden"));

        int category = cursorSponsor.getInt(cursorSponsor.getColumnIndex("category"));
        String logo = cursorSponsor.getString(cursorSponsor.getColumnIndex("logo"));

        String description = cursorSponsor.getString(cursorSponsor.getColumnIndex("desc"));
        int sort = cursorSponsor.getInt(cursorSponsor.getColumnIndex("sort"));

        int favorite = cursorSponsor.getInt(cursorSponsor.getColumnIndex("favorite"));
        int exhibitor = cursorSponsor.getInt(cursorSponsor.getColumnIndex("exhibitor"));

        sponsor.setId(id);

        sponsor.setName(name);
        sponsor.setWeb(web);
        sponsor.setMail(mail);

        sponsor.setPhone(phone);
        sponsor.setLinkedin(linkedin);
        sponsor.setTwitter(twitter);

        sponsor.setFacebook(facebook);
        sponsor.setInstagram(instagram);
        sponsor.setYoutube(youtube);

        sponsor.setHidden(hidden);
        sponsor.setCategory(category);
        sponsor.setLogo(logo);

        sponsor.setSort(sort);
        sponsor.setDescription(description);

        sponsor.setFavorite(favorite);
        sponsor.setExhibitor(exhibitor);

        return sponsor;
    }
}
