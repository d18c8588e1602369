/*
 * Method names that serve as Unity message targets; FCMMessagingService sends
 * NOTIFICATION_RECEIVED_IN_FOREGROUND with each push's user info.
 */
package com.soldelin.core.frontend.notifications.data;

public class UnityCallBack
{
    public static final String OPEN_FROM_NOTIFICATION = "Native_OpenFromNotification";
    public static final String NOTIFICATION_RECEIVED_IN_FOREGROUND = "Native_NotificationReceivedInForeground";

    public static final String NOTIFICATION_REGISTRATION_FAILED = "Native_RegistrationFailed";
    public static final String NOTIFICATION_REGISTRATION_SUCCEED = "Native_RegistrationSucceeded";
}
