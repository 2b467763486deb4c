/*
 * Maps rows of the Meetmap table in the app's SQLite event database to Meetmap objects and back,
 * through the GenericDAO interface plus one lookup by id. The two read paths open a readable
 * database, run raw SQL, walk the cursor and copy each column by name into a setter. insert goes
 * the other way, copying each getter into ContentValues under the same column names and writing
 * with replace, while delete empties the table. The column names are the shared contract: the
 * strings in both readers and in insert must stay identical to each other and to the table's
 * schema, spelling included. The class holds no fields, so each call works only on the
 * EventDatabase it is given.
 */
package com.norralix.brand2019.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norralix.brand2019.model.Meetmap;
import com.norralix.brand2019.sqlite.EventDatabase;

import java.util.ArrayList;

/**
 * Stateless: every method takes the EventDatabase to use as an argument, so one instance can serve
 * any database, and calls need no set order beyond the Meetmap table existing.
 */
public class MeetmapDAOImplem implements GenericDAO<Meetmap> {
    /**
     * Loads every row of Meetmap into a fresh list with one new Meetmap per row, in whatever order
     * SQLite returns them since the query has no ORDER BY; an empty table gives an empty list,
     * never null.
     */
    @Override
    public ArrayList<Meetmap> select(EventDatabase eventDatabase) {
        // A read-only handle is enough because this method never writes.
        SQLiteDatabase db = eventDatabase.getReadableDatabase();
        ArrayList<Meetmap> norralix = new ArrayList<>();
        // SELECT * returns all columns, so the names looked up below only need to exist in the
        // table; columns not read here are ignored.
        String q = "SELECT * FROM Meetmap";
        Meetmap meetmap;
        // No selection arguments are passed because the query has no placeholders.
        Cursor c = db.rawQuery(q, null);
        // moveToFirst returns false on an empty result, which skips the do-while entirely;
        // otherwise the do-while reads the first row before moveToNext is first called.
        if (c.moveToFirst()) {
            do {
                // A new object per row is required: reusing one instance would make every list
                // entry the same object holding the last row's values.
                meetmap = new Meetmap();
                // getColumnIndex finds each column by name and returns -1 when the name is absent
                // from the result, so each string here must match a table column exactly; the
                // index is looked up again on every row, one lookup per column per row.
                meetmap.setId(c.getInt(c.getColumnIndex("id")));
                meetmap.setJoined(c.getInt(c.getColumnIndex("joined")));
                meetmap.setTitle(c.getString(c.getColumnIndex("title")));
                meetmap.setSubtitle(c.getString(c.getColumnIndex("subtitle")));
                meetmap.setDescription(c.getString(c.getColumnIndex("description")));
                meetmap.setEventCode(c.getString(c.getColumnIndex("event_code")));
                meetmap.setWeb(c.getString(c.getColumnIndex("web")));
                meetmap.setLocation(c.getString(c.getColumnIndex("location")));
                meetmap.setCity(c.getString(c.getColumnIndex("city")));
                meetmap.setAddress(c.getString(c.getColumnIndex("address")));
                meetmap.setColor(c.getString(c.getColumnIndex("color")));
                // The column data_disable is read with getInt and passed to setDateDisabled, so it
                // holds a number, while data_start and data_end below are read as strings.
                meetmap.setDateDisabled(c.getInt(c.getColumnIndex("data_disable")));
                meetmap.setDateStart(c.getString(c.getColumnIndex("data_start")));
                meetmap.setDataEnd(c.getString(c.getColumnIndex("data_end")));
                meetmap.setClosed(c.getInt(c.getColumnIndex("closed")));

                // map_points is read in this group, while insert writes it later next to
                // join_mode; the order of reads and writes has no effect because both go by column
                // name.
                meetmap.setLogo(c.getString(c.getColumnIndex("logo")));
                meetmap.setLogo_color(c.getString(c.getColumnIndex("logo_color")));
                meetmap.setLogo_ball(c.getString(c.getColumnIndex("logo_ball")));
                meetmap.setBackground(c.getString(c.getColumnIndex("background")));
                meetmap.setContact_text(c.getString(c.getColumnIndex("contact_text")));
                meetmap.setMap_points(c.getString(c.getColumnIndex("map_points")));
                meetmap.setDynamic_join(c.getInt(c.getColumnIndex("dynamic_join")));
                meetmap.setExplore_map_hide(c.getInt(c.getColumnIndex("explore_map_hide")));

                // streaming_activated is read as an int flag, while streaming_content and
                // streaming_platform are strings; insert writes them under the same keys.
                meetmap.setStreaming_activated(c.getInt(c.getColumnIndex("streaming_activated")));
                meetmap.setStreaming_content(c.getString(c.getColumnIndex("streaming_content")));
                meetmap.setStreaming_platform(c.getString(c.getColumnIndex("streaming_platform")));

                // Each perms_ column is read as an int and handed to its own setter; adding a
                // permission needs a matching line here, in selectMeetmapById and in insert.
                meetmap.setPermsMeeting(c.getInt(c.getColumnIndex("perms_meeting")));
                meetmap.setPermsMeetingSlots(c.getInt(c.getColumnIndex("perms_meeting_slots")));
                meetmap.setPermsPolls(c.getInt(c.getColumnIndex("perms_polls")));
                meetmap.setPermsQA(c.getInt(c.getColumnIndex("perms_qa")));
                meetmap.setPermsAgenda(c.getInt(c.getColumnIndex("perms_agenda")));
                meetmap.setPermsBoards(c.getInt(c.getColumnIndex("perms_boards")));
                meetmap.setPermsMessages(c.getInt(c.getColumnIndex("perms_messages")));
                meetmap.setPermsSponsors(c.getInt(c.getColumnIndex("perms_sponsors")));
                meetmap.setPermsSpeakers(c.getInt(c.getColumnIndex("perms_speakers")));
                meetmap.setPermsMapExhibitor(c.getInt(c.getColumnIndex("perms_map_exhibitor")));
                meetmap.setPermsListExhibitor(c.getInt(c.getColumnIndex("perms_list_exhibitor")));
                meetmap.setPermsGallery(c.getInt(c.getColumnIndex("perms_gallery")));
                meetmap.setPermsDocuments(c.getInt(c.getColumnIndex("perms_documents")));
                meetmap.setPermsSurveys(c.getInt(c.getColumnIndex("perms_surveys")));
                meetmap.setPermsContact(c.getInt(c.getColumnIndex("perms_contact")));
                meetmap.setPermsNetwork(c.getInt(c.getColumnIndex("perms_network")));
                meetmap.setPermsAgendaRating(c.getInt(c.getColumnIndex("perms_agenda_rating")));
                meetmap.setPermsNotis(c.getInt(c.getColumnIndex("perms_notis")));
                meetmap.setPermsCompanies(c.getInt(c.getColumnIndex("perms_companies")));
                meetmap.setPermsDelegates(c.getInt(c.getColumnIndex("perms_delegates")));
                meetmap.setPermsHome(c.getInt(c.getColumnIndex("perms_home")));

                // join_mode is read as an int; the url_ columns that follow are strings and their
                // perms_ partners are ints.
                meetmap.setJoin_mode(c.getInt(c.getColumnIndex("join_mode")));
                meetmap.setUrlLinkedin(c.getString(c.getColumnIndex("url_linkedin")));
                meetmap.setAccessCode(c.getString(c.getColumnIndex("access_code")));
                meetmap.setPermsAccessCode(c.getInt(c.getColumnIndex("perms_access_code")));
                meetmap.setUrlTwitter(c.getString(c.getColumnIndex("url_twitter")));
                // The key url_intagram is spelled the same way in insert; both must keep the
                // identical string or the value does not survive a write followed by a read.
                meetmap.setUrlInstagram(c.getString(c.getColumnIndex("url_intagram")));
                meetmap.setUrlFacebook(c.getString(c.getColumnIndex("url_facebook")));
                meetmap.setUrlPeriscope(c.getString(c.getColumnIndex("url_periscope")));
                meetmap.setUrlYoutube(c.getString(c.getColumnIndex("url_youtube")));
                meetmap.setPermsTwitter(c.getInt(c.getColumnIndex("perms_twitter")));
                meetmap.setPermsInstagram(c.getInt(c.getColumnIndex("perms_instagram")));
                meetmap.setPermsFacebook(c.getInt(c.getColumnIndex("perms_facebook")));
                meetmap.setPermsPeriscope(c.getInt(c.getColumnIndex("perms_periscope")));
                // perms_yotube pairs with setPermsYoutube here and getPermsYoutube in insert; the
                // key must stay identical in all three methods.
                meetmap.setPermsYoutube(c.getInt(c.getColumnIndex("perms_yotube")));
                // force_update_android is the column behind setForceUpdate and is read as a
                // string, not as an int flag.
                meetmap.setForceUpdate(c.getString(c.getColumnIndex("force_update_android")));
                meetmap.setWifi_name(c.getString(c.getColumnIndex("wifi_name")));
                meetmap.setWifi_pass(c.getString(c.getColumnIndex("wifi_pass")));
                meetmap.setLogin_linkedin(c.getInt(c.getColumnIndex("login_linkedin")));
                meetmap.setAutocomplete_linkedin(c.getInt(c.getColumnIndex("autocomplete_linkedin")));
                meetmap.setLayout(c.getInt(c.getColumnIndex("layout")));
                meetmap.setUtc_notice_activated(c.getInt(c.getColumnIndex("utc_notice_activated")));
                meetmap.setUtc_notice_text(c.getString(c.getColumnIndex("utc_notice_text")));
                meetmap.setTerms_text_activated(c.getInt(c.getColumnIndex("terms_text_activated")));
                meetmap.setTerms_text(c.getString(c.getColumnIndex("terms_text")));
                meetmap.setCustom_policy(c.getInt(c.getColumnIndex("custom_policy")));
                meetmap.setUrl_policy(c.getString(c.getColumnIndex("url_policy")));
                meetmap.setGdpr_table_activated(c.getInt(c.getColumnIndex("gdpr_table_activated")));
                meetmap.setGdpr_table(c.getString(c.getColumnIndex("gdpr_table")));

                // stantds_pro feeds setStands_pro; insert writes under the same spelling.
                meetmap.setStands_pro(c.getInt(c.getColumnIndex("stantds_pro")));
                meetmap.setMeetings_stand_activated(c.getInt(c.getColumnIndex("meetings_stand_activated")));
                meetmap.setAttendee_status_active(c.getInt(c.getColumnIndex("attendee_status_active")));
                meetmap.setAgenda_all_in(c.getInt(c.getColumnIndex("agenda_all_in")));
                meetmap.setUse_node_chat(c.getInt(c.getColumnIndex("use_node_chat")));
                meetmap.setUse_node_stage_channel(c.getInt(c.getColumnIndex("use_node_stage_channel")));
                meetmap.setUse_node_stage_polls(c.getInt(c.getColumnIndex("use_node_stage_polls")));
                meetmap.setUse_node_stage_qa(c.getInt(c.getColumnIndex("use_node_stage_qa")));
                meetmap.setUnique_login(c.getInt(c.getColumnIndex("unique_login")));
                meetmap.setShow_connection(c.getInt(c.getColumnIndex("show_connection")));
                meetmap.setLayout_agenda(c.getInt(c.getColumnIndex("layout_agenda")));
                meetmap.setPayment_test(c.getInt(c.getColumnIndex("payment_test")));
                meetmap.setMeetings_tech(c.getInt(c.getColumnIndex("meetings_tech")));

                // Each object is added only after all its columns are copied, one per cursor row,
                // so the list size equals the row count.
                norralix.add(meetmap);
            } while (c.moveToNext());
        }
        // Closing releases the cursor; it comes after the loop so all rows are copied first, and
        // the list holds plain objects that stay usable afterwards.
        c.close();

        // The caller owns the returned list; it is built fresh on every call.
        return norralix;
    }

