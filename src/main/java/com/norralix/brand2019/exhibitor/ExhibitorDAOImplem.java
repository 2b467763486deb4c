/*
 * Stores exhibitor records in the exhibitor table of the event's SQLite database and reads them
 * back as Exhibitor objects. insert upserts one exhibitor with all of its columns, and delete
 * clears the table. Three queries read rows: every exhibitor ordered by sort, the exhibitors whose
 * ids appear in the favorites list kept in preferences, and a single exhibitor by id. All reads go
 * through parseExhibitor, so a column added to insert must also be read there and set on the
 * object.
 */
package com.norralix.brand2019.exhibitor;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norralix.brand2019.dao.GenericDAO;
import com.norralix.brand2019.favorites.PreferencesFavs;
import com.norralix.brand2019.sqlite.EventDatabase;

import java.util.ArrayList;

public class ExhibitorDAOImplem implements GenericDAO<Exhibitor> {
    @Override
    public ArrayList<Exhibitor> select(EventDatabase eventDatabase) {
        SQLiteDatabase db = eventDatabase.getReadableDatabase();
        ArrayList<Exhibitor> exhibitors = new ArrayList<>();
        // Ordered by the sort column, so the list follows the stored sort value rather than the
        // insert order; an empty table gives an empty list.
        Cursor cursor = db.rawQuery("SELECT * FROM exhibitor order by sort", null);
        if (cursor.moveToFirst()) {
            do {
                Exhibitor exhibitor = parseExhibitor(cursor);
                exhibitors.add(exhibitor);
            } while (cursor.moveToNext());
        }
        // Closed after the last row so the cursor's resources are released before the list is
        // returned.
        cursor.close();
        return exhibitors;
    }

    @Override
    public boolean insert(Exhibitor object, EventDatabase eventDatabase) {
        if (eventDatabase.getWritableDatabase() != null) {
            SQLiteDatabase db = eventDatabase.getWritableDatabase();
            // The keys here are the column names parseExhibitor reads back, so the two lists have
            // to stay in step.
            ContentValues values = new ContentValues();
            values.put("id", object.getId());
            values.put("name", object.getName());
            values.put("stand", object.getStand());
            values.put("web", object.getWeb());
            values.put("phone", object.getPhone());
            values.put("mail", object.getMail());
            values.put("linkedin", object.getLinkedin());
            values.put("twitter", object.getTwitter());
            values.put("facebook", object.getFacebook());
            values.put("instagram", object.getInstagram());
            values.put("hidden", object.getHidden());
            values.put("categories", object.getCategories());
            values.put("logo", object.getLogo());
            values.put("sort", object.getSort());
            values.put("desc", object.getDescription());
            // favorite is always written as 0, whatever the object holds, so an upsert resets the
            // stored flag; getExhibitorFavorites selects from the id list kept in preferences
            // rather than from this column.
            values.put("favorite", 0);
            values.put("user", object.getUser());
            values.put("products", object.getProducts());
            values.put("video", object.getVideo());
            values.put("video_platform", object.getVideo_platform());
            values.put("documents", object.getDocuments());
            values.put("html_activated", object.getHtml_activated());
            values.put("banner_activated", object.getBanner_activated());
            values.put("chat_activated", object.getChat_activated());
            values.put("docs_activated", object.getDocs_activated());
            values.put("video_activated", object.getVideo_activated());
            values.put("banner_height", object.getBanner_height());
            values.put("html", object.getHtml());
            values.put("banner", object.getBanner());
            values.put("meetings_activated", object.getMeetings_activated());
            values.put("enable_privacy_policy", object.getEnable_privacy_policy());
            values.put("privacy_policy", object.getPrivacy_policy());
            values.put("members", object.getMembers());
            values.put("sessions", object.getSessions());
            // replace runs INSERT OR REPLACE, so a row clashing with an existing one on a unique
            // or primary key is overwritten instead of rejected; its result is not checked, so
            // true only says a writable database was obtained.
            db.replace("exhibitor", null, values);
            return true;
        }
        return false;
    }

    @Override
    public boolean delete(EventDatabase eventDatabase) {
        if (eventDatabase.getWritableDatabase() != null) {
            // Deletes every exhibitor row, including the stored favorite flags; the favorites list
            // kept in preferences is not touched here.
            eventDatabase.getWritableDatabase().execSQL("DELETE FROM exhibitor");
            return true;
        }
        return false;
    }

