package com.norralix.brand2019.notifications;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.norralix.brand2019.AlarmBroadcastReceiver;
import com.norralix.brand2019.R;
import com.norralix.brand2019.agenda.Agenda;
import com.norralix.brand2019.api.PreferencesNorralix;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Tray notifications for pushes, and the reminder alarms of booked session slots. Each push type
 * has one notification that lists, InboxStyle, the texts received since the user last opened that
 * module (the "---"-separated texts that MyGcmPushReceiver appends to the preferences).
 */
public class NotificationUtils {

    private static final int ID_MESSAGE = 1, ID_BOARD = 2, ID_NOTI = 3, ID_MEET = 4, ID_1TO1 = 5;

    private Context mContext;

    public NotificationUtils(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * A chat message. The stored entries are "title;;;body;;;sender"; each line shows
     * "title: body". imgUrl, the sender's photo, becomes the large icon when it can be loaded.
     */
    public void showNotificationMessage(String title, String message, String date, Intent intent, String imgUrl) {
        NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
        for (String entry : entries(PreferencesNorralix.getMessage(mContext))) {
            String[] parts = entry.split(";;;");
            inboxStyle.addLine(parts.length > 1 ? parts[0] + ": " + parts[1] : entry);
        }
        NotificationCompat.Builder builder = builder("messages", "Messages", title, message, date, intent, ID_MESSAGE)
                .setStyle(inboxStyle);

        Bitmap photo = downloadImage(imgUrl);
        if (photo != null) {
            builder.setLargeIcon(photo);
        }
        notify(ID_MESSAGE, builder);
    }

    public void showNotificationBoard(String title, String message, String date, Intent intent) {
        show("boards", "Channels", title, message, date, intent, ID_BOARD, PreferencesNorralix.getBoard(mContext));
    }

    /** An organizer's notification; event keeps the notifications of each event apart. */
    public void showNotificationNoti(String message, String date, Intent intent, int event) {
        show("notifications", "Notifications", "", message, date, intent, ID_NOTI * 100000 + event, PreferencesNorralix.getNoti(mContext));
    }

    public void showNotificationMeet(String title, String message, String date, Intent intent, int idUser) {
        show("meetings", "Meetings", title, message, date, intent, ID_MEET, PreferencesNorralix.getMeet(mContext));
    }

    public void showNotification1to1(String title, String message, String date, Intent intent, int idUser) {
        show("meetings1to1", "1:1 meetings", title, message, date, intent, ID_1TO1, PreferencesNorralix.get1to1(mContext));
    }

    /**
     * Schedules AlarmBroadcastReceiver at millis for the session's booked slot (state 1), with the
     * session's id and name and the slot's local start time. One alarm per session: a new one
     * replaces the last.
     */
    public void setAlarmSlotAgenda(long millis, Agenda agenda, String timeStartLocal) {
        Intent intent = new Intent(mContext, AlarmBroadcastReceiver.class);
        intent.putExtra("id", agenda.getId());
        intent.putExtra("state", 1);
        intent.putExtra("name", agenda.getName());
        intent.putExtra("date", timeStartLocal);
        intent.putExtra("event", PreferencesNorralix.getIdEvent(mContext));

        AlarmManager alarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null) {
            alarmManager.set(AlarmManager.RTC_WAKEUP, millis, alarmIntent(agenda, intent));
        }
    }

    /** Cancels the session's slot alarm, if any. */
    public void removeAlarmSlotAgenda(Agenda agenda) {
        AlarmManager alarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pendingIntent = alarmIntent(agenda, new Intent(mContext, AlarmBroadcastReceiver.class));
        if (alarmManager != null) {
            alarmManager.cancel(pendingIntent);
        }
        pendingIntent.cancel();
    }

    private PendingIntent alarmIntent(Agenda agenda, Intent intent) {
        return PendingIntent.getBroadcast(mContext, agenda.getId(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    private void show(String channel, String channelName, String title, String message, String date, Intent intent, int id, String stored) {
        NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
        for (String entry : entries(stored)) {
            inboxStyle.addLine(entry);
        }
        notify(id, builder(channel, channelName, title, message, date, intent, id).setStyle(inboxStyle));
    }

    /** The stored texts, oldest first; the message just received is the last one. */
    private static String[] entries(String stored) {
        return stored == null || stored.equals("") ? new String[0] : stored.split("---");
    }

    /** An empty title becomes the app name; date ("yyyy-MM-dd HH:mm:ss") is the time shown. */
    private NotificationCompat.Builder builder(String channel, String channelName, String title, String message, String date, Intent intent, int id) {
        NotificationManager manager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && manager != null) {
            manager.createNotificationChannel(new NotificationChannel(channel, channelName, NotificationManager.IMPORTANCE_HIGH));
        }

        PendingIntent contentIntent = PendingIntent.getActivity(mContext, id, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext, channel)
                .setSmallIcon(R.drawable.ic_empty_notis)
                .setContentTitle(title == null || title.equals("") ? mContext.getString(R.string.app_name) : title)
                .setContentText(message)
                .setContentIntent(contentIntent)
                .setAutoCancel(true)
                .setPriority(NotificationCompat.PRIORITY_HIGH);

        if (date != null) {
            try {
                builder.setWhen(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(date).getTime());
                builder.setShowWhen(true);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return builder;
    }

    private void notify(int id, NotificationCompat.Builder builder) {
        NotificationManager manager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.notify(id, builder.build());
        }
    }

    /** null when there is no url or it cannot be loaded; the notification then has no photo. */
    private static Bitmap downloadImage(String imgUrl) {
        if (imgUrl == null || imgUrl.equals("")) {
            return null;
        }
        try (InputStream in = new URL(imgUrl).openStream()) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
