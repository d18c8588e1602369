/*
 * Integer codes for how a scheduled notification repeats; NotificationParameters defaults to NONE.
 */
package com.soldelin.core.frontend.notifications.data;

public class RecurrenceType
{
    public static final int NONE = 0;
    public static final int DAY = 1;
    public static final int WEEK = 2;
    public static final int MONTH = 3;
    public static final int YEAR = 4;

}
