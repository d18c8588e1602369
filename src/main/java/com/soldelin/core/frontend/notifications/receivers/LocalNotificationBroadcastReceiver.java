/*
 * Takes the bundle stored under NotificationParserLocal.INTENT_EXTRA and parses it into
 * NotificationParameters. It then caches the main activity class and hands both to
 * CoreNotificationBuilder for display.
 */
package com.soldelin.core.frontend.notifications.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.soldelin.core.frontend.notifications.CoreNotificationBuilder;
import com.soldelin.core.frontend.notifications.data.NotificationParameters;
import com.soldelin.core.frontend.notifications.data.NotificationParserLocal;
import com.soldelin.core.frontend.notifications.data.UserInfo;

/**
 * Target of the alarms set by Notifications.ScheduleLocalNotification: rebuilds the parameters
 * from the intent and displays the notification.
 */
public class LocalNotificationBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // The intent must carry this bundle. Without it, bundle is null and setClassLoader throws
        // NullPointerException.
        Bundle bundle = intent.getBundleExtra(NotificationParserLocal.INTENT_EXTRA);
        // The bundle holds a parcelled UserInfo, and it can only be rebuilt with this class loader
        // set.
        bundle.setClassLoader(UserInfo.class.getClassLoader());

        NotificationParameters parameters = NotificationParserLocal.parse(bundle);
        // Caches the main activity before display so the notification's tap intent has a target.
        // DeliveryTest sees that intent open UnityPlayerActivity.
        CoreNotificationBuilder.cacheMainActivityClass(context, context.getPackageName());
        CoreNotificationBuilder.displayNotification(context, parameters);
    }
}
