/*
 * Tests that FCMMessagingService forwards a push's "user_info" data to Unity as
 * Native_NotificationReceivedInForeground. A JSON string is passed through as sent. A message
 * without that key yields the JSON of an empty UserInfo.
 */
package com.soldelin.core.frontend.notifications.services;

import com.google.firebase.messaging.RemoteMessage;
import com.soldelin.core.frontend.notifications.PluginTestCase;
import com.soldelin.core.frontend.notifications.data.UserInfo;
import com.soldelin.core.frontend.notifications.data.UserInfoParser;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;

public class FCMMessagingServiceTest extends PluginTestCase {

    @Test
    public void pushMessagesForwardTheirUserInfoToUnity() {
        startNotifications();
        // setupService creates the service and runs its onCreate before any message is delivered.
        FCMMessagingService service = Robolectric.setupService(FCMMessagingService.class);

        service.onMessageReceived(new RemoteMessage.Builder("sender@fcm.googleapis.com")
                .addData("user_info", "{\"notification_id\":\"push\"}").build());
        service.onMessageReceived(new RemoteMessage.Builder("sender@fcm.googleapis.com")
                .addData("other", "x").build());

        // The first argument is the raw string as sent, with only notification_id. It is not
        // re-serialised, so missing keys stay missing.
        assertEquals(Arrays.asList(
                "Listener.Native_NotificationReceivedInForeground({\"notification_id\":\"push\"})",
                "Listener.Native_NotificationReceivedInForeground(" + UserInfoParser.toJson(new UserInfo()) + ")"), unityMessages());
    }
}
