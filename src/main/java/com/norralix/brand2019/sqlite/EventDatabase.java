/*
 * Defines the SQLite schema for one event's local cache and runs its lifecycle through Android's
 * SQLiteOpenHelper. Each helper opens its own file named after an event id, so different events
 * keep their tables in different files. SQLiteOpenHelper calls onCreate when the file has no
 * schema yet, and onUpgrade when the stored version is below DATABASE_VERSION. onUpgrade discards
 * every table and rebuilds through onCreate, so both methods must stay aligned with the same set
 * of table constants. The shared helper from getInstance has its file fixed by the event id read
 * when it is first built, while the two-argument constructor opens any event's file directly.
 */
package com.norralix.brand2019.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.norralix.brand2019.api.PreferencesNorralix;

/**
 * Holds each table's CREATE and DROP statement as a pair of strings. No foreign keys or indexes
 * are declared, so SQLite enforces no links between tables, and the order of creates and drops has
 * no constraints to respect.
 */
public class EventDatabase extends SQLiteOpenHelper {

    /**
     * Stored in the file's user_version. Raising it sends every existing file through onUpgrade on
     * its next open, which wipes all cached rows; for example, a file at 349 opened with 350 gets
     * onUpgrade(db, 349, 350). Lowering it makes SQLiteOpenHelper's default onDowngrade throw,
     * because this class does not override that method.
     */
    public static final int DATABASE_VERSION = 350;

    /**
     * Shared helper built lazily by getInstance. The field is public and not final, so any code
     * can read or replace it directly. Whatever helper it holds keeps the event file it was
     * constructed with.
     */
    public static EventDatabase mInstance;

    private static final String DATABASE_NAME = "multievent.db";
    private Context mCxt;

    /**
     * Attendee is keyed by id, an INTEGER PRIMARY KEY that aliases SQLite's rowid, so each
     * attendee id can appear at most once. A duplicate id makes a plain insert fail unless a
     * conflict strategy such as replace is used.
     */
    private final String CREATE_TABLE_ATTENDEE = "CREATE TABLE Attendee(id INTEGER PRIMARY KEY,event INTEGER,dynamic_fields TEXT," +
            "name TEXT,deactivated INTEGER,lastname TEXT,position TEXT,company TEXT,name_search TEXT,last_name_search TEXT," +
            "position_search TEXT,company_search TEXT,img TEXT,role INTEGER,description TEXT,web TEXT,linkedin TEXT," +
            "twitter TEXT,facebook TEXT,behance TEXT,youtube TEXT,contactmail TEXT,instagram TEXT,is_vip INTEGER,orderAZ INTEGER," +
            "is_sponsor INTEGER,is_speaker INTEGER,is_exhibitor INTEGER,is_organizer INTEGER,is_favorite INTEGER,sponsor_category INTEGER," +
            "perms_leads INTEGER,note TEXT, qr_public TEXT, score INTEGER, num_att INTEGER, orderTime INTEGER, "
            + "networking INTEGER, user_exhibitor INTEGER, register_validated INTEGER, status INTEGER, subroles TEXT, stand TEXT, phone TEXT, dni TEXT, soundcloud TEXT);";
    /**
     * Every DROP uses IF EXISTS, so onUpgrade also succeeds on a file where this table was never
     * created.
     */
    private final String DROP_TABLE_ATTENDEE = "DROP TABLE IF EXISTS Attendee";

    private final String CREATE_TABLE_NOTIS = "CREATE TABLE notifications(id INTEGER PRIMARY KEY,date TEXT,message TEXT,new INTEGER,noti_order INTEGER,user INTEGER);";
    private final String DROP_TABLE_NOTIS = "DROP TABLE IF EXISTS notifications";

    private final String CREATE_TABLE_PHOTOS = "CREATE TABLE Photo(id INTEGER PRIMARY KEY,user INTEGER,likes INTEGER,my_like INTEGER,gallery INTEGER,photo_order INTEGER,image TEXT,desc TEXT,thumb TEXT);";
    private final String DROP_TABLE_PHOTOS = "DROP TABLE IF EXISTS Photo";
    private final String CREATE_TABLE_GALLERY = "CREATE TABLE Gallery(id INTEGER PRIMARY KEY,name TEXT,image TEXT,date TEXT,photos TEXT,total INTEGER,gallery_order INTEGER,thumb TEXT);";
    private final String DROP_TABLE_GALLERY = "DROP TABLE IF EXISTS Gallery";

    /**
     * CREATE_TABLE_SCAN creates the table scanner. It has no primary key, so identical rows can be
     * stored more than once and can be told apart only by rowid.
     */
    private final String CREATE_TABLE_SCAN = "CREATE TABLE scanner(name TEXT ,last_name TEXT ,position TEXT ,company TEXT ,email TEXT);";
    private final String DROP_TABLE_SCAN = "DROP TABLE IF EXISTS scanner";

    /**
     * Session has no key either, so nothing stops several rows for the same event value.
     */
    private final String CREATE_TABLE_SESSION = "CREATE TABLE Session(event INTEGER ,state INTEGER);";
    private final String DROP_TABLE_SESSION = "DROP TABLE IF EXISTS Session";

