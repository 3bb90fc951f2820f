package com.belbelix.sdk.mediation;

import java.util.List;

/**
 * Receives the load, show, click and close events of a {@link MediationAdapter}.
 */
public interface MediationListener {

    void onStartLoad();

    void onBannerLoaded();

    /**
     * NO_FILL means the network had no ad; ERROR means any other failure.
     */
    void onFailedToLoad(AdapterStatus status);

    /**
     * The ad network tracks the impression itself.
     */
    void onBannerShow();

    /**
     * The impression is tracked by calling the given urls.
     */
    void onBannerShow(List<String> impressionUrls);

    /**
     * Empty lists mean the network tracks the click itself, as the Facebook adapter does.
     */
    void onBannerClicked(List<String> clickUrls, List<String> impressionUrls);

    void onBannerClose();
}
