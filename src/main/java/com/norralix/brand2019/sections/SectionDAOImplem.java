/*
 * Maps Section objects (id, title, desc) to rows of the "section" table in EventDatabase for
 * GenericDAO. Both select methods turn each cursor row into an object through parseSection.
 */
package com.norralix.brand2019.sections;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norralix.brand2019.dao.GenericDAO;
import com.norralix.brand2019.sqlite.EventDatabase;

import java.util.ArrayList;

public class SectionDAOImplem implements GenericDAO<Section> {
    @Override
    public ArrayList<Section> select(EventDatabase database) {

        SQLiteDatabase db = database.getReadableDatabase();

        ArrayList<Section> sections = new ArrayList<>();
        Section section;


        String query = "SELECT * FROM section";
        Cursor cursor = db.rawQuery(query, null);

        // An empty table gives an empty list.
        if (cursor.moveToFirst()){
            do {
                section = parseSection(cursor);

                sections.add(section);
            } while (cursor.moveToNext());
        }
        cursor.close();

        return sections;
    }

    @Override
    public boolean insert(Section object, EventDatabase database) {

        // A result of true means only that a writable database was obtained. The outcome of
        // replace is not checked.
        if(database.getWritableDatabase() != null){

            SQLiteDatabase db = database.getWritableDatabase();

            ContentValues contentValues = new ContentValues();

            contentValues.put("id", object.getId());
            contentValues.put("title", object.getTitle());
            contentValues.put("desc", object.getDesc());



            // replace inserts the row, or overwrites an existing row when a unique key conflicts.
            db.replace("section", null, contentValues);

            return true;
        }

        return false;
    }

    @Override
    public boolean delete(EventDatabase database) {

        if(database.getWritableDatabase() != null){

            SQLiteDatabase db = database.getWritableDatabase();

            // Clears every section row.
            String query = "DELETE FROM section";

            db.execSQL(query);

            return true;
        }

        return false;
    }


    public Section selectSection(EventDatabase database, int id){
        SQLiteDatabase db = database.getReadableDatabase();

        // id is an int, so it goes into the SQL text directly.
        String query = "SELECT * FROM section WHERE id = " + id;

        // With no match, a blank Section is returned. With several matches, the last row wins.
        Section section = new Section();

        Cursor cursor = db.rawQuery(query, null);

        if (cursor.moveToFirst()){
            do {
                section = parseSection(cursor);
            } while (cursor.moveToNext());
        }

        cursor.close();



        return section;
    }

    private Section parseSection(Cursor cursor){
        Section section  = new Section();


        // Columns are looked up by name, so their order in the table does not matter.
        int id  = cursor.getInt(cursor.getColumnIndex("id"));
        String title  = cursor.getString(cursor.getColumnIndex("title"));
        String desc  = cursor.getString(cursor.getColumnIndex("desc"));


        section.setId(id);
        section.setTitle(title);
        section.setDesc(desc);

        return section;
    }
}
