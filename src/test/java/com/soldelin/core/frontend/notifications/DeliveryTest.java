/*
 * Tests what happens when a scheduled alarm reaches the receiver. In the background a notification
 * is posted with the given text, app_icon as small icon, and a tap intent to UnityPlayerActivity
 * carrying UserInfo, and the badge rises. In the foreground only Unity is told, unless
 * shown-in-foreground is true, in which case both happen. It also checks that an explicit badge
 * number replaces the count, an unknown icon name falls back to app_icon, and nothing is posted
 * when no small icon can be found.
 */
package com.soldelin.core.frontend.notifications;

import android.app.Notification;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;

import com.soldelin.core.frontend.notifications.data.NotificationParameters;
import com.soldelin.core.frontend.notifications.data.UserInfo;
import com.soldelin.core.frontend.notifications.data.UserInfoParser;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DeliveryTest extends PluginTestCase {

    @Test
    public void alarmInTheBackgroundPostsANotificationThatOpensTheGame() {
        Notifications notifications = startNotifications();
        notifications.SetAppInBackground(true);
        notifications.ScheduleLocalNotification("Title", "Line", null, null, "id-1", 60, "data", false, "Ticker", 0);

        fireNextAlarm();

        Notification notification = onlyPosted();
        assertEquals("Title", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Line", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("Ticker", notification.tickerText.toString());
        // No small icon was scheduled, so the resource resolves to mipmap/app_icon. Checking both
        // entry and type names pins down the fallback.
        assertEquals("app_icon", context.getResources().getResourceEntryName(notification.getSmallIcon().getResId()));
        assertEquals("mipmap", context.getResources().getResourceTypeName(notification.getSmallIcon().getResId()));
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(UnityPlayerActivity.class.getName(), tap.getComponent().getClassName());
        UserInfo userInfo = tap.getParcelableExtra("user_info");
        assertEquals("id-1", userInfo.notification_id);
        assertEquals("data", userInfo.user_data);
        assertEquals(1, notifications.GetBadgeNumber());
        // Posting in the background sends nothing to Unity. The open is reported only when the tap
        // reaches the game.
        assertTrue(unityMessages().isEmpty());
    }

    @Test
    public void alarmInTheForegroundOnlyTellsUnity() {
        Notifications notifications = startNotifications();
        notifications.SetAppInBackground(false);
        schedule(notifications, "id-1", false);

        fireNextAlarm();

        // The expected message embeds JSON built by the same UserInfoParser, so the assertion does
        // not rely on a hand-written key order.
        String userInfo = UserInfoParser.toJson(new UserInfo("id-1", "data id-1")).toString();
        assertEquals(Collections.singletonList("Listener.Native_NotificationReceivedInForeground(" + userInfo + ")"), unityMessages());
        assertEquals(0, posted().size());
    }

    @Test
    public void deliveryRules() {
        Notifications notifications = startNotifications();

        // SetAppInBackground was never called, so the app is in the foreground. With
        // shown-in-foreground true, the alarm both messages Unity and posts.
        schedule(notifications, "shown", true);
        fireNextAlarm();
        assertEquals(1, unityMessages().size());
        assertEquals(1, posted().size());
        assertEquals(1, notifications.GetBadgeNumber());

        notifications.SetAppInBackground(true);
        schedule(notifications, "counted", false);
        fireNextAlarm();
        // The badge goes from 1 to 2 because each posted notification without its own badge number
        // adds one.
        assertEquals(2, notifications.GetBadgeNumber());

        NotificationParameters parameters = new NotificationParameters();
        parameters.userInfo.notification_id = "set";
        parameters.contentTitle = "Title";
        parameters.smallIcon = "no_such_icon";
        // An explicit badgeNumber replaces the running count rather than adding to it. That is why
        // the next assertion expects 7, not 3.
        parameters.badgeNumber = 7;
        CoreNotificationBuilder.displayNotification(context, parameters);
        assertEquals(7, notifications.GetBadgeNumber());
        // The posted id is the hashCode of the notification_id string, so "set".hashCode() finds
        // it.
        Notification fallback = posted().getNotification("set".hashCode());
        assertEquals("app_icon", context.getResources().getResourceEntryName(fallback.getSmallIcon().getResId()));
    }

    @Test
    public void withoutASmallIconNothingIsPosted() {
        Notifications notifications = startNotifications();
        notifications.SetAppInBackground(true);
        // The wrapper reports another package name while sharing the real context. The activity is
        // still cached under the real package. With this name no small icon is found, so the
        // builder logs the error, posts nothing and leaves the badge at 0.
        Context otherPackage = new ContextWrapper(context) {
            @Override
            public String getPackageName() {
                return "com.example.other";
            }
        };
        NotificationParameters parameters = new NotificationParameters();
        parameters.userInfo.notification_id = "id";

        CoreNotificationBuilder.cacheMainActivityClass(context, context.getPackageName());
        CoreNotificationBuilder.displayNotification(otherPackage, parameters);

        assertEquals(0, posted().size());
        assertEquals(0, notifications.GetBadgeNumber());
        assertTrue(ShadowLog.getLogsForTag("Notifications_Native").stream().anyMatch(
                item -> item.msg.startsWith("Error building notifications. No Small Icon")));
    }
}
