/*
 * Tells push-message extras apart from other bundles by looking for any of three keys the push
 * service adds.
 */
package com.soldelin.core.frontend.notifications.data;

import android.os.Bundle;

public class NotificationParserFCM
{
    public final static String INTENT_MESSAGE_ID = "google.message_id";
    public final static String INTENT_SENT_TIME = "google.sent_time";
    public final static String INTENT_FROM = "from";
    public final static String INTENT_COLLAPSE_KEY = "collapse_key";

    public static UserInfo parse(Bundle extras)
    {
        if (extras.containsKey(INTENT_MESSAGE_ID) ||
                extras.containsKey(INTENT_SENT_TIME) ||
                extras.containsKey(INTENT_FROM)
           )
        {
            // A push bundle without user_info yields an empty UserInfo, so only non-push bundles
            // give null.
            if (extras.containsKey(UserInfoParser.INTENT_USER_INFO))
            {
                return UserInfoParser.parseBundleFromFCM(extras);
            }

            return new UserInfo();
        }

        // Callers can read null as "not a push launch".
        return null;
    }
}
