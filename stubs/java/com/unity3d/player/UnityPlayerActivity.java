/*
 * Stand-in for the game's launcher activity that Unity provides: it becomes
 * UnityPlayer.currentActivity, and a new intent (a tap on a notification while the game runs)
 * replaces the current one, as in the game.
 */
package com.unity3d.player;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class UnityPlayerActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UnityPlayer.currentActivity = this;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
    }
}
