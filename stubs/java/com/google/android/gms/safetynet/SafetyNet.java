// Stand-in for Google Play services' com.google.android.gms.safetynet.SafetyNet.
package com.google.android.gms.safetynet;

import android.content.Context;

public final class SafetyNet {

    public static SafetyNetClient getClient(Context context) {
        return new SafetyNetClient(context);
    }
}
