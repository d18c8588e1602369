/*
 * Moves UserInfo, a notification id and user data pair, between bundles, JSON strings and
 * JSONObjects, keyed by notification_id and user_data inside a user_info entry. Local
 * notifications carry it as a Parcelable, push messages as a JSON string.
 */
package com.soldelin.core.frontend.notifications.data;

import android.os.Bundle;
import android.os.Parcelable;

import com.soldelin.core.corelogger.CoreLogger;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoParser
{
    public static final String INTENT_USER_INFO = "user_info";
    public static final String INTENT_NOTIFICATION_ID = "notification_id";
    public static final String INTENT_USER_DATA = "user_data";

    /**
     * A missing key or any non-Parcelable value under user_info gives an empty UserInfo rather
     * than null.
     */
    public static UserInfo parseBundleFromLocalNotifications(Bundle bundle)
    {
        if (bundle.get(INTENT_USER_INFO) instanceof Parcelable)
        {
            return bundle.getParcelable(INTENT_USER_INFO);
        }

        return new UserInfo();
    }

    /**
     * Unlike the local path, this returns null when user_info is absent; a value that is present
     * is turned into a string and parsed by fromString.
     */
    public static UserInfo parseBundleFromFCM(Bundle bundle)
    {
        if (bundle.containsKey(INTENT_USER_INFO))
        {
            Object userInfoString = bundle.get(INTENT_USER_INFO);
            return fromString(userInfoString.toString());
        }

        return null;
    }

    /**
     * Needs both keys; a malformed string or a missing key is logged and gives an empty UserInfo
     * instead of an exception.
     */
    public static UserInfo fromString(String userInfoString)
    {
        try
        {
            JSONObject userInfoObject = new JSONObject(userInfoString);
            return new UserInfo(userInfoObject.getString(INTENT_NOTIFICATION_ID), userInfoObject.getString(INTENT_USER_DATA));
        }
        catch (JSONException exception)
        {
            CoreLogger.Error("Com.Soldelin.Core.Frontend.Logger.NotificationsLogger", "Notifications_Native", "Could not parse UserInfo string from intent extra ");
            return new UserInfo();
        }
    }

    public static JSONObject toJson(UserInfo userInfo)
    {
        Map data = new HashMap(2);
        data.put(INTENT_NOTIFICATION_ID, userInfo.notification_id);
        data.put(INTENT_USER_DATA, userInfo.user_data);

        return new JSONObject(data);
    }
}
