/*
 * Base for the notification tests. Before each test it sets the plug-in's static fields back to
 * null or an empty list by reflection, because statics otherwise carry over from one test to the
 * next. It then starts UnityPlayerActivity. The helpers read Unity's messages from the "Unity" log
 * tag, reach the alarm and notification shadows, and fire an alarm the way Android delivers it.
 */
package com.soldelin.core.frontend.notifications;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Parcel;

import com.google.firebase.FirebaseApp;
import com.soldelin.core.frontend.notifications.receivers.LocalNotificationBroadcastReceiver;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The game as Unity runs it: UnityPlayerActivity running, the plug-in's statics as at a fresh
 * start, Unity's messages read from the log.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PluginTestCase {

    protected ActivityController<UnityPlayerActivity> game;
    protected Context context;

    @Before
    public void startGame() {
        // The field names must match the plug-in's private statics exactly. ReflectionHelpers
        // throws if one is renamed.
        ReflectionHelpers.setStaticField(Notifications.class, "_singleton", null);
        ReflectionHelpers.setStaticField(Notifications.class, "_listenerGameObject", null);
        // An empty list rather than null, so messages can be queued at once.
        ReflectionHelpers.setStaticField(Notifications.class, "messageStack", new ArrayList<>());
        ReflectionHelpers.setStaticField(CoreNotificationBuilder.class, "notificationManager", null);
        ReflectionHelpers.setStaticField(CoreNotificationBuilder.class, "mainActivityClass", null);
        NotificationsUtils.context = null;
        NotificationsFragment.newIntent = null;
        // Clears Firebase apps so a registration test does not find one initialised by an earlier
        // test.
        FirebaseApp.clearInstancesForTest();

        // The activity is built after the reset so SharedInstance attaches to this test's
        // activity.
        game = Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        context = game.get().getApplicationContext();
    }

    /** Starts the plug-in as the game's scripts do, with a listener set. */
    protected Notifications startNotifications() {
        Notifications notifications = Notifications.SharedInstance();
        // Runs the work SharedInstance posted to the main looper before the listener is set.
        shadowOf(getMainLooper()).idle();
        notifications.SetListener("Listener");
        return notifications;
    }

    protected static List<String> unityMessages() {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            messages.add(item.msg);
        }
        return messages;
    }

    protected ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
    }

    protected ShadowNotificationManager posted() {
        return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /** The next alarm fires: Android hands its intent, parcelled, once to the manifest's receiver. */
    protected void fireNextAlarm() {
        // getNextScheduledAlarm removes the alarm from the shadow, so each alarm fires once. The
        // tests use peekNextScheduledAlarm where the alarm must stay.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
        Parcel parcel = Parcel.obtain();
        // The round trip through a Parcel gives the receiver a copy whose UserInfo must be rebuilt
        // through its CREATOR. This exercises the receiver's class-loader step as a delivery from
        // Android would.
        shadowOf(alarm.operation).getSavedIntent().writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        new LocalNotificationBroadcastReceiver().onReceive(context, Intent.CREATOR.createFromParcel(parcel));
        parcel.recycle();
    }

    protected void schedule(Notifications notifications, String id, boolean displaysInForeground) {
        // Uses a fixed 60 s delay and recurrence 0, with no icons or ticker. Title, line and data
        // are derived from the id, so id "a" gives "Title a", "Line a" and "data a".
        notifications.ScheduleLocalNotification("Title " + id, "Line " + id, null, null, id, 60, "data " + id, displaysInForeground, null, 0);
    }

    protected Notification onlyPosted() {
        List<Notification> all = posted().getAllNotifications();
        // Fails unless exactly one notification is posted.
        assertEquals(1, all.size());
        return all.get(0);
    }
}
