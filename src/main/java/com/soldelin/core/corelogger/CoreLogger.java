/*
 * Four stateless static methods, one per level. Each passes tag and message unchanged to a single
 * android.util.Log call. Nothing is filtered or formatted here, and the level depends only on
 * which method the caller picks.
 */
package com.soldelin.core.corelogger;

import android.util.Log;

/**
 * Writes each message under its tag at the matching level of android.util.Log. The logger name
 * identifies the C# logger on the Unity side and is not written.
 */
public class CoreLogger {

    public static void Verbose(String loggerName, String tag, String message) {
        Log.v(tag, message);
    }

    public static void Info(String loggerName, String tag, String message) {
        Log.i(tag, message);
    }

    public static void Warning(String loggerName, String tag, String message) {
        Log.w(tag, message);
    }

    public static void Error(String loggerName, String tag, String message) {
        Log.e(tag, message);
    }
}
