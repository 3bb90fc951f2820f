package com.norreza.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Connectivity checks on the active network.
 */
public class NetworkUtility {

    private static NetworkInfo getActiveNetwork(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getSystemService may return null; that is treated as having no active network.
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    /**
     * True when a network is up or coming up.
     */
    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        // Also true while still connecting, before requests can succeed; isConnected excludes that
        // state.
        return info != null && info.isConnectedOrConnecting();
    }

    /**
     * True only when the active network is connected and can carry data.
     */
    public static boolean isConnected(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        return info != null && info.isConnected();
    }

    /**
     * A ConnectivityManager.TYPE_* value, or -1 without a network.
     */
    public static int getConnectionType(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        // Returns -1 both without an active network and when the manager is unavailable.
        return info == null ? -1 : info.getType();
    }
}
