package com.belbelix.sdk.vast.util;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Null-safe Parcel helpers: a presence byte is written before each value.
 */
public abstract class ParcelUtils {

    /**
     * Reads have to mirror writeParcelable: one presence byte, then the value only if it is 1.
     */
    @Nullable
    public static <T extends Parcelable> T readParcelable(@NonNull final Parcel in, @NonNull final Parcelable.Creator<T> creator) {
        // This byte flag differs from the int flag in com.belbelix.sdk.utils.ParcelUtils, so data
        // written by one can't be read by the other.
        return in.readByte() == 0 ? null : creator.createFromParcel(in);
    }

    public static void writeParcelable(@NonNull final Parcel dest, final int flags, @Nullable final Parcelable value) {
        // The flags are passed on to the value unchanged.
        dest.writeByte((byte) (value == null ? 0 : 1));
        if (value != null) {
            value.writeToParcel(dest, flags);
        }
    }

    @Nullable
    public static String readString(@NonNull final Parcel in) {
        return in.readByte() == 0 ? null : in.readString();
    }

    /**
     * A null string is written as the single byte 0 with nothing after it.
     */
    public static void writeString(@NonNull final Parcel dest, @Nullable final String value) {
        dest.writeByte((byte) (value == null ? 0 : 1));
        if (value != null) {
            dest.writeString(value);
        }
    }
}
