package com.belbelix.sdk.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * How many ads to load at once on the current connection: all of them on wifi or ethernet, half
 * (at least one) on a mobile connection.
 */
public final class ConnectionPolicy {

    private ConnectionPolicy() {
    }

    /**
     * Integer division rounds down, and mobile never gets less than one: max 5 gives 2, max 1
     * gives 1, max 0 gives 1.
     */
    public static int adjustCount(Context context, int max) {
        final ConnectivityManager manager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network counts as slow, so it gets the halved count.
        final NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        final boolean fast = info != null && (info.getType() == ConnectivityManager.TYPE_WIFI
                || info.getType() == ConnectivityManager.TYPE_ETHERNET);
        return fast ? max : Math.max(1, max / 2);
    }
}
