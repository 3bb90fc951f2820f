/*
 * Carries a resource's caching state, plus a URL when one is given, and can be passed between
 * components as a Parcelable.
 */
package com.belbelix.sdk.vast.domain;

import android.os.Parcel;
import android.os.Parcelable;

import com.belbelix.sdk.vast.util.ParcelUtils;

public class CacheStatus implements Parcelable {

    public final String url;
    public final Status status;

    protected CacheStatus(Parcel in) {
        // Reads the fields in the same order writeToParcel writes them, the status name first and
        // then the url; changing the order on either side breaks the read. valueOf throws if the
        // name is not a Status constant.
        this.status = Status.valueOf(in.readString());
        this.url = ParcelUtils.readString(in);
    }

    public CacheStatus(Status status) {
        // The url stays null with this constructor.
        this(status, null);
    }

    public CacheStatus(Status status, String url) {
        this.status = status;
        this.url = url;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(status.name());
        ParcelUtils.writeString(dest, url);
    }

    public enum Status {
        STREAMING, // We do not cache at all. Stream from network
        IS_LOADING, // Resource is caching
        LOADED, // Resource is cached and ready for use
        ERROR // An error occurred
    }


    private static class ParcelCreator implements Creator<CacheStatus> {
        @Override
        public CacheStatus createFromParcel(Parcel source) {
            return new CacheStatus(source);
        }

        @Override
        public CacheStatus[] newArray(int size) {
            return new CacheStatus[size];
        }
    }

    public static final Creator<CacheStatus> CREATOR = new ParcelCreator();

}
