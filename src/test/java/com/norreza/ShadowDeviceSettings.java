package com.norreza;

import android.content.ContentResolver;
import android.provider.Settings;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSettings;

/**
 * The device's secure settings as a phone has them: Robolectric leaves ANDROID_ID unset, a device
 * never does. Registered for every test in robolectric.properties.
 */
@Implements(Settings.Secure.class)
public class ShadowDeviceSettings extends ShadowSettings.ShadowSecure {

    @Implementation
    protected static String getString(ContentResolver resolver, String name) {
        String value = ShadowSettings.ShadowSecure.getString(resolver, name);
        // Only an unset ANDROID_ID gets the fixed value; every other name, and any value a test
        // sets, passes through.
        return value == null && Settings.Secure.ANDROID_ID.equals(name) ? "5f2b8c41d09e7a36" : value;
    }
}
