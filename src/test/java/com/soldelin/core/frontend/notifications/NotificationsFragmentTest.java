/*
 * Tests how the fragment attached to the Unity activity reports openings from notifications. An
 * intent with user_info, delivered through pause, newIntent and resume, produces one
 * Native_OpenFromNotification when the game resumes. The rules test also covers a plain intent, a
 * push-style intent, a repeated resume, an intent marked only by "from", and an activity result,
 * each reported at most once.
 */
package com.soldelin.core.frontend.notifications;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;

import com.soldelin.core.frontend.notifications.data.UserInfo;
import com.soldelin.core.frontend.notifications.data.UserInfoParser;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class NotificationsFragmentTest extends PluginTestCase {

    /**
     * JSON of a UserInfo with both fields null. It is what an intent marked only by "from" is
     * reported as.
     */
    private static final String EMPTY = UserInfoParser.toJson(new UserInfo()).toString();

    private void tap(Intent intent) {
        // Mirrors Android handing a tap's intent to an activity that is already running.
        game.pause().newIntent(intent).resume();
    }

    @Test
    public void openingFromALocalNotificationIsReportedOnResume() {
        startNotifications();

        tap(new Intent().putExtra("user_info", new UserInfo("id-1", "data")));

        String userInfo = UserInfoParser.toJson(new UserInfo("id-1", "data")).toString();
        assertEquals(Collections.singletonList("Listener.Native_OpenFromNotification(" + userInfo + ")"), unityMessages());
    }

    @Test
    public void openedFromNotificationRules() {
        startNotifications();

        tap(new Intent());
        assertTrue(unityMessages().isEmpty());

        // Here user_info is a JSON string rather than a Parcelable, as it arrives with a push
        // carrying google.message_id.
        tap(new Intent().putExtra("google.message_id", "m1").putExtra("user_info", "{\"notification_id\":\"push\",\"user_data\":\"d\"}"));
        // A resume with no new intent must not report the previous opening again.
        game.pause().resume();
        tap(new Intent().putExtra("from", "sender"));

        Fragment fragment = game.get().getFragmentManager().findFragmentByTag("Soldelin_NotificationsFragment");
        fragment.onActivityResult(1, Activity.RESULT_OK, new Intent().putExtra("user_info", new UserInfo("result", "r")));
        game.pause().resume();
        // Two resume cycles after the result, yet the expected list holds it once, so only the
        // first resume reports it.
        game.pause().resume();

        assertEquals(Arrays.asList(
                "Listener.Native_OpenFromNotification(" + UserInfoParser.toJson(new UserInfo("push", "d")) + ")",
                "Listener.Native_OpenFromNotification(" + EMPTY + ")",
                "Listener.Native_OpenFromNotification(" + UserInfoParser.toJson(new UserInfo("result", "r")) + ")"), unityMessages());
    }
}
