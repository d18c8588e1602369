/*
 * Bridges Unity scripts to Android notification features: Firebase registration for remote pushes,
 * scheduling and cancelling local notifications through AlarmManager, app badge counts, and
 * foreground state. Messages for Unity go through sendMessageToUnity, which queues them until
 * SetListener names the receiving object and then flushes the queue. SharedInstance creates the
 * singleton on first use and, when an activity exists, attaches NotificationsFragment to it. The
 * badge count and single-notification mode persist in one SharedPreferences file, so any code
 * holding a Context can read them.
 */
package com.soldelin.core.frontend.notifications;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;

import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.iid.FirebaseInstanceId;
import com.soldelin.core.corelogger.CoreLogger;
import com.soldelin.core.frontend.notifications.data.NotificationParameters;
import com.soldelin.core.frontend.notifications.data.NotificationParserLocal;
import com.soldelin.core.frontend.notifications.data.RecurrenceType;
import com.soldelin.core.frontend.notifications.data.UnityMessage;
import com.soldelin.core.frontend.notifications.receivers.LocalNotificationBroadcastReceiver;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.Date;

import me.leolin.shortcutbadger.ShortcutBadgeException;
import me.leolin.shortcutbadger.ShortcutBadger;

import static com.soldelin.core.frontend.notifications.NotificationsUtils.LOGGER_ENUM_NAME;
import static com.soldelin.core.frontend.notifications.NotificationsUtils.LOGGER_TAG;

public class Notifications {

    private static Notifications _singleton = null;

    /**
     * Name of the Unity object that receives UnitySendMessage calls. It is null until SetListener
     * runs, and while it is null messages are queued.
     */
    private static String _listenerGameObject;
    /**
     * Starts true when the singleton is created and is changed by SetAppInBackground.
     * CoreNotificationBuilder reads it to decide between reporting to Unity and posting.
     */
    private static boolean _isAppInForeground;

    private static final String PREFERENCES_TOKEN = "NotificationsPreferences";
    private static final String BadgeNumberKey = "BadgeNumber";
    private static final String ShowSingleNotificationOnlyKey = "ShowSingleNotificationOnly";
    private static final String FRAGMENT_TAG = "Soldelin_NotificationsFragment";
    private static final String XIAOMI_MANUFACTURER_NAME = "Xiaomi";

    /**
     * Messages sent before a listener existed. sendWaitingMessages replays them oldest first.
     */
    private static ArrayList<UnityMessage> messageStack = new ArrayList<UnityMessage>();

    /**
     * FCM registration token. Once it is non-empty, later registrations reuse it instead of
     * requesting a new one.
     */
    public String Token;

    protected Notifications() {
    }

    /**
     * The first call sets foreground to true and, if an activity is current, commits the fragment
     * that reports notification taps. Without a current activity the fragment is not added, and
     * later calls do not retry because the singleton already exists.
     */
    public static Notifications SharedInstance() {
        if (_singleton == null) {
            _singleton = new Notifications();
            _isAppInForeground = true;

            if (UnityPlayer.currentActivity != null) {
                UnityPlayer.currentActivity.getFragmentManager().beginTransaction()
                        .add(new NotificationsFragment(), FRAGMENT_TAG)
                        .commit();
                LocalNotificationBroadcastReceiver receiver = new LocalNotificationBroadcastReceiver();
                IntentFilter intentFilter = new IntentFilter();
                UnityPlayer.currentActivity.registerReceiver(receiver, intentFilter);
            }
        }

        return _singleton;
    }

    /**
     * Devices whose manufacturer matches the excluded name return before Firebase is touched.
     * Success or failure is reported to Unity, and queued if no listener is set yet.
     */
    public void RegisterForRemoteNotifications(String senderId, String apiKey, String applicationId, String appName) {
        if (android.os.Build.MANUFACTURER.equals("Amazon")) {
            CoreLogger.Warning(LOGGER_ENUM_NAME, LOGGER_TAG, "Push notifications are disabled on Amazon devices.");
            return;
        }
        FirebaseOptions fbOptions = new FirebaseOptions.Builder()
                .setApiKey(apiKey)
                .setApplicationId(applicationId)
                .setGcmSenderId(senderId)
                .build();
        // Passing a name creates a named Firebase app from these options rather than the default
        // app.
        FirebaseApp fBase = FirebaseApp.initializeApp(NotificationsUtils.GetUnityContext(), fbOptions, appName);
        try {
            if (Token == null || Token.isEmpty()) {
                // Requests a token for this sender id with the "FCM" scope over the network. Any
                // failure is reported as Native_RegistrationFailed by the catch below.
                Token = FirebaseInstanceId.getInstance(fBase).getToken(senderId, "FCM");
            }
            sendMessageToUnity("Native_RegistrationSucceeded", Token);
        } catch (Exception e) {
            sendMessageToUnity("Native_RegistrationFailed", "Firebase could not be Initialized. Is the device connected?");
        }
    }

