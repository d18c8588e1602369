/*
 * Headless fragment on the Unity activity that checks, on every resume, whether the app was opened
 * from a notification and reports it to Unity. A local tap is recognised by a parcelable user_info
 * extra, and a remote one by what NotificationParserFCM extracts from the extras. The local check
 * runs first, and the remote check runs only if it finds nothing. Consumed extras are removed, so
 * a later resume with the same intent reports nothing again.
 */
package com.soldelin.core.frontend.notifications;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;

import com.soldelin.core.frontend.notifications.data.NotificationParserFCM;
import com.soldelin.core.frontend.notifications.data.UserInfo;
import com.soldelin.core.frontend.notifications.data.UserInfoParser;
import com.unity3d.player.UnityPlayer;

public class NotificationsFragment extends Fragment {

    /**
     * Intent to inspect instead of the activity's own. It is set from onActivityResult and cleared
     * after each check.
     */
    public static Intent newIntent;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retained across configuration changes, so it is not recreated together with its
        // activity.
        setRetainInstance(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        CheckIfOpenedFromNotification();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        NotificationsFragment.newIntent = data;
    }


    private void CheckIfOpenedFromNotification() {
        if (!CheckOpenedFromLocal()) CheckOpenedFromRemote();
        // Clearing it after the check makes the next resume fall back to the activity's current
        // intent.
        newIntent = null;
    }

    private boolean CheckOpenedFromLocal() {
        Intent passedIntent = newIntent != null ? newIntent : UnityPlayer.currentActivity.getIntent();

        if (passedIntent.getExtras() != null) {
            Bundle extras = passedIntent.getExtras();
            // The class loader must be set before reading the parcelable, or unparcelling UserInfo
            // can fail to find its class.
            extras.setClassLoader(UserInfo.class.getClassLoader());

            UserInfo userInfo = extras.getParcelable("user_info");
            if (userInfo != null) {
                passedIntent.removeExtra("user_info");
                Notifications.sendMessageToUnity("Native_OpenFromNotification", UserInfoParser.toJson(userInfo).toString());
                return true;
            }
        }
        return false;
    }

    private void CheckOpenedFromRemote() {
        Intent passedIntent = newIntent != null ? newIntent : UnityPlayer.currentActivity.getIntent();

        if (passedIntent.getExtras() != null) {
            UserInfo userInfo = NotificationParserFCM.parse(passedIntent.getExtras());
            if (userInfo != null) {
                passedIntent.removeExtra("user_info");
                passedIntent.removeExtra("google.sent_time");
                passedIntent.removeExtra("google.message_id");
                passedIntent.removeExtra("from");
                passedIntent.removeExtra("collapse_key");
                Notifications.sendMessageToUnity("Native_OpenFromNotification", UserInfoParser.toJson(userInfo).toString());
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Intentionally saves no state.
    }
}
