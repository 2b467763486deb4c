/*
 * Persists the app's settings, flags, counters and cached texts in Android SharedPreferences
 * through static getter and setter pairs, each pair bound to one key string. Values go to one of
 * two stores: a global file named "HMPrefs", or an event-scoped file whose name appends the event
 * id that setIdEvent saved in the global file. Each event-scoped call reads that id first, so the
 * event id must be stored before event-scoped values are written or read. Getters return a fixed
 * default when a key is absent, and setters write with apply(). A few getters derive their result
 * from other keys or from static fields of activities: the color, networking and hub getters,
 * getTotalNoRead, and the getters behind the last-update and last-message keys.
 */
package com.norralix.brand2019.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norralix.brand2019.DynamicJoin.Join;
import com.norralix.brand2019.MapNorralixActivity;
import com.norralix.brand2019.SpeedMeetings.SPSession;
import com.norralix.brand2019.SplashScreenActivity;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * Holds no instance state: every member is static, and each call fetches the SharedPreferences
 * object again by name, so any code with a Context can use it. The store names and key strings are
 * the only link to data already saved on the device. Changing the text of a key constant makes
 * earlier values unreachable, and its getter then returns the default instead.
 */
public class PreferencesNorralix {

    /**
     * Opens the global store "HMPrefs" in private mode. Android returns the same SharedPreferences
     * instance for the same name within a process, so a value written with apply() through one
     * call is visible to a read through the next call at once, before the disk write finishes.
     */
    private static SharedPreferences getSettings(Context context) {
        return context.getSharedPreferences("HMPrefs", Context.MODE_PRIVATE);
    }

    /**
     * Reads the int under "state" from the global store, or 0 when nothing was saved. Like every
     * typed getter here, it throws ClassCastException if the same key was ever written with
     * another type, so each key must keep a single value type.
     */
    public static int getState(Context context) {
        final SharedPreferences settings = getSettings(context);
        return settings.getInt(PreferencesNorralix.KEY_STATE, 0);
    }

