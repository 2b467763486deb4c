/*
 * Turns an alarm broadcast into a status-bar notification, choosing the kind by the "state" extra.
 * State 2 vibrates and posts a high-priority notification that opens NotisActivity in feedback
 * mode for the event id. State 1 posts an auto-cancelling notification with the name and start
 * text that opens the app's launch activity. Any other state, including the default 0 when the
 * extra is absent, posts nothing.
 */
package com.norralix.brand2019;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Vibrator;

import androidx.core.app.NotificationCompat;

import com.norralix.brand2019.notifications.NotisActivity;

public class AlarmBroadcastReceiver extends BroadcastReceiver {

    /**
     * Channel ids. The same string goes to the builder and to the NotificationChannel, and on
     * Android 8+ a notification only shows if its channel id matches a created channel.
     */
    private String ALARM_SESSION_CHANNEL="alarm_session_channel", ALARM_SESSION_FINISH="alarm_session_finish", ALARM_MEETING_FINISH="alarm_meeting_finish";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Missing int extras default to 0 and missing strings to null. An alarm without "id"
        // therefore uses request code and notification id 0, sharing that slot with every other
        // id-less alarm.
        int id_noti = intent.getIntExtra("id",0);
        int state_noti = intent.getIntExtra("state",0);
        String name = intent.getStringExtra("name");
        String starttime = intent.getStringExtra("date");
        // Read as an int here but forwarded to NotisActivity as a String, so the receiving side
        // must read a string extra.
        int id_session = intent.getIntExtra("event",0);
        Intent intent1;

        // State 2: meeting finished, ask for feedback
        if (state_noti == 2){
            intent1 = new Intent(context,NotisActivity.class);
            intent1.putExtra("type","feedback");
            intent1.putExtra("event",String.valueOf(id_session));

            // Adding the parent stack means Back from NotisActivity goes to its declared parent
            // instead of leaving the app.
            TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
            stackBuilder.addNextIntentWithParentStack(intent1);
            // Request code id_noti keeps different alarms' PendingIntents apart.
            // FLAG_UPDATE_CURRENT overwrites the extras of an existing one with the same code, so
            // the newest event id wins.
            PendingIntent contentIntent = stackBuilder.getPendingIntent(id_noti, PendingIntent.FLAG_UPDATE_CURRENT);

            Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            // Vibrate for 2000 milliseconds
            v.vibrate(2000);

            android.app.NotificationManager manager = (android.app.NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationCompat.Builder notif_builder;
            NotificationCompat.InboxStyle inboxStyle;

            inboxStyle = new NotificationCompat.InboxStyle()
                    .setBigContentTitle(context.getString(R.string.app_name));

            // One inbox line joining the title and description strings with a space, for example
            // "Title Desc".
            inboxStyle.addLine(context.getString(R.string.sm_noti_title) + " " + context.getString(R.string.sm_noti_desc) );

            notif_builder = new NotificationCompat.Builder(context, ALARM_MEETING_FINISH)
                    .setSmallIcon(R.drawable.ic_empty_notis)
                    .setContentTitle(context.getResources().getString(R.string.app_name))
                    .setStyle(inboxStyle)
                    .setContentIntent(contentIntent)
                    .setPriority(Notification.PRIORITY_HIGH);

            // The channel must exist before posting on Android 8+
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // On Android 8+ the channel's IMPORTANCE_DEFAULT governs, so the builder's
                // PRIORITY_HIGH only matters on older releases. Re-creating an existing channel
                // keeps its earlier light and vibration settings.
                NotificationChannel notificationChannel = new NotificationChannel(ALARM_MEETING_FINISH, "Meeting finished", NotificationManager.IMPORTANCE_DEFAULT);
                notificationChannel.setDescription("Meeting finished");
                notificationChannel.enableLights(true);
                notificationChannel.setLightColor(Color.RED);
                notificationChannel.setVibrationPattern(new long[]{0, 1000, 500, 1000});
                notificationChannel.enableVibration(true);
                if (manager != null) {
                    manager.createNotificationChannel(notificationChannel);
                }
            }

            Notification notification = notif_builder.build();
            // Reusing id_noti replaces any notification already shown with that id.
            manager.notify(id_noti, notification);
        } else if (state_noti == 1) {
            // State 1: a booked session slot starts soon (NotificationUtils.setAlarmSlotAgenda)
            intent1 = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            // FLAG_IMMUTABLE fits because the launch intent carries no extras that need updating
            // later.
            PendingIntent contentIntent = PendingIntent.getActivity(context, id_noti, intent1, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            android.app.NotificationManager manager = (android.app.NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                manager.createNotificationChannel(new NotificationChannel(ALARM_SESSION_CHANNEL, "Sessions", NotificationManager.IMPORTANCE_DEFAULT));
            }

            // Unlike state 2, this notification dismisses itself when tapped and uses plain
            // title/text instead of an inbox style.
            NotificationCompat.Builder notif_builder = new NotificationCompat.Builder(context, ALARM_SESSION_CHANNEL)
                    .setSmallIcon(R.drawable.ic_empty_notis)
                    .setContentTitle(name)
                    .setContentText(context.getString(R.string.slots_at) + " " + starttime)
                    .setContentIntent(contentIntent)
                    .setAutoCancel(true);

            manager.notify(id_noti, notif_builder.build());
        }
    }
}
