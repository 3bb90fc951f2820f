// Stand-in for the AppsFlyer SDK's com.appsflyer.AppsFlyerLib (old static API): tracking goes to logcat.
package com.appsflyer;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class AppsFlyerLib {

    private static final String TAG = "AppsFlyer";
    private static String appsFlyerKey;
    private static String customerUserId;

    public static void setAppsFlyerKey(String key) {
        appsFlyerKey = key;
    }

    public static void setCustomerUserId(String id) {
        customerUserId = id;
    }

    public static void sendTracking(Context context) {
        Log.i(TAG, "launch " + context.getPackageName() + " user " + customerUserId);
    }

    public static void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
        Log.i(TAG, eventName + " " + eventValues + " user " + customerUserId);
    }
}
