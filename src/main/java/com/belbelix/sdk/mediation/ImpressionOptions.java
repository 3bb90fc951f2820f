package com.belbelix.sdk.mediation;

/**
 * When a shown ad view counts as an impression: the share of it that must be on screen.
 */
public class ImpressionOptions {

    /**
     * Half of the view's area must be on screen.
     */
    public static final ImpressionOptions DEFAULT = new ImpressionOptions(50);

    public final int minVisiblePercent;

    public ImpressionOptions(int minVisiblePercent) {
        this.minVisiblePercent = minVisiblePercent;
    }
}
