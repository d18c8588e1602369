/*
 * Tests the plug-in's public calls against Robolectric's shadows of AlarmManager,
 * NotificationManager and the log, never calling back into the plug-in to check. Each test starts
 * from the fresh statics PluginTestCase sets up. They cover start-up, message queuing before a
 * listener exists, registration failures, the alarm that scheduling sets, rejected and recurring
 * schedules, cancelling, badge handling per manufacturer, single-notification mode and clearing.
 */
package com.soldelin.core.frontend.notifications;

import android.app.AlarmManager;
import android.content.Intent;
import android.os.Bundle;

import com.soldelin.core.frontend.notifications.data.NotificationParameters;
import com.soldelin.core.frontend.notifications.data.NotificationParserLocal;
import com.soldelin.core.frontend.notifications.receivers.LocalNotificationBroadcastReceiver;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class NotificationsTest extends PluginTestCase {

    @Test
    public void sharedInstanceAttachesTheFragmentAndRegistersTheReceiver() {
        startNotifications();

        assertNotNull(game.get().getFragmentManager().findFragmentByTag("Soldelin_NotificationsFragment"));
        boolean registered = false;
        // OR-ing over every registered receiver passes if any one of them is the local receiver,
        // whatever else is registered.
        for (ShadowApplication.Wrapper wrapper : shadowOf(game.get().getApplication()).getRegisteredReceivers()) {
            registered |= wrapper.broadcastReceiver instanceof LocalNotificationBroadcastReceiver;
        }
        assertTrue(registered);
    }

    @Test
    public void messagesQueueUntilAListenerIsSetThenGoStraightToUnity() {
        Notifications notifications = Notifications.SharedInstance();

        // sendMessageToUnity returns false when it queues a message and true when it hands it to
        // Unity straight away.
        assertFalse(Notifications.sendMessageToUnity("First", "1"));
        assertFalse(Notifications.sendMessageToUnity("Second", "2"));
        assertTrue(unityMessages().isEmpty());

        notifications.SetListener("Listener");
        assertTrue(Notifications.sendMessageToUnity("Third", "3"));

        // The two queued messages come first in their order, then the one sent after the listener
        // was set. Each has the form listener.method(argument).
        assertEquals(Arrays.asList("Listener.First(1)", "Listener.Second(2)", "Listener.Third(3)"), unityMessages());
    }

    @Test
    public void registrationFailureReachesUnityWithoutAToken() throws InterruptedException {
        final Notifications notifications = startNotifications();

        // Runs off the test thread as the game does, and join waits for the outcome. Firebase
        // cannot start here, so Unity gets a failure reason and no token is kept.
        Thread register = new Thread(() -> notifications.RegisterForRemoteNotifications(
                "123456789012", "api-key", "1:123456789012:android:0123456789abcdef", "test"));
        register.start();
        register.join();

        assertEquals(Collections.singletonList("Listener.Native_RegistrationFailed(Firebase could not be Initialized. Is the device connected?)"), unityMessages());
        assertNull(notifications.GetToken());
    }

    @Test
    public void registrationOnAmazonOnlyWarns() {
        // The manufacturer is set before startNotifications so the plug-in sees Amazon from its
        // first call.
        ShadowBuild.setManufacturer("Amazon");
        Notifications notifications = startNotifications();

        // Called on the test thread because on Amazon it only writes one log line and sends
        // nothing to Unity.
        notifications.RegisterForRemoteNotifications("123456789012", "api-key", "1:123456789012:android:0123456789abcdef", "amazon");

        assertTrue(unityMessages().isEmpty());
        assertEquals("Push notifications are disabled on Amazon devices.", ShadowLog.getLogsForTag("Notifications_Native").get(0).msg);
    }

    @Test
    public void scheduleSetsAWakeUpAlarmCarryingTheParameters() {
        Notifications notifications = startNotifications();
        // before is taken ahead of scheduling and now after it, so the trigger must fall in
        // [before + 90000, now + 90000]. That is the 90 s delay in milliseconds.
        long before = System.currentTimeMillis();

        notifications.ScheduleLocalNotification("Title", "Line", "large", "small", "id-1", 90, "data", true, "Ticker", 0);

        ShadowAlarmManager.ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        assertTrue(alarm.getTriggerAtMs() >= before + 90000 && alarm.getTriggerAtMs() <= System.currentTimeMillis() + 90000);
        Intent intent = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(LocalNotificationBroadcastReceiver.class.getName(), intent.getComponent().getClassName());
        NotificationParameters parameters = NotificationParserLocal.parse(intent.getBundleExtra(NotificationParserLocal.INTENT_EXTRA));
        assertEquals("Title", parameters.contentTitle);
        assertEquals("Line", parameters.contentFirstLine);
        assertEquals("Ticker", parameters.tickerText);
        assertEquals("small", parameters.smallIcon);
        assertEquals("large", parameters.largeIcon);
        assertEquals("id-1", parameters.userInfo.notification_id);
        assertEquals("data", parameters.userInfo.user_data);
        assertTrue(parameters.displayedInForeground);
    }

    @Test
    public void schedulingRules() {
        Notifications notifications = startNotifications();

        // A null first line and a zero delay are each rejected, so neither call leaves an alarm.
        notifications.ScheduleLocalNotification("Title", null, null, null, "none", 60, "", false, null, 0);
        notifications.ScheduleLocalNotification("Title", "Line", null, null, "zero", 0, "", false, null, 0);
        assertNull(alarms().getNextScheduledAlarm());

        // Expected repeat interval for each recurrence code. Codes 0 and 5 mean none, and 1 to 4
        // mean a day, a week, 30 days and 365 days. For example, code 2 gives 7 × INTERVAL_DAY =
        // 604800000 ms.
        long[] intervals = {0, AlarmManager.INTERVAL_DAY, AlarmManager.INTERVAL_DAY * 7, AlarmManager.INTERVAL_DAY * 30, AlarmManager.INTERVAL_DAY * 365, 0};
        for (int recurrence = 0; recurrence <= 5; recurrence++) {
            // The same id is used every time, so each call replaces the earlier alarm and the
            // count stays at 1.
            notifications.ScheduleLocalNotification(null, "Line", null, null, "same", 60, "", false, null, recurrence);
            assertEquals(1, alarms().getScheduledAlarms().size());
            assertEquals("recurrence " + recurrence, intervals[recurrence], alarms().peekNextScheduledAlarm().getIntervalMs());
        }

        Bundle extras = shadowOf(alarms().peekNextScheduledAlarm().operation).getSavedIntent().getBundleExtra(NotificationParserLocal.INTENT_EXTRA);
        NotificationParameters parameters = NotificationParserLocal.parse(extras);
        // With a null title, both the title and the ticker fall back to the first line.
        assertEquals("Line", parameters.contentTitle);
        assertEquals("Line", parameters.tickerText);
    }

    @Test
    public void cancelRemovesThatIdsAlarm() {
        Notifications notifications = startNotifications();
        schedule(notifications, "keep", false);
        schedule(notifications, "drop", false);

        // Only the alarm whose UserInfo id matches is removed; the "keep" alarm remains.
        notifications.CancelLocalNotification("drop");

        assertEquals(1, alarms().getScheduledAlarms().size());
        Intent left = shadowOf(alarms().peekNextScheduledAlarm().operation).getSavedIntent();
        assertEquals("keep", NotificationParserLocal.parse(left.getBundleExtra(NotificationParserLocal.INTENT_EXTRA)).userInfo.notification_id);
    }

    @Test
    public void badgeNumberIsStoredAndAppliedOutsideXiaomi() {
        Notifications notifications = startNotifications();
        assertEquals(0, notifications.GetBadgeNumber());

        notifications.SetBadgeNumber(5);

        assertEquals(5, notifications.GetBadgeNumber());
        // On a non-Xiaomi device the count is stored and applying it is attempted. Under
        // Robolectric that attempt's first log line reports it as unsupported.
        assertEquals("Badge number are not supported on this device. ", ShadowLog.getLogsForTag("Notifications_Native").get(0).msg);
    }

    @Test
    public void badgeNumberOnXiaomiIsOnlyStored() {
        // With Xiaomi the plug-in stores the count without trying to apply it and logs a different
        // message.
        ShadowBuild.setManufacturer("Xiaomi");
        Notifications notifications = startNotifications();

        notifications.SetBadgeNumber(3);

        assertEquals(3, notifications.GetBadgeNumber());
        assertEquals("Not setting app badge count because of unsupported device.", ShadowLog.getLogsForTag("Notifications_Native").get(0).msg);
    }

    @Test
    public void singleNotificationModeReplacesTheLastOne() {
        Notifications notifications = startNotifications();
        notifications.SetAppInBackground(true);
        // A static setter, called before any alarm fires so that both posts use this mode.
        Notifications.SetShowSingleNotificationOnly(true);

        schedule(notifications, "a", false);
        fireNextAlarm();
        schedule(notifications, "b", false);
        fireNextAlarm();

        assertEquals("Title b", onlyPosted().extras.getString("android.title"));
        // Both posts use the fixed id 1, so "b" replaces "a" and exactly one notification remains.
        assertNotNull(posted().getNotification(1));
    }

    @Test
    public void clearRemovesEveryPostedNotification() {
        Notifications notifications = startNotifications();
        notifications.SetAppInBackground(true);
        schedule(notifications, "a", false);
        fireNextAlarm();
        schedule(notifications, "b", false);
        fireNextAlarm();
        assertEquals(2, posted().size());

        notifications.ClearReceivedNotifications();

        assertEquals(0, posted().size());
    }
}