    /**
     * Builds parameters from Unity arguments and delegates. A null first line or a delay of zero
     * or less schedules nothing. A null title or ticker falls back to the first line, and null
     * icon names keep whatever NotificationParameters already holds.
     */
    public void ScheduleLocalNotification(String contentTitle, String contentFirstLine, String largeIcon, String smallIcon, String notification_id, int schedulingSeconds, String user_data, boolean displaysInForeground, String tickerText, int recurrenceType) {
        if (android.os.Build.MANUFACTURER.equals("Amazon")) {
            CoreLogger.Info(LOGGER_ENUM_NAME, LOGGER_TAG, "Notifications are disabled on amazon devices.");
            return;
        }

        if (contentFirstLine == null || schedulingSeconds <= 0) {
            return;
        }

        NotificationParameters parameters = new NotificationParameters();

        parameters.userInfo.notification_id = notification_id;
        parameters.userInfo.user_data = user_data;
        parameters.contentFirstLine = contentFirstLine;
        parameters.contentTitle = contentTitle != null ? contentTitle : contentFirstLine;
        parameters.tickerText = tickerText != null ? tickerText : contentFirstLine;
        if (smallIcon != null) parameters.smallIcon = smallIcon;
        if (largeIcon != null) parameters.largeIcon = largeIcon;
        parameters.displayedInForeground = displaysInForeground;
        parameters.recurrenceType = recurrenceType;
        // The delay becomes an absolute wall-clock time. For example, 60 s scheduled at epoch ms
        // 1,000,000 gives 1,060,000.
        parameters.requestedUTCScheduledTime = convertTimestampToRTC(schedulingSeconds);

        ScheduleLocalNotification(parameters);
    }

    public void ScheduleLocalNotification(NotificationParameters parameters) {
        ScheduleLocalNotification(parameters, null);
    }

    /**
     * A null context falls back to the Unity context, so callers can pass their own context
     * instead.
     */
    public void ScheduleLocalNotification(NotificationParameters parameters, Context context) {
        CoreLogger.Warning(LOGGER_ENUM_NAME, LOGGER_TAG, "Schedule local notification with id: " + parameters.userInfo.notification_id);

        int recurrenceType = parameters.recurrenceType;

        if(context == null) {
            context = NotificationsUtils.GetUnityContext();
        }

        Intent notificationIntent = new Intent(context, LocalNotificationBroadcastReceiver.class);
        NotificationParserLocal.populateIntent(notificationIntent, parameters);

        // FLAG_INCLUDE_STOPPED_PACKAGES lets the broadcast reach the app even while it is in the
        // stopped state.
        notificationIntent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);

        // A null or empty id is mapped to the literal "null" so its hash is stable.
        // CancelLocalNotification applies the same rule and therefore matches it.
        if (parameters.userInfo.notification_id == null || parameters.userInfo.notification_id.isEmpty()) {
            parameters.userInfo.notification_id = "null";
        }