    /**
     * Attendee_messages repeats most Attendee columns and adds noRead. Its id is a plain INTEGER
     * without PRIMARY KEY, so the same id may appear in several rows and is not the rowid.
     */
    private final String CREATE_TABLE_ATTENDEE_MESSAGES = "CREATE TABLE Attendee_messages(id INTEGER,event INTEGER,dynamic_fields TEXT,name TEXT,deactivated INTEGER,lastname TEXT," +
            "position TEXT,company TEXT,img TEXT,role INTEGER,description TEXT," +
            "web TEXT,linkedin TEXT,twitter TEXT,facebook TEXT," +
            "behance TEXT,youtube TEXT,contactmail TEXT,instagram TEXT," +
            "is_vip INTEGER,is_sponsor INTEGER,is_speaker INTEGER," +
            "is_exhibitor INTEGER,is_organizer INTEGER,is_favorite INTEGER," +
            "sponsor_category INTEGER,perms_leads INTEGER,note TEXT, qr_public TEXT, score INTEGER, orderTime INTEGER, subroles TEXT, noRead INTEGER, soundcloud TEXT);";
    private final String DROP_TABLE_ATTENDEE_MESSAGES = "DROP TABLE IF EXISTS Attendee_messages";

    /**
     * Meetmap uses AUTOINCREMENT, so SQLite tracks the highest id in sqlite_sequence and never
     * hands out a deleted id again; an explicit id can still be inserted. Column names match only
     * by exact spelling, so queries must use url_intagram, perms_yotube and stantds_pro exactly as
     * written here.
     */
    private final String CREATE_TABLE_MEETMAP = "CREATE TABLE Meetmap(id INTEGER PRIMARY KEY AUTOINCREMENT,joined INTEGER,explore_map_hide INTEGER,title TEXT,subtitle TEXT,description TEXT,event_code TEXT," +
            "web TEXT,location TEXT,city TEXT,address TEXT,color TEXT," +
            "data_disable INTEGER,data_start TEXT,data_end TEXT,closed INTEGER,logo TEXT," +
            "logo_color TEXT,background TEXT,logo_ball TEXT,map_points TEXT," +
            "dynamic_join INTEGER,layout INTEGER,unique_login INTEGER,show_connection INTEGER," +
            "use_node_chat INTEGER,use_node_stage_channel INTEGER,use_node_stage_polls INTEGER," +
            "use_node_stage_qa INTEGER,terms_text_activated INTEGER,terms_text TEXT,custom_policy INTEGER," +
            "url_policy TEXT,gdpr_table_activated INTEGER,gdpr_table TEXT,streaming_activated INTEGER," +
            "streaming_content TEXT,streaming_platform TEXT,url_linkedin TEXT," +
            "contact_text TEXT,perms_access_code INTEGER,access_code TEXT,url_twitter TEXT,url_intagram TEXT," +
            "url_facebook TEXT,url_periscope TEXT,url_youtube TEXT,perms_twitter INTEGER,perms_instagram INTEGER," +
            "perms_facebook INTEGER,perms_periscope INTEGER,perms_yotube INTEGER," +
            "stantds_pro INTEGER,meetings_stand_activated INTEGER,attendee_status_active INTEGER,agenda_all_in INTEGER," +
            "utc_notice_activated INTEGER,utc_notice_text TEXT," +
            "layout_agenda INTEGER,payment_test INTEGER,meetings_tech INTEGER," +
            "perms_meeting INTEGER,perms_meeting_slots INTEGER,join_mode INTEGER,perms_polls INTEGER," +
            "perms_qa INTEGER,perms_home INTEGER,perms_companies INTEGER,perms_delegates INTEGER," +
            "perms_network INTEGER,perms_notis INTEGER,perms_agenda_rating INTEGER,perms_contact INTEGER," +
            "perms_agenda INTEGER,perms_boards INTEGER,perms_messages INTEGER,perms_sponsors INTEGER," +
            "perms_gallery INTEGER,perms_documents INTEGER,perms_surveys INTEGER,perms_map_exhibitor INTEGER," +
            "perms_list_exhibitor INTEGER,login_linkedin INTEGER,autocomplete_linkedin INTEGER," +
            "force_update_android TEXT,wifi_name TEXT,wifi_pass TEXT,perms_speakers INTEGER);";
    private final String DROP_TABLE_MEETMAP = "DROP TABLE IF EXISTS Meetmap";

    private final String CREATE_TABLE_ROLES = "CREATE TABLE roles(id INTEGER PRIMARY KEY AUTOINCREMENT,name TEXT,color TEXT);";
    private final String DROP_TABLE_ROLES = "DROP TABLE IF EXISTS roles";

    private final String CREATE_TABLE_SPONSORS = "CREATE TABLE sponsor(id INTEGER PRIMARY KEY,name TEXT,web TEXT,mail TEXT,phone TEXT," +
            "linkedin TEXT,twitter TEXT,facebook TEXT,instagram TEXT,youtube TEXT,hidden INTEGER,category INTEGER," +
            "favorite INTEGER,exhibitor INTEGER,logo TEXT,desc TEXT,sort INTEGER);";
    private final String DROP_TABLE_SPONSORS = "DROP TABLE IF EXISTS sponsor";

    private final String CREATE_TABLE_CATSPONSORS2 = "CREATE TABLE catSponsor2(id INTEGER PRIMARY KEY,name TEXT,columns INTEGER,cat_spo_order INTEGER,color TEXT);";
    private final String DROP_TABLE_CATSPONSORS2 = "DROP TABLE IF EXISTS catSponsor2";

