// Stand-in for Google IMA SDK v3's AdErrorEvent.
package com.google.ads.interactivemedia.v3.api;

public class AdErrorEvent {

    private final AdError error;

    public AdErrorEvent(AdError error) {
        this.error = error;
    }

    public AdError getError() {
        return error;
    }

    public interface AdErrorListener {
        void onAdError(AdErrorEvent adErrorEvent);
    }
}
