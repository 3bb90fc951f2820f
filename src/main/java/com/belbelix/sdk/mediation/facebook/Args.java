package com.belbelix.sdk.mediation.facebook;

/**
 * What a Facebook Audience Network ad request needs: the placement to load from.
 */
public class Args {

    /**
     * Non-empty when built by FacebookMediation.buildArgs.
     */
    public final String placementId;

    public Args(String placementId) {
        this.placementId = placementId;
    }
}
