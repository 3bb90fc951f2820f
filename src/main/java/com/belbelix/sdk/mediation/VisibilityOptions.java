package com.belbelix.sdk.mediation;

/**
 * When a tracked view counts as visible: the share of it that must be on screen.
 */
public class VisibilityOptions {

    public final int minVisiblePercent;

    public VisibilityOptions(int minVisiblePercent) {
        this.minVisiblePercent = minVisiblePercent;
    }
}