    private final String CREATE_TABLE_EXHIBITORS = "CREATE TABLE exhibitor(id INTEGER PRIMARY KEY,name TEXT,stand TEXT,web TEXT,mail TEXT," +
            "phone TEXT,linkedin TEXT,twitter TEXT,facebook TEXT,instagram TEXT,hidden INTEGER,meetings_activated INTEGER," +
            "favorite INTEGER,brands TEXT,members TEXT,sessions TEXT,enable_privacy_policy INTEGER,privacy_policy TEXT," +
            "products TEXT,video TEXT,video_platform TEXT,documents TEXT," +
            "html_activated INTEGER,banner_activated INTEGER," +
            "chat_activated INTEGER,docs_activated INTEGER,video_activated INTEGER,banner_height INTEGER," +
            "html TEXT,banner TEXT,user INTEGER,categories TEXT,logo TEXT,desc TEXT,sort INTEGER);";
    private final String DROP_TABLE_EXHIBITORS = "DROP TABLE IF EXISTS exhibitor";

    private final String CREATE_TABLE_CATEXHIBITORS = "CREATE TABLE catExhibitor(id INTEGER PRIMARY KEY,name TEXT,cat_exhi_order INTEGER,color TEXT);";
    private final String DROP_TABLE_CATEXHIBITORS = "DROP TABLE IF EXISTS catExhibitor";

    private final String CREATE_TABLE_ABSTRACTS = "CREATE TABLE abstract(id INTEGER PRIMARY KEY,name TEXT,stand TEXT,web TEXT,mail TEXT," +
        "phone TEXT,linkedin TEXT,twitter TEXT,facebook TEXT,instagram TEXT,hidden INTEGER,meetings_activated INTEGER," +
        "favorite INTEGER,user_name TEXT,user_lastname TEXT,user_position TEXT,user_company TEXT," +
        "user_mail TEXT,video TEXT,video_platform TEXT,documents TEXT,html_activated INTEGER," +
        "banner_activated INTEGER,chat_activated INTEGER,docs_activated INTEGER," +
        "video_activated INTEGER,banner_height INTEGER,html TEXT,banner TEXT,user INTEGER,categories TEXT,logo TEXT,desc TEXT,sort INTEGER);";
    private final String DROP_TABLE_ABSTRACTS = "DROP TABLE IF EXISTS abstract";

    private final String CREATE_TABLE_CATABSTRACTS = "CREATE TABLE catAbstract(id INTEGER PRIMARY KEY,name TEXT,cat_exhi_order INTEGER,color TEXT);";
    private final String DROP_TABLE_CATABSTRACTS = "DROP TABLE IF EXISTS catAbstract";

    /**
     * catAgenda and the Agenda table below also use AUTOINCREMENT, so an insert without an id
     * receives one larger than any id ever used in that table.
     */
    private final String CREATE_TABLE_CATAGENDA = "CREATE TABLE catAgenda(id INTEGER PRIMARY KEY AUTOINCREMENT,id_event INTEGER,cat_age_order INTEGER,name TEXT,color TEXT);";
    private final String DROP_TABLE_CATAGENDA = "DROP TABLE IF EXISTS catAgenda";

    /**
     * price is declared DOUBLE and rated REAL; both get REAL affinity in SQLite. An integer
     * written there therefore reads back as a floating value, so 5 comes back as 5.0 when read as
     * a string.
     */
    private final String CREATE_TABLE_AGENDA = "CREATE TABLE Agenda(id INTEGER PRIMARY KEY AUTOINCREMENT,id_event INTEGER,name TEXT,desc TEXT," +
            "list_speakers TEXT,list_moderators TEXT,list_sponsors TEXT,"+
            "location TEXT,speakers TEXT,date TEXT,time_start TEXT,time_end TEXT," +
            "no_end_time INTEGER,url_out TEXT,url_out_activated INTEGER,my INTEGER,qa_session INTEGER,qa_activated INTEGER," +
            "poll_session INTEGER,poll_activated INTEGER,room INTEGER,price DOUBLE," +
            "event_available INTEGER,inscription INTEGER,channel INTEGER,channel_activated INTEGER," +
            "streaming_activated INTEGER, streaming_content TEXT, streaming_platform TEXT, categories TEXT, " +
            "rated REAL ,times_rated INTEGER, limited INTEGER, capacity INTEGER, assistants INTEGER, slot INTEGER, "+
            "queue INTEGER, in_queue INTEGER, agenda_order INTEGER, hidden INTEGER, imap_point INTEGER, url TEXT, my_rated INTEGER"+
            ");";
    private final String DROP_TABLE_AGENDA = "DROP TABLE IF EXISTS Agenda";

    private final String CREATE_TABLE_MESSAGES = "CREATE TABLE messages(id INTEGER PRIMARY KEY,chat_to INTEGER," +
            "sender TEXT,message TEXT,utc INTEGER," +
            "date TEXT,type INTEGER,user_chat INTEGER," +
            "file TEXT,ref INTEGER,send INTEGER,readed INTEGER);";
    private final String DROP_TABLE_MESSAGES = "DROP TABLE IF EXISTS messages";

    /**
     * messages_not_send is keyed by ref rather than id, so it holds at most one row per ref value.
     * It has no id column at all, unlike messages.
     */
    private final String CREATE_TABLE_MESSAGES_NOT_SEND = "CREATE TABLE messages_not_send(ref INTEGER PRIMARY KEY,chat_to INTEGER," +
            "sender TEXT,message TEXT,utc INTEGER," +
            "date TEXT,type INTEGER,file TEXT,send INTEGER,readed INTEGER);";
    private final String DROP_TABLE_MESSAGES_NOT_SEND = "DROP TABLE IF EXISTS messages_not_send";

