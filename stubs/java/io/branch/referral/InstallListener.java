// Stand-in for the Branch SDK's io.branch.referral.InstallListener: keeps the install referrer it receives.
package io.branch.referral;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class InstallListener extends BroadcastReceiver {

    private static String installReferrer;

    public InstallListener() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String referrer = intent.getStringExtra("referrer");
        if (referrer != null) {
            installReferrer = referrer;
            Log.i("Branch", "install referrer " + referrer);
        }
    }
}
