// Stand-in for the AWS Mobile Hub generated com.amazonaws.mobile.push.GCMTokenHelper: keeps the
// device token in the preference file named after this class and registers it with the push manager.
package com.amazonaws.mobile.push;

import android.content.Context;
import android.content.SharedPreferences;

import com.amazonaws.mobile.AWSMobileClient;

public class GCMTokenHelper {

    private static final String SHARED_PREFS_KEY_DEVICE_TOKEN = "deviceToken";

    private final SharedPreferences sharedPreferences;
    private final String gcmSenderID;

    public GCMTokenHelper(Context context, String gcmSenderID) {
        this.gcmSenderID = gcmSenderID;
        sharedPreferences = context.getSharedPreferences(GCMTokenHelper.class.getName(), Context.MODE_PRIVATE);
    }

    public void updateGCMToken(String token) {
        sharedPreferences.edit().putString(SHARED_PREFS_KEY_DEVICE_TOKEN, token).apply();
        AWSMobileClient client = AWSMobileClient.defaultMobileClient();
        if (client != null && token != null) {
            client.getPushManager().registerDevice(token);
        }
    }
}
