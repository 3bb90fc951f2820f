package com.belbelix.sdk.nativead.events.listeners;

/**
 * Told by an ad's media view when its video starts (the impression) and when it completes.
 */
public interface MediaEventListener {

    void notifyImpression();

    void notifyVideoComplete();
}