    private final String CREATE_TABLE_MESSAGES_BOARDS = "CREATE TABLE messageBoard(id INTEGER PRIMARY KEY,id_board INTEGER,user INTEGER," +
            "message TEXT,message_format TEXT,date TEXT,file TEXT,thumb TEXT,type INTEGER, readed INTEGER, reply_of INTEGER, " +
            "times_liked INTEGER, liked INTEGER);";
    private final String DROP_TABLE_MESSAGES_BOARDS = "DROP TABLE IF EXISTS messageBoard";

    private final String CREATE_TABLE_BOARDS = "CREATE TABLE board(id INTEGER PRIMARY KEY,name TEXT,color TEXT,private INTEGER," +
            "readed INTEGER,in_session INTEGER,users TEXT,desc TEXT," +
            "icon TEXT,image TEXT,userimage1 TEXT," +
            "userimage2 TEXT,n_messages INTEGER,n_users INTEGER,n_news INTEGER, board_order INTEGER, chat_images INTEGER, "+
            "chat_pdf INTEGER, disabled INTEGER);";
    private final String DROP_TABLE_BOARDS = "DROP TABLE IF EXISTS board";

    /**
     * CREATE_TABLE_MENU2 builds the table named menu, while CREATE_TABLE_MENU builds MenuDynamic.
     * menu has no primary key, so repeated id values are allowed.
     */
    private final String CREATE_TABLE_MENU2 = "CREATE TABLE menu(id INTEGER,id_nav INTEGER,title TEXT,filters TEXT,icon INTEGER," +
            "type INTEGER,order_menu INTEGER,pro INTEGER,admin INTEGER,main INTEGER,social INTEGER," +
            "athome INTEGER,location INTEGER,id_page INTEGER,content TEXT);";
    private final String DROP_TABLE_MENU2 = "DROP TABLE IF EXISTS menu";

    private final String CREATE_TABLE_POLLS = "CREATE TABLE poll(id INTEGER PRIMARY KEY,question TEXT,screen INTEGER,results INTEGER,"+
            "hidden INTEGER,closed INTEGER,state INTEGER,play INTEGER,"+
            "votes INTEGER,one_vote INTEGER,poll_order INTEGER,session INTEGER,my_vote TEXT,answers TEXT);";
    private final String DROP_TABLE_POLLS = "DROP TABLE IF EXISTS poll";

    /**
     * pollNotSend is keyed by poll, so it holds at most one row per poll. A second answer for the
     * same poll conflicts with the first unless it is written with a replace or an update.
     */
    private final String CREATE_TABLE_POLLS_NOT_SEND = "CREATE TABLE pollNotSend(poll INTEGER PRIMARY KEY,answer INTEGER,send INTEGER);";
    private final String DROP_TABLE_POLLS_NOT_SEND = "DROP TABLE IF EXISTS pollNotSend";

    /**
     * event_code is INTEGER here but TEXT in Meetmap. Under INTEGER affinity, a text value that
     * looks like a whole number is stored as an integer, so '007' written here reads back as 7.
     */
    private final String CREATE_TABLE_EVENTS = "CREATE TABLE Event(id INTEGER PRIMARY KEY, name TEXT, logo TEXT," +
            " perms_access_code INTEGER, access_code TEXT, date_start TEXT, date_end TEXT, ubicacion TEXT," +
            "categories TEXT,event_code INTEGER,joined INTEGER,hub INTEGER,main_image TEXT,background TEXT,force_update_android TEXT," +
            "eb_type INTEGER);";
    private final String DROP_TABLE_EVENTS = "DROP TABLE IF EXISTS Event";

    /**
     * CREATE_TABLE_MENU creates MenuDynamic, a table separate from menu.
     */
    private final String CREATE_TABLE_MENU = "CREATE TABLE MenuDynamic(id INTEGER PRIMARY KEY,name TEXT, icon TEXT, url TEXT);";
    private final String DROP_TABLE_MENU = "DROP TABLE IF EXISTS MenuDynamic";

    private final String CREATE_TABLE_DOCUMENTS = "CREATE TABLE documents(id INTEGER PRIMARY KEY,name TEXT, desc TEXT, file TEXT, session INTEGER, my INTEGER, doc_order INTEGER, folder INTEGER, format TEXT);";
    private final String DROP_TABLE_DOCUMENTS = "DROP TABLE IF EXISTS documents";

    /**
     * This is the only statement declared public static, so it can be reached as
     * EventDatabase.CREATE_TABLE_BLANK_PAGE without an instance. blankPage has no primary key, so
     * rows with the same id can coexist.
     */
    public static final String CREATE_TABLE_BLANK_PAGE = "CREATE TABLE blankPage(id INTEGER, title TEXT, type INTEGER, to2 INTEGER, icon INTEGER, content TEXT);";
    private final String DROP_TABLE_BLANK_PAGE = "DROP TABLE IF EXISTS blankPage";

    private final String CREATE_TABLE_DOCUMENTS_FOLDER = "CREATE TABLE docFolders(id INTEGER PRIMARY KEY,doc_fol_order INTEGER, name TEXT);";
    private final String DROP_TABLE_DOCUMENTS_FOLDER = "DROP TABLE IF EXISTS docFolders";

    private final String CREATE_TABLE_SURVEYS = "CREATE TABLE surveys(id INTEGER PRIMARY KEY,name TEXT, desc TEXT, uri TEXT, sort INTEGER);";
    private final String DROP_TABLE_SURVEYS = "DROP TABLE IF EXISTS surveys";

