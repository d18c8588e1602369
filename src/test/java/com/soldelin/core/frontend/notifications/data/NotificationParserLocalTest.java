/*
 * Tests the JSON forms. All of NotificationParameters' fields survive NotificationParserLocal's
 * toJson and fromJson, and UserInfo survives UserInfoParser's string form. IsNotificationOverdue
 * compares requestedUTCScheduledTime with the current time. The second test covers the defaults
 * fromJson fills in when keys are missing, and what a string that is not JSON becomes.
 */
package com.soldelin.core.frontend.notifications.data;

import com.soldelin.core.frontend.notifications.NotificationsUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class NotificationParserLocalTest {

    @Test
    public void parametersSurviveTheirJsonForm() throws Exception {
        NotificationParameters parameters = new NotificationParameters();
        parameters.contentTitle = "Title";
        parameters.contentFirstLine = "Line";
        parameters.tickerText = "Ticker";
        parameters.smallIcon = "small";
        parameters.largeIcon = "large";
        parameters.displayedInForeground = true;
        // A fixed millisecond value well in the past, so the copy counts as overdue below.
        parameters.requestedUTCScheduledTime = 1234567890123L;
        parameters.userInfo = new UserInfo("id-1", "data");

        // Going through toString and a new JSONObject makes the round trip pass through text, not
        // just reuse the same object.
        NotificationParameters copy = NotificationParserLocal.fromJson(new JSONObject(NotificationParserLocal.toJson(parameters).toString()));

        assertEquals("Title", copy.contentTitle);
        assertEquals("Line", copy.contentFirstLine);
        assertEquals("Ticker", copy.tickerText);
        assertEquals("small", copy.smallIcon);
        assertEquals("large", copy.largeIcon);
        assertTrue(copy.displayedInForeground);
        assertEquals(1234567890123L, copy.requestedUTCScheduledTime);
        assertEquals("id-1", copy.userInfo.notification_id);
        assertEquals("data", copy.userInfo.user_data);

        UserInfo userInfo = UserInfoParser.fromString(UserInfoParser.toJson(copy.userInfo).toString());
        assertEquals("id-1", userInfo.notification_id);
        assertEquals("data", userInfo.user_data);

        assertTrue(NotificationsUtils.IsNotificationOverdue(copy));
        // One minute ahead of now, so the notification is no longer overdue.
        copy.requestedUTCScheduledTime = System.currentTimeMillis() + 60000;
        assertFalse(NotificationsUtils.IsNotificationOverdue(copy));
    }

    @Test
    public void jsonFallbacks() throws Exception {
        // Only a title is given. The first line and the ticker copy it, both icons default to
        // app_icon, and the missing user info leaves both fields null rather than failing.
        NotificationParameters parameters = NotificationParserLocal.fromJson(new JSONObject("{\"title\":\"Hi\"}"));
        assertEquals("Hi", parameters.contentFirstLine);
        assertEquals("Hi", parameters.tickerText);
        assertEquals("app_icon", parameters.smallIcon);
        assertEquals("app_icon", parameters.largeIcon);
        assertNull(parameters.userInfo.notification_id);
        assertNull(parameters.userInfo.user_data);

        // Unparseable input gives a UserInfo with both fields null instead of an exception.
        UserInfo bad = UserInfoParser.fromString("not json");
        assertNull(bad.notification_id);
        assertNull(bad.user_data);
    }
}
