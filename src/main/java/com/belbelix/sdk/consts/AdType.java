package com.belbelix.sdk.consts;

import java.util.concurrent.TimeUnit;

/**
 * The kinds of ads the SDK serves, with how long each kind's media may be kept.
 */
public enum AdType {

    /**
     * One day: 86,400,000 milliseconds.
     */
    NATIVE(TimeUnit.DAYS.toMillis(1));

    private final long ttlMillis;

    AdType(long ttlMillis) {
        this.ttlMillis = ttlMillis;
    }

    public long ttlMillis() {
        return ttlMillis;
    }

    /**
     * @return the type named, or null for a null or unknown name
     */
    public static AdType parse(String name) {
        if (name != null) {
            for (AdType type : values()) {
                // Case is ignored, so "native" and "NATIVE" both give NATIVE.
                if (type.name().equalsIgnoreCase(name)) {
                    return type;
                }
            }
        }
        return null;
    }
}
