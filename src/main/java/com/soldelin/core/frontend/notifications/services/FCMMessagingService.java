/*
 * Handles each push message that Firebase passes to onMessageReceived by forwarding the payload's
 * user_info value to Unity as a NOTIFICATION_RECEIVED_IN_FOREGROUND call. When the payload has no
 * user_info, an empty UserInfo serialised to JSON is sent instead, so Unity gets exactly one call
 * per message.
 */
package com.soldelin.core.frontend.notifications.services;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.soldelin.core.frontend.notifications.Notifications;
import com.soldelin.core.frontend.notifications.data.UnityCallBack;
import com.soldelin.core.frontend.notifications.data.UserInfo;
import com.soldelin.core.frontend.notifications.data.UserInfoParser;

import java.util.Map;

public class FCMMessagingService extends FirebaseMessagingService
{
    public FCMMessagingService()
    {
        super();
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage)
    {
        super.onMessageReceived(remoteMessage);

        //Forward the received notification's user info to Unity

        Map<String, String> data = remoteMessage.getData();

        if (data.containsKey(UserInfoParser.INTENT_USER_INFO))
        {
            // The raw string is passed on unparsed, so Unity receives exactly the JSON the sender
            // put in the payload.
            Notifications.sendMessageToUnity(UnityCallBack.NOTIFICATION_RECEIVED_IN_FOREGROUND, data.get(UserInfoParser.INTENT_USER_INFO));
        }
        else
        {
            //send an empty user info instead
            Notifications.sendMessageToUnity(UnityCallBack.NOTIFICATION_RECEIVED_IN_FOREGROUND, UserInfoParser.toJson(new UserInfo()).toString());
        }
    }
}