    /**
     * Takes the value before the Context, while many setters below take the Context first, so
     * check each signature when adding a call. apply() updates memory at once and writes to disk
     * in the background; it returns nothing, so a failed disk write is never reported to the
     * caller.
     */
    public static void setState(int state, Context context) {
        final SharedPreferences settings = getSettings(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(PreferencesNorralix.KEY_STATE, state);
        editor.apply();
    }

    /**
     * Declared after the methods that read it. Static initializers run when the class is
     * initialized, before any outside call to these static methods can execute, so the key is set
     * before first use.
     */
    private static String KEY_STATE = "state";

    //Event Type
    public static final String KEY_EVENT_TYPE = "key_event_type";

    /**
     * Returns the stored event type, or 0 when unset. This stored value is separate from the
     * static SplashScreenActivity.EVENT_TYPE that getHubEvent and getHubType consult, so writing
     * one never changes the other. Its key constant is public, so other classes can refer to the
     * key name directly.
     */
    public static int getEventType(Context context) {
        final SharedPreferences settings = getSettings(context);
        return settings.getInt(PreferencesNorralix.KEY_EVENT_TYPE, 0);
    }

    public static void setEventType(int type, Context context) {
        final SharedPreferences settings = getSettings(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(PreferencesNorralix.KEY_EVENT_TYPE, type);
        editor.apply();
    }

    //Auto ID
    private static String KEY_AUTO_ID = "auto_id";

    /**
     * Hands out increasing ids: it reads the stored counter, saves counter + 1, and returns the
     * value it read. On a fresh install the first call returns 0 and stores 1, and the next
     * returns 1 and stores 2. When the counter holds Integer.MAX_VALUE, the saved next value wraps
     * to Integer.MIN_VALUE by int overflow.
     */
    public static int getAutoID(Context context) {
        final SharedPreferences settings = getSettings(context);
        int id = settings.getInt(PreferencesNorralix.KEY_AUTO_ID, 0);
        setAutoID(id+1, context);
        return id;
    }

    /**
     * Also called by getAutoID to save the next id. Calling it directly resets the sequence: after
     * setAutoID(10), the next getAutoID returns 10.
     */
    public static void setAutoID(int id, Context context) {
        final SharedPreferences settings = getSettings(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(PreferencesNorralix.KEY_AUTO_ID, id);
        editor.apply();
    }

    //QR TEXT
    private static final String KEY_QR_TEXT	= "keyqrtext";

    /**
     * Returns the text under "keyqrtext", or an empty string when unset. This key is distinct from
     * the "qr" key used by getQR and setQR, so the two values never overwrite each other.
     */
    public static String getQRText(Context context)
    {
        final SharedPreferences settings = getSettings(context);
        return settings.getString(PreferencesNorralix.KEY_QR_TEXT, "");
    }

    public static void setQRText(Context context, String qr_text)
    {
        final SharedPreferences settings = getSettings(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(PreferencesNorralix.KEY_QR_TEXT, qr_text);
        editor.apply();
    }

    //TOKEN Pressenger
    private static String KEY_TOKEN_PRESSENGER = "token_pressenger";

    /**
     * Global store, so one value is shared by all events; an empty string means nothing was saved.
     */
    public static String getTokenPressenger(Context context) {
        final SharedPreferences settings = getSettings(context);

        return settings.getString(PreferencesNorralix.KEY_TOKEN_PRESSENGER, "");
    }

    public static void setTokenPressenger(Context context, String token)
    {
        final SharedPreferences settings = getSettings(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(PreferencesNorralix.KEY_TOKEN_PRESSENGER, token);
        editor.apply();
    }

    //Logo App
    private static String KEY_APP_LOGO = "app_logo";

    /**
     * Returns the stored logo text from the global store, or an empty string when unset; getMeLogo
     * keeps a separate value under its own key.
     */
    public static String getAppLogo(Context context) {
        final SharedPreferences settings = getSettings(context);

        return settings.getString(PreferencesNorralix.KEY_APP_LOGO, "");
    }

    public static void setAppLogo(Context context, String logo)
    {
        final SharedPreferences settings = getSettings(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(PreferencesNorralix.KEY_APP_LOGO, logo);
        editor.apply();
    }

    //Logo ME
    private static String KEY_ME_LOGO = "me_logo";

    public static String getMeLogo(Context context) {
        final SharedPreferences settings = getSettings(context);

        return settings.getString(PreferencesNorralix.KEY_ME_LOGO, "");
    }

    public static void setMeLogo(Context context, String logo)
    {
        final SharedPreferences settings = getSettings(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(PreferencesNorralix.KEY_ME_LOGO, logo);
        editor.apply();
    }

    //Force Update ME
    private static String KEY_ME_FORCE_UPDATE = "me_force_update";

    /**
     * The flag is kept as a String rather than a boolean, so callers compare text; an empty string
     * comes back when it was never set.
     */
    public static String getMeForceUpdate(Context context) {
        final SharedPreferences settings = getSettings(context);

        return settings.getString(PreferencesNorralix.KEY_ME_FORCE_UPDATE, "");
    }

    public static void setMeForceUpdate(Context context, String force_update)
    {
        final SharedPreferences settings = getSettings(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(PreferencesNorralix.KEY_ME_FORCE_UPDATE, force_update);
        editor.apply();
    }

    //QR
    private static String KEY_QR = "qr";

    /**
     * Returns the text under "qr" from the global store, empty when unset; see getQRText for the
     * separate "keyqrtext" value.
     */
    public static String getQR(Context context) {
        final SharedPreferences settings = getSettings(context);

        return settings.getString(PreferencesNorralix.KEY_QR, "");
    }

    public static void setQR(Context context, String qr)
    {
        final SharedPreferences settings = getSettings(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(PreferencesNorralix.KEY_QR, qr);
        editor.apply();
    }

    // ID Event
    private static String KEY_ID_EVENT = "id_event";

    /**
     * Returns the current event id from the global store, or 0 when unset. This id selects the
     * file used by getSettingsEvent and is embedded in the last-update and last-message keys.
     * Changing it switches which saved event data every event-scoped getter sees, while the
     * previous event's values stay untouched in their own file.
     */
    public static int getIdEvent(Context context)
    {
        final SharedPreferences settings = getSettings(context);
        return settings.getInt(PreferencesNorralix.KEY_ID_EVENT, 0);
    }

    /**
     * Must run before any event-scoped value for the new event is saved, because each event-scoped
     * setter reads this id at the moment it writes.
     */
    public static void setIdEvent(int idEvent, Context context)
    {
        final SharedPreferences settings = getSettings(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(PreferencesNorralix.KEY_ID_EVENT, idEvent);
        editor.apply();
    }

    // App Color
    private static String KEY_APP_COLOR = "app_color";

    /**
     * Returns the raw stored color text, or null when none was saved, unlike most string getters
     * here, which default to an empty string. getColor reads the same key and turns the text into
     * a color int.
     */
    public static String getColorString(Context context) {
        final SharedPreferences settings = getSettings(context);
        return settings.getString(PreferencesNorralix.KEY_APP_COLOR, null);
    }

    /**
     * Builds "#" plus the stored text and parses it with Color.parseColor, which takes #RRGGBB or
     * #AARRGGBB. A stored "ff0000" becomes "#ff0000" and parses. With nothing stored, the text
     * becomes "#null", parseColor throws IllegalArgumentException, and the catch keeps the
     * fallback. A value saved with its own '#' gives "##ff0000", which also fails, so setAppColor
     * must receive the hex digits without '#'.
     */
    public static int getColor(Context context) {
        // Parsed before the try, so any failure inside the try still leaves a valid color to
        // return.
        int color = Color.parseColor("#0019ec");
        try{
            SharedPreferences settings = getSettings(context);
            String colorApp = "#";
            colorApp += settings.getString(PreferencesNorralix.KEY_APP_COLOR, null);
            color = Color.parseColor(colorApp);
        } catch (Exception e){
            // Si no se configura color lo mostramos azul
        }

        return color;
    }

    /**
     * Stores the text unchanged, with no check here; an invalid value shows up only later, as
     * getColor returning its fallback.
     */
    public static void setAppColor(String color, Context context)
    {
        final SharedPreferences settings = getSettings(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(PreferencesNorralix.KEY_APP_COLOR, color);
        editor.apply();
    }

    // Me Color
    private static String KEY_ME_COLOR = "me_color";

    /**
     * Same contract as setAppColor: pass the hex digits without '#', because getMeColor adds one
     * before parsing.
     */
    public static void setMeColor(String color, Context context)
    {
        final SharedPreferences settings = getSettings(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(PreferencesNorralix.KEY_ME_COLOR, color);
        editor.apply();
    }

    /**
     * Parses "#" plus the value under "me_color" exactly as getColor does, with the same fallback
     * for a missing or unparsable value. This key has no getter for the raw string.
     */
    public static int getMeColor(Context context) {
        int color = Color.parseColor("#0019ec");
        try{
            SharedPreferences settings = getSettings(context);
            String colorApp = "#";
            colorApp += settings.getString(PreferencesNorralix.KEY_ME_COLOR, null);
            color = Color.parseColor(colorApp);
        } catch (Exception e){
            // Si no se configura color lo mostramos azul
        }

        return color;
    }

    // Access Code
    private static String KEY_ACCESS_CODE = "access_code";

    /**
     * Marks one id as granted by writing true under the id followed by "access_code"; id 12 gives
     * "12access_code". Only true is ever written and no method here removes the key, so once set
     * the flag stays for as long as the stored data exists.
     */
    public static void setAccessCode(int id, Context context)
    {
        final SharedPreferences settings = getSettings(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(id+PreferencesNorralix.KEY_ACCESS_CODE, true);
        editor.apply();
    }

    /**
     * Builds the same key as setAccessCode and returns false for any id never marked. Ids become
     * plain decimal text, so a negative id such as -3 gives "-3access_code" and stays distinct
     * from 3.
     */
    public static boolean getAccessCode(int id, Context context) {
        final SharedPreferences settings = getSettings(context);
        return settings.getBoolean(id+PreferencesNorralix.KEY_ACCESS_CODE, false);
    }

    //First Time
    private static String KEY_FIRST_TIME = "first_time";

    /**
     * An int rather than a boolean, default 0; the meaning of each number is left to the callers.
     * It is separate from the counterpart read by getFirstTimeNotis.
     */
    public static int getFirstTime(Context context)
    {
        final SharedPreferences settings = getSettings(context);
        return settings.getInt(PreferencesNorralix.KEY_FIRST_TIME, 0);
    }

    /**
     * Writes to the global store, so the value is shared by all events on the device.
     */
    public static void setFirstTime(int firstTime, Context context)
    {
        final SharedPreferences settings = getSettings(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(PreferencesNorralix.KEY_FIRST_TIME, firstTime);
        editor.apply();
    }

    //Multi evento Title
    private static String KEY_EVENT = "multi_event";

    /**
     * Stored under "multi_event", which differs from the constant name KEY_EVENT; look for that
     * string when inspecting the preferences file.
     */
    public static String getTitleEvent(Context context) {
        final SharedPreferences settings = getSettings(context);

        return settings.getString(PreferencesNorralix.KEY_EVENT, "");
    }

    public static void setTitleEvent(Context context, String title)
    {
        final SharedPreferences settings = getSettings(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(PreferencesNorralix.KEY_EVENT, title);
        editor.apply();
    }

    //Home Activated
    private static String KEY_HOME_ACTIVATED = "home_activated";

    /**
     * Defaults to 0, unlike getNetworkingActivated, whose default is 1, so an unset home flag and
     * an unset networking flag read differently.
     */
    public static int getHomeActivated(Context context)
    {
        final SharedPreferences settings = getSettings(context);
        return settings.getInt(PreferencesNorralix.KEY_HOME_ACTIVATED, 0);
    }

    public static void setHomeActivated(Context context, int activated)
    {
        final SharedPreferences settings = getSettings(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(PreferencesNorralix.KEY_HOME_ACTIVATED, activated);
        editor.apply();
    }

    //Networking Activated
    private static String KEY_NETWORKING_ACTIVATED = "networking_activated";

    /**
     * Returns 1 whenever the networking-exists flag is false, whatever setNetworkingActivated
     * saved. Only after setNetworkingExists(true) does it read the stored value, whose default is
     * also 1. So 0 comes back only when the exists flag is true and 0 was saved explicitly.
     */
    public static int getNetworkingActivated(Context context)
    {
        if(!getNetworkingExists(context)){
            return 1;
        } else {
            final SharedPreferences settings = getSettings(context);
            return settings.getInt(PreferencesNorralix.KEY_NETWORKING_ACTIVATED, 1);
        }
    }

    /**
     * A value written here has no effect on getNetworkingActivated until the exists flag is true;
     * it is kept for later.
     */
    public static void setNetworkingActivated(Context context, int activated)
    {
        final SharedPreferences settings = getSettings(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(PreferencesNorralix.KEY_NETWORKING_ACTIVATED, activated);
        editor.apply();
    }

    //Networking Module
    private static String KEY_NETWORKING_MODULE = "networking_module";

    /**
     * Returns true while the exists flag is false. Once that flag is true, it reads the stored
     * module flag, whose default is false. The result therefore drops from true to false if
     * setNetworkingExists(true) runs before any setNetworkingModule call; writing the module flag
     * before the exists flag avoids that change.
     */
    public static boolean getNetworkingModule(Context context)
    {
        if(!getNetworkingExists(context)){
            return true;
        } else {
            final SharedPreferences settings = getSettings(context);
            return settings.getBoolean(PreferencesNorralix.KEY_NETWORKING_MODULE, false);
        }
    }

    public static void setNetworkingModule(Context context, boolean activated)
    {
        final SharedPreferences settings = getSettings(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(PreferencesNorralix.KEY_NETWORKING_MODULE, activated);
        editor.apply();
    }

    //Networking Exists
    private static String KEY_NETWORKING_EXISTS = "networking_exists";

    /**
     * Defaults to false, and this one flag decides whether getNetworkingActivated and
     * getNetworkingModule read their stored values or return their fixed results.
     */
    public static boolean getNetworkingExists(Context context)
    {
        final SharedPreferences settings = getSettings(context);
        return settings.getBoolean(PreferencesNorralix.KEY_NETWORKING_EXISTS, false);
    }

    public static void setNetworkingExists(Context context, boolean exists)
    {
        final SharedPreferences settings = getSettings(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(PreferencesNorralix.KEY_NETWORKING_EXISTS, exists);
        editor.apply();
    }


    //////////////////// FOR EVENT ///////////////////////////////////////////////////

    private static SharedPreferences getSettingsEvent(Context context) {
        // Names the file "HMPrefs" followed by the event id: event 7 gives "HMPrefs7", and with no
        // id saved the name is "HMPrefs0". The id is read from the global store on every call, so
        // a value written before setIdEvent lands in the previous or default event's file.
        return context.getSharedPreferences("HMPrefs"+ PreferencesNorralix.getIdEvent(context), Context.MODE_PRIVATE);
    }


    // Token
    private static String KEY_TOKEN = "token";

    /**
     * Although it sits below the event-scoped helper, this getter and the token and profile
     * getters after it use the global store. Their values are shared by all events and remain when
     * the event id changes.
     */
    public static String getToken(Context context) {
        final SharedPreferences settings = getSettings(context);

        return settings.getString(PreferencesNorralix.KEY_TOKEN, "");
    }

    public static void setToken(Context context, String token)
    {
        final SharedPreferences settings = getSettings(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(PreferencesNorralix.KEY_TOKEN, token);
        editor.apply();
    }

    //Linkedin Name
    private static String KEY_NAME_LINKEDIN = "key_name_linkedin";

    /**
     * Returns an empty string when unset; the name, last name, image and email getters that follow
     * share this global-store pattern, each under its own key.
     */
    public static String getNameLinkedin(Context context) {
        final SharedPreferences settings = getSettings(context);

        return settings.getString(PreferencesNorralix.KEY_NAME_LINKEDIN, "");
    }

    public static void setNameLinkedin(Context context, String name)
    {
        final SharedPreferences settings = getSettings(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(PreferencesNorralix.KEY_NAME_LINKEDIN, name);
        editor.apply();
    }

    //Linkedin Last Name
    private static String KEY_LAST_NAME_LINKEDIN = "key_last_name_linkedin";

    public static String getLastNameLinkedin(Context context) {
        final SharedPreferences settings = getSettings(context);

        return settings.getString(PreferencesNorralix.KEY_LAST_NAME_LINKEDIN, "");
    }

    public static void setLastNameLinkedin(Context context, String lastName)
    {
        final SharedPreferences settings = getSettings(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(PreferencesNorralix.KEY_LAST_NAME_LINKEDIN, lastName);
        editor.apply();
    }

    //Linkedin Image
    private static String KEY_IMAGE_LINKEDIN = "key_image_linkedin";

    public static String getImageLinkedin(Context context) {
        final SharedPreferences settings = getSettings(context);

        return settings.getString(PreferencesNorralix.KEY_IMAGE_LINKEDIN, "");
    }

    public static void setImageLinkedin(Context context, String image)
    {
        final SharedPreferences settings = getSettings(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(PreferencesNorralix.KEY_IMAGE_LINKEDIN, image);
        editor.apply();
    }

    //Linkedin Email
    private static String KEY_EMAIL_LINKEDIN = "key_email_linkedin";

    public static String getEmailLinkedin(Context context) {
        final SharedPreferences settings = getSettings(context);

        return settings.getString(PreferencesNorralix.KEY_EMAIL_LINKEDIN, "");
    }

    public static void setEmailLinkedin(Context context, String email)
    {
        final SharedPreferences settings = getSettings(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(PreferencesNorralix.KEY_EMAIL_LINKEDIN, email);
        editor.apply();
    }

    // Token Activate
    private static String KEY_TOKEN_ACTIVATE = "token_activate";

    /**
     * Global store, empty default; kept under its own key, apart from the values read by getToken
     * and getTokenPressenger.
     */
    public static String getTokenActivate(Context context) {
        final SharedPreferences settings = getSettings(context);

        return settings.getString(PreferencesNorralix.KEY_TOKEN_ACTIVATE, "");
    }

    public static void setTokenActivate(Context context, String token)
    {
        final SharedPreferences settings = getSettings(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(PreferencesNorralix.KEY_TOKEN_ACTIVATE, token);
        editor.apply();
    }

    // Notis no read
    private static String NOTIS_NO_READ = "notis_no_read";

    /**
     * This counter and the other plain no-read counters after it live in the event-scoped file, so
     * each event keeps its own count, and all of them start at 0 for an event id with no saved
     * data.
     */
    public static int getNotisNoRead(Context context) {
        final SharedPreferences settings = getSettingsEvent(context);
        return settings.getInt(PreferencesNorralix.NOTIS_NO_READ, 0);
    }

    /**
     * Overwrites the count rather than adding to it; a caller that wants to increment must read
     * the count, add to it, and write the sum back.
     */
    public static void setNotisNoRead(Context context, int count)
    {
        final SharedPreferences settings = getSettingsEvent(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(PreferencesNorralix.NOTIS_NO_READ, count);
        editor.apply();
    }

    // Messages no read
    private static String MESSAGES_NO_READ = "messages_no_read";

    public static int getMessagesNoRead(Context context) {
        final SharedPreferences settings = getSettingsEvent(context);
        return settings.getInt(PreferencesNorralix.MESSAGES_NO_READ, 0);
    }

    public static void setMessagesNoRead(Context context, int count)
    {
        final SharedPreferences settings = getSettingsEvent(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(PreferencesNorralix.MESSAGES_NO_READ, count);
        editor.apply();
    }

    // Board no read
    private static String BOARD_NO_READ = "board_no_read";

    public static int getBoardsNoRead(Context context) {
        final SharedPreferences settings = getSettingsEvent(context);
        return settings.getInt(PreferencesNorralix.BOARD_NO_READ, 0);
    }

    public static void setBoardsNoRead(Context context, int count)
    {
        final SharedPreferences settings = getSettingsEvent(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(PreferencesNorralix.BOARD_NO_READ, count);
        editor.apply();
    }

    // Meetings no read
    private static String MEETINGS_NO_READ = "meetings_no_read";

    public static int getMeetingsNoRead(Context context) {
        final SharedPreferences settings = getSettingsEvent(context);
        return settings.getInt(PreferencesNorralix.MEETINGS_NO_READ, 0);
    }

    public static void setMeetingsNoRead(Context context, int count)
    {
        final SharedPreferences settings = getSettingsEvent(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(PreferencesNorralix.MEETINGS_NO_READ, count);
        editor.apply();
    }

    //New attendees count
    private static String ATTENDEES_NEW_COUNT = "attendees_new_count";

    /**
     * Unlike the nearby no-read counters, this count uses the global store, so it is shared by all
     * events and does not reset when the event id changes.
     */
    public static int getNewAtteCount(Context context)
    {
        final SharedPreferences settings = getSettings(context);
        return settings.getInt(PreferencesNorralix.ATTENDEES_NEW_COUNT, 0);
    }

    public static void setNewAtteCount(int count, Context context)
    {
        final SharedPreferences settings = getSettings(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(PreferencesNorralix.ATTENDEES_NEW_COUNT, count);
        editor.apply();
    }

    // MIGAS /////////
    public static int getTotalNoRead(Context context)
    {
        // Adds the five "Miga" counters to the per-session counts, all as int, so a very large
        // total would wrap by overflow. Example: notis 2, boards 1, meetings 0, messages 3, new
        // attendees 1, and two sessions each with feedback 1 and manage 2 give 2 + 1 + 0 + 3 + 1 +
        // 2 + 4 = 13.
        int counter_meetings_pending = 0;
        int counter_meetings_schedule = 0;

        // Iterates a static list owned by MapNorralixActivity. It must be non-null when this runs,
        // or the for-each throws NullPointerException. Each session adds its feedback and manage
        // counts to the total.
        for(SPSession session : MapNorralixActivity.meeting_sessions_notis){
            counter_meetings_pending = counter_meetings_pending + session.getNotisFeedback();
            counter_meetings_schedule = counter_meetings_schedule + session.getNotisManage();
        }

        // Four of these counters come from the event-scoped file and the new-attendee one from the
        // global store, so the total mixes per-event and shared values.
        return getNotisNoReadMiga(context)+getBoardsNoReadMiga(context)+
                getMeetingsNoReadMiga(context)+getMessagesNoReadMiga(context)+getNewAtteCountMiga(context)+
                counter_meetings_pending+counter_meetings_schedule;
    }

    /**
     * The "Miga" counters are separate keys from the plain no-read counters above, and only the
     * Miga ones feed getTotalNoRead, so updating one family leaves the other unchanged.
     */
    private static String NOTIS_NO_READ_MIGA = "notis_no_read_miga";

    public static int getNotisNoReadMiga(Context context) {
        final SharedPreferences settings = getSettingsEvent(context);
        return settings.getInt(PreferencesNorralix.NOTIS_NO_READ_MIGA, 0);
    }

    public static void setNotisNoReadMiga(Context context, int count)
    {
        final SharedPreferences settings = getSettingsEvent(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(PreferencesNorralix.NOTIS_NO_READ_MIGA, count);
        editor.apply();
    }

    // Messages no read
    private static String MESSAGES_NO_READ_MIGA = "messages_no_read_miga";

    public static int getMessagesNoReadMiga(Context context) {
        final SharedPreferences settings = getSettingsEvent(context);
        return settings.getInt(PreferencesNorralix.MESSAGES_NO_READ_MIGA, 0);
    }

    public static void setMessagesNoReadMiga(Context context, int count)
    {
        final SharedPreferences settings = getSettingsEvent(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(PreferencesNorralix.MESSAGES_NO_READ_MIGA, count);
        editor.apply();
    }

    // Board no read
    private static String BOARD_NO_READ_MIGA = "board_no_read_miga";

    public static int getBoardsNoReadMiga(Context context) {
        final SharedPreferences settings = getSettingsEvent(context);
        return settings.getInt(PreferencesNorralix.BOARD_NO_READ_MIGA, 0);
    }

    public static void setBoardsNoReadMiga(Context context, int count)
    {
        final SharedPreferences settings = getSettingsEvent(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(PreferencesNorralix.BOARD_NO_READ_MIGA, count);
        editor.apply();
    }

    // Meetings no read
    private static String MEETINGS_NO_READ_MIGA = "meetings_no_read_miga";

    public static int getMeetingsNoReadMiga(Context context) {
        final SharedPreferences settings = getSettingsEvent(context);
        return settings.getInt(PreferencesNorralix.MEETINGS_NO_READ_MIGA, 0);
    }

    public static void setMeetingsNoReadMiga(Context context, int count)
    {
        final SharedPreferences settings = getSettingsEvent(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(PreferencesNorralix.MEETINGS_NO_READ_MIGA, count);
        editor.apply();
    }

    //New attendees count
    private static String ATTENDEES_NEW_COUNT_MIGA = "attendees_new_count_miga";

    /**
     * Uses the global store, like getNewAtteCount, while the other Miga counters are event-scoped.
     */
    public static int getNewAtteCountMiga(Context context)
    {
        final SharedPreferences settings = getSettings(context);
        return settings.getInt(PreferencesNorralix.ATTENDEES_NEW_COUNT_MIGA, 0);
    }

    public static void setNewAtteCountMiga(int count, Context context)
    {
        final SharedPreferences settings = getSettings(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(PreferencesNorralix.ATTENDEES_NEW_COUNT_MIGA, count);
        editor.apply();
    }

    // ID
    private static String KEY_ID = "id";

    /**
     * Returns the user id as text, or "0" when unset. setId takes an int and stores its decimal
     * form, so an unset id and an id of 0 read the same. The key holds a String, so reading it
     * with getInt would throw ClassCastException.
     */
    public static String getId(Context context) {
        final SharedPreferences settings = getSettings(context);

        return settings.getString(PreferencesNorralix.KEY_ID, "0");
    }

    /**
     * Converts the int with String.valueOf before storing, which keeps the key's value type a
     * String, as getId expects.
     */
    public static void setId(int id, Context context)
    {
        final SharedPreferences settings = getSettings(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(PreferencesNorralix.KEY_ID, String.valueOf(id));
        editor.apply();
    }

    // User Events Done
    private static String KEY_USER_EVENTS_LOADED = "get_user_events";

    /**
     * Defaults to false and is kept in the global store, so it does not reset when the event id
     * changes.
     */
    public static boolean getUserEventsLoaded(Context context)
    {
        final SharedPreferences settings = getSettings(context);
        return settings.getBoolean(PreferencesNorralix.KEY_USER_EVENTS_LOADED, false);
    }

    public static void setUserEventsLoaded(Context context, boolean load)
    {
        final SharedPreferences settings = getSettings(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(PreferencesNorralix.KEY_USER_EVENTS_LOADED, load);
        editor.apply();
    }

    //Message
    private static String KEY_MESSAGE = "message";

    public static String getMessage(Context context) {
        final SharedPreferences settings = getSettings(context);

        return settings.getString(PreferencesNorralix.KEY_MESSAGE, "");
    }

    public static void setMessage(String message, Context context)
    {
        final SharedPreferences settings = getSettings(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(PreferencesNorralix.KEY_MESSAGE, message);
        editor.apply();
    }

    //Board
    private static String KEY_BOARD = "board";

    /**
     * These four string values (board, noti, meet and 1to1) use the global store with an empty
     * default, so each holds a single value shared by all events.
     */
    public static String getBoard(Context context) {
        final SharedPreferences settings = getSettings(context);

        return settings.getString(PreferencesNorralix.KEY_BOARD, "");
    }

    public static void setBoard(String message, Context context)
    {
        final SharedPreferences settings = getSettings(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(PreferencesNorralix.KEY_BOARD, message);
        editor.apply();
    }

    //Noti
    private static String KEY_NOTI = "noti";

    public static String getNoti(Context context) {
        final SharedPreferences settings = getSettings(context);

        return settings.getString(PreferencesNorralix.KEY_NOTI, "");
    }

    public static void setNoti(String message, Context context)
    {
        final SharedPreferences settings = getSettings(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(PreferencesNorralix.KEY_NOTI, message);
        editor.apply();
    }

    //Meet
    private static String KEY_MEET = "meet";

    public static String getMeet(Context context) {
        final SharedPreferences settings = getSettings(context);

        return settings.getString(PreferencesNorralix.KEY_MEET, "");
    }

    public static void setMeet(String message, Context context)
    {
        final SharedPreferences settings = getSettings(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(PreferencesNorralix.KEY_MEET, message);
        editor.apply();
    }

    //1to1
    private static String KEY_1TO1 = "1to1";

    public static String get1to1(Context context) {
        final SharedPreferences settings = getSettings(context);

        return settings.getString(PreferencesNorralix.KEY_1TO1, "");
    }

    public static void set1to1(String message, Context context)
    {
        final SharedPreferences settings = getSettings(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(PreferencesNorralix.KEY_1TO1, message);
        editor.apply();
    }

    // Meets Slots Pending
    private static String MEETS_SLOTS_PENDING = "meetings";

    /**
     * Stored under "meetings" in the event file. The key text differs from the constant name and
     * is a separate key from "meetings_no_read" and "meetings_no_read_miga".
     */
    public static int getMeetsSlotsPending(Context context) {
        final SharedPreferences settings = getSettingsEvent(context);
        return settings.getInt(PreferencesNorralix.MEETS_SLOTS_PENDING, 0);
    }

    public static void setMeetsSlotsPending(Context context, int total) {
        final SharedPreferences settings = getSettingsEvent(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(PreferencesNorralix.MEETS_SLOTS_PENDING, total);
        editor.apply();
    }

    // Meets Max Slots
    private static String MAX_SLOTS = "slots";

    /**
     * Stored under "slots" in the event file, 0 when unset, so a newly selected event reads 0
     * until its value is saved.
     */
    public static int getMaxSlots(Context context) {
        final SharedPreferences settings = getSettingsEvent(context);
        return settings.getInt(PreferencesNorralix.MAX_SLOTS, 0);
    }

    public static void setMaxSlots(int slots, Context context)
    {
        final SharedPreferences settings = getSettingsEvent(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(PreferencesNorralix.MAX_SLOTS, slots);
        editor.apply();
    }

    // Perms Notes
    private static String KEY_PERMS_NOTES = "perms_notes";

    /**
     * The permission flags from here through the meeting-slots flag default to false and are
     * stored per event, so a newly selected event has all of these flags off until they are saved
     * for it.
     */
    public static boolean getPermsNotes(Context context) {
        final SharedPreferences settings = getSettingsEvent(context);
        return settings.getBoolean(PreferencesNorralix.KEY_PERMS_NOTES, false);
    }

    public static void setPermsNotes(boolean perms, Context context)
    {
        final SharedPreferences settings = getSettingsEvent(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(PreferencesNorralix.KEY_PERMS_NOTES, perms);
        editor.apply();
    }

    // Perms Favs
    private static String KEY_PERMS_FAVS = "perms_favs";

    public static boolean getPermsFavs(Context context) {
        final SharedPreferences settings = getSettingsEvent(context);
        return settings.getBoolean(PreferencesNorralix.KEY_PERMS_FAVS, false);
    }

    public static void setPermsFavs(boolean perms, Context context)
    {
        final SharedPreferences settings = getSettingsEvent(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(PreferencesNorralix.KEY_PERMS_FAVS, perms);
        editor.apply();
    }

    // Perms Messages
    private static String KEY_PERMS_MESSAGES = "perms_messages";

    public static boolean getPermsMessages(Context context) {
        final SharedPreferences settings = getSettingsEvent(context);
        return settings.getBoolean(PreferencesNorralix.KEY_PERMS_MESSAGES, false);
    }

    public static void setPermsMessages(boolean perms, Context context)
    {
        final SharedPreferences settings = getSettingsEvent(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(PreferencesNorralix.KEY_PERMS_MESSAGES, perms);
        editor.apply();
    }


    // Perms Notis
    private static String KEY_PERMS_NOTIS = "perms_notis";

    public static boolean getPermsNotis(Context context) {
        final SharedPreferences settings = getSettingsEvent(context);
        return settings.getBoolean(PreferencesNorralix.KEY_PERMS_NOTIS, false);
    }

    public static void setPermsNotis(boolean perms, Context context)
    {
        final SharedPreferences settings = getSettingsEvent(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(PreferencesNorralix.KEY_PERMS_NOTIS, perms);
        editor.apply();
    }

    // Perms Board
    private static String KEY_PERMS_BOARDS = "perms_boards";

    public static boolean getPermsBoards(Context context) {
        final SharedPreferences settings = getSettingsEvent(context);
        return settings.getBoolean(PreferencesNorralix.KEY_PERMS_BOARDS, false);
    }

    public static void setPermsBoards(boolean perms, Context context)
    {
        final SharedPreferences settings = getSettingsEvent(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(PreferencesNorralix.KEY_PERMS_BOARDS, perms);
        editor.apply();
    }

    // Perms Meetings
    private static String KEY_PERMS_MEETINGS = "perms_meetings";

    public static boolean getPermsMeetings(Context context) {
        final SharedPreferences settings = getSettingsEvent(context);
        return settings.getBoolean(PreferencesNorralix.KEY_PERMS_MEETINGS, false);
    }

    public static void setPermsMeetings(boolean perms, Context context)
    {
        final SharedPreferences settings = getSettingsEvent(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(PreferencesNorralix.KEY_PERMS_MEETINGS, perms);
        editor.apply();
    }

    // Perms meetings1to1
    private static String KEY_PERMS_MEETINGS1TO1 = "perms_meetings1to1";

    public static boolean getPermsMeetings1to1(Context context) {
        final SharedPreferences settings = getSettingsEvent(context);
        return settings.getBoolean(PreferencesNorralix.KEY_PERMS_MEETINGS1TO1, false);
    }

    public static void setPermsMeetings1to1(boolean perms, Context context)
    {
        final SharedPreferences settings = getSettingsEvent(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(PreferencesNorralix.KEY_PERMS_MEETINGS1TO1, perms);
        editor.apply();
    }

    // Perms meeting_slots
    private static String KEY_PERMS_MEETING_SLOTS = "perms_meeting_slots";

    public static boolean getPermsMeetingSlots(Context context) {
        final SharedPreferences settings = getSettingsEvent(context);
        return settings.getBoolean(PreferencesNorralix.KEY_PERMS_MEETING_SLOTS, false);
    }

    public static void setPermsMeetingSlots(boolean perms, Context context)
    {
        final SharedPreferences settings = getSettingsEvent(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(PreferencesNorralix.KEY_PERMS_MEETING_SLOTS, perms);
        editor.apply();
    }

    // Perms Social Network
    private static String KEY_PERMS_SOCIAL_NETWORKS = "perms_social_networks";

    /**
     * Unlike the other permission flags, this one uses the global store, so its value carries over
     * when the event id changes.
     */
    public static boolean getPermsSocialNetworks(Context context) {
        final SharedPreferences settings = getSettings(context);
        return settings.getBoolean(PreferencesNorralix.KEY_PERMS_SOCIAL_NETWORKS, false);
    }

    public static void setPermsSocialNetworks(boolean perms, Context context)
    {
        final SharedPreferences settings = getSettings(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(PreferencesNorralix.KEY_PERMS_SOCIAL_NETWORKS, perms);
        editor.apply();
    }

    // Num Attendees
    private static String KEY_NUM_ATT = "num_att";

    /**
     * Global store, 0 when unset; it is a different key from the new-attendee counts above.
     */
    public static int getNumAttendee(Context context) {
        final SharedPreferences settings = getSettings(context);
        return settings.getInt(PreferencesNorralix.KEY_NUM_ATT, 0);
    }

    public static void setNumAttendee(int num, Context context)
    {
        final SharedPreferences settings = getSettings(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(PreferencesNorralix.KEY_NUM_ATT, num);
        editor.apply();
    }

    // Dynamic Fields
    private static String KEY_DYNAMIC_FIELDS = "dynamic_fields";

    /**
     * Serializes the list to JSON with Gson and stores the text in the event file. A null list is
     * written as the text "null", which getDynamicFields reads back as null.
     */
    public static void setDynamicFields(ArrayList<Join> joins, Context context) {
        Gson gson = new Gson();
        String json = gson.toJson(joins);

        final SharedPreferences settings = getSettingsEvent(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(PreferencesNorralix.KEY_DYNAMIC_FIELDS, json);
        editor.apply();
    }

    /**
     * Parses the stored JSON back into a list. With nothing stored, the default empty string makes
     * Gson return null, so callers must handle a null list. Malformed text makes Gson throw
     * JsonSyntaxException.
     */
    public static ArrayList<Join> getDynamicFields(Context context) {
        final SharedPreferences settings = getSettingsEvent(context);
        String json = settings.getString(PreferencesNorralix.KEY_DYNAMIC_FIELDS, "");

        Gson gson = new Gson();
        // The anonymous TypeToken subclass keeps the generic element type at runtime, so Gson
        // builds Join objects instead of generic maps.
        Type type = new TypeToken<ArrayList<Join>>(){}.getType();
        ArrayList<Join> joins = gson.fromJson(json, type);

        return joins;
    }

    // Last Updates
    private static String getKeyAttendeeLastUpdate(Context context) {
        // Embeds both the event id and the user id: event 7 and user "42" give
        // "attendee_last_update_350_7_42". Each user therefore keeps a separate timestamp per
        // event, even though the value sits in the global store. With neither id saved, the key
        // ends in "_0_0".
        return "attendee_last_update_350_"+ getIdEvent(context)+"_"+getId(context);
    }

    private static String getKeySpeakerLastUpdate(Context context) {
        // Embeds only the event id, as in "speaker_last_update_350_7", so the speaker timestamp is
        // shared by every user of that event on the device.
        return "speaker_last_update_350_"+ getIdEvent(context);
    }

    /**
     * Rebuilds the key on every call, so after setIdEvent with a new id it reads that event's
     * value, or an empty string when none was saved.
     */
    public static String getSpeakerLastUpdate(Context context) {
        final SharedPreferences settings = getSettings(context);
        return settings.getString(getKeySpeakerLastUpdate(context), "");
    }

    public static void setSpeakerLastUpdate(Context context, String date) {
        final SharedPreferences settings = getSettings(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(getKeySpeakerLastUpdate(context), date);
        editor.apply();
    }

    /**
     * The key depends on both ids at call time, so the date is read under whatever event and user
     * are current.
     */
    public static String getAttendeeLastUpdate(Context context) {
        final SharedPreferences settings = getSettings(context);
        return settings.getString(getKeyAttendeeLastUpdate(context), "");
    }

    /**
     * Set the event id and the user id before saving; otherwise the date is filed under the
     * previous pair and later reads with the new pair return an empty string.
     */
    public static void setAttendeeLastUpdate(Context context, String date) {
        final SharedPreferences settings = getSettings(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(getKeyAttendeeLastUpdate(context), date);
        editor.apply();
    }

    // Salas
    private static final String KEY_SALAID = "keysalaid";
    /**
     * The id key just above and this name key are written together only by registerSala.
     */
    private static final String KEY_SALANAME = "keysalaname";

    /**
     * Writes the id and the name in one editor and one apply(), so the pair is replaced together;
     * the two getters still default separately, to 0 and to an empty string.
     */
    public static void registerSala(int idSala, String nomSala, Context mContext) {

        final SharedPreferences preferences = getSettings(mContext);

        SharedPreferences.Editor edit = preferences.edit();

        edit.putInt(KEY_SALAID, idSala);
        edit.putString(KEY_SALANAME, nomSala);

        edit.apply();
    }

    public static int getSalaId(Context mContext){
        final SharedPreferences settings = getSettings(mContext);

        return settings.getInt(KEY_SALAID, 0);
    }

    public static String getSalaName(Context mContext){
        final SharedPreferences settings = getSettings(mContext);

        return settings.getString(KEY_SALANAME, "");
    }

    //Last ID Noti Readed
    private static String LAST_ID_READED = "last_id_readed";

    /**
     * Global store, 0 when unset, so the last read id is shared by all events on the device.
     */
    public static int getLastIDReaded(Context context)
    {
        final SharedPreferences settings = getSettings(context);
        return settings.getInt(PreferencesNorralix.LAST_ID_READED, 0);
    }

    public static void setLastIDReaded(int value, Context context)
    {
        final SharedPreferences settings = getSettings(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(PreferencesNorralix.LAST_ID_READED, value);
        editor.apply();
    }

    //First Time Notis
    private static String KEY_FIRST_TIME_NOTIS = "first_time_noti";
    /**
     * An int in the global store with default 0, kept apart from the value read by getFirstTime.
     */
    public static int getFirstTimeNotis(Context context)
    {
        final SharedPreferences settings = getSettings(context);
        return settings.getInt(PreferencesNorralix.KEY_FIRST_TIME_NOTIS, 0);
    }

    public static void setFirstTimeNotis(int firstTime, Context context)
    {
        final SharedPreferences settings = getSettings(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(PreferencesNorralix.KEY_FIRST_TIME_NOTIS, firstTime);
        editor.apply();
    }

    //New attendees
    private static String ATTENDEES_NEW = "attendees_new";

    /**
     * Returns the saved text, or an empty string when unset; it is kept apart from the
     * new-attendee counters, which are ints.
     */
    public static String getAttendeesNew(Context context) {
        final SharedPreferences settings = getSettings(context);

        return settings.getString(PreferencesNorralix.ATTENDEES_NEW, "");
    }

    public static void setAttendeesNew(Context context, String attendees)
    {
        final SharedPreferences settings = getSettings(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(PreferencesNorralix.ATTENDEES_NEW, attendees);
        editor.apply();
    }

    // Custom labels
    private static final String KEY_SPEAKER_TITLE = "key_speaker_title";

    /**
     * Custom label text from the global store; an empty string means none was saved.
     */
    public static String getSpeakerTitle(Context context) {
        final SharedPreferences settings = getSettings(context);

        return settings.getString(PreferencesNorralix.KEY_SPEAKER_TITLE, "");
    }

    public static void setSpeakerTitle(Context context, String title)
    {
        final SharedPreferences settings = getSettings(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(PreferencesNorralix.KEY_SPEAKER_TITLE, title);
        editor.apply();
    }

    private static final String KEY_GAMIFICATION_TITLE = "key_gamification_title";

    public static String getGamificationTitle(Context context) {
        final SharedPreferences settings = getSettings(context);

        return settings.getString(PreferencesNorralix.KEY_GAMIFICATION_TITLE, "");
    }

    public static void setGamificationTitle(Context context, String title)
    {
        final SharedPreferences settings = getSettings(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(PreferencesNorralix.KEY_GAMIFICATION_TITLE, title);
        editor.apply();
    }

    // Imaps
    private static String INTERACTIVE_MAPS_LOADED = "imap_loaded";

    /**
     * An int flag in the global store, 0 when unset, so one value covers all events.
     */
    public static int getiMapLoaded(Context context)
    {
        final SharedPreferences settings = getSettings(context);
        return settings.getInt(PreferencesNorralix.INTERACTIVE_MAPS_LOADED, 0);
    }

    public static void setiMapLoaded(int loaded, Context context)
    {
        final SharedPreferences settings = getSettings(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(PreferencesNorralix.INTERACTIVE_MAPS_LOADED, loaded);
        editor.apply();
    }

    // Filter attendee
    private static String FILTER_ATTENDEES = "filter_attendees";

    /**
     * The attendee and delegate filters are separate global ints, each 0 when unset.
     */
    public static int getFilterAttendees(Context context)
    {
        final SharedPreferences settings = getSettings(context);
        return settings.getInt(PreferencesNorralix.FILTER_ATTENDEES, 0);
    }

    public static void setFilterAttendees(int filter, Context context)
    {
        final SharedPreferences settings = getSettings(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(PreferencesNorralix.FILTER_ATTENDEES, filter);
        editor.apply();
    }

    // Filter delegates
    private static String FILTER_DELEGATES = "filter_delegates";

    public static int getFilterDelegates(Context context)
    {
        final SharedPreferences settings = getSettings(context);
        return settings.getInt(PreferencesNorralix.FILTER_DELEGATES, 0);
    }

    public static void setFilterDelegates(int filter, Context context)
    {
        final SharedPreferences settings = getSettings(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(PreferencesNorralix.FILTER_DELEGATES, filter);
        editor.apply();
    }

    //Code Resgister
    private static String KEY_CODE_REGISTER = "code_register";

    /**
     * The register code, login code and login CUID are separate global strings, each empty when
     * unset.
     */
    public static String getCodeRegister(Context context) {
        final SharedPreferences settings = getSettings(context);

        return settings.getString(PreferencesNorralix.KEY_CODE_REGISTER, "");
    }

    public static void setCodeRegister(Context context, String code)
    {
        final SharedPreferences settings = getSettings(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(PreferencesNorralix.KEY_CODE_REGISTER, code);
        editor.apply();
    }

    //Code Login
    private static String KEY_CODE_LOGIN = "code_login";

    public static String getCodeLogin(Context context) {
        final SharedPreferences settings = getSettings(context);

        return settings.getString(PreferencesNorralix.KEY_CODE_LOGIN, "");
    }

    public static void setCodeLogin(Context context, String code)
    {
        final SharedPreferences settings = getSettings(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(PreferencesNorralix.KEY_CODE_LOGIN, code);
        editor.apply();
    }

    //Code Login CUID
    private static String KEY_CODE_LOGIN_CUID = "code_login_cuid";

    public static String getCodeLoginCUID(Context context) {
        final SharedPreferences settings = getSettings(context);

        return settings.getString(PreferencesNorralix.KEY_CODE_LOGIN_CUID, "");
    }

    public static void setCodeLoginCUID(Context context, String code)
    {
        final SharedPreferences settings = getSettings(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(PreferencesNorralix.KEY_CODE_LOGIN_CUID, code);
        editor.apply();
    }

    // Layout
    private static String KEY_LAYOUT = "layout";

    /**
     * Global int, 0 when unset, shared by all events.
     */
    public static int getLayout(Context context)
    {
        final SharedPreferences settings = getSettings(context);
        return settings.getInt(PreferencesNorralix.KEY_LAYOUT, 0);
    }

    public static void setLayout(int layout, Context context)
    {
        final SharedPreferences settings = getSettings(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(PreferencesNorralix.KEY_LAYOUT, layout);
        editor.apply();
    }

    // HUB Type
    private static String KEY_HUB_TYPE = "hub_type";

    /**
     * Returns the stored hub type only when getHubEvent is nonzero and the static
     * SplashScreenActivity.EVENT_TYPE equals 1; otherwise it returns 0 without reading the type.
     * Example: EVENT_TYPE 1, hub event 5 and stored type 2 give 2, while EVENT_TYPE 2 gives 0
     * whatever is stored.
     */
    public static int getHubType(Context context)
    {
        if(getHubEvent(context) == 0){
            return 0;
        } else {
            if(SplashScreenActivity.EVENT_TYPE != 1)
            {
                return 0;
            } else {
                final SharedPreferences settings = getSettings(context);
                return settings.getInt(PreferencesNorralix.KEY_HUB_TYPE, 0);
            }
        }
    }

    /**
     * Writes regardless of EVENT_TYPE or the hub event, so a type saved now is returned later once
     * both conditions in getHubType hold.
     */
    public static void setHubType(int hubType, Context context)
    {
        final SharedPreferences settings = getSettings(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(PreferencesNorralix.KEY_HUB_TYPE, hubType);
        editor.apply();
    }

    // HUB Event
    private static String KEY_HUB_EVENT = "hub_event";

    /**
     * Reads the static SplashScreenActivity.EVENT_TYPE, not the stored value from getEventType.
     * Any value other than 1 makes it return 0 without reading the store.
     */
    public static int getHubEvent(Context context)
    {
        if(SplashScreenActivity.EVENT_TYPE != 1)
        {
            return 0;
        } else {
            final SharedPreferences settings = getSettings(context);
            return settings.getInt(PreferencesNorralix.KEY_HUB_EVENT, 0);
        }
    }

    /**
     * Writes regardless of EVENT_TYPE, so a value saved now appears later once EVENT_TYPE is 1.
     */
    public static void setHubEvent(int hubEvent, Context context)
    {
        final SharedPreferences settings = getSettings(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(PreferencesNorralix.KEY_HUB_EVENT, hubEvent);
        editor.apply();
    }

    // Curr Module
    private static String KEY_CURR_MODULE = "curr_module";

    /**
     * Global string, empty when unset.
     */
    public static String getCurrModule(Context context)
    {
        final SharedPreferences settings = getSettings(context);
        return settings.getString(PreferencesNorralix.KEY_CURR_MODULE, "");
    }

    public static void setCurrModule(Context context, String curr_module)
    {
        final SharedPreferences settings = getSettings(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(PreferencesNorralix.KEY_CURR_MODULE, curr_module);
        editor.apply();
    }

    // Last Message ID
    private static String getKeyMessagesLastID(Context context) {
        // Embeds the event and user ids, as in "messages_last_id_350_7_42". The value also lives
        // in the event file "HMPrefs7", so the event id narrows it twice: once by file and once by
        // key.
        return "messages_last_id_350_"+ getIdEvent(context)+"_"+getId(context);
    }

    /**
     * Returns 0 when no id has been saved for this event and user pair.
     */
    public static int getMessagesLastID(Context context) {
        final SharedPreferences settings = getSettingsEvent(context);
        return settings.getInt(getKeyMessagesLastID(context), 0);
    }

    public static void setMessagesLastID(Context context, int id) {
        final SharedPreferences settings = getSettingsEvent(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(getKeyMessagesLastID(context), id);
        editor.apply();
    }

    // APP Lang
    private static String KEY_APP_LANG = "app_lang";

    /**
     * Global string, empty when unset, so the language stays the same across events.
     */
    public static String getAppLang(Context context)
    {
        final SharedPreferences settings = getSettings(context);
        return settings.getString(PreferencesNorralix.KEY_APP_LANG, "");
    }

    public static void setAppLang(Context context, String appLang)
    {
        final SharedPreferences settings = getSettings(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(PreferencesNorralix.KEY_APP_LANG, appLang);
        editor.apply();
    }

    // SM Instructions
    private static String KEY_SM_INSTRUCTIONS = "sm_instructions";

    /**
     * The instructions and the instructions detail use the global store, so they are shared by all
     * events.
     */
    public static String getSMInstructions(Context context)
    {
        final SharedPreferences settings = getSettings(context);
        return settings.getString(PreferencesNorralix.KEY_SM_INSTRUCTIONS, "");
    }

    public static void setSMInstructions(Context context, String instructions)
    {
        final SharedPreferences settings = getSettings(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(PreferencesNorralix.KEY_SM_INSTRUCTIONS, instructions);
        editor.apply();
    }

    // SM Instructions Detail
    private static String KEY_SM_INSTRUCTIONS_DETAIL = "sm_instructions_detail";

    public static String getSMInstructionsDetail(Context context)
    {
        final SharedPreferences settings = getSettings(context);
        return settings.getString(PreferencesNorralix.KEY_SM_INSTRUCTIONS_DETAIL, "");
    }

    public static void setSMInstructionsDetail(Context context, String instructions)
    {
        final SharedPreferences settings = getSettings(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(PreferencesNorralix.KEY_SM_INSTRUCTIONS_DETAIL, instructions);
        editor.apply();
    }

    // SM Help
    private static String KEY_SM_HELP = "sm_help";

    /**
     * Stored per event, unlike the two instruction texts, so switching the event changes the help
     * text but not the instructions.
     */
    public static String getSMHelp(Context context)
    {
        final SharedPreferences settings = getSettingsEvent(context);
        return settings.getString(PreferencesNorralix.KEY_SM_HELP, "");
    }

    public static void setSMHelp(Context context, String help)
    {
        final SharedPreferences settings = getSettingsEvent(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(PreferencesNorralix.KEY_SM_HELP, help);
        editor.apply();
    }

    // Agenda Button
    private static String KEY_AGENDA_BUTTON = "agenda_button";

    /**
     * Per-event text, empty when unset; the all-in value and the attendee status value that follow
     * are per-event ints with default 0.
     */
    public static String getAgendaButton(Context context)
    {
        final SharedPreferences settings = getSettingsEvent(context);
        return settings.getString(PreferencesNorralix.KEY_AGENDA_BUTTON, "");
    }

    public static void setAgendaButton(Context context, String button)
    {
        final SharedPreferences settings = getSettingsEvent(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(PreferencesNorralix.KEY_AGENDA_BUTTON, button);
        editor.apply();
    }

    // Agenda All In
    private static String KEY_AGENDA_All_IN = "agenda_all_in";

    public static int getAgendaAllIn(Context context)
    {
        final SharedPreferences settings = getSettingsEvent(context);
        return settings.getInt(PreferencesNorralix.KEY_AGENDA_All_IN, 0);
    }

    public static void setAgendaAllIn(Context context, int value)
    {
        final SharedPreferences settings = getSettingsEvent(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(PreferencesNorralix.KEY_AGENDA_All_IN, value);
        editor.apply();
    }

    // Attendee Status Active
    private static String KEY_ATTENDEE_STATUS_ACTIVE = "attendee_status_active";

    public static int getAttendeeStatusActive(Context context)
    {
        final SharedPreferences settings = getSettingsEvent(context);
        return settings.getInt(PreferencesNorralix.KEY_ATTENDEE_STATUS_ACTIVE, 0);
    }

    public static void setAttendeeStatusActive(Context context, int value)
    {
        final SharedPreferences settings = getSettingsEvent(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(PreferencesNorralix.KEY_ATTENDEE_STATUS_ACTIVE, value);
        editor.apply();
    }

    //Server UTC
    private static String KEY_SERVER_UTC = "server_utc";

    /**
     * Per-event text, empty when unset; its setter is named setServetUTC.
     */
    public static String getServerUTC(Context context)
    {
        final SharedPreferences settings = getSettingsEvent(context);
        return settings.getString(PreferencesNorralix.KEY_SERVER_UTC, "");
    }

    public static void setServetUTC(Context context, String utc)
    {
        final SharedPreferences settings = getSettingsEvent(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(PreferencesNorralix.KEY_SERVER_UTC, utc);
        editor.apply();
    }

    /**
     * A second per-event UTC text, kept under its own key apart from the server value.
     */
    private static String KEY_UTC_TEXT = "utc_text";

    public static String getUTCText(Context context)
    {
        final SharedPreferences settings = getSettingsEvent(context);
        return settings.getString(PreferencesNorralix.KEY_UTC_TEXT, "");
    }

    public static void setUTCText(Context context, String utc)
    {
        final SharedPreferences settings = getSettingsEvent(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(PreferencesNorralix.KEY_UTC_TEXT, utc);
        editor.apply();
    }

    //Event UTC Activated
    private static String KEY_UTC_ACTIVATED = "utc_activated";

    /**
     * Per-event int, 0 when unset, so each event has its own setting.
     */
    public static int getUTCActivated(Context context)
    {
        final SharedPreferences settings = getSettingsEvent(context);
        return settings.getInt(PreferencesNorralix.KEY_UTC_ACTIVATED, 0);
    }

    public static void setUTCActivated(Context context, int activated)
    {
        final SharedPreferences settings = getSettingsEvent(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(PreferencesNorralix.KEY_UTC_ACTIVATED, activated);
        editor.apply();
    }

    //Node Chats Enabled
    private static final String KEY_NODE_CHATS = "node_chats";

    /**
     * The node feature flags that follow are stored per event and default to false, so a newly
     * selected event starts with all of them off.
     */
    public static boolean getNodeChats(Context context)
    {
        final SharedPreferences settings = getSettingsEvent(context);
        return settings.getBoolean(PreferencesNorralix.KEY_NODE_CHATS, false);
    }

    public static void setNodeChats(Context context, boolean value)
    {
        final SharedPreferences settings = getSettingsEvent(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(PreferencesNorralix.KEY_NODE_CHATS, value);
        editor.apply();
    }

    //Node channels Enabled
    private static final String KEY_NODE_CHANNELS = "node_channels";

    public static boolean getNodeChannels(Context context)
    {
        final SharedPreferences settings = getSettingsEvent(context);
        return settings.getBoolean(PreferencesNorralix.KEY_NODE_CHANNELS, false);
    }

    public static void setNodeChannels(Context context, boolean value)
    {
        final SharedPreferences settings = getSettingsEvent(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(PreferencesNorralix.KEY_NODE_CHANNELS, value);
        editor.apply();
    }

    //Node Polls Enabled
    private static final String KEY_NODE_POLLS = "node_polls";

    public static boolean getNodePolls(Context context)
    {
        final SharedPreferences settings = getSettingsEvent(context);
        return settings.getBoolean(PreferencesNorralix.KEY_NODE_POLLS, false);
    }

    public static void setNodePolls(Context context, boolean value)
    {
        final SharedPreferences settings = getSettingsEvent(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(PreferencesNorralix.KEY_NODE_POLLS, value);
        editor.apply();
    }

    //Node QA Enabled
    private static final String KEY_NODE_QA = "node_qa";

    public static boolean getNodeQA(Context context)
    {
        final SharedPreferences settings = getSettingsEvent(context);
        return settings.getBoolean(PreferencesNorralix.KEY_NODE_QA, false);
    }

    public static void setNodeQA(Context context, boolean value)
    {
        final SharedPreferences settings = getSettingsEvent(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(PreferencesNorralix.KEY_NODE_QA, value);
        editor.apply();
    }

    //Multi Video Enabled
    private static String KEY_MULTI_VIDEO = "multi_video";

    /**
     * Per-event flag, false when unset; the multi-role flag below follows the same pattern under
     * its own key.
     */
    public static boolean getMultiVideo(Context context)
    {
        final SharedPreferences settings = getSettingsEvent(context);
        return settings.getBoolean(PreferencesNorralix.KEY_MULTI_VIDEO, false);
    }

    public static void setMultiVideo(Context context, boolean value)
    {
        final SharedPreferences settings = getSettingsEvent(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(PreferencesNorralix.KEY_MULTI_VIDEO, value);
        editor.apply();
    }

    //Multi Rol Enabled
    private static String KEY_MULTI_ROL = "multi_rol";

    public static boolean getMultiRol(Context context)
    {
        final SharedPreferences settings = getSettingsEvent(context);
        return settings.getBoolean(PreferencesNorralix.KEY_MULTI_ROL, false);
    }

    public static void setMultiRol(Context context, boolean value)
    {
        final SharedPreferences settings = getSettingsEvent(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(PreferencesNorralix.KEY_MULTI_ROL, value);
        editor.apply();
    }
}
