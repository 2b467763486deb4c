/*
 * Static helpers that turn server date strings ("yyyy-MM-dd" or "yyyy-MM-dd HH:mm:ss") into
 * display text and shift server times to the device's offset. Most formatters take month and
 * weekday names from the device's default locale and choose the word order by language code (en,
 * es, ca); some fall back to the English order for other languages. Depending on the method, a
 * parse failure gives null, an empty string or the unchanged input. changeDateToLocal and
 * changeDateToLocal2 read the server offset through PreferencesNorralix and convert offsets with
 * PreferencesApp.getOffSet.
 */
package com.norralix.brand2019.api;

import android.content.Context;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ParseLocalTime {

    /**
     * Parses a date-only string and returns the day and full month in a language-specific order:
     * "2019-03-05" gives "March 5" in en and "5 de marzo" in es. Any other language, and
     * unparseable input, give null.
     */
    public static String getStyleDayMonth(String current_date){
        SimpleDateFormat formatterProgram = new SimpleDateFormat("yyyy-MM-dd");
        Date reg_date;
        String finalDate = null;

        try {

            // DateFormat.parse(String) needs only a matching prefix, so "2019-03-05 10:00:00" also
            // parses here.
            reg_date = formatterProgram.parse(current_date);

            SimpleDateFormat formatterDay = new SimpleDateFormat("d");
            String day = formatterDay.format(reg_date);

            SimpleDateFormat formatterMonth = new SimpleDateFormat("MMMM");
            String Month = formatterMonth.format(reg_date);

            switch(Locale.getDefault().getLanguage()) {
                case "en":
                    finalDate = Month+" "+day;
                    break;
                case "es":
                    finalDate = day+ " de "+Month;
                    break;
                case "ca":
                    finalDate = day+" "+ Month;
                    break;
            }



        } catch (ParseException e) {
            e.printStackTrace();
        }

        return finalDate;


    }

    /**
     * Like getStyleDayMonth, but it puts the capitalized weekday first and uses a two-digit day:
     * "2019-03-05" gives "Tuesday , March 05" in en (with a space before the comma). Other
     * languages and unparseable input give null.
     */
    public static String getStyleDate(String current_date){
        SimpleDateFormat formatterProgram = new SimpleDateFormat("yyyy-MM-dd");
        Date reg_date;
        String finalDate = null;

        try {

            reg_date = formatterProgram.parse(current_date);

            SimpleDateFormat formatterDayOfWeek = new SimpleDateFormat("EEEE");
            SimpleDateFormat formatterMonth = new SimpleDateFormat("MMMM");
            SimpleDateFormat formatterDay = new SimpleDateFormat("dd");

            String DayOfWeek = formatterDayOfWeek.format(reg_date);
            // Spanish and Catalan weekday names come lowercase, so the first letter is raised:
            // "martes" becomes "Martes".
            DayOfWeek = DayOfWeek.substring(0, 1).toUpperCase() + DayOfWeek.substring(1);

            String day = formatterDay.format(reg_date);

            String Month = formatterMonth.format(reg_date);

            switch (String.valueOf(Locale.getDefault().getLanguage())){
                case "en":
                    finalDate = DayOfWeek+" , "+Month+" "+day;
                    break;
                case "es":
                    finalDate = DayOfWeek+" "+day+" de "+Month;
                    break;
                case "ca":
                    finalDate = DayOfWeek + " " +day+" "+ Month;
                    break;
            }



        } catch (ParseException e) {
            e.printStackTrace();
        }

        return finalDate;


    }

    /**
     * Needs a time part; a date-only string fails to parse and gives null. Unlike the methods
     * above, unknown languages take the English order, for example "Tuesday, March 5" for
     * "2019-03-05 10:00:00".
     */
    public static String getStyleDateYear(String current_date){
        SimpleDateFormat formatterProgram = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date reg_date;
        String finalDate = null;

        try {

            reg_date = formatterProgram.parse(current_date);

            SimpleDateFormat formatterYear = new SimpleDateFormat("yyyy");
            String Year = formatterYear.format(reg_date);
            SimpleDateFormat formatterDay = new SimpleDateFormat("d");

            String day = formatterDay.format(reg_date);
            SimpleDateFormat formatterMonth = new SimpleDateFormat("MMMM");
            String Month = formatterMonth.format(reg_date);
            SimpleDateFormat formatterDayOfWeek = new SimpleDateFormat("EEEE");
            String DayOfWeek = formatterDayOfWeek.format(reg_date);
            DayOfWeek = DayOfWeek.substring(0, 1).toUpperCase() + DayOfWeek.substring(1);

            // Languages other than Spanish and Catalan use the English format
            switch (String.valueOf(Locale.getDefault().getLanguage())){
                case "en":
                default:
                    finalDate = DayOfWeek+", "+Month+" "+day;
                    break;
                case "es":
                    finalDate = DayOfWeek+ " "+day+ " de "+Month;
                    break;
                case "ca":
                    finalDate = DayOfWeek + " " +day+" "+ Month ;
                    break;
            }


        } catch (ParseException e) {
            e.printStackTrace();
        }

        return finalDate;


    }

    /**
     * Accepts date-only or date-time input and returns the day, month and year: "2019-03-05" gives
     * "March 5, 2019" in en and "5 de marzo de 2019" in es. Unparseable input gives null.
     */
    public static String getNewsDate(String current_date){
        // A date-only string has no space, so split yields one part, and a fixed time of day is
        // appended to fit the datetime pattern.
        if (current_date.split(" ").length == 1){
            current_date = current_date + " 14:00:00";
        }

        SimpleDateFormat formatterProgram = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date reg_date;
        String finalDate = null;

        try {

            reg_date = formatterProgram.parse(current_date);

            SimpleDateFormat formatterYear = new SimpleDateFormat("yyyy");
            String Year = formatterYear.format(reg_date);
            SimpleDateFormat formatterDay = new SimpleDateFormat("d");

            String day = formatterDay.format(reg_date);
            SimpleDateFormat formatterMonth = new SimpleDateFormat("MMMM");
            String Month = formatterMonth.format(reg_date);
            SimpleDateFormat formatterDayOfWeek = new SimpleDateFormat("EE");
            String DayOfWeek = formatterDayOfWeek.format(reg_date);
            DayOfWeek = DayOfWeek.substring(0, 1).toUpperCase() + DayOfWeek.substring(1);

            // Languages other than Spanish and Catalan use the English format
            switch (String.valueOf(Locale.getDefault().getLanguage())){
                case "en":
                default:
                    finalDate = Month+" "+day+", "+Year;
                    break;
                case "es":
                    finalDate = day+" de "+Month+" de " +Year;
                    break;
                case "ca":
                    finalDate = day+" "+ Month + "  de " +Year;
                    break;
            }


        } catch (ParseException e) {
            e.printStackTrace();
        }

        return finalDate;


    }

    /**
     * Keeps hours and minutes from the part after the first space: "2019-03-05 09:30:00" gives
     * "09:30". Input with no space, or a time with no colon, throws
     * ArrayIndexOutOfBoundsException.
     */
    public static String parseHour(String hour){
        String[] parts = hour.split(" ");
        String hour_minutes = parts[1];

        String[] parts_hour = hour_minutes.split(":");

        return parts_hour[0]+":"+parts_hour[1];
    }

    /**
     * Returns the full weekday name in the device locale without capitalization, for example
     * "Tuesday" or "martes"; an unparseable date gives an empty string.
     */
    public static String parseDateAgenda(String stringDate){
        Date date = null;
        String day = "";
        try {
            date = new SimpleDateFormat("yyyy-MM-dd").parse(stringDate);
            day = new SimpleDateFormat("EEEE").format(date);


        } catch (ParseException e) {
            e.printStackTrace();
        }
        return day;
    }

    /**
     * Formats a datetime as day, abbreviated month and 24-hour time, with two spaces and a middle
     * dot before the time. In ca and es the plain day precedes the month; every other language
     * puts an English ordinal after the month, so "2019-03-05 09:30:00" gives "Mar 5th  · 09:30"
     * in en. Unparseable input gives an empty string.
     */
    public static String parseDayHour(String date_str){
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = null;
        String date_s = "";
        try {
            date = format.parse(date_str);

            SimpleDateFormat formatterDay = new SimpleDateFormat("d");
            String day = formatterDay.format(date);

            SimpleDateFormat formatterMonth = new SimpleDateFormat("MMM");

            String month = formatterMonth.format(date);

            SimpleDateFormat formatterHour = new SimpleDateFormat("HH:mm");

            String hour = formatterHour.format(date);


            switch(String.valueOf(Locale.getDefault().getLanguage())){
                case "ca":
                    date_s = day+" "+month+"  · "+hour;
                    break;
                case "es":
                    date_s = day+" "+month+"  · "+hour;
                    break;
                default:
                    // The "d" pattern gives the day without a leading zero, which is the form
                    // parseDay's cases match.
                    month = month + " "+ parseDay(day);
                    date_s = month+"  · "+hour;
                    break;
            }


        } catch (ParseException e) {
            e.printStackTrace();
        }

        return date_s;
    }

    /**
     * Appends an English ordinal suffix to a day number written without leading zeros: "1" gives
     * "1st", "22" gives "22nd" and "23" gives "23rd". Days 11, 12 and 13 fall to the default and
     * become "11th", "12th" and "13th".
     */
    public static String parseDay(String day){
        switch (day){
            case "1":
            case "21":
            case "31":
                day += "st";
                break;
            case "2":
            case "22":
                day += "nd";
                break;
            case "3":
            case "23":
                day += "rd";
                break;
            default:
                day += "th";
        }
        return day;
    }

    /**
     * Uses an English locale whatever the device language: "2019-03-05" gives "5 March " with a
     * trailing space. Unparseable input gives an empty string.
     */
    public static String parseDateDayMonth(String stringDate){
        Date date = null;
        String day = "";
        String s = "";
        Locale locale = new Locale("en");
        try {
            date = new SimpleDateFormat("yyyy-MM-dd",locale).parse(stringDate);
            day = new SimpleDateFormat("d",locale).format(date);
            String month = new SimpleDateFormat("MMMM",locale).format(date);


            s += day + " ";
            s += month + " ";


        } catch (ParseException e) {
            e.printStackTrace();
        }
        return s;
    }

    /**
     * Shifts a server datetime string into device local time. The server offset text comes from
     * preferences and the device offset from the "ZZZZZ" pattern. Both pass through
     * PreferencesApp.getOffSet and are added straight to the millisecond timestamp. Unparseable
     * input is logged and returned unchanged.
     */
    public static String changeDateToLocal(Context context, String date_str){
        String server_offset = PreferencesNorralix.getServerUTC(context);

        Date date = new Date();
        SimpleDateFormat formatter_utc_local = new SimpleDateFormat("ZZZZZ");
        // The device offset in effect now; once the date parses, the offset on that date is used.
        String local_offset_original = formatter_utc_local.format(date);

        // These results are added to and subtracted from Date.getTime() below, so they must be in
        // milliseconds for the shift to be correct.
        int server_offset_int = PreferencesApp.getOffSet(server_offset);
        int local_offset_int = PreferencesApp.getOffSet(local_offset_original);


        try {

            SimpleDateFormat formatterProgram = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date date_s = formatterProgram.parse(date_str);
            local_offset_int = PreferencesApp.getOffSet(formatter_utc_local.format(date_s));

            // Move the time from the server's offset to the device's offset
            date_s = new Date(date_s.getTime() - server_offset_int + local_offset_int);

            // Formatted back with the input pattern, so the result keeps the input's shape, with
            // seconds and without offset text.
            date_str = formatterProgram.format(date_s);


        } catch (ParseException e) {
            Log.d("date errrrrrrrrrrror", "changeDateToLocal: "+e.getMessage());

        }
        return date_str;
    }

    /**
     * Follows the same steps and gives the same result as changeDateToLocal, including the log tag
     * and message on a parse failure.
     */
    public static String changeDateToLocal2(Context context, String date_str){
        String server_offset = PreferencesNorralix.getServerUTC(context);

        Date date = new Date();
        SimpleDateFormat formatter_utc_local = new SimpleDateFormat("ZZZZZ");
        String local_offset_original = formatter_utc_local.format(date);

        int server_offset_int = PreferencesApp.getOffSet(server_offset);
        int local_offset_int = PreferencesApp.getOffSet(local_offset_original);


        try {

            SimpleDateFormat formatterProgram = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date date_s = formatterProgram.parse(date_str);
            local_offset_int = PreferencesApp.getOffSet(formatter_utc_local.format(date_s));

            // Move the time from the server's offset to the device's offset
            date_s = new Date(date_s.getTime() - server_offset_int + local_offset_int);

            date_str = formatterProgram.format(date_s);


        } catch (ParseException e) {
            Log.d("date errrrrrrrrrrror", "changeDateToLocal: "+e.getMessage());

        }
        return date_str;
    }
}
