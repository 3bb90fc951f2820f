package com.belbelix.sdk.utils;

import android.os.Parcel;

import java.util.HashSet;
import java.util.Set;

/**
 * Null-safe reading and writing of strings and string sets in a Parcel.
 */
public final class ParcelUtils {

    private ParcelUtils() {
    }

    /**
     * Reads have to mirror writeString: an int flag, 0 for null, then the string if present.
     */
    public static String readString(Parcel in) {
        return in.readInt() == 0 ? null : in.readString();
    }

    public static void writeString(Parcel dest, String value) {
        dest.writeInt(value == null ? 0 : 1);
        if (value != null) {
            dest.writeString(value);
        }
    }

    /**
     * The size -1 marks a null set, so a null set and an empty set survive the round trip
     * separately.
     */
    public static Set<String> readStringSet(Parcel in) {
        final int size = in.readInt();
        if (size < 0) {
            return null;
        }
        final Set<String> set = new HashSet<>(size);
        for (int i = 0; i < size; i++) {
            // Elements go through readString, so a null element comes back as null.
            set.add(readString(in));
        }
        return set;
    }

    /**
     * The elements are written in the set's iteration order; reading does not depend on that
     * order.
     */
    public static void writeStringSet(Parcel dest, Set<String> set) {
        dest.writeInt(set == null ? -1 : set.size());
        if (set != null) {
            for (String value : set) {
                writeString(dest, value);
            }
        }
    }
}
