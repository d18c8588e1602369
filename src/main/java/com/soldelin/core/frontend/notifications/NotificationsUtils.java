/*
 * Shared helpers for the notification classes: choosing the context, finding the launcher
 * activity, checking whether a notification is overdue, and verbose dumps of bundles and maps. The
 * other notification classes import the logger tag and enum name defined here.
 */
package com.soldelin.core.frontend.notifications;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;

import com.soldelin.core.corelogger.CoreLogger;
import com.soldelin.core.frontend.notifications.data.NotificationParameters;
import com.unity3d.player.UnityPlayer;

import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class NotificationsUtils {

    /**
     * When set, GetUnityContext returns this instead of the activity-derived context.
     */
    public static Context context;

    public static final String LOGGER_TAG = "Notifications_Native";
    public static final String LOGGER_ENUM_NAME = "Com.Soldelin.Core.Frontend.Logger.NotificationsLogger";

    /**
     * Returns the set context, else the application context of the current Unity activity, else
     * null when there is no activity.
     */
    public static Context GetUnityContext() {
        if (context != null) return context;
        if (UnityPlayer.currentActivity == null) {
            return null;
        } else {
            return UnityPlayer.currentActivity.getApplicationContext();
        }
    }

    /**
     * Queries every launcher activity and sorts them by display name. The result comes from the
     * last entry in that order belonging to packageName. It is null when that entry's class fails
     * to load or when nothing matches.
     */
    static Class GetAppMainActivity(Context context, String packageName) {
        
        PackageManager packageManager = context.getPackageManager();

        Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);

        List<ResolveInfo> resolveInfos = packageManager.queryIntentActivities(intent, 0);
        Collections.sort(resolveInfos, new ResolveInfo.DisplayNameComparator(packageManager));

        Class mainActivityClass = null;
        for (ResolveInfo info : resolveInfos) {
            if (info.activityInfo.packageName.equals(packageName)) {
                try {
                    mainActivityClass = Class.forName(info.activityInfo.name);
                } catch(ClassNotFoundException classNotFoundException) {
                    mainActivityClass = null;
                    continue;
                }
            }
        }

        return mainActivityClass;
    }

    /**
     * True when the scheduled epoch time is already past. A time equal to now counts as not
     * overdue.
     */
    public static boolean IsNotificationOverdue(NotificationParameters parameters) {
        long now = new Date().getTime();
        return parameters.requestedUTCScheduledTime < now;
    }

    /**
     * Builds one log line from all keys, for example "Bundle: { a => 1;}". A null bundle logs
     * nothing.
     */
    public static void PrintBundleKeys(Bundle bundle) {
        if (bundle == null) return;
        String bundleMessage = "Bundle: {";
        for (String key : bundle.keySet()) {
            bundleMessage += " " + key + " => " + bundle.get(key) + ";";
        }

        bundleMessage += "}";
        CoreLogger.Verbose(LOGGER_ENUM_NAME, LOGGER_TAG, bundleMessage);
    }

    public static void PrintMap(Map map) {
        String mapMessage = "Map: {";
        for (Object key : map.keySet()) {
            mapMessage += " " + key.toString() + " => " + map.get(key) + ";";
        }

        mapMessage += "}";
        CoreLogger.Verbose(LOGGER_ENUM_NAME, LOGGER_TAG, mapMessage);
    }
}
