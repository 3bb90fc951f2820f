// Stand-in for the AWS Mobile Hub generated com.amazonaws.mobile.push.PushManager: registers the
// device token as a local SNS endpoint, kept in the preference file named after this class.
package com.amazonaws.mobile.push;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.amazonaws.mobile.util.ThreadUtils;
import com.amazonaws.regions.Regions;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class PushManager {

    private static final String SHARED_PREFS_KEY_ENDPOINT_ARN = "endpointArn";

    private final SharedPreferences sharedPreferences;

    public PushManager(Context context) {
        sharedPreferences = context.getSharedPreferences(PushManager.class.getName(), Context.MODE_PRIVATE);
    }

    public String getEndpointArn() {
        return sharedPreferences.getString(SHARED_PREFS_KEY_ENDPOINT_ARN, "");
    }

    /** Creates the endpoint for the token; the same token always gives the same endpoint. */
    public void registerDevice(String deviceToken) {
        String endpointArn = "arn:aws:sns:" + Regions.US_EAST_1.getName() + ":000000000000:endpoint/GCM/norreza/"
                + UUID.nameUUIDFromBytes(deviceToken.getBytes(StandardCharsets.UTF_8));
        sharedPreferences.edit().putString(SHARED_PREFS_KEY_ENDPOINT_ARN, endpointArn).apply();
    }

    public void updateAWSUserInfo(Object customUserData) {
        Log.d("PushManager", "user info for " + getEndpointArn() + ": " + customUserData);
    }
}
