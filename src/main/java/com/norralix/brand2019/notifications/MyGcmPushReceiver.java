/*
 * Receives GCM downstream messages and acts on them only when a non-empty session token is stored
 * and a "type" is present. Each handled type stores the message's event id in preferences. It also
 * appends the text to a per-kind preference string ending in "---" and shows a tray notification
 * through NotificationUtils, with an intent to MapNorralixActivity or NotisActivity. The
 * "notification" type differs: it builds a Notification and records its id as last read. An
 * AsyncTask then inserts it into the local database, and the tray entry appears only from the
 * task's onPostExecute. The fields idNoti and event carry values from onMessageReceived into that
 * task.
 */
package com.norralix.brand2019.notifications;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.gcm.GcmListenerService;
import com.norralix.brand2019.MapNorralixActivity;
import com.norralix.brand2019.R;
import com.norralix.brand2019.api.PreferencesNorralix;
import com.norralix.brand2019.dao.DAOFactory;
import com.norralix.brand2019.dao.NotisDAOImplem;
import com.norralix.brand2019.model.Notification;
import com.norralix.brand2019.sqlite.EventDatabase;

import java.io.IOException;
import java.util.ArrayList;

public class MyGcmPushReceiver extends GcmListenerService {

    private static final String TAG = "MyGcmPushReceiver";

    /**
     * Replaced by a new NotificationUtils on every show call, so it only ever holds the most
     * recent one.
     */
    private NotificationUtils notificationUtils;
    /**
     * Written by onMessageReceived and copied by addNewNotisTask when the task is constructed. A
     * later message that overwrites them does not change a task that was already created.
     */
    private String idNoti;
    private String event;
    /**
     * These three are set only in the "notification" branch, before the task starts.
     * doInBackground reads them, so the task must not be started before they are assigned.
     */
    private EventDatabase eventDatabase;
    private DAOFactory daoFactory;
    private NotisDAOImplem notisDAOImplem;


