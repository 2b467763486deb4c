/*
 * Shows a list of Notification objects in a RecyclerView, one item_listview_notification row each,
 * with the message, a relative age and a long-form date. onBindViewHolder reads each item's local
 * date string. It passes that string to parseDate for the age against the stored server time, and
 * to parseFecha for the date text. It then compares the day part with the neighbouring items to
 * group rows by day. Grouping looks only at adjacent items, so rows of one day form one group only
 * when they sit next to each other in the list.
 */
package com.norralix.brand2019.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.norralix.brand2019.R;
import com.norralix.brand2019.api.PreferencesApp;
import com.norralix.brand2019.model.Notification;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class NotificationsAdapter extends RecyclerView.Adapter<NotificationsAdapter.MyViewHolder> {

    /**
     * Used for Notification.getDateLocal, for the server time in PreferencesApp and for the string
     * resources that build the age and date texts.
     */
    private Context mContext;
    private ArrayList<Notification> notificationArrayList;
    /**
     * Handed to MyViewHolder.bind, which forwards the tapped row's Notification to it.
     */
    private final OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(Notification item);
    }

    /**
     * Caches the row's views; the visibility of header and separator is decided again on every
     * bind, because holders are reused for other positions.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {

        public TextView title, date, hour;

        public View separator;
        public ConstraintLayout header;

        public MyViewHolder(View view) {
            super(view);

            title = view.findViewById(R.id.notification_text);
            date = view.findViewById(R.id.notification_date);
            hour = view.findViewById(R.id.notification_hour);
            header = view.findViewById(R.id.headerNoti);
            separator = view.findViewById(R.id.separatorNoti);

        }

        /**
         * Sets one click listener on the whole row that captures this notification; calling it
         * again replaces the earlier listener, so a recycled row reports its current item.
         */
        public void bind(final Notification notification, final OnItemClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    listener.onItemClick(notification);
                }
            });
        }

    }

    public NotificationsAdapter(Context context, ArrayList<Notification> moviesList,OnItemClickListener listener) {
        mContext = context;
        notificationArrayList = moviesList;
         this.listener =listener;

    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_listview_notification, parent, false);

        return new  MyViewHolder(view);

    }

    @Override
    public void onBindViewHolder(final  MyViewHolder holder, final  int position) {
        Notification object = notificationArrayList.get(position);

        holder.title.setText(object.getMessage());

        // The date string is expected as "yyyy-MM-dd HH:mm:ss", so arrOfStr[0] is its day part and
        // is the key for grouping. When getDateLocal returns null, none of hour, date, header or
        // separator is set here.
        if (object.getDateLocal(mContext) != null) {
            String s = object.getDateLocal(mContext);
            String[] arrOfStr = s.split("\\s+");
             Log.d("loooooooooooool","---------------------");
             Log.d("loooooooooooool","parseDate: "+object.getMessage());

            holder.hour.setText(parseDate(object.getDateLocal(mContext)));
            try {
                // parseFecha throws ParseException when the string does not match its pattern; the
                // date text is then left unchanged.
                holder.date.setText(parseFecha(object.getDateLocal(mContext)));
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // header only shown for the first notification of each day
            if (position > 0) {

                // For example, if this row's day token equals the previous row's day token, this
                // row continues that day and its header is hidden. A different token opens a new
                // day.
                Notification objectAlter = notificationArrayList.get(position -1);

                String s2 = objectAlter.getDateLocal(mContext);
                String[] arrOfStr2 = s2.split("\\s+");
                if (arrOfStr[0].equalsIgnoreCase(arrOfStr2[0])) {
                    holder.header.setVisibility(View.GONE);
                }else{
                    holder.header.setVisibility(View.VISIBLE);
                }
            }else{
                holder.header.setVisibility(View.VISIBLE);
            }

            // separator only shown between notifications of the same day
            if (position != (notificationArrayList.size() -1)) {

                // The next row is read only when one exists, so this never indexes past the end;
                // the last row always has its separator hidden.
                Notification objectAlter = notificationArrayList.get(position +1);

                String s2 = objectAlter.getDateLocal(mContext);
                String[] arrOfStr2 = s2.split("\\s+");
                if (!arrOfStr[0].equalsIgnoreCase(arrOfStr2[0])) {
                    holder.separator.setVisibility(View.GONE);
                }else{
                    holder.separator.setVisibility(View.VISIBLE);
                }

            }else{
                holder.separator.setVisibility(View.GONE);
            }

        }

    }

    /**
     * Parses the full timestamp and rebuilds it as day of month, the R.string.of word, the full
     * month name in the default locale, a comma and the year. Day 4 of a month, for example,
     * yields "4 <of> <month name>, <year>".
     */
    private String parseFecha (String fecha) throws ParseException {
        Log.d("Dateeeeeeeeeeeeeeeee","parseFecha: "+fecha);
        SimpleDateFormat formatoDelTexto = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date fechaNueva = formatoDelTexto.parse(fecha);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(fechaNueva);

        String mes =  new SimpleDateFormat("MMMM").format(calendar.getTime());

        return "" + calendar.get(Calendar.DAY_OF_MONTH) + " "+mContext.getString(R.string.of)+" "+mes +", " + calendar.get(Calendar.YEAR);
    }

    /**
     * Turns the gap between the server time and the notification time into a localized relative
     * text. It returns an empty string when parsing fails.
     */
    private String parseDate(String date) {

        //HH converts hour in 24 hours format (0-23), day calculation
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        Date d1 = null;
        Date d2 = null;
        try {

            // Both dates become absolute milliseconds, so the difference does not depend on how
            // either was formatted.
            d1 = PreferencesApp.getServerDateDate(mContext);
            d2 = format.parse(date);

            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss ZZZZZ");
            Log.d("loooooooooooool","---");
            Log.d("loooooooooooool","parseDate now: "+ sdf.format(d1));
            Log.d("loooooooooooool","parseDate noti: "+sdf.format(d2));
            //in milliseconds
            long diff = d1.getTime() - d2.getTime();

            // Each unit is taken modulo the next larger one. For example, diff = 3,725,000 ms
            // gives 3725 s % 60 = 5 seconds, 62 min % 60 = 2 minutes, 1 h % 24 = 1 hour and 0
            // days. If the notification is later than the server time, diff is negative and so are
            // these parts.
            int diffSeconds = (int) (diff / 1000) % 60;
            int diffMinutes = (int) (diff / (60 * 1000) % 60);
            int diffHours = (int) (diff / (60 * 60 * 1000) % 24);
            int diffDays = (int) (diff / (24 * 60 * 60 * 1000));

            System.out.println(d2.getTime() + " " + d1.getTime());
            System.out.println(diffHours + " hours ago");
            System.out.println(diffMinutes + " minutes ago");
            System.out.println(diffSeconds + " seconds ago");
            System.out.println(diffDays + " days ago");

            // The largest non-zero unit decides the text. With the example above, days 0 and hours
            // 1 select time_hour with 1. Exactly one unit picks the singular string, and anything
            // else picks the plural one.
            if (diffDays == 0) {
                if (diffHours == 0) {
                    if (diffMinutes < 1) {
                        return String.format(mContext.getResources().getString(R.string.time_seconds), diffSeconds);
                    } else if (diffMinutes == 1) {
                        return String.format(mContext.getResources().getString(R.string.time_minute), diffMinutes);
                    } else {
                        return String.format(mContext.getResources().getString(R.string.time_minutes), diffMinutes);
                    }
                } else if (diffHours == 1) {
                    return String.format(mContext.getResources().getString(R.string.time_hour), diffHours);
                } else {
                    return String.format(mContext.getResources().getString(R.string.time_hours), diffHours);
                }
            } else if (diffDays == 1) {
                return String.format(mContext.getResources().getString(R.string.time_day), diffDays);
            } else {
                // Two to seven days use time_days with the count; more than seven days use the
                // fixed time_more text with no number.
                if (diffDays > 7) {
                    return mContext.getResources().getString(R.string.time_more);
                }else{
                    return String.format(mContext.getResources().getString(R.string.time_days), diffDays);
                }
            }
        } catch (ParseException e) {
            // On a parse failure the error is only printed, and control falls through to the
            // empty-string result.
            System.out.println(e.toString());
        }
        return "";
    }

    @Override
    public int getItemCount() {
        // The count comes straight from the shared list, so changes to that list show only after
        // the adapter is notified.
        return notificationArrayList.size();
    }

}