        // The request code is the id hash. With FLAG_UPDATE_CURRENT, scheduling the same id again
        // reuses this PendingIntent with the new extras.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, parameters.userInfo.notification_id.hashCode(), notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarm == null) {
            CoreLogger.Error(LOGGER_ENUM_NAME, LOGGER_TAG, "The Alarm service can not be found. Abort scheduling local notification.");
            return;
        }
        // Cancelling first drops any alarm already set for this id, so rescheduling replaces it
        // rather than adding a second one.
        alarm.cancel(pendingIntent);
        // Intervals are fixed multiples of INTERVAL_DAY (86,400,000 ms): a week is 604,800,000 ms,
        // a month 30 days and a year 365 days. Any other recurrence value sets a one-shot alarm.
        if (recurrenceType == RecurrenceType.DAY) {
            alarm.setRepeating(AlarmManager.RTC_WAKEUP, parameters.requestedUTCScheduledTime, AlarmManager.INTERVAL_DAY, pendingIntent);
        } else if (recurrenceType == RecurrenceType.WEEK) {
            alarm.setRepeating(AlarmManager.RTC_WAKEUP, parameters.requestedUTCScheduledTime, AlarmManager.INTERVAL_DAY * 7, pendingIntent);
        } else if (recurrenceType == RecurrenceType.MONTH) {
            alarm.setRepeating(AlarmManager.RTC_WAKEUP, parameters.requestedUTCScheduledTime, AlarmManager.INTERVAL_DAY * 30, pendingIntent);
        } else if (recurrenceType == RecurrenceType.YEAR) {
            alarm.setRepeating(AlarmManager.RTC_WAKEUP, parameters.requestedUTCScheduledTime, AlarmManager.INTERVAL_DAY * 365, pendingIntent);
        } else {
            alarm.set(AlarmManager.RTC_WAKEUP, parameters.requestedUTCScheduledTime, pendingIntent);
        }
    }

    /**
     * Finds the alarm by id hash only; extras are ignored when matching PendingIntents. A null or
     * empty id becomes "null", as when scheduling.
     */
    public void CancelLocalNotification(String notification_id){
        Context context = NotificationsUtils.GetUnityContext();
        if (notification_id == null || notification_id.isEmpty()) {
            notification_id = "null";
        }

        Intent notificationIntent = new Intent(context, LocalNotificationBroadcastReceiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, notification_id.hashCode(), notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarm == null) {
            CoreLogger.Error(LOGGER_ENUM_NAME, LOGGER_TAG, "The Alarm service can not be found. Abort scheduling local notification.");
            return;
        }
        alarm.cancel(pendingIntent);

    }

    public int GetBadgeNumber() { return GetBadgeNumber(NotificationsUtils.GetUnityContext()); }

    /**
     * Returns the persisted count, or 0 when it was never set.
     */
    public int GetBadgeNumber(Context context) {
        SharedPreferences settings = context.getSharedPreferences(PREFERENCES_TOKEN, Context.MODE_PRIVATE);
        return settings.getInt(BadgeNumberKey, 0);
    }

    public void SetBadgeNumber(int badgeNumber) {
        SetBadgeNumber(badgeNumber, NotificationsUtils.GetUnityContext());
    }

    /**
     * The count is committed before the launcher badge is tried, so GetBadgeNumber reflects it
     * even where badges are unsupported. The excluded manufacturer skips the launcher update.
     * Elsewhere ShortcutBadger throws when the launcher lacks badge support, and that is only
     * logged.
     */
    public void SetBadgeNumber(int badgeNumber, Context context) {
        SharedPreferences.Editor settings = context.getSharedPreferences(PREFERENCES_TOKEN, Context.MODE_PRIVATE).edit();
        settings.putInt(BadgeNumberKey, badgeNumber).commit();
        String manufacturer = android.os.Build.MANUFACTURER;
        if (manufacturer.equals(XIAOMI_MANUFACTURER_NAME)) {
            CoreLogger.Info(LOGGER_ENUM_NAME, LOGGER_TAG, "Not setting app badge count because of unsupported device.");
        } else {
            try {
                ShortcutBadger.applyCountOrThrow(context, badgeNumber);
            } catch (ShortcutBadgeException e) {
                CoreLogger.Info(LOGGER_ENUM_NAME, LOGGER_TAG, "Badge number are not supported on this device. ");
            }
        }
    }

    /**
     * CoreNotificationBuilder reads this flag each time it posts, so a change affects only
     * notifications posted afterwards.
     */
    public static void SetShowSingleNotificationOnly(boolean showOne) {
        Context context = NotificationsUtils.GetUnityContext();
        SharedPreferences.Editor settings = context.getSharedPreferences(PREFERENCES_TOKEN, Context.MODE_PRIVATE).edit();
        settings.putBoolean(ShowSingleNotificationOnlyKey, showOne).commit();
    }

    public static boolean GetShowSingleNotificationOnly(Context context) {
        SharedPreferences settings = context.getSharedPreferences(PREFERENCES_TOKEN, Context.MODE_PRIVATE);
        return settings.getBoolean(ShowSingleNotificationOnlyKey, false);
    }

    /**
     * Removes every notification this app has posted. Scheduled alarms stay in place.
     */
    public void ClearReceivedNotifications() {
        Context context = NotificationsUtils.GetUnityContext();

        if (context != null) {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                notificationManager.cancelAll();
            }
        }
    }

    /**
     * Returns true only if the message was delivered now. Otherwise it is queued and false is
     * returned.
     */
    public static boolean sendMessageToUnity(String method, String parameters) {
        boolean didSendMessage = false;
        if (GetListener() != null) {
            UnityPlayer.UnitySendMessage(GetListener(), method, parameters);
            didSendMessage = true;
        } else {
            pushWaitingMessage(method, parameters);
        }
        return didSendMessage;
    }

    public static void pushWaitingMessage(String method, String parameters) {
        messageStack.add(new UnityMessage(method, parameters));
    }

    /**
     * Replays the queue oldest first, then empties it.
     */
    private void sendWaitingMessages() {
        for (int i = 0; i < messageStack.size(); i++) {
            UnityMessage message = messageStack.get(i);
            UnityPlayer.UnitySendMessage(GetListener(), message.method, message.parameters);
        }
        messageStack.clear();
    }

    /**
     * Setting a second listener logs a warning but still replaces the first, and pending messages
     * go to the new one.
     */
    public void SetListener(String listenerString) {
        if (_listenerGameObject != null) {
            CoreLogger.Warning(LOGGER_ENUM_NAME, LOGGER_TAG, "Already had a listener object! Something may be wrong on the setup!");
        }
        _listenerGameObject = listenerString;
        sendWaitingMessages();
    }

    public String GetToken() {
        return Token;
    }

    public static String GetListener() {
        return _listenerGameObject;
    }

    public static boolean IsAppInForeground() {
        return _isAppInForeground;
    }

    /**
     * The value is inverted because the stored flag means foreground, so passing true marks the
     * app as in the background.
     */
    public void SetAppInBackground(boolean isInBackground) {
        _isAppInForeground = !isInBackground;
    }

    /**
     * Converts seconds from now to epoch milliseconds. The long cast prevents int overflow:
     * 3,000,000 s × 1000 = 3e9, which exceeds Integer.MAX_VALUE.
     */
    private long convertTimestampToRTC(int scheduledSeconds) {
        return (long) scheduledSeconds * 1000 + new Date().getTime();
    }

}