    private final String CREATE_TABLE_MEETINGS = "CREATE TABLE meetings(id INTEGER PRIMARY KEY,date TEXT,time_start TEXT,time_end TEXT," +
            "location TEXT,comment INTEGER,status INTEGER,user_get INTEGER,user_set INTEGER," +
            "user INTEGER,meeting_order INTEGER,sender TEXT);";
    private final String DROP_TABLE_MEETINGS = "DROP TABLE IF EXISTS meetings";

    /**
     * location is INTEGER here but TEXT in meetings, so the same value can come back with a
     * different type from the two tables.
     */
    private final String CREATE_TABLE_MEETINGS_SLOTS = "CREATE TABLE meetingsSlot(id INTEGER PRIMARY KEY,date TEXT,time_start TEXT,time_end TEXT," +
            "comment INTEGER,location INTEGER,status INTEGER,user_get INTEGER,user_set INTEGER," +
            "user INTEGER,meeting_slot_order INTEGER,sender TEXT);";
    private final String DROP_TABLE_MEETINGS_SLOTS = "DROP TABLE IF EXISTS meetingsSlot";

    private final String CREATE_TABLE_SLOTS = "CREATE TABLE slot(id INTEGER PRIMARY KEY,date TEXT,time_start TEXT,time_end TEXT,location TEXT);";
    private final String DROP_TABLE_SLOTS = "DROP TABLE IF EXISTS slot";

    private final String CREATE_TABLE_ACCESS_CONTROL = "CREATE TABLE access(user INTEGER,date TEXT);";
    private final String DROP_TABLE_ACCESS_CONTROL = "DROP TABLE IF EXISTS access";

    /**
     * Queries on esurveys must name the column clsoed exactly as spelled here.
     */
    private final String CREATE_TABLE_ESURVEYS = "CREATE TABLE esurveys(id INTEGER PRIMARY KEY,name TEXT, desc TEXT, esurvey_order INTEGER, done INTEGER, clsoed INTEGER);";
    private final String DROP_TABLE_ESURVEYS = "DROP TABLE IF EXISTS esurveys";

    private final String CREATE_TABLE_TICKETS = "CREATE TABLE Ticket(id INTEGER PRIMARY KEY,subject TEXT," +
            "message TEXT,date TEXT,state INTEGER,rate INTEGER);";
    private final String DROP_TABLE_TICKETS = "DROP TABLE IF EXISTS Ticket";

    /**
     * dynamicJoin has no primary key, so several rows may share one id.
     */
    private final String CREATE_TABLE_JOIN = "CREATE TABLE dynamicJoin(id INTEGER,title TEXT, type INTEGER, ref TEXT, placeholder TEXT, is_required INTEGER, is_filter INTEGER, at_edit_profile INTEGER, at_profile INTEGER, is_main INTEGER, join_options TEXT, value TEXT, at_join INTEGER);";
    private final String DROP_TABLE_JOIN = "DROP TABLE IF EXISTS dynamicJoin";

    private final String CREATE_TABLE_LEADS = "CREATE TABLE Lead(id INTEGER PRIMARY KEY,name TEXT,last_name TEXT,img TEXT,position TEXT,company TEXT);";
    private final String DROP_TABLE_LEADS = "DROP TABLE IF EXISTS Lead";

    /**
     * CREATE_TABLE_QAS creates the table qanative, and CREATE_TABLE_QAS_NOT_SEND below creates
     * qaNotSend.
     */
    private final String CREATE_TABLE_QAS = "CREATE TABLE qanative(id INTEGER PRIMARY KEY,name TEXT,question TEXT," +
            "user INTEGER,state INTEGER,play INTEGER," +
            "date_created TEXT,date_accepted TEXT,my_like INTEGER,likes INTEGER," +
            "anonymous INTEGER,send INTEGER,screen INTEGER);";
    private final String DROP_TABLE_QAS = "DROP TABLE IF EXISTS qanative";

    private final String CREATE_TABLE_QAS_NOT_SEND = "CREATE TABLE qaNotSend(id INTEGER PRIMARY KEY,name TEXT,question TEXT," +
            "anonymous INTEGER,screen INTEGER,send INTEGER);";
    private final String DROP_TABLE_QAS_NOT_SEND = "DROP TABLE IF EXISTS qaNotSend";

    private final String CREATE_TABLE_SCREEN = "CREATE TABLE screen(id INTEGER PRIMARY KEY,name TEXT);";
    private final String DROP_TABLE_SCREEN = "DROP TABLE IF EXISTS screen";

    private final String CREATE_TABLE_INTERACTIVE_MAP = "CREATE TABLE interactive_map(id INTEGER PRIMARY KEY,image TEXT," +
            "idPoint INTEGER,desc TEXT,number TEXT,type INTEGER,x INTEGER,imap_order INTEGER,array_points TEXT,y INTEGER);";
    private final String DROP_TABLE_INTERACTIVE_MAP = "DROP TABLE IF EXISTS interactive_map";

    private final String CREATE_TABLE_GAMIFICATION = "CREATE TABLE gamification(id INTEGER PRIMARY KEY,title TEXT," +
            "module INTEGER,gamif_order INTEGER,task_array TEXT,desc TEXT,tasks INTEGER);";
    private final String DROP_TABLE_GAMIFICATION = "DROP TABLE IF EXISTS gamification";

