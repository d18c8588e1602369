/*
 * Drives the plug-ins through one play session on a Robolectric device and prints what each step
 * produced. The activity is built first so that Notifications.SharedInstance has a running game to
 * attach to. The main looper is then idled so that work queued during setup runs before
 * registration. Messages meant for Unity land in the log under the "Unity" tag, and printUnity
 * walks that log with a cursor field so that each heading shows only the lines added since its
 * last call. The notification path runs from schedule to alarm, to receiver, to posted
 * notification, to tap intent, to resume. DeviceInfo and Verifier are called on their own after
 * that.
 */
package com.soldelin.example;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import androidcastore.AndroidCAStoreProvider;

import com.soldelin.core.deviceinfolib.DeviceInfo;
import com.soldelin.core.frontend.notifications.Notifications;
import com.soldelin.core.frontend.notifications.receivers.LocalNotificationBroadcastReceiver;
import com.soldelin.core.sslverifier.Verifier;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;

import java.nio.file.Files;
import java.nio.file.Paths;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start: does what the Unity game does with the plug-ins, with Robolectric as the device, and
 * prints what Unity receives. Run it as the README says; it is not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityExample {

    /**
     * Index of the first "Unity" log line not yet printed. It only grows, so a later printUnity
     * call never repeats earlier lines.
     */
    private int unityLinesShown = 0;

    @Test
    public void run() throws Exception {
        AndroidCAStoreProvider.install();
        ActivityController<UnityPlayerActivity> game = Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        Context context = game.get().getApplicationContext();

        Notifications notifications = Notifications.SharedInstance();
        // Runs the work SharedInstance queued on the main looper. The notification tests look for
        // the attached fragment only after this idle.
        shadowOf(getMainLooper()).idle();

        // RegisterForRemoteNotifications blocks, so the game calls it off the main thread.
        Thread register = new Thread(() -> notifications.RegisterForRemoteNotifications(
                "123456789012", "example-api-key", "1:123456789012:android:0123456789abcdef", "example"));
        register.start();
        // join makes registration finish, with success or failure, before the log is counted on
        // the next line.
        register.join();
        // No listener is set yet, so sendMessageToUnity queues instead of logging and returns
        // false (NotificationsTest). The count printed here is therefore expected to be zero.
        System.out.println("Registered before a listener was set; Unity messages so far: " + ShadowLog.getLogsForTag("Unity").size() + " (queued)");

        // Setting the listener flushes the queued messages in their original order, so the
        // registration result appears under the next heading.
        notifications.SetListener("NotificationsListener");
        printUnity("SetListener replayed the queue");

        // Arguments are title, first line, large icon, small icon, id, delay in seconds, user
        // data, shown-in-foreground, ticker and recurrence. A delay of 60 with recurrence 0 gives
        // one alarm with no repeat interval.
        notifications.ScheduleLocalNotification("Harvest time", "Your crops are ready", null, null,
                "harvest-1", 60, "{\"field\":3}", false, null, 0);
        // Marks the app as in the background so that the fired alarm posts a notification. In the
        // foreground, with shown-in-foreground false, it would only message Unity (DeliveryTest).
        notifications.SetAppInBackground(true);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        // Trigger time minus now. It prints about 60 s, or slightly less because time has passed
        // since scheduling.
        System.out.println("Alarm set for " + (alarm.getTriggerAtMs() - System.currentTimeMillis()) / 1000 + " s from now");

        // The alarm fires: Android hands its intent to the manifest's receiver.
        new LocalNotificationBroadcastReceiver().onReceive(context, shadowOf(alarm.operation).getSavedIntent());
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // get(0) assumes the receiver posted exactly one notification. It throws if none was
        // posted.
        Notification posted = shadowOf(manager).getAllNotifications().get(0);
        // No small icon was given, so the icon falls back to app_icon. The badge reads 1 after
        // this first post (DeliveryTest).
        System.out.println("Posted notification: title=" + posted.extras.getCharSequence(Notification.EXTRA_TITLE)
                + ", text=" + posted.extras.getCharSequence(Notification.EXTRA_TEXT)
                + ", ticker=" + posted.tickerText
                + ", small icon=" + context.getResources().getResourceName(posted.getSmallIcon().getResId())
                + "; badge=" + notifications.GetBadgeNumber());

        // The player taps it: the game is paused, gets the content intent, and resumes.
        notifications.SetAppInBackground(false);
        Intent tap = shadowOf(posted.contentIntent).getSavedIntent();
        // The pause, newIntent, resume sequence mirrors a tap reaching a running game. The
        // fragment reports the open on resume as Native_OpenFromNotification.
        game.pause().newIntent(tap).resume();
        printUnity("After the tap");

        System.out.println("DeviceInfo: user agent=" + DeviceInfo.GetUserAgent() + ", model=" + DeviceInfo.GetDeviceModel()
                + ", OS version=" + DeviceInfo.GetOsVersion() + ", brand=" + DeviceInfo.GetDeviceBrand()
                + ", language=" + DeviceInfo.GetOsLanguage());

        byte[] leaf = read("certs/leaf.der");
        byte[] ca = read("castore/ca.der");
        // The chain is the leaf's DER bytes followed directly by the CA's. The lengths array tells
        // the verifier where each certificate ends, so a 900-byte leaf and an 800-byte CA give
        // {900, 800} over 1700 bytes.
        byte[] chain = new byte[leaf.length + ca.length];
        System.arraycopy(leaf, 0, chain, 0, leaf.length);
        System.arraycopy(ca, 0, chain, leaf.length, ca.length);
        boolean trusted = Verifier.instance().checkCertificateTrust(chain, new int[]{leaf.length, ca.length}, "game.example.com");
        System.out.println("Verifier: chain for game.example.com trusted = " + trusted);
    }

    private void printUnity(String heading) {
        System.out.println(heading + ":");
        java.util.List<ShadowLog.LogItem> lines = ShadowLog.getLogsForTag("Unity");
        // getLogsForTag returns the whole log each time, so the loop resumes from the cursor and
        // advances it.
        for (; unityLinesShown < lines.size(); unityLinesShown++) {
            System.out.println("  Unity <- " + lines.get(unityLinesShown).msg);
        }
    }

    private static byte[] read(String resource) throws Exception {
        // The files are read from the classpath. getResource returns null for a missing name, and
        // toURI then throws NullPointerException.
        return Files.readAllBytes(Paths.get(UnityExample.class.getClassLoader().getResource(resource).toURI()));
    }
}
