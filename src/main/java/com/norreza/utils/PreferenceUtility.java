/*
 * Static wrappers over one SharedPreferences file, named references and private to the app. Other
 * utilities use it to persist settings such as the locale, the notification counter and the last
 * location. Each put method writes through commit, so the value is on disk when the call returns.
 */
package com.norreza.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Set;

public class PreferenceUtility {

    /**
     * Cached from the first Context passed to getPreferences; later calls reuse it whatever
     * context they pass.
     */
    private static SharedPreferences preferences;

    public static SharedPreferences getPreferences(Context context) {
        if (preferences == null) {
            preferences = context.getSharedPreferences("references", Context.MODE_PRIVATE);
        }

        return preferences;
    }

    public static void putString(Context context, String key, String value) {
        Log.d("", "==value==" + value);
        SharedPreferences.Editor editor = getPreferences(context).edit();
        editor.putString(key, value);
        // commit writes synchronously on the calling thread, and its boolean result is discarded.
        editor.commit();
    }

    public static String getString(Context context, String key, String defValue) {

        return getPreferences(context).getString(key, defValue);
    }

    public static void putInt(Context context, String key, int value) {

        SharedPreferences.Editor editor = getPreferences(context).edit();
        editor.putInt(key, value);
        editor.commit();
    }

    public static int getInt(Context context, String key, int defValue) {

        SharedPreferences preferences = getPreferences(context);

        return preferences.getInt(key, defValue);
    }

    public static void putLong(Context context, String key, long value) {

        SharedPreferences.Editor editor = getPreferences(context).edit();
        editor.putLong(key, value);
        editor.commit();
    }

    public static long getLong(Context context, String key, long defValue) {

        SharedPreferences preferences = getPreferences(context);

        return preferences.getLong(key, defValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {

        return getPreferences(context).getBoolean(key, defValue);
    }

    /**
     * Has the same effect as remove below: both delete the key and commit.
     */
    public static void removeKey(Context context, String key) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        editor.remove(key);
        editor.commit();
    }

    /**
     * Under the SharedPreferences contract the returned set must not be modified, so copy it
     * before changing and storing it.
     */
    public static Set<String> getStringSet(Context context, String key, Set<String> defValue) {
        return getPreferences(context).getStringSet(key, defValue);
    }

    public static void putStringSet(Context context, String key, Set<String> value) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        editor.putStringSet(key, value);
        editor.commit();
    }

    public static void remove(Context context, String key) {
        getPreferences(context).edit().remove(key).commit();
    }

    public static void saveLocation(Context context, Location lastKnownLocation) {
        // The coordinates become decimal strings first, so both the stored values and the
        // analytics properties are text, and getString reads them back.
        String latitude = String.valueOf(lastKnownLocation.getLatitude());
        String longitude = String.valueOf(lastKnownLocation.getLongitude());

        // Both coordinates must pass isNonZero. Otherwise nothing is stored and a non-fatal
        // exception is logged instead.
        if (StringUtility.isNonZero(latitude) && StringUtility.isNonZero(longitude)) {
            putString(context, "LAST_KNOWN_LATITUDE", latitude);
            putString(context, "LAST_KNOWN_LONGITUDE", longitude);

            Crashlytics.log(Log.INFO, "PrefUtil", "Location stored locally");

            // Also records the location as Firebase Analytics user properties, not only in local
            // preferences.
            FirebaseAnalytics.getInstance(context).setUserProperty("LAST_KNOWN_LATITUDE", latitude);
            FirebaseAnalytics.getInstance(context).setUserProperty("LAST_KNOWN_LONGITUDE", longitude);
        } else {
            Crashlytics.logException(new Exception("Location is blank"));
        }
    }
}
