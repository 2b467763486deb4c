/*
 * Shared constants for the notifications package: a preference file name and key, one tray
 * notification id per push kind, and the action strings used for local broadcasts, such as the
 * registration result GcmIntentService sends.
 */
package com.norralix.brand2019.notifications;

public class Config {

    public static String prefsNorralix = "prefNorralix";
    public static String KEY_STATE = "state";

    // ids to handle the notifications in the notification tray
    public static final int NOTIFICATION_ID = 100;
    public static final int NOTIFICATION_ID_BOARD = 101;
    public static final int NOTIFICATION_ID_NOTI = 103;
    public static final int NOTIFICATION_ID_MEET = 104;
    public static final int NOTIFICATION_ID_1TO1 = 105;

    // broadcast receiver intent filters
    public static final String REGISTRATION_COMPLETE = "registrationComplete";
    public static final String PUSH_NOTIFICATION = "pushNotification";

    public static final String SENT_TOKEN_TO_SERVER = "sentTokenToServer";
}
