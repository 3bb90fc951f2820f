// Stand-in for the AWS Mobile Hub generated com.amazonaws.mobile.AWSMobileClient: holds the
// default client and its push manager; no AWS service is called.
package com.amazonaws.mobile;

import android.content.Context;
import android.util.Log;

import com.amazonaws.mobile.push.PushManager;

public class AWSMobileClient {

    private static AWSMobileClient instance;

    private final PushManager pushManager;

    private AWSMobileClient(Context context) {
        pushManager = new PushManager(context.getApplicationContext());
    }

    public static AWSMobileClient defaultMobileClient() {
        return instance;
    }

    public static void setDefaultMobileClient(AWSMobileClient client) {
        instance = client;
    }

    public static synchronized void initializeMobileClientIfNecessary(Context context) {
        if (instance == null) {
            Log.d("AWSMobileClient", "Initializing AWS Mobile Client...");
            setDefaultMobileClient(new AWSMobileClient(context));
        }
    }

    public PushManager getPushManager() {
        return pushManager;
    }
}
