/*
 * Reads device facts as strings: the HTTP user agent, model, brand, API level and default locale.
 * Each getter reads platform values directly and keeps no state.
 */
package com.soldelin.core.deviceinfolib;

import android.annotation.TargetApi;
import android.webkit.WebSettings;

import com.unity3d.player.UnityPlayer;

import java.util.Locale;

public class DeviceInfo {

    public static String GetUserAgent() {
        String userAgent = "";

        // Below API 19 the agent comes from the http.agent system property. Otherwise the WebView
        // default is read, and any exception leaves the empty string as the result.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.KITKAT) {
            userAgent = System.getProperty("http.agent");
        } else {
            try {
                userAgent = GetUserAgentForCurrentDevice();
            } catch(Exception ex) {}
        }

        return userAgent;
    }

    @TargetApi(android.os.Build.VERSION_CODES.KITKAT)
    private static String GetUserAgentForCurrentDevice() { // should only be called on api level 19+
        return WebSettings.getDefaultUserAgent(UnityPlayer.currentActivity);
    }

    public static String GetDeviceModel() {
        return android.os.Build.MODEL;
    }

    /**
     * Returns the numeric API level, for example "26", not a release name.
     */
    public static String GetOsVersion() {
        return String.valueOf(android.os.Build.VERSION.SDK_INT);
    }

    public static String GetDeviceBrand() {
        return String.valueOf(android.os.Build.BRAND);
    }

    public static String GetOsLanguage() {
        return Locale.getDefault().toString();
    }
}