    /**
     * Reads the favorite id list through PreferencesFavs with the given context, so the result
     * depends on preferences as well as on the table.
     */
    public ArrayList<Exhibitor> getExhibitorFavorites(EventDatabase eventDatabase, Context context) {
        SQLiteDatabase db = eventDatabase.getReadableDatabase();
        // The preferences string is spliced into the IN list as is, so it has to be a
        // comma-separated list of ids: for "3,7" the query becomes WHERE id IN (3,7). With no
        // ORDER BY, the rows come back in whatever order SQLite yields.
        String query = "SELECT * FROM exhibitor WHERE id IN (" + PreferencesFavs.getFavExhibitors(context) + ")";
        ArrayList<Exhibitor> arrayList = new ArrayList<>();
        Cursor cursor = db.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            do {
                Exhibitor exhibitor = parseExhibitor(cursor);
                arrayList.add(exhibitor);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return arrayList;
    }

    public Exhibitor selectExhibitor(EventDatabase eventDatabase, int id) {
        SQLiteDatabase db = eventDatabase.getReadableDatabase();
        String query = "SELECT * FROM exhibitor WHERE id = " + id;
        // Created up front, so a missing id returns an Exhibitor with unset fields instead of
        // null; each matching row replaces it, leaving the last one.
        Exhibitor exhibitor = new Exhibitor();
        Cursor cursor = db.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            do {
                exhibitor = parseExhibitor(cursor);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return exhibitor;
    }

    /**
     * Builds one Exhibitor from the cursor's current row without moving the cursor, so callers
     * position and advance it themselves. Columns are looked up by name, making the table's column
     * order irrelevant; flag and number columns are read with getInt and text columns with
     * getString.
     */
    private Exhibitor parseExhibitor(Cursor cursor) {
        Exhibitor exhibitor = new Exhibitor();
        int idExhibitor = cursor.getInt(cursor.getColumnIndex("id"));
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
        String categories = cursor.getString(cursor.getColumnIndex("categories"));
        String logo = cursor.getString(cursor.getColumnIndex("logo"));
        String desc = cursor.getString(cursor.getColumnIndex("desc"));
        int sort = cursor.getInt(cursor.getColumnIndex("sort"));
        int favorite = cursor.getInt(cursor.getColumnIndex("favorite"));
        int userLogin = cursor.getInt(cursor.getColumnIndex("user"));
        String products = cursor.getString(cursor.getColumnIndex("products"));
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
        int enable_privacy_policy = cursor.getInt(cursor.getColumnIndex("enable_privacy_policy"));
        String privacy_policy = cursor.getString(cursor.getColumnIndex("privacy_policy"));
        String members = cursor.getString(cursor.getColumnIndex("members"));
        String sessions = cursor.getString(cursor.getColumnIndex("sessions"));

        // Every value read above is set exactly once, and the order of these setters has no
        // effect.
        exhibitor.setEnable_privacy_policy(enable_privacy_policy);
        exhibitor.setPrivacy_policy(privacy_policy);
        exhibitor.setMembers(members);
        exhibitor.setSessions(sessions);
        exhibitor.setId(idExhibitor);
        exhibitor.setName(name);
        exhibitor.setStand(stand);
        exhibitor.setWeb(web);
        exhibitor.setMail(mail);
        exhibitor.setPhone(phone);
        exhibitor.setLinkedin(linkedin);
        exhibitor.setTwitter(twitter);
        exhibitor.setFacebook(facebook);
        exhibitor.setInstagram(instagram);
        exhibitor.setHidden(hidden);
        exhibitor.setCategories(categories);
        exhibitor.setLogo(logo);
        exhibitor.setSort(sort);
        exhibitor.setDescription(desc);
        exhibitor.setFavorite(favorite);
        exhibitor.setUser(userLogin);
        exhibitor.setProducts(products);
        exhibitor.setVideo(video);
        exhibitor.setVideo_platform(video_platform);
        exhibitor.setDocuments(documents);
        exhibitor.setHtml_activated(html_activated);
        exhibitor.setBanner_activated(banner_activated);
        exhibitor.setChat_activated(chat_activated);
        exhibitor.setDocs_activated(docs_activated);
        exhibitor.setVideo_activated(video_activated);
        exhibitor.setBanner_height(banner_height);
        exhibitor.setHtml(html);
        exhibitor.setBanner(banner);
        exhibitor.setMeetings_activated(meetings_activated);
        return exhibitor;
    }
}
