package com.belbelix.sdk.vast.widget.tracking;

/**
 * Visibility rule of VAST video: half of the player must be on screen.
 */
public class VastVisibilityOptions {

    /**
     * There is one shared instance. minVisiblePercent is final, so no caller can change it.
     */
    private static final VastVisibilityOptions VAST_OPTIONS = new VastVisibilityOptions(50);

    public final int minVisiblePercent;

    private VastVisibilityOptions(int minVisiblePercent) {
        this.minVisiblePercent = minVisiblePercent;
    }

    public static VastVisibilityOptions getVastVisibilityOptions() {
        return VAST_OPTIONS;
    }
}
