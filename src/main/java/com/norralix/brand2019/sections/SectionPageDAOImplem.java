/*
 * Maps SectionPage objects to rows of the "section_page" table in EventDatabase for GenericDAO. It
 * stores id, title, body, type, url, file and the section value. Both select methods turn each
 * cursor row into an object through parseSectionPage. The type value is the one MapSectionFragment
 * checks to open a page (0), a link (1) or a file (2).
 */
package com.norralix.brand2019.sections;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norralix.brand2019.dao.GenericDAO;
import com.norralix.brand2019.sqlite.EventDatabase;

import java.util.ArrayList;

public class SectionPageDAOImplem implements GenericDAO<SectionPage> {
    @Override
    public ArrayList<SectionPage> select(EventDatabase database) {

        SQLiteDatabase db = database.getReadableDatabase();

        ArrayList<SectionPage> sectionPages = new ArrayList<>();
        SectionPage sectionPage;


        String query = "SELECT * FROM section_page";
        Cursor cursor = db.rawQuery(query, null);

        // An empty table gives an empty list.
        if (cursor.moveToFirst()){
            do {
                sectionPage = parseSectionPage(cursor);

                sectionPages.add(sectionPage);
            } while (cursor.moveToNext());
        }
        cursor.close();

        return sectionPages;
    }

    @Override
    public boolean insert(SectionPage object, EventDatabase database) {
        // A result of true means only that a writable database was obtained. The outcome of
        // replace is not checked.
        if(database.getWritableDatabase() != null){

            SQLiteDatabase db = database.getWritableDatabase();

            ContentValues contentValues = new ContentValues();

            contentValues.put("id", object.getId());
            contentValues.put("title", object.getTitle());
            contentValues.put("body", object.getBody());

            contentValues.put("type", object.getType());
            contentValues.put("url", object.getUrl());

            contentValues.put("file", object.getFile());
            // The section value is stored with the page, so it should be set before insert.
            contentValues.put("section", object.getSection());





            // replace inserts the row, or overwrites an existing row when a unique key conflicts.
            db.replace("section_page", null, contentValues);

            return true;
        }

        return false;
    }

    @Override
    public boolean delete(EventDatabase database) {

        if(database.getWritableDatabase() != null){

            SQLiteDatabase db = database.getWritableDatabase();

            // Clears every page row for all sections.
            String query = "DELETE FROM section_page";

            db.execSQL(query);

            return true;
        }

        return false;
    }



    public SectionPage selectSectionPage(EventDatabase database, int id){
        SQLiteDatabase db = database.getReadableDatabase();

        // id is an int, so it goes into the SQL text directly.
        String query = "SELECT * FROM section_page WHERE id = " + id;

        // With no match, a blank SectionPage is returned. With several matches, the last row wins.
        SectionPage sectionPage = new SectionPage();

        Cursor cursor = db.rawQuery(query, null);

        if (cursor.moveToFirst()){
            do {
                sectionPage = parseSectionPage(cursor);
            } while (cursor.moveToNext());
        }

        cursor.close();



        return sectionPage;
    }

    private SectionPage parseSectionPage(Cursor cursor){
        SectionPage sectionPage  = new SectionPage();


        // Columns are looked up by name, so their order in the table does not matter.
        int id  = cursor.getInt(cursor.getColumnIndex("id"));
        String title  = cursor.getString(cursor.getColumnIndex("title"));
        String body  = cursor.getString(cursor.getColumnIndex("body"));

        int type  = cursor.getInt(cursor.getColumnIndex("type"));
        String url  = cursor.getString(cursor.getColumnIndex("url"));

        String file  = cursor.getString(cursor.getColumnIndex("file"));
        // The section column is read back here, while the pages built from the network response
        // leave it unset.
        int section  = cursor.getInt(cursor.getColumnIndex("section"));

        sectionPage.setId(id);
        sectionPage.setTitle(title);
        sectionPage.setBody(body);

        sectionPage.setType(type);
        sectionPage.setUrl(url);
        sectionPage.setFile(file);
        sectionPage.setSection(section);
        return sectionPage;
    }
}
