/*
 * Builds and posts system notifications from NotificationParameters, and reports them to Unity
 * when the app is in the foreground. displayNotification decides whether to show one, calls
 * buildNotification, posts the result and updates the badge count. The static notificationManager
 * is set during the first build and later reused by CreateChannel and displayNotification, so
 * buildNotification has to run before either of them. The tap intent targets the activity that
 * cacheMainActivityClass stored.
 */
package com.soldelin.core.frontend.notifications;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.support.annotation.RequiresApi;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;

import com.soldelin.core.corelogger.CoreLogger;
import com.soldelin.core.frontend.notifications.data.NotificationParameters;
import com.soldelin.core.frontend.notifications.data.UserInfoParser;

import static com.soldelin.core.frontend.notifications.NotificationsUtils.LOGGER_ENUM_NAME;
import static com.soldelin.core.frontend.notifications.NotificationsUtils.LOGGER_TAG;

public class CoreNotificationBuilder {

    /**
     * Shared across calls and obtained lazily from the first context passed to buildNotification.
     */
    private static NotificationManager notificationManager;
    /**
     * Activity opened when the notification is tapped. cacheMainActivityClass sets it only while
     * it is null, so once set it is never replaced.
     */
    private static Class mainActivityClass;

    /**
     * Returns null on any failure, including when no small icon resolves. displayNotification
     * treats null as "do not display".
     */
    public static Notification buildNotification(Context context, NotificationParameters parameters) {
        try {
            CoreLogger.Warning(LOGGER_ENUM_NAME, LOGGER_TAG, "buildNotification with id: " + parameters.userInfo.notification_id);

            if (notificationManager == null) {
                notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            }

            String packageName = context.getPackageName();
            Resources resources = context.getResources();

            Intent mainActivityIntent = new Intent(context, mainActivityClass);

            // SINGLE_TOP with REORDER_TO_FRONT brings an existing activity forward instead of
            // stacking a new one. The user_info extra is what NotificationsFragment later reads to
            // recognise a local tap.
            mainActivityIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                    | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            mainActivityIntent.setAction(Intent.ACTION_MAIN);
            mainActivityIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            mainActivityIntent.putExtra("user_info", parameters.userInfo);

            // The request code is the id's hash, and FLAG_UPDATE_CURRENT replaces extras. Two
            // notifications with the same id therefore share one PendingIntent that carries the
            // latest user_info.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, parameters.userInfo.notification_id.hashCode(), mainActivityIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            NotificationCompat.Builder builder;

            // From API 26 a channel is required. CreateChannel registers the same "default"
            // channel each time and relies on notificationManager having been set above.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                NotificationChannel channel = CreateChannel();
                builder = new NotificationCompat.Builder(context, channel.getId());
            } else {
                builder = new NotificationCompat.Builder(context);
            }

            builder.setContentIntent(pendingIntent);
            builder.setContentTitle(parameters.contentTitle)
                .setContentText(parameters.contentFirstLine)
                .setTicker(parameters.tickerText);

            // Small icon lookup order is the named drawable first, then the mipmap app_icon.
            // getIdentifier returns 0 for a name it can't find, so a missing drawable named
            // "ic_bell" falls back to app_icon.
            int smallicon = resources.getIdentifier(parameters.smallIcon, "drawable", packageName);

            if (resources != null) {
                if (smallicon != 0) {
                    builder.setSmallIcon(smallicon);
                } else {
                    smallicon = resources.getIdentifier("app_icon", "mipmap", packageName);
                    if (smallicon != 0) {
                        builder.setSmallIcon(smallicon);
                    }
                }

                int largeicon = resources.getIdentifier(parameters.largeIcon, "drawable", packageName);

                if (largeicon != 0) {
                    // The large icon must be a bitmap drawable. Any other drawable type makes this
                    // cast throw, and the outer catch turns that into a null result.
                    builder.setLargeIcon(((BitmapDrawable) ContextCompat.getDrawable(context, largeicon)).getBitmap());
                }
            }

            // Without a small icon nothing is built, and the null result tells displayNotification
            // to skip posting.
            if (smallicon == 0)  {
                CoreLogger.Error(LOGGER_ENUM_NAME, LOGGER_TAG, "Error building notifications. No Small Icon could be set! notification will not be scheduled!");
				return null;
            }

            builder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS);

            return builder.build();
        } catch (Exception e) {
            CoreLogger.Error(LOGGER_ENUM_NAME, LOGGER_TAG, "Error building notifications.");
        }
        return null;
    }

    @RequiresApi(api = android.os.Build.VERSION_CODES.O)
    private static NotificationChannel CreateChannel(){
        String channelId = "default";
        String channelName = "misc";
        int importance = NotificationManager.IMPORTANCE_DEFAULT;
        NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, importance);
        notificationChannel.enableLights(true);
        notificationChannel.setLightColor(Color.RED);
        notificationChannel.enableVibration(true);
        // The pattern alternates off and on durations in milliseconds, starting with a 100 ms
        // wait.
        notificationChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
        notificationManager.createNotificationChannel(notificationChannel);
        return notificationChannel;
    }

    /**
     * In the foreground the receipt is always reported to Unity as JSON, and the system
     * notification is posted only if displayedInForeground is set. In the background it is posted
     * unless building returns null.
     */
    public static void displayNotification(Context context, NotificationParameters parameters){
        if(Notifications.IsAppInForeground()) {
            String userInfoJson = UserInfoParser.toJson(parameters.userInfo).toString();
            Notifications.sendMessageToUnity("Native_NotificationReceivedInForeground", userInfoJson);
            if(!parameters.displayedInForeground)
                return;
        }
        Notification notification = buildNotification(context, parameters);
        if (notification == null) {
            CoreLogger.Verbose(LOGGER_ENUM_NAME, LOGGER_TAG, "Something went wrong building the notification, it will not be displayed");
            return;
        }
        // Auto-cancel removes the notification from the tray once it is tapped.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;

        int notificationId = parameters.userInfo.notification_id.hashCode();
        // In single-notification mode every post uses id 1, so each new notification replaces the
        // previous one instead of stacking.
        if (Notifications.GetShowSingleNotificationOnly(context)) {
            notificationId = 1;
        }
        notificationManager.notify(notificationId, notification);

        // A badgeNumber of -1 or lower means increment, so a stored count of 3 becomes 4. Zero or
        // more is stored as given.
        if(parameters.badgeNumber > -1) {
            Notifications.SharedInstance().SetBadgeNumber(parameters.badgeNumber, context);
        } else {
            Notifications.SharedInstance().SetBadgeNumber(Notifications.SharedInstance().GetBadgeNumber(context) + 1, context);
        }
    }

    /**
     * Resolves the launcher activity only while none is cached. A null lookup result leaves the
     * cache unchanged.
     */
    public static void cacheMainActivityClass(Context context, String packageName) {
        if(mainActivityClass == null){
            Class main = NotificationsUtils.GetAppMainActivity(context, packageName);
            if(main!= null){
                mainActivityClass = main;
            }
        }
    }
}
