// Stand-in for the Facebook SDK's com.facebook.FacebookSdk: holds the application context, set by
// FacebookInitProvider at process start (or sdkInitialize).
package com.facebook;

import android.content.Context;

import java.io.File;

public final class FacebookSdk {

    private static volatile Context applicationContext;

    public static synchronized void sdkInitialize(Context context) {
        if (applicationContext == null) {
            applicationContext = context.getApplicationContext();
        }
    }

    public static Context getApplicationContext() {
        if (applicationContext == null) {
            throw new FacebookException("The SDK has not been initialized, make sure to call FacebookSdk.sdkInitialize() first.");
        }
        return applicationContext;
    }

    public static File getCacheDir() {
        return getApplicationContext().getCacheDir();
    }
}
