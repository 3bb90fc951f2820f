package com.belbelix.sdk.mediation;

/**
 * An ad network adapter: loads one ad and follows the host activity's lifecycle.
 */
public interface MediationAdapter {

    void onActivityPaused();

    void onActivityResumed();

    void onActivityDestroyed();

    void loadAd();

    void interruptLoadAd();

    /**
     * The adapters shown here ignore later loads and callbacks once this was called.
     */
    void invalidateAd();
}
