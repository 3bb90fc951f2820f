/*
 * Broadcast receiver whose only action on any received intent is a debug log line; it reads
 * nothing from the intent.
 */
package com.norreza.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class ConnectivityReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("", "==NetworkReceiver==");
    }


}