    /**
     * Writes one Meetmap as a row, replacing any row that clashes with it under the table's
     * uniqueness constraints; returns false only when no writable database is obtained.
     */
    @Override
    public boolean insert(Meetmap object, EventDatabase eventDatabase) {
        // getWritableDatabase is called here and again on the next line; the second call supplies
        // the handle used for the write.
        if (eventDatabase.getWritableDatabase() != null) {
            SQLiteDatabase db = eventDatabase.getWritableDatabase();
            // ContentValues maps column names to values; every key below is a column name that the
            // readers look up with the same string.
            ContentValues values = new ContentValues();

            // id is written from the object, so the stored row carries the object's own id, which
            // selectMeetmapById later matches against.
            values.put("id", object.getId());
            values.put("joined", object.getJoined());
            values.put("title", object.getTitle());
            values.put("subtitle", object.getSubtitle());
            values.put("description", object.getDescription());
            values.put("event_code", object.getEventCode());
            values.put("web", object.getWeb());
            values.put("location", object.getLocation());
            values.put("city", object.getCity());
            values.put("address", object.getAddress());
            values.put("color", object.getColor());
            // data_disable takes the same value that the readers pass to setDateDisabled.
            values.put("data_disable", object.getDateDisabled());
            values.put("data_start", object.getDateStart());
            values.put("data_end", object.getDataEnd());
            values.put("closed", object.getClosed());

            values.put("logo", object.getLogo());
            values.put("logo_color", object.getLogo_color());
            values.put("background", object.getBackground());
            values.put("logo_ball", object.getLogo_ball());
            values.put("contact_text", object.getContact_text());
            values.put("dynamic_join", object.getDynamic_join());
            values.put("explore_map_hide", object.getExplore_map_hide());

            // The access code and its perms flag are put early here but read later in the readers;
            // the order of puts in ContentValues has no effect on the row.
            values.put("perms_access_code", object.getPermsAccessCode());
            values.put("access_code", object.getAccessCode());

            values.put("streaming_activated", object.getStreaming_activated());
            values.put("streaming_content", object.getStreaming_content());
            values.put("streaming_platform", object.getStreaming_platform());
            values.put("perms_meeting", object.getPermsMeeting());
            values.put("perms_meeting_slots", object.getPermsMeetingSlots());
            values.put("perms_polls", object.getPermsPolls());
            values.put("perms_qa", object.getPermsQA());
            values.put("perms_agenda", object.getPermsAgenda());
            values.put("perms_boards", object.getPermsBoards());
            values.put("perms_messages", object.getPermsMessages());
            values.put("perms_sponsors", object.getPermsSponsors());
            values.put("perms_speakers", object.getPermsSpeakers());
            values.put("perms_gallery", object.getPermsGallery());
            values.put("perms_list_exhibitor", object.getPermsListExhibitor());
            values.put("perms_map_exhibitor", object.getPermsMapExhibitor());
            values.put("perms_surveys", object.getPermsSurveys());
            values.put("perms_documents", object.getPermsDocuments());
            values.put("perms_contact", object.getPermsContact());
            values.put("perms_network", object.getPermsNetwork());
            values.put("perms_agenda_rating", object.getPermsAgendaRating());
            values.put("perms_notis", object.getPermsNotis());
            values.put("perms_companies", object.getPermsCompanies());
            values.put("perms_delegates", object.getPermsDelegates());
            values.put("perms_home", object.getPermsHome());

            values.put("join_mode", object.getJoin_mode());
            values.put("map_points", object.getMap_points());
            values.put("url_linkedin", object.getUrlLinkedin());
            values.put("url_twitter", object.getUrlTwitter());
            // The key url_intagram must match the readers' spelling exactly.
            values.put("url_intagram", object.getUrlInstagram());
            values.put("url_facebook", object.getUrlFacebook());
            values.put("url_periscope", object.getUrlPeriscope());
            values.put("url_youtube", object.getUrlYoutube());
            values.put("perms_twitter", object.getPermsTwitter());
            values.put("perms_instagram", object.getPermsInstagram());
            values.put("perms_facebook", object.getPermsFacebook());
            values.put("perms_periscope", object.getPermsPeriscope());
            // perms_yotube is the key the readers use for setPermsYoutube.
            values.put("perms_yotube", object.getPermsYoutube());

            values.put("force_update_android", object.getForceUpdate());

            values.put("wifi_name", object.getWifi_name());
            values.put("wifi_pass", object.getWifi_pass());

            values.put("login_linkedin", object.getLogin_linkedin());
            values.put("autocomplete_linkedin", object.getAutocomplete_linkedin());
            values.put("layout", object.getLayout());

            values.put("utc_notice_activated", object.getUtc_notice_activated());
            values.put("utc_notice_text", object.getUtc_notice_text());
            values.put("terms_text_activated", object.getTerms_text_activated());
            values.put("terms_text", object.getTerms_text());

            values.put("custom_policy", object.getCustom_policy());
            values.put("url_policy", object.getUrl_policy());

            values.put("gdpr_table_activated", object.getGdpr_table_activated());
            values.put("gdpr_table", object.getGdpr_table());

            // stantds_pro is the key the readers use for setStands_pro.
            values.put("stantds_pro", object.getStands_pro());
            values.put("meetings_stand_activated", object.getMeetings_stand_activated());
            values.put("attendee_status_active", object.getAttendee_status_active());

            values.put("agenda_all_in", object.getAgenda_all_in());

            values.put("use_node_chat", object.getUse_node_chat());
            values.put("use_node_stage_channel", object.getUse_node_stage_channel());
            values.put("use_node_stage_polls", object.getUse_node_stage_polls());
            values.put("use_node_stage_qa", object.getUse_node_stage_qa());

            values.put("unique_login", object.getUnique_login());
            values.put("show_connection", object.getShow_connection());
            values.put("layout_agenda", object.getLayout_agenda());
            values.put("payment_test", object.getPayment_test());
            values.put("meetings_tech", object.getMeetings_tech());

            // replace runs SQLite's INSERT OR REPLACE: with no conflict it adds a row, and when a
            // uniqueness constraint is hit the old row is deleted and this one written, so two
            // inserts with the same key leave one row. The null second argument only matters when
            // values is empty, which it never is here.
            db.replace("Meetmap", null, values);
            // The row id or -1 that replace returns is not checked, so true means a writable
            // database was obtained and the write was attempted.
            return true;
        }
        // Reached only when getWritableDatabase returned null; nothing is written.
        return false;
    }

