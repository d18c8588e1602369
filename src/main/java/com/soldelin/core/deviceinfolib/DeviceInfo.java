package com.soldelin.core.deviceinfolib;

import android.annotation.TargetApi;
import android.webkit.WebSettings;

import com.unity3d.player.UnityPlayer;

import java.util.Locale;

public class DeviceInfo {

    /**
     * Below API 19 this returns the JVM "http.agent" property. Otherwise it returns the WebView
     * default user agent, or an empty string if that lookup throws.
     */
    public static String GetUserAgent() {
        String userAgent = "";

        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.KITKAT) {
            userAgent = System.getProperty("http.agent");
        } else {
            try {
                userAgent = GetUserAgentForCurrentDevice();
            } catch(Exception ex) {}
        }

        return userAgent;
    }

    /**
     * Gated to API 19 because WebSettings.getDefaultUserAgent exists only from that level; callers
     * must check SDK_INT first.
     */
    @TargetApi(android.os.Build.VERSION_CODES.KITKAT)
    private static String GetUserAgentForCurrentDevice() { // should only be called on api level 19+
        return WebSettings.getDefaultUserAgent(UnityPlayer.currentActivity);
    }

    public static String GetDeviceModel() {
        String deviceModel = "";
        deviceModel = android.os.Build.MODEL;

        return deviceModel;
    }

    public static String GetOsVersion() {
        String osVersion = "";
        osVersion = String.valueOf(android.os.Build.VERSION.SDK_INT);

        return osVersion;
    }

    public static String GetDeviceBrand() {
        String deviceBrand = "";
        deviceBrand = String.valueOf(android.os.Build.BRAND);

        return deviceBrand;
    }

    public static String GetOsLanguage() {
        String osLanguage = "";
        osLanguage = Locale.getDefault().toString();

        return osLanguage;
    }
}
