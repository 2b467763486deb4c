/*
 * Stores Abstract records in the abstract table and reads them back. Every read goes through
 * parseAbstract, which maps the same columns that insert writes onto one Abstract, so a new column
 * must be added in both places. select returns all rows ordered by sort, getAbstractFavorites
 * returns only rows flagged favorite, and selectAbstract fetches one row by id. updateFavorite is
 * the only method that changes a single field in place, and delete empties the table. The
 * categories string stored here is what AbstractAdapter splits on commas to match CatAbstract ids.
 */
package com.norralix.brand2019.abstracts;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norralix.brand2019.dao.GenericDAO;
import com.norralix.brand2019.sqlite.EventDatabase;

import java.util.ArrayList;

public class AbstractDAOImplem implements GenericDAO<Abstract> {


    /**
     * Rows come back in ascending sort order; an empty table gives an empty list rather than null.
     */
    @Override
    public ArrayList<Abstract> select(EventDatabase eventDatabase) {
        SQLiteDatabase db = eventDatabase.getReadableDatabase();
        ArrayList<Abstract> oPojos = new ArrayList<Abstract>();
        String selectQuery = "SELECT * FROM abstract order by sort";

        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor.moveToFirst()) {
            do {
                Abstract oPojo = parseAbstract(cursor);
                oPojos.add(oPojo);

            } while (cursor.moveToNext());
        }
        cursor.close();
        return oPojos;
    }

    /**
     * Uses replace (INSERT OR REPLACE) instead of insert, so a row that conflicts on a unique
     * column overwrites the stored row rather than failing. The result is not checked, so true
     * only means a writable database was obtained.
     */
    @Override
    public boolean insert(Abstract oPojo, EventDatabase eventDatabase) {
        if(eventDatabase.getWritableDatabase()!=null) {
            SQLiteDatabase db = eventDatabase.getWritableDatabase();
            ContentValues initialValues = new ContentValues();
            initialValues.put("id",oPojo.getId());
            initialValues.put("name", oPojo.getName());
            initialValues.put("stand", oPojo.getStand());
            initialValues.put("web", oPojo.getWeb());
            initialValues.put("phone", oPojo.getPhone());
            initialValues.put("mail", oPojo.getMail());
            initialValues.put("linkedin", oPojo.getLinkedin());
            initialValues.put("twitter", oPojo.getTwitter());
            initialValues.put("facebook", oPojo.getFacebook());
            initialValues.put("instagram", oPojo.getInstagram());
            initialValues.put("hidden", oPojo.getHidden());
            initialValues.put("categories", oPojo.getCategories());
            initialValues.put("logo", oPojo.getLogo());
            initialValues.put("sort", oPojo.getSort());
            // The description is stored under the column name "desc", which parseAbstract reads
            // back under the same name.
            initialValues.put("desc", oPojo.getDescription());
            initialValues.put("favorite", oPojo.getFavorite());
            initialValues.put("user", oPojo.getUser());
            initialValues.put("user_name", oPojo.getUser_name());
            initialValues.put("user_lastname", oPojo.getUser_lastname());
            initialValues.put("user_position", oPojo.getUser_position());
            initialValues.put("user_company", oPojo.getUser_company());
            initialValues.put("user_mail", oPojo.getUser_mail());
            initialValues.put("video", oPojo.getVideo());
            initialValues.put("video_platform", oPojo.getVideo_platform());
            initialValues.put("documents", oPojo.getDocuments());
            initialValues.put("html_activated", oPojo.getHtml_activated());
            initialValues.put("banner_activated", oPojo.getBanner_activated());
            initialValues.put("chat_activated", oPojo.getChat_activated());
            initialValues.put("docs_activated", oPojo.getDocs_activated());
            initialValues.put("video_activated", oPojo.getVideo_activated());
            initialValues.put("banner_height", oPojo.getBanner_height());
            initialValues.put("html", oPojo.getHtml());
            initialValues.put("banner", oPojo.getBanner());
            initialValues.put("meetings_activated", oPojo.getMeetings_activated());

            db.replace("abstract", null, initialValues);

            return true;
        }
        return false;
    }

    /**
     * Removes every row, including favorite flags, so favorites set locally are lost unless they
     * are written again.
     */
    @Override
    public boolean delete(EventDatabase eventDatabase) {
        if(eventDatabase.getWritableDatabase()!=null) {
            eventDatabase.getWritableDatabase().execSQL("DELETE FROM abstract");
            return true;
        }
        return false;
    }


    /**
     * Matches rows whose favorite column is exactly 1; with no ORDER BY, unlike select, the result
     * is not sorted by sort.
     */
    public ArrayList<Abstract> getAbstractFavorites(EventDatabase eventDatabase){
        SQLiteDatabase db = eventDatabase.getReadableDatabase();
        ArrayList<Abstract> oPojos = new ArrayList<Abstract>();

        String selectQuery = "SELECT * FROM abstract WHERE favorite = 1";

        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor.moveToFirst()) {
            do {
                oPojos.add(parseAbstract(cursor));

            } while (cursor.moveToNext());
        }
        cursor.close();
        return oPojos;
    }
    /**
     * For item 15 and favorite 1 the statement is "update Abstract set favorite = 1 WHERE id =
     * 15". SQLite table names are case-insensitive, so "Abstract" here is the same table as
     * "abstract" elsewhere. It returns true even when no row has that id.
     */
    public boolean updateFavorite(EventDatabase eventDatabase, int item, int favorite) {
        if(eventDatabase.getWritableDatabase()!=null) {
            String strSQL = "update Abstract set favorite = "+favorite+" WHERE id = "+item+"";
            eventDatabase.getWritableDatabase().execSQL(strSQL);
            return true;
        }
        return false;
    }
    /**
     * If no row has this id, the empty Abstract created above is returned rather than null. If
     * several rows match, the last one read wins.
     */
    public Abstract selectAbstract(EventDatabase eventDatabase, int item) {
        SQLiteDatabase db = eventDatabase.getReadableDatabase();
        String selectQuery = "SELECT * FROM abstract WHERE id = " + item;
        Abstract oPojo =  new Abstract();

        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor.moveToFirst()) {
            do {
                oPojo = parseAbstract(cursor);

            } while (cursor.moveToNext());
        }
        cursor.close();
        return oPojo;
    }

    /**
     * Reads the cursor's current row without moving it, so the caller must position the cursor
     * first. Columns are looked up by name, so their order in the table does not matter, but every
     * name read here must be present in the query result.
     */
    private Abstract parseAbstract(Cursor cursor){
        Abstract oPojo = new Abstract();
        int id = cursor.getInt(cursor.getColumnIndex("id"));
        String name = cursor.getString(cursor.getColumnIndex("name"));
        String stand = cursor.getString(cursor.getColumnIndex("stand"));
        String web = cursor.getString(cursor.getColumnIndex("web"));
        String mail = cursor.getString(cursor.getColumnIndex("mail"));
        String phone = cursor.getString(cursor.getColumnIndex("phone"));
        String linkedin = cursor.getString(cursor.getColumnIndex("linkedin"));
        String twitter = cursor.getString(cursor.getColumnIndex("twitter"));
        String facebook = cursor.getString(cursor.getColumnIndex("facebook"));
        String instagram = cursor.getString(cursor.getColumnIndex("instagram"));
        int hidden = cursor.getInt(cursor.getColumnIndex("hidden"));
        // Kept as the raw comma-separated id string; the adapter splits it when binding a row.
        String categories = cursor.getString(cursor.getColumnIndex("categories"));
        String logo = cursor.getString(cursor.getColumnIndex("logo"));
        String desc = cursor.getString(cursor.getColumnIndex("desc"));
        int sort = cursor.getInt(cursor.getColumnIndex("sort"));
        // Read as an int; getAbstractFavorites treats the value 1 as favorite.
        int favorite = cursor.getInt(cursor.getColumnIndex("favorite"));

        int user = cursor.getInt(cursor.getColumnIndex("user"));
        String user_name = cursor.getString(cursor.getColumnIndex("user_name"));
        String user_lastname = cursor.getString(cursor.getColumnIndex("user_lastname"));
        String user_position = cursor.getString(cursor.getColumnIndex("user_position"));
        String user_company = cursor.getString(cursor.getColumnIndex("user_company"));
        String user_mail = cursor.getString(cursor.getColumnIndex("user_mail"));

        String video = cursor.getString(cursor.getColumnIndex("video"));
        String video_platform = cursor.getString(cursor.getColumnIndex("video_platform"));
        String documents = cursor.getString(cursor.getColumnIndex("documents"));

        int html_activated = cursor.getInt(cursor.getColumnIndex("html_activated"));
        int banner_activated = cursor.getInt(cursor.getColumnIndex("banner_activated"));
        int chat_activated = cursor.getInt(cursor.getColumnIndex("chat_activated"));
        int docs_activated = cursor.getInt(cursor.getColumnIndex("docs_activated"));
        int video_activated = cursor.getInt(cursor.getColumnIndex("video_activated"));

        int banner_height = cursor.getInt(cursor.getColumnIndex("banner_height"));
        String html = cursor.getString(cursor.getColumnIndex("html"));
        String banner = cursor.getString(cursor.getColumnIndex("banner"));

        int meetings_activated = cursor.getInt(cursor.getColumnIndex("meetings_activated"));

        // Each setter writes its own field, so the order of these assignments does not affect the
        // result.
        oPojo.setUser_name(user_name);
        oPojo.setUser_lastname(user_lastname);
        oPojo.setUser_position(user_position);
        oPojo.setUser_company(user_company);
        oPojo.setUser_mail(user_mail);

        oPojo.setId(id);
        oPojo.setName(name);
        oPojo.setStand(stand);
        oPojo.setWeb(web);
        oPojo.setMail(mail);
        oPojo.setPhone(phone);
        oPojo.setLinkedin(linkedin);
        oPojo.setTwitter(twitter);
        oPojo.setFacebook(facebook);
        oPojo.setInstagram(instagram);
        oPojo.setHidden(hidden);
        oPojo.setCategories(categories);
        oPojo.setLogo(logo);
        oPojo.setSort(sort);
        oPojo.setDescription(desc);
        oPojo.setFavorite(favorite);

        oPojo.setUser(user);

        oPojo.setVideo(video);
        oPojo.setVideo_platform(video_platform);
        oPojo.setDocuments(documents);

        oPojo.setHtml_activated(html_activated);
        oPojo.setBanner_activated(banner_activated);
        oPojo.setChat_activated(chat_activated);
        oPojo.setDocs_activated(docs_activated);
        oPojo.setVideo_activated(video_activated);

        oPojo.setBanner_height(banner_height);
        oPojo.setHtml(html);
        oPojo.setBanner(banner);

        oPojo.setMeetings_activated(meetings_activated);

        return oPojo;
    }
}
