package com.belbelix.sdk.network;

import android.os.Parcelable;

/**
 * A call to the ad server that can be kept in a Parcel.
 */
public abstract class Request implements Parcelable {

    @Override
    public int describeContents() {
        // No file descriptors are written into the parcel.
        return 0;
    }
}
