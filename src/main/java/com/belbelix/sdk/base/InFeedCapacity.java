package com.belbelix.sdk.base;

/**
 * How many ads an in-feed pool keeps loaded; a null field takes the pool's default.
 */
public class InFeedCapacity {

    /**
     * Boxed, so a field the server left out stays null.
     */
    public final Integer min;
    public final Integer max;
    public final Integer maxVideo;

    public InFeedCapacity(Integer min, Integer max, Integer maxVideo) {
        this.min = min;
        this.max = max;
        this.maxVideo = maxVideo;
    }
}
