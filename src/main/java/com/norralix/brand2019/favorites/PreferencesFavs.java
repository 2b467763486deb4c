/*
 * Keeps the user's favorite ids for six kinds of item in the private SharedPreferences file
 * "favorites", one comma-separated string per kind, such as "3,7,12". Each kind has the same four
 * static methods. get reads the string, which is empty when nothing was stored, and set overwrites
 * it through addValue. add reads, splits, appends one id and writes back. delete reads, splits,
 * drops one matching id and writes back only if that id was found. Ids are handled as text, so
 * lookups compare String.valueOf(id) with the stored pieces.
 */
package com.norralix.brand2019.favorites;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PreferencesFavs {
    /**
     * Every key lives in this one file, so changing the name would leave earlier favorites unread.
     */
    private static String PREF_FILE_OPEN = "favorites";

    /**
     * The key strings must stay exactly as they are, spelling included, or values saved under them
     * are no longer found.
     */
    private static final String KEY_FAV_ATTENDEES = "fav_attenees";
    private static final String KEY_FAV_SPEAKERS = "fav_speakers";
    private static final String KEY_FAV_SPONSORS = "fav_sponsors";
    private static final String KEY_FAV_EXHIBITORS = "fav_exhibitors";
    private static final String KEY_FAV_PRODUCTS = "fav_products";
    private static final String KEY_FAV_SESSIONS = "fav_session";

    private static SharedPreferences getSettings(Context context) {
        return context.getSharedPreferences(PREF_FILE_OPEN, Context.MODE_PRIVATE);
    }

    /**
     * apply() updates the in-memory preferences at once and writes to disk in the background, so a
     * get right after a set already sees the new string.
     */
    private static void addValue(String KEY_NEW_VALUE, String values, Context context) {
        final SharedPreferences settings = getSettings(context);
        final SharedPreferences.Editor editor = settings.edit();
        editor.putString(KEY_NEW_VALUE, values);
        editor.apply();
    }

    //FAVORITE ATTENDEES
    public static String getFavAttendees(Context context) {
        return getSettings(context).getString(KEY_FAV_ATTENDEES, "");
    }

    public static void setFavAttendees(Context context, String favAttenees) {
        addValue(KEY_FAV_ATTENDEES, favAttenees, context);
    }

    public static void addFavoriteAttendee(Context context, int id_attendee) {
        // An empty stored value splits into one empty entry, which is dropped so that the first
        // add stores "7", not ",7". split also drops trailing empty entries, so "3,7," reads as
        // [3, 7].
        String [] ids = getFavAttendees(context).split(",");
        List<String> idList = new ArrayList<String>();
        Collections.addAll(idList, ids);
        idList.remove("");
        // There is no duplicate check, so adding 7 to "3,7" stores "3,7,7". Also, remove("") drops
        // only the first empty entry, so "3,,7" becomes [3, 7].
        idList.add(String.valueOf(id_attendee));
        setFavAttendees(context, TextUtils.join(",", idList));
    }
    public static void deleteFavoriteAttendee(Context context, int id_attendee){
        String [] ids = getFavAttendees(context).split(",");
        List<String> idList = new ArrayList<String>();
        Collections.addAll(idList, ids);
        // Only the first occurrence is removed, so deleting 7 from "7,3,7" stores "3,7". An empty
        // stored value splits to [""], the id is not found and nothing is written. Deleting the
        // only id stores the empty string.
        int index = idList.indexOf(String.valueOf(id_attendee));
        if(index >= 0) {
            idList.remove(index);
            setFavAttendees(context, TextUtils.join(",", idList));
        }
    }

    //FAV SPEAKER
    public static String getFavSpeakers(Context context) {
        return getSettings(context).getString(KEY_FAV_SPEAKERS, "");
    }

    public static void setFavSpeakers(Context context, String favSpeakers) {
        addValue(KEY_FAV_SPEAKERS, favSpeakers, context);
    }

    /**
     * Same steps and rules as addFavoriteAttendee, applied to KEY_FAV_SPEAKERS.
     */
    public static void addFavoriteSpeaker(Context context, int id_speaker) {
        String [] ids = getFavSpeakers(context).split(",");
        List<String> idList = new ArrayList<String>();
        Collections.addAll(idList, ids);
        idList.remove("");
        idList.add(String.valueOf(id_speaker));
        setFavSpeakers(context, TextUtils.join(",", idList));
    }
    public static void deleteFavoriteSpeaker(Context context, int id_speaker){
        String [] ids = getFavSpeakers(context).split(",");
        List<String> idList = new ArrayList<String>();
        Collections.addAll(idList, ids);
        int index = idList.indexOf(String.valueOf(id_speaker));
        if(index >= 0) {
            idList.remove(index);
            setFavSpeakers(context, TextUtils.join(",", idList));
        }
    }

    //FAV SPONSOR
    public static String getFavsponsors(Context context) {
        return getSettings(context).getString(KEY_FAV_SPONSORS, "");
    }

    public static void setFavsponsors(Context context, String favSponsors) {
        addValue(KEY_FAV_SPONSORS, favSponsors, context);
    }

    /**
     * Same steps as addFavoriteAttendee, applied to KEY_FAV_SPONSORS.
     */
    public static void addFavoriteSponsor(Context context, int id_sponsor) {
        String [] ids = getFavsponsors(context).split(",");
        List<String> idList = new ArrayList<String>();
        Collections.addAll(idList, ids);
        idList.remove("");
        idList.add(String.valueOf(id_sponsor));
        setFavsponsors(context, TextUtils.join(",", idList));
    }
    public static void deleteFavoriteSponsor(Context context, int id_sponsor){
        String [] ids = getFavsponsors(context).split(",");
        List<String> idList = new ArrayList<String>();
        Collections.addAll(idList, ids);
        int index = idList.indexOf(String.valueOf(id_sponsor));
        if(index >= 0) {
            idList.remove(index);
            setFavsponsors(context, TextUtils.join(",", idList));
        }
    }

    //FAV EXHIBITORS
    public static String getFavExhibitors(Context context) {
        return getSettings(context).getString(KEY_FAV_EXHIBITORS, "");
    }

    public static void setFavExhibitors(Context context, String favExhibitors) {
        addValue(KEY_FAV_EXHIBITORS, favExhibitors, context);
    }

    /**
     * Unlike the other add methods, the empty entry is not removed first; the result is checked
     * after the new id is appended.
     */
    public static void addFavoriteExhibitor(Context context, int id_exhibitor) {
        String [] ids = getFavExhibitors(context).split(",");
        List<String> idList = new ArrayList<String>();
        Collections.addAll(idList, ids);
        idList.add(String.valueOf(id_exhibitor));
        // An empty stored value splits into a single empty entry
        if(idList.size() == 2 && idList.get(0).isEmpty()){
            // For example, a stored "" gives ["", "5"], so "5" is written instead of ",5". A
            // stored "3" gives ["3", "5"] and falls through to "3,5".
            setFavExhibitors(context, String.valueOf(id_exhibitor));
        }
        else {
            setFavExhibitors(context, TextUtils.join(",", idList));
        }
    }
    public static void deleteFavoriteExhibitor(Context context, int id_exhibitor){
        String [] ids = getFavExhibitors(context).split(",");
        List<String> idList = new ArrayList<String>();
        Collections.addAll(idList, ids);
        // Matches whole entries only, so deleting 3 from "13,3" removes the second entry and
        // stores "13".
        int index = idList.indexOf(String.valueOf(id_exhibitor));
        if(index >= 0) {
            idList.remove(index);
            setFavExhibitors(context, TextUtils.join(",", idList));
        }
    }

    //FAV PRODUCTS
    public static String getFavProducts(Context context) {
        return getSettings(context).getString(KEY_FAV_PRODUCTS, "");
    }

    public static void setFavProducts(Context context, String favProducts) {
        addValue(KEY_FAV_PRODUCTS, favProducts, context);
    }

    /**
     * Same steps as addFavoriteAttendee, applied to KEY_FAV_PRODUCTS.
     */
    public static void addFavoriteProduct(Context context, int id_product) {
        String [] ids = getFavProducts(context).split(",");
        List<String> idList = new ArrayList<String>();
        Collections.addAll(idList, ids);
        idList.remove("");
        idList.add(String.valueOf(id_product));
        setFavProducts(context, TextUtils.join(",", idList));
    }
    public static void deleteFavoriteProducts(Context context, int id_product){
        String [] ids = getFavProducts(context).split(",");
        List<String> idList = new ArrayList<String>();
        Collections.addAll(idList, ids);
        int index = idList.indexOf(String.valueOf(id_product));
        if(index >= 0) {
            idList.remove(index);
            setFavProducts(context, TextUtils.join(",", idList));
        }
    }

    //FAV SESSIONS
    public static String getFavSessions(Context context) {
        return getSettings(context).getString(KEY_FAV_SESSIONS, "");
    }

    public static void setFavSessions(Context context, String favSessions) {
        addValue(KEY_FAV_SESSIONS, favSessions, context);
    }

    /**
     * Same steps as addFavoriteAttendee, applied to KEY_FAV_SESSIONS. Adding 12 to a stored ""
     * writes "12".
     */
    public static void addFavoriteSession(Context context, int id_session) {
        String [] ids = getFavSessions(context).split(",");
        List<String> idList = new ArrayList<String>();
        Collections.addAll(idList, ids);
        idList.remove("");
        idList.add(String.valueOf(id_session));
        setFavSessions(context, TextUtils.join(",", idList));
    }
    public static void deleteFavoriteSession(Context context, int id_session){
        String [] ids = getFavSessions(context).split(",");
        List<String> idList = new ArrayList<String>();
        Collections.addAll(idList, ids);
        int index = idList.indexOf(String.valueOf(id_session));
        if(index >= 0) {
            idList.remove(index);
            setFavSessions(context, TextUtils.join(",", idList));
        }
    }
}