    /**
     * The gamification column is a plain integer with no foreign key. Deleting a gamification row
     * therefore leaves its task rows in place until they are removed separately.
     */
    private final String CREATE_TABLE_TASK = "CREATE TABLE task(id INTEGER PRIMARY KEY,gamification INTEGER," +
            "title TEXT,points INTEGER,source INTEGER,points_user INTEGER,done INTEGER);";
    private final String DROP_TABLE_TASK = "DROP TABLE IF EXISTS task";

    private final String CREATE_TABLE_SPEAKER = "CREATE TABLE speaker(id INTEGER PRIMARY KEY,name TEXT," +
            "lastname TEXT,company TEXT,position TEXT,email TEXT,web TEXT,city TEXT,country TEXT," +
            "description TEXT,linkedin TEXT,facebook TEXT,twitter TEXT,instagram TEXT,sort INTEGER,user INTEGER,favorite INTEGER,image TEXT);";
    private final String DROP_TABLE_SPEAKER = "DROP TABLE IF EXISTS speaker";

    private final String CREATE_TABLE_GAME_QR = "CREATE TABLE game_qr(id INTEGER PRIMARY KEY,title TEXT, code TEXT, url TEXT, scanned INTEGER);";
    private final String DROP_TABLE_GAME_QR = "DROP TABLE IF EXISTS game_qr";

    /**
     * game_wall holds only an id, so a row records nothing but that id being present.
     */
    private final String CREATE_TABLE_GAME_WALL = "CREATE TABLE game_wall(id INTEGER PRIMARY KEY);";
    private final String DROP_TABLE_GAME_WALL = "DROP TABLE IF EXISTS game_wall";

    private final String CREATE_TABLE_QUIZ = "CREATE TABLE quiz(id INTEGER PRIMARY KEY,title TEXT,limit_time INTEGER," +
            "maked INTEGER,show_answers INTEGER,launch_time TEXT,quiz_array TEXT,desc TEXT,closed INTEGER);";
    private final String DROP_TABLE_QUIZ = "DROP TABLE IF EXISTS quiz";

    /**
     * id_agenda is likewise unenforced; removing an Agenda row does not remove its AgendaSlot
     * rows.
     */
    private final String CREATE_TABLE_AGENDA_SLOT = "CREATE TABLE AgendaSlot(id INTEGER PRIMARY KEY,id_agenda INTEGER," +
            "agenda_date TEXT,time_start TEXT,time_end TEXT,assistance INTEGER,capacity INTEGER,my INTEGER);";
    private final String DROP_TABLE_AGENDA_SLOT = "DROP TABLE IF EXISTS AgendaSlot";

    private final String CREATE_TABLE_MAP_EXHIBITOR = "CREATE TABLE exhibitor_map(id INTEGER PRIMARY KEY,map_order INTEGER ,image TEXT);";
    private final String DROP_TABLE_MAP_EXHIBITOR = "DROP TABLE IF EXISTS exhibitor_map";

    /**
     * CREATE_TABLE_NEWS creates the table noticia. The imagenews table below stores its image
     * column as INTEGER rather than TEXT.
     */
    private final String CREATE_TABLE_NEWS = "CREATE TABLE noticia(id INTEGER PRIMARY KEY,title TEXT ,body TEXT ,date TEXT ,hidden INTEGER ,image_array TEXT ,order_news INTEGER);";
    private final String DROP_TABLE_NEWS = "DROP TABLE IF EXISTS noticia";

    private final String CREATE_TABLE_IMAGE_NEWS = "CREATE TABLE imagenews(id INTEGER PRIMARY KEY,description TEXT ,image INTEGER);";
    private final String DROP_TABLE_IMAGE_NEWS = "DROP TABLE IF EXISTS imagenews";

    private final String CREATE_TABLE_QA_SESSION = "CREATE TABLE qa_session(id INTEGER PRIMARY KEY,name TEXT ,date TEXT ,location TEXT ,streaming_content TEXT ,streaming_platform TEXT ,time_start TEXT ,time_end TEXT ,order_qa INTEGER);";
    private final String DROP_TABLE_QA_SESSION = "DROP TABLE IF EXISTS qa_session";

    private final String CREATE_TABLE_POLL_SESSION = "CREATE TABLE poll_session(id INTEGER PRIMARY KEY,name TEXT ,date TEXT ,location TEXT ,streaming_content TEXT ,streaming_platform TEXT ,time_start TEXT ,time_end TEXT ,order_poll INTEGER);";
    private final String DROP_TABLE_POLL_SESSION = "DROP TABLE IF EXISTS poll_session";

    private final String CREATE_TABLE_ME_CATEGORY = "CREATE TABLE me_category(id INTEGER PRIMARY KEY,name TEXT);";
    private final String DROP_TABLE_ME_CATEGORY = "DROP TABLE IF EXISTS me_category";

    private final String CREATE_TABLE_SECTION = "CREATE TABLE section(id INTEGER PRIMARY KEY,title TEXT ,desc TEXT);";
    private final String DROP_TABLE_SECTION = "DROP TABLE IF EXISTS section";
    private final String CREATE_TABLE_SECTION_PAGE = "CREATE TABLE section_page(id INTEGER PRIMARY KEY,title TEXT ,body TEXT ,type INTEGER ,url TEXT ,file TEXT ,section INTEGER);";
    private final String DROP_TABLE_SECTION_PAGE = "DROP TABLE IF EXISTS section_page";