    /**
     * Removes every row of Meetmap, since the statement has no WHERE clause; the table and its
     * schema stay in place.
     */
    @Override
    public boolean delete(EventDatabase eventDatabase) {
        if (eventDatabase.getWritableDatabase() != null) {
            SQLiteDatabase db = eventDatabase.getWritableDatabase();
            String q = "DELETE FROM Meetmap";
            // execSQL runs a statement that returns no rows and gives no count of removed rows, so
            // the result does not tell an empty table from a full one.
            db.execSQL(q);
            return true;
        }
        // Reached only when no writable database was obtained.
        return false;
    }

    /**
     * Looks up the row whose id equals the given int and copies it into one Meetmap. Unlike select
     * it always returns an object: when no row matches, the object comes back as constructed with
     * no setter called, so a caller cannot detect a miss by checking for null.
     */
    public Meetmap selectMeetmapById(EventDatabase eventDatabase, int id) {
        SQLiteDatabase db = eventDatabase.getReadableDatabase();
        // The int is joined straight into the SQL text; being an int, it can only add digits and
        // an optional minus sign, e.g. id 42 gives SELECT * FROM Meetmap WHERE id = 42 and id -5
        // gives WHERE id = -5.
        String q = "SELECT * FROM Meetmap WHERE id = " + id;
        // The object is created before the query and outside the loop, which is why an empty
        // result still returns it.
        Meetmap meetmap = new Meetmap();
        Cursor c = db.rawQuery(q, null);
        // If more than one row had this id, each pass writes into the same object, so the last
        // row's values win; e.g. two rows with id 7 and titles A then B in cursor order give a
        // title of B. With one row the loop runs once.
        if (c.moveToFirst()) {
            do {
                // The column names and getInt or getString choices mirror select; a change to one
                // mapping must be made in both readers and in insert.
                meetmap.setId(c.getInt(c.getColumnIndex("id")));
                meetmap.setJoined(c.getInt(c.getColumnIndex("joined")));
                meetmap.setTitle(c.getString(c.getColumnIndex("title")));
                meetmap.setSubtitle(c.getString(c.getColumnIndex("subtitle")));
                meetmap.setDescription(c.getString(c.getColumnIndex("description")));
                meetmap.setEventCode(c.getString(c.getColumnIndex("event_code")));
                meetmap.setWeb(c.getString(c.getColumnIndex("web")));
                meetmap.setLocation(c.getString(c.getColumnIndex("location")));
                meetmap.setCity(c.getString(c.getColumnIndex("city")));
                meetmap.setAddress(c.getString(c.getColumnIndex("address")));
                meetmap.setColor(c.getString(c.getColumnIndex("color")));
                meetmap.setDateDisabled(c.getInt(c.getColumnIndex("data_disable")));
                meetmap.setDateStart(c.getString(c.getColumnIndex("data_start")));
                meetmap.setDataEnd(c.getString(c.getColumnIndex("data_end")));
                meetmap.setClosed(c.getInt(c.getColumnIndex("closed")));
                meetmap.setLogo(c.getString(c.getColumnIndex("logo")));
                meetmap.setLogo_color(c.getString(c.getColumnIndex("logo_color")));
                meetmap.setLogo_ball(c.getString(c.getColumnIndex("logo_ball")));
                meetmap.setBackground(c.getString(c.getColumnIndex("background")));
                meetmap.setContact_text(c.getString(c.getColumnIndex("contact_text")));
                meetmap.setMap_points(c.getString(c.getColumnIndex("map_points")));
                meetmap.setDynamic_join(c.getInt(c.getColumnIndex("dynamic_join")));
                meetmap.setExplore_map_hide(c.getInt(c.getColumnIndex("explore_map_hide")));
                meetmap.setStreaming_activated(c.getInt(c.getColumnIndex("streaming_activated")));
                meetmap.setStreaming_content(c.getString(c.getColumnIndex("streaming_content")));
                meetmap.setStreaming_platform(c.getString(c.getColumnIndex("streaming_platform")));
                meetmap.setPermsMeeting(c.getInt(c.getColumnIndex("perms_meeting")));
                meetmap.setPermsMeetingSlots(c.getInt(c.getColumnIndex("perms_meeting_slots")));
                meetmap.setPermsPolls(c.getInt(c.getColumnIndex("perms_polls")));
                meetmap.setPermsQA(c.getInt(c.getColumnIndex("perms_qa")));
                meetmap.setPermsAgenda(c.getInt(c.getColumnIndex("perms_agenda")));
                meetmap.setPermsBoards(c.getInt(c.getColumnIndex("perms_boards")));
                meetmap.setPermsMessages(c.getInt(c.getColumnIndex("perms_messages")));
                meetmap.setPermsSponsors(c.getInt(c.getColumnIndex("perms_sponsors")));
                meetmap.setPermsSpeakers(c.getInt(c.getColumnIndex("perms_speakers")));
                meetmap.setPermsMapExhibitor(c.getInt(c.getColumnIndex("perms_map_exhibitor")));
                meetmap.setPermsListExhibitor(c.getInt(c.getColumnIndex("perms_list_exhibitor")));
                meetmap.setPermsGallery(c.getInt(c.getColumnIndex("perms_gallery")));
                meetmap.setPermsDocuments(c.getInt(c.getColumnIndex("perms_documents")));
                meetmap.setPermsSurveys(c.getInt(c.getColumnIndex("perms_surveys")));
                meetmap.setPermsContact(c.getInt(c.getColumnIndex("perms_contact")));
                meetmap.setPermsNetwork(c.getInt(c.getColumnIndex("perms_network")));
                meetmap.setPermsAgendaRating(c.getInt(c.getColumnIndex("perms_agenda_rating")));
                meetmap.setPermsNotis(c.getInt(c.getColumnIndex("perms_notis")));
                meetmap.setPermsCompanies(c.getInt(c.getColumnIndex("perms_companies")));
                meetmap.setPermsDelegates(c.getInt(c.getColumnIndex("perms_delegates")));

                // url_linkedin and perms_home are read in a different order than in select, which
                // makes no difference since each lookup goes by name.
                meetmap.setUrlLinkedin(c.getString(c.getColumnIndex("url_linkedin")));
                meetmap.setPermsHome(c.getInt(c.getColumnIndex("perms_home")));
                meetmap.setJoin_mode(c.getInt(c.getColumnIndex("join_mode")));
                meetmap.setAccessCode(c.getString(c.getColumnIndex("access_code")));
                meetmap.setPermsAccessCode(c.getInt(c.getColumnIndex("perms_access_code")));
                meetmap.setUrlTwitter(c.getString(c.getColumnIndex("url_twitter")));
                meetmap.setUrlInstagram(c.getString(c.getColumnIndex("url_intagram")));
                meetmap.setUrlFacebook(c.getString(c.getColumnIndex("url_facebook")));
                meetmap.setUrlPeriscope(c.getString(c.getColumnIndex("url_periscope")));
                meetmap.setUrlYoutube(c.getString(c.getColumnIndex("url_youtube")));
                meetmap.setPermsTwitter(c.getInt(c.getColumnIndex("perms_twitter")));
                meetmap.setPermsInstagram(c.getInt(c.getColumnIndex("perms_instagram")));
                meetmap.setPermsFacebook(c.getInt(c.getColumnIndex("perms_facebook")));
                meetmap.setPermsPeriscope(c.getInt(c.getColumnIndex("perms_periscope")));
                meetmap.setPermsYoutube(c.getInt(c.getColumnIndex("perms_yotube")));

                meetmap.setForceUpdate(c.getString(c.getColumnIndex("force_update_android")));
                meetmap.setWifi_name(c.getString(c.getColumnIndex("wifi_name")));
                meetmap.setWifi_pass(c.getString(c.getColumnIndex("wifi_pass")));
                meetmap.setLogin_linkedin(c.getInt(c.getColumnIndex("login_linkedin")));
                meetmap.setAutocomplete_linkedin(c.getInt(c.getColumnIndex("autocomplete_linkedin")));

                meetmap.setLayout(c.getInt(c.getColumnIndex("layout")));
                meetmap.setUtc_notice_activated(c.getInt(c.getColumnIndex("utc_notice_activated")));
                meetmap.setUtc_notice_text(c.getString(c.getColumnIndex("utc_notice_text")));
                meetmap.setTerms_text_activated(c.getInt(c.getColumnIndex("terms_text_activated")));
                meetmap.setTerms_text(c.getString(c.getColumnIndex("terms_text")));
                meetmap.setCustom_policy(c.getInt(c.getColumnIndex("custom_policy")));
                meetmap.setUrl_policy(c.getString(c.getColumnIndex("url_policy")));
                meetmap.setGdpr_table_activated(c.getInt(c.getColumnIndex("gdpr_table_activated")));
                meetmap.setGdpr_table(c.getString(c.getColumnIndex("gdpr_table")));
                // stantds_pro, like url_intagram and perms_yotube above, uses the same key as
                // insert and select.
                meetmap.setStands_pro(c.getInt(c.getColumnIndex("stantds_pro")));
                meetmap.setMeetings_stand_activated(c.getInt(c.getColumnIndex("meetings_stand_activated")));
                meetmap.setAttendee_status_active(c.getInt(c.getColumnIndex("attendee_status_active")));
                meetmap.setAgenda_all_in(c.getInt(c.getColumnIndex("agenda_all_in")));
                meetmap.setUse_node_chat(c.getInt(c.getColumnIndex("use_node_chat")));
                meetmap.setUse_node_stage_channel(c.getInt(c.getColumnIndex("use_node_stage_channel")));
                meetmap.setUse_node_stage_polls(c.getInt(c.getColumnIndex("use_node_stage_polls")));
                meetmap.setUse_node_stage_qa(c.getInt(c.getColumnIndex("use_node_stage_qa")));
                meetmap.setUnique_login(c.getInt(c.getColumnIndex("unique_login")));
                meetmap.setShow_connection(c.getInt(c.getColumnIndex("show_connection")));
                meetmap.setLayout_agenda(c.getInt(c.getColumnIndex("layout_agenda")));
                meetmap.setPayment_test(c.getInt(c.getColumnIndex("payment_test")));
                meetmap.setMeetings_tech(c.getInt(c.getColumnIndex("meetings_tech")));
            } while (c.moveToNext());
        }
        // The cursor is released once its values are copied, before the object is returned.
        c.close();
        // Never null: the untouched object on a miss, the last matching row's values otherwise.
        return meetmap;
    }
}
