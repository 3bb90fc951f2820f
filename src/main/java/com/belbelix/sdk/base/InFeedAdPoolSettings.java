package com.belbelix.sdk.base;

/**
 * The ad server's settings for an ad unit's in-feed pool: how long its ads live and how many it keeps.
 */
public class InFeedAdPoolSettings {

    /**
     * Boxed, so a missing value stays null instead of becoming 0.
     */
    public final Long adUnitTtlMillis;
    public final InFeedCapacity capacity;

    public InFeedAdPoolSettings(Long adUnitTtlMillis, InFeedCapacity capacity) {
        this.adUnitTtlMillis = adUnitTtlMillis;
        this.capacity = capacity;
    }
}