    /**
     * AgendaRoom is keyed by id_room instead of id, so lookups and conflicts go through that
     * column.
     */
    private final String CREATE_TABLE_AGENDA_ROOM = "CREATE TABLE AgendaRoom(id_room INTEGER PRIMARY KEY,name TEXT ,capacity INTEGER ,streaming_content TEXT ,image TEXT ,order_room INTEGER);";
    private final String DROP_TABLE_AGENDA_ROOM = "DROP TABLE IF EXISTS AgendaRoom";

    private final String CREATE_TABLE_PRODUCT = "CREATE TABLE product(id INTEGER PRIMARY KEY,video TEXT ,location TEXT ,categories TEXT ,my_favorite INTEGER ,name TEXT ,desc_PRODUCT TEXT ,documents TEXT ,images TEXT ,all_categories TEXT);";
    private final String DROP_TABLE_PRODUCT = "DROP TABLE IF EXISTS product";

    /**
     * Reads the current event id from PreferencesNorralix at construction time, so the file name
     * is fixed for this helper's lifetime; id 12 gives event12.db. The file itself is opened
     * lazily on the first getReadableDatabase or getWritableDatabase call.
     */
    public EventDatabase(Context cxt) {
        super(cxt, "event" + PreferencesNorralix.getIdEvent(cxt) + ".db", null, DATABASE_VERSION);
    }

    /**
     * Synchronized, so two threads calling at the same moment cannot both see null and build
     * separate helpers. Once a helper exists, later calls ignore ctx and return it even if the
     * stored event id has changed, so it keeps the first event's file.
     */
    public static synchronized EventDatabase getInstance(Context ctx) {
        if (mInstance == null) {
            // Passing the application context keeps this long-lived helper from holding on to
            // whatever shorter-lived context the caller passed in.
            mInstance = new EventDatabase(ctx.getApplicationContext());
        }
        return mInstance;
    }

    /**
     * Opens the file for an explicit event id without touching mInstance; id_event 7 gives
     * event7.db. Each call builds a separate helper, which holds its own connection once opened.
     */
    public EventDatabase(Context context, int id_event) {
        super(context, "event"+id_event + ".db", null, DATABASE_VERSION);
    }

