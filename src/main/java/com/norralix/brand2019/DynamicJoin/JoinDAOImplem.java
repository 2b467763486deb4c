/*
 * Moves Join records between Join.TABLE_NAME in the EventDatabase and Join objects. Each select
 * method runs a query, walks the cursor and turns every row into a Join through parseJoin. The
 * options of a Join travel as one JSON text column shaped
 * {"options":[{"id":..,"value":..,"color":..}]}, which insert writes and parseJoin reads back.
 * delete empties the whole table, while updatePhoto and updateField change only the value column
 * of existing rows.
 */
package com.norralix.brand2019.DynamicJoin;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norralix.brand2019.dao.GenericDAO;
import com.norralix.brand2019.sqlite.EventDatabase;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JoinDAOImplem implements GenericDAO<Join> {


    /**
     * Returns every row, in the order SQLite gives them. An empty table yields an empty list,
     * because moveToFirst returns false and the loop never runs.
     */
    public ArrayList<Join> select(EventDatabase bbdd) {
        SQLiteDatabase db = bbdd.getReadableDatabase();
        ArrayList<Join> list = new ArrayList<>();
        String selectQuery = "SELECT * FROM " + Join.TABLE_NAME;
        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor.moveToFirst()) {
            do {
                Join addJoin = parseJoin(cursor);
                list.add(addJoin);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return list;
    }

    @Override
    public boolean insert(Join obj, EventDatabase bbdd) {
        // The write methods return false only when getWritableDatabase returns null. It is called
        // a second time to get the handle actually used.
        if(bbdd.getWritableDatabase() != null) {
            SQLiteDatabase db = bbdd.getWritableDatabase();

            // Builds the JSON for the options column. If a put throws JSONException, the error is
            // only printed and whatever was built so far is stored. If the "options" key itself is
            // missing, parseJoin later reads the field back with an empty option list.
            JSONArray arreglo = new JSONArray();
            JSONObject options = new JSONObject();
            try {
                for(JoinOption joinOption: obj.getJoinOptions()) {
                    JSONObject objecto = new JSONObject();
                    objecto.put("id",joinOption.getId());
                    objecto.put("value",joinOption.getValue());
                    objecto.put("color",joinOption.getColor());
                    arreglo.put(objecto);
                }
                options.put("options",arreglo);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            //create new values to insert
            ContentValues values = new ContentValues();
            values.put(Join.COLUMN_ID,obj.getId());
            values.put(Join.COLUMN_TITLE,obj.getTitle());
            values.put(Join.COLUMN_TYPE,obj.getType());
            values.put(Join.COLUMN_REF,obj.getRef());
            values.put(Join.COLUMN_PLACEHOLDER,obj.getPlaceholder());
            values.put(Join.COLUMN_REQUIRED,obj.getRequired());
            values.put(Join.COLUMN_IS_FILTER,obj.getIs_filter());
            values.put(Join.COLUMN_IS_MAIN,obj.getIs_main());
            // Example: one option with id 3, value "es" and color "" is stored as
            // {"options":[{"id":3,"value":"es","color":""}]}.
            values.put(Join.COLUMN_JOIN_OPTIONS,options.toString());
            values.put(Join.COLUMN_VALUE,obj.getValue());
            values.put(Join.COLUMN_AT_JON,obj.getAt_join());
            values.put(Join.COLUMN_AT_EDIT_PROFILE,obj.getAt_edit_profile());
            values.put(Join.COLUMN_AT_PROFILE,obj.getAt_profile());

            // insert query
            db.insert(Join.TABLE_NAME,null,values);
            return true;
        }
        return false;
    }

    @Override
    public boolean delete(EventDatabase bbdd) {
        if(bbdd.getWritableDatabase() != null) {
            SQLiteDatabase db = bbdd.getWritableDatabase();
            String deleteQuery = "DELETE FROM " + Join.TABLE_NAME;
            db.execSQL(deleteQuery);
            return true;
        }
        return false;
    }

    public ArrayList<Join> selectMultichoice(EventDatabase bbdd) {
        SQLiteDatabase db = bbdd.getReadableDatabase();
        ArrayList<Join> list = new ArrayList<>();
        // Takes only rows whose type is exactly 6, the type JoinOptionAdapter treats as allowing
        // several options to be selected at once.
        String selectQuery = "SELECT * FROM " + Join.TABLE_NAME + " WHERE " + Join.COLUMN_TYPE + " = 6";
        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor.moveToFirst()) {
            do {
                Join addJoin = parseJoin(cursor);
                list.add(addJoin);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return list;
    }

    public ArrayList<Join> selectFilters(EventDatabase bbdd) {
        SQLiteDatabase db = bbdd.getReadableDatabase();
        ArrayList<Join> list = new ArrayList<>();
        // Matches is_filter equal to 1 only, so a row holding 2 or -1 is left out.
        // selectAtEditProfile, by contrast, accepts any nonzero value.
        String selectQuery = "SELECT * FROM " + Join.TABLE_NAME + " WHERE " + Join.COLUMN_IS_FILTER + " = 1";
        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor.moveToFirst()) {
            do {
                Join addJoin = parseJoin(cursor);
                list.add(addJoin);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return list;
    }

    public ArrayList<Join> selectAtEditProfile(EventDatabase bbdd) {
        SQLiteDatabase db = bbdd.getReadableDatabase();
        ArrayList<Join> list = new ArrayList<>();
        String selectQuery = "SELECT * FROM " + Join.TABLE_NAME + " WHERE " + Join.COLUMN_AT_EDIT_PROFILE + " != 0";
        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor.moveToFirst()) {
            do {
                Join addJoin = parseJoin(cursor);
                list.add(addJoin);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return list;
    }


    public ArrayList<Join> selectAtProfile(EventDatabase bbdd) {
        SQLiteDatabase db = bbdd.getReadableDatabase();
        ArrayList<Join> list = new ArrayList<>();
        // Like selectFilters, this needs at_profile to be exactly 1; other nonzero values are
        // skipped.
        String selectQuery = "SELECT * FROM " + Join.TABLE_NAME + " WHERE " + Join.COLUMN_AT_PROFILE + " = 1";
        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor.moveToFirst()) {
            do {
                Join addJoin = parseJoin(cursor);
                list.add(addJoin);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return list;
    }

    public boolean updatePhoto(EventDatabase bdd,String value) {
        if(bdd.getWritableDatabase() != null) {
            // Sets value on every row whose type is 4, however many there are. With no such row
            // the statement changes nothing and the method still returns true. The value is bound
            // as a parameter.
            String query = "update " + Join.TABLE_NAME + " set " + Join.COLUMN_VALUE + " = ? where " + Join.COLUMN_TYPE + " = 4" ;
            SQLiteDatabase db = bdd.getWritableDatabase();
            db.execSQL(query, new Object[]{value});
            return true;
        }
        return false;
    }

    public boolean updateField(EventDatabase bdd,Join join) {
        if(bdd.getWritableDatabase() != null) {
            // The id is joined into the SQL text as an int, while the new value is bound through
            // the ? placeholder, so its text is stored as is. Only the row with that id changes.
            String query = "update " + Join.TABLE_NAME + " set " + Join.COLUMN_VALUE + " = ? where " + Join.COLUMN_ID + " = " + join.getId() ;
            SQLiteDatabase db = bdd.getWritableDatabase();
            db.execSQL(query, new Object[]{join.getValue()});
            return true;
        }
        return false;
    }

    /**
     * Reads each column by name, so the column order of SELECT * does not matter. It does rely on
     * every column named in Join being present in the row.
     */
    private Join parseJoin(Cursor cursor) {

        //Construir el join con los valores obtenidos del cursor parametro.
        Join join = new Join();

        int idtext = cursor.getColumnIndex(Join.COLUMN_ID);
        int is = cursor.getInt(idtext);
        int titletext = cursor.getColumnIndex(Join.COLUMN_TITLE);
        String title = cursor.getString(titletext);
        int typetext = cursor.getColumnIndex(Join.COLUMN_TYPE);
        int type = cursor.getInt(typetext);
        int reftext = cursor.getColumnIndex(Join.COLUMN_REF);
        String ref = cursor.getString(reftext);
        int placeholdertext = cursor.getColumnIndex(Join.COLUMN_PLACEHOLDER);
        String placeholder = cursor.getString(placeholdertext);
        int requiredtext = cursor.getColumnIndex(Join.COLUMN_REQUIRED);
        int required = cursor.getInt(requiredtext);
        int is_filter_text = cursor.getColumnIndex(Join.COLUMN_IS_FILTER);
        int is_filter = cursor.getInt(is_filter_text);
        int is_main_text = cursor.getColumnIndex(Join.COLUMN_IS_MAIN);
        int is_main = cursor.getInt(is_main_text);
        int joinOptionsText = cursor.getColumnIndex(Join.COLUMN_JOIN_OPTIONS);
        String joinOptions = cursor.getString(joinOptionsText);
        int valueText = cursor.getColumnIndex(Join.COLUMN_VALUE);
        String value = cursor.getString(valueText);
        int atJoinText = cursor.getColumnIndex(Join.COLUMN_AT_JON);
        int atJoin = cursor.getInt(atJoinText);
        int atEditProfileText = cursor.getColumnIndex(Join.COLUMN_AT_EDIT_PROFILE);
        int atEditProfile = cursor.getInt(atEditProfileText);
        int atProfileText = cursor.getColumnIndex(Join.COLUMN_AT_PROFILE);
        int atProfile = cursor.getInt(atProfileText);

        join.setId(is);
        join.setTitle(title);
        join.setType(type);
        join.setRef(ref);
        join.setPlaceholder(placeholder);
        join.setRequired(required);
        join.setIs_filter(is_filter);
        join.setIs_main(is_main);
        join.setValue(value);
        join.setAt_join(atJoin);
        join.setAt_edit_profile(atEditProfile);
        join.setAt_profile(atProfile);

        ArrayList<JoinOption> joinOptionsList = new ArrayList<>();
        try {
            // If the stored text does not parse, or an entry lacks id, value or color, the
            // exception is printed and the loop stops. Options read before the failure stay in the
            // list, so a bad second entry leaves just the first.
            JSONObject jo = new JSONObject(joinOptions);
            JSONArray arreglo = jo.getJSONArray("options");
            for(int i = 0; i < arreglo.length(); i++) {
                JSONObject objecto = arreglo.getJSONObject(i);
                JoinOption joinOption = new JoinOption();
                joinOption.setId(objecto.getInt("id"));
                joinOption.setValue(objecto.getString("value"));
                joinOption.setColor(objecto.getString("color"));
                joinOptionsList.add(joinOption);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        join.setJoinOptions(joinOptionsList);

        return join;
    }
}
