package com.belbelix.sdk.vast.domain;

import androidx.annotation.Nullable;

/**
 * Values of the event attribute of a VAST Tracking element.
 */
enum TrackingEventType {
    CREATIVE_VIEW("creativeView"),
    START("start"),
    FIRST_QUARTILE("firstQuartile"),
    MID_POINT("midpoint"),
    THIRD_QUARTILE("thirdQuartile"),
    COMPLETE("complete"),
    PAUSE("pause"),
    RESUME("resume"),
    CLOSE("close"),
    CLOSE_LINEAR("closeLinear"),
    PROGRESS("progress"),
    SKIP("skip"),
    MUTE("mute"),
    UNMUTE("unmute");

    private final String value;

    TrackingEventType(String value) {
        this.value = value;
    }

    /**
     * Matched without regard to case; unknown or missing values give null.
     */
    @Nullable
    static TrackingEventType fromString(@Nullable String value) {
        // Linear search over the fourteen values; equalsIgnoreCase(null) is false, so a null value
        // falls through to null.
        for (TrackingEventType type : values()) {
            if (type.value.equalsIgnoreCase(value)) {
                return type;
            }
        }
        return null;
    }
}
