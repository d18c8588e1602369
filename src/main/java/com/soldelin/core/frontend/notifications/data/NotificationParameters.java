/*
 * Holds one notification's text, icons, badge, user info, foreground flag and scheduling request
 * as public mutable fields, and is serializable so it can be stored or passed whole. The
 * constructor gives every instance its own empty UserInfo, so userInfo starts non-null. toString
 * renders the fields for logging, with user info as JSON and the scheduled time as a Date.
 */
package com.soldelin.core.frontend.notifications.data;

import java.io.Serializable;
import java.util.Date;

public class NotificationParameters implements Serializable
{
    private static final long serialVersionUID = -2875901021692711701L;

    public String contentTitle;
    public String contentFirstLine;
    public String tickerText;

    public String smallIcon = "app_icon";
    public String largeIcon = "app_icon";

    public int badgeNumber = -1;

    public UserInfo userInfo;

    public boolean displayedInForeground = false;

    public long requestedUTCScheduledTime = -1;
    public int recurrenceType = RecurrenceType.NONE;

    public NotificationParameters()
    {
        userInfo = new UserInfo();
    }

    @Override
    public String toString()
    {
        // The unset value -1 still formats, as one millisecond before the Unix epoch.
        Date requestedUTCScheduledTimeDate = new Date(requestedUTCScheduledTime);

        String result = "NotificationParameters : ";

        result += "contentTitle = " + contentTitle + ", ";
        result += "contentFirstLine = " + contentFirstLine + ", ";
        result += "tickerText = " + tickerText + ", ";
        result += "smallIcon = " + smallIcon + ", ";
        result += "largeIcon = " + largeIcon + ", ";
        result += "userInfo = " + UserInfoParser.toJson(userInfo).toString() + ", ";
        result += "displayedInForeground = " + displayedInForeground + ", ";
        result += "requestedUTCScheduledTime = " + requestedUTCScheduledTimeDate.toString();

        return result;
    }
}
