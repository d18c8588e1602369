/*
 * Converts NotificationParameters to and from two forms: a Bundle stored under the
 * NotificationExtra intent extra for local notifications, and a JSONObject. populateIntent and
 * parse mirror each other on the same string keys, with user info travelling as a Parcelable.
 * toJson and fromJson mirror each other on those keys plus the scheduled UTC time. Neither form
 * carries the badge number or the recurrence type.
 */
package com.soldelin.core.frontend.notifications.data;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.soldelin.core.corelogger.CoreLogger;
import com.soldelin.core.frontend.notifications.NotificationsUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationParserLocal
{
    public static final String INTENT_EXTRA = "NotificationExtra";

    private static final String INTENT_CONTENT_TITLE_KEY = "title";
    private static final String INTENT_CONTENT_LINE_1_KEY = "body";
    private static final String INTENT_TICKER_TEXT_KEY = "tickerText";

    private static final String INTENT_SMALL_ICON_KEY = "smallIcon";
    private static final String INTENT_LARGE_ICON_KEY = "largeIcon";

    private static final String INTENT_DISPLAYED_IN_FOREGROUND = "displayedInForeground";

    /**
     * Reads every field straight from the given bundle; missing strings stay null, while missing
     * icons keep the app_icon default. An exception part way through is logged and the partly
     * filled object is still returned, so the code as written never returns null.
     */
    @Nullable
    public static NotificationParameters parse(Bundle bundle)
    {
        CoreLogger.Verbose("Com.Soldelin.Core.Frontend.Logger.NotificationsLogger", "Notifications_Native", "Notification Parser Local -> Parse");
        NotificationsUtils.PrintBundleKeys(bundle);

        NotificationParameters notificationParameters = new NotificationParameters();

        try
        {
            notificationParameters.contentTitle = bundle.getString(INTENT_CONTENT_TITLE_KEY);
            notificationParameters.contentFirstLine = bundle.getString(INTENT_CONTENT_LINE_1_KEY);
            notificationParameters.tickerText = bundle.getString(INTENT_TICKER_TEXT_KEY);
            // The key is read twice so an absent or null icon keeps the default; for example, with
            // no smallIcon key, smallIcon stays app_icon.
            notificationParameters.smallIcon = bundle.getString(INTENT_SMALL_ICON_KEY) != null ? bundle.getString(INTENT_SMALL_ICON_KEY) : notificationParameters.smallIcon;
            notificationParameters.largeIcon = bundle.getString(INTENT_LARGE_ICON_KEY) != null ? bundle.getString(INTENT_LARGE_ICON_KEY) : notificationParameters.largeIcon;
            notificationParameters.userInfo = UserInfoParser.parseBundleFromLocalNotifications(bundle);

            // getBoolean gives false for an absent key, which matches the field default.
            notificationParameters.displayedInForeground = bundle.getBoolean(INTENT_DISPLAYED_IN_FOREGROUND);
        }
        catch (Exception exception)
        {
            CoreLogger.Error("Com.Soldelin.Core.Frontend.Logger.NotificationsLogger", "Notifications_Native", "Error parsing notifications parameter");
        }

        return notificationParameters;
    }

    /**
     * Packs the fields into a new Bundle under the keys parse reads and stores it as the single
     * NotificationExtra extra, so a receiver must take that extra out before calling parse. The
     * scheduled time is not written. The intent is changed in place and returned for chaining.
     */
    public static Intent populateIntent(Intent intent, NotificationParameters notificationParameters)
    {
        Bundle intentBundle = new Bundle();

        intentBundle.putString(INTENT_CONTENT_TITLE_KEY, notificationParameters.contentTitle);
        intentBundle.putString(INTENT_CONTENT_LINE_1_KEY, notificationParameters.contentFirstLine);
        intentBundle.putString(INTENT_TICKER_TEXT_KEY, notificationParameters.tickerText);

        intentBundle.putString(INTENT_SMALL_ICON_KEY, notificationParameters.smallIcon);
        intentBundle.putString(INTENT_LARGE_ICON_KEY, notificationParameters.largeIcon);
        // Stored as a Parcelable, which parseBundleFromLocalNotifications recognises through its
        // instanceof check.
        intentBundle.putParcelable(UserInfoParser.INTENT_USER_INFO, notificationParameters.userInfo);

        intentBundle.putBoolean(INTENT_DISPLAYED_IN_FOREGROUND, notificationParameters.displayedInForeground);

        intent.putExtra(INTENT_EXTRA, intentBundle);

        return intent;
    }

    /**
     * Builds a flat object with the bundle keys, the scheduled time and a nested user_info object;
     * returns null if any put throws, so callers must check for null.
     */
    public static JSONObject toJson(NotificationParameters notificationParameters)
    {
        JSONObject jsonObject = null;

        try
        {
            jsonObject = new JSONObject();

            // put with a null value leaves the key out, so a null title is missing from the JSON
            // and fromJson reads it back as an empty string.
            jsonObject.put(INTENT_CONTENT_TITLE_KEY, notificationParameters.contentTitle);
            jsonObject.put(INTENT_CONTENT_LINE_1_KEY, notificationParameters.contentFirstLine);
            jsonObject.put(INTENT_TICKER_TEXT_KEY, notificationParameters.tickerText);
            jsonObject.put(INTENT_SMALL_ICON_KEY, notificationParameters.smallIcon);
            jsonObject.put(INTENT_LARGE_ICON_KEY, notificationParameters.largeIcon);
            jsonObject.put(INTENT_DISPLAYED_IN_FOREGROUND, notificationParameters.displayedInForeground);

            // UTCScheduledTime is a compile-time constant, so declaring it below this method does
            // no harm.
            jsonObject.put(UTCScheduledTime, notificationParameters.requestedUTCScheduledTime);

            JSONObject userInfoObject = UserInfoParser.toJson(notificationParameters.userInfo);
            jsonObject.put(UserInfoParser.INTENT_USER_INFO, userInfoObject);
        }
        catch (JSONException exception)
        {
            CoreLogger.Error("Com.Soldelin.Core.Frontend.Logger.NotificationsLogger", "Notifications_Native", "Error creating notification json");
            return null;
        }

        return jsonObject;
    }

    private static final String UTCScheduledTime = "UTCScheduledTime";
    /**
     * Rebuilds parameters from JSON shaped like toJson's output. A missing body or ticker falls
     * back to the title, missing icons to app_icon and a missing foreground flag to false. A
     * missing scheduled time becomes 0, not the -1 field default.
     */
    public static NotificationParameters fromJson(JSONObject jsonObject)
    {
        NotificationParameters notificationParameters = new NotificationParameters();

        notificationParameters.contentTitle = jsonObject.optString(INTENT_CONTENT_TITLE_KEY);
        // The fallbacks use the title already read, so the title must be read first; for example,
        // {"title":"Hi"} gives body and ticker "Hi".
        notificationParameters.contentFirstLine = jsonObject.optString(INTENT_CONTENT_LINE_1_KEY, notificationParameters.contentTitle);
        notificationParameters.tickerText = jsonObject.optString(INTENT_TICKER_TEXT_KEY, notificationParameters.contentTitle);
        notificationParameters.smallIcon = jsonObject.optString(INTENT_SMALL_ICON_KEY, notificationParameters.smallIcon);
        notificationParameters.largeIcon = jsonObject.optString(INTENT_LARGE_ICON_KEY, notificationParameters.largeIcon);
        notificationParameters.displayedInForeground = jsonObject.optBoolean(INTENT_DISPLAYED_IN_FOREGROUND, false);

        notificationParameters.requestedUTCScheduledTime = jsonObject.optLong(UTCScheduledTime);

        try
        {
            // Both user info keys are required; if the object or either key is missing, the error
            // is logged and the constructor's empty UserInfo stays in place.
            JSONObject userInfoObject = jsonObject.getJSONObject(UserInfoParser.INTENT_USER_INFO);
            notificationParameters.userInfo = new UserInfo(userInfoObject.getString(UserInfoParser.INTENT_NOTIFICATION_ID), userInfoObject.getString(UserInfoParser.INTENT_USER_DATA));
        }
        catch (JSONException exception)
        {
            CoreLogger.Error("Com.Soldelin.Core.Frontend.Logger.NotificationsLogger", "Notifications_Native", "Could not parse user info from the message");
        }

        return notificationParameters;
    }
}
