/*
 * Holds one event's settings, parsed from a server JSON object, and exposes them through plain
 * getters and setters, plus column-name constants for a table named Meetmap. The JSON constructor
 * does the main work. It reads required keys with getString/getInt and optional keys only behind
 * has() checks. It picks localized texts that match the device language, and it writes several
 * flags and texts straight into PreferencesNorralix as it goes. Map points are flattened into one
 * delimited string while parsing, and mapPointArrayList rebuilds them into MapPoint objects. The
 * date getters can pass the stored start and end strings through ParseLocalTime for local display.
 */
package com.norralix.brand2019.model;

import android.content.Context;

import com.norralix.brand2019.api.ParseLocalTime;
import com.norralix.brand2019.api.PreferencesNorralix;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Meetmap {

    //Database Table
    public static final String TABLE_NAME = "Meetmap";

    //Columns
    public static final String COLUMN_ID = "id";
    /**
     * The COLUMN_ strings are only names: nothing in this class reads or writes the table. Several
     * differ from the JSON keys the parsing constructor uses, for example COLUMN_STANDS_PRO
     * against the product_stands_pro key, so renaming a constant here does not change parsing.
     */
    public static final String COLUMN_JOINED = "joined";
    public static final String COLUMN_TITLE = "title";
    public static final String COLUMN_SUBTITLE = "subtitle";
    public static final String COLUMN_DESC = "description";
    public static final String COLUMN_EVENT_CODE = "event_code";
    public static final String COLUMN_WEB = "web";
    public static final String COLUMN_LOCATION = "location";
    public static final String COLUMN_CITY = "city";
    public static final String COLUMN_ADDRESS = "address";
    public static final String COLUMN_COLOR = "color";
    public static final String COLUMN_DATA_START = "data_start";
    public static final String COLUMN_DATA_END = "data_end";
    public static final String COLUMN_DATA_DISABLE = "data_disable";
    public static final String COLUMN_CLOSED = "closed";
    public static final String COLUMN_LOGO = "logo";
    public static final String COLUMN_LOGO_COLOR = "logo_color";
    public static final String COLUMN_LOGO_BALL = "logo_ball";
    public static final String COLUMN_BACKGROUND = "background";
    public static final String COLUMN_PERMS_HOME = "perms_home";
    public static final String COLUMN_PERMS_NOTIS = "perms_notis";
    public static final String COLUMN_PERMS_BADGE = "perms_badge";
    public static final String COLUMN_PERMS_SCANNER = "perms_scaner";
    public static final String COLUMN_PERMS_AGENDA = "perms_agenda";
    public static final String COLUMN_PERMS_SURVEYS = "perms_surveys";
    public static final String COLUMN_PERMS_DOCUMENTS = "perms_documents";
    public static final String COLUMN_PERMS_BOARDS = "perms_boards";
    public static final String COLUMN_PERMS_MESSAGES = "perms_messages";
    public static final String COLUMN_PERMS_NETWORK = "perms_network";
    public static final String COLUMN_PERMS_SPONSORS = "perms_sponsors";
    public static final String COLUMN_PERMS_SPEAKERS = "perms_speakers";
    public static final String COLUMN_PERMS_COMPANIES = "perms_companies";
    public static final String COLUMN_PERMS_GALLERY = "perms_gallery";
    public static final String COLUMN_PERMS_MAP_EXHIBITOR = "perms_map_exhibitor";
    public static final String COLUMN_PERMS_LIST_EXHIBITOR = "perms_list_exhibitor";
    public static final String COLUMN_PERMS_CONTACT = "perms_contact";
    public static final String COLUMN_URL_TWITTER = "url_twitter";
    public static final String COLUMN_URL_INSTAGRAM = "url_intagram";
    public static final String COLUMN_URL_LINKEDIN = "url_linkedin";
    public static final String COLUMN_URL_FACEBOOK = "url_facebook";
    public static final String COLUMN_URL_YOUTUBE = "url_youtube";
    public static final String COLUMN_URL_PERISCOPE = "url_periscope";
    //CONTENT EXTRA
    public static final String COLUMN_PERMS_MEETING = "perms_meeting";
    public static final String COLUMN_PERMS_MEETING_SLOTS = "perms_meeting_slots";
    public static final String COLUMN_PERMS_QA = "perms_qa";
    public static final String COLUMN_PERMS_POLLS = "perms_polls";
    public static final String COLUMN_PERMS_DELEGATES = "perms_delegates";
    public static final String COLUMN_ACCESS_CODE = "access_code";
    public static final String COLUMN_DYNAMIC_JOIN = "dynamic_join";
    public static final String COLUMN_EXPLORE_MAP_HIDE = "explore_map_hide";
    public static final String COLUMN_MAP_POINTS = "map_points";
    public static final String COLUMN_PERMS_PERISCOPE = "perms_periscope";
    public static final String COLUMN_PERMS_FACEBOOK = "perms_facebook";
    public static final String COLUMN_PERMS_AGENDA_RATING = "perms_agenda_rating";
    public static final String COLUMN_PERMS_TWITTER = "perms_twitter";
    public static final String COLUMN_PERMS_INSTAGRAM = "perms_instagram";
    public static final String COLUMN_PERMS_YOUTUBE = "perms_yotube";
    public static final String COLUMN_JOIN_MODE = "join_mode";
    public static final String COLUMN_PERMS_ACCESS_CODE = "perms_access_code";
    /**
     * The column name matches the force_update_android JSON key, whose value is kept as a String
     * rather than an int.
     */
    public static final String COLUMN_FORCE_UPDATE = "force_update_android";
    //WIFI
    public static final String COLUMN_WIFI_NAME = "wifi_name";
    public static final String COLUMN_WIFI_PASS = "wifi_pass";
    //LINKEDIN
    public static final String COLUMN_LOGIN_LINKEDIN = "login_linkedin";
    public static final String COLUMN_AUTOCOMPLETE_LINKEDIN = "autocomplete_linkedin";
    //LAYOUT
    public static final String COLUMN_LAYOUT = "layout";
    public static final String COLUMN_LAYOUT_AGENDA = "layout_agenda";
    //STANDS
    public static final String COLUMN_STANDS_PRO = "stantds_pro";
    public static final String COLUMN_PAYMENT_TEST= "payment_test";
    public static final String COLUMN_MEETINGS_STAND_ACTIVATED= "meetings_stand_activated";
    //STREAMING
    public static final String COLUMN_STREAMING_PLATFORM= "streaming_platform";
    public static final String COLUMN_STREAMING_CONTENT = "streaming_content";
    public static final String COLUMN_STREAMING_ACTIVATED = "streaming_activated";

    public static final String COLUMN_CONTACT_TEXT = "contact_text";

    public static final String COLUMN_MEETINGS_TECH = "meetings_tech";

    public static final String COLUMN_UTC_NOTICE_ACTIVATED = "utc_notice_activated";
    public static final String COLUMN_UTC_NOTICE_TEXT = "utc_notice_text";
    //GDPR
    public static final String COLUMN_TERMS_ACTIVATED = "terms_text_activated";
    public static final String COLUMN_TERMS_TEXT = "terms_text";
    public static final String COLUMN_CUSTOM_POLICY = "custom_policy";
    public static final String COLUMN_URL_POLICY= "url_policy";
    public static final String COLUMN_GDPR_TABLE_ACTIVATED = "gdpr_table_activated";
    /**
     * The gdpr_table value is stored as JSON text, because the constructor keeps the toString() of
     * the parsed table object.
     */
    public static final String COLUMN_GDPR_TABLE = "gdpr_table";

    public static final String COLUMN_SHOW_CONNECTION = "show_connection";
    public static final String COLUMN_UNIQUE_LOGIN = "unique_login";
    public static final String COLUMN_USE_NODE_CHAT = "use_node_chat";
    public static final String COLUMN_USE_NODE_STAGE_CHANNEL = "use_node_stage_channel";
    public static final String COLUMN_USE_NODE_STAGE_POLLS = "use_node_stage_polls";
    public static final String COLUMN_USE_NODE_STAGE_QA = "use_node_stage_qa";
    public static final String COLUMN_ATTENDEE_STATUS_ACTIVE = "attendee_status_active";
    public static final String COLUMN_AGENDA_ALL_IN = "agenda_all_in";

    private int id;
    private int admin;
    private int joined;
    private int dateDisabled;
    private int closed;
    /**
     * Most perms fields are filled only through their setters. The JSON constructor sets just
     * permsAgendaRating and permsAccessCode, so on a parsed instance every other perms value stays
     * 0.
     */
    private int permsAgenda;
    private int permsHome;
    private int permsNotis;
    private int permsBadge;
    private int permsScanner;
    private int permsSurveys;
    private int permsDocuments;
    private int permsBoards;
    private int permsMessages;
    private int permsSponsors;
    private int permsSpeakers;
    private int permsGallery;
    private int permsMapExhibitor;
    private int permsListExhibitor;
    private int permsFacebook;
    private int permsInstagram;
    private int permsNetwork;
    private int permsPeriscope;
    private int permsYoutube;
    private int permsTwitter;
    private int permsCompanies;
    private int permsContact;
    private int permsMeeting;
    private int permsMeetingSlots;
    private int permsDelegates;
    private int permsQA;
    private int permsPolls;
    private int permsAgendaRating;
    /**
     * Set to 1 only when access_type is 1; see the access_type branch in the constructor.
     */
    private int permsAccessCode;
    private String accessCode;
    /**
     * Starts at 1, and the JSON constructor sets 1 again, so a parsed instance always reports 1
     * unless a caller changes it later.
     */
    private int dynamic_join = 1;
    private int explore_map_hide;
    /**
     * Holds all points in one string, each point's four fields separated by l--l and each point
     * ended by @--@. It stays null until setMap_points runs, and mapPointArrayList splits it
     * without a null check.
     */
    private String map_points;
    /**
     * Text fields given "" here never return null on a default-constructed instance. Fields
     * without an initializer, such as dateStart, logo_color or accessCode, return null until they
     * are set.
     */
    private String title = "";
    private String dateStart;
    private String dataEnd;
    private String eventCode = "";
    private String subtitle = "";
    private String description = "";
    private String web = "";
    private String city = "";
    private String location = "";
    private String address = "";
    private String logo = "";
    private String logo_color;
    private String background;
    private String logo_ball;
    private String color;
    private String urlLinkedin;
    private String urlFacebook;
    private String urlInstagram;
    private String urlTwitter;
    private String urlPeriscope;
    private String urlYoutube;
    private String forceUpdate;
    /**
     * 1 only when access_type is 2; otherwise 0 when access_type is present, and left at the
     * default when it is absent.
     */
    private int join_mode;
    /**
     * Package-private like payment_test, meetings_tech and show_connection, so classes in this
     * package can read and write it without the accessors.
     */
    int layout_agenda = 0;

    private String wifi_name;
    private String wifi_pass;
    int payment_test = 0;
    int meetings_tech = 0;

    private int login_linkedin = 0;
    private int autocomplete_linkedin = 0;
    /**
     * The default of 1 applies only to the no-argument constructor, because the JSON constructor
     * always overwrites it from the required layout key.
     */
    private int layout = 1;
    private int stands_pro = 0;
    private int terms_text_activated = 0;
    private String terms_text = "";
    private int custom_policy = 0;
    private String url_policy = "";
    private int gdpr_table_activated = 0;
    /**
     * Stays "" unless gdpr_table_activated is 1 in the parsed JSON; otherwise it holds the JSON
     * text of the chosen table.
     */
    private String gdpr_table = "";
    private int meetings_stand_activated = 0;
    private String streaming_platform = "";
    private String streaming_content = "";
    private int streaming_activated = 0;
    private String contact_text = "";
    private int utc_notice_activated = 0;
    private String utc_notice_text = "";
    int show_connection = 0;
    private int unique_login = 0;

    /**
     * These four flags are copied into preferences as booleans, where only the value 1 counts as
     * true.
     */
    private int use_node_chat = 0;
    private int use_node_stage_channel = 0;
    private int use_node_stage_polls = 0;
    private int use_node_stage_qa = 0;
    private int attendee_status_active = 0;

    private int agenda_all_in = 0;


    /**
     * Leaves every field at its declared default and writes nothing to preferences, unlike the
     * JSON constructor. Callers are expected to fill the fields through the setters.
     */
    @SuppressWarnings("UnusedDeclaration")
    public Meetmap() {
    }

    /**
     * Throws JSONException when any required key is missing or has the wrong type. Preference
     * writes made before that point are not undone, so a failed parse can still leave the node
     * flags, UTC value or help texts already saved.
     */
    public Meetmap(JSONObject jsonNorralix, Context context) throws JSONException {

        // Only use_node_chat is tested, but the other three node keys are then read with getInt.
        // Either all four keys arrive together, or parsing throws.
        if (jsonNorralix.has("use_node_chat")) {
            setUse_node_chat(jsonNorralix.getInt("use_node_chat"));
            setUse_node_stage_channel(jsonNorralix.getInt("use_node_stage_channel"));
            setUse_node_stage_polls(jsonNorralix.getInt("use_node_stage_polls"));
            setUse_node_stage_qa(jsonNorralix.getInt("use_node_stage_qa"));
            // The comparison with 1 means a value of 2 or -1 is stored as false.
            PreferencesNorralix.setNodeChats(context, (getUse_node_chat() == 1) ? true : false);
            PreferencesNorralix.setNodeChannels(context, (getUse_node_stage_channel() == 1) ? true : false);
            PreferencesNorralix.setNodePolls(context, (getUse_node_stage_polls() == 1) ? true : false);
            PreferencesNorralix.setNodeQA(context, (getUse_node_stage_qa() == 1) ? true : false);
        }

        // The multirol flag goes only to preferences; no field on this object keeps it.
        if (jsonNorralix.has("use_multirol")) {
            // MultiRolAPI
            PreferencesNorralix.setMultiRol(context, (jsonNorralix.getInt("use_multirol") == 1) ? true : false);
        }

        // Like use_multirol, this value goes only to preferences and is skipped entirely when the
        // key is absent.
        if (jsonNorralix.has("use_multivideo")) {
            PreferencesNorralix.setMultiVideo(context, (jsonNorralix.getInt("use_multivideo") == 1) ? true : false);
        }

        // When the key is absent the field keeps 0, and the same holds for show_connection below.
        if (jsonNorralix.has("unique_login")) {
            setUnique_login(jsonNorralix.getInt("unique_login"));
        }

        if (jsonNorralix.has("show_connection")) {
            setShow_connection(jsonNorralix.getInt("show_connection"));
        }

        // The utc key is required and is saved to preferences before the event id or title is
        // read.
        String servetUTC = jsonNorralix.getString("utc");
        PreferencesNorralix.setServetUTC(context, servetUTC);

        // These three values live in locals first and are applied to the fields by the setters
        // further down. The description can still be replaced by a localized text in between.
        int id = jsonNorralix.getInt("id");
        String title = jsonNorralix.getString("title");
        String description = jsonNorralix.getString("description");

        // Every entry whose lang equals the device language replaces the description, so the last
        // match wins. Example: device language "es" with entries en and es gives the es text;
        // device language "fr" with no fr entry keeps the top-level description.
        if(jsonNorralix.has("descriptions")){
            JSONArray jsonDescs = jsonNorralix.getJSONArray("descriptions");
            for (int i = 0; i < jsonDescs.length(); i++) {
                JSONObject jsonDesc = jsonDescs.getJSONObject(i);
                String idioma = jsonDesc.getString("lang");
                String descTemp = jsonDesc.getString("text");
                if(idioma.equals( Locale.getDefault().getLanguage())){
                    description = descTemp;
                }
            }
        }

        // This top-level streaming_content may be replaced by a localized entry from contents
        // further down.
        String streaming_platform = jsonNorralix.getString("streaming_platform");
        String streaming_content = jsonNorralix.getString("streaming_content");
        int streaming_activated = jsonNorralix.getInt("streaming_activated");
        setStreaming_platform(streaming_platform);
        setStreaming_content(streaming_content);
        setStreaming_activated(streaming_activated);

        // Both texts are cleared first so that, when contents lacks m_help or
        // btn_agenda_streaming, an earlier saved value does not stay in preferences.
        PreferencesNorralix.setSMHelp(context,"");
        PreferencesNorralix.setAgendaButton(context,"");

        if(jsonNorralix.has("contents")){
            // optJSONObject returns null when contents is not a JSON object, which is why each
            // block below checks contents for null.
            JSONObject contents = jsonNorralix.optJSONObject("contents");

            if(contents != null && contents.has("m_help")){
                // Picks the device-language text, with "en" as a fallback only while nothing has
                // been chosen yet. Example with device language "es": entries en="Help" then
                // es="Ayuda" give "Help", then "Ayuda". With es first, the later en entry does not
                // override. With device language "fr", the result is "Help".
                JSONArray jsonSMH = contents.getJSONArray("m_help");
                String smHelpTemp = "";
                for (int i = 0; i < jsonSMH.length(); i++) {
                    JSONObject jsonObjSH = jsonSMH.getJSONObject(i);
                    String texto = jsonObjSH.getString("text");
                    String idioma = jsonObjSH.getString("lang");
                    if(idioma.equals( Locale.getDefault().getLanguage())){
                        smHelpTemp = texto;
                    }
                    if(idioma.equals("en")){
                        if(smHelpTemp.equals("")) smHelpTemp = texto;
                    }
                }
                PreferencesNorralix.setSMHelp(context,smHelpTemp);
            }

            // Same selection rule as m_help, applied to btn_agenda_streaming and saved as the
            // agenda button text.
            if(contents != null && contents.has("btn_agenda_streaming")){
                JSONArray jsonSMH = contents.getJSONArray("btn_agenda_streaming");
                String smHelpTemp = "";
                for (int i = 0; i < jsonSMH.length(); i++) {
                    JSONObject jsonObjSH = jsonSMH.getJSONObject(i);
                    String texto = jsonObjSH.getString("text");
                    String idioma = jsonObjSH.getString("lang");
                    if(idioma.equals( Locale.getDefault().getLanguage())){
                        smHelpTemp = texto;
                    }
                    if(idioma.equals("en")){
                        if(smHelpTemp.equals("")) smHelpTemp = texto;
                    }
                }
                PreferencesNorralix.setAgendaButton(context,smHelpTemp);
            }

            // The first entry's text is the default, and a device-language match overrides it.
            // Entries missing text or lang are skipped, so if the first entry is skipped there is
            // no default and only a language match sets a value.
            if(contents != null && contents.has("streaming_content")){
                JSONArray jsonSMH = contents.getJSONArray("streaming_content");
                String smHelpTemp = "";
                for (int i = 0; i < jsonSMH.length(); i++) {
                    JSONObject jsonObjSH = jsonSMH.getJSONObject(i);
                    if(jsonObjSH.has("text") && jsonObjSH.has("lang")){
                        String texto = jsonObjSH.getString("text");
                        String idioma = jsonObjSH.getString("lang");
                        if(i == 0) smHelpTemp = texto;
                        if(idioma.equals( Locale.getDefault().getLanguage())){
                            smHelpTemp = texto;
                        }
                    }
                }
                // An empty result keeps the top-level streaming_content read earlier instead of
                // blanking it.
                if(!smHelpTemp.isEmpty()){
                    setStreaming_content(smHelpTemp);
                }
            }
        }

        String web = jsonNorralix.getString("web");
        String city = jsonNorralix.getString("city");
        String color = jsonNorralix.getString("color");
        String dateStart = jsonNorralix.getString("date_start");
        String dateEnd = jsonNorralix.getString("date_end");
        int closed = jsonNorralix.getInt("closed");
        String logo = jsonNorralix.getString("logo");
        String logo_color = jsonNorralix.getString("logo_color");
        String logo_ball = jsonNorralix.getString("logo_ball");
        String background = jsonNorralix.getString("background");

        // Unlike most keys, agenda_all_in is optional. Preferences are written either way, so an
        // absent key stores the field's current value, which is 0 on a fresh instance.
        if (jsonNorralix.has("agenda_all_in")) {
            setAgenda_all_in(jsonNorralix.getInt("agenda_all_in"));
        }
        PreferencesNorralix.setAgendaAllIn(context, getAgenda_all_in());
        int perms_agenda_rating = jsonNorralix.getInt("perms_agenda_rating");
        String urlLinkedin = jsonNorralix.getString("url_linkedin");
        String urlTwitter = jsonNorralix.getString("url_twitter");
        String urlInstagram = jsonNorralix.getString("url_instagram");
        String urlFacebook = jsonNorralix.getString("url_facebook");
        String urlYoutube = jsonNorralix.getString("url_youtube");
        String forceUpdate = jsonNorralix.getString("force_update_android");
        // qr_text is required but only goes to preferences, at setQRText below; no field holds it.
        String qrText = jsonNorralix.getString("qr_text");
        String wifi_name = jsonNorralix.getString("wifi_name");
        String wifi_pass = jsonNorralix.getString("wifi_pass");

        int login_linkedin = jsonNorralix.getInt("login_linkedin");
        int autocomplete_linkedin = jsonNorralix.getInt("autocomplete_linkedin");

        int utc_notice_activated = jsonNorralix.getInt("utc_notice_activated");
        String utc_notice_text = jsonNorralix.getString("utc_notice_text");
        setUtc_notice_text(utc_notice_text);
        setUtc_notice_activated(utc_notice_activated);

        // The JSON key is product_stands_pro, while the stored column name differs.
        int stands_pro = jsonNorralix.getInt("product_stands_pro");
        setStands_pro(stands_pro);
        int meetings_stand_activated = jsonNorralix.getInt("meetings_stand_activated");
        setMeetings_stand_activated(meetings_stand_activated);
        int layout_agenda = jsonNorralix.getInt("layout_agenda");
        setLayout_agenda(layout_agenda);
        int payment_test = jsonNorralix.getInt("payment_test");
        setPayment_test(payment_test);
        int meetings_tech = jsonNorralix.getInt("meetings_tech");
        setMeetings_tech(meetings_tech);

        PreferencesNorralix.setQRText(context,qrText);

        // location, address and access_code are optional. When they are absent, location and
        // address stay "" and accessCode stays null.
        if(jsonNorralix.has("location")){
            setLocation(jsonNorralix.getString("location"));
        }
        if(jsonNorralix.has("address")){
            setAddress(jsonNorralix.getString("address"));
        }
        if(jsonNorralix.has("access_code")){
            setAccessCode(jsonNorralix.getString("access_code"));
        }

        setId(id);
        // Every instance built from JSON starts as not joined, whatever the server sends.
        setJoined(0);
        setTitle(title);
        setDescription(description);
        setWeb(web);
        setCity(city);
        setColor(color);
        setDateStart(dateStart);
        setDataEnd(dateEnd);
        setClosed(closed);
        setLogo(logo);
        setLogo_color(logo_color);
        setBackground(background);
        setLogo_ball(logo_ball);
        // layout is read here with getInt, so it is also required, even though it is not read into
        // a local like the others.
        setLayout(jsonNorralix.getInt("layout"));

        // Maps access_type to two flags: 1 gives permsAccessCode 1 and join_mode 0, 2 gives
        // join_mode 1 and permsAccessCode 0, and any other value leaves both at 0. When the key is
        // absent, neither field is touched.
        if(jsonNorralix.has("access_type")){
            setJoin_mode(0);
            setPermsAccessCode(0);
            int type = jsonNorralix.getInt("access_type");
            if(type==1){
                setPermsAccessCode(1);
            }
            if(type==2){
                setJoin_mode(1);
            }
        }
        setPermsAgendaRating(perms_agenda_rating);
        setUrlTwitter(urlTwitter);
        setUrlInstagram(urlInstagram);
        setUrlFacebook(urlFacebook);
        setUrlLinkedin(urlLinkedin);
        setUrlYoutube(urlYoutube);
        setForceUpdate(forceUpdate);
        setWifi_name(wifi_name);
        setWifi_pass(wifi_pass);
        setLogin_linkedin(login_linkedin);
        setAutocomplete_linkedin(autocomplete_linkedin);


        //GDPR
        int terms_text_activated = jsonNorralix.getInt("terms_text_activated");
        String terms_text = jsonNorralix.getString("terms_text");
        int custom_policy = jsonNorralix.getInt("custom_policy");
        String url_policy = jsonNorralix.getString("url_policy");
        int gdpr_table_activated= jsonNorralix.getInt("gdpr_table_activated");
        // The default table is read only when activation is exactly 1, and then gdpr_table becomes
        // required. A gdpr entry whose lang matches the device language replaces it, and the last
        // match wins.
        if(gdpr_table_activated==1){
            JSONObject gdpr_table = jsonNorralix.getJSONObject("gdpr_table");
            setGdpr_table(gdpr_table.toString());
            if(jsonNorralix.has("gdpr")) {
                //GDPR MULTIPLE LANG
                JSONArray jsonGDPR = jsonNorralix.getJSONArray("gdpr");
                for (int i = 0; i < jsonGDPR.length(); i++) {
                    JSONObject jsonGP = jsonGDPR.getJSONObject(i);
                    String idioma = jsonGP.getString("lang");
                    JSONObject tableGDPR = jsonGP.getJSONObject("table");
                    if(idioma.equals( Locale.getDefault().getLanguage())){
                        setGdpr_table(tableGDPR.toString());
                    }
                }
            }
        }
        setTerms_text_activated(terms_text_activated);
        setTerms_text(terms_text);
        setCustom_policy(custom_policy);
        setUrl_policy(url_policy);
        setGdpr_table_activated(gdpr_table_activated);

        setDynamic_join(1);
        // Points are stored as "name l--l address l--l lat l--l lng", each followed by "@--@"
        String points = "";
        // map_points is a required array. Each point's cords value is a string that holds JSON, so
        // it is parsed again with new JSONObject, and lat and lng are kept as strings.
        JSONArray mapPoints = jsonNorralix.getJSONArray("map_points");
        for(int i=0;i<mapPoints.length();i++){
            JSONObject mapPoint = mapPoints.getJSONObject(i);
                String namePoint = mapPoint.getString("name");
                String addressPoint = mapPoint.getString("address");
                JSONObject cords = new JSONObject(mapPoint.getString("cords"));
                    String latPoint = cords.getString("lat");
                    String lngPoint = cords.getString("lng");
            // Example: name "Gate", address "North side", lat "40.1" and lng "-3.2" append
            // "Gatel--lNorth sidel--l40.1l--l-3.2@--@". mapPointArrayList assumes no name or
            // address contains either separator.
            points += namePoint + "l--l" + addressPoint + "l--l" + latPoint + "l--l" + lngPoint + "@--@";
        }
        setMap_points(points);

        // The same color is written to two separate PreferencesNorralix classes. logo_color, not
        // logo, is stored as the app logo.
        PreferencesNorralix.setAppColor(color, context);
        pelvovio.norralix.com.emptypage.PreferencesNorralix.setAppColor(color, context);
        PreferencesNorralix.setAppLogo(context, logo_color);

    }

    /**
     * Filled from the required meetings_tech key, so any parsed instance reflects the server
     * value.
     */
    public int getMeetings_tech() {
        return meetings_tech;
    }

    public void setMeetings_tech(int meetings_tech) {
        this.meetings_tech = meetings_tech;
    }

    public int getPayment_test() {
        return payment_test;
    }

    public void setPayment_test(int payment_test) {
        this.payment_test = payment_test;
    }

    public int getLayout_agenda() {
        return layout_agenda;
    }

    public void setLayout_agenda(int layout_agenda) {
        this.layout_agenda = layout_agenda;
    }

    /**
     * 0 on a parsed instance when the JSON has no show_connection key.
     */
    public int getShow_connection() {
        return show_connection;
    }

    public void setShow_connection(int show_connection) {
        this.show_connection = show_connection;
    }

    public int getUnique_login() {
        return unique_login;
    }

    public void setUnique_login(int unique_login) {
        this.unique_login = unique_login;
    }

    /**
     * Holds the raw int; the boolean form goes to preferences only when the key was present.
     */
    public int getUse_node_chat() {
        return use_node_chat;
    }

    public void setUse_node_chat(int use_node_chat) {
        this.use_node_chat = use_node_chat;
    }

    public int getUse_node_stage_channel() {
        return use_node_stage_channel;
    }

    public void setUse_node_stage_channel(int use_node_stage_channel) {
        this.use_node_stage_channel = use_node_stage_channel;
    }

    public int getUse_node_stage_polls() {
        return use_node_stage_polls;
    }

    public void setUse_node_stage_polls(int use_node_stage_polls) {
        this.use_node_stage_polls = use_node_stage_polls;
    }

    public int getUse_node_stage_qa() {
        return use_node_stage_qa;
    }

    public void setUse_node_stage_qa(int use_node_stage_qa) {
        this.use_node_stage_qa = use_node_stage_qa;
    }

    /**
     * The JSON constructor never sets this, so it reads 0 unless setAttendee_status_active is
     * called.
     */
    public int getAttendee_status_active() {
        return attendee_status_active;
    }

    public void setAttendee_status_active(int attendee_status_active) {
        this.attendee_status_active = attendee_status_active;
    }

    /**
     * 0 when the JSON lacked agenda_all_in; the same value is also saved to preferences during
     * parsing.
     */
    public int getAgenda_all_in() {
        return agenda_all_in;
    }

    public void setAgenda_all_in(int agenda_all_in) {
        this.agenda_all_in = agenda_all_in;
    }

    public int getMeetings_stand_activated() {
        return meetings_stand_activated;
    }

    public void setMeetings_stand_activated(int meetings_stand_activated) {
        this.meetings_stand_activated = meetings_stand_activated;
    }

    public int getStands_pro() {
        return stands_pro;
    }

    public void setStands_pro(int stands_pro) {
        this.stands_pro = stands_pro;
    }

    /**
     * Copied as is from terms_text_activated, without any conversion to boolean.
     */
    public int getTerms_text_activated() {
        return terms_text_activated;
    }

    public void setTerms_text_activated(int terms_text_activated) {
        this.terms_text_activated = terms_text_activated;
    }

    public String getTerms_text() {
        return terms_text;
    }

    public void setTerms_text(String terms_text) {
        this.terms_text = terms_text;
    }

    public int getCustom_policy() {
        return custom_policy;
    }

    public void setCustom_policy(int custom_policy) {
        this.custom_policy = custom_policy;
    }

    public String getUrl_policy() {
        return url_policy;
    }

    public void setUrl_policy(String url_policy) {
        this.url_policy = url_policy;
    }

    public int getGdpr_table_activated() {
        return gdpr_table_activated;
    }

    public void setGdpr_table_activated(int gdpr_table_activated) {
        this.gdpr_table_activated = gdpr_table_activated;
    }

    /**
     * Returns JSON text that callers can turn back into an object, or "" when the table was not
     * activated.
     */
    public String getGdpr_table() {
        return gdpr_table;
    }

    public void setGdpr_table(String gdpr_table) {
        this.gdpr_table = gdpr_table;
    }

    public int getUtc_notice_activated() {
        return utc_notice_activated;
    }

    public void setUtc_notice_activated(int utc_notice_activated) {
        this.utc_notice_activated = utc_notice_activated;
    }

    public String getUtc_notice_text() {
        return utc_notice_text;
    }

    public void setUtc_notice_text(String utc_notice_text) {
        this.utc_notice_text = utc_notice_text;
    }

    public String getStreaming_platform() {
        return streaming_platform;
    }

    public void setStreaming_platform(String streaming_platform) {
        this.streaming_platform = streaming_platform;
    }

    /**
     * Holds either the top-level streaming_content or the localized text picked from contents,
     * whichever the constructor chose.
     */
    public String getStreaming_content() {
        return streaming_content;
    }

    public void setStreaming_content(String streaming_content) {
        this.streaming_content = streaming_content;
    }

    public int getStreaming_activated() {
        return streaming_activated;
    }

    public void setStreaming_activated(int streaming_activated) {
        this.streaming_activated = streaming_activated;
    }

    public int getLayout() {
        return layout;
    }

    public void setLayout(int layout) {
        this.layout = layout;
    }

    public int getLogin_linkedin() {
        return login_linkedin;
    }

    public void setLogin_linkedin(int login_linkedin) {
        this.login_linkedin = login_linkedin;
    }

    public int getAutocomplete_linkedin() {
        return autocomplete_linkedin;
    }

    public void setAutocomplete_linkedin(int autocomplete_linkedin) {
        this.autocomplete_linkedin = autocomplete_linkedin;
    }

    public String getWifi_name() {
        return wifi_name;
    }

    public void setWifi_name(String wifi_name) {
        this.wifi_name = wifi_name;
    }

    public String getWifi_pass() {
        return wifi_pass;
    }

    public void setWifi_pass(String wifi_pass) {
        this.wifi_pass = wifi_pass;
    }

    /**
     * During parsing this same value is also saved to preferences as the app logo.
     */
    public String getLogo_color() {
        return logo_color;
    }

    public void setLogo_color(String logo_color) {
        this.logo_color = logo_color;
    }

    public String getForceUpdate() {
        return forceUpdate;
    }

    public void setForceUpdate(String forceUpdate) {
        this.forceUpdate = forceUpdate;
    }

    /**
     * Never set by the JSON constructor, so it is 0 unless assigned through setPermsContact.
     */
    public int getPermsContact() {
        return permsContact;
    }

    public void setPermsContact(int permsContact) {
        this.permsContact = permsContact;
    }

    public int getPermsDocuments() {
        return permsDocuments;
    }

    public void setPermsDocuments(int permsDocuments) {
        this.permsDocuments = permsDocuments;
    }

    public int getPermsSurveys() {
        return permsSurveys;
    }

    public void setPermsSurveys(int permsSurveys) { this.permsSurveys = permsSurveys; }

    public int getPermsTwitter() {
        return permsTwitter;
    }

    public void setPermsTwitter(int permsTwitter) {
        this.permsTwitter = permsTwitter;
    }

    public int getPermsInstagram() {
        return permsInstagram;
    }

    public void setPermsInstagram(int permsInstagram) {
        this.permsInstagram = permsInstagram;
    }

    //Colors and Logo
    public String getLogo_ball() { return logo_ball; }

    public void setLogo_ball(String logo_ball) { this.logo_ball = logo_ball; }

    public String getUrlLinkedin() {
        return urlLinkedin;
    }

    public void setUrlLinkedin(String urlLinkedin) {
        this.urlLinkedin = urlLinkedin;
    }

    public String getUrlTwitter() {
        return urlTwitter;
    }

    public void setUrlTwitter(String urlTwitter) {
        this.urlTwitter = urlTwitter;
    }

    public String getUrlFacebook() {
        return urlFacebook;
    }

    public void setUrlFacebook(String urlFacebook) {
        this.urlFacebook = urlFacebook;
    }

    public String getUrlInstagram() {
        return urlInstagram;
    }

    public void setUrlInstagram(String urlInstagram) {
        this.urlInstagram = urlInstagram;
    }

    /**
     * Taken from the required id key when built from JSON.
     */
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * Always 0 right after JSON parsing; only setJoined changes it.
     */
    public int getJoined() {
        return joined;
    }

    public void setJoined(int joined) {
        this.joined = joined;
    }

    /**
     * No constructor sets admin, so it is 0 until setAdmin is called.
     */
    public int getAdmin() {
        return admin;
    }

    public void setAdmin(int admin) {
        this.admin = admin;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * subtitle and eventCode are never read from JSON, so they stay "" unless set.
     */
    public String getSubtitle() { return subtitle; }

    public void setSubtitle(String subtitle) { this.subtitle = subtitle; }

    public String getEventCode() { return eventCode; }

    public void setEventCode(String eventCode) { this.eventCode = eventCode; }

    public String getWeb() {
        return web;
    }

    public void setWeb(String web) {
        this.web = web;
    }

    /**
     * "" when the JSON had no location key.
     */
    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    /**
     * Not filled by any constructor; 0 by default.
     */
    public int getDateDisabled() {
        return dateDisabled;
    }

    public void setDateDisabled(int dateDisabled) {
        this.dateDisabled = dateDisabled;
    }

    public int getClosed() {
        return closed;
    }

    public void setClosed(int closed) {
        this.closed = closed;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getBackground() {
        return background;
    }

    public void setBackground(String background) {
        this.background = background;
    }

    public int getPermsAgenda() {
        return permsAgenda;
    }

    public void setPermsAgenda(int permsAgenda) {
        this.permsAgenda = permsAgenda;
    }

    public int getPermsBoards() {
        return permsBoards;
    }

    public void setPermsBoards(int permsBoards) {
        this.permsBoards = permsBoards;
    }

    public int getPermsMessages() {
        return permsMessages;
    }

    public void setPermsMessages(int permsMessages) {
        this.permsMessages = permsMessages;
    }

    public int getPermsSponsors() {
        return permsSponsors;
    }

    public void setPermsSponsors(int permsSponsors) {
        this.permsSponsors = permsSponsors;
    }

    public int getPermsSpeakers() {
        return permsSpeakers;
    }

    public void setPermsSpeakers(int permsSpeakers) {
        this.permsSpeakers = permsSpeakers;
    }

    public int getPermsGallery() {
        return permsGallery;
    }

    public void setPermsGallery(int permsGallery) {
        this.permsGallery = permsGallery;
    }

    public int getPermsMapExhibitor() {
        return permsMapExhibitor;
    }

    public void setPermsMapExhibitor(int permsMapExhibitor) {
        this.permsMapExhibitor = permsMapExhibitor;
    }

    public int getPermsListExhibitor() {
        return permsListExhibitor;
    }

    public void setPermsListExhibitor(int permsListExhibitor) {
        this.permsListExhibitor = permsListExhibitor;
    }

    /**
     * Holds the device-language text from descriptions when one matched, otherwise the top-level
     * description.
     */
    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getUrlPeriscope() { return urlPeriscope;
    }

    public void setUrlPeriscope(String urlPeriscope) { this.urlPeriscope = urlPeriscope;
    }

    public int getPermsPeriscope() { return permsPeriscope;
    }

    public void setPermsPeriscope(int permsPeriscope) { this.permsPeriscope = permsPeriscope;
    }

    public int getPermsFacebook() {
        return permsFacebook;
    }

    public void setPermsFacebook(int permsFacebook) {
        this.permsFacebook = permsFacebook;
    }

    public int getPermsNetwork() {
        return permsNetwork;
    }

    public void setPermsNetwork(int permsNetwork) {
        this.permsNetwork = permsNetwork;
    }

    public String getUrlYoutube() {
        return urlYoutube;
    }

    public void setUrlYoutube(String urlYoutube) {
        this.urlYoutube = urlYoutube;
    }

    public int getPermsYoutube() {
        return permsYoutube;
    }

    public void setPermsYoutube(int permsYoutube) {
        this.permsYoutube = permsYoutube;
    }

    /**
     * 1 only when access_type was 1 in the parsed JSON.
     */
    public int getPermsAccessCode() {
        return permsAccessCode;
    }

    public void setPermsAccessCode(int permsAccessCode) {
        this.permsAccessCode = permsAccessCode;
    }

    /**
     * null when the JSON had no access_code key, since the field has no initializer.
     */
    public String getAccessCode() { return accessCode; }

    public void setAccessCode(String accessCode) { this.accessCode = accessCode; }

    /**
     * No constructor fills contact_text, so it keeps its "" default.
     */
    public String getContact_text() {
        return contact_text;
    }

    public void setContact_text(String contact_text) {
        this.contact_text = contact_text;
    }

    public int getPermsAgendaRating() {
        return permsAgendaRating;
    }

    public void setPermsAgendaRating(int permsAgendaRating) {
        this.permsAgendaRating = permsAgendaRating;
    }

    public int getPermsNotis() {
        return permsNotis;
    }

    public void setPermsNotis(int permsNotis) {
        this.permsNotis = permsNotis;
    }

    public int getPermsCompanies() {
        return permsCompanies;
    }

    public void setPermsCompanies(int permsCompanies) {
        this.permsCompanies = permsCompanies;
    }

    public int getPermsDelegates() {
        return permsDelegates;
    }

    public void setPermsDelegates(int permsDelegates) {
        this.permsDelegates = permsDelegates;
    }

    public int getPermsHome() {
        return permsHome;
    }

    public void setPermsHome(int permsHome) {
        this.permsHome = permsHome;
    }

    public int getPermsBadge() {
        return permsBadge;
    }

    public void setPermsBadge(int permsBadge) {
        this.permsBadge = permsBadge;
    }

    public int getPermsScanner() {
        return permsScanner;
    }

    public void setPermsScanner(int permsScanner) {
        this.permsScanner = permsScanner;
    }

    /**
     * 1 only when access_type was 2 in the parsed JSON.
     */
    public int getJoin_mode() { return join_mode; }

    public void setJoin_mode(int join_mode) { this.join_mode = join_mode; }

    public int getPermsPolls() { return permsPolls; }

    public void setPermsPolls(int permsPolls) { this.permsPolls = permsPolls; }

    public int getPermsQA() { return permsQA; }

    public void setPermsQA(int permsQA) { this.permsQA = permsQA; }

    /**
     * Returns the encoded string; use mapPointArrayList to get MapPoint objects.
     */
    public String getMap_points() { return map_points; }

    public void setMap_points(String map_points) {
        this.map_points = map_points;
    }

    /**
     * Rebuilds MapPoint objects from the encoded map_points string, keeping their order. Only
     * index errors are caught, so a non-numeric coordinate raises NumberFormatException and a null
     * map_points raises NullPointerException to the caller.
     */
    public ArrayList<MapPoint> mapPointArrayList(){
        ArrayList<MapPoint> mapPoints = new ArrayList<>();
        try {
            // String.split drops trailing empty pieces, so the final @--@ does not add an empty
            // point. Example: "Al--lBl--l1.0l--l2.0@--@" yields one piece.
            String[] points = map_points.split("@--@");
            if(points.length > 0){
                for (String point: points) {
                    // Each piece needs at least four l--l fields. A piece with fewer throws at the
                    // index access below, which ends the whole loop rather than skipping that
                    // piece.
                    String[] oneMapPoint = point.split("l--l");
                    String name = oneMapPoint[0];
                    String address = oneMapPoint[1];
                    // Coordinates were stored as strings, so they are parsed here. Example: "40.1"
                    // becomes 40.1.
                    double lat = Double.parseDouble(oneMapPoint[2]);
                    double lng = Double.parseDouble(oneMapPoint[3]);
                    mapPoints.add(new MapPoint(name, address, lat, lng));
                }
            }
        }catch (ArrayIndexOutOfBoundsException ex){
        }

        // After an index error, the points added before the bad piece are returned. An empty
        // map_points string yields a single empty piece, which fails at index 1, so the list comes
        // back empty.
        return mapPoints;
    }

    public int getPermsMeeting() { return permsMeeting; }

    public void setPermsMeeting(int permsMeeting) { this.permsMeeting = permsMeeting; }

    public int getPermsMeetingSlots() { return permsMeetingSlots; }

    public void setPermsMeetingSlots(int permsMeetingSlots) { this.permsMeetingSlots = permsMeetingSlots; }

    /**
     * Always 1 after JSON parsing, since the constructor sets it explicitly.
     */
    public int getDynamic_join() { return dynamic_join; }

    public void setDynamic_join(int dynamic_join) {
        this.dynamic_join = dynamic_join;
    }

    /**
     * Never set by either constructor, so it is 0 unless assigned.
     */
    public int getExplore_map_hide() { return explore_map_hide; }

    public void setExplore_map_hide(int explore_map_hide) { this.explore_map_hide = explore_map_hide; }

    /**
     * The raw date_start string as received; getDateStartLocal gives the converted form.
     */
    public String getDateStart() {
        return dateStart;
    }

    public void setDateStart(String dateStart) {
        this.dateStart = dateStart;
    }

    /**
     * The raw date_end string, stored through setDataEnd by the JSON constructor.
     */
    public String getDataEnd() {
        return dataEnd;
    }

    public void setDataEnd(String dataEnd) {
        this.dataEnd = dataEnd;
    }

    /**
     * Passes the stored start string and the context to ParseLocalTime.changeDateToLocal and
     * returns its result; nothing is cached on the object.
     */
    public String getDateStartLocal(Context context) {
        return ParseLocalTime.changeDateToLocal(context, getDateStart());
    }

    /**
     * Same as getDateStartLocal, but for the end date held in dataEnd.
     */
    public String getDateEndLocal(Context context) {
        return ParseLocalTime.changeDateToLocal(context, getDataEnd());
    }

}
