/*
 * Opens a URL in the first app that resolves a view intent for it, and optionally records the
 * outcome in Firebase Analytics. Any failure, including no matching app, is logged to Crashlytics
 * and marks the outcome FAILED instead of throwing.
 */
package com.norreza.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.List;

public class UrlOpener {

    public void openUrl(Context context, String url, String action, String event) {
        Crashlytics.log(Log.INFO, "BrowserUtil", "openUrl " + url);
        String value = "SUCCESS";
        PackageManager packageManager = context.getPackageManager();
        try {
            Uri webpage = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
            List<ResolveInfo> activities = packageManager.queryIntentActivities(intent,
                    PackageManager.MATCH_DEFAULT_ONLY);
            if (activities != null && !activities.isEmpty()) {
                // The intent is pinned to the first matching app's package; with no match it is
                // not started.
                intent.setPackage(activities.get(0).activityInfo.applicationInfo.packageName);
                context.startActivity(intent);
            } else {
                value = "FAILED";
                Crashlytics.logException(new Exception("No Resolver Found"));
            }
        } catch (Exception e) {
            value = "FAILED";
            Crashlytics.logException(e);
        }

        // Analytics is sent only when action is non-null; the outcome string is the parameter key,
        // action is its value, and the whole is logged under event.
        if (action != null) {
            Bundle params = new Bundle();
            params.putString(value, action);
            FirebaseAnalytics.getInstance(context).logEvent(event, params);
        }
    }

}