    /**
     * SQLiteOpenHelper calls this inside a transaction, and only when the file has no schema yet.
     * If any statement throws, the transaction rolls back and no version is recorded, so the next
     * open starts again from scratch. None of the CREATE statements use IF NOT EXISTS, so running
     * this on a file that already holds any of these tables fails.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Creation order carries no dependency, since no table references another.
        db.execSQL(CREATE_TABLE_ATTENDEE);
        db.execSQL(CREATE_TABLE_ATTENDEE_MESSAGES);
        db.execSQL(CREATE_TABLE_MEETMAP);
        db.execSQL(CREATE_TABLE_ROLES);
        db.execSQL(CREATE_TABLE_CATAGENDA);
        db.execSQL(CREATE_TABLE_AGENDA);
        db.execSQL(CREATE_TABLE_MESSAGES);
        db.execSQL(CREATE_TABLE_BOARDS);
        db.execSQL(CREATE_TABLE_MESSAGES_BOARDS);
        db.execSQL(CREATE_TABLE_EVENTS);
        db.execSQL(CREATE_TABLE_MENU);
        db.execSQL(CREATE_TABLE_DOCUMENTS);
        db.execSQL(CREATE_TABLE_SURVEYS);
        db.execSQL(CREATE_TABLE_NOTIS);
        db.execSQL(CREATE_TABLE_SCAN);
        db.execSQL(CREATE_TABLE_SESSION);
        db.execSQL(CREATE_TABLE_MENU2);
        db.execSQL(CREATE_TABLE_DOCUMENTS_FOLDER);
        db.execSQL(CREATE_TABLE_MEETINGS);
        db.execSQL(CREATE_TABLE_MEETINGS_SLOTS);
        db.execSQL(CREATE_TABLE_SLOTS);
        db.execSQL(CREATE_TABLE_ACCESS_CONTROL);
        db.execSQL(CREATE_TABLE_ESURVEYS);
        db.execSQL(CREATE_TABLE_TICKETS);
        db.execSQL(CREATE_TABLE_JOIN);
        db.execSQL(CREATE_TABLE_BLANK_PAGE);
        db.execSQL(CREATE_TABLE_POLLS);
        db.execSQL(CREATE_TABLE_POLLS_NOT_SEND);
        db.execSQL(CREATE_TABLE_LEADS);
        db.execSQL(CREATE_TABLE_QAS);
        db.execSQL(CREATE_TABLE_QAS_NOT_SEND);
        db.execSQL(CREATE_TABLE_SCREEN);
        db.execSQL(CREATE_TABLE_MESSAGES_NOT_SEND);
        db.execSQL(CREATE_TABLE_INTERACTIVE_MAP);
        db.execSQL(CREATE_TABLE_GAMIFICATION);
        db.execSQL(CREATE_TABLE_TASK);
        db.execSQL(CREATE_TABLE_SPEAKER);
        db.execSQL(CREATE_TABLE_GAME_QR);
        db.execSQL(CREATE_TABLE_GAME_WALL);
        db.execSQL(CREATE_TABLE_QUIZ);
        db.execSQL(CREATE_TABLE_PHOTOS);
        db.execSQL(CREATE_TABLE_GALLERY);
        db.execSQL(CREATE_TABLE_AGENDA_SLOT);
        db.execSQL(CREATE_TABLE_MAP_EXHIBITOR);
        db.execSQL(CREATE_TABLE_NEWS);
        db.execSQL(CREATE_TABLE_IMAGE_NEWS);
        db.execSQL(CREATE_TABLE_SPONSORS);
        db.execSQL(CREATE_TABLE_CATSPONSORS2);
        db.execSQL(CREATE_TABLE_EXHIBITORS);
        db.execSQL(CREATE_TABLE_CATEXHIBITORS);
        db.execSQL(CREATE_TABLE_QA_SESSION);
        db.execSQL(CREATE_TABLE_POLL_SESSION);
        db.execSQL(CREATE_TABLE_ME_CATEGORY);
        db.execSQL(CREATE_TABLE_SECTION);
        db.execSQL(CREATE_TABLE_SECTION_PAGE);
        db.execSQL(CREATE_TABLE_ABSTRACTS);
        db.execSQL(CREATE_TABLE_CATABSTRACTS);
        db.execSQL(CREATE_TABLE_AGENDA_ROOM);
        db.execSQL(CREATE_TABLE_PRODUCT);
    }

    /**
     * Ignores oldVersion and newVersion, so an upgrade from 349 or from 1 does the same thing. It
     * drops every listed table and rebuilds through onCreate, so all locally stored rows are lost,
     * including those in messages_not_send, pollNotSend and qaNotSend. It runs in the same
     * transaction as the version change, so a failing statement leaves the old schema and version
     * in place.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // This drop list matches onCreate's 59 creates one for one and in the same order. A table
        // added to onCreate without its DROP here would make the following onCreate call fail with
        // a table already exists error. Tables not named here survive an upgrade untouched.
        db.execSQL(DROP_TABLE_ATTENDEE);
        db.execSQL(DROP_TABLE_ATTENDEE_MESSAGES);
        db.execSQL(DROP_TABLE_MEETMAP);
        db.execSQL(DROP_TABLE_ROLES);
        db.execSQL(DROP_TABLE_CATAGENDA);
        db.execSQL(DROP_TABLE_AGENDA);
        db.execSQL(DROP_TABLE_MESSAGES);
        db.execSQL(DROP_TABLE_BOARDS);
        db.execSQL(DROP_TABLE_MESSAGES_BOARDS);
        db.execSQL(DROP_TABLE_EVENTS);
        db.execSQL(DROP_TABLE_MENU);
        db.execSQL(DROP_TABLE_DOCUMENTS);
        db.execSQL(DROP_TABLE_SURVEYS);
        db.execSQL(DROP_TABLE_NOTIS);
        db.execSQL(DROP_TABLE_SCAN);
        db.execSQL(DROP_TABLE_SESSION);
        db.execSQL(DROP_TABLE_MENU2);
        db.execSQL(DROP_TABLE_DOCUMENTS_FOLDER);
        db.execSQL(DROP_TABLE_MEETINGS);
        db.execSQL(DROP_TABLE_MEETINGS_SLOTS);
        db.execSQL(DROP_TABLE_SLOTS);
        db.execSQL(DROP_TABLE_ACCESS_CONTROL);
        db.execSQL(DROP_TABLE_ESURVEYS);
        db.execSQL(DROP_TABLE_TICKETS);
        db.execSQL(DROP_TABLE_JOIN);
        db.execSQL(DROP_TABLE_BLANK_PAGE);
        db.execSQL(DROP_TABLE_POLLS);
        db.execSQL(DROP_TABLE_POLLS_NOT_SEND);
        db.execSQL(DROP_TABLE_LEADS);
        db.execSQL(DROP_TABLE_QAS);
        db.execSQL(DROP_TABLE_QAS_NOT_SEND);
        db.execSQL(DROP_TABLE_SCREEN);
        db.execSQL(DROP_TABLE_MESSAGES_NOT_SEND);
        db.execSQL(DROP_TABLE_INTERACTIVE_MAP);
        db.execSQL(DROP_TABLE_GAMIFICATION);
        db.execSQL(DROP_TABLE_TASK);
        db.execSQL(DROP_TABLE_SPEAKER);
        db.execSQL(DROP_TABLE_GAME_QR);
        db.execSQL(DROP_TABLE_GAME_WALL);
        db.execSQL(DROP_TABLE_QUIZ);
        db.execSQL(DROP_TABLE_PHOTOS);
        db.execSQL(DROP_TABLE_GALLERY);
        db.execSQL(DROP_TABLE_AGENDA_SLOT);
        db.execSQL(DROP_TABLE_MAP_EXHIBITOR);
        db.execSQL(DROP_TABLE_NEWS);
        db.execSQL(DROP_TABLE_IMAGE_NEWS);
        db.execSQL(DROP_TABLE_SPONSORS);
        db.execSQL(DROP_TABLE_CATSPONSORS2);
        db.execSQL(DROP_TABLE_EXHIBITORS);
        db.execSQL(DROP_TABLE_CATEXHIBITORS);
        db.execSQL(DROP_TABLE_QA_SESSION);
        db.execSQL(DROP_TABLE_POLL_SESSION);
        db.execSQL(DROP_TABLE_ME_CATEGORY);
        db.execSQL(DROP_TABLE_SECTION);
        db.execSQL(DROP_TABLE_SECTION_PAGE);
        db.execSQL(DROP_TABLE_ABSTRACTS);
        db.execSQL(DROP_TABLE_CATABSTRACTS);
        db.execSQL(DROP_TABLE_AGENDA_ROOM);
        db.execSQL(DROP_TABLE_PRODUCT);
        // Rebuilds the current schema on the emptied file. This call must come after every drop,
        // because the CREATE statements have no IF NOT EXISTS.
        onCreate(db);
    }
}
