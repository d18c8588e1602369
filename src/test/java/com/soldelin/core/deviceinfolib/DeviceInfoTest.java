/*
 * Checks that DeviceInfo reports the values set through ShadowBuild and the default locale. Model
 * and brand come back as set, the OS version is the SDK level as a string, the language has
 * language_COUNTRY form, and the user agent is not empty.
 */
package com.soldelin.core.deviceinfolib;

import android.os.Build;

import com.unity3d.player.UnityPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoTest {

    @Test
    public void reportsTheDevice() {
        Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        ShadowBuild.setModel("Pixel 8");
        ShadowBuild.setBrand("google");
        // Locale.FRANCE yields "fr_FR", the language string asserted below.
        Locale.setDefault(Locale.FRANCE);

        assertFalse(DeviceInfo.GetUserAgent().isEmpty());
        assertEquals("Pixel 8", DeviceInfo.GetDeviceModel());
        assertEquals(String.valueOf(Build.VERSION.SDK_INT), DeviceInfo.GetOsVersion());
        assertEquals("google", DeviceInfo.GetDeviceBrand());
        assertEquals("fr_FR", DeviceInfo.GetOsLanguage());
    }
}
