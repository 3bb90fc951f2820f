// Stand-in for Google Play services' com.google.android.gms.location.LocationServices.
package com.google.android.gms.location;

import android.app.Activity;

import com.google.android.gms.common.api.Api;

public class LocationServices {

    public static final Api<Void> API = new Api<>();

    /**
     * No connected check; Play services throws if the client is not connected.
     */
    public static final FusedLocationProviderApi FusedLocationApi =
            client -> FusedLocationProviderClient.lastKnownLocation(client.getContext());

    public static FusedLocationProviderClient getFusedLocationProviderClient(Activity activity) {
        return new FusedLocationProviderClient(activity);
    }
}