    /**
     * Called when message is received.
     *
     * @param from SenderID of the sender.
     * @param data Data bundle containing message data as key/value pairs.
     *             For Set of keys use data.keySet().
     */
    @Override
    public void onMessageReceived(String from, Bundle data) {

        String type = data.getString("type");
        String message = data.getString("message");
        String timeStamp = data.getString("created_at");
        // Every handled branch parses this with Integer.parseInt. A missing or non-numeric value
        // throws NumberFormatException out of this method before any notification is shown.
        event = data.getString("event");

        Log.e("TYPEEEEEEEE", "TYPEEEEE: " + type);

        PreferencesNorralix.getToken(this);

        Log.d("TYPEEEEEEEE", "" + message);
        // Messages are dropped unless a session token is stored. Types that match no case fall
        // through the switch and do nothing.
        if (!PreferencesNorralix.getToken(getApplicationContext()).equals("") && type != null) {
            Intent intent;
            Integer idSender;

            switch (type) {

                case "notification":

                    PreferencesNorralix.setIdEvent(Integer.parseInt(event), getApplicationContext());
                    // GET Data
                    String user = data.getString("user");
                    idNoti = data.getString("action_id");
                    Log.e(TAG, "IDNOTIPUSH: " + idNoti);

                    // Instantiate DAO
                    this.daoFactory = new DAOFactory();
                    this.notisDAOImplem = this.daoFactory.createNotisDAOImplem();
                    this.eventDatabase = EventDatabase.getInstance(getApplicationContext());

                    // Create Notis Obj
                    Notification notiObj = new Notification();
                    // Integer.valueOf throws NumberFormatException if "action_id" or "user" is
                    // missing or not numeric.
                    notiObj.setId(Integer.valueOf(idNoti));
                    notiObj.setUser(Integer.valueOf(user));
                    notiObj.setMessage(message);
                    notiObj.setDate(timeStamp);
                    notiObj.setNewNoti(0);

                    // Update notis received on system
                    PreferencesNorralix.setLastIDReaded(Integer.valueOf(idNoti), getApplicationContext());

                    // Preferences
                    PreferencesNorralix.setNoti(PreferencesNorralix.getNoti(this) + message + "---", this);

                    // Add new notis
                    new addNewNotisTask().execute(notiObj);

                    break;

                // All three types share one handling path, and the intent's "type" extra is
                // "board" whichever of them arrived.
                case "board":
                case "channel_like":
                case "channel_reply":

                    PreferencesNorralix.setIdEvent(Integer.parseInt(event), getApplicationContext());

                    Log.e("baordonoti", "onMessageReceived: " + type );
                    intent = new Intent(getApplicationContext(), MapNorralixActivity.class);
                    intent.putExtra("type", "board");

                    PreferencesNorralix.setBoard(PreferencesNorralix.getBoard(this) + message + "---", this);

                    try {
                        showNotificationBoard(getApplicationContext(), "", message, timeStamp, intent);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    break;
                case "message":

                    PreferencesNorralix.setIdEvent(Integer.parseInt(event), getApplicationContext());

                    String sender = data.getString("id");
                    String picture = data.getString("image");
                    String title = data.getString("title");

                    intent = new Intent(getApplicationContext(), MapNorralixActivity.class);
                    intent.putExtra("type", "message");
                    intent.putExtra("id", sender);

                    String body = message;
                    // A message with empty text gets a fallback body: the photo string plus the
                    // emoji built from that code point.
                    if (message.equals("")) {
                        String photoUnicode = getEmojiByUnicode(0x1F4F7);
                        body = getString(R.string.photo_str) + " " + photoUnicode;
                    }

                    // Each record has the form title;;;body;;;sender---, for example
                    // "Ann;;;Hi;;;42---".
                    PreferencesNorralix.setMessage(PreferencesNorralix.getMessage(this) + title + ";;;" +  body + ";;;" + sender + "---", this);

                    try {
                        showNotificationMessage(getApplicationContext(), title, body, timeStamp, intent, picture);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    break;

                case "meeting":

                    PreferencesNorralix.setIdEvent(Integer.parseInt(event), getApplicationContext());

                    // The sender id comes from the "user" key and is passed to NotificationUtils
                    // as iduser.
                    idSender = Integer.parseInt(data.getString("user"));

                    PreferencesNorralix.setMeet(PreferencesNorralix.getMeet(this) + message + "---", this);

                    // Meetings open NotisActivity, which stores the event id again and forwards to
                    // MapNorralixActivity with type "meet".
                    intent = new Intent(getApplicationContext(), NotisActivity.class);
                    intent.putExtra("type", "meet");
                    intent.putExtra("event", event);

                    try {
                        showNotificationMeet(getApplicationContext(), "", message, timeStamp, intent, idSender);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    break;

                // Both types share one path and reach NotisActivity with type "1to1".
                case "meeting1to1":
                case "videocall_created":

                    PreferencesNorralix.setIdEvent(Integer.parseInt(event), getApplicationContext());
                    Log.e("meet1tot1", "onMessageReceived: " + type);
                    idSender = Integer.parseInt(data.getString("user"));

                    PreferencesNorralix.set1to1(PreferencesNorralix.get1to1(this) + message + "---", this);

                    intent = new Intent(getApplicationContext(), NotisActivity.class);
                    intent.putExtra("type", "1to1");
                    intent.putExtra("event", event);

                    try {
                        showNotification1to1(getApplicationContext(), "", message, timeStamp, intent, idSender);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    break;
            }

        }
    }


    private void showNotificationMessage(Context context, String title, String message, String date, Intent intent, String img) throws IOException {

        notificationUtils = new NotificationUtils(context);

        // NEW_TASK is needed because the intent is launched from outside an activity. CLEAR_TASK
        // makes the target start in a fresh task, clearing any activities the app's task already
        // held.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        notificationUtils.showNotificationMessage(title, message, date, intent, img);
    }

    private void showNotificationBoard(Context context, String title, String message, String date, Intent intent) throws IOException {
        notificationUtils = new NotificationUtils(context);

        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        notificationUtils.showNotificationBoard(title, message, date, intent);
    }

    /**
     * Unlike the other show helpers, this one takes the event as an int, which NotificationUtils
     * receives in place of a title.
     */
    private void showNotificationNoti(Context context, String message, String date, Intent intent, int event) throws IOException {
        notificationUtils = new NotificationUtils(context);

        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        notificationUtils.showNotificationNoti(message, date, intent, event);
    }

    private void showNotificationMeet(Context context, String title, String message, String date, Intent intent, int iduser) throws IOException {
        notificationUtils = new NotificationUtils(context);

        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        notificationUtils.showNotificationMeet(title, message, date, intent, iduser);
    }

    private void showNotification1to1(Context context, String title, String message, String date, Intent intent, int iduser) throws IOException {
        notificationUtils = new NotificationUtils(context);

        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        notificationUtils.showNotification1to1(title, message, date, intent, iduser);
    }

    /**
     * Character.toChars returns two chars, a surrogate pair, for code points above 0xFFFF, so the
     * result can be a two-char String.
     */
    public String getEmojiByUnicode(int unicode){
        return new String(Character.toChars(unicode));
    }

    /**
     * DB operations for new notis
     */
    private class addNewNotisTask extends AsyncTask<Notification, String, Notification> {

        /**
         * These are field initializers, so they capture the outer fields at construction, before
         * execute is called.
         */
        private final String taskIdNoti = idNoti;
        private final String taskEvent = event;

        public addNewNotisTask() {

            super();

        }

        @Override
        protected Notification doInBackground(Notification... params) {

            // Only the first argument is used, and onMessageReceived always passes exactly one.
            Notification notification = params[0];

            // update order of notis
            ArrayList<Notification> arrayListBook = notisDAOImplem.select(eventDatabase);
            // The new row's order is one less than the first selected row's order; for example, a
            // first order of 5 gives 4. With an empty table, the order keeps its default.
            if (arrayListBook.size() > 0 ){

                Notification notiFirst = arrayListBook.get(0);
                notification.setOrder(notiFirst.getOrder() - 1);

            }

            //insert
            notisDAOImplem.insert(notification, eventDatabase);

            // Returns the same object that was passed in, now carrying its order, for
            // onPostExecute to read.
            return params[0];
        }

        @Override
        protected void onPostExecute(Notification notification) {
            super.onPostExecute(notification);

            // Runs on the main thread after the insert. It uses the idNoti and event values
            // copied when this task was created.
            Intent intent;
            intent = new Intent(getApplicationContext(), NotisActivity.class);
            intent.putExtra("type", "noti");
            intent.putExtra("event", taskEvent);
            // Stored as an Integer extra. A non-numeric taskIdNoti would already have failed at
            // Integer.valueOf in onMessageReceived.
            intent.putExtra("id_noti", Integer.valueOf(taskIdNoti));
            try {
                showNotificationNoti(getApplicationContext(), notification.getMessage(), notification.getDate(), intent, Integer.parseInt(taskEvent));
            } catch (IOException e) {
                e.printStackTrace();
            }

        }

    }
}
