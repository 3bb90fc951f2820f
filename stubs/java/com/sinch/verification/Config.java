// Stand-in for the Sinch Verification SDK's com.sinch.verification.Config.
package com.sinch.verification;

import android.content.Context;

public class Config {

    final String applicationKey;
    final String appHash;
    final Context context;

    Config(String applicationKey, String appHash, Context context) {
        this.applicationKey = applicationKey;
        this.appHash = appHash;
        this.context = context;
    }
}
