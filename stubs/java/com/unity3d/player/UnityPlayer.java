/*
 * Stand-in for Unity's player (the host engine, which can't be had here): only the members that
 * the plug-ins use. A message to a game object is written to the log under the tag "Unity".
 */
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {

    public static Activity currentActivity;

    /**
     * Nothing reaches a game object here, while in Unity the named object's method receives the
     * message.
     */
    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i("Unity", gameObject + "." + method + "(" + message + ")");
    }
}
