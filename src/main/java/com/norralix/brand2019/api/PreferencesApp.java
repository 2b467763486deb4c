/*
 * Keeps eight boolean open flags in a private SharedPreferences file, and offers helpers for
 * opening links in a Custom Tab, switching the app language and showing the server's clock time.
 * Every setter writes through addValue and every getter reads with a default of false; resetOpen
 * clears all the flags in one call. For time display, getOffSet turns an offset such as "+05:30"
 * into milliseconds. getServerDate then uses the gap between the local offset and the offset from
 * PreferencesNorralix.getServerUTC to print the time as the server sees it.
 */
package com.norralix.brand2019.api;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.webkit.URLUtil;
import android.widget.TextView;

import androidx.browser.customtabs.CustomTabsIntent;

import com.norralix.brand2019.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class PreferencesApp {
    /**
     * Name of the private preferences file that holds every flag below; each KEY_ constant is one
     * boolean entry in it.
     */
    private static String PREF_FILE_OPEN = "menuOpen";

    private static String KEY_AGENDA = "agenda";
    private static String KEY_DOCS = "docs";
    private static String KEY_SURVEYS = "surveys";
    private static String KEY_ESURVEYS = "esurveys";
    private static String KEY_MEETINGS = "meet";
    private static String KEY_MEETING_SLOTS = "meet_slots";
    private static String KEY_NOTIS = "notis";
    private static String KEY_TICKETS = "tickets";

    /**
     * Looks the file up again on every call instead of caching it; MODE_PRIVATE keeps it readable
     * only by this app.
     */
    private static SharedPreferences getSettings(Context context) {
        return context.getSharedPreferences(PREF_FILE_OPEN, Context.MODE_PRIVATE);
    }


    /**
     * Common write path for all setters: apply() updates the in-memory values at once and writes
     * to disk in the background, so a getter called right after sees the new value.
     */
    private static void addValue(String key, boolean value, Context context) {
        SharedPreferences.Editor editor = getSettings(context).edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    /**
     * Sets all eight flags back to false, with a separate apply() for each flag.
     */
    public static void resetOpen(Context context) {
        setAgendaOpen(context, false);
        setDocsOpen(context, false);
        setSurveysOpen(context, false);
        setESurveysOpen(context, false);
        setMeetsOpen(context, false);
        setMeetSlotsOpen(context, false);
        setNotisOpen(context, false);
        setTicketsOpen(context, false);
    }

    /**
     * Each getter returns false for a key that was never written, so on a fresh install every flag
     * reads as false.
     */
    public static boolean getAgendaOpen(Context context) {
        SharedPreferences settings = getSettings(context);
        return settings.getBoolean(KEY_AGENDA, false);
    }

    public static void setAgendaOpen(Context context, boolean open) {
        addValue(KEY_AGENDA, open, context);
    }

    public static boolean getDocsOpen(Context context) {
        SharedPreferences settings = getSettings(context);
        return settings.getBoolean(KEY_DOCS, false);
    }

    public static void setDocsOpen(Context context, boolean open) {
        addValue(KEY_DOCS, open, context);
    }

    public static boolean getSurveysOpen(Context context) {
        SharedPreferences settings = getSettings(context);
        return settings.getBoolean(KEY_SURVEYS, false);
    }

    public static void setSurveysOpen(Context context, boolean open) {
        addValue(KEY_SURVEYS, open, context);
    }

    public static boolean getESurveysOpen(Context context) {
        SharedPreferences settings = getSettings(context);
        return settings.getBoolean(KEY_ESURVEYS, false);
    }

    public static void setESurveysOpen(Context context, boolean open) {
        addValue(KEY_ESURVEYS, open, context);
    }

    public static boolean getMeetsOpen(Context context) {
        SharedPreferences settings = getSettings(context);
        return settings.getBoolean(KEY_MEETINGS, false);
    }

    public static void setMeetsOpen(Context context, boolean open) {
        addValue(KEY_MEETINGS, open, context);
    }

    public static boolean getMeetSlotsOpen(Context context) {
        SharedPreferences settings = getSettings(context);
        return settings.getBoolean(KEY_MEETING_SLOTS, false);
    }

    public static void setMeetSlotsOpen(Context context, boolean open) {
        addValue(KEY_MEETING_SLOTS, open, context);
    }

    public static boolean getNotisOpen(Context context) {
        SharedPreferences settings = getSettings(context);
        return settings.getBoolean(KEY_NOTIS, false);
    }

    public static void setNotisOpen(Context context, boolean open) {
        addValue(KEY_NOTIS, open, context);
    }

    public static boolean getTicketsOpen(Context context) {
        SharedPreferences settings = getSettings(context);
        return settings.getBoolean(KEY_TICKETS, false);
    }

    public static void setTicketsOpen(Context context, boolean open) {
        addValue(KEY_TICKETS, open, context);
    }

    /**
     * Does nothing for an empty string or for text URLUtil does not accept as a URL; a null url
     * throws NullPointerException at the equals check.
     */
    public static void openUrl(String url, Context context) {
        if (url.equals(""))
            return;

        if (URLUtil.isValidUrl(url)) {
            CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
            // Tints the tab toolbar with the colour stored in PreferencesNorralix.
            builder.setToolbarColor(PreferencesNorralix.getColor(context));

            CustomTabsIntent customTabsIntent = builder.build();
            // NEW_TASK lets the launch work when context is not an Activity, for example the
            // application context.
            customTabsIntent.intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            customTabsIntent.launchUrl(context, Uri.parse(url));
        }
    }

    /**
     * Changes both the JVM default locale and this context's resource configuration. The API
     * classes read the default locale for their lang parameter, so requests built afterwards send
     * the new language. An empty language leaves everything unchanged.
     */
    public static void setLocale(Context context, String language) {

        if(language.equals(""))
            return;

        Locale locale;
        Configuration config;
        locale = new Locale(language);
        // Copies the current configuration so that only the locale differs when it is written
        // back.
        config = new Configuration(context.getResources().getConfiguration());
        Locale.setDefault(locale);
        config.setLocale(locale);
        context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
    }

    /**
     * Formats the device's current zone offset with the pattern ZZZZZ.
     */
    public static String getLocalUTC() {
        Date date = new Date();
        String datestring = new SimpleDateFormat("ZZZZZ").format(date);
        return datestring;
    }

    /**
     * Returns the current time as the server's clock shows it. Example: local "+01:00" gives
     * 3600000 ms and server "+03:00" gives 10800000 ms, so the date moves ahead 7200000 ms, and
     * 14:05 local prints as "16:05 UTC+3".
     */
    public static String getServerDate(Context context) {
        String serverUTC = PreferencesNorralix.getServerUTC(context);
        Date dt = new Date();
        String datestring = new SimpleDateFormat("ZZZZZ").format(dt);
        int localOffset = getOffSet(datestring);
        int serverOffset = getOffSet(serverUTC);
        dt = new Date(dt.getTime() + (serverOffset - localOffset));
        datestring = new SimpleDateFormat("HH:mm").format(dt);

        // Shorten whole-hour offsets for display, e.g. "+02:00" -> "+2"
        if (serverUTC.endsWith(":00") && !serverUTC.contains("00:00")) {
            // For "+10:00", removing every "0" would also drop the 0 of 10, so only "00" is
            // removed, giving "+10". "+00:00" skips this whole block and prints unchanged.
            if (serverUTC.contains("10:00")) {
                serverUTC = serverUTC.replace("00", "").replace(":", "");
            } else {
                serverUTC = serverUTC.replace("0", "").replace(":", "");
            }
        }

        return datestring + " UTC" + serverUTC;
    }

    /**
     * Turns an offset such as "+05:30" into signed milliseconds. It takes the hours from the part
     * before the colon, adds minutes only if the text contains 30, 15 or 45, then negates the
     * result when a minus is present. Example: "+05:30" gives 5*3600 + 1800 = 19800 s, so
     * 19800000; "-03:00" gives -10800000. Text containing "00:00" returns 0, and a non-numeric
     * hour part throws NumberFormatException.
     */
    public static int getOffSet(String timezone) {
        if (timezone.contains("00:00"))
            return 0;

        String[] timezones = timezone.split(":");
        int offset = 0;
        offset += Integer.parseInt(timezones[0].replace(":", "").replace("-", "").replace("+", "")) * 60 * 60;

        if (timezone.contains("30")) {
            offset += 30 * 60;
        } else if (timezone.contains("15")) {
            offset += 15 * 60;
        } else if (timezone.contains("45")) {
            offset += 45 * 60;
        }

        if (timezone.contains("-")) {
            offset = (0 - offset) * 1000;
        } else {
            offset = offset * 1000;
        }

        return offset;
    }

    public static void showDateTooltip(TextView tv, Context context) {
    }

    /**
     * Returns the current time without milliseconds: it formats the time to whole seconds and
     * parses it back in the default zone. If parsing fails, it prints the stack trace and returns
     * the current time with milliseconds kept.
     */
    public static Date getServerDateDate(Context context) {
        String serverUTC = PreferencesNorralix.getServerUTC(context);
        Date dt = new Date();

        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String dateString = format.format( new Date());
            Date date = format.parse(dateString);

            return  date;
        } catch (Exception e) {
            e.printStackTrace();
            Date date = new Date();
            return date;
        }
    }

    /**
     * Reads the boolean resource isTablet as resolved for this context's configuration.
     */
    public static boolean isTablet(Context context) {
        return context.getResources().getBoolean(R.bool.isTablet);
    }
}
